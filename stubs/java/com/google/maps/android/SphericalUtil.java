// Stand-in for android-maps-utils' SphericalUtil: the served library is built on the other
// Maps SDK's LatLng, so this one takes the v3 beta LatLng.
package com.google.maps.android;

import com.google.android.libraries.maps.model.LatLng;

public final class SphericalUtil {
    private SphericalUtil() {
    }

    /**
     * Initial bearing of the great-circle path from one point to the other, in degrees clockwise
     * from north, within [-180, 180).
     */
    public static double computeHeading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.toDegrees(Math.atan2(
                Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return heading >= 180 ? heading - 360 : heading;
    }
}
