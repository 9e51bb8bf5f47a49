package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

/**
 * Запрос списка отзывов.
 */
public interface ReviewSession
{
    /**
     * Receives the result of fetchNextPage: either a page of reviews or the error that ended the
     * request.
     */
    public interface ReviewListener {
        void onReviewsFeedReceived(@NonNull ReviewsFeed result);
        void onReviewsFeedError(@NonNull com.yandex.runtime.Error error);
    }

    /**
     * Отменяет запрос.
     */
    void cancel();

    /**
     * Проверяет наличие дополнительной страницы с отзывами.
     */
    boolean hasNextPage();

    /**
     * Запрашивает следующую страницу отзывов.
     */
    void fetchNextPage(@NonNull ReviewListener reviewsListener);
}
