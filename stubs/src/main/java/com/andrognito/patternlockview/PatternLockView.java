/*
 * Stand-in for com.andrognito.patternlockview (not served by any registry): a plain 3x3 pattern
 * lock view with only the members the app calls. A drag over the dots builds the pattern; the
 * listeners get onStarted, onProgress, onComplete and onCleared.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a fixed 3x3 grid and builds a pattern from the dots a touch drag passes over, telling
 * listeners when a drag starts, when each new dot is added, when the drag ends and when the
 * pattern is cleared; unlike the library, whose dot count, colours and sizes come from view
 * attributes, this stub ignores attrs and draws in white, in red for WRONG, and unselected dots in
 * gray.
 */
public class PatternLockView extends View {

    public static final int DOT_COUNT = 3;

    /** View modes: the path is drawn in the colour of the mode. */
    public interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    /** One dot of the grid; its id is row * 3 + column. */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[DOT_COUNT * DOT_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        java.util.Arrays.fill(selected, false);
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : listeners) l.onCleared();
    }

    private Dot dotAt(float x, float y) {
        float cellW = getWidth() / (float) DOT_COUNT;
        float cellH = getHeight() / (float) DOT_COUNT;
        if (cellW <= 0 || cellH <= 0) return null;
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT) return null;
        // Only the inner half of a cell counts as the dot, so a drag can pass between dots.
        float dx = Math.abs(x - (column + 0.5f) * cellW);
        float dy = Math.abs(y - (row + 0.5f) * cellH);
        return dx <= cellW / 4 && dy <= cellH / 4 ? new Dot(row, column) : null;
    }

    private void addDot(Dot dot) {
        if (dot == null || selected[dot.getId()]) return;
        selected[dot.getId()] = true;
        pattern.add(dot);
        for (PatternLockViewListener l : listeners) l.onProgress(getPattern());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                java.util.Arrays.fill(selected, false);
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener l : listeners) l.onStarted();
                addDot(dotAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                addDot(dotAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                addDot(dotAt(event.getX(), event.getY()));
                for (PatternLockViewListener l : listeners) l.onComplete(getPattern());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) DOT_COUNT;
        float cellH = getHeight() / (float) DOT_COUNT;
        float radius = Math.min(cellW, cellH) / 8;
        int pathColor = viewMode == PatternViewMode.WRONG ? Color.RED : Color.WHITE;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(pathColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cellW, (a.row + 0.5f) * cellH,
                    (b.column + 0.5f) * cellW, (b.row + 0.5f) * cellH, paint);
        }
        for (int i = 0; i < selected.length; i++) {
            paint.setColor(selected[i] ? pathColor : Color.GRAY);
            canvas.drawCircle((i % DOT_COUNT + 0.5f) * cellW, (i / DOT_COUNT + 0.5f) * cellH, radius, paint);
        }
    }
}
