// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), not served here. No
// ad is ever loaded, so none is ever shown.
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
