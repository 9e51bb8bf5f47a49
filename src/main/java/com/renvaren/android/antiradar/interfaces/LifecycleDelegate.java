/*
 * Callbacks for the app moving to background or foreground.
 */
package com.renvaren.android.antiradar.interfaces;

public interface LifecycleDelegate {
    void onAppBackgrounded();
    void onAppForegrounded();
}
