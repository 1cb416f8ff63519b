/*
 * Holds the process-wide update state: the latest-version entity, forced flag, download path,
 * icon, toast option and configuration, all set through chained setters. A caller fills these
 * first, then calls checkUpdateState. That either builds an UpdateDialog, which reads this same
 * instance back, or reports that the app is current. The context used there is a static field that
 * every getInstance(Context) call replaces.
 */
package com.ixdetro.adsdk.update;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;

public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /**
     * Created lazily and shared by both getInstance variants.
     */
    private static UpdateManager manager;
    /**
     * The last context passed to getInstance(Context). checkUpdateState uses it for the dialog and
     * the toast.
     */
    private static Context context;

    /**
     * 最新版本实体
     */
    @NonNull
    private UpdateEntity updateEntity;
    /**
     * 是否显示最新版本 toast
     */
    private boolean showNewerToast;
    /**
     * 安装包默认保存路径
     */
    private String downloadPath;
    /**
     * 默认小图标
     */
    private int smallIcon;
    /**
     * 是否强制升级
     */
    private boolean forcedUpgrade;

    /**
     * 全局配置
     */
    private UpdateConfiguration configuration;

    /**
     * Starts with an empty entity, so getUpdateEntity returns non-null even before setUpdateEntity
     * is called.
     */
    public UpdateManager() {
        showNewerToast = false;
        smallIcon = -1;
        forcedUpgrade = false;
        updateEntity = new UpdateEntity();
    }

    /**
     * Creates the instance with double-checked locking on the class. The context assignment sits
     * outside that check, so every call replaces the context, even when the instance already
     * exists.
     */
    public static UpdateManager getInstance(Context context) {
        if (manager == null) {
            synchronized (UpdateManager.class) {
                if (manager == null) {
                    manager = new UpdateManager();
                }
            }
        }
        UpdateManager.context = context;
        return manager;
    }

    /**
     * Sets the context, to JUtils.getApp(), only when no instance exists yet. Otherwise the
     * context from an earlier call is kept.
     */
    public static UpdateManager getInstance() {
        if (manager == null) {
            manager = getInstance(JUtils.getApp());
        }
        return manager;
    }

    @NonNull
    public UpdateEntity getUpdateEntity() {
        return updateEntity;
    }

    public UpdateManager setUpdateEntity(@NonNull UpdateEntity updateEntity) {
        this.updateEntity = updateEntity;
        return this;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }

    public UpdateManager setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public UpdateManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public boolean isShowNewerToast() {
        return showNewerToast;
    }

    public UpdateManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public UpdateManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public UpdateConfiguration getConfiguration() {
        return configuration;
    }

    public UpdateManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /**
     * isUpdate on the entity chooses the branch. The dialog reads the entity and configuration
     * from this instance, so both must be set before this call. The toast appears only when
     * showNewerToast is on, but the log entry is written in either case.
     */
    public void checkUpdateState() {
        if (updateEntity.isUpdate()) {
            UpdateDialog dialog = new UpdateDialog(context);
            dialog.show();
        } else {
            if (showNewerToast) {
                Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
            }
            JLog.e(TAG, "当前已是最新版本");
        }
    }

}
