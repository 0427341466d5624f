/*
 * Runs FirstScreenRun through JUnit from a plain main method. It prints each failure's stack trace
 * to standard error, then a one-line verdict, and exits with status 0 on success or 1 otherwise.
 */
package com.melnodex.duonews;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command: runs the app under Robolectric against the news API stand-in. */
public final class AppMain {
    public static void main(String[] args) {
        // Both properties are set before the run. The first turns off Robolectric's
        // preinstrumented Android jars, and the second is the JVM's default HTTP user agent.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        Result result = JUnitCore.runClasses(FirstScreenRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "App ran OK" : "App failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
