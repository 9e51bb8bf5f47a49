/*
 * Data holder for one trip, read and written through getters and setters, except
 * dangerTypeDistances, which has no accessors.
 */
package com.renvaren.android.antiradar.models;

import java.util.ArrayList;

/**
 * A saved map trip or video trip. Every field is a reference type and stays null until assigned;
 * createdDate is null for trips saved before it existed, which then show dateTime instead.
 */
public class Trip {
    private Long id;
    private Integer averageSpeed;
    private Integer length;
    private String address;
    private String dateTime;
    private Long period;
    private Long createdDate;
    /**
     * Video file of a video trip.
     */
    public String path;
    /**
     * Recorded speed values for the trip; null until setSpeeds is called.
     */
    private ArrayList<Integer> speeds;
    /**
     * Kept beside speeds; nothing in this class checks that the two lists have the same length.
     */
    private ArrayList<Long> speedDates;
    /**
     * Public and without accessors, so callers read and assign it directly.
     */
    public ArrayList<DangerTypeDistance> dangerTypeDistances;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(Integer averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Reads the same field that is also public, so a direct assignment to path is seen here too.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change the trip.
     */
    public ArrayList<Integer> getSpeeds() {
        return speeds;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setSpeeds(ArrayList<Integer> speeds) {
        this.speeds = speeds;
    }

    public ArrayList<Long> getSpeedDates() {
        return speedDates;
    }

    public void setSpeedDates(ArrayList<Long> speedDates) {
        this.speedDates = speedDates;
    }
}
