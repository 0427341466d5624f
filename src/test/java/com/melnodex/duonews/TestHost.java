package com.melnodex.duonews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonews.city.NewsCacheMgr;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

/** What the host does for a run: the news API stand-in, and time for the app's threads. */
public final class TestHost {
    private TestHost() {
    }

    /** Starts the stand-in once and points the app at it; call it before the app starts. */
    public static NewsApiServer server() {
        try {
            return NewsApiServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets time pass on the main looper, 20 ms a step, until the condition holds, while pool and
     * network threads work.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Deletes the news cache. NewsCacheMgr keeps the folder of the first app the JVM started, while
     * Robolectric gives every test an app of its own.
     */
    public static void clearNewsCache() {
        try {
            java.lang.reflect.Field path = NewsCacheMgr.class.getDeclaredField("CACHEPATH");
            path.setAccessible(true);
            File[] files = new File((String) path.get(NewsCacheMgr.Companion.getInstance())).listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's preferences, as SharedPrefUtils keeps them. */
    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("duo_news", Context.MODE_PRIVATE);
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.news_item_title)).getText().toString();
    }

    public static boolean isShown(View view) {
        return view != null && view.isShown();
    }

    public static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger pulling the list down from its top. */
    public static void pull(SwipeRefreshLayout layout) {
        dragDown(layout, 10, 800);
        // The spinner then animates into place and calls the refresh listener at the animation's
        // end; Robolectric draws no frames, so the listener is called here.
        assertTrue(layout.isRefreshing());
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger dragging down over the view from fromY to toY. */
    public static void dragDown(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY + 20; y <= toY; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Runs the action, which is to end the process, and returns the status System.exit was given. */
    @SuppressWarnings("removal")
    public static int exitStatusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit was stopped here
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** Lets the app's threads finish what they started, e.g. to check that nothing came of it. */
    public static void settle() {
        int[] steps = {0};
        waitUntil(() -> ++steps[0] > 25);
    }
}
