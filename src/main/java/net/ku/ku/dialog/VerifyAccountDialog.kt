/*
 * Shows a non-cancelable dialog for confirming an account, with an account name and an ID field
 * that the caller either reads as typed input or locks with a masked value. The close area is the
 * only way out; it clears the field, restores its background and hides the error text before
 * dismissing.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import net.ku.ku.R

class VerifyAccountDialog(context: Context) : Dialog(context, R.style.defaultDialogStyle) {
    /**
     * Views are nullable and used through ?., so a view missing from the layout turns the related
     * setters into no-ops.
     */
    private var llDialogClose: LinearLayout? = null
    private var tvAccountName: TextView? = null
    private var tvError: TextView? = null
    private var edtIDName: EditText? = null

    init {
        val view = View.inflate(context, R.layout.dialog_verify_transfer_account, null)
        setContentView(view)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val window: Window? = window

        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.5f)

        llDialogClose = findViewById(R.id.llDialogClose)
        tvAccountName = findViewById(R.id.tvAccountName)
        tvError = findViewById(R.id.tvError)
        edtIDName = findViewById(R.id.edtIDName)

        // Resetting here means the next show starts with an empty field, the normal background and
        // no error text.
        llDialogClose?.setOnClickListener {
            edtIDName?.setText("")
            edtIDName?.setBackgroundResource(R.drawable.txt_new_dialog_content_background)
            tvError?.visibility = View.GONE
            dismiss()
        }
    }

    fun setTvAccountNameText(tvAccountNameText: String?) {
        tvAccountName?.text = tvAccountNameText
    }

    fun setMaskIdentity(maskIdentity: String?) {
        // Disabling editing and greying the field makes the masked value display-only.
        edtIDName?.isEnabled = false
        edtIDName?.setText(maskIdentity)
        edtIDName?.setTextColor(ContextCompat.getColor(context, R.color.color_878787))
        edtIDName?.setBackgroundColor(ContextCompat.getColor(context, R.color.color_bebebe))
    }

    fun inputText(): String {
        return edtIDName?.text.toString()
    }

    fun clearEdtIDName() {
        edtIDName?.setText("")
    }

    fun getInputText(): String {
        return edtIDName?.text.toString()
    }
}
