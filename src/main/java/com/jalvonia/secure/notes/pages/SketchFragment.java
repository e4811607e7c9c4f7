/*
 * Hosts a full-size finger-drawing view and pins the activity's orientation while the view is
 * showing. The view keeps two layers. Finished strokes are painted into an off-screen bitmap, and
 * the stroke in progress lives in a Path that is drawn over that bitmap on every frame. Touch
 * events build the path, lifting the finger commits it to the bitmap, and getBitmap hands the
 * bitmap out for saving.
 */
package com.jalvonia.secure.notes.pages;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawing canvas for a note. MainActivity saves the drawing on Back to the MediaStore.EXTRA_OUTPUT
 * uri in the arguments; the orientation stays fixed while drawing.
 */
public class SketchFragment extends Fragment {

    /**
     * Public so the host can read the drawing through getBitmap; it is null until onCreateView has
     * run.
     */
    public SketchView mSketchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call makes a new view, so a recreated view starts with an empty drawing.
        mSketchView = new SketchView(getContext());
        mSketchView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mSketchView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A turn would resize the canvas and lose the drawing.
        getActivity().setRequestedOrientation(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    public static class SketchView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Bitmap bitmap;
        private Canvas canvas;

        public SketchView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The width is 8 density-independent pixels: at a density of 2.0 that is 16 pixels.
            paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The bitmap is made only once, at the first non-zero size. A later size change keeps
            // the old bitmap and its drawing, which is why the orientation is locked.
            if (w > 0 && h > 0 && bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
            }
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            if (bitmap != null) {
                viewCanvas.drawBitmap(bitmap, 0, 0, null);
            }
            // The unfinished stroke is drawn on top of the committed ones.
            viewCanvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger extends the path to the last point and commits the stroke
                    // to the bitmap, so it survives the reset below. The path is then emptied for
                    // the next stroke.
                    path.lineTo(event.getX(), event.getY());
                    if (canvas != null) {
                        canvas.drawPath(path, paint);
                    }
                    path.reset();
                    break;
                default:
                    // Other actions are not consumed and cause no redraw.
                    return false;
            }
            // Redraws so the growing path shows under the finger.
            invalidate();
            return true;
        }

        /**
         * The drawing so far, or null before the view has a size.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
