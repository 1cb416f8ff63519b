/*
 * Implements AbsDownloadManager by handing the download to DownloadService and translating its
 * progress callbacks into OnDownloadListener calls. Start, progress, success and error are
 * forwarded one to one, and broadcasts are enabled as well.
 */
package com.ixdetro.adsdk.download;

import android.support.annotation.NonNull;

import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.service.UpdateProgressListener;
import com.ixdetro.adsdk.update.OnDownloadListener;
import com.ixdetro.adsdk.utils.JUtils;

import java.io.File;

public class DefaultDownloadManager extends AbsDownloadManager {

    @Override
    public void download(@NonNull String url, @NonNull final String fileDir, @NonNull final String apkName, @NonNull final OnDownloadListener listener) {
        try {
            DownloadService.Builder.create(url)
                    .setStoreDir(fileDir)
                    .setStoreFileName(apkName)
                    .setIsSendBroadcast(true)
                    .setUpdateProgressListener(new UpdateProgressListener() {
                        @Override
                        public void start() {
                            listener.start();
                        }

                        @Override
                        public void update(int progress) {
                            listener.downloading(progress);
                        }

                        @Override
                        public void success() {
                            // The finished file is rebuilt from the same fileDir and apkName
                            // strings given to setStoreDir and setStoreFileName, so the listener
                            // only gets the right path if the service stores the file at exactly
                            // that location.
                            listener.done(new File(fileDir, apkName));
                        }

                        @Override
                        public void error() {
                            // The service reports no cause, so the listener gets an Exception with
                            // no message.
                            listener.error(new Exception());
                        }
                    })
                    .build(JUtils.getApp().getApplicationContext());
        } catch (Exception e) {
            // If building the download throws, the listener gets the error.
            e.printStackTrace();
            listener.error(e);
        }
    }
}
