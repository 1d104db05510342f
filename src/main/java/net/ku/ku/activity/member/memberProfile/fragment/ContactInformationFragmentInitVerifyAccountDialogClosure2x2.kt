/*
 * Validates the ID field of a VerifyAccountDialog on each text change: empty input, or text that
 * IDVerificationUtil.checkIdentity rejects while hasMaskID is false, shows an error and a red
 * background; otherwise the normal background returns and the error hides.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.ku.ku.R
import net.ku.ku.dialog.VerifyAccountDialog
import net.ku.ku.util.IDVerificationUtil

class ContactInformationFragmentInitVerifyAccountDialogClosure2x2 internal constructor(private val dialog: VerifyAccountDialog, private val tvError: TextView, private val edtIDName: EditText, private val fragment: ContactInformationFragment) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        // Checked first, so empty input shows the no-empty message rather than the ID-number
        // warning.
        if (dialog.inputText() == "") {
            tvError.setText(R.string.ku_common_field_noEmpty)
            tvError.setVisibility(View.VISIBLE)
            edtIDName.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)

        } else if (!fragment.hasMaskID && !IDVerificationUtil.checkIdentity(edtIDName.getText().toString())) {
            // When hasMaskID is true the format check is skipped, so any non-empty input clears
            // the error.
            tvError.setText(R.string.member_profile_warning_idNum)
            tvError.setVisibility(View.VISIBLE)
            edtIDName.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)


        } else {
            edtIDName.setBackgroundResource(R.drawable.txt_new_dialog_content_background)
            tvError.setVisibility(View.GONE)

        }
    }

    override fun afterTextChanged(s: Editable) {}
}
