package com.ixdetro.adsdk.service;

/**
 * Progress of one DownloadService download, on the main thread.
 */
public interface UpdateProgressListener {
    void start();

    /**
     * 0..100.
     */
    void update(int progress);

    void success();

    void error();
}
