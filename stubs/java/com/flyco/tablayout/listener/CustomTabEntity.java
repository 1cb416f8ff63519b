// Stands in for FlycoTabLayout's listener.CustomTabEntity (not served for android.support): one tab of a CommonTabLayout.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
