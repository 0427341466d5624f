/*
 * Wraps one inflated row and caches each child it looks up by id in a SparseArray, so repeated
 * binds of a recycled holder do not search the layout again.
 */
package com.melnodex.duonews.base

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Inflates layoutId into parent; the setters return the holder so calls can be chained.
 */
class BaseVH(parent: ViewGroup, @LayoutRes layoutId: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    private val views = SparseArray<View>()

    val context: Context
        get() = itemView.context

    fun getView(id: Int): View {
        // On a miss it searches itemView once and stores the result, so later calls for that id
        // are only a lookup.
        return views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }
    }

    fun setText(id: Int, text: CharSequence?): BaseVH {
        (getView(id) as TextView).text = text
        return this
    }

    fun setTextColor(id: Int, color: Int): BaseVH {
        (getView(id) as TextView).setTextColor(color)
        return this
    }

    fun setVisibility(id: Int, visibility: Int): BaseVH {
        getView(id).visibility = visibility
        return this
    }
}
