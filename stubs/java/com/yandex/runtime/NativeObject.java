// Stand-in for the MapKit SDK's com.yandex.runtime.NativeObject (native SDK, not served):
// a plain holder of a native handle.
package com.yandex.runtime;

public class NativeObject {
    private final long handle;

    public NativeObject(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }
}
