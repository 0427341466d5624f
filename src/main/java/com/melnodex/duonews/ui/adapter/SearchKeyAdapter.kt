/*
 * Binds each search key into its text view and, in edit mode, puts a delete icon at its right end.
 * setEditable rebinds every row, so the icons appear or vanish together.
 */
package com.melnodex.duonews.ui.adapter

import android.widget.TextView
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseVH
import com.melnodex.duonews.base.SimpleAdapter

/**
 * The search history grid; in edit mode each key shows a delete mark.
 */
class SearchKeyAdapter(list: List<String>, layoutId: Int) : SimpleAdapter<String>(list, layoutId) {

    private var editable = false

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun isEditable(): Boolean = editable

    override fun simpleBindViewHolder(holder: BaseVH, position: Int) {
        // A drawable id of 0 leaves that side empty, so outside edit mode no icon is drawn.
        holder.setText(R.id.search_key_item_text, list[position])
        (holder.getView(R.id.search_key_item_text) as TextView)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, if (editable) R.drawable.ic_delete else 0, 0)
    }
}
