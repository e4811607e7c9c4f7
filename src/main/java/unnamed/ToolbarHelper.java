/*
 * Moves a Toolbar with RecyclerView scrolling. onScrolled shifts the toolbar up or down by each
 * vertical delta, keeping its translation between minus its height and 0, and hides a floating
 * action button. When scrolling goes idle, onScrollStateChanged animates the toolbar fully in or
 * out and shows the button again. A static ScrollState is shared by every listener and by
 * showToolbar, which zeroes its offset. Elevation 14 is applied while content lies under the
 * toolbar and removed at the top or when hidden, only on Lollipop and later.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;

public final class ToolbarHelper {

    /**
     * Unlike the listener, this sets elevation 14 even when the list is at its top.
     */
    public static void showToolbar(Toolbar toolbar, boolean animate) {
        if (toolbar == null) return;
        ToolbarScrollListener.scrollState.offset = 0;
        if (animate) {
            toolbar
                    .animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(180);
        } else {
            toolbar.setTranslationY(0);
        }
        if (DeviceCapabilities.isLollipopOrLater()) {
            toolbar.setElevation(14.0f);
        }
    }

    public final static class ToolbarScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Static, so there is one instance for all listeners and for showToolbar.
         */
        public static ScrollState scrollState = new ScrollState();
        private Toolbar toolbar;
        private FloatingActionButton fab;

        public ToolbarScrollListener(Toolbar toolbar, FloatingActionButton fab) {
            this.toolbar = toolbar;
            // Assigning through this still writes the static field, so each new listener resets
            // the state that every other listener reads.
            this.scrollState = new ScrollState();
            this.fab = fab;
        }

        /* Any non-zero value gives the toolbar an elevation
         * of 14, zero removes the elevation. */
        private void setToolbarElevation(float value) {
            if (DeviceCapabilities.isLollipopOrLater()) {
                toolbar.setElevation(value == 0 ? 0f : 14f);
            }
        }

        /**
         * An offset of 0 means the list is at its top, so the shadow is dropped as the slide
         * starts; otherwise it is kept at 14.
         */
        private void animateShow(final int offset) {
            toolbar
                    .animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(180)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    setToolbarElevation(offset == 0 ? 0f : 14f);
                                }
                            });
        }

        /**
         * Elevation is cleared only when the slide ends, so the shadow stays visible while the
         * toolbar moves out.
         */
        private void animateHide() {
            toolbar
                    .animate()
                    .translationY(-toolbar.getHeight())
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(180)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    setToolbarElevation(0f);
                                }
                            });
        }

        // Scroll state changed; snaps the toolbar shown or hidden once scrolling is idle.
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Example with toolbar height 56: after a downward scroll with offset 300, the toolbar
            // hides; with offset 40 it shows, because too little content is scrolled to fill the
            // gap. After an upward scroll, it hides only if more than 60% is already off screen
            // (for example, translation -40 < -33.6) and offset exceeds 56. A last delta of 0
            // leaves the toolbar as it is.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (fab != null) {
                    fab.show(null);
                }
                if (scrollState.delta > 0) {
                    if (scrollState.offset > toolbar.getHeight()) {
                        animateHide();
                    } else {
                        animateShow(scrollState.offset);
                    }
                } else if (scrollState.delta < 0) {
                    if (toolbar.getTranslationY() < (-0.6) * toolbar.getHeight()
                            && scrollState.offset > toolbar.getHeight()) {
                        animateHide();
                    } else {
                        animateShow(scrollState.offset);
                    }
                }
            }
        }

        // Called on each scroll; moves the toolbar along with the vertical delta.
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Any nonzero dy leaves the button hidden. It reappears only at idle.
            if (fab != null) {
                if (dy > 0) {
                    fab.hide(null);
                } else if (dy < 0) {
                    if (fab.isShown()) {
                        fab.hide(null);
                    }
                }
            }

            scrollState.offset = recyclerView.computeVerticalScrollOffset();
            scrollState.delta = dy; // amount was scrolled.
            // Translation is 0 or negative, so this adds the new delta to how far the toolbar is
            // already hidden. For example, translation -20 and dy 10 give 30.
            int vTranslation = (int) (dy - toolbar.getTranslationY());
            // Stops any running snap animation so it cannot overwrite the manual translation
            // below.
            toolbar.animate().cancel();
            if (scrollState.delta > 0) { // hide if its scrolling down.
                // With height 56, a value of 30 moves the toolbar to -30. A value of 60 clamps it
                // to -56, fully hidden.
                if (vTranslation < toolbar.getHeight()) { // toolbar is still partly visible.
                    if (scrollState.offset > toolbar.getHeight()) {
                        setToolbarElevation(14f);
                    }
                    scrollState.translation = -vTranslation;
                    toolbar.setTranslationY(scrollState.translation);
                } else {
                    setToolbarElevation(0f);
                    scrollState.translation = -toolbar.getHeight();
                    toolbar.setTranslationY(scrollState.translation);
                }
            } else if (scrollState.delta < 0) { // show if its scrolling up.
                // For example, dy -10 with translation -5 gives -5, so the toolbar is pinned at 0.
                // With translation -30 it gives 20, and the toolbar moves to -20.
                if (vTranslation < 0) { // we'll be fully visible during next scroll.
                    if (scrollState.offset <= 0) { // no offset present. its on natural position.
                        setToolbarElevation(0f);
                    }
                    scrollState.translation = 0;
                    toolbar.setTranslationY(scrollState.translation);
                } else { // we'll need to translate more to become visible.
                    if (scrollState.offset > toolbar.getHeight()) {
                        setToolbarElevation(14f);
                    }
                    scrollState.translation = -vTranslation;
                    toolbar.setTranslationY(scrollState.translation);
                }
            }
        }

        /**
         * offset holds pixels from computeVerticalScrollOffset, delta holds the last dy, and
         * translation holds the last applied translationY. The Parcel constructor must read in the
         * same order writeToParcel writes.
         */
        public final static class ScrollState implements Parcelable {
            private int offset;
            private int delta;
            private float translation;
            private float velocity;

            ScrollState() {
            }

            ScrollState(Parcel in) {
                this.offset = in.readInt();
                this.delta = in.readInt();
                this.translation = in.readFloat();
                this.velocity = in.readFloat();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.offset);
                dest.writeInt(this.delta);
                dest.writeFloat(this.translation);
                dest.writeFloat(this.velocity);
            }

            public static Creator<ScrollState> CREATOR = new Creator<ScrollState>() {
                @Override
                public ScrollState createFromParcel(Parcel source) {
                    return new ScrollState(source);
                }

                @Override
                public ScrollState[] newArray(int size) {
                    return new ScrollState[size];
                }
            };
        }
    }
}
