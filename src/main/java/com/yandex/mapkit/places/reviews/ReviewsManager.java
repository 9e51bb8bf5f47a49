package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

/** Основной интерфейс для работы с отзывами. */
public interface ReviewsManager
{


    /** Получение списка отзывов об организации.
     * @param businessId Идентификатор организации.
     * @return Сессия запроса списка отзывов. */
    @NonNull ReviewSession reviews(@NonNull String businessId);


    /** Получение данных шаблона отзыва.
     * @param businessId Идентификатор организации.
     * @param listener Слушатель результата запроса.
     * @return Сессия запроса. */
    @NonNull ReviewsEntrySession reviewTemplate(@NonNull String businessId, @NonNull ReviewsEntrySession.EntryListener listener);


    /** Отправка отзыва.
     * @param entry Содержимое отзыва.
     * @param listener Слушатель результата запроса.
     * @return Сессия запроса. */
    @NonNull ReviewsEntrySession update(@NonNull ReviewsEntry entry, @NonNull ReviewsEntrySession.EntryListener listener);


    /** Удаление отзыва.
     * @param businessId Идентификатор организации.
     * @param listener Слушатель результата запроса.
     * @return Сессия запроса. */
    @NonNull ReviewsEraseSession erase(@NonNull String businessId, @NonNull ReviewsEraseSession.CompletionListener listener);

}
