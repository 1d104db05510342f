/*
 * Stand-in for the htmlspanner engine (no registry serves it): collects the spans that handlers
 * push and sets them on the text once the whole tree has been walked.
 */
package com.zennevia.htmlspanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class SpanStack {

    private static class Entry {
        final Object span;
        final int start;
        final int end;

        Entry(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    /** Empty ranges are dropped. */
    public void pushSpan(Object span, int start, int end) {
        if (end > start) entries.add(new Entry(span, start, end));
    }

    void applySpans(HtmlSpanner spanner, SpannableStringBuilder builder) {
        for (Entry e : entries) {
            int end = Math.min(e.end, builder.length());
            if (e.start < end) builder.setSpan(e.span, e.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
