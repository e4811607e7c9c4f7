/*
 * Feeds a list of Category objects into drawer rows. A row is inflated and themed only when no
 * recycled view is passed in. Its subviews are looked up once into a DrawerItemHolder kept as the
 * view's tag, and later binds reuse it. Each bind resets the title text, size and typeface and
 * either tints or clears the icon, so recycled rows never keep a previous category's look.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.List;

public final class DrawerListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Category> items;
    private LayoutInflater inflater;
    private int itemLayoutId;
    private final String unusedLabel;

    public DrawerListAdapter(Activity activity, List<Category> items) {
        this(activity, items, (byte) 0);
    }

    private DrawerListAdapter(Activity activity, List<Category> items, byte unused) {
        this.activity = activity;
        this.itemLayoutId = R.layout.drawer_list_item;
        this.items = items;
        this.unusedLabel = null;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever the list changes.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder holder;
        Category item = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
            ThemeHelper.applyTheme(AppCustom.getAppPreferences(), convertView);

            holder = new DrawerItemHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.wrapperView = (LinearLayout) convertView.findViewById(R.id.menu_category_item_wrapper);

            convertView.setTag(holder);
        } else {
            holder = (DrawerItemHolder) convertView.getTag();
        }

        holder.titleView.setText(item.name);

        // COMPLEX_UNIT_PX is used because getDimension already converts the dimension resource to
        // pixels.
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.widget_conf_item_text_size));

        holder.titleView.setTypeface(null, Typeface.NORMAL);
        // item.color holds a decimal integer string, for example "-65536" for opaque red. A
        // LightingColorFilter that multiplies by black and adds that color zeroes the icon's RGB
        // and adds the color, painting the icon flat in it. mutate() gives this view its own
        // drawable state, so the tint does not spread to other drawables sharing the resource.
        if (item.color != null && item.color.length() > 0) {
            Drawable drawable = holder.iconView.getDrawable();
            ColorFilter colorFilter = new LightingColorFilter(Color.parseColor("#000000"), Integer.parseInt(item.color));
            drawable.mutate().setColorFilter(colorFilter);
            holder.iconView.setImageDrawable(drawable);
        } else {
            // Clearing is needed for recycled rows that a tinted category used before.
            holder.iconView.getDrawable().mutate().clearColorFilter();
        }
        return convertView;
    }
}
