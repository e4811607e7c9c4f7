/*
 * Fades in a logo on the first intro slide and applies parallax to the slide root. Views are bound
 * in onCreateView, and page changes are ignored.
 */
package com.jalvonia.secure.notes.intro;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import unnamed.ParallaxHelper;
import unnamed.SlideCallbacks;

public class IntroSlideTheFirst extends Fragment implements SlideCallbacks.Listener {
    View logo;
    ViewGroup root;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.intro_slide_the_first, viewGroup, false);
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public final void onSlideVisible() {
        // The fade runs only while the logo is fully transparent, so showing the slide again after
        // the logo has appeared does not replay it.
        if (this.logo.getAlpha() == 0.0f) {
            // The Handler posts to the looper of the calling thread. With the 300 ms post delay,
            // the 200 ms start delay and the 1000 ms fade, the logo is fully opaque about 1.5 s
            // after the slide becomes visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Unbinding can null logo before the delayed task runs, so it is checked again
                    // here.
                    if (logo != null) {
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(logo, View.ALPHA,
                                new float[]{0.0f, 1.0f}).setDuration(1000);
                        fadeIn.setStartDelay(200);
                        fadeIn.start();
                    }
                }
            }, 300);
        }
    }

    @Override
    public final void onParallaxOffset(int offsetPixels) {
        if (this.root != null) {
            ParallaxHelper.applyParallax(this.root, offsetPixels);
        }
    }

    @Override
    public final void onPageChanged(int pos, int selected) {
    }
}
