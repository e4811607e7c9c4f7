/*
 * Shows three card images flying into place on an intro slide, and applies parallax scrolling to
 * its root. The companion view binding fills the fields during onCreateView. Each onPageChanged
 * call restarts the card animations. Where the is_720dp resource is true, the motion is built in
 * code from the screen size; otherwise it is loaded from three animation resources. Parallax
 * offsets reach ParallaxHelper only once root is bound.
 */
package com.jalvonia.secure.notes.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import unnamed.ParallaxHelper;
import unnamed.SlideCallbacks;

public class IntroSlideStoreCreditCards extends Fragment implements SlideCallbacks.Listener {
    View cardBlack;
    View cardGold;
    View cardRed;
    ViewGroup root;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.intro_slide_store_credit_cards, viewGroup, false);
        // Binding here fills root and the three card views, and the other callbacks depend on it
        // having run.
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public final void onSlideVisible() {
    }

    @Override
    public final void onParallaxOffset(int offsetPixels) {
        // root stays null until onCreateView has bound the views, so parallax callbacks that
        // arrive earlier are ignored.
        if (this.root != null) {
            ParallaxHelper.applyParallax(this.root, offsetPixels);
        }
    }

    /**
     * pos and selected are not read, so any page change restarts all three card animations from
     * their start positions.
     */
    @Override
    public final void onPageChanged(int pos, int selected) {
        // Without an attached activity neither the window manager nor the resources can be
        // reached, so the call does nothing.
        if (getActivity() != null) {
            TranslateAnimation translateAnimation;
            RotateAnimation rotateAnimation;
            AnimationSet animationSet;
            if (getResources().getBoolean(R.bool.is_720dp)) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                // Worked example for a 1000 x 2000 pixel screen: startX is -333, so the gold card
                // moves from (-333, 0) to (300, 8). Black ends at (212, -80) and red at (93, 32),
                // with each coordinate truncated to int.
                double goldEndX = screenWidth * 0.3d;
                double goldEndY = 0.004d * screenHeight;
                int startX = -(screenWidth / 3);
                TranslateAnimation translateAnimation2 = new TranslateAnimation((float) startX, (float) ((int) goldEndX), 0.0f, (float) ((int) goldEndY));
                // setFillAfter on the children and on the set keeps each card at its final
                // position and angle after the animation ends, instead of snapping back.
                translateAnimation2.setFillAfter(true);
                // Without pivot arguments, the scale and the rotation are applied around the
                // view's top-left corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
                scaleAnimation.setFillAfter(true);
                RotateAnimation rotateAnimation2 = new RotateAnimation(0.0f, 15.0f);
                rotateAnimation2.setFillAfter(true);
                // Passing true makes the set's LinearInterpolator apply to every child, and the
                // set's duration is pushed down to each child as well.
                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.setFillAfter(true);
                animationSet2.setDuration(3100);
                animationSet2.setInterpolator(new LinearInterpolator());
                animationSet2.addAnimation(translateAnimation2);
                animationSet2.addAnimation(scaleAnimation);
                animationSet2.addAnimation(rotateAnimation2);
                this.cardGold.startAnimation(animationSet2);
                double blackEndX = screenWidth * 0.2125d;
                double blackEndY = screenHeight * -0.04d;
                translateAnimation = new TranslateAnimation((float) startX, (float) ((int) blackEndX), 0.0f, (float) ((int) blackEndY));
                translateAnimation.setFillAfter(true);
                rotateAnimation = new RotateAnimation(0.0f, -5.0f);
                rotateAnimation.setFillAfter(true);
                animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                // The durations differ (3100 ms for gold, 3000 for black and 2700 for red), so the
                // cards land one after another with red first.
                animationSet.setDuration(3000);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(rotateAnimation);
                this.cardBlack.startAnimation(animationSet);
                double redEndX = screenWidth * 0.09375d;
                double redEndY = 0.01623d * screenHeight;
                translateAnimation = new TranslateAnimation((float) startX, (float) ((int) redEndX), 0.0f, (float) ((int) redEndY));
                translateAnimation.setFillAfter(true);
                rotateAnimation = new RotateAnimation(0.0f, 20.0f);
                rotateAnimation.setFillAfter(true);
                animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.setDuration(2700);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(rotateAnimation);
                this.cardRed.startAnimation(animationSet);
                // Returning here keeps the resource-based animations below from replacing the ones
                // just started.
                return;
            }
            // Other layouts use fixed animation resources instead of offsets relative to the
            // screen.
            Animation cardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_gold_card_anim);
            this.cardGold.startAnimation(cardAnimation);
            cardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_black_card_anim);
            this.cardBlack.startAnimation(cardAnimation);
            cardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_red_card_anim);
            this.cardRed.startAnimation(cardAnimation);
        }
    }
}
