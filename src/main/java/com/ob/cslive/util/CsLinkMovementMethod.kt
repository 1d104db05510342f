package com.ob.cslive.util

import android.widget.TextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * Link clicks in HTML text, handed on to BetterLinkMovementMethod: the returned method takes the
 * click listener.
 */
object CsLinkMovementMethod {
    @JvmStatic
    fun linkifyHtml(textView: TextView): BetterLinkMovementMethod = BetterLinkMovementMethod.linkifyHtml(textView)
}
