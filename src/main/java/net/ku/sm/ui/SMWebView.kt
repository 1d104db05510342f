package net.ku.sm.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The module's WebView (radar chart): JavaScript on, with a named bridge object added through
 * addJsInterface.
 */
@SuppressLint("SetJavaScriptEnabled")
class SMWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    @SuppressLint("JavascriptInterface")
    fun addJsInterface(obj: Any, name: String) {
        addJavascriptInterface(obj, name)
    }
}
