// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.nativ.NativeExpressADView; not the library.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A ready-drawn ad view; render() fills it with a plain "广告" label.
 */
public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        removeAllViews();
    }
}
