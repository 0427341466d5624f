/*
 * Gson models of the news stream reply: NewsBean holds the status, the list of NewsData items and
 * next_id, and each item nests its images and its author. SerializedName maps the snake_case JSON
 * keys to the camelCase properties where the two differ.
 */
package com.melnodex.duonews.bean.newsbean

import com.google.gson.annotations.SerializedName

/**
 * Reply of data/stream/v3/: ret 0 is success, 1 a refused token; next_id is the reply's time in
 * epoch seconds.
 */
class NewsBean(
        @SerializedName("ret") val code: Int,
        @SerializedName("data") val newsList: List<NewsData>,
        @SerializedName("next_id") val nextId: Long
)

class NewsData(
        val id: Long,
        val title: String,
        val label: String?,
        val source: String,
        @SerializedName("comment_count") val commentCount: Int,
        @SerializedName("publish_time") val publishTime: Long,
        @SerializedName("image_type") val imageType: Int,
        val images: List<NewsImage>,
        @SerializedName("has_video") val hasVideo: Boolean,
        val duration: Int,
        @SerializedName("watch_count") val watchCount: Int,
        @SerializedName("article_url") val articleUrl: String,
        @SerializedName("share_url") val shareUrl: String,
        val author: NewsAuthor
) {
    /**
     * No JSON key maps to this property, so it stays false until client code sets it.
     */
    var isRead = false
}

class NewsImage(val url: String)

class NewsAuthor(
        val name: String,
        @SerializedName("avatar_url") val avatarUrl: String,
        @SerializedName("follower_count") val followerCount: Int
)
