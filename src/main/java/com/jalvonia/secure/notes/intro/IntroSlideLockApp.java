/*
 * Intro slide that plays a lock-screen image animation and then fades in three unlock-method icons
 * (PIN, pattern, password) when selected, and resets them when another slide is selected. The root
 * follows swipe progress through SlideTransitions. onCreateView binds the views before
 * resetAnimations, which needs the icon views.
 */
package com.jalvonia.secure.notes.intro;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import unnamed.SlideController;
import unnamed.SlideTransitions;

public class IntroSlideLockApp extends Fragment implements SlideController.SlideListener{

    ViewGroup root;

    View pinIc;

    View patternIc;

    View pswIc;

    View lockScreenImg;

    private Animation lockAnimation;
    private AnimatorSet iconAnimatorSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.intro_slide_lock_app, container, false);

        ButterKnife.bind(this, v);
        resetAnimations();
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
            // The view animation is kept in a field so resetAnimations can cancel it.
            lockAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_lock_screen_move_anim);
            lockScreenImg.startAnimation(lockAnimation);

            ObjectAnimator pinAlpha = ObjectAnimator.ofFloat(pinIc, View.ALPHA, 0f, 1f);
            pinAlpha.setDuration(400L);

            ObjectAnimator patternAlpha = ObjectAnimator.ofFloat(patternIc, View.ALPHA, 0.f, 1.f);
            patternAlpha.setDuration(400L);

            ObjectAnimator passwordAlpha = ObjectAnimator.ofFloat(pswIc, View.ALPHA, 0.f, 1.f);
            passwordAlpha.setDuration(400L);

            // The icons fade one after another. With an 800 ms start delay and 400 ms each, PIN
            // fades over 800–1200 ms, pattern over 1200–1600 ms and password over 1600–2000 ms.
            iconAnimatorSet = new AnimatorSet();
            iconAnimatorSet.setStartDelay(800L);
            iconAnimatorSet.playSequentially(pinAlpha, patternAlpha, passwordAlpha);
            iconAnimatorSet.start();
        } else {
            resetAnimations();
        }
    }

    /**
     * Cancels both animations, then makes the three icons invisible; the lock-screen image gets no
     * alpha reset, only its animation is cancelled.
     */
    private void resetAnimations() {
        if (iconAnimatorSet != null) {
            iconAnimatorSet.cancel();
        }

        if (lockAnimation != null) {
            lockAnimation.cancel();
        }

        pinIc.setAlpha(0.f);
        pswIc.setAlpha(0.f);
        patternIc.setAlpha(0.f);
    }
}
