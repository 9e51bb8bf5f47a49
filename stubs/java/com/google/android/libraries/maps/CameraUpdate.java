// Stand-in for the Maps SDK v3 beta's CameraUpdate (not served): a camera move that
// GoogleMap.moveCamera applies. Either a target (and maybe a zoom) or bounds to show.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
