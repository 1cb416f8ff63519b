package com.ixdetro.adsdk.update;

/**
 * A tap on the update dialog: 0 the update button, 1 the close button.
 */
public interface OnButtonClickListener {
    void onButtonClick(int id);
}
