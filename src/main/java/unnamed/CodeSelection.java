/*
 * Holds only the DrawerListener contract, through which a screen sets or clears the drawer's
 * active code.
 */
package unnamed;

/**
 * Selection of the active code (category id) of the shown note screen.
 */
public final class CodeSelection {

    /**
     * Implemented by the activity hosting the drawer: sets or resets the code of the shown list or
     * note.
     */
    public interface DrawerListener {
        void setActiveCodeById(int id);

        void resetActiveCode();
    }
}
