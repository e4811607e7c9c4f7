/*
 * Sets the span count from the width inside the padding whenever layout runs with a new width,
 * then lays out as a normal grid; until the first such layout it has one span.
 */
package com.jalvonia.secure.notes.models.misc;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid whose span count is as many columns of columnWidth pixels as fit in the width (at least one).
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private int lastWidth;

    public AutoFitGridLayoutManager(int columnWidth) {
        super(null, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && width > 0 && width != lastWidth) {
            // Integer division drops the partial column: 1000 px at columnWidth 300 gives 3 spans,
            // and anything under 300 still gives 1.
            setSpanCount(Math.max(1, width / columnWidth));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
