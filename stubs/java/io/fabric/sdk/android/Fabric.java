// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash service SDK, not served): starts
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
