/*
 * An ImageSpan that draws its drawable with its own vertical placement. It fetches the drawable
 * through a weak cache, picks a vertical offset from the alignment and font metrics, and
 * translates the canvas before drawing. A span built by the constructor here always takes the
 * centring branch.
 */
package net.ku.ku.module.ts.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * 復刻 ImageSpan 邏輯 調整 bottom 定位
 */

public class TSImageSpan extends ImageSpan {

    private WeakReference<Drawable> mDrawableRef;

    public TSImageSpan(Drawable drawable) {
        // -1 matches neither ALIGN_BOTTOM nor ALIGN_BASELINE, so draw always falls through to the
        // branch that centres against the font height.
        super(drawable, -1);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        Rect bounds = b.getBounds();
        int transY;
        // originY puts the drawable's bottom edge on the line's bottom; the other offsets are
        // built from it.
        int originY = bottom - bounds.height();

        if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BOTTOM) {
            transY = bottom - bounds.height();
        } else if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            transY = originY - paint.getFontMetricsInt().descent;
        }
        else {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.descent - fontMetrics.ascent;

            // 圖片高度小於 baseline 時置中於文字
            if (bounds.height() < y) {
                // Example: bottom 100, fontHeight 40, image height 20 gives 100 - 30 = 70, so the
                // image spans 70 to 90.
                transY = bottom - (fontHeight + bounds.height()) / 2;
            }
            else {
                transY = originY;
            }
            paint.getFontMetricsInt();
        }

        // Saving and restoring keeps the translation from shifting whatever the canvas draws after
        // this span.
        canvas.save();

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the weakly held drawable, and calls getDrawable and re-caches only when nothing was
     * cached or the reference has been cleared.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }
}
