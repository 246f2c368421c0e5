package com.cylaza.yidinguser;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start on its host, Robolectric (see README):
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.cylaza.yidinguser.StartMain
 */
public final class StartMain {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartScenario.class);
        for (Failure f : result.getFailures()) {
            System.out.println("[start] FAILED: " + f.getTestHeader() + "\n" + f.getTrace());
        }
        // Robolectric's main thread is not a daemon, so exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
