/*
 * Declares callback-based GET, POST and file download for the SDK; DefaultHttpUtils implements it.
 * It extends Serializable, so every implementation is Serializable as a type.
 */
package com.ixdetro.adsdk.net;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface HttpManager extends Serializable {
    void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callback);

    void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callback);

    void download(@NonNull String url, @NonNull String path, @NonNull String name, @NonNull FileCallback callback);

    /**
     * Results and errors both arrive as plain strings; DefaultHttpUtils passes an exception's
     * toString as the message.
     */
    interface Callback {
        void onResponse(@NonNull String response);

        void onError(@NonNull String message);
    }

    /**
     * Progress comes as a float with the total length; DefaultHttpUtils never calls any of these
     * methods.
     */
    interface FileCallback {
        void onBefore();

        void onResponse(File file);

        void onProgress(float progress, long total);

        void onError(@NonNull String message);
    }
}
