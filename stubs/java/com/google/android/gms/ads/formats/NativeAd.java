// Stand-in for the Mobile Ads SDK's legacy formats.NativeAd (an ad service): the base of the
// native ad formats; with the stand-in none is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
