/*
 * Callbacks a settings dialog uses on its host: hide tabs, apply language, map type and day mode,
 * and report trip state.
 */
package com.renvaren.android.antiradar.interfaces;

import android.content.res.Configuration;

public interface SettingsDialogListener {
    void hideTabs();
    void updateBase();
    void disableBackgroundMode();
    void changeLanguage(Configuration configuration);
    void changeMapType(Boolean isDefault);
    void changeDayMode(Boolean isOnDay);
    Boolean onTrip();
}
