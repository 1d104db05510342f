/*
 * The view keeps its own copy of the letters and the selected index. onDraw splits the padded
 * height into equal cells, one for each letter, and onTouchEvent maps the touch Y back to the same
 * cells, so a letter is hit where it is drawn. Selecting by letter text goes through
 * setLettersPos; touching reports a letter to the listener on DOWN and each time the finger enters
 * a new cell.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;

/**
 * A-Z index beside the league list: draws the given letters top to bottom, highlights the current
 * one and reports the letter under the finger when it is touched.
 */
public class LeagueSideBarView extends View {
    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListener listener;
    /**
     * -1 highlights nothing; indexOf also gives -1 for a letter that is not listed.
     */
    private int selected = -1;

    public LeagueSideBarView(Context context) {
        this(context, null);
    }

    public LeagueSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels turned into pixels, so the user's font scale applies.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> letters) {
        this.letters.clear();
        // A copy, so later changes to the caller's list show only after another setData.
        this.letters.addAll(letters);
        selected = -1;
        invalidate();
    }

    /**
     * Highlights the letter of the first selected league when the bar is shown.
     */
    public void setFirstPos(String letter) {
        setLettersPos(letter);
    }

    /**
     * Highlights the letter of the league at the top of the list; an unknown letter clears it.
     */
    public void setLettersPos(String letter) {
        selected = letters.indexOf(letter);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // E.g. a padded height of 520 with 26 letters gives cells of 20 px.
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == selected ? ContextCompat.getColor(getContext(), R.color.color_6da9e5) : Color.GRAY);
            paint.setFakeBoldText(i == selected);
            // Ascent is negative and descent positive, so taking away half their sum lowers the
            // baseline until the glyph is centered in its cell.
            float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            // False so that a touch on an empty bar goes to the views behind it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // E.g. a padded height of 520, 26 letters and y = 105 give 105 / 520 * 26 = 5.25,
                // which is index 5; a touch above or below the bar is clamped to the first or last
                // letter.
                int index = (int) ((event.getY() - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom()) * letters.size());
                index = Math.max(0, Math.min(index, letters.size() - 1));
                // A DOWN always reports, even on the letter already highlighted, so tapping it
                // again still reaches the listener; a move reports only when the finger enters a
                // new letter.
                if (index != selected || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChange(letters.get(index));
                    }
                }
                return true;
            default:
                // UP, CANCEL and other actions are consumed, and the highlight stays on the last
                // letter.
                return true;
        }
    }

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }
}
