package com.melnodex.duonews.utils.statistics

import android.content.Context

/**
 * An analytics service that UnitStatisticsUtils reports to.
 */
interface IStatisticsPlatform {
    fun init(context: Context)

    fun onResume(context: Context)

    fun onPause(context: Context)

    fun onEvent(context: Context, eventId: String)
}
