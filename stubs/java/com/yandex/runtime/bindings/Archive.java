// Stand-in for the MapKit SDK's com.yandex.runtime.bindings.Archive (native SDK, not served).
// One archive both writes and reads: each add returns the value to keep (the given one when
// writing, the stored one when reading).
package com.yandex.runtime.bindings;

import java.nio.ByteBuffer;

public interface Archive {
    boolean isReader();

    int add(int value);

    String add(String value, boolean optional);

    ByteBuffer add(ByteBuffer value);
}
