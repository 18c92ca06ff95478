// Stand-in for the Google Mobile Ads SDK: the ad service is not rebuilt here; no ad is served.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int reason) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
