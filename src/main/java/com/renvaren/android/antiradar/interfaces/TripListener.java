/*
 * Receives trip data: single coordinates while in the foreground, a batch of coordinates for
 * background trips, and foreground dangers.
 */
package com.renvaren.android.antiradar.interfaces;

import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;

import java.util.ArrayList;

public interface TripListener {
    void drawForegroundTrip(Coordinate in);
    void drawBackgroundTrip(ArrayList<Coordinate> coordinateList);
    void passForegroundTripDangers(Danger danger);
}
