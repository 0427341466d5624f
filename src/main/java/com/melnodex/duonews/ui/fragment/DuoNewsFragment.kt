/*
 * Shows news categories as swipeable tabs, one NewsFragment page per category, with buttons that
 * open news search and category editing. The adapter, the tab titles and the selection tracking
 * all read the same mCategories list, which is loaded from CategoryHelper when the fragment is
 * constructed. The page-change listener keeps selectedCategory and selectedPos in step with the
 * visible page. getItemPosition compares each page against that selection, so that after the edit
 * screen reports changed categories the pager rebuilds its pages. A download-complete receiver is
 * registered when the layout is requested and unregistered when the view is destroyed.
 */
package com.melnodex.duonews.ui.fragment

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melnodex.duonews.R
import com.melnodex.duonews.bean.CategoryBean
import com.melnodex.duonews.base.BaseFragment
import com.melnodex.duonews.city.CategoryHelper
import com.melnodex.duonews.receiver.DownloadCompleteReceiver
import com.melnodex.duonews.ui.activity.CategoryEditActivity
import com.melnodex.duonews.ui.activity.NewsSearchActivity
import com.melnodex.duonews.utils.LogUtil

class DuoNewsFragment : BaseFragment(), View.OnClickListener {

    private val TAG = "DuoNewsFragment"

    val mCategories: ArrayList<CategoryBean> = CategoryHelper.instance.getCategories()

    lateinit var mTabLayout: TabLayout
    lateinit var mViewPager: ViewPager
    lateinit var mBackBtn: ImageView
    lateinit var mSearchBtn: TextView

    //下载完成事件
    private lateinit var completeReceiver: DownloadCompleteReceiver

    // save selected category
    private var selectedCategory: CategoryBean? = null
    /**
     * Index of selectedCategory at the moment it was selected; getItemPosition needs both the key
     * and this index to match before it keeps a page.
     */
    private var selectedPos: Int = 0

    override fun getLayoutResource(): Int {
        // Registration happens as a side effect of supplying the layout, and onDestroyView undoes
        // it.
        registerDownloadCompleteReceiver()
        return R.layout.fragment_duo_news
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(completeReceiver)
    }

    /**
     * 注册广播
     */
    private fun registerDownloadCompleteReceiver() {
        activity?.let {
            completeReceiver = DownloadCompleteReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            it.registerReceiver(completeReceiver, intentFilter)
        }
    }

    /**
     * init views
     */
    override fun initViews() {
        mTabLayout = findViewById(R.id.duo_news_tab_layout) as TabLayout
        mViewPager = findViewById(R.id.duo_news_view_pager) as ViewPager
        mBackBtn = findViewById(R.id.app_bar_search_back_btn) as ImageView
        mSearchBtn = findViewById(R.id.app_bar_search_do_btn) as TextView

        findViewById(R.id.app_bar_search_edit_container).setOnClickListener(this@DuoNewsFragment)
        findViewById(R.id.duo_news_category_add).setOnClickListener(this)

        mBackBtn.visibility = View.INVISIBLE
        mSearchBtn.visibility = View.INVISIBLE

        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.let {
                it.window?.statusBarColor = resources.getColor(R.color.rad_app_bar_bg)
            }
        }

        // Keeps three pages on each side alive, so up to seven NewsFragments can exist at once.
        mViewPager.offscreenPageLimit = 3
        mViewPager.adapter = pageAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Ignores positions outside the list, so the selection never points past
                // mCategories.
                if (position >= 0 && position < mCategories.size) {
                    selectedCategory = mCategories[position]
                    selectedPos = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.currentItem = 0

        // Setting currentItem to 0 does not fire onPageSelected for the first page, so the
        // selection is set by hand here. This requires at least one category.
        selectedCategory = mCategories[0]
        selectedPos = 0
    }

    /**
     * Lazy, so the adapter is first built when initViews assigns it, after the child fragment
     * manager is available.
     */
    private val pageAdapter: FragmentStatePagerAdapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = NewsFragment()
                val arg = Bundle()
                // getItemPosition later matches existing pages by their mCategoryKey.
                arg.putString("category_key", mCategories[position].key)
                arg.putString("category_name", mCategories[position].name)
                fragment.arguments = arg
                return fragment
            }

            override fun getCount(): Int {
                return mCategories.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mCategories[position].name
            }

            /**
             * A page survives notifyDataSetChanged only if it is the selected category and still
             * sits at selectedPos. Example: keys [a,b,c] with b selected at index 1. After an
             * edit, the list is [b,a,c] while the selection is unchanged. The b page is then found
             * at 0, not 1, so it becomes POSITION_NONE, and the a and c pages also become
             * POSITION_NONE because they are not selected. Every page is recreated.
             */
            override fun getItemPosition(obj: Any): Int {
                return if (obj is NewsFragment) {
                    // Stays -1 when the page's category was removed from the list, which always
                    // yields POSITION_NONE.
                    var position = -1
                    for (i in mCategories.indices) {
                        if (mCategories[i].key == obj.mCategoryKey) {
                            position = i
                            break
                        }
                    }
                    LogUtil.d(TAG, "position - $position, selected position - $selectedPos")
                    LogUtil.d(TAG, "position - ${selectedCategory?.key}, category - ${obj.mCategoryKey}")
                    if (selectedCategory?.key == obj.mCategoryKey && position == selectedPos) {
                        PagerAdapter.POSITION_UNCHANGED
                    } else {
                        PagerAdapter.POSITION_NONE
                    }

                } else {
                    super.getItemPosition(obj)
                }
            }
        }
    }

    override fun getData() {}

    override fun onClick(view: View) {
        when (view.id) {
            R.id.app_bar_search_edit_container -> {
                val intent = Intent(context, NewsSearchActivity::class.java)
                startActivity(intent)
            }
            R.id.duo_news_category_add -> {
                val intent = Intent(context, CategoryEditActivity::class.java)
                // Gives -1 when nothing is selected or the selected category is no longer in the
                // list.
                intent.putExtra("selected_tab", mCategories.indexOf(selectedCategory))
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result code, including a cancelled edit. A null data intent leaves
        // position at -1.
        if (requestCode == 1) {
            var position = -1
            data?.let {
                position = it.getIntExtra("select_pos", -1)
            }

            // 没有选中的category时，显示上一次选中的category，如果categories更新了，返回第一个
            if (position == -1) {
                position = getCurCategoryIndex()
                LogUtil.d(TAG, "onActivityResult - $position")
            }

            // result code 2: categories were changed
            if (resultCode == 2) {
                // Notifying before setting currentItem lets the pager use the updated page count.
                notifyDataSetChange()
            }
            mViewPager.currentItem = position
        }
    }

    fun notifyDataSetChange() {
        pageAdapter.notifyDataSetChanged()
    }

    /**
     * get current category index if selected category which may nullable exists
     */
    private fun getCurCategoryIndex(): Int {
        // Falls back to the first tab when there is no selection or the selected category was
        // removed. The lookup relies on CategoryBean equality.
        selectedCategory?.let {
            if (mCategories.contains(it)) {
                return mCategories.indexOf(it)
            }
        }
        return 0
    }

}
