// Stand-in for the PatternLockView library's view (com.andrognito.patternlockview), not served here:
// a 3x3 grid of dots. Touching and dragging records the dots reached, in order (a dot passed over on
// the way between two others is taken too); listeners hear start, progress, complete and cleared.
// The view mode (PatternViewMode) colours the drawn pattern as correct or wrong.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.PatternListener;

public class PatternLockView extends View {
    /** The view modes, as setViewMode takes them. */
    public interface PatternViewMode {
        int CORRECT = 0;
        /**
         * This stub has no AUTO_DRAW mode; the library defines AUTO_DRAW = 1 between CORRECT and
         * WRONG.
         */
        int WRONG = 2;
    }

    private static final int DOT_COUNT = 3;

    private final List<PatternListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * attrs are only passed to View here. The library's view reads its own attributes, such as
     * state colours and dot count; this stub instead draws fixed white dots and a fixed red for
     * WRONG.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(3 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Always 3 in this stub; the library's view takes the dot count from its dotCount attribute,
     * with 3 as the default.
     */
    public int getDotCount() {
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternListener listener) {
        listeners.add(listener);
    }

    /** The dots drawn, in order (a copy). */
    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        for (PatternListener l : listeners) {
            l.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        inProgress = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The dot whose hit area (60 % of its cell) holds the point, or null. */
    private Dot dotAt(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) {
            return null;
        }
        if (Math.abs(x - centerX(column)) > w * 0.3f || Math.abs(y - centerY(row)) > h * 0.3f) {
            return null;
        }
        return Dot.of(row, column);
    }

    private boolean addHit(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || selected[dot.row][dot.column]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            // A dot passed over on the straight way from the last dot is taken first.
            Dot last = pattern.get(pattern.size() - 1);
            int dRow = dot.row - last.row;
            int dColumn = dot.column - last.column;
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.row + Integer.signum(dRow) * (Math.abs(dRow) / 2);
                int midColumn = last.column + Integer.signum(dColumn) * (Math.abs(dColumn) / 2);
                if (!selected[midRow][midColumn]) {
                    add(Dot.of(midRow, midColumn));
                }
            }
        }
        add(dot);
        return true;
    }

    private void add(Dot dot) {
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        for (PatternListener l : listeners) {
            l.onPatternProgress(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pattern.isEmpty()) {
                    clearPattern();
                }
                if (dotAt(touchX, touchY) != null) {
                    inProgress = true;
                    for (PatternListener l : listeners) {
                        l.onPatternStarted();
                    }
                    addHit(touchX, touchY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    for (PatternListener l : listeners) {
                        l.onPatternComplete(getPattern());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        if (!inProgress && pattern.isEmpty() && dotAt(x, y) != null) {
            inProgress = true;
            for (PatternListener l : listeners) {
                l.onPatternStarted();
            }
        }
        if (inProgress) {
            addHit(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = viewMode == PatternViewMode.WRONG ? Color.rgb(0xF4, 0x43, 0x36) : Color.WHITE;
        float radius = Math.min(cellWidth(), cellHeight()) * 0.08f;
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Dot d = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(d.column), centerY(d.row));
                } else {
                    path.lineTo(centerX(d.column), centerY(d.row));
                }
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(color);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean on = selected[row][column];
                dotPaint.setColor(on ? color : Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
                canvas.drawCircle(centerX(column), centerY(row), on ? radius * 1.5f : radius, dotPaint);
            }
        }
    }

    /** One dot of the grid, by row and column (one instance per place). */
    public static class Dot {
        private static final Dot[][] DOTS = new Dot[DOT_COUNT][DOT_COUNT];

        static {
            for (int r = 0; r < DOT_COUNT; r++) {
                for (int c = 0; c < DOT_COUNT; c++) {
                    DOTS[r][c] = new Dot(r, c);
                }
            }
        }

        final int row;
        final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Dot of(int row, int column) {
            return DOTS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }
}
