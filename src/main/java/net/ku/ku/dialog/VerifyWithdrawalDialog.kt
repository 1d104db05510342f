/*
 * Modal withdrawal-password dialog whose constructor sizes it to a fraction of screen width, wires
 * the views and attaches a text watcher that revalidates as the user types. Button taps go to an
 * OnDialogListener set through setListener. Close and forgot-password also dismiss the dialog,
 * while submit leaves it open. Public methods change how the field and submit button look and read
 * the entry through edtPwd. hadInput is shared by the watcher, isError and pwdClear to decide when
 * an empty field counts as an error.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import net.ku.ku.R
import net.ku.ku.util.android.KeyboardShowListener

/**
 * 驗證提款密碼
 */
class VerifyWithdrawalDialog(context: Context) : Dialog(context, R.style.defaultDialogStyle), View.OnClickListener {

    private val keyboardShowListener = KeyboardShowListener()
    private var tvPWDWaring: TextView? = null
    private var edtPWD: EditText? = null
    val imgClose: ImageView?
    val btnForgetPWD: Button?
    val btnSubmit: Button?
    private var listener: OnDialogListener? = null
    /**
     * Set once a length error has been shown. After that, an emptied field is reported as empty
     * even while typing; pwdClear resets it.
     */
    private var hadInput: Boolean = false
    private var isMaskEditPWD = true

    init {

        val widthValue = TypedValue()
        context.resources.getValue(R.dimen.dialog_member_profile_verification_width, widthValue, true)
        val widthDimen = widthValue.float

        // Width is screen pixels times the fractional dimen, e.g. 1080 × 0.8 gives 864 px; height
        // wraps content.
        val dialogWidth = (context.resources.displayMetrics.widthPixels * widthDimen).toInt()
        val layoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(View.inflate(context, R.layout.dialog_member_profile_verification_v2, null), layoutParams)

        setCancelable(false)
        setCanceledOnTouchOutside(false)// 禁止編輯的輸入鍵盤失焦不會跳離輸入介面
        val window = window
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            // A press on the dialog background moves focus to the root view, taking it from the
            // password field. Returning true consumes every touch that reaches the decor view.
            window.decorView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    v.requestFocus()
                }
                true
            }
        }

        tvPWDWaring = findViewById(R.id.tvPWDwaring)
        // Clears the warning's end constraint and aligns its start with the password field's
        // start; the cast requires the parent to be a ConstraintLayout.
        val layoutParams2: ConstraintLayout.LayoutParams = tvPWDWaring?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams2.endToEnd = ConstraintLayout.LayoutParams.UNSET
        layoutParams2.startToStart = R.id.editPWD

        edtPWD = findViewById(R.id.editPWD)

        imgClose = findViewById(R.id.imgClose)
        btnForgetPWD = findViewById(R.id.btnForgetPw)
        btnSubmit = findViewById(R.id.btnSubmit)


        // 設定楷盤呼叫監聽
        edtPWD?.onFocusChangeListener = keyboardShowListener

        btnSubmit?.setOnClickListener(this)
        imgClose?.setOnClickListener(this)
        btnForgetPWD?.setOnClickListener(this)

        edtPWD?.requestFocus()


        edtPWD?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Revalidates only while the field has focus and is non-empty or already flagged.
                // E.g. typing 3 characters shows the size error and sets hadInput; deleting them
                // then shows the empty-field error.
                if (edtPWD?.isFocused == true && ((edtPWD?.length() ?: 0) > 0 || hadInput)) {
                    isError(false)
                }
            }
        })

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgClose -> {
                listener?.imgCloseOnclick()
                dismiss()
            }

            R.id.btnForgetPw -> {
                listener?.btnForgetPwdOnclick()
                dismiss()
            }

            R.id.btnSubmit ->
                listener?.btnSubmitOnclick()

        }
    }


    /**
     * Resets the field to normal first. Returns true with a warning when the entry is empty (after
     * earlier input or on submit) or its length is outside 6 to 10, and false otherwise.
     */
    fun isError(fromSubmit: Boolean = true): Boolean {
        // 密碼
        tvPWDWaring?.visibility = View.INVISIBLE
        edtPWD?.setBackgroundResource(R.drawable.txt_new_dialog_content_background)
        if (edtPWD?.length() == 0 && (hadInput || fromSubmit)) {
            edtPWD?.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
            tvPWDWaring?.setText(R.string.ku_common_field_noEmpty)
            tvPWDWaring?.visibility = View.VISIBLE
            return true

        } else if (edtPWD?.length() ?: 0 < 6 || edtPWD?.length() ?: 0 > 10) {
            hadInput = true
            edtPWD?.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
            tvPWDWaring?.setText(R.string.dialog_withdrawal_pwd_input_size_err)
            tvPWDWaring?.visibility = View.VISIBLE
            return true
        }
        return false
    }


    val edtPwd: String get() {
        return edtPWD?.text.toString()
    }


    fun pwdClear() {
        // Cleared before setText so the watcher does not treat the emptied field as an error.
        hadInput = false
        btnSubmitInit()
        edtPWD?.setText("")
        tvPWDWaring?.visibility = View.INVISIBLE
        edtPWD?.setBackgroundResource(R.drawable.txt_new_dialog_content_background)
    }


    interface OnDialogListener {
        fun btnForgetPwdOnclick()
        fun btnSubmitOnclick()
        fun imgCloseOnclick()
    }

    /**
     * Greys the submit button and shows a verifying label; btnSubmitInit restores it.
     */
    fun btnSubmitSending() {
        btnSubmit?.setBackgroundResource(R.drawable.dialog_bg_color_aaaaaa_bottom_right)
        btnSubmit?.setText(R.string.register_verifying)
    }

    fun btnSubmitInit() {
        btnSubmit?.setBackgroundResource(R.drawable.dialog_default_bottom_right_background)
        btnSubmit?.setText(R.string.deposit_submit)
    }

    // 顯示錯誤提示
    fun showSecWronging() {
        // Unlike isError, this shows the wrong-password message whatever the current length.
        edtPWD?.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        tvPWDWaring?.setText(R.string.dialog_withdrawal_pwd_erro)
        tvPWDWaring?.visibility = View.VISIBLE
    }



    fun setListener(listener: OnDialogListener) {
        this.listener = listener
    }

}
