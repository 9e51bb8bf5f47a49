/*
 * Binds the ReviewSession interface to native code: fetchNextPage, hasNextPage and cancel have no
 * Java body and run natively.
 */
package com.yandex.mapkit.places.reviews.internal;

import androidx.annotation.NonNull;

import com.yandex.mapkit.places.reviews.ReviewSession;
import com.yandex.runtime.NativeObject;

public class ReviewSessionBinding implements ReviewSession {
    protected ReviewSessionBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void fetchNextPage(@NonNull ReviewListener listener);

    @Override
    public native boolean hasNextPage();

    @Override
    public native void cancel();

    /**
     * Set once by the constructor and never read in Java; only the native methods can reach it.
     */
    private final NativeObject nativeObject;
}
