// Stand-in for the MapKit SDK's com.yandex.mapkit.places.reviews.Status (native SDK, not
// served): a review's status, used here only as a type.
package com.yandex.mapkit.places.reviews;

public enum Status {
}
