/*
 * Forwards lifecycle and event calls to a pluggable statistics platform through one lazily
 * created, synchronized singleton. init must run before onPause, onResume or onEvent, because
 * mPlatform is lateinit and reading it earlier throws.
 */
package com.melnodex.duonews.utils.statistics

import android.content.Context

class UnitStatisticsUtils private constructor() {

    private lateinit var mPlatform: IStatisticsPlatform

    companion object {
        val instance: UnitStatisticsUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UnitStatisticsUtils() }
    }

    fun init(context: Context, platform: IStatisticsPlatform = DefaultStatisticsPlatform()) {
        this.mPlatform = platform
        this.mPlatform.init(context)
    }

    fun onPause(context: Context) {
        this.mPlatform.onPause(context)
    }

    fun onResume(context: Context) {
        this.mPlatform.onResume(context)
    }

    fun onEvent(context: Context, eventId: String) {
        this.mPlatform.onEvent(context, eventId)
    }

}
