/*
 * Draws the span's text shifted right by a small gap, then draws a horizontal line across it in
 * its own color and stroke width. getSize and draw both pad by blockRL on each side, so the space
 * laid out matches what is painted.
 */
package net.ku.ku.module.ts.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.ku.ku.AppApplication;
import net.ku.ku.value.Constant;

public class TSStrikethroughSpan extends ReplacementSpan {
    private int mStrokeColor;
    private float mStrokeWidth;
    private int blockRL;

    public TSStrikethroughSpan(float strokeWidth, int strokeColor){
        this.mStrokeWidth = strokeWidth;
        this.mStrokeColor = strokeColor;
        // This is half of 3dp in whole pixels, and integer division drops the remainder, so a
        // 9-pixel result gives 4 on each side.
        blockRL = AppApplication.convertDpToPixel(AppApplication.applicationContext, 3) / 2;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int i, int i1,
                       @Nullable Paint.FontMetricsInt fontMetricsInt) {
        // Reserves blockRL before and after the text, so 100 pixels of text with blockRL 4 takes
        // 108.
        return (int) paint.measureText(charSequence, i, i1) + (blockRL * 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        // 保留原來顏色跟寬度，之後要恢復
        final int originColor = paint.getColor();
        final float originWidth = paint.getStrokeWidth();
        //the count is basically the length of the whole text, so we just - 1 for the last word
        CharSequence newText = text.subSequence(0, text.length()-1);


        Constant.LOGGER_TS.error("Text: {}, newText: {}, start: {}, end: {}, x: {}, top: {}, y: {}, bottom: {}",
                text,
                newText, start, end, x, top, y, bottom);

        // 文字向右偏移 blockRL，留出開頭的空白
        canvas.drawText(newText, start, end, x + blockRL, y, paint);
        // Color and width change only after the text is drawn, so the text keeps the caller's
        // paint.
        paint.setColor(mStrokeColor);
        paint.setStrokeWidth(mStrokeWidth);
        // Uses top and bottom rather than the baseline, so top 0 and bottom 50 put the line at 30.
        float lineY = (top + bottom) * 3.0f / 5.0f;    // 这里的y并不是文字的baseline，我们稍微向上偏移的到合适的位置
        // Spans the full reserved width from x, with both padding gaps included.
        canvas.drawLine(x, lineY, x + (int) paint.measureText(newText, start, end) + (blockRL *2), lineY, paint);
        paint.setColor(originColor); // 恢复颜色
        paint.setStrokeWidth(originWidth);

    }

}
