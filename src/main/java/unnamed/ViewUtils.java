package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

// Utility class for common android view functions.
public final class ViewUtils {

    // Visibly bounces a given view by applying a set of {@link Animator}s to
    // its scale.
    public static void pulse(View view) {
        // Dips to 90% then overshoots to 105% before settling back at full size.
        ObjectAnimator scaleAnimator = createScaleAnimator(view, 0.9f, 1.05f);
        // A delay of 0 makes the bounce begin as soon as start() is called.
        scaleAnimator.setStartDelay(0);
        scaleAnimator.start();
    }

    /**
     * Returns an unstarted animator. Scale is 1 at both ends, so the view always finishes at its
     * original size.
     */
    public static ObjectAnimator createScaleAnimator(View view,
                                                     float startScale,
                                                     float endScale) {
        Keyframe k0 = Keyframe.ofFloat(0f, 1f);
        // With a 544 ms duration, startScale is reached at about 150 ms (0.275 × 544).
        Keyframe k1 = Keyframe.ofFloat(0.275f, startScale);
        // endScale is reached at about 375 ms (0.69 × 544).
        Keyframe k2 = Keyframe.ofFloat(0.69f, endScale);
        Keyframe k3 = Keyframe.ofFloat(1f, 1f);

        // X and Y share the same keyframes so the scaling stays uniform.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k1, k2, k3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k1, k2, k3);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        scaleAnimator.setDuration(544);
        return scaleAnimator;
    }

    /**
     * On API 14+ manager is dereferenced and must be non-null; below that it is never touched.
     */
    public static boolean isTouchExplorationOn(AccessibilityManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return manager.isTouchExplorationEnabled();
        } else {
            // Always false prior to API 14.
            return false;
        }
    }

    // Announces a given text string for screen readers.
    public static void announceText(View view, CharSequence text) {
        // NOTE: View.announceForAccessibility was introduced in API 16;
        // there is no equivalent API in prior versions, so we can do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A null view or text is ignored without error.
            if ((view != null) && (text != null)) {
                view.announceForAccessibility(text);
            }
        }
    }
}
