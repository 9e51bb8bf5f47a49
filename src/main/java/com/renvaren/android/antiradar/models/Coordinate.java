/*
 * Plain holder of one trip point: a boxed latitude, a boxed longitude and a date string. Each
 * field stays null until its setter runs, so readers must allow for null.
 */
package com.renvaren.android.antiradar.models;

/**
 * One recorded trip point; date is the fix's formatted local time (LocationService.getDateTime).
 */
public class Coordinate {
    private Double latitude;
    private Double longitude;
    private String date;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
