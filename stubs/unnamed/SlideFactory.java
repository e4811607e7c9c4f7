// Stand-in for the welcome-screen library's page factory (com.stephentuso.welcome FragmentWelcomePage,
// not served here): makes the fragment of one slide.
package unnamed;

import android.support.v4.app.Fragment;

public abstract class SlideFactory {
    public abstract Fragment createSlide();
}
