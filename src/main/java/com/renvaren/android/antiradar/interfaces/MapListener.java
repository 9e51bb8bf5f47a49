/*
 * Contract for a map host: redraw the map, recolor a danger's direction, and expose center point,
 * trip state and SQLCipher database.
 */
package com.renvaren.android.antiradar.interfaces;

import com.renvaren.android.antiradar.models.Danger;
import com.google.android.libraries.maps.model.LatLng;

import net.sqlcipher.database.SQLiteDatabase;

public interface MapListener {
    void updateMap();
    void changeDirectionColor(Danger danger, int color);
    LatLng getCenterPoint();
    Boolean isStartTrip();
    SQLiteDatabase getDatabase();
}
