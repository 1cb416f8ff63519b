// Stand-in for Google AdMob's com.google.android.gms.ads.AdRequest (play-services-ads); not the library.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
