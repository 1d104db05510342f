/*
 * Draws a run of text at its own font size, centred vertically in the line box instead of sitting
 * on the line's baseline. getSize and draw each build a copy of the line's paint with fontSize
 * applied, so the measured width matches the drawn text. fm is left untouched, so line height
 * still comes from the surrounding text.
 */
package net.ku.ku.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class CustomVerticalCenterSpan extends ReplacementSpan {
    private int fontSize;
    public CustomVerticalCenterSpan(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence charSequence = text.subSequence(start, end);
        TextPaint customTextPaint = getCustomTextPaint(paint);
        return (int) customTextPaint.measureText(charSequence.toString());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        CharSequence charSequence = text.subSequence(start, end);
        // Example: top 0 and bottom 40 give transY 20; with y 30, ascent -20 and descent 5,
        // yAxisCenter is (35 + 10) / 2 = 22, so the text is drawn at baseline 28.
        int transY = (bottom + top) / 2;
        TextPaint customTextPaint = getCustomTextPaint(paint);
        Paint.FontMetricsInt metrics = customTextPaint.getFontMetricsInt();
        int yAxisCenter = (y + metrics.descent + y + metrics.ascent) / 2;
        canvas.drawText(charSequence.toString(), x, y - (yAxisCenter - transY), customTextPaint);
    }

    private TextPaint getCustomTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(fontSize);
        return textPaint;
    }
}
