/*
 * Binds ReviewsEraseSession to native code, where retry, which takes a CompletionListener, and
 * cancel both run natively.
 */
package com.yandex.mapkit.places.reviews.internal;

import androidx.annotation.NonNull;

import com.yandex.mapkit.places.reviews.ReviewsEraseSession;
import com.yandex.runtime.NativeObject;

public class ReviewsEraseSessionBinding implements ReviewsEraseSession {
    protected ReviewsEraseSessionBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void retry(@NonNull CompletionListener listener);

    @Override
    public native void cancel();

    /**
     * The only state, fixed at construction and not read by any Java code here.
     */
    private final NativeObject nativeObject;
}
