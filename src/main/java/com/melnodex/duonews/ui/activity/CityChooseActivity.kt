/*
 * Shows the city list from CityMgr; tapping a city makes it the current city, sets result code 3
 * and closes the screen. initView wires everything, while getLayoutId names the layout. Rows are
 * grouped under sticky headers by each city's firstWord. A SlideBar filled with the first-word
 * list jumps to the first city whose firstWord matches the touched text. mCityList is shared by
 * the click listener, the header callback and the jump search, so positions from all three index
 * the same list.
 */
package com.melnodex.duonews.ui.activity

import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseActivity
import com.melnodex.duonews.city.CityMgr
import com.melnodex.duonews.ui.adapter.CityChooseAdapter
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.ToastUtils
import com.melnodex.duonews.widget.DividerDecoration
import com.melnodex.duonews.widget.SlideBar
import com.melnodex.duonews.widget.StickyHeaderDecoration
import com.melnodex.duonews.widget.StickyHeaderDecoration.StickyHeaderConfig

class CityChooseActivity: BaseActivity() {
    private lateinit var mBackBtn: ImageView

    private lateinit var mTitle: TextView

    private lateinit var mRecyclerView: RecyclerView

    private lateinit var mSlideBar: SlideBar

    private lateinit var mFirstWord: TextView

    private val tag = "CityChooseActivity"

    /**
     * Read once when the activity is constructed; positions the adapter reports are used to index
     * this list directly.
     */
    private val mCityList = CityMgr.instance.getCityList()
    private val mAdapter = CityChooseAdapter(mCityList, R.layout.item_city_choose)

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor exists only from Lollipop (API 21), so older versions keep the
            // default bar color.
            window.statusBarColor = ContextCompat.getColor(this, R.color.rad_app_bar_bg)
        }
        mBackBtn = findViewById(R.id.app_bar_back_btn)
        mTitle = findViewById(R.id.app_bar_title)

        mRecyclerView = findViewById(R.id.city_choose_recycler_view)

        mSlideBar = findViewById(R.id.city_choose_slide_bar)
        mFirstWord = findViewById(R.id.city_choose_first_word)
        // The large letter overlay stays hidden until a slide starts and is hidden again when it
        // ends.
        mFirstWord.visibility = View.GONE

        mBackBtn.setOnClickListener { finish() }
        mTitle.text = "当前城市-${CityMgr.instance.currentCity}"

        mAdapter.setOnItemClickListener { position ->
            ToastUtils.showToast(this, mCityList[position].name)
            // The city is stored before setResult(3) and finish, so it is already set when this
            // screen closes.
            CityMgr.instance.setCurrentCity(mCityList[position].name)
            setResult(3)
            finish()
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(DividerDecoration(ContextCompat.getColor(this, R.color.news_item_division_line)))

        val stickyConfig = StickyHeaderConfig(this)
        stickyConfig.setTitleTextColor(ContextCompat.getColor(stickyConfig.context, R.color.city_choose_title_text))
        stickyConfig.setTitleBackgroundColor(ContextCompat.getColor(stickyConfig.context, R.color.city_choose_title_bg))
        // A header is shown wherever the first letter changes from the previous item
        mRecyclerView.addItemDecoration(StickyHeaderDecoration(object : StickyHeaderDecoration.StickyHeaderCallback {
            override fun getHeaderTag(position: Int): String {
                return mCityList[position].firstWord
            }

            override fun isHeader(position: Int): Boolean {
                // Position 0 always opens a group; for example, firstWords A, A, B give headers at
                // positions 0 and 2.
                if (position == 0) return true
                val previousWord = mCityList[position - 1].firstWord
                val currentWord = mCityList[position].firstWord
                return previousWord != currentWord
            }

        }, stickyConfig))

        mSlideBar.setTextList(CityMgr.instance.getCityFirstWordList())
        mSlideBar.setSlideCallback(object : SlideBar.SlideCallback {
            override fun onSlide(text: String) {
                mFirstWord.text = text
                // Stopping a fling that is still running keeps it from carrying the list past the
                // position chosen below.
                mRecyclerView.stopScroll()
                LogUtil.d(tag, "slide callback: $text")
                scrollToPosition(text)
            }

            override fun onSlideOffset(offset: Float) {

            }

            override fun onSlideStart() {
                mFirstWord.visibility = View.VISIBLE
            }

            override fun onSlideEnd() {
                mFirstWord.visibility = View.GONE
            }
        })
    }

    /**
     * A linear search finds the first index whose firstWord equals text; with firstWords A, A, B,
     * C and text "B" it returns 2, and with no match targetPos stays 0, the top of the list.
     */
    private fun scrollToPosition(text: String) {
        var targetPos = 0
        for (pos in 0 until mCityList.size) {
            if (mCityList[pos].firstWord == text) {
                targetPos = pos
                break
            }
        }
        LogUtil.d(tag, "targetPos: $targetPos")
        val manager: LinearLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
        // An offset of 0 puts the target row at the top edge, instead of only scrolling it just
        // into view.
        manager.scrollToPositionWithOffset(targetPos, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_city_choose
    }
}
