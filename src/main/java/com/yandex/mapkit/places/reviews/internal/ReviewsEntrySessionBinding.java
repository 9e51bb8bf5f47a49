/*
 * Binds ReviewsEntrySession to native code, where retry, which takes an EntryListener, and cancel
 * both run natively.
 */
package com.yandex.mapkit.places.reviews.internal;

import androidx.annotation.NonNull;

import com.yandex.mapkit.places.reviews.ReviewsEntrySession;
import com.yandex.runtime.NativeObject;

public class ReviewsEntrySessionBinding implements ReviewsEntrySession {
    protected ReviewsEntrySessionBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void retry(@NonNull EntryListener listener);

    @Override
    public native void cancel();

    /**
     * The only state, fixed at construction and not read by any Java code here.
     */
    private final NativeObject nativeObject;
}
