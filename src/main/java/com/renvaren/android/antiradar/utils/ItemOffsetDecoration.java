/*
 * Gives every RecyclerView item the same pixel inset on all four sides, so two neighbouring items
 * end up twice the offset apart.
 */
package com.renvaren.android.antiradar.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the same offset in pixels on every side of each item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The inset is the same for every position, so the first and last items also keep it from
        // the list edges.
        outRect.set(offset, offset, offset, offset);
    }
}
