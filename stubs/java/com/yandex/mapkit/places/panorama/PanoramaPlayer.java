// Stand-in for the MapKit SDK's com.yandex.mapkit.places.panorama.PanoramaPlayer (native, not
// served): keeps the opened panorama id and which controls are enabled; renders nothing.
package com.yandex.mapkit.places.panorama;

public class PanoramaPlayer {
    private String panoramaId;
    private boolean move;
    private boolean rotation;
    private boolean zoom;
    private boolean markers;

    public void openPanorama(String panoramaId) {
        this.panoramaId = panoramaId;
    }

    public String panoramaId() {
        return panoramaId;
    }

    public void enableMove() {
        move = true;
    }

    public void enableRotation() {
        rotation = true;
    }

    public void enableZoom() {
        zoom = true;
    }

    public void enableMarkers() {
        markers = true;
    }

    public boolean moveEnabled() {
        return move;
    }

    public boolean rotationEnabled() {
        return rotation;
    }

    public boolean zoomEnabled() {
        return zoom;
    }

    public boolean markersEnabled() {
        return markers;
    }
}
