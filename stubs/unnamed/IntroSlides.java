// Stand-in for the welcome-screen library's WelcomeConfiguration and its Builder (com.stephentuso.welcome,
// not served here): the slides in order and how the welcome screen looks.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class IntroSlides {
    final List<SlideFactory> slides;
    final boolean showSkipButton;
    final Drawable backgroundDrawable;
    final boolean showIndicator;

    public IntroSlides(Builder builder) {
        slides = new ArrayList<>(builder.slides);
        showSkipButton = builder.showSkipButton;
        backgroundDrawable = builder.backgroundDrawable;
        showIndicator = builder.showIndicator;
    }

    public static class Builder {
        final List<SlideFactory> slides = new ArrayList<>();
        public boolean showSkipButton = true;
        public Drawable backgroundDrawable;
        public boolean showIndicator = true;

        public Builder(Context context) {
        }

        public Builder addSlide(SlideFactory slide) {
            slides.add(slide);
            return this;
        }
    }
}
