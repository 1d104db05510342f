/*
 * Stand-in for the htmlspanner engine (no registry serves it): a handler that reads one kind of
 * attribute of the element, changes a copy of the style and hands on to the handler it wraps.
 */
package com.zennevia.htmlspanner.handlers.attributes;

import android.text.SpannableStringBuilder;

import com.zennevia.htmlspanner.HtmlSpanner;
import com.zennevia.htmlspanner.SpanStack;
import com.zennevia.htmlspanner.handlers.StyledTextHandler;
import com.zennevia.htmlspanner.style.Style;

import org.htmlcleaner.TagNode;

public abstract class WrappingStyleHandler extends StyledTextHandler {

    private final StyledTextHandler wrappedHandler;

    protected WrappingStyleHandler(StyledTextHandler wrappedHandler) {
        super(wrappedHandler.getStyle());
        this.wrappedHandler = wrappedHandler;
    }

    /** Returns the style with this handler's attribute applied (a copy when it changes). */
    protected abstract Style applyAttribute(TagNode node, Style style);

    @Override
    public void setSpanner(HtmlSpanner spanner) {
        super.setSpanner(spanner);
        wrappedHandler.setSpanner(spanner);
    }

    @Override
    public void beforeChildren(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
        wrappedHandler.beforeChildren(node, builder, spanStack);
    }

    @Override
    public boolean rendersContent() {
        return wrappedHandler.rendersContent();
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                              Style useStyle, SpanStack spanStack) {
        Style style = applyAttribute(node, useStyle == null ? getStyle() : useStyle);
        wrappedHandler.handleTagNode(node, builder, start, end, style, spanStack);
    }
}
