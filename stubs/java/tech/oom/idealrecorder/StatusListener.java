// Stands in for IdealRecorder's StatusListener (not served): what an IdealRecorder reports, on the main thread.
package tech.oom.idealrecorder;

public interface StatusListener {
    void onStartRecording();

    void onRecordData(short[] data, int length);

    /** The volume (dB of the last buffer's mean square) every volume interval, with the ms recorded so far. */
    void onRecoding(int volume, long currentTime);

    void onRecordError(int code, String errorMsg);

    void onFileSaveFailed(String error);

    void onFileSaveSuccess(String fileUri);

    void onStopRecording();
}
