// Stand-in for the welcome-screen library's page-change listener (com.stephentuso.welcome
// WelcomePage.OnChangeListener, not served here), in the form three slides implement. IntroActivityBase
// calls it.
package unnamed;

public final class SlideController {

    public interface SlideListener {
        /** The slide's horizontal offset in pixels from its resting place, while paging. */
        void onSlideProgress(int offsetPixels);

        /** Slide pos was paged to, or away from: selected is the slide now shown. */
        void onSlideSelected(int pos, int selected);
    }
}
