// Stand-in for Play services' com.google.android.gms.location.LocationRequest (its served
// client needs the Play services app of a phone).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Fixes always come from the GPS provider, so the priority changes nothing.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
