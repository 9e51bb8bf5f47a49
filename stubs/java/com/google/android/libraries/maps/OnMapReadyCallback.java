// Stand-in for the Maps SDK v3 beta's OnMapReadyCallback (com.google.android.libraries.maps,
// not served).
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
