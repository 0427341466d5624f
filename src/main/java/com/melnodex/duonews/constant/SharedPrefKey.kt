package com.melnodex.duonews.constant

/**
 * Desc: SharedPreference的key
 */
object SharedPrefKey {
    // 当前城市
    const val CURRENT_CITY = "current_city"

    // 新闻列表刷新时间
    const val NEWS_REFRESH_TIME = "news_refresh_time"
}
