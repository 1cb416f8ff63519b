/*
 * Builder.build packs the url, directory, file name, progress step and broadcast flag into Intent
 * extras, leaves any listener in the static LISTENERS map under the url, and starts the service.
 * onStartCommand takes that listener back out, stores the settings and runs a DownloadTask. The
 * task's onPreExecute, onProgressUpdate and onPostExecute run on the main thread and call start,
 * update and then success or error. Each of these sends a local broadcast when enabled and
 * notifies the listener. success and error end with stopSelf, and onDestroy then cancels the task
 * and drops the intent and listener. startDownload is set once and never cleared here, so one
 * service instance runs at most one download.
 */
package com.ixdetro.adsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.veldedex.biansheng.utils.AppUtils;
import com.tordavia.nethelper.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one file at a time to external storage (storeDir) and opens the installer for an
 * apk. Progress goes out as local broadcasts (ACTION) when asked and to the UpdateProgressListener
 * given to the Builder. A start while a download runs is ignored.
 */
public class DownloadService extends Service {
    /**
     * Intent extra keys written by Builder.build and read by onStartCommand; the raw url under
     * DURL is also the LISTENERS key.
     */
    private static final String DURL = "downloadUrl";
    private static final String STORE_DIR = "storeDir";
    private static final String STORE_FILE_NAME = "storeFileName";
    /**
     * Public extra keys of the ACTION broadcast, read by receivers to get the status code and
     * percent.
     */
    public static final String PROGRESS = "progress";
    public static final String STATUS = "status";
    public static final String ACTION = "me.download.DOWNLOAD_APP";
    private static final String UPDATE_PROGRESS = "updateProgress";
    private static final String IS_SEND_BROADCAST = "isSendBroadcast";
    /**
     * Values sent under STATUS: progress while running, success at the end, and error, which also
     * carries progress -1.
     */
    public static final int UPDATE_PROGRESS_STATUS = 0;
    public static final int UPDATE_SUCCESS_STATUS = 1;
    public static final int UPDATE_ERROR_STATUS = -1;
    /**
     * Default and smallest allowed progress step; start also sends it as the first progress value.
     */
    public static final int UPDATE_NUMBER_SIZE = 1;
    public static final String TAG = DownloadService.class.getSimpleName();
    private String storeDir;
    /**
     * Progress step in percent; update only reports a value that is more than this above
     * lastProgressNumber.
     */
    private int updateProgress;
    private boolean isSendBroadcast;
    private LocalBinder localBinder = new LocalBinder();
    /**
     * Last percent passed to broadcasts and the listener; starts at 0.
     */
    private int lastProgressNumber;
    private LocalBroadcastManager localBroadcastManager;
    private Intent localIntent;
    private DownloadTask downloadTask;
    /**
     * Set by the first usable start command so that later commands do not start a second task.
     */
    private boolean startDownload;
    private UpdateProgressListener updateProgressListener;

    /**
     * Listeners from Builder.build, by download url, until the service takes them.
     */
    private static final Map<String, UpdateProgressListener> LISTENERS = new HashMap<>();

