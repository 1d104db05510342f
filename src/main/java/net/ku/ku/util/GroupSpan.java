/*
 * Draws all the text under this span as one block with its own StaticLayout, so that text wraps
 * and aligns apart from the rest of the TextView line. The TextView may measure the span in
 * several pieces. getSize records each piece, and getMergeInfo joins them. For Spanned text,
 * getSize builds the layout only when the pieces cover the whole span, stretches the line's font
 * metrics to the layout's height, and reports the width from the piece at the span's end. The
 * first draw only captures the canvas width; after that, getSize re-fits the layout and asks the
 * view to lay out again or redraw.
 */
package net.ku.ku.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.SparseArray;
import android.widget.TextView;

public class GroupSpan extends ReplacementSpan {
    /**
     * Record of one measured piece: getSize sets start and end, and draw later fills x, top,
     * bottom and canvasWidth for the same start.
     */
    static class Info {
        int start;
        int end;
        float x;
        int canvasWidth;
        int top;
        int bottom;
        Info() {
        }
        Info(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    TextView textView;
    SparseArray<Info> stringInfoMap = new SparseArray<>();
    SpannableStringBuilder spannableStringBuilder;
    Layout layout;
    Layout.Alignment groupAlignment;
    Layout.Alignment groupLastLineAlignment;
    /**
     * Span bounds read on the first getSize; they stay -1 when the text is not Spanned, which
     * turns off the start and end checks.
     */
    int groupStart = -1;
    int groupEnd = -1;
    /**
     * Set by the first draw that finds a recorded piece; until then canvasWidth is 0, so widths
     * are not capped and the same-line fit is not tried.
     */
    boolean hasMeasureCanvasWidth;
    int canvasWidth;
    int oldLayoutHeight = 0;
    Rect layoutFirstLineRect = new Rect();
    int layoutDy = 0;
    Layout lastLineLayout;
    boolean isLastLineAligmentDiff = false;
    boolean isTrySameLine = false;
    boolean isLayoutDraw = false;

    int drawCall = 0;
    public GroupSpan(TextView textView) {
        this.textView = textView;
        this.groupAlignment = Layout.Alignment.ALIGN_NORMAL;
        groupLastLineAlignment = groupAlignment;
    }
    public GroupSpan(TextView textView, Layout.Alignment alignment) {
        this.textView = textView;
        this.groupAlignment = alignment;
        groupLastLineAlignment = alignment;
        isLastLineAligmentDiff = !groupAlignment.equals(alignment);
    }
    public GroupSpan(TextView textView, Layout.Alignment alignment, Layout.Alignment alignmentLastLine) {
        this.textView = textView;
        this.groupAlignment = alignment;
        this.groupLastLineAlignment = alignmentLastLine;
        isLastLineAligmentDiff = !alignment.equals(alignmentLastLine);
    }
    public GroupSpan(TextView textView, Layout.Alignment alignment, boolean isTrySameLine) {
        this.textView = textView;
        this.groupAlignment = alignment;
        groupLastLineAlignment = alignment;
        this.isTrySameLine = isTrySameLine;
        isLastLineAligmentDiff = !groupAlignment.equals(alignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if(spannableStringBuilder == null) {
            spannableStringBuilder = new SpannableStringBuilder();

            if(text instanceof Spanned) {
                Spanned spanned = (Spanned)text;
                groupStart = spanned.getSpanStart(this);
                groupEnd = spanned.getSpanEnd(this);
            }
        }

        // Pieces are keyed by start, so a repeated measure replaces its record; a span over 10..30
        // measured as 10..20 and then 20..30 merges to 10..30 only after the second call.
        stringInfoMap.put(start, new Info(start, end));
        Info info = getMergeInfo();
        int desireWidth = canvasWidth;

        // Until the merged pieces reach both span ends, the piece takes no width; in the example
        // the 10..20 call stops here because 20 is not 30.
        if(groupStart != -1 && groupStart != info.start)
            return 0;

        if(groupEnd != -1 && groupEnd != info.end)
            return 0;

        spannableStringBuilder = new SpannableStringBuilder(text.subSequence(info.start, info.end));
        // The copy would still carry this span, which would make the inner StaticLayout measure
        // and draw through it again.
        spannableStringBuilder.removeSpan(this);

        TextPaint textPaint = new TextPaint(paint);
        int width = (int)StaticLayout.getDesiredWidth(spannableStringBuilder, textPaint);
        if(canvasWidth != 0 && width > canvasWidth) {
            width = canvasWidth;
        }

        if(hasMeasureCanvasWidth && isTrySameLine) {
            StaticLayout staticLayout = new StaticLayout(text.subSequence(0, info.start), new TextPaint(paint), canvasWidth, groupAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());

            int sw = (int) staticLayout.getLineWidth(staticLayout.getLineCount() - 1);

            if ((width + sw) <= canvasWidth)
                desireWidth = canvasWidth - sw - 1;
        }
        else {
            desireWidth = width;
        }


        if(layout == null) {
            newLayout(paint, desireWidth, fm);
        }
        else {
            // A new width rebuilds the layout; a new height changes the line height and needs a
            // layout pass, while the same height needs only a redraw.
            if(hasMeasureCanvasWidth && desireWidth != layout.getWidth()) {
                int oldHeight = layout.getHeight();
                newLayout(paint, desireWidth, fm);

                if(oldHeight != layout.getHeight())
                    textView.requestLayout();
                else
                    textView.invalidate();
            }
            else if(hasMeasureCanvasWidth) {
                if(fm != null) {
                    if(oldLayoutHeight != fm.ascent) {
                        oldLayoutHeight = -layout.getHeight();
                        fm.ascent = -layout.getHeight();
                        fm.descent = 0;
                        fm.top = fm.ascent;
                        fm.bottom = 0;
                    }
                }

                if(!isLayoutDraw)
                    textView.requestLayout();
            }
        }

        // Only the piece ending at groupEnd reports the width, so the block takes its space once.
        if(end != groupEnd)
            return 0;   //for other layout

        return desireWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawCall ++;
        Info info = stringInfoMap.get(start);
        if(info == null)
            return;

        info.x = x;
        info.top = top;
        info.bottom = bottom;
        info.canvasWidth = canvas.getWidth();

        // The measure that follows this early return uses the captured width to cap and re-fit the
        // layout.
        if(!hasMeasureCanvasWidth) {
            hasMeasureCanvasWidth = true;
            canvasWidth = canvas.getWidth();
            StaticLayout.getDesiredWidth(text, new TextPaint(paint));
            return;
        }

        if(end != groupEnd) {
            return; //已經畫過
        }

        Info mergeInfo = getMergeInfo();

        canvas.save();
        // mergeInfo.bottom belongs to the piece ending last, so the layout's bottom meets the
        // bottom of that line, matching the metrics that put the whole layout above the baseline.
        int dy = mergeInfo.bottom - layout.getHeight();
        canvas.translate(mergeInfo.x, dy);
        isLayoutDraw = true;
        layout.draw(canvas);
        canvas.restore();

        if(lastLineLayout != null) {
            canvas.save();
            canvas.translate(x, (top + layout.getHeight()) - layoutDy);
            lastLineLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Sets fm so the line reserves the layout's full height above the baseline; a layout 90 pixels
     * tall gives ascent and top -90, with descent and bottom 0.
     */
    void newLayout(Paint paint, int canvasWidth, Paint.FontMetricsInt fm) {
        TextPaint textPaint = new TextPaint(paint);
        layout = new StaticLayout(spannableStringBuilder, textPaint, canvasWidth, groupAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());

        if(fm != null) {
            oldLayoutHeight = -layout.getHeight();
            fm.ascent = -layout.getHeight();
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        Paint.FontMetricsInt fm2 = textPaint.getFontMetricsInt();
        layoutDy = fm2.ascent - fm2.top;

        layout.getLineBounds(0, layoutFirstLineRect);

        int lineCount = layout.getLineCount();
        int lastLineWidth = (int)layout.getLineWidth(lineCount - 1);
        // Moves a short last line into its own layout so it can use groupLastLineAlignment. The
        // builder is cut down to the other lines, and the main layout is rebuilt from them.
        if(isLastLineAligmentDiff  && lineCount > 1 && lastLineWidth < canvasWidth) {
            int start = layout.getLineStart(lineCount - 1);
            CharSequence lastLineStr = spannableStringBuilder.subSequence(start, spannableStringBuilder.length());
            CharSequence otherLineStr = spannableStringBuilder.subSequence(0, start);

            // getSize rebuilds the builder from the text before each call here, so this cut does
            // not pile up across measures.
            spannableStringBuilder.clear();
            spannableStringBuilder.append(otherLineStr);
            layout = new StaticLayout(spannableStringBuilder, textPaint, canvasWidth, groupAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());

            lastLineLayout = new StaticLayout(lastLineStr, textPaint, canvasWidth, groupLastLineAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
            if(fm != null) {
                fm.ascent = -layout.getHeight() - lastLineLayout.getHeight();
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
        }
    }

    /**
     * The merged start is the smallest piece start and the merged end is the largest piece end; x,
     * top and bottom come from the piece with that end. canvasWidth comes from the highest key,
     * which is last in SparseArray order, and an empty map yields 0..0.
     */
    Info getMergeInfo() {
        Info mergeInfo = new Info();

        for(int i = 0; i < stringInfoMap.size(); i++) {

            Info info = stringInfoMap.valueAt(i);

            if(i == 0 || info.start < mergeInfo.start)
                mergeInfo.start = info.start;
            if(info.end > mergeInfo.end) {
                mergeInfo.end = info.end;
                mergeInfo.x = info.x;
                mergeInfo.top = info.top;
                mergeInfo.bottom = info.bottom;
            }

            if(i == stringInfoMap.size() - 1) {
                mergeInfo.canvasWidth = info.canvasWidth;
            }
        }



        return mergeInfo;
    }
}
