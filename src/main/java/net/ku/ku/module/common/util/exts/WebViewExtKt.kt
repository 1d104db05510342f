/*
 * A thin wrapper that registers an object as a named JavaScript interface.
 */
package net.ku.ku.module.common.util.exts

import android.webkit.WebView

fun WebView.addJsInterface(obj: Any, interfaceName: String) {
    addJavascriptInterface(obj, interfaceName)
}
