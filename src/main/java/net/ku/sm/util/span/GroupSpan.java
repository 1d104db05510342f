/*
 * Draws a range of TextView text as one block: a ReplacementSpan that lays the covered text out in
 * its own StaticLayout and reserves that block's height through the line's font metrics. getSize
 * records each piece of the span it is asked about and merges the pieces with getMergeInfo. It
 * measures only once the merged range equals the span's full range, and newLayout builds the
 * block, splitting the last line off when it is aligned differently. draw stores where each piece
 * landed; its first call only captures the canvas width, which later getSize calls use to wrap and
 * rebuild, and the piece ending at the span's end paints the block.
 */
package net.ku.sm.util.span;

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
    TextView textView;

    Layout layout;
    Rect layoutFirstLineRect = new Rect();
    /**
     * Gap between the font's ascent and top, subtracted when placing lastLineLayout under the main
     * layout.
     */
    int layoutDy = 0;
    Layout.Alignment groupAlignment;
    Layout.Alignment groupLastLineAlignment;

    Layout lastLineLayout;
    /**
     * When true, newLayout may split the last line into lastLineLayout with
     * groupLastLineAlignment.
     */
    boolean isLastLineAligmentDiff = false;

    /**
     * Lets the group start on the same line as the text before it, if it fits in the remaining
     * width.
     */
    boolean isTrySameLine = false;

    /**
     * Pieces of this span keyed by start offset; getMergeInfo unions them, and draw fills in their
     * positions.
     */
    SparseArray<Info> stringInfoMap = new SparseArray<>();
    SpannableStringBuilder spannableStringBuilder;

    /**
     * Span bounds read once from the Spanned text; they stay -1 when the text is not Spanned,
     * which disables the full-range checks in getSize.
     */
    int groupStart = -1;
    int groupEnd = -1;

    int canvasWidth;

    boolean isLayoutDraw = false;
    int drawCall = 0;

    /**
     * Stays false until the first draw; until then the canvas width is unknown, canvasWidth is 0,
     * and getSize wraps at the text's desired width.
     */
    boolean hasMeasureCanvasWidth = false;
    /**
     * Holds a negated layout height, compared with fm.ascent to decide whether the metrics need
     * resetting.
     */
    int oldLayoutHeight = 0;

    /**
     * One measured or drawn piece of the span: its text range plus, after draw, its x, line top
     * and bottom, and canvas width.
     */
    static class Info {
        int start;
        int end;
        float x;
        int top;
        int bottom;
        int canvasWidth;

        Info() {
        }

        Info(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public GroupSpan(TextView textView) {
        this.textView = textView;
        groupAlignment = groupLastLineAlignment = Layout.Alignment.ALIGN_NORMAL;
    }

    public GroupSpan(TextView textView, Layout.Alignment groupAlignment) {
        this.textView = textView;
        this.groupAlignment = groupAlignment;
        groupLastLineAlignment = groupAlignment;
        isLastLineAligmentDiff = !groupAlignment.equals(groupAlignment);
    }

    /**
     * The last-line split is enabled only when the two alignments differ.
     */
    public GroupSpan(TextView textView, Layout.Alignment groupAlignment, Layout.Alignment groupLastLineAlignment) {
        this.textView = textView;
        this.groupAlignment = groupAlignment;
        this.groupLastLineAlignment = groupLastLineAlignment;
        isLastLineAligmentDiff = !groupAlignment.equals(groupLastLineAlignment);
    }

    public GroupSpan(TextView textView, Layout.Alignment groupAlignment, boolean isTrySameLine) {
        this.textView = textView;
        this.groupAlignment = groupAlignment;
        groupLastLineAlignment = groupAlignment;
        this.isTrySameLine = isTrySameLine;
        isLastLineAligmentDiff = !groupAlignment.equals(groupAlignment);
    }

    /**
     * Returns 0 for every piece except the one ending at groupEnd, which reports the block width
     * w, so the line reserves the width once. Example with canvasWidth 600, a desired width of 250
     * and isTrySameLine: if the preceding text's last line is 300 wide, 550 <= 600, so w = 600 -
     * 300 - 1 = 299; if it is 400 wide, w stays 600.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (spannableStringBuilder == null) {
            spannableStringBuilder = new SpannableStringBuilder();
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                groupStart = spanned.getSpanStart(this);
                groupEnd = spanned.getSpanEnd(this);
            }
        }

        // A later call for the same start replaces the earlier piece, so repeated measure passes
        // do not pile up entries.
        stringInfoMap.put(start, new Info(start, end));
        Info info = getMergeInfo();

        // only the piece that covers the whole span group is measured
        if (groupStart != -1 && groupStart != info.start) {
            return 0;
        }

        if (groupEnd != -1 && groupEnd != info.end) {
            return 0;
        }

        // Rebuilt from the merged range each time; removing this span stops the inner StaticLayout
        // from calling back into it.
        spannableStringBuilder = new SpannableStringBuilder(text.subSequence(info.start, info.end));
        spannableStringBuilder.removeSpan(this);

        TextPaint textPaint = new TextPaint(paint);
        int length = (int) StaticLayout.getDesiredWidth(spannableStringBuilder, textPaint);

        // Clamped to the canvas so one block never wraps wider than the view.
        if (canvasWidth != 0 && length > canvasWidth) {
            length = canvasWidth;
        }

        int w = canvasWidth;

        if (hasMeasureCanvasWidth && isTrySameLine) {
            Layout layout = new StaticLayout(text.subSequence(0, info.start), new TextPaint(paint), canvasWidth, groupAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
            int lastLineWidth = (int) layout.getLineWidth(layout.getLineCount() - 1);
            if (length + lastLineWidth <= canvasWidth) {
                w = canvasWidth - lastLineWidth - 1;
            }
        } else {
            w = length;
        }

        if (layout == null) {
            newLayout(paint, w, fm);
        } else {
            // A changed wrap width rebuilds the block. A height change needs a new layout pass,
            // while the same height only needs a redraw.
            if (hasMeasureCanvasWidth && w != layout.getWidth()) {
                int previousHeight = layout.getHeight();
                newLayout(paint, w, fm);
                if (previousHeight != layout.getHeight()) {
                    textView.requestLayout();
                } else {
                    textView.invalidate();
                }
            } else {
                if (hasMeasureCanvasWidth) {
                    if (fm != null) {
                        // Puts the block height back into fm when the metrics passed in no longer
                        // hold it.
                        if (oldLayoutHeight != fm.ascent) {
                            oldLayoutHeight = -layout.getHeight();
                            fm.ascent = -layout.getHeight();
                            fm.descent = 0;
                            fm.top = fm.ascent;
                            fm.bottom = 0;
                        }
                    }

                    // Keeps asking for layout until the block has been drawn once, so the measure
                    // with the known canvas width takes effect.
                    if (!isLayoutDraw) {
                        textView.requestLayout();
                    }
                }
            }
        }

        return end == groupEnd ? w : 0;
    }

    /**
     * Records the piece's position first, because getMergeInfo reads those values when the final
     * piece draws the block.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        ++drawCall;
        Info info = stringInfoMap.get(start);
        if (info == null) {
            return;
        }
        info.x = x;
        info.top = top;
        info.bottom = bottom;
        info.canvasWidth = canvas.getWidth();

        // The first draw only captures the canvas width and paints nothing; the next getSize uses
        // that width to wrap.
        if (!hasMeasureCanvasWidth) {
            hasMeasureCanvasWidth = true;
            canvasWidth = canvas.getWidth();
            StaticLayout.getDesiredWidth(text, new TextPaint(paint));
        } else {
            if (end == groupEnd) {
                Info drawInfo = getMergeInfo();
                canvas.save();
                // Aligns the bottom of the block with the bottom of the line holding the last
                // piece, since the height was reserved above the baseline.
                int ry = drawInfo.bottom - layout.getHeight();
                canvas.translate(drawInfo.x, ry);
                isLayoutDraw = true;
                layout.draw(canvas);
                canvas.restore();

                if (lastLineLayout != null) {
                    canvas.save();
                    // Places the split-off last line directly under the main block, moved up by
                    // layoutDy.
                    canvas.translate(x, top + layout.getHeight() - layoutDy);
                    lastLineLayout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * The width parameter hides the field of the same name and is the wrap width chosen in
     * getSize. All height goes into ascent with descent 0, so the block sits entirely above the
     * baseline.
     */
    void newLayout(Paint paint, int canvasWidth, Paint.FontMetricsInt fm) {
        TextPaint textPaint = new TextPaint(paint);
        layout = new StaticLayout(spannableStringBuilder, textPaint, canvasWidth, groupAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        if (fm != null) {
            oldLayoutHeight = -layout.getHeight();
            fm.ascent = -layout.getHeight();
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        Paint.FontMetricsInt fi = textPaint.getFontMetricsInt();
        layoutDy = fi.ascent - fi.top;

        layout.getLineBounds(0, layoutFirstLineRect);

        int lineCount = layout.getLineCount();
        int lastLineWidth = (int) layout.getLineWidth(lineCount - 1);

        // a differently aligned last line is split off into its own layout
        if (isLastLineAligmentDiff && lineCount > 1 && lastLineWidth < canvasWidth) {
            int lastLineStart = layout.getLineStart(lineCount - 1);
            CharSequence lastLineStr = spannableStringBuilder.subSequence(lastLineStart, spannableStringBuilder.length());
            CharSequence preLineStr = spannableStringBuilder.subSequence(0, lastLineStart);
            // Cuts the shared builder down to the lines before the last one; getSize rebuilds it
            // from the text before each new layout.
            spannableStringBuilder.clear();
            spannableStringBuilder.append(preLineStr);
            layout = new StaticLayout(spannableStringBuilder, textPaint, canvasWidth, groupAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());

            lastLineLayout = new StaticLayout(lastLineStr, textPaint, canvasWidth, groupLastLineAlignment, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());

            // The reserved height now covers both layouts stacked.
            if (fm != null) {
                fm.ascent = -layout.getHeight() - lastLineLayout.getHeight();
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
        }
    }

    /**
     * Unions all recorded pieces into the smallest start and largest end. x, top and bottom come
     * from the piece with the largest end, and canvasWidth comes from the highest-keyed entry.
     * Example: pieces [10,25) and [25,40) merge to [10,40), placed at the [25,40) piece.
     */
    Info getMergeInfo() {
        Info info = new Info();

        for (int i = 0; i < stringInfoMap.size(); ++i) {
            Info item = stringInfoMap.valueAt(i);
            if (i == 0 || item.start < info.start) {
                info.start = item.start;
            }
            if (item.end > info.end) {
                info.end = item.end;
                info.x = item.x;
                info.top = item.top;
                info.bottom = item.bottom;
            }

            if (i == stringInfoMap.size() - 1) {
                info.canvasWidth = item.canvasWidth;
            }
        }
        return info;
    }

}
