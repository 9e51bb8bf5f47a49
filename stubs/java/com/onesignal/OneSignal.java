// Stand-in for OneSignal's com.onesignal.OneSignal (push service, not served): tags go
// nowhere.
package com.onesignal;

public final class OneSignal {
    private OneSignal() {
    }

    public static void sendTag(String key, String value) {
    }
}
