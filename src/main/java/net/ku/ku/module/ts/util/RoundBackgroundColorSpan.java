/*
 * Draws a span of text as a pill: a rounded rectangle in bgColor with the text in textColor,
 * padded by paddingLR on each side. getSize reserves the text width plus both paddings and leaves
 * fm untouched, so line height is unchanged. Example: text measuring 40 px with padding 6 takes 52
 * px, and draw starts the text 6 px in.
 */
package net.ku.ku.module.ts.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int bgColor;
    private int textColor;
    private int mRadius;
    private int paddingLR;

    public RoundBackgroundColorSpan(int bgColor, int textColor, int mRadius, int paddingLR) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.mRadius = mRadius;
        this.paddingLR = paddingLR;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        return  (int) paint.measureText(text, start, end) + paddingLR * 2;
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the rest of the line, so its color is saved here and restored
        // after drawing.
        int color = paint.getColor();
        paint.setColor(bgColor);

        RectF rect;
        // Inset by 1 px at top and bottom; the width matches getSize.
        rect = new RectF(x, top + 1, (int) paint.measureText(text, start, end) + paddingLR * 2 + x, bottom - 1);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + paddingLR, y , paint);
        paint.setColor(color);
    }
}
