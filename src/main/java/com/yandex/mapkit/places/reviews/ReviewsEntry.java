/*
 * Pairs an Atom container entry with the review data it wraps, both backed by one native object.
 * The full constructor requires both parts, passes them to native init and caches them with their
 * flags set. The native-handle constructor leaves the flags false, so the synchronized getters
 * fetch each part from native code once and cache it. serialize reads or writes the native form
 * through an Archive.
 */
package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

import com.yandex.mapkit.atom.AtomEntry;

/** Обёртка над {@link com.yandex.mapkit.places.reviews.ReviewSpecificEntry}.

   * См. также:
   * 	 {@link com.yandex.mapkit.places.reviews.ReviewsFeed#entries}
   * 	 {@link com.yandex.mapkit.places.reviews.ReviewsEntrySession.EntryListener#onReviewsEntryReceived}
   * 	 {@link com.yandex.mapkit.places.reviews.ReviewsManager#update} */
public class ReviewsEntry implements com.yandex.runtime.bindings.Serializable {

    private boolean atomEntry__is_initialized = false;
    /** Атомный контейнер для данных отзыва. */
    private AtomEntry atomEntry;
    private boolean content__is_initialized = false;
    /** Данные отзыва. */
    private ReviewSpecificEntry content;

    public ReviewsEntry() {}

    public static String getNativeName() {
        return "yandex::maps::mapkit::places::reviews::Entry";
    }

    /** @param atomEntry
          Атомный контейнер для данных отзыва.
        @param content
          Данные отзыва. */
    public ReviewsEntry(@NonNull AtomEntry atomEntry, @NonNull ReviewSpecificEntry content) {
        // Both fields are required, so either one being null throws IllegalArgumentException
        // before init runs.
        if (atomEntry == null)
            throw new IllegalArgumentException("Required field \"atomEntry\" cannot be null");

        if (content == null)
            throw new IllegalArgumentException("Required field \"content\" cannot be null");
        nativeObject = init(atomEntry,
        content);
    this.atomEntry = atomEntry;
    this.atomEntry__is_initialized = true;
    this.content = content;
    this.content__is_initialized = true;
}

    private static native com.yandex.runtime.NativeObject loadNative(java.nio.ByteBuffer data);
    private native java.nio.ByteBuffer saveNative();

    @Override
    public void serialize(com.yandex.runtime.bindings.Archive archive) {
        // A reader replaces only nativeObject; the cached atomEntry and content and their flags
        // are left untouched.
        if (archive.isReader()) {
            nativeObject = loadNative(archive.add(null));
        } else {
            java.nio.ByteBuffer.allocateDirect(10);
            archive.add(saveNative());
        }
    }

    private native com.yandex.runtime.NativeObject init(AtomEntry atomEntry,
        ReviewSpecificEntry content);

    /**
     * Wraps an existing native handle; neither part is cached until its getter runs.
     */
    private ReviewsEntry(com.yandex.runtime.NativeObject nativeRef) {
        nativeObject = nativeRef;
    }

    private com.yandex.runtime.NativeObject nativeObject;

    private native AtomEntry getAtomEntry__Native();

    @SuppressWarnings("unused")
    @NonNull
    public synchronized AtomEntry getAtomEntry() {
        if (!atomEntry__is_initialized) {
            atomEntry = getAtomEntry__Native();
            atomEntry__is_initialized = true;
        }
        return atomEntry;
    }

    private native ReviewSpecificEntry getContent__Native();

    @SuppressWarnings("unused")
    @NonNull
    public synchronized ReviewSpecificEntry getContent() {
        // Once cached, the same ReviewSpecificEntry instance is returned on every call, so all
        // callers share its own lazily cached fields.
        if (!content__is_initialized) {
            content = getContent__Native();
            content__is_initialized = true;
        }
        return content;
    }

}
