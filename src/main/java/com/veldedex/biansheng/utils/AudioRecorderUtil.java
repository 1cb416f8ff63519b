package com.veldedex.biansheng.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an .amr file under veldedex/record on external storage. While recording, the
 * listener hears the level and the elapsed time every 100 ms; stopRecord keeps the file and reports its
 * path, cancelRecord deletes it. The listener is called on the main thread.
 */
public class AudioRecorderUtil {
    private static final long UPDATE_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateStatus = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };
    private MediaRecorder mediaRecorder;
    private String filePath;
    private long startTime;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.audioStatusUpdateListener = listener;
    }

    /**
     * Starts a new recording (a recording still running is ended without a report). If the microphone
     * cannot be opened, nothing is recorded and the later stop or cancel reports nothing.
     */
    public void startRecord() {
        release();
        File folder = new File(Environment.getExternalStorageDirectory(), "veldedex/record");
        folder.mkdirs();
        filePath = new File(folder, System.currentTimeMillis() + ".amr").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        startTime = System.currentTimeMillis();
        updateMicStatus();
    }

    /**
     * Ends the recording, keeps the file and reports onRecordStop(path).
     */
    public void stopRecord() {
        if (release() && audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onRecordStop(filePath);
        }
    }

    /**
     * Ends the recording, deletes the file and reports onRecordCancel.
     */
    public void cancelRecord() {
        if (release()) {
            new File(filePath).delete();
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onRecordCancel();
            }
        }
    }

    /** Stops and frees the recorder; false when none was recording. */
    private boolean release() {
        if (mediaRecorder == null) {
            return false;
        }
        handler.removeCallbacks(updateStatus);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop fails when the recording is too short to hold any data; the file is then empty.
        }
        mediaRecorder.release();
        mediaRecorder = null;
        return true;
    }

    private void updateMicStatus() {
        if (mediaRecorder == null) {
            return;
        }
        int amplitude = mediaRecorder.getMaxAmplitude();
        double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onRecording(db, System.currentTimeMillis() - startTime);
        }
        handler.postDelayed(updateStatus, UPDATE_INTERVAL);
    }

    public interface OnAudioStatusUpdateListener {
        /** Called repeatedly while recording: the level in dB and the time recorded so far in ms. */
        void onRecording(double db, long time);

        void onRecordStop(String filePath);

        void onRecordCancel();
    }
}
