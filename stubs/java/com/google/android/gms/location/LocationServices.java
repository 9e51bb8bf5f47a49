// Stand-in for Play services' com.google.android.gms.location.LocationServices (its served
// client needs the Play services app of a phone).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
