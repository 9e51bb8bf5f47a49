/*
 * Enumerates three trip kinds: map trip, video trip and ad.
 */
package com.renvaren.android.antiradar.enums;

public enum TripType {
    MAP_TRIP, VIDEO_TRIP, AD
}
