// Stand-in for the Tencent GDT (广点通) ad SDK's com.qq.e.ads.splash.SplashADListener; not the library.
package com.qq.e.ads.splash;

/**
 * Events of one splash: shown (onADPresent), a tick per second (onADTick), clicked, and its end:
 * closed (onADDismissed) or none to show (onNoAD).
 */
public interface SplashADListener {
    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADClicked();

    void onADDismissed();

    void onNoAD(int errorCode);
}
