// Stand-in for the Maps SDK v3 beta's model.GroundOverlay (not served): an image laid on the
// map, kept in its GoogleMap's list until removed.
package com.google.android.libraries.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private final LatLng position;
    private final float width;
    private final float bearing;
    private BitmapDescriptor image;

    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.width = options.width;
        this.bearing = options.bearing;
        this.image = options.image;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getBearing() {
        return bearing;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public void remove() {
        owner.remove(this);
    }
}
