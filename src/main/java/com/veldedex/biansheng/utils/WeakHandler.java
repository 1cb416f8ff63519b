package com.veldedex.biansheng.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler of its own (not an inner class of a screen or adapter), so the work it posts keeps no hidden
 * reference to an enclosing object; it holds only what the posted Runnable itself captures.
 */
public class WeakHandler extends Handler {

    public WeakHandler(Looper looper) {
        super(looper);
    }
}
