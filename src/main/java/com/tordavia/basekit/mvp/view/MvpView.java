package com.tordavia.basekit.mvp.view;

/**
 * Marker for the view side of a screen; a presenter is attached to one MvpView.
 */
public interface MvpView {
}
