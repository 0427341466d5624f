/*
 * Shows a news article in a LoadingWebView, using intent extras for the URL and page options, and
 * binds to MainServices so that WebView download requests can be forwarded to it as Messages.
 * Events from the WebView's client proxy drive the rest of the screen. When a page completes, a
 * JavaScript autoplay runs, but only on Wi-Fi. Errors reveal a retry view, and custom video views
 * move into a full-screen landscape container. The isLandScape and mCallback fields hold the video
 * state, and hidCustomView undoes it. Any download sent before the service connects is dropped.
 */
package com.melnodex.duonews.ui.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import com.melnodex.duonews.App
import com.melnodex.duonews.R
import com.melnodex.duonews.services.MainServices
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.NetworkUtils
import com.melnodex.duonews.widget.LoadingWebView

class NewsDetailActivity : AppCompatActivity(),View.OnClickListener {

    lateinit var mWebView : LoadingWebView
    lateinit var mBackBtn : ImageView
    lateinit var mVideoContainer : FrameLayout
    lateinit var mErrorViewStub : ViewStub

    /**
     * True while a custom video view is shown full screen, and it blocks a second show request.
     * When it is false, hidCustomView does nothing.
     */
    private var isLandScape = false
    /**
     * Comes from the WebView for the current custom view and is told when that view is hidden.
     */
    private var mCallback : WebChromeClient.CustomViewCallback?= null

    // Inflated on first error; tapping it hides it and reloads the article
    private val mErrorView : View by lazy {
        val view = mErrorViewStub.inflate()
        view.setOnClickListener {
            runOnUiThread {
                view.visibility = View.GONE
                mWebView.loadUrl(mArticleUrl)
            }
        }
        view
    }

    val mArticleUrl : String by lazy {
        intent?.getStringExtra("article_url") ?: ""
    }

    /**
     * When true, initView keeps the screen on for both the WebView and the video container.
     */
    val mHasVideo : Boolean by lazy {
        intent?.getBooleanExtra("has_video",false) ?: false
    }

    val mIconUrl : String by lazy {
        intent?.getStringExtra("avatar_url") ?: ""
    }

    val mTitle : String by lazy {
        intent?.getStringExtra("name") ?: ""
    }

    val mShareUrl : String by lazy {
        intent?.getStringExtra("share_url") ?: ""
    }

    /**
     * A missing extra counts as 0; for example, 1200 becomes "1200" followed by the suffix.
     */
    val mSubtitle : String by lazy {
        (intent?.getIntExtra("follower_count",0) ?: 0).toString() + " 粉丝"
    }


    /**
     * Stays null until onServiceConnected runs, and the ?. call skips any download message sent
     * before then.
     */
    private var mainServices : Messenger? = null

    private val serviceConnection = object : ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mainServices = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}

    }


    private val TAG = "NewsDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        initView()
        // Binding is asynchronous, so mainServices is not yet set when onCreate returns.
        bindMainService()
    }

    private fun bindMainService(){
        val serviceIntent = Intent(this,MainServices::class.java)
        // BIND_AUTO_CREATE starts MainServices if it is not running, and onDestroy releases the
        // binding.
        bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initView(){
        mWebView = findViewById(R.id.news_detail_web_view)
        mBackBtn = findViewById(R.id.news_detail_back_btn)
        mBackBtn.setOnClickListener(this)
        mVideoContainer = findViewById(R.id.news_detail_video_container)
        mErrorViewStub = findViewById(R.id.news_detail_error)
        if (mHasVideo){
            mWebView.setKeepScreenOn(true)
            mVideoContainer.setKeepScreenOn(true)
        }
        mWebView.addProgressBar()
        mWebView.setOnScrollListener { x, y, oldX, oldY ->
            LogUtil.d(TAG,"x: $x , y: $y , oldX: $oldX , oldY: $oldY" )
        }
        // Routes page completion, errors and custom video events from LoadingWebView back into
        // this activity.
        mWebView.setClientProxy(object :LoadingWebView.WebViewClientProxy{
            override fun onComplete() {
                autoPlay()
            }

            override fun onError() {
                mErrorView.visibility = View.VISIBLE
            }

            override fun onShowCustomVideoView(view: View?,
                                               callback: WebChromeClient.CustomViewCallback?) {
                // The flag is set even when view or callback is null, so such a request still
                // blocks later ones until hidCustomView clears it.
                if (isLandScape){
                    return
                }
                isLandScape = true
                if (view != null && callback != null){
                    // Swaps the WebView for the container and rotates the screen before the player
                    // view is attached.
                    mVideoContainer.visibility = View.VISIBLE
                    mWebView.visibility = View.GONE
                    fullScreen(true)
                    mVideoContainer.addView(view)
                    mCallback = callback
                }


            }

            override fun onHideCustomVideoView() {
                hidCustomView()
            }

        })
        // Hand download requests over to MainServices
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val message = Message.obtain()
            // Tagged with what = 1, the bundle carries only url, contentDisposition and mimeType.
            // userAgent and contentLength are not sent.
            message.what = 1
            val bundle = Bundle()
            bundle.putString("url",url)
            bundle.putString("contentDisposition",contentDisposition)
            bundle.putString("mimeType",mimetype)
            message.data = bundle
            mainServices?.send(message)
        }
        runOnUiThread {
            mWebView.loadUrl(mArticleUrl)
        }

    }

    /**
     * Restores portrait and the WebView, empties the container, and then notifies the WebView
     * through the stored callback.
     */
    private fun hidCustomView(){
        if (isLandScape){
            isLandScape = false
            fullScreen(false)
            mWebView.visibility = View.VISIBLE
            mVideoContainer.removeAllViews()
            mVideoContainer.visibility = View.GONE
            mCallback?.onCustomViewHidden()
        }
    }

    /**
     * Passing true requests sensor landscape and hides the status bar. Passing false forces
     * portrait and clears the system UI flags.
     */
    private fun fullScreen(landscape : Boolean){
        if (landscape){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }else{
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    private fun autoPlay(){
        // The page may finish loading after the activity has started finishing, and autoplay is
        // skipped in that case.
        if (isFinishing){
            return
        }
        if (NetworkUtils.isWifiConnecting(this)){
            // Calls the page's window.playVideo 200 ms later on the app's main handler.
            App.mainHandler.postDelayed({
                mWebView.loadUrl("javascript:window.playVideo()")
            },200)
        }
    }


    override fun onClick(v: View) {
        if (v.id == R.id.news_detail_back_btn){
            finish()
            return
        }
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Leaves full-screen video when the activity is paused, so it comes back in portrait with
        // the article shown.
        hidCustomView()
        mWebView.onPause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first exits full-screen video, then steps back through WebView history, and only
        // after that falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN){
            if (isLandScape){
                hidCustomView()
                return true
            }
            if (mWebView.canGoBack()){
                mWebView.goBack()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * The WebView is detached from its parent before being destroyed. After unbinding,
     * System.exit(0) ends the whole process, not just this screen.
     */
    override fun onDestroy() {
        hidCustomView()
        mWebView.onPause()
        val parent = mWebView.parent
        if (parent is ViewGroup){
            parent.removeView(mWebView)
        }
        mWebView.destroyWebView()
        super.onDestroy()
        unbindService(serviceConnection)
        System.exit(0)

    }


}
