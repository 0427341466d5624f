package com.analytics.tracker;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker SDK, which can't be had here. It sends nothing anywhere: each
 * report is written to the log under the tag "AnalyticsTracker", naming the reporting screen.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "kill " + context.getClass().getSimpleName());
    }
}
