/*
 * Lists search results over the list the activity passes in and turns the footer's requests into
 * listener calls: reaching the footer calls onLoadMore, and startSearch calls onSearch. reset
 * empties the list and allows loading again before a new search. addData appends a page and sets
 * hasMore from gotData, which also clears the loading flag.
 */
package com.melnodex.duonews.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseAdapter
import com.melnodex.duonews.base.BaseVH
import com.melnodex.duonews.bean.searchbean.SearchData
import com.melnodex.duonews.utils.FormatUtils

/**
 * SearchActivity's result list over the activity's own list; reaching its end asks for the next
 * page until a page comes back empty.
 */
class SearchAdapter(
        context: Context,
        private val results: MutableList<SearchData>,
        private val listener: SearchAdapterListener
) : BaseAdapter() {

    interface SearchAdapterListener {
        fun onItemClick(position: Int)

        fun onLoadMore()

        fun onSearch(keyword: String)
    }

    init {
        // Setting the listener here adds the footer row before the first bind.
        setReloadListener { listener.onLoadMore() }
    }

    fun startSearch(keyword: String) {
        listener.onSearch(keyword)
    }

    fun reset() {
        results.clear()
        setHasMore(true)
    }

    fun addData(data: List<SearchData>?, gotData: Boolean) {
        if (data != null) results.addAll(data)
        // Passing false hides the footer for good, until reset is called.
        setHasMore(gotData)
    }

    override fun getBaseItemCount(): Int = results.size

    override fun onBaseCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH = BaseVH(parent, R.layout.item_no_img)

    override fun onBaseBindViewHolder(holder: BaseVH, position: Int) {
        val data = results[position]
        // The click reads adapterPosition when tapped, so it still matches the right row after the
        // list changes.
        holder.setText(R.id.news_item_title, data.title)
                .setText(R.id.news_item_source, data.source)
                .setText(R.id.news_item_time, FormatUtils.getTimeInterval(data.publishTime))
                .itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }
}
