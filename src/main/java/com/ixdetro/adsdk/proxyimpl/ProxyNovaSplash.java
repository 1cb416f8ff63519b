package com.ixdetro.adsdk.proxyimpl;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.proxy.ISplashProxy;

import java.util.List;

/**
 * Self-run splash: init fetches the splash ads and keeps the first that may be shown; loadSplash
 * shows its image and title for five seconds with a "跳过 n" countdown. The ad ends when the
 * countdown runs out, when "跳过" is tapped, or after a tap on the ad has been answered (download
 * started or declined).
 */
public class ProxyNovaSplash implements ISplashProxy {

    static final long SPLASH_MILLIS = 5000;

    @Nullable
    private NovaInfo novaInfo;

    @Override
    public void init(JConf jConf) {
        NovaAds.load(NovaAds.SPLASH, new NovaAds.Callback() {
            @Override
            public void onLoaded(@NonNull List<NovaInfo> ads) {
                novaInfo = ads.isEmpty() ? null : ads.get(0);
            }
        });
    }

    @Override
    public boolean isSplashReady() {
        return novaInfo != null && NovaAds.canShow(novaInfo);
    }

    @Override
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable final OnSplashListener listener) {
        final NovaInfo info = novaInfo;
        if (info == null || !NovaAds.canShow(info) || activity.isFinishing()) {
            if (listener != null) {
                listener.onAdFail();
            }
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageHelper.loadImage(image, TextUtils.isEmpty(info.getSplashImage()) ? info.getAppImage() : info.getSplashImage());

        TextView title = new TextView(activity);
        title.setText(info.getAppTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setBackgroundColor(0x66000000);
        title.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        final TextView skip = new TextView(activity);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x66000000);
        skip.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        skip.setText(skipText(SPLASH_MILLIS));
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, (int) (24 * density), (int) (16 * density), 0);
        root.addView(skip, skipParams);

        adContainer.removeAllViews();
        adContainer.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Ending ending = new Ending(listener);
        final CountDownTimer timer = new CountDownTimer(SPLASH_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skip.setText(skipText(millisUntilFinished));
                if (listener != null) {
                    listener.onAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                ending.end();
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                ending.end();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ending.ended) {
                    return;
                }
                timer.cancel();
                info.analysisClick(NovaInfo.POS_SPLASH);
                info.handleClick(new OnAlertListener() {
                    @Override
                    public void onAlertOk() {
                        ending.end();
                    }

                    @Override
                    public void onAlertCancel() {
                        ending.end();
                    }
                });
            }
        });

        if (listener != null) {
            listener.onAdLoad();
        }
        info.analysisView(NovaInfo.POS_SPLASH);
        timer.start();
    }

    private static String skipText(long millisUntilFinished) {
        return "跳过 " + (millisUntilFinished + 999) / 1000;
    }

    /**
     * Reports the end (onAdDismiss) once, whichever way the ad ends first.
     */
    private static final class Ending {
        @Nullable
        private final OnSplashListener listener;
        boolean ended;

        Ending(@Nullable OnSplashListener listener) {
            this.listener = listener;
        }

        void end() {
            if (ended) {
                return;
            }
            ended = true;
            if (listener != null) {
                listener.onAdDismiss();
            }
        }
    }
}
