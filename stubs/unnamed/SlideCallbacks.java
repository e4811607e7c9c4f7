// Stand-in for the welcome-screen library's page-change listener (com.stephentuso.welcome
// WelcomePage.OnChangeListener, not served here), in the form two slides implement. IntroActivityBase
// calls it.
package unnamed;

public final class SlideCallbacks {

    public interface Listener {
        /** The slide became the one shown. */
        void onSlideVisible();

        /** The slide's horizontal offset in pixels from its resting place, while paging. */
        void onParallaxOffset(int offsetPixels);

        /** Slide pos was paged to, or away from: selected is the slide now shown. */
        void onPageChanged(int pos, int selected);
    }
}
