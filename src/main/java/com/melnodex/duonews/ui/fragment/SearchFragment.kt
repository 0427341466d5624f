/*
 * Builds a two-tab search screen in which each tab is a SearchResultFragment, and each tab's key
 * in titles is both its pager position and its search type. initViews must run first, because it
 * binds the pager and tabs. doSearch then sends a keyword to every page, and hiding the screen
 * resets the pager to the first tab.
 */
package com.melnodex.duonews.ui.fragment

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseFragment

class SearchFragment : BaseFragment() {

    lateinit var mTabLayout: TabLayout

    lateinit var mViewPager: ViewPager

    private val titles = mapOf(0 to "全部", 1 to "视频")

    private val fragments: ArrayList<SearchResultFragment> by lazy {
        // mapOf keeps insertion order, so list index i holds the fragment for key i. Pages restored
        // after recreation are reused, as the pager shows those.
        ArrayList<SearchResultFragment>(titles.size).apply {
            titles.forEach {
                // A restored page is matched by its "search_type" argument, and the default of -1
                // matches neither key.
                val restored = childFragmentManager.fragments.find { f -> f.arguments?.getInt("search_type", -1) == it.key }
                (restored as SearchResultFragment? ?: SearchResultFragment().setSearchType(it.key)).let {
                    it.setUserVisibleHint(false)
                    this.add(it)
                }
            }
        }
    }

    override fun initViews() {
        mTabLayout = view!!.findViewById(R.id.search_tab) as TabLayout

        mViewPager = view!!.findViewById(R.id.search_view_pager) as ViewPager

        mViewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // The same cached instances are returned, so the fragments doSearch reaches are
                // the ones the pager shows.
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        // Tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager)

    }

    fun doSearch(keyword: String) {
        fragments.map { it.doSearch(keyword) }
    }

    override fun onInVisiable() {
        // mViewPager is lateinit and only assigned in initViews, so using it before then would
        // throw.
        if (isViewCreated && !isDetached) {
            mViewPager.setCurrentItem(0)
        }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_search

    override fun getData() {

    }
}
