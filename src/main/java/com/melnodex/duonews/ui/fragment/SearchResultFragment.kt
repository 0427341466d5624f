/*
 * Fetches search results for one keyword and search type, one page at a time, and shows them in a
 * list or a two-column grid. A caller sets the type with setSearchType before the fragment's views
 * are built. It then passes each keyword to doSearch, which runs the request at once if the page
 * is visible, or later from getData or onVisiable. Each response is appended to mDatas, which both
 * backs the adapter and gives the offset of the next page.
 */
package com.melnodex.duonews.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseFragment
import com.melnodex.duonews.bean.searchbean.SearchData
import com.melnodex.duonews.bean.searchbean.SearchResponse
import com.melnodex.duonews.city.ParamsMgr
import com.melnodex.duonews.city.TokenMgr
import com.melnodex.duonews.http.HttpUtils
import com.melnodex.duonews.http.IDataListener
import com.melnodex.duonews.http.UrlParams
import com.melnodex.duonews.ui.activity.NewsDetailActivity
import com.melnodex.duonews.ui.adapter.SearchResultAdapter
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.ToastUtils

class SearchResultFragment : BaseFragment() {

    lateinit var mRecyclerView: RecyclerView
    lateinit var mLoadingView: RelativeLayout
    lateinit var mErrorStub: ViewStub
    /**
     * Keyword of the search last started. getSearchData sends it, and the callbacks compare
     * against it to spot late responses.
     */
    private var mKeyword: String? = null
    /**
     * Keyword most recently passed to doSearch, kept until the page is able to run it.
     */
    private var mTempKeyword: String? = null
    private val TAG = "SearchResultFragment"
    /**
     * Inflated from the stub only on first use. Tapping it hides it and retries the same keyword
     * at the current offset.
     */
    private val mErrorView: View by lazy {
        mErrorStub.inflate().apply {
            setOnClickListener {
                visibility = View.GONE
                getSearchData()
            }
        }
    }
    private val mDatas = ArrayList<SearchData>()
    private val mAdapter: SearchResultAdapter by lazy {
        SearchResultAdapter(mDatas, mSearchType)
    }
    /**
     * Read from the arguments on first access, so setSearchType has to come before initViews,
     * where the adapter and layout manager first use it. Missing arguments give 0.
     */
    private val mSearchType: Int by lazy {
        arguments?.getInt("search_type") ?: 0
    }

    override fun initViews() {
        mRecyclerView = findView(R.id.search_result_recycler_view) as RecyclerView
        mLoadingView = findView(R.id.search_result_loading) as RelativeLayout
        mErrorStub = findView(R.id.search_result_error) as ViewStub
        mAdapter.setLoadMoreEnabled(true)
        mAdapter.setReloadListener {
            getSearchData()
        }
        mAdapter.setOnItemClickListener {
            openNewsDetailActivity(it)
        }
        // Type 1 shows results in a two-column grid; any other type uses a single-column list.
        mRecyclerView.layoutManager = if (mSearchType == 1) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
    }

    /**
     * 打开新闻详情
     */
    private fun openNewsDetailActivity(position:Int) {
        // position indexes mDatas directly, so the adapter's item positions must match the list
        // order.
        val news = mDatas[position]
        val intent = Intent(context, NewsDetailActivity::class.java)
        intent.putExtra("article_url", news.articleUrl)
        intent.putExtra("has_video",news.hasVideo)
        intent.putExtra("share_url", news.shareUrl)
        startActivity(intent)
    }

    /**
     * Starts the search stored by doSearch, if any, that could not run earlier.
     */
    override fun getData() {
        mTempKeyword?.let {
            innerSearch(it)
        }
    }

    /**
     * Runs a pending search when the page becomes visible, unless its keyword already equals
     * mKeyword, meaning that search has already started.
     */
    override fun onVisiable() {
        super.onVisiable()
        LogUtil.d(TAG, "onVisiable --- $mSearchType")
        mTempKeyword?.let {
            if (it != mKeyword)
                innerSearch(it)
        }
    }

    fun doSearch(key: String) {
        //重置数据源
        mTempKeyword = key
        // Blanking mKeyword makes any in-flight response fail the keyword check and lets
        // onVisiable rerun even an identical key. Clearing mDatas puts the next request back at
        // offset 0.
        mKeyword = ""
        mDatas.clear()
        mAdapter.notifyDataSetChanged()
        //当前页面可见，才执行网络请求操作
        if (userVisibleHint) {
            LogUtil.d(TAG, "doSearch --- $mSearchType")
            innerSearch(key)
        }
    }

    private fun innerSearch(keyword: String) {
        if (isPrepared()) {
            LogUtil.d(TAG, "innerSearch --- $mSearchType")
            mKeyword = keyword
            // A ViewStub loses its parent once inflated; the error page of an earlier search goes.
            if (mErrorStub.parent == null) mErrorView.visibility = View.GONE
            showLoadingView()
            getSearchData()
        }
    }

    private fun showLoadingView() {
        if (mLoadingView.visibility == View.GONE)
            mLoadingView.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        if (mLoadingView.visibility == View.VISIBLE)
            mLoadingView.visibility = View.GONE
    }

    /**
     * Requests the next page by passing mDatas.size as the offset, so after 20 results the next
     * call asks from 20 on. The reload and error-view retries reuse this path.
     */
    private fun getSearchData() {
        val keyword = mKeyword!!
        LogUtil.d(TAG, "getSearchData --- $keyword")
        val params = ParamsMgr.instance.getSearchParams(mDatas.size, keyword, mSearchType)
        HttpUtils.doGet(UrlParams.BASE_URL + UrlParams.PATH_SEARCH, params, SearchResponse::class.java, object : IDataListener<SearchResponse> {
            override fun onSuccess(data: SearchResponse) {
                // A response can arrive after the view is destroyed or the fragment removed, so its
                // views are left alone, and one for an earlier keyword is dropped.
                if (view == null || keyword != mKeyword) return
                hideLoadingView()
                if (data.code == 0) {
                    mDatas.addAll(data.data)
                    // An empty page means there are no more results, which turns off further
                    // load-more.
                    mAdapter.setHasMore(!data.data.isEmpty())
                    mAdapter.notifyDataSetChanged()
                } else {
                    // code 1: fetch a new token
                    if (data.code == 1)
                        TokenMgr.instance.getTokenFromNet()
                    mAdapter.loadFailed()
                    showErrorTips()
                }
            }

            override fun onFail() {
                if (view == null || keyword != mKeyword) return
                mAdapter.loadFailed()
                hideLoadingView()
                showErrorTips()
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * 网络请求失败，展示出错页面，提示刷新
     */
    private fun showErrorTips() {
        // With nothing on screen, the full error page is shown so the user can retry. Otherwise
        // the loaded results stay and only a toast appears.
        if (mDatas.size == 0) {
            mErrorView.visibility = View.VISIBLE
        } else {
            ToastUtils.showToast(context, "获取数据失败")
        }
    }

    /**
     * Returns this so it can be chained after construction. It replaces any arguments already set.
     */
    fun setSearchType(type: Int): SearchResultFragment {
        val bundle = Bundle()
        bundle.putInt("search_type", type)
        arguments = bundle
        return this
    }

    override fun getLayoutResource(): Int = R.layout.fragment_search_result
}
