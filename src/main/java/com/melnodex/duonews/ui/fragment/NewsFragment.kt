/*
 * Shows one news category as a pull-to-refresh list: cached news appears first, then a network
 * fetch either puts new items in front (refresh) or appends them (load more), and refreshed
 * responses are written back to the cache. Set loadType before each call to fetchFromNetwork,
 * because it decides how the response is merged. The datas list is what the adapter is built with,
 * so each change to it is followed by notifyDataChanged. Failures show a full-page error view when
 * the list is empty and a snackbar otherwise. Local categories are cached per city, and a result
 * from the city chooser cancels, clears and reloads the list.
 */
package com.melnodex.duonews.ui.fragment

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseFragment
import com.melnodex.duonews.bean.newsbean.NewsBean
import com.melnodex.duonews.bean.newsbean.NewsData
import com.melnodex.duonews.city.CategoryHelper
import com.melnodex.duonews.city.CityMgr
import com.melnodex.duonews.city.NewsCacheMgr
import com.melnodex.duonews.city.ParamsMgr
import com.melnodex.duonews.city.TokenMgr
import com.melnodex.duonews.constant.SharedPrefKey
import com.melnodex.duonews.http.HttpUtils
import com.melnodex.duonews.http.IDataListener
import com.melnodex.duonews.http.IHttpTask
import com.melnodex.duonews.http.UrlParams
import com.melnodex.duonews.ui.MainNewsActivity
import com.melnodex.duonews.ui.activity.CityChooseActivity
import com.melnodex.duonews.ui.activity.NewsDetailActivity
import com.melnodex.duonews.ui.adapter.NewsAdapter
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.SharedPrefUtils
import com.melnodex.duonews.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : BaseFragment() {
  lateinit var mRefreshLayout: SwipeRefreshLayout
  lateinit var mRecyclerView: RecyclerView
  lateinit var mErrorStub: ViewStub
  // Holds only the latest request, so restartLoading and onActivityResult can cancel just that
  // one.
  private var httpTask: IHttpTask? = null

  private val tag = "NewsFragment"

  // The error view is inflated from the stub on first use. Tapping it hides it, shows the spinner
  // at the top and starts a fresh refresh.
  private val errorView: View by lazy {
    val view = mErrorStub.inflate()
    view.setOnClickListener {
      it.visibility = View.GONE
      scrollToTop()
      restartLoading()
    }
    view
  }

  private val datas = ArrayList<NewsData>()
  // Created on first access, after the arguments are available, with the list and the category
  // key.
  private val adapter: NewsAdapter by lazy { NewsAdapter(datas, mCategoryKey) }
  private val categoryName: String by lazy {
    "${arguments?.getString("category_name", "推荐")}"
  }
  val mCategoryKey: String by lazy {
    "${arguments?.getString("category_key", "__ALL__")}"
  }

  private val loadTypeMore = 1
  private val loadTypeRefresh = 2
  // Starts as a refresh, so the first fetch puts its items in front of any cached ones.
  private var loadType = loadTypeRefresh

  override fun getLayoutResource() = R.layout.fragment_news

  override fun initViews() {
    mRefreshLayout = news_refresh_layout
    mRecyclerView = news_recycler_view
    mErrorStub = news_error

    mRefreshLayout.setOnRefreshListener {
      restartLoading()
    }

    adapter.setFirstLoad(true)
    adapter.setReloadListener {
      // The adapter's reload action fetches the next page and appends it instead of replacing
      // anything.
      loadType = loadTypeMore
      fetchFromNetwork()
    }
    adapter.setSeeHereOnClickListener {
      scrollToTop()
      restartLoading()
    }
    adapter.setChangeLocationListener {
      startCityChooser()
    }
    adapter.setOnItemClickListener {
      openNewsDetailActivity(it)
    }

    mRecyclerView.adapter = adapter
    mRecyclerView.layoutManager = LinearLayoutManager(context)
  }

  private fun startCityChooser() {
    val intent = Intent(context, CityChooseActivity::class.java)
    startActivityForResult(intent, 1)
  }

  private fun openNewsDetailActivity(position: Int) {
    // The position indexes datas directly, so it must match the adapter's item order.
    val news = datas[position]
    val intent = Intent(context, NewsDetailActivity::class.java)
    intent.putExtra("article_url", news.articleUrl)
    intent.putExtra("has_video", news.hasVideo)
    intent.putExtra("share_url", news.shareUrl)
    intent.putExtra("avatar_url", news.author.avatarUrl)
    intent.putExtra("name", news.author.name)
    intent.putExtra("follower_count", news.author.followerCount)
    startActivity(intent)
  }

  private fun scrollToTop() {
    mRecyclerView.layoutManager.scrollToPosition(0)
    // Turns on the spinner as well, so callers that scroll up always show that a load is running.
    mRefreshLayout.isRefreshing = true
  }

  private fun restartLoading() {
    // Cancels any load-more still in flight, so a late page cannot be appended after the refresh.
    httpTask?.cancel()
    loadType = loadTypeRefresh
    adapter.isLoading = true
    fetchFromNetwork()
  }

  override fun getData() {
    // The cache is read first, and the network is reached only through its callbacks.
    loadCachedNews()
  }

  private fun loadCachedNews() {
    NewsCacheMgr.instance.readNewsCache(getCategoryCacheKey(), object : NewsCacheMgr.NewsCacheCallback {
      override fun success(value: NewsBean) {
        // A page whose view is built again still holds its items, which the cache replaces.
        datas.clear()
        datas.addAll(value.newsList)
        adapter.notifyDataChanged()
        val lastRefreshTime = SharedPrefUtils.loadPrefLong(SharedPrefKey.NEWS_REFRESH_TIME + "_" + getCategoryCacheKey())
        // refresh when the cached news is older than 30 minutes
        if (System.currentTimeMillis() - lastRefreshTime > 1800000) {
          scrollToTop()
          restartLoading()
        }
      }

      override fun fail() {
        // With no cache, this fetch counts as a refresh.
        loadType = loadTypeRefresh
        fetchFromNetwork()
        scrollToTop()
      }
    })
  }

  private fun fetchFromNetwork() {
    val params = ParamsMgr.instance.getNewsListParams(mCategoryKey)
    httpTask = HttpUtils.doGet(UrlParams.BASE_URL + UrlParams.PATH_DATA, params, NewsBean::class.java,
        object : IDataListener<NewsBean> {
          override fun onSuccess(data: NewsBean) {
            // Responses can arrive after the view is destroyed or the fragment removed, when the
            // views are no longer usable.
            if (view == null) return
            mRefreshLayout.isRefreshing = false
            if (data.code == 0) {
              LogUtil.d(tag, "${data.newsList.size}")
              // A load-more page goes at the end and is not cached.
              if (loadType == loadTypeMore) {
                datas.addAll(data.newsList)
              } else {
                // On a refresh with items already shown, the old first id is handed to the
                // adapter. With 10 items shown and 5 received, the toast reports 5 and the list
                // grows to 15.
                if (datas.size > 0) {
                  ToastUtils.showToast(context, "更新了" + data.newsList.size + "条数据")
                  adapter.mLastRefreshId = datas[0].id
                }
                datas.addAll(0, data.newsList)
                // Only this response is cached, not the merged list.
                saveNewsCache(data)
              }
              adapter.mLastRefreshTime = data.nextId
              adapter.notifyDataChanged()
            } else if (data.code == 1) {
              // Code 1 asks for a new token but does not retry. The user has to reload.
              TokenMgr.instance.getTokenFromNet()
              showErrorTips()
            } else {
              showErrorTips()
            }
          }

          override fun onFail() {
            if (view == null) return
            mRefreshLayout.isRefreshing = false
            showErrorTips()
          }

          override fun onCancel() {
          }
        })
  }

  private fun showErrorTips() {
    // The adapter is told about the failure whether or not the error view is shown.
    adapter.loadFailed()
    if (datas.size == 0) {
      errorView.visibility = View.VISIBLE
    } else {
      ToastUtils.showSnackbar(mRecyclerView, "获取数据失败")
    }
  }

  private fun saveNewsCache(data: NewsBean) {
    // Written under the same key that loadCachedNews reads for its 30-minute check.
    SharedPrefUtils.savePrefLong(SharedPrefKey.NEWS_REFRESH_TIME + "_" + getCategoryCacheKey(),
        System.currentTimeMillis())
    NewsCacheMgr.instance.writeNewsCache(getCategoryCacheKey(), data)
  }

  // Key for both the cache and the refresh time. The city is read on each call, so a city change
  // moves both to new entries.
  private fun getCategoryCacheKey() =
      if (CategoryHelper.instance.isLocalCategory(mCategoryKey)) {
        // Local categories are cached per city, and so is their refresh time.
        mCategoryKey + CityMgr.instance.currentCity
      } else {
        mCategoryKey
      }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 1 matches startCityChooser. The cast below requires the host activity to be a
    // MainNewsActivity.
    if (requestCode == 1 && resultCode == 3) {
      // The old city's pending request is cancelled, and the list cleared, before the new city
      // loads.
      httpTask?.cancel()
      clearData()
      getData()
      (activity as MainNewsActivity).mDuoNewsFragment.notifyDataSetChange()
    }
  }

  private fun clearData() {
    // Only the in-memory list is emptied. The stored cache stays.
    datas.clear()
    adapter.notifyDataChanged()
  }
}
