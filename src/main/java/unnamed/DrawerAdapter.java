/*
 * Backs the navigation drawer's list of categories, reusing inflated rows through
 * DrawerViewHolder. Each row shows the category name, a count badge and an icon. The row whose id,
 * compared as text, equals the "navigation" preference gets the selected background. A non-empty
 * category color recolors the icon, and a zero count switches the badge to its empty style. A null
 * list is replaced by an empty one, so the drawer then shows no rows.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.ArrayList;
import java.util.List;

public final class DrawerAdapter extends BaseAdapter {
    private List<Category> items;
    private LayoutInflater inflater;

    public DrawerAdapter(LayoutInflater inflater, ArrayList<Category> items)  {
        this.items = items == null ? new ArrayList<>() : items;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category item = items.get(position);
        DrawerViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            // The theme is applied once at inflation; recycled rows keep it.
            ThemeHelper.applyTheme(AppCustom.getAppPreferences(), convertView);
            holder = new DrawerViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.wrapper = (LinearLayout) convertView.findViewById(R.id.menu_category_item_wrapper);
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        holder.title.setText(item.name);

        // When the "navigation" preference is unset, the first entry of navigation_list_codes
        // counts as selected.
        final String[] navigationCodes = AppCustom.getAppContext().getResources()
                .getStringArray(R.array.navigation_list_codes);

        final String selectedCode = AppCustom.getAppPreferences().getString(
                "navigation", navigationCodes[0]);

        // The id is compared as a string: a category with id 3 is highlighted when the stored
        // preference is "3".
        if (item != null && selectedCode.equals(String.valueOf(item.id))) {
            holder.wrapper.setBackgroundColor(
                    ContextCompat.getColor(
                            convertView.getContext(),
                            R.color.menu_bg_selected));
        } else {
            holder.wrapper.setBackgroundColor(
                    ContextCompat.getColor(
                            convertView.getContext(),
                            R.color.menu_bg_color));
        }

        // The color string is parsed as a decimal int. LightingColorFilter multiplies the RGB
        // channels by black, which zeroes them, then adds that color, so the icon takes the
        // category color while keeping its own alpha. For example, "-16776961" parses to
        // 0xFF0000FF and gives a blue icon.
        if (item.color != null && item.color.length() > 0) {
            final Drawable d = holder.icon.getDrawable();
            LightingColorFilter colorFilter = new LightingColorFilter(
                    Color.parseColor("#000000"),
                    Integer.parseInt(item.color)
            );
            // mutate() keeps the filter from spreading to other drawables loaded from the same
            // resource.
            d.mutate().setColorFilter(colorFilter);
            holder.icon.setImageDrawable(d);
        } else {
            // The filter is cleared so a recycled row does not keep the previous category's tint.
            holder.icon.getDrawable().mutate().clearColorFilter();
        }

        // Manage the count
        if (item.count == 0) {
            // A zero count uses the empty badge style; any other count uses the badge for white
            // backgrounds.
            holder.count.setBackground(
                    ContextCompat.getDrawable(
                            AppCustom.getAppContext(),
                            R.drawable.category_count_bg_empty));
        } else {
            holder.count.setBackground(
                    ContextCompat.getDrawable(
                            AppCustom.getAppContext(),
                            R.drawable.category_count_bg_for_white_bg));
        }

        holder.count.setText(String.valueOf(item.count));
        // The count badge is always shown, including when the count is 0.
        holder.count.setVisibility(View.VISIBLE);

        return convertView;
    }
}
