// Stand-in for the Maps SDK v3 beta's Projection (not served): a simple linear mapping around
// the camera target, the target at the centre of the map view, 256 * 2^zoom pixels per 360
// degrees.
package com.google.android.libraries.maps;

import android.graphics.Point;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double perDegree = 256 * Math.pow(2, camera.zoom) / 360;
        double dx = (latLng.longitude - camera.target.longitude) * perDegree;
        double dy = (camera.target.latitude - latLng.latitude) * perDegree;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }
}
