/*
 * Checks the reports the app sends to its analytics tracker by reading back the log lines the
 * tracker writes under its tag. It also checks the older MainActivity's exit path. Each test
 * compares the full ordered list of reports, so any extra, missing or reordered report fails it.
 */
package com.melnodex.duonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.KeyEvent;

import com.melnodex.duonews.ui.MainActivity;
import com.melnodex.duonews.ui.MainNewsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Test
    public void statisticsStartWithTheAppAndScreensReportResumeAndPause() {
        ActivityController<MainNewsActivity> controller = Robolectric.buildActivity(MainNewsActivity.class).setup();
        controller.pause();
        // Application start reports init with the package name before the first resume.
        assertEquals(List.of("init com.melnodex.duonews", "resume MainNewsActivity", "pause MainNewsActivity"), trackerReports());
    }

    @Test
    public void olderMainScreenHostsTheNewsAndReportsUntilItsExit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestHost.settle();
        // Six tabs are present once queued work has run.
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.duo_news_tab_layout)).getTabCount());
        controller.pause().resume();

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast. The second ends the process, and
        // TestHost.exitStatusOf captures status 0.
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHost.exitStatusOf(() -> activity.dispatchKeyEvent(back)));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The exit adds a kill report after the last resume.
        assertEquals(List.of("init com.melnodex.duonews", "resume MainActivity", "pause MainActivity", "resume MainActivity", "kill MainActivity"), trackerReports());
    }

    /** What reached the analytics tracker stand-in, which logs each report. */
    private static List<String> trackerReports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            reports.add(item.msg);
        }
        return reports;
    }
}
