// Stands in for HDMediaPlayer's MediaPlayerHelper (not served): one shared android.media.MediaPlayer that plays
// an asset and reports to its callback, on the main thread: PREPARE when ready (then it starts), INFO (what, extra),
// PROGRESS (percent played, an Integer) every progress interval while playing, COMPLETE at the end,
// ERROR (what, extra) from the player, EXCEPTION (the exception) when the asset can't be opened.
// Under Robolectric the asset is an fd data source: ShadowMediaPlayer plays it only when MediaInfo is registered
// for it (ShadowMediaPlayer.setMediaInfoProvider or addMediaInfo with DataSource.toDataSource(fd, offset, length)).
package com.yhd.hdmediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class MediaPlayerHelper {
    public enum CallBackState {
        PREPARE, INFO, PROGRESS, COMPLETE, ERROR, EXCEPTION
    }

    public interface MediaPlayerHelperCallBack {
        void onCallBack(CallBackState state, MediaPlayerHelper helper, Object... args);
    }

    private static MediaPlayerHelper instance;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerHelperCallBack callBack;
    private int progressInterval = 100;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!mediaPlayer.isPlaying()) return;
            int duration = mediaPlayer.getDuration();
            report(CallBackState.PROGRESS, duration > 0 ? mediaPlayer.getCurrentPosition() * 100 / duration : 0);
            handler.postDelayed(this, progressInterval);
        }
    };

    public static synchronized MediaPlayerHelper getInstance() {
        if (instance == null) instance = new MediaPlayerHelper();
        return instance;
    }

    private MediaPlayerHelper() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                report(CallBackState.PREPARE);
                mp.start();
                handler.removeCallbacks(progressTick);
                handler.post(progressTick);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                report(CallBackState.INFO, what, extra);
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTick);
                report(CallBackState.COMPLETE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTick);
                report(CallBackState.ERROR, what, extra);
                return true;
            }
        });
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public MediaPlayerHelper setProgressInterval(int ms) {
        progressInterval = ms;
        return this;
    }

    public MediaPlayerHelper setMediaPlayerHelperCallBack(MediaPlayerHelperCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /** Stops whatever plays and plays the asset at assetPath (e.g. "catSound/x.mp3"); false if it can't be opened. */
    public boolean playAsset(Context context, String assetPath) {
        handler.removeCallbacks(progressTick);
        try {
            mediaPlayer.reset();
            AssetFileDescriptor fd = context.getAssets().openFd(assetPath);
            try {
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                closeQuietly(fd);
            }
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            report(CallBackState.EXCEPTION, e);
            return false;
        }
    }

    /** The data source holds its own reference; a failure to close the asset's descriptor changes nothing here. */
    private static void closeQuietly(AssetFileDescriptor fd) {
        try {
            fd.close();
        } catch (Exception ignored) {
        }
    }

    private void report(final CallBackState state, final Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(state, args);
                }
            });
            return;
        }
        if (callBack != null) callBack.onCallBack(state, this, args);
    }
}
