/*
 * Drives NewsDetailActivity by calling its WebView clients and listeners directly and checking how
 * the activity reacts. It covers page progress, the error view, full-screen video with the back
 * key, and file downloads. Each test builds a fresh activity through open, which fills the shared
 * fields, and the server is started once before any test. The download test also registers a real
 * MainServices binder, so the article screen can bind to it.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melnodex.duonews.city.DownloadPathMgr;
import com.melnodex.duonews.services.MainServices;
import com.melnodex.duonews.ui.MainNewsActivity;
import com.melnodex.duonews.ui.activity.NewsDetailActivity;
import com.melnodex.duonews.widget.LoadingWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The article page; its onDestroy ends the process, so no test destroys it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private static final String URL = "http://127.0.0.1/article/401";
    /**
     * These are set by open, and every test calls open before using them.
     */
    private ActivityController<NewsDetailActivity> controller;
    private NewsDetailActivity activity;
    private LoadingWebView webView;
    private ShadowWebView shadowWebView;

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    private void open(boolean hasVideo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("article_url", URL).putExtra("has_video", hasVideo);
        // setup runs create, start and resume, so the first page load and the client wiring have
        // happened before open returns.
        controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.news_detail_web_view);
        shadowWebView = shadowOf(webView);
    }

    @Test
    public void articleLoadsWithProgressAndVideoPlaysOnWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set before open, so the activity sees connected Wi-Fi from its first
        // lifecycle call.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open(true);
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        // An article with video keeps the screen on.
        assertTrue(webView.getKeepScreenOn());

        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        // The progress bar is the WebView's first child. At 40 it stays visible with that value,
        // and at 100 it hides.
        ProgressBar progress = (ProgressBar) webView.getChildAt(0);
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        TestHost.settle();
        // Once queued work has run, the last load is a JavaScript call that starts the page's
        // video.
        assertEquals("javascript:window.playVideo()", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void loadErrorsButConnectionAndSchemeOnesShowTheErrorViewWhichReloads() {
        open(false);
        WebViewClient client = shadowWebView.getWebViewClient();
        // -6 and -10 are WebViewClient's connect and unsupported-scheme codes, and neither may
        // bring up the error view.
        client.onReceivedError(webView, -6, "connect", URL);
        client.onReceivedError(webView, -10, "scheme", URL);
        // a failed image, script or frame of the page leaves the page alone
        WebResourceRequest image = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // The request proxy answers false to every method, so isForMainFrame reports a
        // subresource.
        client.onReceivedError(webView, image, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        // The error layout is not in the hierarchy at all before the first shown error, hence null
        // rather than GONE.
        assertEquals(null, activity.findViewById(R.id.error_layout));
        // -2 is the host-lookup code, which does show the error view.
        client.onReceivedError(webView, -2, "host lookup", URL);
        View error = activity.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Clicking the error view hides it and loads the same URL again.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        // A page title of 404 Not Found is handled like a load error and shows the view again.
        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "404 Not Found");
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void backLeavesFullScreenVideoThenWalksHistoryThenCloses() {
        open(true);
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        FrameLayout container = activity.findViewById(R.id.news_detail_video_container);
        // An array, so the lambda can record that the exit callback was called.
        boolean[] hidden = {false};
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // History is available, yet the first back must only leave full screen, so goBack stays at
        // zero.
        shadowWebView.setCanGoBack(true);
        back();
        assertTrue(hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, shadowWebView.getGoBackInvocations());

        chrome.onShowCustomView(new View(activity), () -> { });
        // Pausing during full-screen video hides the container. After resume, the next back walks
        // history, making exactly one goBack call.
        controller.pause();
        assertEquals(View.GONE, container.getVisibility());
        controller.resume();

        back();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWebView.setCanGoBack(false);
        // With no history left, back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadGoesThroughMainServicesAndOpensTheFileWhenDone() {
        Robolectric.buildActivity(MainNewsActivity.class).setup();
        // onBind(null) yields the binder that Robolectric hands to any bindService call for
        // MainServices.
        MainServices service = Robolectric.buildService(MainServices.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MainServices.class), service.onBind(null));
        open(false);
        TestHost.settle();

        String fileUrl = "http://127.0.0.1/files/report.pdf";
        shadowWebView.getDownloadListener().onDownloadStart(fileUrl, "agent", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        TestHost.settle();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The first start creates one DownloadManager request. It registers the target path under
        // the public Downloads folder, named after the Content-Disposition filename.
        assertEquals(1, shadowOf(manager).getRequestCount());
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/report.pdf";
        assertTrue(DownloadPathMgr.Companion.getInstance().contain(path));

        // The same file again while its path is still registered shows a different toast and adds
        // no request.
        shadowWebView.getDownloadListener().onDownloadStart(fileUrl, "agent", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        TestHost.settle();
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(manager).getRequestCount());

        // The request id is not exposed, so ids are probed upward from 0. The loop relies on the
        // single request asserted above.
        long id = 0;
        while (shadowOf(manager).getRequest(id) == null) {
            id++;
        }
        // it need not wait for the charger (flag 1)
        assertEquals(0, (int) ReflectionHelpers.getField(shadowOf(manager).getRequest(id), "mFlags") & 1);
        // A completion broadcast for that id makes the app open the file with ACTION_VIEW and the
        // download's MIME type. It also drops the path from DownloadPathMgr.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHost.settle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + path, view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertFalse(DownloadPathMgr.Companion.getInstance().contain(path));
    }

    /**
     * Sends a full key press, down then up, for the back key.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
