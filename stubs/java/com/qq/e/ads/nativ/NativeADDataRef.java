// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.nativ.NativeADDataRef; not the library.
package com.qq.e.ads.nativ;

import android.view.View;

/**
 * One native ad's data; the app draws it and reports its impression and clicks.
 */
public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    /**
     * True when the ad advertises an app to download.
     */
    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
