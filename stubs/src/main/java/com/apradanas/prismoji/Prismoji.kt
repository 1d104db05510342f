/*
 * Replacement for the prismoji emoji library (not served): the chat box is a plain EditText
 * (emoji are ordinary text the system font draws), and the manager has no provider to install.
 */
package com.apradanas.prismoji

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PrismojiEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)

class PrismojiManager private constructor() {

    /** Emoji come from the system font here, so there is always something installed. */
    fun verifyInstalled() {}

    companion object {
        private val INSTANCE = PrismojiManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
