// Stand-in for the welcome-screen library's parallax effect (com.stephentuso.welcome, not served
// here): while a slide pages, its children shift by growing parts of the slide's offset, so they
// move at different speeds.
package unnamed;

import android.view.ViewGroup;

public class ParallaxHelper {

    public static void applyParallax(ViewGroup root, int offsetPixels) {
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            root.getChildAt(i).setTranslationX(offsetPixels * 0.4f * (i + 1) / count);
        }
    }
}
