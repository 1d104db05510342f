/*
 * A TextView that shows a left part and a right part joined together. When drawing, it checks
 * whether the first line to end after the left part contains the start of the right part while the
 * text wraps. If so, it puts a line break after the left part, so the right part starts on a fresh
 * line.
 */
package net.ku.ku.module.ts.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 固定左右字串TextView
 */
public class TSPairTextView extends androidx.appcompat.widget.AppCompatTextView {
    protected CharSequence leftText = "";
    protected CharSequence rightText = "";

    public TSPairTextView(Context context) {
        super(context);
    }

    public TSPairTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TSPairTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps both parts in fields, because onDraw uses the left part's length to locate the
     * boundary.
     */
    public void setText(CharSequence leftText, CharSequence rightText){
        this.leftText = leftText;
        this.rightText = rightText;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(this.leftText).append(this.rightText);
        super.setText(builder);
    }

    protected CharSequence doChangeLine(CharSequence text) {
        // Text must be non-empty, or charAt(-1) throws; onDraw only calls this with a non-empty
        // left part.
        int length = text.length() - 1;

        // Only one trailing space, ideographic space or tab is dropped before the newline is
        // added.
        if (text.charAt(length) == ' ' || text.charAt(length) == '\u3000' || text.charAt(length) == '\t') {
            text = text.subSequence(0, length);
        }

        return new SpannableStringBuilder().append(text).append("\n");
    }

    @Override protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();

        if (leftText != null && rightText != null && leftText.length() > 0 &&rightText.length() > 0) {
            for (int i = 0; i < layout.getLineCount(); i++) {
                if ((getMaxLines() != 1) && i > 0) {
                    int lineStart = layout.getLineStart(i);
                    int preEnd = layout.getLineEnd(i - 1);
                    int textLength = leftText.toString().length();

                    if (layout.getLineCount() == 1) {
                        break;
                    }

                    // A line ending past the left part means the boundary sits mid-line. After the
                    // break is added, the left part ends with "\n" and its last line ends exactly
                    // at its length, so the next draw does not repeat this.
                    if (preEnd > textLength) {
                        setText(doChangeLine(leftText), rightText);
                        // Returns without drawing; setText schedules a new layout and draw with
                        // the broken text.
                        return;
                    }

                    // Once a line starts inside the right part, later lines cannot hold the
                    // boundary.
                    if (lineStart > textLength -1) {
                        break;
                    }
                }
            }
        }

        super.onDraw(canvas);
    }
}
