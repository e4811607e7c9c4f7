/*
 * Holds the icon, title, count and wrapper views DrawerAdapter caches for each row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DrawerViewHolder {
    ImageView icon;
    TextView title;
    TextView count;
    LinearLayout wrapper;
}
