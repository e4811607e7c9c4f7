/*
 * Last intro slide. When selected, it animates a phone image, then staggers four feature icons and
 * a "tap to start" view into sight. Tapping either the start view or the finish icon completes the
 * intro through IntroCompleter. On is_720dp layouts the phone's move and scale are built in code;
 * other layouts load them from an anim resource. Leaving the slide makes the icons and the start
 * view transparent again.
 */
package com.jalvonia.secure.notes.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import unnamed.IntroCompleter;
import unnamed.SlideController;
import unnamed.SlideTransitions;

public class IntroSlideSecureGallery extends Fragment implements SlideController.SlideListener {

    ViewGroup root;

    View smartphone;

    View folder;

    View video;

    View photo;

    View file;

    View tapToStart;

    View finishIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View slideView = inflater.inflate(R.layout.intro_slide_secure_gallery, container, false);

        ButterKnife.bind(this, slideView);

        hideAllViews();

        // Both click targets end the intro the same way.
        tapToStart.setOnClickListener((View view) -> onTapToStartClick(view));
        finishIcon.setOnClickListener((View view) -> onFinishIconClick(view));

        return slideView;
    }

    private void onTapToStartClick(View view){
        new IntroCompleter(this).complete();
    }

    private void onFinishIconClick(View view) {
        new IntroCompleter(this).complete();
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
            // Returns without animating when detached, since the window metrics come from the
            // hosting activity.
            if (getActivity() == null) {
                return;
            }

            if (getResources().getBoolean(R.bool.is_720dp)) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels;

                // Lets float margin though we're only using int values
                double screenWidth = metrics.widthPixels;
                //Lets use 23.75% of the screen width as the margin
                int margin;
                // Margin is the phone view's own width once measured. Before layout its width is
                // 0, so it falls back to 23.75% of the screen width; for example 1080 px gives 256
                // px, because the cast truncates 256.5.
                if (smartphone.getWidth() != 0) {
                    margin = smartphone.getWidth();
                } else {
                    margin = (int) (0.2375 * screenWidth);
                }

                // Lets get the desired scale from dimens xml
                TypedValue widthScale = new TypedValue();
                // A single float resource gives the scale, applied to both x and y.
                getResources().getValue(R.dimen.slide_secure_gallery_phone_scale, widthScale, true);
                float yScale = widthScale.getFloat();

                // Add translation animation
                TranslateAnimation x2Translate =
                        new TranslateAnimation(0, margin, 0, 0);
                x2Translate.setFillAfter(true);

                // Add scale animation
                ScaleAnimation resize = new ScaleAnimation(1.0f, yScale, 1.0f, yScale);
                resize.setFillAfter(true);

                // Add both animations in parallel
                AnimationSet as = new AnimationSet(true);
                as.setFillAfter(true);
                as.setDuration(1000);
                as.setInterpolator(new AccelerateInterpolator());
                as.addAnimation(x2Translate);
                as.addAnimation(resize);

                // Animate smartphone!
                smartphone.startAnimation(as);
            } else {
                Animation smartphoneAnimation = AnimationUtils
                        .loadAnimation(getContext(), R.anim.slide_secure_gallery_smartphone_anim);
                smartphoneAnimation.setStartOffset(550);
                smartphone.startAnimation(smartphoneAnimation);
            }

            // Animate folder icon !
            folder.animate().setStartDelay(800).alpha(1.f).setDuration(100);
            Animation folderAnim = AnimationUtils
                    .loadAnimation(getContext(), R.anim.slide_secure_gallery_feature_anim);
            folderAnim.setStartOffset(800);
            folder.startAnimation(folderAnim);

            // Animate video icon !
            video.animate().setStartDelay(1300).alpha(1.f).setDuration(100);
            Animation videoAnim = AnimationUtils
                    .loadAnimation(getContext(), R.anim.slide_secure_gallery_feature_anim);
            videoAnim.setStartOffset(1300);
            video.startAnimation(videoAnim);

            // Animate photo icon !
            photo.animate().setStartDelay(1800).alpha(1.f).setDuration(100);
            Animation photoAnim = AnimationUtils
                    .loadAnimation(getContext(), R.anim.slide_secure_gallery_feature_anim);
            photoAnim.setStartOffset(1800);
            photo.startAnimation(photoAnim);

            // Animate file icon !
            file.animate().setStartDelay(2200).alpha(1.f).setDuration(100);
            Animation fileAnim = AnimationUtils
                    .loadAnimation(getContext(), R.anim.slide_secure_gallery_feature_anim);
            fileAnim.setStartOffset(2200);
            file.startAnimation(fileAnim);

            // Animate get started !
            tapToStart.animate().setStartDelay(3000).alpha(1.f).setDuration(400);
            Animation getStartedAnim = AnimationUtils
                    .loadAnimation(getContext(), R.anim.slide_tap_to_start_anim);
            getStartedAnim.setStartOffset(3000);
            tapToStart.startAnimation(getStartedAnim);
        } else {
            hideAllViews();
        }
    }

    /**
     * Only alpha is reset; the phone and finish icon are left as they are, and any running view
     * animations are not cancelled.
     */
    private void hideAllViews() {
        folder.setAlpha(0);
        video.setAlpha(0);
        photo.setAlpha(0);
        file.setAlpha(0);
        tapToStart.setAlpha(0);
    }
}
