/*
 * Launches a full-screen activity that carries an ad entity as a Serializable intent extra, then
 * builds its view in code: a white FrameLayout with the ad's title centred and a close mark in the
 * top-end corner that finishes the activity.
 */
package com.tordavia.basekit.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows an interstitial ad over the whole screen: its title, and a close mark in the top right corner that ends it.
 */
public class AdvertisementActivity extends Activity {

    private static final String EXTRA_AD = "advertisement";

    public static void launch(Context context, AdvertisementEntity adEntity) {
        Intent intent = new Intent(context, AdvertisementActivity.class).putExtra(EXTRA_AD, adEntity);
        // A context that is not an activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity is started without the extra; the title is then left empty.
        AdvertisementEntity adEntity = (AdvertisementEntity) getIntent().getSerializableExtra(EXTRA_AD);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(adEntity == null ? null : adEntity.getAppTitle());
        root.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView close = new TextView(this);
        close.setText("\u00d7");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // Converts 12 dp to pixels: at density 2.0 the padding is 24 px on every side, which
        // enlarges the close mark's touch area.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
    }
}
