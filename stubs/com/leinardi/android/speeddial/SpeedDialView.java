// Stand-in for the speed-dial library's view (com.leinardi.android.speeddial; only AndroidX builds
// are served, the app uses the support library): a main floating button that opens and closes a
// list of labelled action buttons above it and reports which action was clicked.
package com.leinardi.android.speeddial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpeedDialView extends LinearLayout {
    private final FloatingActionButton mainFab;
    private OnActionSelectedListener onActionSelectedListener;
    private boolean open;

    public SpeedDialView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only LinearLayout, so the main button keeps a fixed plus icon. The
     * library also reads its sd attributes for the main button's icons, colours and rotation.
     */
    public SpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        mainFab = new FloatingActionButton(context);
        mainFab.setImageResource(android.R.drawable.ic_input_add);
        mainFab.setOnClickListener(v -> {
            if (open) {
                close(true);
            } else {
                open(true);
            }
        });
        addView(mainFab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public interface OnActionSelectedListener {
        /** True keeps the list open. */
        boolean onActionSelected(SpeedDialActionItem actionItem);
    }

    public FloatingActionButton getMainFab() {
        return mainFab;
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        onActionSelectedListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animate) {
        setOpen(true, animate);
    }

    public void close(boolean animate) {
        setOpen(false, animate);
    }

    /**
     * Rows appear and vanish at once by visibility, and only the main button's rotation is
     * animated, whereas the library animates each action item in and out.
     */
    private void setOpen(boolean open, boolean animate) {
        this.open = open;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainFab) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
        if (animate) {
            mainFab.animate().rotation(open ? 45f : 0f).setDuration(150);
        } else {
            mainFab.setRotation(open ? 45f : 0f);
        }
    }

    /** A row (label and mini button) above the main button; a second item with the same id is not added. */
    public void addActionItem(SpeedDialActionItem item) {
        if (findActionRow(item.getId()) != null) {
            return;
        }
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        row.setTag(item);
        row.setVisibility(open ? VISIBLE : GONE);

        TextView label = new TextView(context);
        label.setText(item.label);
        label.setTextColor(item.labelColor);
        int pad = dp(8);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable labelBackground = new GradientDrawable();
        labelBackground.setColor(item.labelBackgroundColor);
        labelBackground.setCornerRadius(dp(4));
        label.setBackground(labelBackground);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMarginEnd(dp(8));
        row.addView(label, labelParams);

        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setId(item.getId());
        fab.setSize(FloatingActionButton.SIZE_MINI);
        fab.setImageResource(item.fabImageResource);
        fab.setBackgroundTintList(ColorStateList.valueOf(item.fabBackgroundColor));
        row.addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fab.setOnClickListener(v -> onItemClicked(item));
        if (item.labelClickable) {
            label.setOnClickListener(v -> onItemClicked(item));
        }
        // Rows stack upwards: the newest sits right above the main button.
        addView(row, indexOfChild(mainFab), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeActionItemById(int id) {
        View row = findActionRow(id);
        if (row != null) {
            removeView(row);
        }
    }

    private View findActionRow(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof SpeedDialActionItem && ((SpeedDialActionItem) child.getTag()).getId() == id) {
                return child;
            }
        }
        return null;
    }

    private void onItemClicked(SpeedDialActionItem item) {
        boolean keepOpen = onActionSelectedListener != null && onActionSelectedListener.onActionSelected(item);
        if (!keepOpen) {
            close(true);
        }
    }

    /** Shows the main button. */
    public void show(FloatingActionButton.OnVisibilityChangedListener listener) {
        setVisibility(VISIBLE);
        mainFab.show(listener);
    }

    /** Closes the list and hides the main button. */
    public void hide(FloatingActionButton.OnVisibilityChangedListener listener) {
        if (open) {
            close(false);
        }
        mainFab.hide(listener);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
