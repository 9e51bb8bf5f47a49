// Stand-in for the Mobile Ads SDK's com.google.android.gms.ads.MobileAds (an ad service):
// nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
