package com.ob.cslive.base

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

/**
 * Handles url click actions and call the callback if url is clicked. If you set the view's
 *  movementMethod, it will override this implementation
 * @param onClicked function that will be invoked if a url is clicked. It will pass the clicked url
 * as an argument.
 */
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    // Copies the text into an editable builder so spans can be swapped without changing the
    // characters.
    val spannableString = SpannableStringBuilder.valueOf(text)
    val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)

    urlSpans.forEach { urlSpan ->
        val clickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(urlSpan.url)
            }
        }
        // Covers the same range as the URL span; INCLUSIVE_EXCLUSIVE lets text typed at the start
        // join the link.
        spannableString.setSpan(
            clickable,
            spannableString.getSpanStart(urlSpan),
            spannableString.getSpanEnd(urlSpan),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Removing the URLSpan stops the default handling from opening the link as well.
        spannableString.removeSpan(urlSpan)
    }

    text = spannableString
    // Without LinkMovementMethod the clickable spans would not receive taps.
    movementMethod = LinkMovementMethod.getInstance()
}
