// Stands in for IdealRecorder (tech.oom.idealrecorder, not served): records 16-bit PCM with android.media.AudioRecord
// on its own thread into a WAV file at the record file path, until stop() or the maximum record time; reports
// start, data, volume every volume interval of recorded audio, stop, and the file saved (or the error) to its StatusListener on the
// main thread.
package tech.oom.idealrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicBoolean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class IdealRecorder {
    private static final int ERROR_INIT = 1;

    public static class RecordConfig {
        private int audioSource = MediaRecorder.AudioSource.MIC;
        private int sampleRate = 16000;
        private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        public RecordConfig setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public RecordConfig setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public RecordConfig setChannelConfig(int channelConfig) {
            this.channelConfig = channelConfig;
            return this;
        }

        /** Samples are read as 16-bit PCM, the only format the WAV writer handles. */
        public RecordConfig setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }
    }

    private static IdealRecorder instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordConfig config = new RecordConfig();
    private String recordFilePath;
    private long maxRecordTime = 6000;
    private long volumeInterval = 200;
    private StatusListener statusListener;
    private volatile AtomicBoolean active = new AtomicBoolean(false);

    public static synchronized IdealRecorder getInstance() {
        if (instance == null) instance = new IdealRecorder();
        return instance;
    }

    public IdealRecorder setRecordConfig(RecordConfig config) {
        this.config = config;
        return this;
    }

    public IdealRecorder setRecordFilePath(String path) {
        recordFilePath = path;
        return this;
    }

    public IdealRecorder setMaxRecordTime(long ms) {
        maxRecordTime = ms;
        return this;
    }

    public IdealRecorder setVolumeInterval(long ms) {
        volumeInterval = ms;
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener listener) {
        statusListener = listener;
        return this;
    }

    public boolean isRecording() {
        return active.get();
    }

    /** Starts recording; false (and onRecordError) when the microphone can't be opened. */
    public boolean start() {
        if (active.get()) return false;
        final RecordConfig c = config;
        final String path = recordFilePath;
        final StatusListener listener = statusListener;
        final long maxTime = maxRecordTime, interval = volumeInterval;
        int bufferSize = AudioRecord.getMinBufferSize(c.sampleRate, c.channelConfig, c.audioFormat);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(c.audioSource, c.sampleRate, c.channelConfig, c.audioFormat,
                    Math.max(bufferSize, 2048));
        } catch (Exception e) {
            post(listener, new Event() { public void on(StatusListener l) { l.onRecordError(ERROR_INIT, e.toString()); } });
            return false;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            post(listener, new Event() { public void on(StatusListener l) { l.onRecordError(ERROR_INIT, "AudioRecord not initialized"); } });
            return false;
        }
        final AtomicBoolean recording = new AtomicBoolean(true);
        active = recording;
        final int channels = c.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        final short[] buffer = new short[Math.max(bufferSize, 2048) / 2];
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                long dataBytes = 0;
                RandomAccessFile out = null;
                try {
                    File file = new File(path);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    out = new RandomAccessFile(file, "rw");
                    out.setLength(0);
                    out.write(wavHeader(0, c.sampleRate, channels));
                    audioRecord.startRecording();
                    post(listener, new Event() { public void on(StatusListener l) { l.onStartRecording(); } });
                    long samples = 0, lastVolumeAt = 0;
                    while (recording.get()) {
                        final int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read < 0) throw new IOException("AudioRecord read error " + read);
                        byte[] bytes = new byte[read * 2];
                        for (int i = 0; i < read; i++) {
                            bytes[2 * i] = (byte) buffer[i];
                            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                        }
                        out.write(bytes);
                        dataBytes += bytes.length;
                        final short[] data = Arrays.copyOf(buffer, read);
                        post(listener, new Event() { public void on(StatusListener l) { l.onRecordData(data, read); } });
                        samples += read;
                        final long elapsed = samples * 1000 / ((long) c.sampleRate * channels);
                        if (elapsed - lastVolumeAt >= interval) {
                            lastVolumeAt = elapsed;
                            final int volume = volume(data);
                            post(listener, new Event() { public void on(StatusListener l) { l.onRecoding(volume, elapsed); } });
                        }
                        if (elapsed >= maxTime) recording.set(false);
                    }
                    out.seek(0);
                    out.write(wavHeader(dataBytes, c.sampleRate, channels));
                } catch (Exception e) {
                    error = e.toString();
                    recording.set(false);
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                        if (error == null) error = e.toString();
                    }
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException ignored) {
                        // never started
                    }
                    audioRecord.release();
                }
                final String failure = error;
                post(listener, new Event() {
                    public void on(StatusListener l) {
                        l.onStopRecording();
                        if (failure == null) l.onFileSaveSuccess(path);
                        else l.onFileSaveFailed(failure);
                    }
                });
            }
        }, "IdealRecorder").start();
        return true;
    }

    /** Stops recording; the file is finished and reported on the recording thread's way out. */
    public void stop() {
        active.set(false);
    }

    private static int volume(short[] data) {
        if (data.length == 0) return 0;
        double sum = 0;
        for (short s : data) sum += s * s;
        double mean = sum / data.length;
        return mean < 1 ? 0 : (int) (10 * Math.log10(mean));
    }

    private static byte[] wavHeader(long dataBytes, int sampleRate, int channels) {
        long byteRate = (long) sampleRate * channels * 2;
        long riff = dataBytes + 36;
        return new byte[]{'R', 'I', 'F', 'F', (byte) riff, (byte) (riff >> 8), (byte) (riff >> 16), (byte) (riff >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte) channels, 0,
                (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                (byte) (channels * 2), 0, 16, 0, 'd', 'a', 't', 'a',
                (byte) dataBytes, (byte) (dataBytes >> 8), (byte) (dataBytes >> 16), (byte) (dataBytes >> 24)};
    }

    private interface Event {
        void on(StatusListener listener);
    }

    private void post(final StatusListener listener, final Event event) {
        if (listener == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                event.on(listener);
            }
        });
    }
}
