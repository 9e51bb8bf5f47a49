// Stand-in for the MapKit SDK's com.yandex.runtime.bindings.Serializable (native SDK, not
// served): a value that writes itself to, or reads itself from, an Archive.
package com.yandex.runtime.bindings;

public interface Serializable {
    void serialize(Archive archive);
}
