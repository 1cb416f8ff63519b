/*
 * Holds one process-wide timer configured through chained setters. start builds a fresh
 * CountDownTimer from the current settings, and cancel stops it.
 */
package com.ixdetro.adsdk.utils;

import android.os.CountDownTimer;

/**
 * One shared countdown: set it up, start it; a new start or cancel stops the running one.
 */
public final class CountDownTimerUtils {

    private static final CountDownTimerUtils INSTANCE = new CountDownTimerUtils();

    private long millisInFuture;
    /**
     * Ticks every second unless changed. millisInFuture starts at 0, and with that value a start
     * finishes at once without ticking.
     */
    private long countDownInterval = 1000;
    private FinishDelegate finishDelegate;
    private TickDelegate tickDelegate;
    private CountDownTimer timer;

    private CountDownTimerUtils() {
    }

    public static CountDownTimerUtils getCountDownTimer() {
        return INSTANCE;
    }

    public CountDownTimerUtils setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        return this;
    }

    public CountDownTimerUtils setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
        return this;
    }

    public CountDownTimerUtils setFinishDelegate(FinishDelegate finishDelegate) {
        this.finishDelegate = finishDelegate;
        return this;
    }

    public CountDownTimerUtils setTickDelegate(TickDelegate tickDelegate) {
        this.tickDelegate = tickDelegate;
        return this;
    }

    public void start() {
        // Stopping the earlier timer first means this instance never runs two countdowns.
        cancel();
        // The delegates are captured now, so setting new ones later affects only the next start,
        // not the countdown already running.
        final TickDelegate tick = tickDelegate;
        final FinishDelegate finish = finishDelegate;
        // Example: 5000 ms at the 1000 ms interval ticks about once a second, with the remaining
        // time counting down from about 5000, then calls onFinish.
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tick != null) {
                    tick.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (finish != null) {
                    finish.onFinish();
                }
            }
        };
        timer.start();
    }

    /**
     * A cancelled timer calls neither delegate again. The settings stay, so a later start can
     * reuse them.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface FinishDelegate {
        void onFinish();
    }

    public interface TickDelegate {
        void onTick(long millisUntilFinished);
    }
}
