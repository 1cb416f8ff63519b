// Stands in for sweet-alert-dialog's ProgressHelper (not served): the progress shown by a PROGRESS_TYPE
// SweetAlertDialog, 0 to 100; it spins until the first value is set.
package com.cazaea.sweetalert;

import android.widget.ProgressBar;

public class ProgressHelper {
    private final ProgressBar bar;
    private float progress;

    ProgressHelper(ProgressBar bar) {
        this.bar = bar;
        bar.setMax(100);
        bar.setIndeterminate(true);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        bar.setIndeterminate(false);
        bar.setProgress(Math.round(progress));
    }
}
