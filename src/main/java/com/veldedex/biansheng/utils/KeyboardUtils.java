package com.veldedex.biansheng.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * While the soft keyboard covers the lower part of the window, root is scrolled up just enough to show
     * scrollTo (e.g. the comment input bar) above the keyboard; when the keyboard hides, root scrolls back.
     */
    public static void addLayoutListener(final View root, final View scrollTo) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int covered = root.getRootView().getHeight() - visible.bottom;
                // More than 100 px covered: that is the keyboard, not a navigation bar.
                if (covered > 100) {
                    int[] location = new int[2];
                    scrollTo.getLocationInWindow(location);
                    // The location already includes the current scroll, so add it back.
                    int scrollY = location[1] + root.getScrollY() + scrollTo.getHeight() - visible.bottom;
                    root.scrollTo(0, Math.max(scrollY, 0));
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    /** Focuses the view and opens the soft keyboard on it. */
    public static void showSoftInput(Activity activity, View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Closes the soft keyboard opened for the view's window. */
    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Closes the soft keyboard of the activity's window, whichever view has the focus. */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideSoftInput(activity, view != null ? view : activity.getWindow().getDecorView());
    }
}
