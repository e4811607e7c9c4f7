package unnamed;

/**
 * Contract for list screens: provide the toolbar, reload content, react when ready.
 */
public interface ListController {
    mo getToolbar();
    void refresh();
    void onReady();
}
