/*
 * These Robolectric tests drive the news lists of MainNewsActivity against the NewsApiServer from
 * TestHost. They cover pull-to-refresh, load-more with failure and retry, the error view on a
 * first load, token renewal, tapping a row, the local tab's city switch and exit on a double back
 * press. The server is shared by the whole class. Before each test the news cache is emptied, and
 * after each test the server is set back to answering normally, so one test's failing mode or
 * cache can't leak into the next. Each test calls start() before list(page), because list(page)
 * reads the activity that start() sets. Counts such as 6, 11 and 16 are pages of five items plus
 * one footer row.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melnodex.duonews.city.CityMgr;
import com.melnodex.duonews.city.TokenMgr;
import com.melnodex.duonews.ui.MainNewsActivity;
import com.melnodex.duonews.ui.activity.CityChooseActivity;
import com.melnodex.duonews.ui.activity.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobsTest {
    /**
     * One server for every test in the class; setFailing(true) makes its requests fail until it is
     * set back.
     */
    private static NewsApiServer server;
    /**
     * Set by start(); tests must call start() before list() or any other use of it.
     */
    private MainNewsActivity activity;

    @BeforeClass
    public static void startServer() {
        server = TestHost.server();
    }

    @Before
    public void clearCache() {
        // Without this a cache left by an earlier test would be shown instead of the network load
        // that the counts below expect.
        TestHost.clearNewsCache();
    }

    @After
    public void serverUp() {
        // Runs even after a failed assertion, so a test that left the server failing can't break
        // the next one.
        server.setFailing(false);
    }

    @Test
    public void pullToRefreshPutsNewItemsOnTopWithSeeHereTip() {
        start();
        RecyclerView list = list(0);
        // 6 rows are the first page of five items plus the footer.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        String first = TestHost.title(list, 0);

        // pull() drags the layout and then calls its refresh listener directly.
        TestHost.pull(activity.findViewById(R.id.news_refresh_layout));
        // A refresh puts five new items above the old ones: 6 + 5 = 11.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("更新了5条数据", ShadowToast.getTextOfLatestToast());
        // The item that was first has moved down by the five new items, from position 0 to
        // position 5.
        View formerFirst = TestHost.row(list, 5);
        assertEquals(first, ((TextView) formerFirst.findViewById(R.id.news_item_title)).getText().toString());
        View tip = formerFirst.findViewById(R.id.news_item_see_here);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("刚刚看到这里", ((TextView) tip.findViewById(R.id.news_item_see_here_tip)).getText().toString());

        // Tapping the tip starts another refresh (11 + 5 = 16) and brings the list back to its
        // top, so position 0 is the first visible row.
        tip.performClick();
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals(0, ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void loadMoreAppendsAndRetriesAfterFailure() {
        start();
        RecyclerView list = list(0);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        String first = TestHost.title(list, 0);

        // The first page loaded while the server worked; from here the next page request fails.
        server.setFailing(true);
        list.scrollToPosition(5);
        // Scrolling to the footer at position 5 starts load-more; on failure the footer shows the
        // retry text, which footerText reads.
        TestHost.waitUntil(() -> footerText(list).equals("加载失败，点击重试"));
        server.setFailing(false);
        // The footer is always the last adapter position; clicking it retries load-more now that
        // the server answers.
        TestHost.row(list, list.getAdapter().getItemCount() - 1).performClick();
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // The old first title is still at position 0, so load-more appended its five items at the
        // bottom (6 + 5 = 11) rather than above.
        assertEquals(first, TestHost.title(list, 0));
        // only the refresh went into the cache
        assertEquals(5, NewsFeedTest.cachedTitles("__all__").size());
    }

    @Test
    public void failedFirstLoadShowsErrorViewThatReloads() {
        server.setFailing(true);
        start();
        RecyclerView list = list(0);
        // With the server failing, the first load shows the full-screen error layout instead of
        // rows.
        TestHost.waitUntil(() -> TestHost.isShown(activity.findViewById(R.id.error_layout)));
        // with nothing listed the footer stays hidden
        assertEquals(View.GONE, TestHost.row(list, 0).findViewById(R.id.load_more_tip).getVisibility());
        // Clicking the error layout reloads; with the server working that gives the usual 6 rows
        // and hides the error view.
        server.setFailing(false);
        activity.findViewById(R.id.error_layout).performClick();
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(TestHost.isShown(activity.findViewById(R.id.error_layout)));

        server.setFailing(true);
        TestHost.pull(activity.findViewById(R.id.news_refresh_layout));
        // findText looks only at shown TextViews, so this waits until the failure message is
        // visible somewhere in the window.
        TestHost.waitUntil(() -> TestHost.findText(activity.getWindow().getDecorView(), "获取数据失败"));
        // A failed refresh keeps the rows already listed.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedTokenFetchesANewOneAndReportsTheFailure() {
        start();
        TestHost.waitUntil(() -> list(0).getAdapter().getItemCount() == 6);
        TokenMgr tokenMgr = TokenMgr.Companion.getInstance();
        // The server does not accept this token, so the next request is refused.
        tokenMgr.setToken("unknown-to-the-server");
        TestHost.pull(activity.findViewById(R.id.news_refresh_layout));
        TestHost.waitUntil(() -> TestHost.findText(activity.getWindow().getDecorView(), "获取数据失败"));
        // The app fetches a replacement token after the refusal; that fetch is asynchronous, hence
        // the wait.
        TestHost.waitUntil(() -> !tokenMgr.getToken().equals("unknown-to-the-server"));
    }

    @Test
    public void tappingARowMarksItReadAndOpensTheArticle() {
        start();
        RecyclerView list = list(0);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // The title view is taken before the click so its color can be read after the row is
        // marked read.
        TextView title = TestHost.row(list, 0).findViewById(R.id.news_item_title);
        TestHost.row(list, 0).performClick();
        // A read row's title takes the sub-title color.
        assertEquals(activity.getResources().getColor(R.color.news_item_sub_title_text), title.getCurrentTextColor());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Article URLs are built on the base URL held in the duonews.base_url system property.
        assertTrue(intent.getStringExtra("article_url").startsWith(System.getProperty("duonews.base_url") + "article/"));
        assertEquals("新华社", intent.getStringExtra("name"));
        // Only the presence of these extras is checked, not their values.
        assertTrue(intent.hasExtra("has_video") && intent.hasExtra("share_url") && intent.hasExtra("avatar_url") && intent.hasExtra("follower_count"));
    }

    @Test
    public void localCategoryChangesCityAndReloads() {
        start();
        ViewPager pager = activity.findViewById(R.id.duo_news_view_pager);
        // Tab 2 is the local tab; list(2) reads the page view at child index 2 of the pager.
        pager.setCurrentItem(2);
        RecyclerView list = list(2);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        // Row 0 of the local list is the city row tapped further down, so titles start at row 1
        // and each begins with the current city name.
        assertTrue(TestHost.title(list, 1).startsWith("北京："));
        int shown = list.getAdapter().getItemCount();
        list.scrollToPosition(shown - 1);
        // Scrolling to the last row starts load-more, and the count must grow past what was shown.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > shown);

        TestHost.row(list, 0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityChooseActivity.class.getName(), chooser.getComponent().getClassName());
        // The city is set on CityMgr directly instead of through the chooser screen; the result
        // then tells the list to reload.
        CityMgr.Companion.getInstance().setCurrentCity("上海");
        // The result code 3 with no data is what the activity's result handling is given here.
        shadowOf(activity).receiveResult(chooser, 3, null);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > 2 && TestHost.title(list, 1).startsWith("上海："));
        // Reloading for the new city keeps the pager on the local tab.
        assertEquals(2, pager.getCurrentItem());
        // each city has its own cache
        assertTrue(NewsFeedTest.cachedTitles("news_local上海").get(0).startsWith("上海："));
        assertTrue(NewsFeedTest.cachedTitles("news_local北京").get(0).startsWith("北京："));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast.
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the two-second window, so the next press counts as a new first
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // The toast is cleared so the next assertion sees a toast shown by the second press, not
        // the one left from the first.
        ShadowToast.reset();
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The third press is within two seconds of the second. It calls System.exit, which
        // exitStatusOf stops and reports as status 0.
        assertEquals(0, TestHost.exitStatusOf(() -> activity.dispatchKeyEvent(back)));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
    }

    private RecyclerView list(int page) {
        ViewPager pager = activity.findViewById(R.id.duo_news_view_pager);
        // The pager's child at index page holds the RecyclerView for that tab.
        return pager.getChildAt(page).findViewById(R.id.news_recycler_view);
    }

    private static String footerText(RecyclerView list) {
        // Gives "" while the footer has no view holder yet, so waitUntil can keep polling without
        // a NullPointerException.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? "" : ((TextView) footer.itemView).getText().toString();
    }

}
