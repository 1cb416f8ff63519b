// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.nativ.NativeExpressAD; not the library.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * loadAD(count) answers at once with count express ad views, on the main thread.
 */
public class NativeExpressAD {

    private final Context context;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    views.add(new NativeExpressADView(context));
                }
                listener.onADLoaded(views);
            }
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onNoAD(int errorCode);
    }
}
