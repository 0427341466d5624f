package com.melnodex.duonews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.duonews.city.NewsCacheMgr;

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
