/*
 * Draws grid lines and a rounded outline over a RecyclerView used as a calculator keypad, all in
 * one color. It draws one horizontal line under the first child and one vertical line to the right
 * of each child except the last. Line thickness is stroke, drawn as a filled ColorDrawable. The
 * outline is stroked with the paint.
 */
package net.ku.ku.module.ts.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class TSCalculatorKeyboardDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private RectF rectF;
    private int radius;
    private ColorDrawable mDivider;
    private final int stroke;

    public TSCalculatorKeyboardDecoration(final int color, final int stroke, final int radius) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        this.radius = radius;
        mDivider = new ColorDrawable(color);
        this.stroke = stroke;
    }

    @Override
    public void onDrawOver(@NotNull Canvas canvas, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        if (rectF == null) {
            // Cached from the parent's size at the first draw; later size changes do not update
            // it.
            rectF = new RectF(1, 1, parent.getWidth() - 1, parent.getHeight() - 1);
        }
        drawHorizontalLines(canvas, parent);
        drawVerticalLines(canvas, parent);

        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    /**
     * Only one horizontal line is drawn, at the bottom of the first child plus its margin, so the
     * grid assumes a single row break below the first row.
     */
    private void drawHorizontalLines(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getRight();

        final View child = parent.getChildAt(0);
        if (child == null) return;
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + this.stroke;
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(canvas);
    }

    private void drawVerticalLines(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        // Stops before the last child, so 4 children give lines after children 0, 1 and 2 only.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            if (child == null) return;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = parent.getPaddingTop() - child.getPaddingTop();
            // Spans about two child heights. Example: a child of height 100 with all paddings 0
            // gives a line from 0 to 200.
            final int bottom = (child.getHeight() * 2) - parent.getPaddingBottom() + child.getPaddingBottom() + child.getPaddingTop();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + this.stroke;
            if (mDivider == null) return;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

}
