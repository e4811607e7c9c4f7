/*
 * A GridView that measures itself at the height of all its rows and writes that height into its
 * layout params, so the parent scroll view does the scrolling instead of the grid.
 */
package com.jalvonia.secure.notes.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that takes the full height of its rows instead of scrolling, so it can sit inside the
 * note's scroll view.
 */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the grid measure all of its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Storing the measured height in the layout params keeps later passes at full height; this
        // needs the view to have layout params, that is, to sit inside a parent.
        getLayoutParams().height = getMeasuredHeight();
    }
}
