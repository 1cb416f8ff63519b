/*
 * Implements HttpManager with the HttpUtils singleton for GET and POST and with DownloadService
 * for files. Both request methods turn a failure into its toString text before passing it to the
 * callback.
 */
package com.ixdetro.adsdk.net;

import android.support.annotation.NonNull;

import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.UrlParse;

import java.util.Map;

public class DefaultHttpUtils implements HttpManager {

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        // GET parameters go into the URL: the output of UrlParse.buildMap is appended directly
        // after url with nothing in between.
        HttpUtils.getInstance().doGet(JUtils.getApp(), url + UrlParse.buildMap(params), new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull String response) {
                callBack.onResponse(response);
            }

            @Override
            public void onError(@NonNull Exception e) {
                callBack.onError(e.toString());
            }
        });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        // For POST the parameter map goes to doPost separately and url is used unchanged.
        HttpUtils.getInstance().doPost(JUtils.getApp(), url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull String response) {
                callBack.onResponse(response);
            }

            @Override
            public void onError(@NonNull Exception e) {
                callBack.onError(e.toString());
            }
        }, params);
    }

    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String name,
                         @NonNull FileCallback callBack) {
        try {
            // the callback is not notified; progress goes out as broadcasts
            DownloadService.Builder.create(url)
                    .setStoreDir(path)
                    .setStoreFileName(name)
                    .setIsSendBroadcast(true).build(JUtils.getApp().getApplicationContext());
        } catch (Exception e) {
            // Build errors are printed and dropped, so the method returns normally whether or not
            // a download started.
            e.printStackTrace();
        }
    }
}
