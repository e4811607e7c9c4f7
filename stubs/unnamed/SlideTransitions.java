// Stand-in for the welcome-screen library's parallax effect under the name three slides use
// (com.stephentuso.welcome, not served here); the same effect as ParallaxHelper.
package unnamed;

import android.view.ViewGroup;

public class SlideTransitions {

    public static void applyTransition(ViewGroup root, int offsetPixels) {
        ParallaxHelper.applyParallax(root, offsetPixels);
    }
}
