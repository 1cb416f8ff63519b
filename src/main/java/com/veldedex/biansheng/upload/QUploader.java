/*
 * Uploads local files through the Qiniu UploadManager, one executor task per file, and reports
 * progress, success and failure to an optional QUploadListener. The constructor builds the
 * UploadManager, a cached thread pool and one UploadOptions that all uploads share. The
 * cancellation signal in those options reads the volatile mIsCancelled flag. startUpload checks
 * its arguments, clears the flag and queues an UploadOneFileRunnable for each path/key pair, and
 * cancelUpload sets the flag for every upload still in flight. Callbacks read the listener field
 * when they fire, and after shutDown the pool rejects new tasks.
 */
package com.veldedex.biansheng.upload;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.tordavia.nethelper.ServerSetting;

public class QUploader {
    private volatile boolean mIsCancelled = false;
    private @Nullable
    QUploadListener qUploadListener = null;
    private @Nullable
    UploadManager mUploadManager;
    private UploadOptions mUploadOptions;
    private ExecutorService mExecutor;

    public QUploader(QUploadSettings settings) {
        if (mUploadManager == null) {
            // The zone passes through serverZone with the same HTTPS flag that useHttps receives,
            // so the upload host and the scheme agree.
            Configuration config = new Configuration.Builder()
                .chunkSize(settings.getChunkSize())
                .putThreshhold(settings.getPutThreshhold())
                .connectTimeout(settings.getConnectTimeout())
                .responseTimeout(settings.getResponseTimeout())
                .zone(serverZone(settings.getZone(), settings.isHttpsEnabled())).useHttps(settings.isHttpsEnabled())
                .build();
            // 重用uploadManager。一般地，只需要创建一个uploadManager对象
            mUploadManager = new UploadManager(config);
        }
        // cached thread pool
        if (mExecutor == null) {
            // A cached pool creates threads on demand, so every queued file can start at once
            // instead of waiting for a fixed number of workers.
            mExecutor = Executors.newCachedThreadPool();
        }
        // 设置取消上传
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The flag is volatile, so a cancelUpload call on another thread is seen by the
                // upload threads that poll this signal.
                return mIsCancelled;
            }
        };
        // 设置上传进度
        UpProgressHandler progressHandler = new UpProgressHandler() {
            // Every upload shares this handler and the single UploadOptions object, so progress
            // for all files arrives through one listener, told apart only by key.
            @Override
            public void progress(String key, double percent) {
                // 这里更新进度
                if (qUploadListener != null) {
                    qUploadListener.onUploadProgress(key, percent);
                }
            }
        };
        // UploadOptions选项初始化
        mUploadOptions = new UploadOptions(settings.getParams(),
                                           null,
                                           false,
                                           progressHandler,
                                           cancellationSignal);
    }

    /**
     * Wraps one file into single-element lists and delegates. A null or empty argument fails with
     * code -1 here, before the list overload runs.
     */
    public void startUpload(@Nullable String filePath, @Nullable String keyFile, @Nullable String token) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(keyFile) || TextUtils.isEmpty(token)) {
            if (qUploadListener != null) {
                qUploadListener.onUploadVideoFailed(-1, "请检查参数");
            }
            return;
        }
        List<String> listFilePath = new ArrayList<>();
        List<String> listFileKey = new ArrayList<>();
        listFilePath.add(filePath);
        listFileKey.add(keyFile);
        startUpload(listFilePath, listFileKey, token);
    }

    public void startUpload(@Nullable List<String> listFilePath,
                            @Nullable List<String> listKeyFile,
                            @Nullable String token) {
        // Cleared before validation. The flag is shared, so this also stops cancelling any upload
        // from an earlier call that is still running.
        mIsCancelled = false;
        // Paths and keys pair by index, so both lists must have the same size. For example, two
        // paths and one key fail with -1 and queue nothing. Two empty lists pass and queue
        // nothing.
        if (listFilePath == null || listKeyFile == null || TextUtils.isEmpty(token)
            || listFilePath.size() != listKeyFile.size()) {
            if (qUploadListener != null) {
                qUploadListener.onUploadVideoFailed(-1, "请检查参数");
            }
            return;
        }
        for (int i = 0; i < listKeyFile.size(); i++) {
            // Each file gets its own pool task, so completion callbacks need not arrive in list
            // order.
            mExecutor.execute(new UploadOneFileRunnable(i, listFilePath.get(i), listKeyFile.get(i), token));
        }
    }

    public void cancelUpload() {
        // 取消信号读取该值，设置为true后会取消上传
        mIsCancelled = true;
    }

    public void setUploadListener(@Nullable QUploadListener listener) {
        qUploadListener = listener;
    }

    public @Nullable QUploadListener getUploadListener() {
        return qUploadListener;
    }

    /**
     * Lets queued and running tasks finish for up to 500 ms, then interrupts them. An interrupt
     * while waiting also forces shutdownNow.
     */
    public void shutDown() {
        try {
            mExecutor.shutdown();
            if (!mExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                mExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // 中断
            mExecutor.shutdownNow();
        }
    }

    /**
     * The zone itself, or with the biansheng.server setting a zone whose up host is that server (the
     * zone's own up host passed through ServerSetting.redirect).
     */
    private static Zone serverZone(@Nullable Zone zone, boolean https) {
        if (zone == null) {
            return null;
        }
        // The empty host string and the trailing "/" are added before redirect and the equality
        // check. When redirect returns the string unchanged, the original zone object is kept.
        String upHost = zone.upHost("", https, null) + "/";
        String redirected = ServerSetting.redirect(upHost);
        if (redirected.equals(upHost)) {
            return zone;
        }
        // Only the raw authority of the redirected URL is kept, as the single up host of a new
        // FixedZone. For example, a URL with host h and port 8080 gives h:8080.
        return new FixedZone(new String[]{URI.create(redirected).getRawAuthority()});
    }

    //上传完成的callback，每个文件上传完成后都会执行一次
    private UpCompletionHandler mUpLoadCompletionHandler = new UpCompletionHandler() {
        // Runs once per file. With no listener set the result is dropped, and a non-OK
        // ResponseInfo passes its statusCode and error as the failure code and message.
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (qUploadListener == null) {
                return;
            }
            if (info.isOK()) {
                qUploadListener.onUploadVideoSuccess(key, response);
            } else {
                qUploadListener.onUploadVideoFailed(info.statusCode, info.error);
            }
        }
    };

    /**
     * Carries one file's path, key and token to the pool. mOrder is stored but run never reads it.
     */
    private class UploadOneFileRunnable implements Runnable {
        int mOrder; //第几个文件
        String mFilePath;
        String mFileKey;
        String mUploadToken;

        UploadOneFileRunnable(int order, String filePath, String keyFile, String token) {
            mOrder = order;
            mFilePath = filePath;
            mFileKey = keyFile;
            mUploadToken = token;
        }

        @Override
        public void run() {
            if (mUploadManager != null) {
                // put receives the shared completion handler and UploadOptions, so every file
                // reports through the same listener and obeys the same cancel flag.
                mUploadManager.put(mFilePath, mFileKey, mUploadToken, mUpLoadCompletionHandler,
                                   mUploadOptions);
            }
        }
    }
}
