// Stand-in for Google Mobile Ads: the listener that AdView and InterstitialAd tell.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
