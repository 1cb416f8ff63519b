// Stands in for sweet-alert-dialog's SweetAlertDialog (com.cazaea fork, not served): a small dialog with a title
// whose look follows its type: PROGRESS_TYPE shows a progress bar (getProgressHelper), ERROR_TYPE a red mark and
// an OK button that dismisses it; changeAlertType switches the look in place; dismissWithAnimation fades it out
// and then dismisses it (the dismiss listener fires).
package com.cazaea.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int PROGRESS_TYPE = 5;

    private final LinearLayout content;
    private final TextView errorMark;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private final Button confirmButton;
    private final ProgressHelper progressHelper;
    private String titleText;
    private boolean dismissing;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * density);
        content.setPadding(pad, pad, pad, pad);
        content.setMinimumWidth((int) (260 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        errorMark = new TextView(context);
        errorMark.setText("✕");
        errorMark.setTextColor(0xFFF27474);
        errorMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        content.addView(errorMark);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        progressHelper = new ProgressHelper(progressBar);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF575757);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(0, pad / 2, 0, pad / 2);
        content.addView(titleView);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        content.addView(confirmButton);
        setContentView(content);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        changeAlertType(alertType);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /**
     * Only ERROR_TYPE and PROGRESS_TYPE change the look here; any other type leaves just the title
     * and the OK button, while the library draws its own icon for its success, warning and
     * custom-image types.
     */
    public void changeAlertType(int alertType) {
        errorMark.setVisibility(alertType == ERROR_TYPE ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
    }

    public void dismissWithAnimation() {
        if (dismissing) return;
        dismissing = true;
        content.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
