package com.ob.cslive.util

import android.text.Html
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.widget.TextView

object TextUtils {

    /** The text without its trailing blank lines and spaces; spans are kept. */
    @JvmStatic
    fun noTrailingwhiteLines(text: CharSequence): CharSequence {
        var end = text.length
        while (end > 0 && Character.isWhitespace(text[end - 1])) end--
        return text.subSequence(0, end)
    }

    /**
     * Lets the TextView scroll its own text; until it has been shown once (hasScrollToTop false)
     * it starts at the top.
     */
    @JvmStatic
    fun enableScroll(textView: TextView, hasScrollToTop: Boolean) {
        textView.movementMethod = ScrollingMovementMethod()
        if (!hasScrollToTop) textView.scrollTo(0, 0)
    }

    @JvmStatic
    fun fromHtml(source: String?, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?): Spanned =
        Html.fromHtml(source ?: "", Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler)
}
