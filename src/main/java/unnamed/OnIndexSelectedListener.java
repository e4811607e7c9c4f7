package unnamed;

// Responds to an item being selected by its index.
public interface OnIndexSelectedListener {
    /**
     * index is the position of the selected item in its list.
     */
    void onIndexSelected(int index);
}
