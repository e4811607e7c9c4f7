/*
 * Intro slide that fades a logo in when this slide becomes the selected one and hides it again
 * otherwise, while SlideTransitions moves the whole root with swipe progress. onCreateView binds
 * the views before resetAnimation runs, because the reset sets the logo's alpha.
 */
package com.jalvonia.secure.notes.intro;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import unnamed.SlideController;
import unnamed.SlideTransitions;

public class IntroSlideEncryptNotes extends Fragment implements SlideController.SlideListener {

    ViewGroup root;

    View logo;
    /**
     * Held so that leaving the slide can cancel a fade still in progress.
     */
    private ObjectAnimator fadeAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.intro_slide_encrypt_notes, container, false);

        ButterKnife.bind(this, v);
        resetAnimation();
        return v;
    }

    @Override
    public void onSlideProgress(int pos) {
        if (root != null) {
            SlideTransitions.applyTransition(root, pos);
        }
    }

    @Override
    public void onSlideSelected(int pos, int selected) {
        if (pos == selected) {
            // Fades from 0 to 1 over 2000 ms after a 200 ms delay, so the logo is fully visible
            // 2200 ms after selection.
            fadeAnimator = ObjectAnimator.ofFloat(logo, View.ALPHA, 0f, 1f);
            fadeAnimator.setDuration(2000L);
            fadeAnimator.setStartDelay(200L);
            fadeAnimator.start();
        } else {
            resetAnimation();
        }
    }

    private void resetAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        // Alpha is forced to 0 after cancelling, so the next selection fades in from invisible.
        logo.setAlpha(0.f);
    }
}
