/*
 * VideoTrip is a plain data holder for a recorded video's path, creation text, address and period.
 */
package com.renvaren.android.antiradar.models;

public class VideoTrip {
    public Long id;
    public String videoPath;
    public String createdAt;
    public String address;
    public Long period;
}
