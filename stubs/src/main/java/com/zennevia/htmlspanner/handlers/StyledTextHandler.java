/*
 * Stand-in for the htmlspanner engine (no registry serves it): applies a Style to the text of
 * an element; a block element starts and ends on its own line.
 */
package com.zennevia.htmlspanner.handlers;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.zennevia.htmlspanner.HtmlSpanner;
import com.zennevia.htmlspanner.SpanStack;
import com.zennevia.htmlspanner.TagNodeHandler;
import com.zennevia.htmlspanner.style.Style;

import org.htmlcleaner.TagNode;

public class StyledTextHandler extends TagNodeHandler {

    private final Style style;

    public StyledTextHandler() {
        this(new Style());
    }

    public StyledTextHandler(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public void beforeChildren(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
        if (style.getDisplayStyle() == Style.DisplayStyle.BLOCK) startOnNewLine(builder);
    }

    @Override
    public final void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                                    SpanStack spanStack) {
        handleTagNode(node, builder, start, end, style, spanStack);
    }

    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                              Style useStyle, SpanStack spanStack) {
        Style s = useStyle == null ? style : useStyle;
        HtmlSpanner spanner = getSpanner();
        if (spanner == null || spanner.isAllowStyling()) {
            if (s.getColor() != null) spanStack.pushSpan(new ForegroundColorSpan(s.getColor()), start, end);
            if (s.getBackgroundColor() != null) spanStack.pushSpan(new BackgroundColorSpan(s.getBackgroundColor()), start, end);
            boolean bold = s.getFontWeight() == Style.FontWeight.BOLD;
            boolean italic = s.getFontStyle() == Style.FontStyle.ITALIC;
            if (bold || italic) {
                int face = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
                spanStack.pushSpan(new StyleSpan(face), start, end);
            }
            if (s.getFontSize() != null && spanner != null) {
                spanStack.pushSpan(new AbsoluteSizeSpan(Math.round(s.getFontSize().toPx(spanner.getTextSize()))), start, end);
            }
            if (s.getFontFamily() != null) spanStack.pushSpan(new TypefaceSpan(s.getFontFamily()), start, end);
            if (s.getTextDecoration() == Style.TextDecoration.UNDERLINE) spanStack.pushSpan(new UnderlineSpan(), start, end);
            if (s.getTextDecoration() == Style.TextDecoration.LINE_THROUGH) spanStack.pushSpan(new StrikethroughSpan(), start, end);
        }
        if (s.getDisplayStyle() == Style.DisplayStyle.BLOCK) {
            startOnNewLine(builder);
            if (s.getTextAlignment() != null) {
                spanStack.pushSpan(new AlignmentSpan.Standard(s.getTextAlignment()), start, builder.length());
            }
            if (s.getMarginBottom() != null && s.getMarginBottom().getValue() > 0) builder.append('\n');
        }
    }

    private static void startOnNewLine(SpannableStringBuilder builder) {
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') builder.append('\n');
    }
}
