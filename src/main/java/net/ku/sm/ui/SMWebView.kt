/*
 * A WebView that turns on JavaScript and DOM storage for every instance as it is built.
 */
package net.ku.sm.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The module's WebView (radar chart): JavaScript and DOM storage on.
 */
@SuppressLint("SetJavaScriptEnabled")
class SMWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    init {
        // Set in init, so they apply before any page is loaded.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
