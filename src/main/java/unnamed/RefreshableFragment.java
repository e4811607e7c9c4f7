/*
 * A screen that can reload its shown data when asked.
 */
package unnamed;

/**
 * A screen of the main container that the drawer refreshes when it opens.
 */
public interface RefreshableFragment {
    void refresh();
}
