/*
 * Holds a page of reviews, an Atom feed container plus its list of ReviewsEntry items, backed by a
 * native object. The full constructor rejects a null container or list, hands both to native init
 * and caches them. The native-handle constructor caches nothing, so each synchronized getter calls
 * native code once and keeps the result. serialize loads or saves the native form through an
 * Archive.
 */
package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

import com.yandex.mapkit.atom.AtomFeed;

import java.util.List;

/** Список отзывов. */
public class ReviewsFeed implements com.yandex.runtime.bindings.Serializable {

    private boolean atomFeed__is_initialized = false;
    /** Атомный контейнер. */
    private AtomFeed atomFeed;
    private boolean entries__is_initialized = false;
    /** Список атомных отзывов {@link com.yandex.mapkit.places.reviews.ReviewsEntry}. */
    private List<ReviewsEntry> entries;

    public ReviewsFeed() {}

    public static String getNativeName() {
        return "yandex::maps::mapkit::places::reviews::Feed";
    }

    /** @param atomFeed
          Атомный контейнер.
        @param entries
          Список атомных отзывов {@link com.yandex.mapkit.places.reviews.ReviewsEntry}. */
    public ReviewsFeed(@NonNull AtomFeed atomFeed, @NonNull List<ReviewsEntry> entries) {
        if (atomFeed == null)
            throw new IllegalArgumentException("Required field \"atomFeed\" cannot be null");

        // An empty entries list is accepted; only null is rejected.
        if (entries == null)
            throw new IllegalArgumentException("Required field \"entries\" cannot be null");
        nativeObject = init(atomFeed,
        entries);
    this.atomFeed = atomFeed;
    this.atomFeed__is_initialized = true;
    this.entries = entries;
    this.entries__is_initialized = true;
}

    private static native com.yandex.runtime.NativeObject loadNative(java.nio.ByteBuffer data);
    private native java.nio.ByteBuffer saveNative();

    @Override
    public void serialize(com.yandex.runtime.bindings.Archive archive) {
        // Reading swaps in a native object built from the archive's buffer; writing adds the
        // buffer produced by saveNative.
        if (archive.isReader()) {
            nativeObject = loadNative(archive.add(null));
        } else {
            java.nio.ByteBuffer.allocateDirect(10);
            archive.add(saveNative());
        }
    }

    private native com.yandex.runtime.NativeObject init(AtomFeed atomFeed,
        List<ReviewsEntry> entries);

    private ReviewsFeed(com.yandex.runtime.NativeObject nativeRef) {
        nativeObject = nativeRef;
    }

    private com.yandex.runtime.NativeObject nativeObject;

    private native AtomFeed getAtomFeed__Native();

    @SuppressWarnings("unused")
    @NonNull
    public synchronized AtomFeed getAtomFeed() {
        if (!atomFeed__is_initialized) {
            atomFeed = getAtomFeed__Native();
            atomFeed__is_initialized = true;
        }
        return atomFeed;
    }

    private native List<ReviewsEntry> getEntries__Native();

    @SuppressWarnings("unused")
    @NonNull
    public synchronized List<ReviewsEntry> getEntries() {
        // The first uncached call fetches the list from native code. For example, a feed made with
        // the full constructor returns its own list here and never calls getEntries__Native.
        if (!entries__is_initialized) {
            entries = getEntries__Native();
            entries__is_initialized = true;
        }
        return entries;
    }

}
