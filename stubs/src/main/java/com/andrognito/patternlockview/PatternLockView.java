// Stand-in for the pattern-lock widget library (com.andrognito.patternlockview), which no registry
// serves: a plain 3x3 dot grid that records the dots a finger passes over and reports the drawing
// to its listeners. Only the members the app calls.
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

public class PatternLockView extends View {
    public static final int DOT_COUNT = 3;

    /** How the drawn pattern is shown. */
    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    /** One dot of the grid; its id is row * 3 + column. */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private float touchX = -1;
    private float touchY = -1;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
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
        viewMode = PatternViewMode.CORRECT;
        touchX = touchY = -1;
        invalidate();
        for (PatternLockViewListener l : listeners) l.onCleared();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) width = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, width);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) DOT_COUNT;
    }

    private float centerOf(int index) {
        return cellSize() * (index + 0.5f);
    }

    private Dot dotAt(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) return null;
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (row < 0 || column < 0 || row >= DOT_COUNT || column >= DOT_COUNT) return null;
        // A dot counts only when the finger is within a third of a cell of its centre.
        if (Math.hypot(x - centerOf(column), y - centerOf(row)) > cell / 3) return null;
        for (Dot d : pattern) if (d.row == row && d.column == column) return null;
        return new Dot(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener l : listeners) l.onStarted();
                // fall through: the first dot may be under the finger already
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                Dot dot = dotAt(touchX, touchY);
                if (dot != null) {
                    pattern.add(dot);
                    for (PatternLockViewListener l : listeners) l.onProgress(getPattern());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = touchY = -1;
                invalidate();
                for (PatternLockViewListener l : listeners) l.onComplete(getPattern());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int color = viewMode == PatternViewMode.WRONG ? Color.rgb(0xE3, 0x3C, 0x40) : Color.rgb(0x27, 0x82, 0xD7);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(cell / 12);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerOf(a.column), centerOf(a.row), centerOf(b.column), centerOf(b.row), linePaint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerOf(last.column), centerOf(last.row), touchX, touchY, linePaint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = false;
                for (Dot d : pattern) if (d.row == row && d.column == column) selected = true;
                dotPaint.setColor(selected ? color : Color.GRAY);
                canvas.drawCircle(centerOf(column), centerOf(row), cell / (selected ? 7 : 10), dotPaint);
            }
        }
    }
}
