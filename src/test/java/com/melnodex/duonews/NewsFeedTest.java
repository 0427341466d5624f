/*
 * Robolectric tests of how the first tab's list is filled from the network and from the cache.
 * After a network load, they check that each row's layout matches its image_type from the server's
 * data, that the refresh is written to the cache and its time to the preferences, and that
 * rebuilding the tabs' view keeps the same rows. Two tests plant a cache entry with a chosen
 * refresh time: one a minute old, which is shown without a refresh, and one 31 minutes old, which
 * is shown and then refreshed on top. cachedTitles(key) reads the cache through NewsCacheMgr and
 * is also used by NewsFeedJobsTest.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnodex.duonews.bean.newsbean.NewsBean;
import com.melnodex.duonews.city.NewsCacheMgr;
import com.melnodex.duonews.ui.MainNewsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    /**
     * A one-item page in the JSON form NewsBean parses, with image_type 0 and no images, so it can
     * be written to the cache as if it came from the server.
     */
    private static final String CACHED = "{\"ret\":0,\"next_id\":0,\"data\":[{\"id\":9,\"title\":\"缓存的新闻\",\"source\":\"缓存\","
            + "\"image_type\":0,\"images\":[],\"article_url\":\"\",\"share_url\":\"\",\"author\":{\"name\":\"\",\"avatar_url\":\"\"}}]}";

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Before
    public void clearCache() {
        // Every test starts with no cache, so only the cache planted by cache() can be shown.
        TestHost.clearNewsCache();
    }

    @Test
    public void feedLoadsFromNetworkWithRowLayoutPerImageType() throws Exception {
        MainNewsActivity activity = start();
        RecyclerView list = firstList(activity);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > 1);

        Map<String, Integer> imageTypes = new HashMap<>();
        // Maps each title in the server's data file to its image_type, so a rendered row can be
        // checked against the type it was built from.
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/newsapi/news-data.json"), StandardCharsets.UTF_8)) {
            for (JsonElement item : new Gson().fromJson(in, JsonObject.class).getAsJsonArray("items")) {
                imageTypes.put(item.getAsJsonObject().get("title").getAsString(), item.getAsJsonObject().get("image_type").getAsInt());
            }
        }
        // Stops before the last child, which is the footer and has no title.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            View row = list.getChildAt(i);
            int type = imageTypes.get(((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
            // Each image view exists only in its own layout: 1 has the big image, 2 the three
            // images, 3 the right image, and 0 has none of them.
            assertEquals(type == 1, row.findViewById(R.id.news_item_big_img) != null);
            assertEquals(type == 2, row.findViewById(R.id.news_item_three_img_1) != null);
            assertEquals(type == 3, row.findViewById(R.id.news_item_right_img) != null);
        }
        // the refresh is written to the cache and its time to the preferences
        TestHost.waitUntil(() -> cachedTitles().size() == list.getAdapter().getItemCount() - 1);
        // The preference key is "news_refresh_time_" followed by the cache key "__all__".
        assertTrue(TestHost.prefs().getLong("news_refresh_time___all__", 0) > 0);

        // the tabs' view built again (switched away and back) shows the same page once more
        int shown = list.getAdapter().getItemCount();
        android.support.v4.app.Fragment tabs = activity.getMDuoNewsFragment();
        // Detach and attach with commitNow rebuild the fragment's view at once.
        activity.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        TestHost.settle();
        // firstList is looked up again because the rebuild replaced the list view.
        assertEquals(shown, firstList(activity).getAdapter().getItemCount());
    }

    @Test
    public void freshCacheIsShownWithoutFetching() {
        // A refresh time one minute old counts as fresh.
        cache(System.currentTimeMillis() - 60 * 1000);
        RecyclerView list = firstList(start());
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        TestHost.settle();
        // no refresh: nothing was put above the cached item (the short list loads more below it)
        assertEquals("缓存的新闻", TestHost.title(list, 0));
        // No toast means no refresh ran, because a refresh reports how many items it added.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void staleCacheIsShownThenRefreshedOnTop() {
        // A refresh time 31 minutes old counts as stale, so the cache is shown and then refreshed.
        cache(System.currentTimeMillis() - 31 * 60 * 1000);
        RecyclerView list = firstList(start());
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        assertEquals("更新了5条数据", ShadowToast.getTextOfLatestToast());
        // The five new items go above the cached one, which moves to position 5.
        assertEquals("缓存的新闻", TestHost.title(list, 5));
    }

    private static MainNewsActivity start() {
        return Robolectric.buildActivity(MainNewsActivity.class).setup().get();
    }

    private static RecyclerView firstList(MainNewsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.duo_news_view_pager);
        return pager.getChildAt(0).findViewById(R.id.news_recycler_view);
    }

    private static void cache(long refreshTime) {
        NewsCacheMgr.Companion.getInstance().writeNewsCache("__all__", new Gson().fromJson(CACHED, NewsBean.class));
        // commit() writes the preference synchronously, before the activity reads it.
        TestHost.prefs().edit().putLong("news_refresh_time___all__", refreshTime).commit();
        // Waits until the cache can be read back with one title, so the activity started next
        // finds the entry.
        TestHost.waitUntil(() -> cachedTitles().size() == 1);
    }

    private static List<String> cachedTitles() {
        return cachedTitles("__all__");
    }

    static List<String> cachedTitles(String key) {
        List<String> titles = new ArrayList<>();
        // fail() adds nothing, so a missing or unreadable cache gives an empty list.
        NewsCacheMgr.Companion.getInstance().readNewsCache(key, new NewsCacheMgr.NewsCacheCallback() {
            @Override
            public void fail() {
            }

            @Override
            public void success(NewsBean value) {
                value.getNewsList().forEach(news -> titles.add(news.getTitle()));
            }
        });
        // The read may report on another thread or a later looper turn; settle gives it time
        // before titles is returned.
        TestHost.settle();
        return titles;
    }
}
