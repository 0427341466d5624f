/*
 * Shows both category lists in one grid and edits them in place. For my categories, the index in
 * the list is the adapter position minus 1; for the others it is the position minus
 * myCategories.size + 2. Outside edit mode, tapping one of mine opens it. In edit mode, tapping
 * one of mine moves it to the front of the other list, and tapping any other category appends it
 * to mine. Drags go through swapData and then notifyMove. The lists belong to the caller, so every
 * edit is seen by whoever shares them.
 */
package com.melnodex.duonews.ui.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melnodex.duonews.R
import com.melnodex.duonews.bean.CategoryBean

/**
 * The editor's grid: the title of my categories at position 0, my categories from position 1, then
 * the title of the other categories and the others. The first of mine stays fixed.
 */
class CategoryEditAdapter(
        private val myCategories: ArrayList<CategoryBean>,
        private val otherCategories: ArrayList<CategoryBean>,
        selectedPos: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemEditListener {
        fun onItemAdd(index: Int)

        fun onItemRemove(index: Int)

        fun onItemMove(fromIndex: Int, toIndex: Int)
    }

    private val TYPE_MY_TITLE = 0
    private val TYPE_MY = 1
    private val TYPE_OTHER_TITLE = 2
    private val TYPE_OTHER = 3

    /**
     * Compared by identity when binding, so the highlight follows this category wherever it moves;
     * it is null when selectedPos is out of range.
     */
    private val selectedCategory = myCategories.getOrNull(selectedPos)
    private var isEditMode = false
    private var itemClickListener: ((position: Int) -> Unit)? = null
    private var itemEditListener: OnItemEditListener? = null

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        itemClickListener = listener
    }

    fun setOnItemEditListener(listener: OnItemEditListener) {
        itemEditListener = listener
    }

    /**
     * Moves my category at index from to index to, as a drag does.
     */
    fun swapData(from: Int, to: Int) {
        // Example: from 1 to 3 in [A,B,C,D] takes out B, leaving [A,C,D], then inserts it at 3,
        // giving [A,C,D,B].
        myCategories.add(to, myCategories.removeAt(from))
    }

    /**
     * Takes list indices in to, from order and adds 1 to each for the title row; the listener gets
     * them in from, to order. Call it after swapData, which has already moved the data.
     */
    fun notifyMove(toIndex: Int, fromIndex: Int) {
        notifyItemMoved(fromIndex + 1, toIndex + 1)
        itemEditListener?.onItemMove(fromIndex, toIndex)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        // a title takes the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                    if (getItemViewType(position) == TYPE_MY || getItemViewType(position) == TYPE_OTHER) 1 else manager.spanCount
        }
    }

    /**
     * The 2 counts the two title rows.
     */
    override fun getItemCount(): Int = myCategories.size + otherCategories.size + 2

    /**
     * Example: with 3 of mine, position 0 is my title, 1 to 3 are mine, 4 is the other title, and
     * 5 onward are the others.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_MY_TITLE
        position <= myCategories.size -> TYPE_MY
        position == myCategories.size + 1 -> TYPE_OTHER_TITLE
        else -> TYPE_OTHER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_MY -> EditViewHolder(inflater.inflate(R.layout.item_category_edit, parent, false))
            TYPE_OTHER -> OtherViewHolder(inflater.inflate(R.layout.item_category_edit, parent, false))
            else -> TitleViewHolder(inflater.inflate(R.layout.item_category_edit_title, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> {
                val isMine = position == 0
                holder.title.text = if (isMine) "我的频道" else "频道推荐"
                holder.editBtn.visibility = if (isMine) View.VISIBLE else View.GONE
                // One button switches edit mode for the whole grid and rebinds every row, so the
                // remove marks and the button text change together.
                holder.editBtn.text = if (isEditMode) "完成" else "编辑"
                holder.editBtn.setOnClickListener {
                    isEditMode = !isEditMode
                    notifyDataSetChanged()
                }
            }
            is EditViewHolder -> {
                val category = myCategories[position - 1]
                // Position 1 is the first of mine: it never shows the remove mark, and tapping it
                // in edit mode does nothing.
                val removable = isEditMode && position != 1
                holder.name.text = if (removable) "${category.name} ×" else category.name
                holder.name.setTextColor(holder.name.resources.getColor(
                        if (category === selectedCategory) R.color.rad_app_bar_bg else R.color.news_item_title_text))
                holder.itemView.setOnClickListener {
                    // Read at tap time, because the position bound earlier goes stale once items
                    // move.
                    val index = holder.dataIndex()
                    if (!isEditMode) {
                        itemClickListener?.invoke(index)
                    } else if (index != 0) {
                        // A removed category goes to the front of the others; the listener gets
                        // the index it had in my list.
                        otherCategories.add(0, myCategories.removeAt(index))
                        notifyDataSetChanged()
                        itemEditListener?.onItemRemove(index)
                    }
                }
            }
            is OtherViewHolder -> {
                holder.name.text = otherCategories[position - myCategories.size - 2].name
                holder.itemView.setOnClickListener {
                    // Example: with 3 of mine, position 5 is index 0 of the others, since 5 - 3 -
                    // 2 = 0.
                    val index = holder.adapterPosition - myCategories.size - 2
                    myCategories.add(otherCategories.removeAt(index))
                    notifyDataSetChanged()
                    // The added category is now the last of mine, so its index is size - 1.
                    itemEditListener?.onItemAdd(myCategories.size - 1)
                }
            }
        }
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.category_edit_title)
        val editBtn: TextView = view.findViewById(R.id.category_edit_btn)
    }

    class EditViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view as TextView

        fun itemPosition(): Int = adapterPosition

        fun dataIndex(): Int = adapterPosition - 1
    }

    class OtherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view as TextView
    }
}
