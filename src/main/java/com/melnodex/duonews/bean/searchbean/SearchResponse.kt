/*
 * Gson models of the search reply: SearchResponse holds the status code and a list of SearchData
 * rows, each with title, source, comment count, publish time, video flag and links. SerializedName
 * maps the snake_case keys.
 */
package com.melnodex.duonews.bean.searchbean

import com.google.gson.annotations.SerializedName

/**
 * Reply of data/stream/search/v1/: ret 0 is success, 1 a refused token.
 */
class SearchResponse(
        @SerializedName("ret") val code: Int,
        val data: List<SearchData>
)

class SearchData(
        val title: String,
        val source: String,
        @SerializedName("comment_count") val commentCount: Int,
        @SerializedName("publish_time") val publishTime: Long,
        @SerializedName("has_video") val hasVideo: Boolean,
        @SerializedName("article_url") val articleUrl: String,
        @SerializedName("share_url") val shareUrl: String
)
