/*
 * Decides from periodic speed and battery readings when to pause work, and tells a single
 * OnChangeListener. It calls onStop(true) for low speed, onStop(false) for low battery, and
 * onStopBackground when background mode is off while MapManager.getAppState() is true.
 * checkActivity is the entry point, and each stop posts a Handler task that, 30 seconds later, may
 * call onStart. Speed samples collect in aSpeeds until the oldest is 30 seconds old; they are then
 * averaged against the user's limit and cleared. The flags behind the getters are shared between
 * checkActivity and those delayed tasks.
 */
package com.renvaren.android.antiradar.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;

public class LowActivityManager {

    public interface OnChangeListener {
        void onStart();

        void onStop(Boolean isLowSpeedOrBattery);

        void onStopBackground();
    }

    private OnChangeListener onChangeListener;

    private static LowActivityManager lowActivityManager;

    public Boolean getLowSpeed() {
        return isLowSpeed;
    }

    public Boolean getLowBattery() {
        return isLowBattery;
    }

    public Boolean getBackgroundStopped() {
        return isBackgroundStopped;
    }

    public void setBackgroundStopped(Boolean backgroundStopped) {
        isBackgroundStopped = backgroundStopped;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private enum SpeedActivity {
        LOW, HIGH
    }

    private enum BatteryStatus {
        LOW, HIGH
    }

    private Boolean isLowSpeed = false,
            isLowBattery = false,
            isBackgroundStopped = false;

    private SpeedActivity speedActivity = SpeedActivity.HIGH;
    private BatteryStatus batteryStatus = BatteryStatus.HIGH;

    private ArrayList<SpeedTime> aSpeeds = new ArrayList<>();

    public static synchronized LowActivityManager getInstance() {
        if (lowActivityManager == null) {
            lowActivityManager = new LowActivityManager();
        }
        return lowActivityManager;
    }

    /**
     * onChangeListener must be set before the first call, since any branch may invoke it. With
     * background mode off while MapManager reports the app as running, the speed and battery
     * checks are skipped.
     */
    public void checkActivity(Double speed, Integer batteryPercent, Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean backgroundState = prefs.getBoolean("backgroundMode", true);
        Boolean antiRadarStart = MapManager.getInstance().getAppState();
        // isBackgroundStopped is set here and otherwise changes only through setBackgroundStopped.
        if (!backgroundState && antiRadarStart) {
            isBackgroundStopped = true;
            onChangeListener.onStopBackground();
        } else {
            tryToChangeGpsBasedOnSpeed(speed, context);
            tryToChangeGpsBasedOnBattery(batteryPercent, context);
        }
    }

    private void tryToChangeGpsBasedOnSpeed(Double speed, Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isUseGps = prefs.getBoolean("speedGpsLocation", false);
        boolean backgroundState = prefs.getBoolean("backgroundMode", true);
        Boolean antiRadarState = MapManager.getInstance().getAppState();
        if (!isUseGps) {
            return;
        }
        // The first sample marks the start of the window. Calls return early until one arrives 30
        // seconds or more after that sample, so every sample taken in that span counts toward the
        // average.
        aSpeeds.add(new SpeedTime(speed));

        Date date = aSpeeds.get(0).speedDate;


        Date nowDate = new Date();

        long duration = nowDate.getTime() - date.getTime();
        if (duration < 30 * 1000) {
            return;
        }
        int speedLimitOfUser = prefs.getInt("speed", 10);
        // Example: samples 8, 12 and 7 average 9, which is at or below the default limit of 10, so
        // speed counts as low. An average exactly equal to the limit also counts as low.
        if (isLowSpeed(aSpeeds, speedLimitOfUser)) {
            isLowSpeed = true;
            speedActivity = SpeedActivity.LOW;
            onChangeListener.onStop(true);
            // new Handler() binds to the calling thread's Looper, so checkActivity must run on a
            // thread that has one, or this throws RuntimeException.
            Handler handler = new Handler();
            // backgroundState and antiRadarState are captured when the task is posted, and the two
            // conditions cannot both hold, so at most one onStart fires. With background mode off
            // and the app running, isLowSpeed still resets, but onStart is not called and
            // speedActivity stays LOW.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLowSpeed = false;
                    if (backgroundState) {
                        speedActivity = SpeedActivity.HIGH;
                        onChangeListener.onStart();
                    }
                    if (!backgroundState && !antiRadarState) {
                        speedActivity = SpeedActivity.HIGH;
                        onChangeListener.onStart();
                    }

                }
            }, 30 * 1000);
        } else {
            speedActivity = SpeedActivity.HIGH;
            isLowSpeed = false;
        }
        // Clearing makes the next sample start a new 30-second window, whether or not speed was
        // low.
        aSpeeds.clear();
    }

    private Double averageOfSpeed(ArrayList<SpeedTime> times) {
        Double sum = 0D;
        // An empty list returns 0, which counts as low for any limit of 0 or more.
        // tryToChangeGpsBasedOnSpeed adds a sample before averaging, so it never passes an empty
        // list. A null speed throws NullPointerException when unboxed here.
        if (!times.isEmpty()) {
            for (SpeedTime speedTime : times) {
                sum += speedTime.speed;
            }
            return sum / times.size();
        }
        return sum;
    }

    private void tryToChangeGpsBasedOnBattery(Integer batteryPercent, Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isUseGps = prefs.getBoolean("batteryGpsLocation", false);
        int levelBattery = prefs.getInt("percent", 10);
        Boolean antiRadarState = MapManager.getInstance().getAppState();
        boolean backgroundState = prefs.getBoolean("backgroundMode", true);
        if (isUseGps) {
            // Each call made while the level is below the threshold (default 10) calls
            // onStop(false) again and posts its own restart 30 seconds later.
            if (batteryPercent < levelBattery) {
                batteryStatus = BatteryStatus.LOW;
                isLowBattery = true;
                onChangeListener.onStop(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLowBattery = false;
                        if (backgroundState) {
                            speedActivity = SpeedActivity.HIGH;
                            onChangeListener.onStart();
                        }
                        if (!backgroundState && !antiRadarState) {
                            speedActivity = SpeedActivity.HIGH;
                            onChangeListener.onStart();
                        }
                    }
                }, 30 * 1000);
            }
        }

    }

    private boolean isLowSpeed(ArrayList<SpeedTime> speeds, int speedLimitOfUser) {
        return averageOfSpeed(speeds) <= speedLimitOfUser;
    }

    private class SpeedTime {
        private Double speed;
        private Date speedDate;

        SpeedTime(Double speed) {
            this.speed = speed;
            this.speedDate = new Date();
        }
    }
}
