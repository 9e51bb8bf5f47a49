package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

/** Запрос стирания данных об отзыве.

 * См. также:
   * {@link com.yandex.mapkit.places.reviews.ReviewsManager#erase} */
public interface ReviewsEraseSession
{
    /**
     * Reports the end of an erase request. Success carries no data; failure carries an error.
     */
    interface CompletionListener {
        void onReviewsEraseCompleted();
        void onReviewsEraseError(@NonNull com.yandex.runtime.Error error);
    }

    /** Отменяет запрос. */
    void cancel();

    /** Перезапрашивает стирание отзыва. */
    void retry(@NonNull CompletionListener completionListener);
}
