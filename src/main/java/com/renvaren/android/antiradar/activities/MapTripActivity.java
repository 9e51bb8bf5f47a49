/*
 * Shows one recorded trip on a map, along with its length, average speed and danger count. The
 * trip id and the two statistics come from the launching intent; the route points and dangers come
 * from MapTripDatabaseHelper. onCreate only requests the map, and everything else happens in
 * onMapReady once the map exists. The route points are kept in a field because showTrip reads them
 * later, in the map-loaded callback, to fit the camera. Dangers get an icon marker plus a rotated
 * direction overlay, and the route gets start and finish markers plus one blue segment per pair of
 * neighbouring points.
 */
package com.renvaren.android.antiradar.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.database.MapTripDatabaseHelper;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.GroundOverlayOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapTripActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady; every drawing method depends on it being set first.
     */
    GoogleMap googleMap;
    /**
     * Route points in recorded order, with index 0 as the start and the last index as the finish.
     */
    ArrayList<Coordinate> coordinates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_trip);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The work continues in onMapReady once the map is ready, so the map field is null until
        // then.
        mapFragment.getMapAsync(this);

        findViewById(R.id.tripRecordBack).setOnClickListener(v -> finish());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        Intent intent = getIntent();
        // With no id in the intent, 0 is used and the helper is queried with that value.
        long mapTripId = intent.getLongExtra("mapTripId", 0);

        MapTripDatabaseHelper mapTripDatabaseHelper = new MapTripDatabaseHelper(this);

        coordinates = mapTripDatabaseHelper.getCoordinates(mapTripId);
        ArrayList<Danger> dangers = mapTripDatabaseHelper.getDangers(mapTripId);
        Integer averageSpeed = getIntent().getIntExtra("averageSpeed", 0);
        Integer tripLength = getIntent().getIntExtra("tripLength", 0);

        TextView tripLengthTv = findViewById(R.id.tripLengthValue);
        TextView averageSpeedTv = findViewById(R.id.averageSpeedValue);
        TextView dangersSizeTv = findViewById(R.id.dangersSizeValue);
        TextView lengthUnit = findViewById(R.id.lengthUnit);

        // Lengths of 1000 or more are shown in kilometres using integer division, so 2750 shows as
        // 2 km and the fraction is dropped; 999 stays as 999 m.
        if (tripLength >= 1000) {
            lengthUnit.setText(R.string.km);
            tripLength /= 1000;
        } else
            lengthUnit.setText(R.string.m);

        tripLengthTv.setText(String.valueOf(tripLength));
        averageSpeedTv.setText(String.valueOf(averageSpeed));
        dangersSizeTv.setText(String.valueOf(dangers.size()));

        // Dangers are drawn even when the route has too few points to draw.
        drawDangers(dangers);

        // With 0 or 1 points there are no markers, no lines and no camera move, so the map keeps
        // its default view.
        if (coordinates.size() >= 2) {
            LatLng start = new LatLng(coordinates.get(0).getLatitude(), coordinates.get(0).getLongitude());
            LatLng end = new LatLng(coordinates.get(coordinates.size() - 1).getLatitude(), coordinates.get(coordinates.size() - 1).getLongitude());
            showTrip(start, end);

            // Each pass joins point i to point i-1, so n points give n-1 segments; for example, 4
            // points draw segments 1-0, 2-1 and 3-2.
            for (int i = 1; i < coordinates.size(); i++) {
                LatLng one = new LatLng(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude());
                LatLng two = new LatLng(coordinates.get(i - 1).getLatitude(), coordinates.get(i - 1).getLongitude());
                drawPolyline(one, two);
            }
        }
    }

    /**
     * Adds a 2-pixel blue straight segment between the two points; runOnUiThread makes the map
     * call on the main thread even if called from elsewhere.
     */
    public void drawPolyline(LatLng lat1, LatLng lat2) {

        runOnUiThread(() -> googleMap.addPolyline(new PolylineOptions()
                .add(lat1, lat2)
                .width(2)
                .color(Color.BLUE)));
    }

    private void showTrip(LatLng start, LatLng end) {
        // Markers and the bounds-based camera move wait until the map has finished loading, so the
        // map has a size for the padded bounds to fit into.
        googleMap.setOnMapLoadedCallback(() -> {

            Bitmap startBitmap = DrawableManager.getInstance().getDangerBitmap(getResources().getDrawable(R.drawable.trip_start_marker));
            Bitmap finishBitmap = DrawableManager.getInstance().getDangerBitmap(getResources().getDrawable(R.drawable.trip_finish_marker));

            MarkerOptions markerOptionsSrc = new MarkerOptions();
            MarkerOptions markerOptionsDst = new MarkerOptions();

            // The bounds hold every point of the route, so all of it is on screen. The 200 is
            // padding in pixels.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Reads the coordinates field, so it must already hold the route when the map finishes
            // loading.
            for (Coordinate coordinate : coordinates)
                builder.include(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));

            markerOptionsSrc.position(start);
            markerOptionsDst.position(end);

            // Icons are set on the markers after they are added, using bitmaps built before the
            // markers were created.
            Marker startMarker = googleMap.addMarker(markerOptionsSrc);
            Marker finishMarker = googleMap.addMarker(markerOptionsDst);

            startMarker.setIcon(BitmapDescriptorFactory.fromBitmap(startBitmap));
            finishMarker.setIcon(BitmapDescriptorFactory.fromBitmap(finishBitmap));

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
            googleMap.moveCamera(cu);
        });
    }

    public void drawDirection(Danger danger) {
        // Builds the arrow image for the danger's direction type and lays it flat on the map as a
        // ground overlay.
        Bitmap bitmap = DrawableManager.getInstance().getDirectionBitmap(danger.directionType, 0, MapTripActivity.this);
        LatLng position = new LatLng(danger.latitude, danger.longitude);

        // The overlay is 25 metres wide at the danger's position and rotated by its direction;
        // intValue truncates, so 87.9 degrees becomes 87.
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions().
                image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(position, 25)
                .bearing(danger.direction.intValue());

        googleMap.addGroundOverlay(groundOverlayOptions);
    }

    public void drawDangers(ArrayList<Danger> dangers) {

        runOnUiThread(() -> {
            // A null list draws nothing, although the caller has already read its size.
            if (dangers == null)
                return;

            for (int i = 0; i < dangers.size(); i++) {
                Double myLat = MapManager.getInstance().currentCenterLatitude;
                Double myLon = MapManager.getInstance().currentCenterLongitude;

                // Measures from the map centre held by MapManager, not from this trip's route.
                double distance = MapManager.getInstance().getDistance(
                        new LatLng(myLat, myLon), new LatLng(dangers.get(i).latitude, dangers.get(i).longitude)
                );

                // A danger lying exactly at that centre gets neither a marker nor a direction
                // overlay.
                if (distance == 0)
                    continue;

                // The icon depends on the danger type; its direction overlay is added right after
                // the marker.
                Drawable dangerDrawable = DrawableManager.getInstance().getDangerDrawable(MapTripActivity.this, dangers.get(i).type, true);
                Bitmap dangerBitmap = DrawableManager.getInstance().getDangerBitmap(dangerDrawable);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(dangers.get(i).latitude, dangers.get(i).longitude));
                Marker marker = googleMap.addMarker(markerOptions);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(dangerBitmap));
                drawDirection(dangers.get(i));
            }
        });
    }
}
