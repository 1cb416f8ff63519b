/*
 * Turns the SDK's remote config map into an UpdateEntity, checks that it has a usable download
 * URL, and hands it to UpdateManager with a fixed configuration before asking the manager to check
 * the update state. Download callbacks drive a horizontal progress dialog on the caller's context.
 * checkUpdate is the entry point, and it runs the two private helpers in order.
 */
package com.ixdetro.adsdk.update;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.adsdk.JAdSDK;
import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.download.DefaultDownloadManager;
import com.ixdetro.adsdk.utils.HProgressDialogUtils;
import com.ixdetro.adsdk.utils.JLog;

import java.io.File;
import java.util.HashMap;

public class UpdateUtils {

    @NonNull
    private static UpdateEntity getUpdateInfo() {
        // Every value comes from a key ending in _android. A key missing from the map yields null.
        HashMap<String, String> config = JAdSDK.get().getConfig();
        UpdateEntity updateEntity = new UpdateEntity();
        updateEntity.setTitleMsg(config.get("update_title_normal_android"));
        updateEntity.setFileUrl(config.get("update_apk_file_url_android"));
        updateEntity.setFileSize(config.get("update_apk_file_size_android"));
        // Direct download is on only for the exact string true. For example, TRUE, an empty value
        // or a missing key all give false.
        updateEntity.setDownload(TextUtils.equals(config.get("update_download_android"), String.valueOf(true)));
        // Empty or missing numbers become 0. A value that does not parse throws
        // NumberFormatException, which skips the rest of this block. For example, a bad minimum
        // version leaves the version code and style unset.
        try {
            updateEntity.setVerMin(TextUtils.isEmpty(config.get("update_version_min_android"))
                    ? 0 : Integer.valueOf(config.get("update_version_min_android")));
            updateEntity.setVerCode(TextUtils.isEmpty(config.get("update_version_code_android"))
                    ? 0 : Integer.valueOf(config.get("update_version_code_android")));
            updateEntity.setStyle(!TextUtils.isEmpty(config.get("update_style_android"))
                    ? Integer.valueOf(config.get("update_style_android")) : 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        updateEntity.setVerName(config.get("update_version_name_android"));
        updateEntity.setVerLog(config.get("update_version_log_android"));
        return updateEntity;
    }

    private static boolean checkUpdateInfo(UpdateEntity updateEntity) {
        // Accepts any URL beginning with http, which includes https. An empty URL or any other
        // scheme fails the check.
        if (!TextUtils.isEmpty(updateEntity.getFileUrl()) && updateEntity.getFileUrl().startsWith("http")) {
            return true;
        }
        JLog.e("升级 apk 地址无效");
        return false;
    }

    public static void checkUpdate(final Context context, final boolean showToast) {
        UpdateEntity updateEntity = getUpdateInfo();
        // An invalid URL is handled like having no update. When asked, it shows the already-latest
        // toast, then returns without touching the manager.
        if (!checkUpdateInfo(updateEntity)) {
            if (showToast)
                Toast.makeText(context, "已经是最新版本啦！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Calling getInstance(context) also makes this context the one that the dialog and toast
        // use. The forced flag is copied from the entity, so the manager and the dialog agree.
        // Notifications are off, and breakpoint download and auto install are on.
        UpdateManager.getInstance(context)
                .setUpdateEntity(updateEntity)
                .setDownloadPath("JDownload")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowNewerToast(showToast)
                .setForcedUpgrade(updateEntity.isForce())
                .setConfiguration(new UpdateConfiguration()
                        .setShowNotification(false)
                        .setBreakpointDownload(true)
                        .setInstallAuto(true)
                        .setOnDownloadListener(new OnDownloadListener() {
                            @Override
                            public void start() {
                                // Download progress is shown in one horizontal dialog: downloading
                                // passes each value through, and both done and error close the
                                // dialog.
                                HProgressDialogUtils.showHorizontalProgressDialog(context, "正在下载", false);
                            }

                            @Override
                            public void downloading(int progress) {
                                HProgressDialogUtils.setProgress(progress);
                            }

                            @Override
                            public void done(File apk) {
                                HProgressDialogUtils.cancel();
                            }

                            @Override
                            public void error(Exception e) {
                                HProgressDialogUtils.cancel();
                            }
                        })
                        .setHttpManager(new DefaultDownloadManager()))
                .checkUpdateState();
    }

}
