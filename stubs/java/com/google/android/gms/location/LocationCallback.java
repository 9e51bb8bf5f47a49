// Stand-in for Play services' com.google.android.gms.location.LocationCallback (its served
// client needs the Play services app of a phone).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
