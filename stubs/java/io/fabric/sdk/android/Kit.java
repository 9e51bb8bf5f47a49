// Stand-in for Fabric's io.fabric.sdk.android.Kit (crash service SDK, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
