/*
 * Keeps a stack of live activities in lifecycle order, with the one most recently created or
 * resumed at the end. CALLBACKS fills it once registered with an Application, and getTopActivity
 * reads it from the end.
 */
package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.LinkedList;

/**
 * Knows the activity on top, from the lifecycle callbacks JUtils.init registers.
 */
public final class ActivityUtils {

    /**
     * Ordered from least to most recently touched. Each activity appears at most once, because
     * toTop removes it before appending. Lifecycle callbacks arrive on the main thread, and the
     * list has no locking.
     */
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            toTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            toTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing on destroy keeps destroyed activities from being held in the list or
            // returned.
            ACTIVITIES.remove(activity);
        }
    };

    private ActivityUtils() {
    }

    private static void toTop(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.addLast(activity);
    }

    static void clear() {
        ACTIVITIES.clear();
    }

    /**
     * The last created or resumed activity that is neither destroyed nor finishing, or null.
     */
    @Nullable
    public static Activity getTopActivity() {
        // Scans from the newest end and skips activities that are finishing but not yet destroyed.
        // For example, with [A, B] where B is finishing, A is returned.
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            if (!ACTIVITIES.get(i).isFinishing()) {
                return ACTIVITIES.get(i);
            }
        }
        return null;
    }
}
