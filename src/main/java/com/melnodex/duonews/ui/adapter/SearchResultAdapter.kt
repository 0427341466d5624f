/*
 * Binds search results of one kind into no-image news rows, with a comment count and, for items
 * that have video, a video label.
 */
package com.melnodex.duonews.ui.adapter

import android.view.View
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseVH
import com.melnodex.duonews.base.SimpleAdapter
import com.melnodex.duonews.bean.searchbean.SearchData
import com.melnodex.duonews.utils.FormatUtils

/**
 * Search results of one type; more are loaded at the end while load more is enabled and the last
 * page was not empty.
 */
class SearchResultAdapter(list: List<SearchData>, searchType: Int) : SimpleAdapter<SearchData>(list, R.layout.item_no_img) {

    private var loadMoreEnabled = false

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /**
     * While load more is off, this stays true, which makes BaseAdapter hide the footer and start
     * no load. Once it is on, BaseAdapter's own rule decides.
     */
    override fun isFirstLoad(): Boolean = !loadMoreEnabled || super.isFirstLoad()

    override fun simpleBindViewHolder(holder: BaseVH, position: Int) {
        val data = list[position]
        holder.setText(R.id.news_item_title, data.title)
                .setText(R.id.news_item_source, data.source)
                .setText(R.id.news_item_comment, data.commentCount.toString() + "评论")
                .setText(R.id.news_item_time, FormatUtils.getTimeInterval(data.publishTime))
                .setVisibility(R.id.news_item_lab, if (data.hasVideo) View.VISIBLE else View.GONE)
                .setText(R.id.news_item_lab, "视频")
    }
}
