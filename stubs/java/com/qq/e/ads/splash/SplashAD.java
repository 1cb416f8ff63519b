// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.splash.SplashAD; not the library.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a plain "广告" splash into the container as soon as it is made, ticks each second for
 * three seconds, then reports it closed. A finishing activity or a missing container gets onNoAD.
 */
public class SplashAD {

    private static final long SHOW_MILLIS = 3000;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, String posId, final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || container == null) {
                    listener.onNoAD(4001);
                    return;
                }
                TextView ad = new TextView(activity);
                ad.setText("广告");
                ad.setGravity(Gravity.CENTER);
                ad.setBackgroundColor(Color.LTGRAY);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                new CountDownTimer(SHOW_MILLIS, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        listener.onADTick(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        listener.onADDismissed();
                    }
                }.start();
            }
        });
    }
}
