/*
 * Caches one drawer row's icon, count, title and wrapper views, stored as the row's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DrawerItemHolder {
    ImageView iconView;
    TextView countView;
    TextView titleView;
    LinearLayout wrapperView;
}
