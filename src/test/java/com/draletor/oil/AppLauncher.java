package com.draletor.oil;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import oilserver.OilServer;

/**
 * The start (README): the server stand-in, then the app as the phone starts it, under Robolectric,
 * which stands in for the phone. It lets the loopers run and prints each screen it reaches, until
 * nothing changes for five seconds. Not a test: it asserts nothing and surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        OilServer.start(new File("stubs/server/oil-data.json"));
        // the phone's storage, where an update is downloaded
        new File("/sdcard").mkdirs();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Deque<Activity> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(launcher, launch).setup().get());

        String shown = "";
        long quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 5_000_000_000L && !stack.isEmpty()) {
            String screen = stack.isEmpty() ? "" : "== " + stack.peek().getClass().getSimpleName() + " ==\n"
                    + Phone.screen(stack.peek());
            if (!screen.equals(shown)) {
                System.out.println(screen + "\n");
                shown = screen;
                quietSince = System.nanoTime();
            }
            Phone.runUntil(() -> true);
            Activity next = Phone.startNext();
            if (next != null) {
                stack.push(next);
            }
            while (!stack.isEmpty() && stack.peek().isFinishing()) {
                stack.pop();
            }
        }
    }
}
