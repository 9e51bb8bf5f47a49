// Stand-in for the MapKit SDK's com.yandex.mapkit.places.reviews.Vote (native SDK, not served):
// the current user's vote on a review.
package com.yandex.mapkit.places.reviews;

public enum Vote {
    NONE, POSITIVE, NEGATIVE
}
