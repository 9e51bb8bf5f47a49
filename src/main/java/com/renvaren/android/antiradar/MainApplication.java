/*
 * Keeps MapManager informed of whether any activity is started. The app counts as backgrounded
 * from creation until the first activity starts, and again whenever the started count drops back
 * to zero. Activity lifecycle callbacks registered in onCreate drive onAppForegrounded and
 * onAppBackgrounded, which are the only places the state changes after start-up. WorkManager is
 * given a default configuration through Configuration.Provider.
 */
package com.renvaren.android.antiradar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.renvaren.android.antiradar.interfaces.LifecycleDelegate;
import com.renvaren.android.antiradar.manager.MapManager;

/**
 * Tells MapManager whether the app is in the background (no activity started) or in the
 * foreground, and configures WorkManager, whose own start-up provider sits in a library manifest.
 */
public class MainApplication extends Application implements LifecycleDelegate, Configuration.Provider {

    /**
     * Number of activities between onActivityStarted and onActivityStopped. Counting starts rather
     * than resumes means a switch between two activities, where the new one starts before the old
     * one stops, never passes through zero.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // No activity has started yet, so the app begins in the background state.
        MapManager.getInstance().setAppState(true);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Post-increment compares the old value, so only the step from 0 to 1 foregrounds
                // the app.
                if (startedActivities++ == 0) {
                    onAppForegrounded();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Pre-decrement compares the new value, so only the step from 1 to 0, when the
                // last started activity stops, backgrounds the app.
                if (--startedActivities == 0) {
                    onAppBackgrounded();
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    @Override
    public void onAppBackgrounded() {
        MapManager.getInstance().setAppState(true);
    }

    @Override
    public void onAppForegrounded() {
        MapManager.getInstance().setAppState(false);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
