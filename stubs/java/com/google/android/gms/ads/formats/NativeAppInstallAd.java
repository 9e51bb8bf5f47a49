// Stand-in for the Mobile Ads SDK's legacy formats.NativeAppInstallAd (an ad service); with the
// stand-in none is ever loaded.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
