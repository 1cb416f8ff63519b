package com.ixdetro.adsdk.net;

import android.support.annotation.NonNull;

/**
 * The answer of one HttpUtils request, delivered on the main thread.
 */
public interface HttpCallbackStringListener {
    void onFinish(@NonNull String response);

    void onError(@NonNull Exception e);
}
