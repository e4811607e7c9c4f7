package unnamed;

import android.support.v7.view.ActionMode;

/**
 * Contract for list screens: provide the toolbar, reload content, react when ready.
 */
public interface ListController {
    ActionMode getToolbar();
    void refresh();
    void onReady();
}
