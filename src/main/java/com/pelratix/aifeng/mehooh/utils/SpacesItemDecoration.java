/*
 * RecyclerView item decoration that gives every item the same inset, in pixels, on all four sides.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space px around each item of a RecyclerView.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adjacent items each add their own inset, so the gap between two items is twice space.
        outRect.set(space, space, space, space);
    }
}
