/*
 * Keeps a text view's bottom underline in step with an input field's content: attached as a
 * TextWatcher, it shows one underline drawable while text is present and another otherwise.
 */
package net.ku.ku.dialog

import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.widget.AppCompatTextView

import net.ku.ku.R

class PhoneVerificationDialogAddCaptchaTextChangeListenerClosure internal constructor(private val view: AppCompatTextView) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null editable falls through to the elvis branch and gets the same drawable as empty
        // text.
        s?.let {
            when (s.isNotEmpty()) {
                true -> {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.btn_under_line_3dp_2682d5__background
                    )
                }
                else -> {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.btn_under_line_3dp_dddddd_background
                    )
                }
            }
        } ?: view.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            R.drawable.btn_under_line_3dp_dddddd_background
        )
    }

    /**
     * Only the final text matters, so the other two callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
