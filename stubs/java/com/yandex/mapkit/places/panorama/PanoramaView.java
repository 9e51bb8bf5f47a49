// Stand-in for the MapKit SDK's com.yandex.mapkit.places.panorama.PanoramaView (native panorama
// renderer, not served): a plain View that holds a PanoramaPlayer.
package com.yandex.mapkit.places.panorama;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
    private final PanoramaPlayer player = new PanoramaPlayer();

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaPlayer getPlayer() {
        return player;
    }
}
