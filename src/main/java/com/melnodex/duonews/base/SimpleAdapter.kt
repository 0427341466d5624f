package com.melnodex.duonews.base

import android.support.annotation.LayoutRes
import android.view.ViewGroup

/**
 * 封装adapter，使用lambda表达
 */
abstract class SimpleAdapter<T>(
    val list: List<T>,
    @LayoutRes
    private val layoutId: Int
) : BaseAdapter() {
    private var itemClickListener: ((position: Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        itemClickListener = listener
    }

    override fun getBaseItemCount(): Int {
        return list.size
    }

    override fun onBaseCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return BaseVH(parent, layoutId)
    }

    override fun onBaseBindViewHolder(holder: BaseVH, position: Int) {
        // Each bind replaces the view's click listener. Clicks pass holder.adapterPosition read at
        // click time, not the bound position, and do nothing while no listener is set.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(holder.adapterPosition)
        }
        simpleBindViewHolder(holder, position)
    }

    abstract fun simpleBindViewHolder(holder: BaseVH, position: Int)
}
