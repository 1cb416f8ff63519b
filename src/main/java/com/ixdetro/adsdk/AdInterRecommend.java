/*
 * Requests the recommend ads through NovaAds and, when they arrive on the main thread, either
 * reports failure or builds and shows a dialog for the first ad of the list. The dialog is a
 * vertical white card with a close mark, image, title, description and download button. The image
 * and the button share one click handler, while the close mark only dismisses. Every way the
 * dialog goes away passes through its dismiss listener, so onAdDismiss ends a shown ad and
 * onAdFail ends a request where none was shown.
 */
package com.ixdetro.adsdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.proxyimpl.NovaAds;

import java.util.List;

/**
 * The "inter recommend" slot: a self-run ad for an app, shown in a dialog over the activity.
 * Each request fetches the recommend ads and shows the first that may still be shown today and
 * whose app is not installed; its view is counted, and a tap on the image or the button counts a
 * click and downloads the app after the download policy.
 */
public final class AdInterRecommend {

    /**
     * The single shared instance holds no state; each request carries its own activity and
     * listener.
     */
    private static final AdInterRecommend instance = new AdInterRecommend();

    private AdInterRecommend() {
    }

    public static AdInterRecommend get() {
        return instance;
    }

    /**
     * Returns at once, and the result comes later on the main thread. The activity is checked only
     * when the ads arrive, because it may have started finishing during the request; in that case
     * the dialog is not shown on it.
     */
    public void loadInterRecommend(@NonNull final FragmentActivity activity, @Nullable final OnInterRecommendListener listener) {
        NovaAds.load(NovaAds.INTER_RECOMMEND, new NovaAds.Callback() {
            @Override
            public void onLoaded(@NonNull List<NovaInfo> ads) {
                if (ads.isEmpty() || activity.isFinishing()) {
                    fail(listener);
                } else {
                    // Only the head of the list is used; NovaAds has already dropped ads that are
                    // over their daily limits or whose app is installed.
                    show(activity, ads.get(0), listener);
                }
            }
        });
    }

    private static void fail(@Nullable OnInterRecommendListener listener) {
        if (listener != null) {
            listener.onAdFail();
        }
    }

    private static void show(FragmentActivity activity, final NovaInfo ad, @Nullable final OnInterRecommendListener listener) {
        // Sizes are scaled by density: at density 2.0 the padding is 32 px, its half is 16 px and
        // the image is 560 px high.
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView close = new TextView(activity);
        close.setText("✕");
        close.setTextSize(18);
        close.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        root.addView(close, closeParams);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (280 * density)));
        // The vertical image is preferred; when it is null or empty, the app image is loaded
        // instead.
        ImageHelper.loadImage(image, TextUtils.isEmpty(ad.getVerticalImage()) ? ad.getAppImage() : ad.getVerticalImage());

        TextView title = new TextView(activity);
        title.setText(ad.getAppTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setPadding(padding, padding / 2, padding, 0);
        root.addView(title);

        TextView desc = new TextView(activity);
        desc.setText(ad.getAppDesc());
        desc.setTextColor(Color.GRAY);
        desc.setPadding(padding, padding / 2, padding, 0);
        root.addView(desc);

        Button download = new Button(activity);
        download.setText("立即下载");
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, padding / 2, 0, padding);
        root.addView(download, buttonParams);

        View.OnClickListener onAdClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also fires onAdDismiss through the dismiss listener, so a click
                // ends the request just as the close mark does, before the click is counted and
                // handled.
                dialog.dismiss();
                ad.analysisClick(NovaInfo.POS_INTER_RECOMMEND);
                // handleClick gets no alert listener, so the download that follows is not tied
                // back to this request.
                ad.handleClick(null);
            }
        };
        image.setOnClickListener(onAdClick);
        download.setOnClickListener(onAdClick);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is 85% of the screen width, for example 918 px on a 1080 px screen; the
            // transparent background leaves only the white card visible.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        // The view is counted only after show, so a request that failed earlier (empty list,
        // finishing activity) is never counted.
        ad.analysisView(NovaInfo.POS_INTER_RECOMMEND);
    }
}
