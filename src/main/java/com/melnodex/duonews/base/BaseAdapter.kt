package com.melnodex.duonews.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.melnodex.duonews.R

/**
 * Adapter of BaseVH rows. Once a reload listener is set, a footer row follows the items: reaching
 * it loads more while there is more, and after a failed load it shows a retry tip that loads again
 * when tapped.
 */
abstract class BaseAdapter : RecyclerView.Adapter<BaseVH>() {

    private val TYPE_FOOTER = -1

    private var firstLoad = true
    private var failed = false
    private var hasMore = true
    private var reloadListener: (() -> Unit)? = null

    /**
     * True while a load runs, so reaching the footer again starts none.
     */
    var isLoading = false

    abstract fun getBaseItemCount(): Int

    abstract fun onBaseCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH

    abstract fun onBaseBindViewHolder(holder: BaseVH, position: Int)

    open fun getBaseItemType(position: Int): Int = 0

    /**
     * While nothing is listed yet the footer stays hidden: the first load shows its own progress.
     */
    open fun isFirstLoad(): Boolean = firstLoad && itemCount <= 1

    fun setFirstLoad(firstLoad: Boolean) {
        this.firstLoad = firstLoad
    }

    fun setReloadListener(listener: () -> Unit) {
        reloadListener = listener
    }

    /**
     * Called with each reply; after an empty one the footer stays hidden and loads no more.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        notifyDataChanged()
    }

    fun notifyDataChanged() {
        isLoading = false
        failed = false
        notifyDataSetChanged()
    }

    fun loadFailed() {
        isLoading = false
        failed = true
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = getBaseItemCount() + if (reloadListener != null) 1 else 0

    override fun getItemViewType(position: Int): Int {
        return if (position == getBaseItemCount()) TYPE_FOOTER else getBaseItemType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return if (viewType == TYPE_FOOTER) BaseVH(parent, R.layout.item_load_more) else onBaseCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBaseBindViewHolder(holder, position)
            return
        }
        if (isFirstLoad() || !hasMore) {
            holder.setVisibility(R.id.load_more_tip, View.GONE)
            return
        }
        holder.setVisibility(R.id.load_more_tip, View.VISIBLE)
        if (failed) {
            holder.setText(R.id.load_more_tip, "加载失败，点击重试")
            holder.itemView.setOnClickListener {
                failed = false
                holder.setText(R.id.load_more_tip, "正在加载...")
                load()
            }
        } else {
            holder.setText(R.id.load_more_tip, "正在加载...")
            holder.itemView.setOnClickListener(null)
            if (!isLoading) load()
        }
    }

    private fun load() {
        isLoading = true
        reloadListener?.invoke()
    }
}
