/*
 * Lets the user choose a PIN, pattern or password lock. It shows the matching reset fragment in a
 * container that zooms out from the tapped thumbnail, and zooms back onto it when a fragment calls
 * reverseReveal. onClick adds the fragment through showResetFragment and records thumbRect,
 * selectedThumb and scaleFactor, which reverseReveal later reuses to shrink the container back
 * onto that thumbnail; a reverseReveal with nothing recorded simply finishes the activity. The
 * shared animating flag keeps the open and close animations from overlapping. The tag
 * "fragmentResetLockPassword" links showResetFragment, onBackPressed and the fragment removal, and
 * the first-time-setup extra flows from start into each fragment's arguments.
 */
package com.jalvonia.secure.notes.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import unnamed.LockScreenManager;

public class LockTypeChooserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Running zoom animation, or null; each new animation cancels it first, and the end and cancel
     * listeners set it back to null.
     */
    Animator currentAnimator;
    /**
     * Thumbnail bounds widened or heightened to the container's aspect ratio; the start point of
     * the zoom-in and the end point of reverseReveal.
     */
    private Rect thumbRect;
    /**
     * Start scale of the zoom-in (thumbnail size over container size), reused as the end scale of
     * reverseReveal.
     */
    private float scaleFactor;
    private View selectedThumb;
    private FrameLayout resetContainer;
    private int openDuration = 500;
    private int closeDuration = 300;
    /**
     * Chooses finishAffinity over finish on back when no fragment is shown, and is copied into
     * each reset fragment's arguments.
     */
    private boolean firstTimeSetup = false;
    /**
     * Set while an open or close animation runs; onClick skips the zoom and reverseReveal returns
     * early while it is true. After a close, it is cleared only when the fade-out ends.
     */
    boolean animating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type_chooser);

        if (getIntent() != null) {
            // The same extra key is written by start and passed on to the reset fragment, so all
            // three must stay equal.
            firstTimeSetup = getIntent().getBooleanExtra("isItFirstTimePasswordIsBeingSet", false);
        }

        resetContainer = findViewById(R.id.reset_password_container);

        View firstThumb = findViewById(R.id.pin_thumb);
        View secondThumb = findViewById(R.id.pattern_thumb);
        View thirdThumb = findViewById(R.id.password_thumb);
        firstThumb.setOnClickListener(this);
        secondThumb.setOnClickListener(this);
        thirdThumb.setOnClickListener(this);

        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("closeActivitiesAfterScreenIsOff"));//finish activity after screen is off
    }


    @Override
    public void onClick(View v) {
        // The fragment is requested even when the zoom is skipped, but showResetFragment does
        // nothing while a tagged fragment is present, so tapping another thumbnail during a reset
        // does not swap the fragment.
        switch (v.getId()) {
            case R.id.pin_thumb:
                showResetFragment(LockType.PIN);
                break;
            case R.id.pattern_thumb:
                showResetFragment(LockType.PATTERN);
                break;
            case R.id.password_thumb:
                showResetFragment(LockType.PASSWORD);
                break;
        }


        //anim to the resetContainer
        if (!animating) {
            animating = true;
            // If there's an animation in progress, cancel it immediately and proceed with this one.
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            resetContainer.setAlpha(1f);
            thumbRect = new Rect();
            Rect finalBounds = new Rect();
            Point globalOffset = new Point();

            // Restores the thumbnail that an earlier zoom hid, in case it was never shown again.
            if (selectedThumb != null) {
                selectedThumb.setAlpha(1f);
            }
            selectedThumb = v;
            selectedThumb.getGlobalVisibleRect(thumbRect);


            View container = findViewById(R.id.first_lock_type_container);
            container.getGlobalVisibleRect(finalBounds, globalOffset);
            // Both rects are shifted by the same offset, so the container's final bounds start at
            // its own origin and the thumbnail bounds are measured from that same point.
            thumbRect.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // Example: container 1000x2000 (ratio 0.5), thumbnail 200x200 (ratio 1). Since 0.5 is
            // not greater than 1, the else branch gives scale 200/1000 = 0.2, startHeight 0.2*2000
            // = 400, deltaHeight (400-200)/2 = 100, so the thumbnail rect grows to 200x400, the
            // container's ratio.
            float startScaleFinal;

            // Adjust the start bounds to be the same aspect ratio as the final
            // bounds using the "center crop" technique. This prevents undesirable
            // stretching during the animation. Also calculate the start scaling
            // factor (the end scaling factor is always 1.0).
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) thumbRect.width() / thumbRect.height()) {
                // Extend start bounds horizontally
                startScaleFinal = (float) thumbRect.height() / finalBounds.height();
                float startWidth = startScaleFinal * finalBounds.width();
                float deltaWidth = (startWidth - thumbRect.width()) / 2;
                // The compound assignment casts back to int, so the fractional part of the delta
                // is dropped.
                thumbRect.left -= deltaWidth;
                thumbRect.right += deltaWidth;
            } else {
                // Extend start bounds vertically
                startScaleFinal = (float) thumbRect.width() / finalBounds.width();
                float startHeight = startScaleFinal * finalBounds.height();
                float deltaHeight = (startHeight - thumbRect.height()) / 2;
                thumbRect.top -= deltaHeight;
                thumbRect.bottom += deltaHeight;
            }

            // The thumbnail stays hidden until reverseReveal's end or cancel listener, or the next
            // click, sets its alpha back to 1.
            v.setAlpha(0f);  // Hide the thumbnail and show the
            // zoomed-in view. When the animation
            // begins, it will position the zoomed-in view in
            // the place of the thumbnail.
            resetContainer.setVisibility(View.VISIBLE);

            // With the pivot at the top-left corner, scaling leaves that corner in place, so the X
            // and Y animations alone put it on thumbRect.left and thumbRect.top.
            resetContainer.setPivotX(0f);
            resetContainer.setPivotY(0f);

            // Construct and run the parallel animation of the four translation and
            // scale properties (X, Y, SCALE_X, and SCALE_Y).
            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(resetContainer, View.X,
                            thumbRect.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(resetContainer, View.Y,
                            thumbRect.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(resetContainer, View.SCALE_X,
                            startScaleFinal, 1f))
                    .with(ObjectAnimator.ofFloat(resetContainer,
                            View.SCALE_Y, startScaleFinal, 1f));
            set.setDuration(openDuration);
            set.setInterpolator(new DecelerateInterpolator());
            // Both end and cancel clear the shared state, so the next click can start another
            // zoom.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentAnimator = null;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    currentAnimator = null;
                    animating = false;
                }
            });
            set.start();
            currentAnimator = set;
            // Kept so reverseReveal can shrink back to the same scale.
            this.scaleFactor = startScaleFinal;
        }
    }

    /**
     * Shrinks the container back onto the recorded thumbnail, fades it out and removes the reset
     * fragment. With unlockNow true, it also sets LockScreenManager.unlocked and finishes the
     * activity once the shrink ends or is cancelled. The reset fragments call it for both cancel
     * and success.
     */
    public void reverseReveal(boolean unlockNow) {


        if (!animating) {
            animating = true;
        } else return;


        // All three are set only by onClick; without them there is nothing to shrink back to, so
        // the else branch finishes at once.
        if (resetContainer != null && thumbRect != null && selectedThumb != null) {

            // If there's an animation in progress, cancel it immediately and proceed with this one.
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            // Construct and run the parallel animation of the four translation and
            // scale properties (X, Y, SCALE_X, and SCALE_Y).
            AnimatorSet set = new AnimatorSet();
            // Single-value ofFloat animates from each property's current value, so this plays the
            // zoom-in in reverse, over 300 ms.
            set
                    .play(ObjectAnimator.ofFloat(resetContainer, View.X,
                            thumbRect.left))
                    .with(ObjectAnimator.ofFloat(resetContainer, View.Y,
                            thumbRect.top))
                    .with(ObjectAnimator.ofFloat(resetContainer, View.SCALE_X,
                            scaleFactor))
                    .with(ObjectAnimator.ofFloat(resetContainer,
                            View.SCALE_Y, scaleFactor));
            set.setDuration(closeDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (selectedThumb != null && resetContainer != null) {
                        selectedThumb.setAlpha(1f);
                        // The 200 ms fade ends by clearing animating and removing the tagged
                        // fragment, which lets showResetFragment add a new one on the next tap.
                        resetContainer.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                                if (getSupportFragmentManager() == null) {
                                    return;
                                }

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword");

                                if (fragment != null) {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.remove(fragment);
                                    transaction.commit();
                                }
                            }
                        }).start();
                        currentAnimator = null;
                    }
                    // Finishing happens right after the shrink and does not wait for the fade to
                    // end.
                    if (unlockNow) {
                        LockScreenManager.unlocked = true;
                        finish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (selectedThumb != null && resetContainer != null) {
                        selectedThumb.setAlpha(1f);
                        resetContainer.animate().alpha(0f).setDuration(200L).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;

                                if (getSupportFragmentManager() == null) {
                                    return;
                                }
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword");

                                if (fragment != null) {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.remove(fragment);
                                    transaction.commit();
                                }
                            }
                        }).start();
                        currentAnimator = null;
                    }
                    if (unlockNow) {
                        LockScreenManager.unlocked = true;
                        finish();
                    }
                }
            });
            set.start();
            currentAnimator = set;
        } else {
            finish();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, not only on first creation.
        LockScreenManager.requireUnlock(this);
    }


    /**
     * Puts the fragment for the given LockType into the reset container and passes firstTimeSetup
     * under the key the fragments read. Does nothing while a fragment with the shared tag already
     * exists.
     */
    private void showResetFragment(int type) {
        if (getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword") == null) {
            Bundle args = new Bundle();
            args.putBoolean("isItFirstTimePasswordIsBeingSet", firstTimeSetup);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment newFragment = null;
            switch (type) {
                default:
                    break;
                case LockType.PASSWORD:
                    newFragment = new ResetPasswordFragment();
                    break;
                case LockType.PATTERN:
                    newFragment = new ResetPatternFragment();
                    break;
                case LockType.PIN:
                    newFragment = new ResetPinFragment();
                    break;
            }
            newFragment.setArguments(args);
            // replace plus this tag is what onBackPressed and reverseReveal look up later.
            transaction.replace(R.id.reset_password_container, newFragment, "fragmentResetLockPassword").commit();
        }
    }


    /**
     * While a reset fragment is shown, back goes to its handleBack, so every fragment added under
     * the tag must implement BackHandler or the cast fails. Otherwise first-time setup uses
     * finishAffinity, which also finishes the activities below it in the task with the same
     * affinity, and later changes close only this activity.
     */
    @Override
    public void onBackPressed() {
        // let the shown reset fragment handle the back press
        if (getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword") != null) {
            ((BackHandler) getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword")).handleBack();
        } else if (firstTimeSetup) {
            finishAffinity();
        } else {
            finish();
        }
    }


    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The action is checked again here, although the IntentFilter passed to
            // registerReceiver names the same action.
            if (intent.getAction() != null && intent.getAction().equals("closeActivitiesAfterScreenIsOff")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Implemented by the reset fragments so the activity can hand them the back press.
     */
    public interface BackHandler {
        void handleBack();
    }

    /**
     * Integer codes that onClick passes to showResetFragment to pick the fragment class.
     */
    final static class LockType {
        public static final int PIN = 1;
        public static final int PATTERN = 2;
        public static final int PASSWORD = 3;
    }

    /**
     * Returns true until the "firstPasswordWasSet" preference has been written as true; a missing
     * preference counts as no password set.
     */
    public static boolean isNoPasswordSet() {
        boolean isPasswordSet;
        if (AppCustom.getAppPreferences().getBoolean("firstPasswordWasSet", false)) {
            isPasswordSet = true;
        } else {
            isPasswordSet = false;
        }
        return !isPasswordSet; //it false only when the password has been set, else the return is true
    }

    public static void start(Context context, boolean isItFirstTimeSetup) {
        // A null context makes this a no-op rather than a crash.
        if (context != null) {
            context.startActivity(new Intent(context, LockTypeChooserActivity.class).putExtra("isItFirstTimePasswordIsBeingSet", isItFirstTimeSetup));
        }
    }
}
