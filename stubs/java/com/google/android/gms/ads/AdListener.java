// Stand-in for the Mobile Ads SDK's legacy com.google.android.gms.ads.AdListener (an ad
// service). With the stand-in only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