    /**
     * Empty binder, so bound clients get no methods; progress comes only through broadcasts and
     * the listener.
     */
    public class LocalBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is removed from the map even while a download runs, so a second build for
        // the same url loses its listener.
        if (intent != null) {
            UpdateProgressListener listener;
            synchronized (LISTENERS) {
                listener = LISTENERS.remove(intent.getStringExtra(DURL));
            }
            // Only an idle service adopts the listener; a running download keeps the listener it
            // started with.
            if (!startDownload) {
                updateProgressListener = listener;
            }
        }
        if (!startDownload && intent != null) {
            startDownload = true;
            // The url goes through ServerSetting.redirect before use, while the map key above is
            // the url as given.
            String downloadUrl = ServerSetting.redirect(intent.getStringExtra(DURL));
            storeDir = intent.getStringExtra(STORE_DIR);
            String storeFileName = intent.getStringExtra(STORE_FILE_NAME);
            updateProgress = intent.getIntExtra(UPDATE_PROGRESS, UPDATE_NUMBER_SIZE);
            isSendBroadcast = intent.getBooleanExtra(IS_SEND_BROADCAST, false);
            // Must come before execute, because execute runs onPreExecute at once and start then
            // needs localIntent.
            buildBroadcast();
            downloadTask = new DownloadTask(this);
            downloadTask.execute(downloadUrl, storeFileName);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            // cancel(true) interrupts the worker, and AsyncTask skips onPostExecute for a
            // cancelled task, so no success or error runs after destroy.
            downloadTask.cancel(true);
        }
        localIntent = null;
        updateProgressListener = null;
        super.onDestroy();
    }

    /**
     * The manager and the reused intent exist only when broadcasts were asked for.
     */
    private void buildBroadcast() {
        if (!isSendBroadcast) return;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localIntent = new Intent(ACTION);
    }

    private void sendLocalBroadcast(int status, int progress) {
        // The localIntent check also stops sending after onDestroy has set it to null.
        if (!isSendBroadcast || localIntent == null) return;
        localIntent.putExtra(STATUS, status);
        localIntent.putExtra(PROGRESS, progress);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Picks the target folder. With storage mounted and storeDir "app/dl", the result is "app/dl"
     * under the external storage root. With storage mounted and no storeDir, it is "download" in
     * the external cache. Otherwise it is "download" in the internal cache. The folder is created
     * if missing, and the mkdirs result is not checked.
     */
    private static File getDownloadDir(DownloadService downloadService) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (downloadService.storeDir != null) {
                file = new File(Environment.getExternalStorageDirectory(), downloadService.storeDir);
            } else {
                file = new File(downloadService.getExternalCacheDir(), "download");
            }
        } else {
            file = new File(downloadService.getCacheDir(), "download");
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    private void start() {
        sendLocalBroadcast(UPDATE_PROGRESS_STATUS, UPDATE_NUMBER_SIZE);
        if (updateProgressListener != null) {
            updateProgressListener.start();
        }
    }

    private void update(int progress) {
        // Example with step 1 from 0: 1 is skipped because 1 - 0 is not greater than 1, 2 is sent,
        // 3 is skipped and 4 is sent. A final value can be filtered out, but success then sends
        // 100.
        if (progress - lastProgressNumber > updateProgress) {
            lastProgressNumber = progress;
            sendLocalBroadcast(UPDATE_PROGRESS_STATUS, progress);
            if (updateProgressListener != null) {
                updateProgressListener.update(progress);
            }
        }
    }

    /**
     * Order: broadcast 100, tell the listener, pass an apk to the installer, then stop the
     * service.
     */
    private void success(String apkPath) {
        sendLocalBroadcast(UPDATE_SUCCESS_STATUS, 100);
        if (updateProgressListener != null) {
            updateProgressListener.success();
        }
        // Files with other extensions stay in the folder and nothing opens them.
        if(apkPath.endsWith(".apk")){
            AppUtils.installApp(getApplicationContext(),apkPath);
        }
        stopSelf();
    }

    private void error() {
        sendLocalBroadcast(UPDATE_ERROR_STATUS, -1);
        if (updateProgressListener != null) {
            updateProgressListener.error();
        }
        stopSelf();
    }

    /**
     * Static, and holding the service only weakly, so the task keeps no strong reference to it.
     * Each callback skips its work when the service is gone. The params are the url and the file
     * name, and the result is the absolute path or null.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {
        private WeakReference<DownloadService> serviceReference;

        DownloadTask(DownloadService downloadService) {
            serviceReference = new WeakReference<>(downloadService);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DownloadService downloadService = serviceReference.get();
            if (downloadService != null) {
                downloadService.start();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = params[0];
            String storeFileName = params[1];
            // No file name means no target, so the task returns null and error follows.
            if (storeFileName == null) {
                return null;
            }
            File file = new File(getDownloadDir(serviceReference.get()), storeFileName);
            File parentFile = file.getParentFile();
            // The file name may contain folders, so its parent is created as well.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                httpURLConnection.setConnectTimeout(20 * 1000);
                httpURLConnection.setReadTimeout(20 * 1000);
                // Only a 200 response downloads; any other code falls through to return null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int totalLength = httpURLConnection.getContentLength();
                    // A file whose size equals the reported length counts as complete and is
                    // returned without downloading, so success and the install still run. A file
                    // of any other size is deleted and downloaded again from the start.
                    if (file.exists()) {
                        if (totalLength == file.length()) {
                            return file.getAbsolutePath();
                        } else {
                            file.delete();
                        }
                    }
                    file.createNewFile();
                    inputStream = httpURLConnection.getInputStream();
                    // false truncates instead of appending.
                    fileOutputStream = new FileOutputStream(file, false);
                    byte[] buffer = new byte[1024 * 4];
                    int len;
                    int total = 0;
                    while ((len = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                        total += len;
                        // Example: 1,048,576 of 4,194,304 bytes gives 104,857,600 / 4,194,304 =
                        // 25. The long multiply keeps total * 100 from overflowing an int once
                        // total passes about 21 MB.
                        int progress = (int) (total * 100L / totalLength);
                        // Called for each 4 KiB chunk; update then drops values that fall below
                        // the step.
                        publishProgress(progress);
                    }
                    return file.getAbsolutePath();
                }
            } catch (Exception e) {
                // Timeouts, I/O errors and bad urls all end here and reach return null, which
                // leads to error.
                e.printStackTrace();
            } finally {
                // Also runs on the early returns above, where the streams may still be null.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            DownloadService downloadService = serviceReference.get();
            if (downloadService != null) {
                downloadService.update(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String apkPath) {
            super.onPostExecute(apkPath);
            DownloadService downloadService = serviceReference.get();
            if (downloadService != null) {
                // A null path means failure, so error is called; any path means success.
                if (apkPath != null) {
                    downloadService.success(apkPath);
                } else {
                    downloadService.error();
                }
            }
        }
    }

    public static class Builder {
        private String downloadUrl;
        private String storeDir;
        private String fileName;
        /**
         * Defaults to the smallest step, so update reports a value only when it is at least 2
         * above the last one.
         */
        private int updateProgress = UPDATE_NUMBER_SIZE;
        private boolean isSendBroadcast;
        private UpdateProgressListener updateProgressListener;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            // The url is both the download source and the LISTENERS key, so null is refused here.
            if (downloadUrl == null) {
                throw new NullPointerException("downloadUrl == null");
            }
            return new Builder(downloadUrl);
        }

        public Builder setUpdateProgress(int updateProgress) {
            if (updateProgress < UPDATE_NUMBER_SIZE) {
                throw new IllegalArgumentException("updateProgress < " + UPDATE_NUMBER_SIZE);
            }
            this.updateProgress = updateProgress;
            return this;
        }

        public Builder setStoreFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setStoreDir(String storeDir) {
            this.storeDir = storeDir;
            return this;
        }

        public Builder setIsSendBroadcast(boolean isSendBroadcast) {
            this.isSendBroadcast = isSendBroadcast;
            return this;
        }

        public Builder setUpdateProgressListener(UpdateProgressListener updateProgressListener) {
            this.updateProgressListener = updateProgressListener;
            return this;
        }

        /**
         * The listener is stored before startService so that onStartCommand can take it. If two
         * builds with the same url run before the service takes the listener, the later listener
         * replaces the earlier one.
         */
        public void build(Context context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
            Intent intent = new Intent();
            intent.setClass(context, DownloadService.class);
            intent.putExtra(DURL, downloadUrl);
            intent.putExtra(STORE_DIR, storeDir);
            intent.putExtra(STORE_FILE_NAME, fileName);
            intent.putExtra(UPDATE_PROGRESS, updateProgress);
            intent.putExtra(IS_SEND_BROADCAST, isSendBroadcast);
            if (updateProgressListener != null) {
                synchronized (LISTENERS) {
                    LISTENERS.put(downloadUrl, updateProgressListener);
                }
            }
            context.startService(intent);
        }
    }
}
