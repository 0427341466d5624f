/*
 * Implements IStatisticsPlatform by passing each call, with its arguments unchanged, to the
 * matching static method of AnalyticsTracker, so callers depend only on the interface.
 */
package com.melnodex.duonews.utils.statistics

import android.content.Context
import com.analytics.tracker.AnalyticsTracker

/**
 * Hands every report on to the analytics tracker.
 */
class DefaultStatisticsPlatform : IStatisticsPlatform {
    override fun init(context: Context) = AnalyticsTracker.init(context)

    override fun onResume(context: Context) = AnalyticsTracker.onResume(context)

    override fun onPause(context: Context) = AnalyticsTracker.onPause(context)

    override fun onEvent(context: Context, eventId: String) = AnalyticsTracker.onEvent(context, eventId)
}
