// Stand-in for the MapKit SDK's com.yandex.runtime.Error (native SDK, not served): the type
// that session listeners receive on failure.
package com.yandex.runtime;

public interface Error {
}
