/*
 * Marks a tag's text as struck through by pushing a StrikethroughSpan from start to end onto the
 * span stack; nothing is pushed when spanStack is null.
 */
package com.zennevia.htmlspanner.handlers

import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import com.zennevia.htmlspanner.SpanStack
import com.zennevia.htmlspanner.TagNodeHandler
import org.htmlcleaner.TagNode

class StrikethroughHandler : TagNodeHandler() {
    override fun handleTagNode(
        node: TagNode?,
        builder: SpannableStringBuilder?, start: Int, end: Int,
        spanStack: SpanStack?
    ) {

        var strikethroughSpan = StrikethroughSpan()
        spanStack?.pushSpan(strikethroughSpan,start, end)
    }
}
