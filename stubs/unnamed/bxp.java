// Stand-in for the speed-dial library's SpeedDialActionItem (bxp) and its Builder (bxp.a)
// (com.leinardi.android.speeddial, not served here): one action of a SpeedDialView.
package unnamed;

public class bxp {
    /** The action's id. */
    public final int a;
    public final int fabImageResource;
    public final String label;
    public final int fabBackgroundColor;
    public final int labelColor;
    public final int labelBackgroundColor;
    public final boolean labelClickable;

    private bxp(a builder) {
        a = builder.id;
        fabImageResource = builder.fabImageResource;
        label = builder.e;
        fabBackgroundColor = builder.g;
        labelColor = builder.h;
        labelBackgroundColor = builder.i;
        labelClickable = builder.j;
    }

    public static class a {
        private final int id;
        private final int fabImageResource;
        /** Label. */
        public String e;
        /** Fab background colour. */
        public int g;
        /** Label colour. */
        public int h;
        /** Label background colour. */
        public int i;
        /** Label clickable. */
        public boolean j = true;

        public a(int id, int fabImageResource) {
            this.id = id;
            this.fabImageResource = fabImageResource;
        }

        /** build(). */
        public bxp a() {
            return new bxp(this);
        }
    }
}
