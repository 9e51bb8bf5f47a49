/*
 * DangerTypeDistance is a plain data holder: an id, a danger type, starting and ending times, and
 * three lists of dates and distances. It has no behaviour.
 */
package com.renvaren.android.antiradar.models;

import java.util.ArrayList;

public class DangerTypeDistance {
    public long id;
    public Integer dangerType;
    public long startingDate;
    public long endingDate;
    public ArrayList<Long> distanceDates;
    public ArrayList<Double> activeDangerDistances;
    public ArrayList<Integer> distances;

}
