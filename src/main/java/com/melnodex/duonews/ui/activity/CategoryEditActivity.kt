/*
 * Runs a full-screen editor for the user's category lists: the layout animates in on the first
 * start and animates out before closing. Clicking a category records its position and closes the
 * screen. Any add, remove or drag-move marks the edit as changed. Every close path goes through
 * the overridden finish, which sets the result first. Categories are saved in onDestroy only when
 * something changed.
 */
package com.melnodex.duonews.ui.activity

import android.content.Intent
import android.os.Build
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseActivity
import com.melnodex.duonews.city.CategoryHelper
import com.melnodex.duonews.ui.adapter.CategoryEditAdapter
import com.melnodex.duonews.widget.SlideDrawerLayout

class CategoryEditActivity : BaseActivity() {

    lateinit var mRecyclerView: RecyclerView
    lateinit var mDivisionLine: View
    lateinit var mBackBtn: View
    lateinit var mLayout: SlideDrawerLayout

    private var isAnimIn: Boolean = false
    private var isAnimOut: Boolean = false
    private var hasChange: Boolean = false
    /**
     * Stays -1 unless a category is clicked; it is returned under "select_pos".
     */
    private var mSelectedPos: Int = -1

    /**
     * Falls back to 0 when the intent lacks "selected_tab" or is null.
     */
    private val selectedPos by lazy { intent?.getIntExtra("selected_tab", 0) ?: 0 }
    private val mAdapter by lazy {
        CategoryEditAdapter(CategoryHelper.instance.getMyCategories(), CategoryHelper.instance.getOtherCategories(), selectedPos)
    }

    override fun getLayoutId(): Int {
        // Zero animation resources suppress the window transition, so only the layout's own slide
        // animation is seen.
        overridePendingTransition(0, 0)
        return R.layout.activity_category_edit
    }

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.transparent)
        }


        mRecyclerView = findViewById(R.id.category_edit_recycler_view)
        mDivisionLine = findViewById(R.id.category_edit_division_line)
        mBackBtn = findViewById(R.id.category_edit_close)
        mLayout = findViewById(R.id.category_edit_layout)

        // The slide-out gesture closes at once without the out-animation, but the result is still
        // set because finish is overridden.
        mLayout.setOnSlideOutListener {
            finish()
        }

        mBackBtn.setOnClickListener { animFinish() }

        // 创建拖拽帮助类
        val itemTouchHelper = ItemTouchHelper(itemHelperCallback)
        // Drag rules and swaps are decided by itemHelperCallback below.
        itemTouchHelper.attachToRecyclerView(mRecyclerView)

        // 设置监听
        mAdapter.setOnItemClickListener {
            mSelectedPos = it
            animFinish()
        }
        mAdapter.setOnItemEditListener(object : CategoryEditAdapter.OnItemEditListener {
            override fun onItemAdd(index: Int) {
                hasChange = true
            }

            override fun onItemRemove(index: Int) {
                hasChange = true
            }

            override fun onItemMove(fromIndex: Int, toIndex: Int) {
                hasChange = true
            }

        })

        // Four categories per row.
        mRecyclerView.layoutManager = GridLayoutManager(this, 4)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Running sum of scroll deltas: scrolling down 40 then up 40 gives 0, which hides the
            // division line again.
            private var totalDy = 0

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                totalDy += dy
                mDivisionLine.visibility = if (totalDy == 0) View.GONE else View.VISIBLE
            }
        })

    }

    private fun sendEditResult() {
        val intent = Intent()
        intent.putExtra("select_pos", mSelectedPos)
        // Result code 2 if any add, remove or move happened, otherwise 3.
        setResult(if (hasChange) 2 else 3, intent)
    }

    private fun animFinish() {

        // Repeated back presses or taps during the out-animation would otherwise start it again
        // and call finish more than once.
        if (isAnimOut) {
            return
        }
        isAnimOut = true

        val animation = AnimationUtils.loadAnimation(this, R.anim.category_edit_layout_anim_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                finish()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        // finish runs only when this animation ends, via the listener above.
        mLayout.startAnimation(animation)


    }

    /**
     * Every exit (animation end, slide gesture, system finish) passes through here, so the result
     * is always set before the activity closes.
     */
    override fun finish() {
        sendEditResult()
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Changes are kept in memory by the adapter's lists until here; with no edits nothing is
        // written.
        if (hasChange) CategoryHelper.instance.saveCategories()
    }


    override fun onStart() {
        super.onStart()
        // 防止重复调用
        if (!isAnimIn) {
            isAnimIn = true
            val animation = AnimationUtils.loadAnimation(this, R.anim.category_edit_layout_anim_in)
            mLayout.startAnimation(animation)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Only the key-down of back is consumed, turning it into the animated close instead of an
        // immediate finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            animFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private val itemHelperCallback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
            // Only EditViewHolder items whose itemPosition() is not 1 get drag flags in all four
            // directions; all other holders get zero flags and cannot be dragged. Swiping is
            // disabled for every item.
            return if (viewHolder is CategoryEditAdapter.EditViewHolder && viewHolder.itemPosition() != 1) {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT // 拖拽
                val swipeFlags = 0
                ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags) // 排除频道
            } else {
                val dragFlags = 0 // 拖拽
                val swipeFlags = 0
                ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags) // 排除频道
            }


        }

        override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {

            if (viewHolder is CategoryEditAdapter.EditViewHolder && target is CategoryEditAdapter.EditViewHolder) {
                // If either side sits at itemPosition() 1, nothing is swapped.
                if (viewHolder.itemPosition() != 1 && target.itemPosition() != 1) {
                    // 交换数据
                    mAdapter.swapData(viewHolder.dataIndex(), target.dataIndex())
                    // 通知更新
                    mAdapter.notifyMove(target.itemPosition() - 1, viewHolder.itemPosition() - 1)
                }
            }

            // Returns true even when no swap was made.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {

        }
    }

}
