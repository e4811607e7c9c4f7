// Stand-in for the speed-dial library's SpeedDialActionItem and its Builder
// (com.leinardi.android.speeddial, not served here): one action of a SpeedDialView.
package com.leinardi.android.speeddial;

public class SpeedDialActionItem {
    private final int id;
    public final int fabImageResource;
    public final String label;
    public final int fabBackgroundColor;
    public final int labelColor;
    public final int labelBackgroundColor;
    public final boolean labelClickable;

    private SpeedDialActionItem(Builder builder) {
        id = builder.id;
        fabImageResource = builder.fabImageResource;
        label = builder.label;
        fabBackgroundColor = builder.fabBackgroundColor;
        labelColor = builder.labelColor;
        labelBackgroundColor = builder.labelBackgroundColor;
        labelClickable = builder.labelClickable;
    }

    public int getId() {
        return id;
    }

    /**
     * The label, colours and clickability are public fields here, whereas the library's Builder
     * sets them through setLabel, setFabBackgroundColor and similar methods.
     */
    public static class Builder {
        private final int id;
        private final int fabImageResource;
        public String label;
        public int fabBackgroundColor;
        public int labelColor;
        public int labelBackgroundColor;
        public boolean labelClickable = true;

        public Builder(int id, int fabImageResource) {
            this.id = id;
            this.fabImageResource = fabImageResource;
        }

        public SpeedDialActionItem create() {
            return new SpeedDialActionItem(this);
        }
    }
}
