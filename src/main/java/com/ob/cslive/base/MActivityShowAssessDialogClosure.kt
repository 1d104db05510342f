/*
 * Keeps a counter label updated as the user types, showing the text length against 200, such as
 * "37/200" after 37 characters.
 */
package com.ob.cslive.base

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class MActivityShowAssessDialogClosure internal constructor(private val txtLength: TextView) : TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun afterTextChanged(p0: Editable?) {
        val limit: StringBuilder? = StringBuilder(p0?.length.toString()).append("/200")
        txtLength.text = limit
    }
}
