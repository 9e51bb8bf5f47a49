/*
 * Defines a cancellable request for one review's data; the result arrives through an EntryListener
 * as either the entry or an error.
 */
package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

/**
 * Запрос данных отзыва.
 */
public interface ReviewsEntrySession
{
    public interface EntryListener {
        void onReviewsEntryReceived(@NonNull ReviewsEntry result);
        void onReviewsEntryError(@NonNull com.yandex.runtime.Error error);
    }

    /**
     * Отменяет запрос.
     */
    void cancel();

    /**
     * Перезапрашивает данные отзыва.
     */
    void retry(@NonNull EntryListener entriesListener);
}
