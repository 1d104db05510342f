/*
 * Turns a link tag into a clickable URLColorSpan. Its color comes from the tag's own style
 * attribute, or from its parent's, and defaults to #0000ee. The inline style text is split into
 * key and value pairs and run through the CSS style updaters. Only the resulting color is used for
 * the link, and the inherited styled-text handling then applies useStyle.
 */
package com.zennevia.htmlspanner.handlers

import android.graphics.Color
import android.text.SpannableStringBuilder
import com.zennevia.htmlspanner.HtmlSpanner
import com.zennevia.htmlspanner.SpanStack
import com.zennevia.htmlspanner.URLColorSpan
import com.zennevia.htmlspanner.css.CSSCompiler
import com.zennevia.htmlspanner.style.Style
import java.util.Locale
import org.htmlcleaner.TagNode

class StyleLinkHandler (style: Style,private val listener : OnClickListener?= null,) : StyledTextHandler(style) {
    override fun handleTagNode(
        node: TagNode?, builder: SpannableStringBuilder?, start: Int, end: Int,
        useStyle: Style?, spanStack: SpanStack?
    ) {
        // The parent's style is read only when the node itself has none.
        var styleValues = node?.getAttributeByName("style")
        if (styleValues == null) {
            styleValues = node?.parent?.getAttributeByName("style")
        }
        val href = node?.getAttributeByName("href")

        var useColor = Color.parseColor("#0000ee")
        // Inline styles are ignored unless the spanner allows styling.
        if (spanner.isAllowStyling && styleValues != null) {
            val style = parseStyleFromAttribute(useStyle,styleValues)
            if (style?.color!=null){
                useColor = style.color!!
            }
        }

        // The listener receives href, which may be null when the tag has no href; without a
        // listener the link opens its URL as a URLSpan does.
        spanStack?.pushSpan (URLColorSpan(href, useColor,
            listener?.let { Runnable { it.onLinkClick(href) } }),start, end
        )

        super.handleTagNode(node, builder, start, end, useStyle, spanStack)
    }

    /**
     * Each ';'-separated declaration must split into exactly two parts on ':', so "color: Red"
     * gives key "color" and value "red". A part with no colon or more than one is logged and
     * skipped, as is the empty part after a trailing ';'. Each updater works on the style returned
     * by the one before it.
     */
    fun parseStyleFromAttribute(baseStyle: Style?, attribute: String): Style? {
        var baseStyle = baseStyle
        val style = attribute.split(";").toTypedArray()
        val count = style.size
        for (i in 0 until count) {
            val attrMatch = style[i]
            val keyValue: Array<String> =
                attrMatch.split(":").toTypedArray()
            if (keyValue.size == 2) {
                val key = keyValue[0].lowercase(Locale.getDefault()).trim { it <= ' ' }
                val value = keyValue[1].lowercase(Locale.getDefault()).trim { it <= ' ' }


                val updater: CSSCompiler.StyleUpdater? = CSSCompiler.getStyleUpdater(key, value)
                if (updater != null) {
                    baseStyle = updater.updateStyle(baseStyle, spanner)
                }
            } else {
                HtmlSpanner.logger.error("StyleAttributeHandler", "Could not parse attribute: $attribute")
            }
        }
        return baseStyle
    }


    interface OnClickListener {
        fun onLinkClick(url: String?)
    }
}
