/*
 * Danger is a map danger point that map clustering can group, since it implements ClusterItem. Its
 * fields are public boxed values, any of which may be null. One constructor builds it from an
 * Android Parcel by reading a fixed sequence of fields; the other leaves every field null.
 * getPosition turns the stored latitude and longitude into the map's LatLng.
 */
package com.renvaren.android.antiradar.models;

import android.os.Parcel;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Danger implements ClusterItem {
    public Long id;
    public Double latitude;
    public Double longitude;
    public Integer type;
    public Integer flags;
    public Integer direction;
    public Integer speedLimit;
    public Integer direction2;
    public Integer directionType;
    public Boolean isVisible = null;
    public Integer creation;
    public String lastConfirmationDate;

    public Danger() {
    }

    /**
     * Each field is read as a presence byte followed by its value: 0 leaves the field null,
     * anything else reads the value. Anything writing such a parcel must use this exact order
     * (latitude, longitude, type, flags, direction, directionType, id, speedLimit, creation).
     * direction2, isVisible and lastConfirmationDate are never read here and keep their defaults.
     */
    protected Danger(Parcel in) {
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            type = null;
        } else {
            type = in.readInt();
        }
        if (in.readByte() == 0) {
            flags = null;
        } else {
            flags = in.readInt();
        }
        if (in.readByte() == 0) {
            direction = null;
        } else {
            direction = in.readInt();
        }
        if (in.readByte() == 0) {
            directionType = null;
        } else {
            directionType = in.readInt();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            speedLimit = null;
        } else {
            speedLimit = in.readInt();
        }
        if (in.readByte() == 0) {
            creation = null;
        } else {
            creation = in.readInt();
        }
    }

    @Override
    public LatLng getPosition() {
        // Both latitude and longitude must be set, because unboxing a null Double here throws
        // NullPointerException.
        return new LatLng(latitude,longitude);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
