/*
 * Screen kinds; MirrorSpeedFragment broadcasts MIRROR's name as the screen type.
 */
package com.renvaren.android.antiradar.enums;

public enum CurrentScreen {
    MAP, MIRROR, VIDEO
}
