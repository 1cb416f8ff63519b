/*
 * Runs one apk download at a time as a started service. onStartCommand reads the entity,
 * configuration and path from the UpdateManager singleton, builds the file name, and hands the
 * transfer to the configuration's download manager along with a listener. That listener mirrors
 * each stage into an optional progress notification and forwards it to the app's
 * OnDownloadListener. Both done and error go through finish, which removes the notification,
 * clears the downloading flag and stops the service. A start that arrives while a download runs is
 * ignored.
 */
package com.ixdetro.adsdk.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;

/**
 * Downloads the apk of UpdateManager's entity with the configured download manager into the
 * manager's download path, reports the progress to the configuration's OnDownloadListener (and as
 * a notification when asked), then stops.
 */
public class UpdateService extends Service {

    private static final String CHANNEL_ID = "sdk_update";
    /**
     * One id is used both to post every progress update and to cancel it in finish, so each update
     * replaces the same notification instead of stacking new ones.
     */
    private static final int NOTIFICATION_ID = 0x5d4;

    /**
     * Set when a download is handed off and cleared only in finish. It lives in this service
     * instance, so it guards repeated starts while the service is alive.
     */
    private boolean downloading;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloading) {
            return START_NOT_STICKY;
        }
        downloading = true;
        UpdateManager manager = UpdateManager.getInstance();
        UpdateEntity entity = manager.getUpdateEntity();
        // A missing configuration falls back to a default one, so none of the reads below start
        // from null.
        final UpdateConfiguration configuration = manager.getConfiguration() == null
                ? new UpdateConfiguration() : manager.getConfiguration();
        // A null or empty path falls back to the folder name JDownload.
        String dir = TextUtils.isEmpty(manager.getDownloadPath()) ? "JDownload" : manager.getDownloadPath();
        // Example: package com.example.app with version name 1.2 gives com.example.app_1.2.apk,
        // and an empty version name gives com.example.app.apk.
        String apkName = getPackageName() + (TextUtils.isEmpty(entity.getVerName()) ? "" : "_" + entity.getVerName()) + ".apk";
        if (!configuration.isBreakpointDownload()) {
            // Without breakpoint download an earlier file is never reused.
            new File(new File(Environment.getExternalStorageDirectory(), dir), apkName).delete();
        }
        // Null when notifications are off. showProgress then does nothing, while finish still
        // cancels the id.
        final NotificationCompat.Builder notification = configuration.isShowNotification()
                ? notification(manager.getSmallIcon()) : null;

        // finish, and with it stopSelf, is reached only from the done or error callbacks below.
        configuration.getHttpManager().download(entity.getFileUrl(), dir, apkName, new OnDownloadListener() {
            @Override
            public void start() {
                showProgress(notification, 0);
                if (configuration.getOnDownloadListener() != null) {
                    configuration.getOnDownloadListener().start();
                }
            }

            @Override
            public void downloading(int progress) {
                showProgress(notification, progress);
                if (configuration.getOnDownloadListener() != null) {
                    configuration.getOnDownloadListener().downloading(progress);
                }
            }

            @Override
            public void done(File apk) {
                // finish runs before the app's listener, so the notification is already gone when
                // done is forwarded.
                finish();
                if (configuration.getOnDownloadListener() != null) {
                    configuration.getOnDownloadListener().done(apk);
                }
            }

            @Override
            public void error(Exception e) {
                finish();
                if (configuration.getOnDownloadListener() != null) {
                    configuration.getOnDownloadListener().error(e);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private NotificationCompat.Builder notification(int smallIcon) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O on. The channel is created on each download with
            // the same id.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(smallIcon == -1 ? getApplicationInfo().icon : smallIcon)
                .setContentTitle("正在下载新版本")
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    private void showProgress(@Nullable NotificationCompat.Builder notification, int progress) {
        if (notification != null) {
            // The maximum is 100, so progress is read as a percentage: 45 fills the bar to 45
            // percent.
            notification.setProgress(100, progress, false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification.build());
        }
    }

    private void finish() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        downloading = false;
        stopSelf();
    }
}
