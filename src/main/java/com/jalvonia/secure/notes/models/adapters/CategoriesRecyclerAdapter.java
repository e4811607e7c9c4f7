/*
 * Lists categories as drawer rows, each showing its name, a tinted icon and an item count. The row
 * whose id matches the current navigation code is highlighted. That code is taken from the
 * constructor argument when one is given. Otherwise it comes from the "navigation" preference,
 * falling back to the first entry of navigation_list_codes. Taps and long presses are forwarded to
 * the listeners with the row's adapter position.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;

import java.util.List;

import unnamed.Category;
import unnamed.ThemeHelper;
import android.support.v4.content.ContextCompat;

public final class CategoriesRecyclerAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final List<Category> items;
    private final String selectedNavigationCode;
    /**
     * Package-visible so that CategoryViewHolder can read it through its adapter reference when a
     * click arrives.
     */
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    /**
     * Passes a null navigation code, so the highlighted row follows the saved "navigation"
     * preference.
     */
    public CategoriesRecyclerAdapter(Activity act, List<Category> items, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        this(act, items, null, listener, longClickListener);
    }

    public CategoriesRecyclerAdapter(Activity act, List<Category> items, String selectedNavigationCode, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        this.activity = act;
        this.items = items;
        this.selectedNavigationCode = selectedNavigationCode;
        itemClickListener = listener;
        itemLongClickListener = longClickListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.drawer_list_item, parent, false);

        return new CategoryViewHolder(v, this);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, final int pos) {
        // With no activity there are no resources to read, so the row is left as it was.
        if (activity == null) {
            return;
        }

        Category item = items.get(pos);
        CategoryViewHolder holder = (CategoryViewHolder) vh;

        // The theme is applied on every bind, unlike the card adapter, which applies it at inflate
        // time.
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), holder.catWrapper);
        holder.txtTitle.setText(item.name);
        holder.txtTitle.setTextColor(Color.WHITE);

        String[] navigationArray = activity.getResources().getStringArray(R.array.navigation_list_codes);
        String curMenuCode = MainActivity.class.isAssignableFrom(activity.getClass()) ? ((MainActivity) activity).getCurrentMenuCode() : null;
        String selectedNavigationCodeTmp = selectedNavigationCode != null ? selectedNavigationCode : curMenuCode;
        //set highlighted color for selected item. Set default color for non selected
        String navigationSetting = selectedNavigationCode == null ? AppCustom.getAppPreferences().getString("navigation", navigationArray[0]) : selectedNavigationCodeTmp;
        // The id is compared as a decimal string, so a category with id 3 is highlighted when the
        // code is "3".
        if (navigationSetting.equals(String.valueOf(items.get(pos).id))) {
            holder.catWrapper.setBackgroundColor(ContextCompat.getColor(activity, R.color.highlighted_dark_item));
        } else {
            holder.catWrapper.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_bg));
        }

        //Set icon's color
        if (item.color != null && item.color.length() > 0) {
            // The color string is parsed as a decimal int, not as "#RRGGBB". For example,
            // "16711680" (0xFF0000) gives red. A multiplier of black zeroes the icon's RGB, and
            // the added color becomes the result. mutate keeps the tint from spreading to other
            // users of the same drawable.
            Drawable drawable = holder.imgIcon.getDrawable();
            final LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor("#000000"),
                    Integer.parseInt(item.color));
            drawable.mutate().setColorFilter(colorFilter);
            holder.imgIcon.setImageDrawable(drawable);
        } else {
            // Clearing the filter matters because a recycled row may still carry the previous
            // category's tint.
            holder.imgIcon.getDrawable().mutate().clearColorFilter();
        }

        // The count badge background and visibility are set on every bind, so recycled rows always
        // show the count.
        holder.count.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.category_count_bg));
        holder.count.setText(String.valueOf(item.count));
        holder.count.setVisibility(View.VISIBLE);
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(int position);
    }

    /**
     * Click listeners are attached once, in the constructor. The position is read when the click
     * happens, so rows moved after binding report their current index.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout catWrapper;
        public ImageView imgIcon;
        public TextView txtTitle;
        public TextView count;
        private CategoriesRecyclerAdapter adapter;

        public CategoryViewHolder(View itemView, CategoriesRecyclerAdapter adapter) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;
            catWrapper.setOnClickListener(this);
            catWrapper.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (adapter.itemLongClickListener != null) {
                adapter.itemLongClickListener.onItemLongClicked(getAdapterPosition());
            }
            return true;
        }
    }
}
