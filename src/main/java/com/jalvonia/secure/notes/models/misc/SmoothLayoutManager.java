/*
 * A plain LinearLayoutManager built from the context alone, so it is vertical and not reversed; it
 * adds no behaviour of its own.
 */
package com.jalvonia.secure.notes.models.misc;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout; smoothScrollToPosition animates to the item.
 */
public class SmoothLayoutManager extends LinearLayoutManager {

    public SmoothLayoutManager(Context context) {
        super(context);
    }
}
