// Stand-in for the Maps SDK v3 beta's model.MarkerOptions (not served).
package com.google.android.libraries.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
