// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.nativ.NativeAD; not the library.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * loadAD(count) answers at once with count plain ads (title, description, no images), on the
 * main thread.
 */
public class NativeAD {

    private final NativeAdListener listener;

    /**
     * The context, appId and posId are ignored here, unlike the GDT SDK, which requests ads for
     * that position over the network; in this stub loadAD never fails, and onExposured and
     * onClicked report nothing.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new StubData(i + 1));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);
    }

    private static final class StubData implements NativeADDataRef {
        private final int number;

        StubData(int number) {
            this.number = number;
        }

        @Override
        public String getTitle() {
            return "广告 " + number;
        }

        @Override
        public String getDesc() {
            return "广点通原生广告";
        }

        @Override
        public String getImgUrl() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public boolean isAPP() {
            return false;
        }

        @Override
        public void onExposured(View view) {
        }

        @Override
        public void onClicked(View view) {
        }
    }
}
