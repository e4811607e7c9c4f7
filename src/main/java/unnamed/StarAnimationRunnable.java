/*
 * Moves the hint finger from its resting place to the middle of the fifth star, then fades out the
 * finger and the filled-star row. It runs once, from the delayed post in onCreate, and reads the
 * dialog's package-private views directly.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;

final class StarAnimationRunnable implements Runnable {
    final RatingDialog dialog;

    StarAnimationRunnable(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        //start finger animation
        Rect star5Bounds = new Rect();
        // Both rectangles are mapped into contentWrapper coordinates, so the finger and the star
        // can be compared even if they sit in different parents.
        dialog.star5.getDrawingRect(star5Bounds);
        dialog.contentWrapper.offsetDescendantRectToMyCoords(dialog.star5, star5Bounds);

        int finishedFingerY = star5Bounds.top;
        int finishedFingerLeftX = star5Bounds.left;

        Rect fingerBounds = new Rect();
        dialog.finger.getDrawingRect(fingerBounds);
        dialog.contentWrapper.offsetDescendantRectToMyCoords(dialog.finger, fingerBounds);

        int startFingerY = fingerBounds.top;
        int startFingerLeftX = fingerBounds.left;

        //get width of star5
        int starWidth = dialog.star5.getWidth();
        //add half of star width
        finishedFingerLeftX += starWidth == 0 ? 0 : starWidth / 2;

        //shift finger
        int translateXToLeftDelta = finishedFingerLeftX - startFingerLeftX;
        ObjectAnimator fingerTranslateX = ObjectAnimator.ofFloat(dialog.finger, View.TRANSLATION_X, translateXToLeftDelta);
        ObjectAnimator fingerTranslateY = ObjectAnimator.ofFloat(dialog.finger, View.TRANSLATION_Y, finishedFingerY - startFingerY);
        fingerTranslateX.setDuration(700);
        fingerTranslateY.setDuration(700);

        //hide finger
        ObjectAnimator fingerHide = ObjectAnimator.ofFloat(dialog.finger, View.ALPHA, 1, 0);
        fingerHide.setDuration(200);
        fingerHide.setStartDelay(1400);
        //hide filled stars
        ObjectAnimator filledStrsHide = ObjectAnimator.ofFloat(dialog.filledStrsWrapper, View.ALPHA, 1, 0);
        filledStrsHide.setDuration(200);
        filledStrsHide.setStartDelay(1400);


        // All four animators start together after the 400 ms set delay, so the move ends 1100 ms
        // after start(). The fades have their own 1400 ms delay, so they run from 1800 to 2000 ms,
        // after the finger has stopped.
        AnimatorSet fingerAnimSet = new AnimatorSet();
        fingerAnimSet.play(fingerTranslateX).with(fingerTranslateY).with(fingerHide).with(filledStrsHide);
        fingerAnimSet.setStartDelay(400);
        fingerAnimSet.start();
    }
}
