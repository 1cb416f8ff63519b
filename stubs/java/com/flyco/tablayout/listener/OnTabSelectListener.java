// Stands in for FlycoTabLayout's listener.OnTabSelectListener (not served for android.support):
// a tap on another tab selects it, a tap on the selected tab reselects it.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
