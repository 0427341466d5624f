/*
 * Exercises the city chooser, the category editor, and the current city shared by CityMgr,
 * CategoryHelper and shared preferences. Editor tests open the editor by tapping the add button on
 * MainNewsActivity and build it from the intent that tap started. Its result goes back through
 * closeEditor, and editorController links those two helpers. In the editor grid, row 0 holds the
 * edit button and the first category is row 1.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melnodex.duonews.city.CategoryHelper;
import com.melnodex.duonews.city.CityMgr;
import com.melnodex.duonews.ui.MainNewsActivity;
import com.melnodex.duonews.ui.activity.CategoryEditActivity;
import com.melnodex.duonews.ui.activity.CityChooseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityAndCategoryTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Test
    public void cityChooserJumpsByLetterAndReturnsTheChosenCity() {
        CityChooseActivity chooser = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
        // Before any choice, the title names 北京 as the current city.
        assertEquals("当前城市-北京", ((TextView) chooser.findViewById(R.id.app_bar_title)).getText().toString());
        RecyclerView list = chooser.findViewById(R.id.city_choose_recycler_view);
        View letter = chooser.findViewById(R.id.city_choose_first_word);
        View slideBar = chooser.findViewById(R.id.city_choose_slide_bar);
        // A-cities first; a letter header above the first city of each letter only
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        assertEquals("安阳", ((TextView) manager.findViewByPosition(0)).getText().toString());
        // Rows 0 and 11 each begin a letter group and get a top decoration height; row 1 does not.
        assertTrue(manager.getTopDecorationHeight(manager.findViewByPosition(0)) > 0);
        assertEquals(0, manager.getTopDecorationHeight(manager.findViewByPosition(1)));
        assertEquals("北京", ((TextView) TestHost.row(list, 11)).getText().toString());
        assertTrue(manager.getTopDecorationHeight(manager.findViewByPosition(11)) > 0);

        // "S" is the 17th of the 22 letters that have cities
        float y = slideBar.getHeight() * 16.5f / 22;
        long t = SystemClock.uptimeMillis();
        // Press and release share the same time stamps; only the action changes.
        slideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("S", ((TextView) letter).getText().toString());
        // The jump replaces the list's children, so the test waits for a laid-out list before
        // reading the first visible row.
        TestHost.waitUntil(() -> list.getChildCount() > 0);
        View first = list.getLayoutManager().findViewByPosition(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("上海", ((TextView) first).getText().toString());
        slideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, letter.getVisibility());

        first.performClick();
        assertEquals("上海", ShadowToast.getTextOfLatestToast());
        // Choosing a city sets result code 3, finishes the chooser, and writes the choice to
        // CityMgr and to the current_city preference.
        assertEquals(3, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        assertEquals("上海", CityMgr.Companion.getInstance().getCurrentCity());
        assertEquals("上海", TestHost.prefs().getString("current_city", ""));
    }

    @Test
    public void categoryTapClosesEditorAndMovesPager() {
        MainNewsActivity main = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
        CategoryEditActivity editor = openEditor(main);
        RecyclerView grid = editor.findViewById(R.id.category_edit_recycler_view);
        // The grid has four columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Row 4 is the fourth category, because row 0 holds the edit button, and tapping it
        // selects pager page 3.
        TestHost.row(grid, 4).performClick();
        // The editor finishes after a delay, so the test waits for it.
        TestHost.waitUntil(editor::isFinishing);
        closeEditor(main, editor);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.duo_news_view_pager)).getCurrentItem());
        // A plain tap saves nothing.
        assertFalse(TestHost.prefs().contains("my_categories"));
    }

    @Test
    public void editedCategoriesAreSavedAndShownAsTabs() {
        MainNewsActivity main = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
        CategoryEditActivity editor = openEditor(main);
        RecyclerView grid = editor.findViewById(R.id.category_edit_recycler_view);

        // The edit button switches taps from opening a category to moving it between the two
        // lists.
        TestHost.row(grid, 0).findViewById(R.id.category_edit_btn).performClick();
        TestHost.row(grid, 1).performClick();   // the first stays
        TestHost.row(grid, 2).performClick();   // 热点 goes to the others
        TestHost.row(grid, 8).performClick();   // 娱乐, the first of the others, comes in
        drag(grid, 3, 2);                               // 视频 before 本地
        editor.findViewById(R.id.category_edit_close).performClick();
        TestHost.waitUntil(editor::isFinishing);
        closeEditor(main, editor);

        String expected = "[推荐, 视频, 本地, 社会, 科技, 娱乐]";
        TabLayout tabs = main.findViewById(R.id.duo_news_tab_layout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(i == 0 ? "[" : ", ").append(tabs.getTabAt(i).getText());
        }
        // The tab texts are joined in List.toString form, so the whole order is checked in one
        // assertion.
        assertEquals(expected, shown + "]");
        // the app started again reads them back
        CategoryHelper.Companion.getInstance().init();
        // init reloads what was saved: six categories, with 视频 second and 热点 first among the
        // others.
        assertEquals(6, CategoryHelper.Companion.getInstance().getMyCategories().size());
        assertEquals("视频", CategoryHelper.Companion.getInstance().getMyCategories().get(1).getName());
        assertEquals("热点", CategoryHelper.Companion.getInstance().getOtherCategories().get(0).getName());
    }

    @Test
    public void currentCityComesFromLocalCategoryOrPreference() {
        CityMgr cityMgr = CityMgr.Companion.getInstance();
        // commit writes synchronously, so the read below sees 广州.
        TestHost.prefs().edit().putString("current_city", "广州").commit();
        assertEquals("广州", cityMgr.getCurrentCity());
        // Index 2 is the 本地 category, and a city set on it overrides the preference.
        CategoryHelper.Companion.getInstance().getMyCategories().get(2).setCity("上海");
        assertEquals("上海", cityMgr.getCurrentCity());
        // setCurrentCity writes both the category's city and the preference.
        cityMgr.setCurrentCity("深圳");
        assertEquals("深圳", CategoryHelper.Companion.getInstance().getMyCategories().get(2).getCity());
        assertEquals("深圳", TestHost.prefs().getString("current_city", ""));
        // a restart after a later choice keeps that choice
        CategoryHelper.Companion.getInstance().saveCategories();
        cityMgr.setCurrentCity("西安");
        // The saved categories still hold 深圳, yet init must not let them replace the later choice
        // of 西安.
        CategoryHelper.Companion.getInstance().init();
        assertEquals("西安", cityMgr.getCurrentCity());
    }

    @Test
    public void editorClosesByBackUnchangedAndAtOnceBySlidingOut() {
        MainNewsActivity main = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
        CategoryEditActivity editor = openEditor(main);
        RecyclerView grid = editor.findViewById(R.id.category_edit_recycler_view);
        drag(grid, 1, 2);   // the first one can't be moved
        // Only the key down is sent. The editor stays open at first and finishes shortly after.
        editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(editor.isFinishing());
        TestHost.waitUntil(editor::isFinishing);
        // Back also reports result code 3, and both the order and the saved preference stay
        // untouched.
        assertEquals(3, shadowOf(editor).getResultCode());
        closeEditor(main, editor);
        assertEquals("本地", CategoryHelper.Companion.getInstance().getMyCategories().get(2).getName());
        assertFalse(TestHost.prefs().contains("my_categories"));

        editor = openEditor(main);
        View layout = editor.findViewById(R.id.category_edit_layout);
        // A downward drag over the editor layout finishes it with no wait.
        TestHost.dragDown(layout, 100, 400);
        assertTrue(editor.isFinishing());
    }

    /**
     * Set by openEditor and torn down by closeEditor; it holds only the latest editor.
     */
    private ActivityController<CategoryEditActivity> editorController;

    private CategoryEditActivity openEditor(MainNewsActivity main) {
        main.findViewById(R.id.duo_news_category_add).performClick();
        // Robolectric records the started intent instead of launching it, so the editor is built
        // from that intent. The intent must carry selected_tab 0.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("selected_tab", -1));
        editorController = Robolectric.buildActivity(CategoryEditActivity.class, intent).setup();
        return editorController.get();
    }

    private void closeEditor(MainNewsActivity main, CategoryEditActivity editor) {
        Intent started = new Intent(main, CategoryEditActivity.class);
        // Robolectric does not deliver results by itself, so receiveResult passes the editor's
        // code and data to the main screen's onActivityResult.
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        editorController.pause().stop().destroy();
        TestHost.settle();
    }

    /** A long press on one category, then a move onto another. */
    private static void drag(RecyclerView grid, int from, int to) {
        View source = TestHost.row(grid, from);
        View target = TestHost.row(grid, to);
        // The gesture starts at the source's centre and ends a quarter of the way into the target.
        // y never changes, so source and target must share a grid row.
        float x = source.getLeft() + source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for over a second lets the long press fire before any move.
        TestHost.waitUntil(() -> SystemClock.uptimeMillis() > t + 1000);
        float toX = target.getLeft() + target.getWidth() / 4f;
        for (int i = 1; i <= 10; i++) {
            // Moves come in ten even steps; from x 90 to toX 190 they land at 100, 110 and so on
            // up to 190.
            float mx = x + (toX - x) * i / 10;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, mx, y, 0));
            TestHost.waitUntil(() -> true);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        TestHost.settle();
    }
}
