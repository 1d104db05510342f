/*
 * Shows or hides the soft keyboard for a view through the input method service, and does nothing
 * if that service is missing.
 */
package net.ku.sm.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

private fun View.inputMethodManager() =
    context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

fun View.hideSoftKeyboard() {
    inputMethodManager()?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * The extension and the wrapper both take one View, so the wrappers get JVM names of their own to
 * avoid a signature clash.
 */
@JvmName("hideSoftKeyboardOf")
fun hideSoftKeyboard(view: View) = view.hideSoftKeyboard()

fun View.openSoftKeyboard() {
    requestFocus()
    inputMethodManager()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("openSoftKeyboardOf")
fun openSoftKeyboard(view: View) = view.openSoftKeyboard()
