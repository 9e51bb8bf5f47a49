/*
 * NewDanger is a plain data holder: a danger's position, type, direction type and speed limit,
 * plus a second coordinate pair.
 */
package com.renvaren.android.antiradar.models;

public class NewDanger {
    public Double latitude;
    public Double longitude;
    public Integer type;
    public Integer directionType;
    public Double myLatitude;
    public Double myLongitude;
    public Integer speedLimit;
}
