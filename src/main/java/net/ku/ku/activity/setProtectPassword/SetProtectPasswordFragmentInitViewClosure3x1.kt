/*
 * Watches an EditText and, on every text change, updates the fragment's flag, runs its input check
 * and refreshes the submit button.
 */
package net.ku.ku.activity.setProtectPassword

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

internal class SetProtectPasswordFragmentInitViewClosure3x1(private val editText: EditText, private val fragment: SetProtectPasswordFragment) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 當密碼輸入框一有值就判定已存在
        if (editText.text.isNotEmpty()) {
            // The flag is only ever set here, so clearing the field afterwards leaves it true.
            fragment.isChangeCheckProtectSec = true
        }
        fragment.checkCPSecInput(s.toString())
        fragment.checkSubmitBtn()
    }

}
