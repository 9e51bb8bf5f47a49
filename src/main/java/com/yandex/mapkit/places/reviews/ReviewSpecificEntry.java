/*
 * Holds one review's data (business id, text, snippet, rating, vote counts, the user's vote, tags
 * and status), backed by a native object. Each field is paired with an is_initialized flag. The
 * full constructor fills every field and sets every flag, while the native-handle constructor
 * leaves all flags false, so each synchronized getter fetches its value from native code on the
 * first call and caches it. serialize moves the native form through an Archive as a ByteBuffer.
 */
package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Данные отзыва.
 *
 * * См. также:
 * 	 {@link com.yandex.mapkit.places.reviews.ReviewsEntry#content}
 */
public class ReviewSpecificEntry implements com.yandex.runtime.bindings.Serializable {

    /**
     * This flag becomes true once businessId holds its final value, either from the constructor or
     * from the first native fetch; every field below follows the same pattern.
     */
    private boolean businessId__is_initialized = false;
    /** Идентификатор организации. */
    private String businessId;
    private boolean descriptionText__is_initialized = false;
    /** Текст отзыва. */
    private String descriptionText;
    private boolean snippet__is_initialized = false;
    /** Короткий фрагмент отзыва. */
    private String snippet;
    private boolean rating__is_initialized = false;
    /** Оценка отзыва. */
    private Float rating;
    private boolean positive__is_initialized = false;
    /** Количество голосов "за". */
    private Integer positive;
    private boolean negative__is_initialized = false;
    /** Количество голосов "против". */
    private Integer negative;
    private boolean userVote__is_initialized = false;
    /** Голос текущего пользователя. */
    private Vote userVote;
    private boolean tag__is_initialized = false;
    /** Список тегов. */
    private List<Tag> tag;
    private boolean status__is_initialized = false;
    /** Статус отзыва. */
    private Status status;

    /**
     * Leaves all flags false and nativeObject null; after a reader-mode serialize loads a native
     * object, the getters fetch their values from it lazily.
     */
    public ReviewSpecificEntry() {}

    public static String getNativeName() {
        return "yandex::maps::mapkit::places::reviews::ReviewSpecificEntry";
    }

    /** @param businessId
         Идентификатор организации.
        @param descriptionText
         Текст отзыва.
        @param snippet
         Короткий фрагмент отзыва.
        @param rating
         Оценка отзыва.
        @param positive
         Количество голосов "за".
        @param negative
         Количество голосов "против".
        @param userVote
         Голос текущего пользователя.
        @param tag
         Список тегов.
        @param status
         Статус отзыва. */
    public ReviewSpecificEntry(@NonNull String businessId, @Nullable String descriptionText, @Nullable String snippet, @Nullable Float rating, @Nullable Integer positive, @Nullable Integer negative, @Nullable Vote userVote, @NonNull List<Tag> tag, @Nullable Status status) {
        // businessId and tag are the only required fields; a null here throws
        // IllegalArgumentException before init is ever called.
        if (businessId == null)
            throw new IllegalArgumentException("Required field \"businessId\" cannot be null");

        if (tag == null)
            throw new IllegalArgumentException("Required field \"tag\" cannot be null");
        // Native init receives all nine values, including nulls for the optional ones, and its
        // result becomes nativeObject.
        nativeObject = init(businessId,
        descriptionText,
        snippet,
        rating,
        positive,
        negative,
        userVote,
        tag,
        status);
    // Because each argument is cached with its flag set, the getters return exactly these values
    // without calling native code, and a null optional argument comes back as null.
    this.businessId = businessId;
    this.businessId__is_initialized = true;
    this.descriptionText = descriptionText;
    this.descriptionText__is_initialized = true;
    this.snippet = snippet;
    this.snippet__is_initialized = true;
    this.rating = rating;
    this.rating__is_initialized = true;
    this.positive = positive;
    this.positive__is_initialized = true;
    this.negative = negative;
    this.negative__is_initialized = true;
    this.userVote = userVote;
    this.userVote__is_initialized = true;
    this.tag = tag;
    this.tag__is_initialized = true;
    this.status = status;
    this.status__is_initialized = true;
}

    /**
     * Used only by serialize: loadNative rebuilds a handle from a buffer, and saveNative writes
     * the current native object into one.
     */
    private static native com.yandex.runtime.NativeObject loadNative(java.nio.ByteBuffer data);
    private native java.nio.ByteBuffer saveNative();

    @Override
    public void serialize(com.yandex.runtime.bindings.Archive archive) {
        // A reader replaces nativeObject with one loaded from the buffer the archive yields; a
        // writer adds the buffer from saveNative. Only the handle changes, and cached fields and
        // flags keep what they held.
        if (archive.isReader()) {
            nativeObject = loadNative(archive.add(null));
        } else {
            java.nio.ByteBuffer.allocateDirect(10);
            archive.add(saveNative());
        }
    }

    private native com.yandex.runtime.NativeObject init(String businessId,
        @Nullable String descriptionText,
        @Nullable String snippet,
        @Nullable Float rating,
        @Nullable Integer positive,
        @Nullable Integer negative,
        @Nullable Vote userVote,
        List<Tag> tag,
        @Nullable Status status);

    /**
     * Wraps an existing native handle with every flag false, so each getter asks native code on
     * its first use.
     */
    private ReviewSpecificEntry(com.yandex.runtime.NativeObject nativeRef) {
        nativeObject = nativeRef;
    }

    /**
     * Set by init, by loadNative in serialize, or by the handle constructor; it stays null after
     * the no-argument constructor.
     */
    private com.yandex.runtime.NativeObject nativeObject;

    private native String getBusinessId__Native();

    @SuppressWarnings("unused")
    @NonNull
    public synchronized String getBusinessId() {
        // Runs under the instance lock, so two threads never both fetch; the first uncached call
        // asks native code and later calls return the cached reference.
        if (!businessId__is_initialized) {
            businessId = getBusinessId__Native();
            businessId__is_initialized = true;
        }
        return businessId;
    }

    private native String getDescriptionText__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized String getDescriptionText() {
        // A null from the native getter is cached too, because the flag is set regardless, so
        // later calls return null without another native call.
        if (!descriptionText__is_initialized) {
            descriptionText = getDescriptionText__Native();
            descriptionText__is_initialized = true;
        }
        return descriptionText;
    }

    private native String getSnippet__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized String getSnippet() {
        if (!snippet__is_initialized) {
            snippet = getSnippet__Native();
            snippet__is_initialized = true;
        }
        return snippet;
    }

    private native Float getRating__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized Float getRating() {
        // The rating is a boxed Float that the constructor accepts as null, so callers must check
        // it for null before unboxing.
        if (!rating__is_initialized) {
            rating = getRating__Native();
            rating__is_initialized = true;
        }
        return rating;
    }

    private native Integer getPositive__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized Integer getPositive() {
        // Vote counts are boxed Integers that may be null, like the rating.
        if (!positive__is_initialized) {
            positive = getPositive__Native();
            positive__is_initialized = true;
        }
        return positive;
    }

    private native Integer getNegative__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized Integer getNegative() {
        if (!negative__is_initialized) {
            negative = getNegative__Native();
            negative__is_initialized = true;
        }
        return negative;
    }

    private native Vote getUserVote__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized Vote getUserVote() {
        if (!userVote__is_initialized) {
            userVote = getUserVote__Native();
            userVote__is_initialized = true;
        }
        return userVote;
    }

    private native List<Tag> getTag__Native();

    @SuppressWarnings("unused")
    @NonNull
    public synchronized List<Tag> getTag() {
        // Returns the cached reference itself, either the constructor's list or the native result,
        // so later getTag calls see any change made to it.
        if (!tag__is_initialized) {
            tag = getTag__Native();
            tag__is_initialized = true;
        }
        return tag;
    }

    private native Status getStatus__Native();

    @SuppressWarnings("unused")
    @Nullable
    public synchronized Status getStatus() {
        // A constructor given a null status returns null here without ever calling
        // getStatus__Native.
        if (!status__is_initialized) {
            status = getStatus__Native();
            status__is_initialized = true;
        }
        return status;
    }

}
