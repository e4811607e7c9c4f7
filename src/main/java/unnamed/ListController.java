package unnamed;

import android.support.v7.view.ActionMode;

/**
 * Contract for list screens: provide the action mode, reload content, react when ready.
 */
public interface ListController {
    ActionMode getActionMode();
    void refresh();
    void onReady();
}
