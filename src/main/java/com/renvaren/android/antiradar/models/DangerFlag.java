/*
 * DangerFlag maps the integer flag codes 0 to 8 to named constants, and NotAFlag (-1) stands for
 * any other code. Each constant also indexes two string tables by its value to get a text id and
 * an image id. fromInt converts a raw integer back to a constant.
 */
package com.renvaren.android.antiradar.models;

public enum DangerFlag {
    NotAFlag (-1),
    RoadsideControl(0),
    OngoingControl(1),
    LaneControl_Reserved(2),
    LorryControl_Reserved(3),
    CrosswalkControl(4),
    PublicTransportControl(5),
    TrafficLightsControl_Deprecated(6),
    CrossroadControl(7),
    Parking(8);

    private final int value;
    DangerFlag(int value) {
        this.value=value;
    }
    public int getValue() {return value;}

    private final String[] idList={
            "RoadsideControl",
            "PassingControl",
            "LaneControl",
            "LorryControl",
            "CrosswalkControl",
            "PublicTransportControl",
            "CrossroadControl",
            "CrossroadControl",
            "ParkingControl"
    };
    /**
     * The lookup indexes idList by value, so only codes 0 to 8 resolve. For NotAFlag, index -1
     * throws ArrayIndexOutOfBoundsException, and getImageId behaves the same way.
     */
    public String getId() { return idList[this.value]; }

    private final String[] imageIdList={
            "ControlRoadside",
            "ControlOngoing",
            "ControlTiering",
            "ControlLorry",
            "ControlCrosswalk",
            "ControlLane",
            "ControlCrossing",
            "ControlCrossing",
            "ControlParking"
    };
    public String getImageId() { return imageIdList[this.value]; }

    public boolean compare(int flag)
    {
        return this.value==flag;
    }

    /**
     * The lookup scans values() in declaration order and returns the first constant whose value
     * equals flag. Any unmatched integer, for example 9, yields NotAFlag.
     */
    public static DangerFlag fromInt(int flag)
    {
        for (DangerFlag t:DangerFlag.values())
        {
            if (t.compare(flag))
                return t;
        }
        return NotAFlag;
    }
}
