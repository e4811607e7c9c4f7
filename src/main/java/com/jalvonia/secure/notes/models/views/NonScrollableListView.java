/*
 * A ListView measured at the height of all its rows so a scrolling parent does the scrolling;
 * adjustHeight can also fix the height by measuring every row through the adapter, for use after
 * the rows change.
 */
package com.jalvonia.secure.notes.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that shows all its rows at full height inside a scrolling parent (the drawer).
 */
public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context) {
        super(context);
    }

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST size that fits in a MeasureSpec, whose top two bits hold the mode,
        // lets the list measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Sets the height to the sum of the rows' heights and the dividers, after an adapter change.
     */
    public void adjustHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED);
        int height = 0;
        // Each row is built fresh by the adapter with no recycled view, measured with no height
        // limit, and then dropped.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, this);
            row.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Dividers sit only between rows: 3 rows of 48 px with a 2 px divider give 144 + 4 =
            // 148, and an empty adapter gives 0. Without layout params only a relayout is
            // requested.
            params.height = height + getDividerHeight() * Math.max(0, adapter.getCount() - 1);
            setLayoutParams(params);
        }
        requestLayout();
    }
}
