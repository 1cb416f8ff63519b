package com.ixdetro.adsdk.update;

import com.ixdetro.adsdk.download.AbsDownloadManager;
import com.ixdetro.adsdk.download.DefaultDownloadManager;

/**
 * How the update is downloaded: by which download manager, whether a download is resumed from an
 * earlier complete file (breakpoint) or always made anew, whether a progress notification is
 * shown, and who hears of its progress and of the dialog's buttons.
 */
public class UpdateConfiguration {

    private boolean showNotification = true;
    private boolean breakpointDownload = true;
    private boolean installAuto = true;
    private OnDownloadListener onDownloadListener;
    private OnButtonClickListener onButtonClickListener;
    private AbsDownloadManager httpManager;

    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public UpdateConfiguration setBreakpointDownload(boolean breakpointDownload) {
        this.breakpointDownload = breakpointDownload;
        return this;
    }

    public boolean isBreakpointDownload() {
        return breakpointDownload;
    }

    /**
     * The downloaded apk is opened in the installer (DownloadService does so for every apk).
     */
    public UpdateConfiguration setInstallAuto(boolean installAuto) {
        this.installAuto = installAuto;
        return this;
    }

    public UpdateConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public UpdateConfiguration setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public UpdateConfiguration setHttpManager(AbsDownloadManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    /**
     * DefaultDownloadManager when none was set.
     */
    public AbsDownloadManager getHttpManager() {
        return httpManager == null ? new DefaultDownloadManager() : httpManager;
    }
}
