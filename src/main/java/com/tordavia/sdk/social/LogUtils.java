/*
 * Wraps android.util.Log behind a global on/off switch and a default tag, both held in static
 * fields that init or Builder.create overwrite. Each level method (i, d, w, e) logs only when the
 * switch is on and the message is non-null. A null message produces an error line instead. The tag
 * overloads fall back to the default tag when given null.
 */
package com.tordavia.sdk.social;

import android.util.Log;

/**
 * 输出日志类
 */
class LogUtils {
    private static String TAG = "logger";
    private static boolean logSwitch = true;

    /**
     * init and Builder.create write the same static state, so whichever runs last wins.
     */
    static void init(boolean logSwitch, String tag) {
        LogUtils.logSwitch = logSwitch;
        LogUtils.TAG = tag;
    }

    static Builder getBuilder() {
        return new Builder();
    }

    private static boolean checkMsgNotNull(Object msg) {
        if (msg == null) {
            Log.e(TAG, "log msg is null");
            return false;
        }
        return true;
    }

    /**
     * The null-message error goes under the caller's tag, or the default when that is null, so it
     * appears beside the intended output.
     */
    private static boolean checkMsgNotNull(String tag, Object msg) {
        if (msg == null) {
            Log.e(getTag(tag), "log msg is null");
            return false;
        }
        return true;
    }

    private static String getTag(String tag) {
        return tag == null ? LogUtils.TAG : tag;
    }

    static void i(Object msg) {
        // logSwitch is tested first, so when logging is off a null message is dropped without any
        // error line.
        if (logSwitch && checkMsgNotNull(msg))
            Log.i(TAG, msg.toString());
    }

    static void i(String tag, Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg))
            Log.i(getTag(tag), msg.toString());
    }

    static void d(Object msg) {
        if (logSwitch && checkMsgNotNull(msg))
            Log.d(TAG, msg.toString());
    }

    static void d(String tag, Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg))
            Log.d(getTag(tag), msg.toString());
    }

    static void w(Object msg) {
        if (logSwitch && checkMsgNotNull(msg))
            Log.w(TAG, msg.toString());
    }

    static void w(String tag, Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg))
            Log.w(getTag(tag), msg.toString());
    }

    static void e(Object msg) {
        if (logSwitch && checkMsgNotNull(msg))
            Log.e(TAG, msg.toString());
    }

    static void e(String tag, Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg))
            Log.e(getTag(tag), msg.toString());
    }

    static class Builder {
        private boolean logSwitch = true;
        /**
         * These defaults differ from the class's own: calling create() without setTag sets the tag
         * to "TAG", not "logger".
         */
        private String tag = "TAG";

        Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Both fields are applied together, so a Builder with no setLogSwitch call turns logging
         * back on.
         */
        void create() {
            LogUtils.logSwitch = this.logSwitch;
            LogUtils.TAG = this.tag;
        }
    }
}
