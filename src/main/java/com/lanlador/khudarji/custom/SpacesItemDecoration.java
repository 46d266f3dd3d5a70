/*
 * Adds the same pixel inset on all four sides of every item in the RecyclerView it is attached to.
 */
package com.lanlador.khudarji.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space, in pixels, around each item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbours each keep their own inset, so the gap doubles: 8 px gives 16 px between items
        // but 8 px at the edges.
        outRect.set(space, space, space, space);
    }
}
