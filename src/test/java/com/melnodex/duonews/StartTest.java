/*
 * A Robolectric test that launching MainNewsActivity registers the application as App.instance,
 * builds six category tabs with the first one selected, and gives the first page's list an
 * adapter.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonews.ui.MainNewsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        // The server starts before the activity so the first list has something to load.
        TestHost.server();
    }

    @Test
    public void launcherShowsCategoryTabsAndFirstList() {
        MainNewsActivity activity = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
        // Runs pending main-looper work so tabs and pages exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        TabLayout tabs = activity.findViewById(R.id.duo_news_tab_layout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        ViewPager pager = activity.findViewById(R.id.duo_news_view_pager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.news_recycler_view);
        assertNotNull(list.getAdapter());
    }
}
