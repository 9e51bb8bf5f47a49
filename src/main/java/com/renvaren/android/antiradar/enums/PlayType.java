/*
 * Enumerates three signal play kinds: after a danger, at it, before it.
 */
package com.renvaren.android.antiradar.enums;

public enum PlayType {
    SIGNAL_AFTER_DANGER, SIGNAL_DANGER, signalBeforeDanger
}
