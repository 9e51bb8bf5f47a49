/*
 * Binds ReviewsManager to native code: all four methods are native and each returns a session
 * object. reviews takes a business id and returns a ReviewSession. reviewTemplate and update each
 * take an EntryListener and return a ReviewsEntrySession. erase takes a CompletionListener and
 * returns a ReviewsEraseSession.
 */
package com.yandex.mapkit.places.reviews.internal;

import androidx.annotation.NonNull;

import com.yandex.mapkit.places.reviews.ReviewSession;
import com.yandex.mapkit.places.reviews.ReviewsEntry;
import com.yandex.mapkit.places.reviews.ReviewsEntrySession;
import com.yandex.mapkit.places.reviews.ReviewsEraseSession;
import com.yandex.mapkit.places.reviews.ReviewsManager;
import com.yandex.runtime.NativeObject;

public class ReviewsManagerBinding implements ReviewsManager {
    protected ReviewsManagerBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @NonNull
    @Override
    public native ReviewSession reviews(@NonNull String businessId);

    @NonNull
    @Override
    public native ReviewsEntrySession reviewTemplate(@NonNull String businessId, @NonNull ReviewsEntrySession.EntryListener completion);

    @NonNull
    @Override
    public native ReviewsEntrySession update(@NonNull ReviewsEntry reviewsEntry, @NonNull ReviewsEntrySession.EntryListener completion);

    @NonNull
    @Override
    public native ReviewsEraseSession erase(@NonNull String businessId, @NonNull ReviewsEraseSession.CompletionListener completion);

    /**
     * Fixed at construction and never read in Java; only the native methods can reach it.
     */
    private final NativeObject nativeObject;
}
