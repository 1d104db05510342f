/*
 * Stand-in for the htmlspanner engine (no registry serves it): the base of every tag handler.
 */
package com.zennevia.htmlspanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public abstract class TagNodeHandler {

    private HtmlSpanner spanner;

    public void setSpanner(HtmlSpanner spanner) {
        this.spanner = spanner;
    }

    public HtmlSpanner getSpanner() {
        return spanner;
    }

    /** Called before the children of the node are added to the builder. */
    public void beforeChildren(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
    }

    /** True when the handler writes the node's content itself, so the children are not walked. */
    public boolean rendersContent() {
        return false;
    }

    /** Called after the children were added: start..end is the text they produced. */
    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                                       SpanStack spanStack);
}
