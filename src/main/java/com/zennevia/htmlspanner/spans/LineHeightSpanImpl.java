/*
 * Rewrites the font metrics that Android passes to chooseHeight so each line comes out mSize
 * pixels tall, by trimming a taller font or padding a shorter one.
 */
package com.zennevia.htmlspanner.spans;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;
import android.util.Log;

public class LineHeightSpanImpl implements LineHeightSpan {

    private int mSize, ascent, descent;
    private static float sProportion;

    public LineHeightSpanImpl(int size) {
        ascent = 0;
        descent = 0;
        mSize = size;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        Log.i("fmAscent", "" + fm.ascent);
        Log.i("fmDescent", "" + fm.descent);
        Log.i("fmTop", "" + fm.top);
        Log.i("fmBottom", "" + fm.bottom);

        // If the descent alone is taller than mSize, the whole line goes below the baseline, e.g.
        // mSize 10, descent 12 gives ascent/top 0 and descent/bottom 10.
        if (fm.descent > mSize) {
            fm.descent = fm.bottom = Math.min(mSize, fm.descent);
            fm.ascent = fm.top = 0;
            return;
        }

        if (fm.descent - fm.ascent > mSize) {
            // The baseline and descent are kept and the ascent moves toward it: ascent -20,
            // descent 5, mSize 18 gives ascent -13.
            fm.ascent = -mSize + fm.descent;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
            return;
        }

        if (fm.bottom - fm.ascent > mSize) {
            fm.top = fm.ascent;
            fm.bottom = mSize + fm.ascent;
            return;
        }

        if (fm.bottom - fm.top > mSize) {
            fm.top = fm.bottom - mSize;
            return;
        }

        // Spread the missing height evenly above and below the line
        int toAdd = (mSize - (fm.bottom - fm.top));
        // Any odd extra pixel goes above the line: toAdd 5 raises top by 3 and lowers bottom by 2.
        fm.top = (int) (fm.top - Math.ceil(toAdd / 2.0f));
        fm.bottom = (int) (fm.bottom + Math.floor(toAdd / 2.0f));
        fm.descent = fm.bottom;
        fm.ascent = fm.top;
    }
}
