/*
 * Converts dp to whole pixels by screen density; adding 0.5 rounds the result.
 */
package com.melnodex.duonews.utils

import android.content.Context

object UnitUtils {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
