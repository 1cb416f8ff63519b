package com.ixdetro.adsdk.download;

import android.support.annotation.NonNull;

import com.ixdetro.adsdk.update.OnDownloadListener;

/**
 * Downloads one file to external storage at fileDir/apkName and reports to the listener.
 */
public abstract class AbsDownloadManager {

    public abstract void download(@NonNull String url, @NonNull String fileDir, @NonNull String apkName, @NonNull OnDownloadListener listener);
}
