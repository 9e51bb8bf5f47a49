// Stand-in for the MapKit SDK's com.yandex.mapkit.atom.AtomEntry (native SDK, not served): the
// atom container of one review entry, used here only as a type.
package com.yandex.mapkit.atom;

public class AtomEntry {
}
