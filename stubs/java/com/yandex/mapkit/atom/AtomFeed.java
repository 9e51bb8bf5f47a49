// Stand-in for the MapKit SDK's com.yandex.mapkit.atom.AtomFeed (native SDK, not served): the
// atom container of a review feed, used here only as a type.
package com.yandex.mapkit.atom;

public class AtomFeed {
}
