package com.ixdetro.adsdk.update;

import java.io.File;

/**
 * Progress of the update download, on the main thread.
 */
public interface OnDownloadListener {
    void start();

    /**
     * 0..100.
     */
    void downloading(int progress);

    void done(File apk);

    void error(Exception e);
}
