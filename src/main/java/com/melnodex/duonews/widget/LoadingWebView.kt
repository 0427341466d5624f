/*
 * Extends WebView into a page viewer with a thin built-in progress bar, error handling and
 * full-screen video callbacks. The init block sets the WebView settings, blocks network images and
 * installs the private chrome client and view client. The chrome client drives the bar's
 * visibility and progress. When progress reaches 100 while the bar is showing, it unblocks images
 * and calls the proxy's onComplete. Both clients turn page errors and titles containing "404" into
 * a blank page plus an onError call, but only once setClientProxy has been called. Call
 * addProgressBar before loading: without a visible bar, images stay blocked and onComplete never
 * fires.
 */
package com.melnodex.duonews.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

import com.melnodex.duonews.R
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.StringUtils
import com.melnodex.duonews.utils.UnitUtils

/**
 * The one- and two-argument constructors delegate down to this primary one with defStyle 0, so the
 * init block runs, and logs "init", before either secondary constructor logs its own line.
 */
class LoadingWebView(context: Context, attributeSet: AttributeSet?, defStyle: Int) : WebView(context, attributeSet, defStyle) {
    private val TAG = "LoadingWebView"
    private var clientProxy: WebViewClientProxy? = null
    private var listener: OnScrollListener? = null
    private var progressBar: ProgressBar? = null
    constructor(context: Context) : this(context,null){
        LogUtil.d(TAG,"one param")
    }
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {
        LogUtil.d(TAG, "two params")
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun enableJavaScript() {
        settings.javaScriptEnabled = true
    }

    private val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Hiding the bar only when it is visible means onComplete fires once per load. A later
            // progress below 100, say 30, shows the bar again and re-arms the next 100.
            if (newProgress == 100) {
                if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
                    progressBar!!.visibility = View.GONE
                    settings.blockNetworkImage = false
                    if (clientProxy != null) {
                        clientProxy!!.onComplete()
                    }
                }
            } else {
                if (progressBar != null && progressBar!!.visibility == View.GONE) {
                    progressBar!!.visibility = View.VISIBLE
                }
                // The two-argument setProgress, which animates, only exists from API 24; older
                // devices jump straight to the value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    progressBar?.setProgress(newProgress, true)
                else {
                    progressBar?.setProgress(newProgress)
                }
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // This matches "404" anywhere in the title, so "Error 404" and any other title
            // containing those digits both blank the page.
            if (title != null && title.contains("404")) {
                showErrorPage()
            }
        }

        // The proxy hears about the video view before the default handling runs; the same order
        // applies when hiding it.
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            if (clientProxy != null) {
                clientProxy!!.onShowCustomVideoView(view, callback)
            }
            super.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            if (clientProxy != null) {
                clientProxy!!.onHideCustomVideoView()
            }
            super.onHideCustomView()
        }
    }

    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            LogUtil.d(TAG,"shouldOverrideUrlLoading: $url")
            if (url != null) {
                // Any URL whose scheme is not http or https is handed to an external app.
                // Super still returns false, so the WebView also tries to load it, and the
                // resulting unsupported-scheme error (-10) is ignored below.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    openExternalUrl(url)
                }
            }
            // The result is whatever the base class returns, so this override never stops a load
            // itself.
            return super.shouldOverrideUrlLoading(view, url)
        }

        private fun openExternalUrl(url: String) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing the component and selector leaves only the action, category and data to
                // decide which app opens the link.
                intent.component = null
                intent.selector = null
                // A new task is required when starting an activity from a context that may not be
                // an Activity. Failures, such as no app for the scheme, are caught and only
                // printed.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The error page loads "", which ends here, so clearing history stops Back from
            // returning to that blank page.
            if (StringUtils.isNullOrEmpty(url) || "about:blank" == url) {
                clearHistory()
            }
            LogUtil.d(TAG,"onPageFinished: $url")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the page itself shows the error page, not a failed image, script or frame.
                if (request?.isForMainFrame == false) return
                // connection (-6) and unsupported scheme (-10) errors don't show the error page
                val errorCode = error?.errorCode
                // Because && binds tighter than ||, this reads as "connect error, or
                // unsupported-scheme error".
                if (errorCode != null && errorCode == WebViewClient.ERROR_CONNECT || errorCode != null && errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    return
                }
            }
            showErrorPage()
        }

        // This is the older callback, used below API 23. It filters the same two codes but has no
        // main-frame check.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || errorCode == WebViewClient.ERROR_CONNECT) {
                return
            }
            showErrorPage()
        }
    }

    init {
        LogUtil.d(TAG, "init")
        settings.setSupportZoom(false)
        settings.setBuiltInZoomControls(false)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.setAllowFileAccess(true)
        enableJavaScript()
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.setGeolocationEnabled(true)
        settings.setAllowContentAccess(true)
        settings.setBlockNetworkLoads(false)
        // This is lifted only by the progress handler at 100 with a visible bar.
        settings.setBlockNetworkImage(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content, as the platform
            // decides, rather than blocking all of it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        settings.defaultTextEncodingName = "UTF-8"
        setWebChromeClient(chromeClient)
        setWebViewClient(client)
    }

    fun addProgressBar() {
        try {
            // Each call adds a new bar and keeps only the newest in progressBar. The bar is 2dp
            // high, full width and placed at 0,0 through AbsoluteLayout params, which WebView
            // accepts as an AbsoluteLayout subclass.
            progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            val webviewProgressHeight = UnitUtils.dp2px(context, 2f)
            val layoutParams = AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, webviewProgressHeight, 0, 0)
            progressBar!!.layoutParams = layoutParams
            progressBar!!.progressDrawable = context.resources.getDrawable(R.drawable.drawable_webview_progress)
            addView(progressBar)
            progressBar!!.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScroll(l, t, oldl, oldt)
    }

    /**
     * With no proxy set, errors are ignored and the failed page stays as it is.
     */
    private fun showErrorPage() {
        if (clientProxy != null) {
            loadUrl("")
            clientProxy?.onError()
        }
    }

    /**
     * destroy() comes after the other cleanup because the WebView must not be used once destroyed.
     * The proxy and listener are dropped so late callbacks reach nobody. The instance cannot be
     * reused afterwards.
     */
    fun destroyWebView() {
        stopLoading()
        settings.javaScriptEnabled = false
        clearHistory()
        clearCache(true)
        if (progressBar != null) {
            removeView(progressBar)
        }
        clearView()
        removeAllViews()
        destroy()
        clientProxy = null
        listener = null
    }

    fun setClientProxy(clientProxy: WebViewClientProxy) {
        this.clientProxy = clientProxy
    }

    /**
     * Wraps the lambda in an OnScrollListener; each call replaces the previous listener.
     */
    fun setOnScrollListener(scroll: (Int, Int, Int, Int) -> Unit) {
        listener = object : OnScrollListener {
            override fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int) {
                scroll.invoke(x, y, oldX, oldY)
            }
        }
    }

    interface WebViewClientProxy {
        fun onComplete()
        fun onError()
        fun onShowCustomVideoView(view: View?, callback: WebChromeClient.CustomViewCallback?)
        fun onHideCustomVideoView()
    }

    interface OnScrollListener {
        fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
