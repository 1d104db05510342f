/*
 * Shifts the spanned text's baseline by dy pixels when drawn. The empty measure override leaves
 * the text's measurement untouched, unlike the superscript span it extends.
 */
package net.ku.ku.util.android;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class VerticalShiftSpan extends SuperscriptSpan {

    private int dy;
    public VerticalShiftSpan(int dy)
    {
        super();
        this.dy = dy;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {

    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.baselineShift += this.dy;
    }
}
