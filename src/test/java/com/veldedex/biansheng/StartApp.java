/*
 * Starts the stub server and the chosen activity under Robolectric. It then follows up to five
 * activities each one starts and prints the final screen's visible view tree. The start helper
 * runs each activity's looper for a while before the next one is taken. dump prints each visible
 * view with its id name and text.
 */
package com.veldedex.biansheng;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (not part of the normal test run: the name does not match *Test):
 *   mvn -B -q test -Dtest=StartApp [-Dactivity=com.veldedex.biansheng.ui.view.SplashActivity]
 * Starts the stub server, launches the manifest's launcher activity (or the one named) under Robolectric,
 * follows the activities it starts, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + com.veldedex.biansheng.server.StubServer.start().baseUrl());
        // An empty activity property means the manifest's launcher activity is started.
        String cls = System.getProperty("activity", "");
        Intent intent;
        if (cls.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            cls = intent.getComponent().getClassName();
            System.out.println("Launcher activity: " + cls);
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls);
        }
        Activity a = start(cls, intent);
        // Follows at most five starts in a row and stops at the first activity that starts
        // nothing.
        for (int i = 0; i < 5; i++) {
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            if (next == null) break;
            a = start(next.getComponent().getClassName(), next);
        }
        System.out.println("Showing: " + a.getClass().getName());
        dump(a.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(String cls, Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        // Twenty rounds of 500 ms move the looper clock 10 seconds, while the 50 ms real sleeps,
        // about 1 second in all, let background threads answer.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        System.out.println("Started: " + cls);
        return controller.get();
    }

    private static void dump(View v, String indent) {
        // A GONE or INVISIBLE view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Views with no id (NO_ID is -1) get no name, and ids with no entry name throw and are
        // printed without one.
        if (v.getId() > 0) {
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
