/*
 * Robolectric tests of both search screens against the shared NewsApiServer. NewsSearchActivity
 * holds a keyword fragment and a SearchFragment whose child fragments are SearchResultFragment
 * tabs, told apart by their "search_type" argument, 0 for all and 1 for video. They cover entering
 * a keyword, paging results, recreation, back handling, errors and retries, and the history kept
 * by SearchDao. The older SearchActivity is covered on its own, including its swipe-back. Results
 * come in pages of five plus a footer row, and the server is set back to working after each test.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.duonews.db.dao.SearchDao;
import com.melnodex.duonews.ui.MainNewsActivity;
import com.melnodex.duonews.ui.activity.NewsDetailActivity;
import com.melnodex.duonews.ui.activity.NewsSearchActivity;
import com.melnodex.duonews.ui.activity.SearchActivity;
import com.melnodex.duonews.ui.fragment.SearchFragment;
import com.melnodex.duonews.ui.fragment.SearchKeyFragment;
import com.melnodex.duonews.ui.fragment.SearchResultFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static NewsApiServer server;

    @BeforeClass
    public static void startServer() {
        server = TestHost.server();
    }

    @After
    public void serverUp() {
        server.setFailing(false);
    }

    @Test
    public void searchFromMainScreenShowsBothTabsPagedAndBackReturns() {
        MainNewsActivity main = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
        main.findViewById(R.id.app_bar_search_edit_container).performClick();
        // Tapping the search box on the main screen starts the search screen; the recorded intent
        // is used to build it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<NewsSearchActivity> controller = Robolectric.buildActivity(NewsSearchActivity.class, intent).setup();
        NewsSearchActivity activity = controller.get();
        TestHost.settle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The search screen opens with the soft keyboard shown.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        EditText edit = activity.findViewById(R.id.app_bar_search_key_edit);
        edit.setText("新");
        // The delete button appears once the edit has text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar_search_delete).getVisibility());
        // Enter released in the edit submits the search, just as the search button does.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TextView label = activity.findViewById(R.id.app_bar_search_key_text);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("新", label.getText().toString());
        // The submitted keyword goes into the search history.
        assertEquals(Arrays.asList("新"), new SearchDao(activity).query());

        TabLayout tabs = activity.findViewById(R.id.search_tab);
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("视频", tabs.getTabAt(1).getText());
        RecyclerView all = resultList(activity, 0);
        TestHost.waitUntil(() -> all.getAdapter().getItemCount() == 6);
        // Scrolling to the footer at position 5 starts the second page; the returned view is not
        // needed.
        TestHost.row(all, 5);
        TestHost.waitUntil(() -> all.getAdapter().getItemCount() == 11);
        java.util.Set<String> titles = new java.util.HashSet<>();
        // Ten distinct titles prove the second page did not repeat the first.
        for (int i = 0; i < 10; i++) {
            titles.add(TestHost.title(all, i));
        }
        assertEquals(10, titles.size());   // the second page starts at offset 5
        assertTrue(titles.stream().allMatch(title -> title.contains("新")));

        // recreated (turned), the screen keeps one copy of each fragment and searches reach the tabs
        controller.recreate();
        // recreate() builds a new activity instance, so the old reference is replaced.
        activity = controller.get();
        // Exactly two top-level fragments means recreation did not add a second copy of either.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        ((EditText) activity.findViewById(R.id.app_bar_search_key_edit)).setText("新");
        activity.findViewById(R.id.app_bar_search_do_btn).performClick();
        RecyclerView again = resultList(activity, 0);
        TestHost.waitUntil(() -> again.getAdapter().getItemCount() == 6);
        // The tab layout is looked up again on the new activity's views.
        tabs = activity.findViewById(R.id.search_tab);

        // Selecting tab 1 creates or shows the video result tab, which then runs its own search.
        tabs.getTabAt(1).select();
        RecyclerView videos = resultList(activity, 1);
        TestHost.waitUntil(() -> videos.getAdapter().getItemCount() > 1);
        assertEquals("视频：三分钟看懂新能源汽车", TestHost.title(videos, 0));
        TestHost.row(videos, 0).performClick();
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press leaves the results and shows the keyword fragment without
        // finishing.
        activity.dispatchKeyEvent(back);
        TestHost.settle();
        assertTrue(fragment(activity, SearchFragment.class).isHidden());
        assertFalse(fragment(activity, SearchKeyFragment.class).isHidden());
        assertFalse(activity.isFinishing());
        // The second press, as a down and then an up event, finishes the screen.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyKeywordIsRefusedAndFailedSearchShowsErrorThenToast() {
        NewsSearchActivity activity = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        // Searching with an empty edit is refused with a toast asking for a keyword.
        activity.findViewById(R.id.app_bar_search_do_btn).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        server.setFailing(true);
        ((EditText) activity.findViewById(R.id.app_bar_search_key_edit)).setText("新");
        activity.findViewById(R.id.app_bar_search_do_btn).performClick();
        RecyclerView all = resultList(activity, 0);
        // The result tab's root view is the list's parent, which also holds that tab's error
        // layout.
        View resultPage = (View) all.getParent();
        TestHost.waitUntil(() -> TestHost.isShown(resultPage.findViewById(R.id.error_layout)));
        server.setFailing(false);
        // With the server working again, clicking the error layout repeats the search.
        resultPage.findViewById(R.id.error_layout).performClick();
        TestHost.waitUntil(() -> all.getAdapter().getItemCount() == 6);

        server.setFailing(true);
        // Reaching the footer with the server failing makes load-more fail; the failure shows as a
        // toast and the footer turns into the retry text.
        TestHost.row(all, 5);
        TestHost.waitUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加载失败，点击重试", ((TextView) TestHost.row(all, 5)).getText().toString());

        // another failed keyword shows the error page; the next search hides it, and of two
        // searches in a row only the last one's results are listed
        View label = activity.findViewById(R.id.app_bar_search_key_text);
        EditText edit = activity.findViewById(R.id.app_bar_search_key_edit);
        // Tapping the keyword label returns to editing, so a new keyword can be typed and
        // submitted.
        label.performClick();
        edit.setText("视频");
        activity.findViewById(R.id.app_bar_search_do_btn).performClick();
        // A search that fails for another keyword shows the error page again.
        TestHost.waitUntil(() -> TestHost.isShown(resultPage.findViewById(R.id.error_layout)));
        server.setFailing(false);
        label.performClick();
        edit.setText("新");
        activity.findViewById(R.id.app_bar_search_do_btn).performClick();
        label.performClick();
        edit.setText("视频");
        // A second search is submitted straight after the first; the list must end up with only
        // this one's results.
        activity.findViewById(R.id.app_bar_search_do_btn).performClick();
        TestHost.waitUntil(() -> all.getAdapter().getItemCount() == 5);
        // After settling, the count is checked again so that a late answer to the earlier search
        // would be caught.
        TestHost.settle();
        assertEquals(5, all.getAdapter().getItemCount());
        assertTrue(TestHost.title(all, 0).contains("视频"));
        assertFalse(TestHost.isShown(resultPage.findViewById(R.id.error_layout)));
    }

    @Test
    public void historyIsNewestFirstAndEditable() {
        // SearchDao is used directly on the app context, with no screen.
        SearchDao dao = new SearchDao(RuntimeEnvironment.getApplication());
        dao.plus("北京");
        dao.plus("上海");
        dao.plus("北京");
        // Adding a keyword that is already present moves it to the front instead of adding it
        // again, so the newest is first.
        assertEquals(Arrays.asList("北京", "上海"), dao.query());

        NewsSearchActivity activity = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        TestHost.settle();
        View header = activity.findViewById(R.id.search_key_history_contain);
        RecyclerView keys = activity.findViewById(R.id.search_key_recycler_view);
        // The history is shown in a two-column grid.
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) keys.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("上海", key(keys, 1));

        // Tapping a history key searches it, shows it in the label and moves it to the front of
        // the history.
        TestHost.row(keys, 1).performClick();
        TestHost.settle();
        assertEquals("上海", ((TextView) activity.findViewById(R.id.app_bar_search_key_text)).getText().toString());
        assertEquals(Arrays.asList("上海", "北京"), dao.query());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestHost.settle();
        // Going back to the key list shows the updated order.
        assertEquals("上海", key(keys, 0));

        View complete = activity.findViewById(R.id.search_history_edit_complete);
        View delete = activity.findViewById(R.id.search_history_edit_do_delete);
        // The delete button enters edit mode, in which the complete button shows.
        delete.performClick();
        assertEquals(View.VISIBLE, complete.getVisibility());
        // In edit mode, tapping a key removes it from the database and the list.
        TestHost.row(keys, 1).performClick();
        TestHost.settle();
        assertEquals(Arrays.asList("上海"), dao.query());
        assertEquals(1, keys.getAdapter().getItemCount());
        complete.performClick();
        // Complete leaves edit mode and shows the delete button again.
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        TestHost.row(keys, 0).performClick();
        TestHost.settle();
        // Removing the last key hides the whole history header and leaves edit mode.
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, complete.getVisibility());
        assertTrue(dao.query().isEmpty());
    }

    @Test
    public void olderSearchScreenPagesResultsAndSwipesBack() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.main_search_edit)).setText("新");
        activity.findViewById(R.id.main_search_do_search).performClick();
        // The loading layout shows while the first search is running and is hidden once results
        // arrive.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.search_recycler_view);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        TestHost.row(list, 5);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        TestHost.row(list, 7).performClick();
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        server.setFailing(true);
        // With the server failing, reaching the footer at position 10 shows a failure message and
        // turns the footer into the retry text.
        TestHost.row(list, 10);
        TestHost.waitUntil(() -> TestHost.findText(activity.getWindow().getDecorView(), "数据加载失败，请稍后重试"));
        TestHost.waitUntil(() -> ((TextView) TestHost.row(list, 10)).getText().toString().equals("加载失败，点击重试"));
        server.setFailing(false);
        // Clicking the footer retries; the third page gives 11 + 5 = 16 rows.
        TestHost.row(list, 10).performClick();
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 16);

        ((EditText) activity.findViewById(R.id.main_search_edit)).setText("没有这条");
        activity.findViewById(R.id.main_search_do_search).performClick();
        // A keyword with no results shows the error layout with a tip that quotes the keyword.
        TestHost.waitUntil(() -> TestHost.isShown(activity.findViewById(R.id.error_layout)));
        assertEquals("未找到“没有这条”相关搜索，请检查关键字后重试",
                ((TextView) activity.findViewById(R.id.error_tip)).getText().toString());

        // Distances are in dp times density, so the drag from 5 dp to 250 dp covers the same
        // screen share at any density.
        float density = activity.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        // A drag starting at the left edge and moving right is the swipe-back gesture, which
        // finishes the activity.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5 * density, 300, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 250 * density, 300, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 250 * density, 300, 0));
        assertTrue(activity.isFinishing());
    }

    private static String key(RecyclerView keys, int position) {
        // A history row's item view is the TextView itself.
        return ((TextView) TestHost.row(keys, position)).getText().toString();
    }

    private static <T extends Fragment> T fragment(NewsSearchActivity activity, Class<T> type) {
        // Returns the first fragment of the given type, or fails the test if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The result list of the tab of the given search type. */
    private static RecyclerView resultList(NewsSearchActivity activity, int type) {
        // The result tabs live in SearchFragment's child fragment manager, not the activity's.
        android.support.v4.app.FragmentManager pages = fragment(activity, SearchFragment.class).getChildFragmentManager();
        // Waits until the tab of this type exists and has a view, which can come later than the
        // search itself.
        TestHost.waitUntil(() -> {
            for (Fragment fragment : pages.getFragments()) {
                if (fragment instanceof SearchResultFragment && fragment.getArguments().getInt("search_type") == type && fragment.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        // Second pass returns that tab's list; the wait above guarantees its view is not null.
        for (Fragment fragment : pages.getFragments()) {
            if (fragment instanceof SearchResultFragment && fragment.getArguments().getInt("search_type") == type) {
                return fragment.getView().findViewById(R.id.search_result_recycler_view);
            }
        }
        throw new AssertionError("no result tab " + type);
    }
}
