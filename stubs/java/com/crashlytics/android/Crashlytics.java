// Stand-in for com.crashlytics.android.Crashlytics (crash service, not served): reports
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
