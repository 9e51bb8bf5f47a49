// Stand-in for android-maps-utils' clustering.ClusterItem: the served library is built on the
// other Maps SDK's LatLng, so this one takes the v3 beta LatLng.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
