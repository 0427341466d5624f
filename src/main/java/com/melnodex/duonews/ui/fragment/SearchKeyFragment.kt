/*
 * Shows saved search keywords in a two-column grid and lets the user pick or delete them. The list
 * is loaded lazily from SearchDao and the adapter is built over it. After initViews, addKey and
 * item clicks change the list, the DAO and the adapter together. The delete icon turns on edit
 * mode, where a click removes a key; otherwise the key goes to the callback.
 */
package com.melnodex.duonews.ui.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseFragment
import com.melnodex.duonews.db.dao.SearchDao
import com.melnodex.duonews.ui.adapter.SearchKeyAdapter
import com.melnodex.duonews.widget.DividerDecoration

/**
 *
 * 搜索keyword 的Fragment
 *
 * 1.含有删除keyword的功能
 */
class SearchKeyFragment : BaseFragment(), View.OnClickListener {

    lateinit var mRecyclerView: RecyclerView
    lateinit var mCompleteBtn: TextView
    lateinit var mDeleteBtn: ImageView
    lateinit var mDeleteContain: LinearLayout
    private val mSearchDao: SearchDao by lazy{ SearchDao(context) }

    /**
     * Read on first use, so the DAO and its context are only touched once the fragment needs them.
     */
    private val mKeys: ArrayList<String> by lazy{ mSearchDao.query() }

    private val mAdapter: SearchKeyAdapter by lazy { SearchKeyAdapter(mKeys, R.layout.item_search_key) }

    /**
     * A no-op by default, so non-edit clicks before setKeyCallback are ignored.
     */
    private var keyCallback :(key: String) -> Unit = {}

    override fun getLayoutResource(): Int = R.layout.fragment_search_key

    override fun getData() {}

    override fun initViews() {
        mRecyclerView = findView(R.id.search_key_recycler_view) as RecyclerView
        mCompleteBtn = findView(R.id.search_history_edit_complete) as TextView
        mCompleteBtn.setOnClickListener(this)
        mDeleteBtn = findView(R.id.search_history_edit_do_delete) as ImageView
        mDeleteBtn.setOnClickListener(this)
        mDeleteContain = findView(R.id.search_key_history_contain) as LinearLayout

        // The history container stays hidden while there are no keys.
        hidOrShowDeleteContain()

        mRecyclerView.layoutManager = GridLayoutManager(context, 2)

        mAdapter.setEditable(false)
        mAdapter.setOnItemClickListener{position->
            val key = mKeys[position]
            if (mAdapter.isEditable()) {                                      // edit mode
                mSearchDao - key
                mKeys.remove(key)
                mAdapter.notifyItemRemoved(position)
                hidOrShowDeleteContain()
                // Removing the last key leaves edit mode, so the buttons go back to their normal
                // state.
                if (mKeys.isEmpty())  deleteEnable(false)
            } else {
                keyCallback(key)
            }
        }

        // Falls back to an opaque gray when there is no context.
        val color = context?.resources?.getColor(R.color.news_item_division_line) ?: 0xFF888888.toInt()
        mRecyclerView.addItemDecoration(DividerDecoration(color))
        mRecyclerView.adapter = mAdapter
    }

    fun setKeyCallback(callback: (key: String) -> Unit) {
        this.keyCallback = callback
    }

    fun addKey(key: String) {
        // A repeated key moves to the front instead of appearing twice, e.g. [a, b] plus b gives
        // [b, a].
        if (mKeys.contains(key)) mKeys.remove(key)
        mKeys.add(0, key)
        mSearchDao + key
        hidOrShowDeleteContain()
        // A full refresh, because an item may have moved as well as been inserted.
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.search_history_edit_complete -> deleteEnable(false)
            R.id.search_history_edit_do_delete -> deleteEnable(true)
        }
    }

    private fun deleteEnable(enable: Boolean) {
        // The complete button shows only in edit mode, and the delete icon only outside it.
        mCompleteBtn.visibility = if (enable) View.VISIBLE else View.GONE
        mDeleteBtn.visibility = if (enable) View.GONE else View.VISIBLE
        mAdapter.setEditable(enable)
    }

    private fun hidOrShowDeleteContain(){
        mDeleteContain.visibility=if(mKeys.isEmpty()) View.GONE else View.VISIBLE
    }

}
