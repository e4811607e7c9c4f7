// Stand-in for the welcome-screen library's WelcomeFinisher (com.stephentuso.welcome, not served
// here): lets a slide complete the welcome screen it is shown in.
package unnamed;

import android.support.v4.app.Fragment;

public class IntroCompleter {
    private final Fragment slide;

    public IntroCompleter(Fragment slide) {
        this.slide = slide;
    }

    public void complete() {
        if (slide.getActivity() instanceof IntroActivityBase) {
            ((IntroActivityBase) slide.getActivity()).onIntroFinished();
        }
    }
}
