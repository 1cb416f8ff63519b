package com.veldedex.biansheng.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts without a Context argument: they use the application context given to init at start-up
 * (App.onCreate). A call from another thread shows its toast from the main thread.
 */
public class ToastUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
