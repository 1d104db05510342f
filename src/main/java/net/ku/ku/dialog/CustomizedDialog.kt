/*
 * Shows a centered, dimmed dialog with a title, a message and cancel and confirm buttons, sized to
 * 340 dp or 75% of the screen width, whichever is smaller. The style string chooses the button
 * layout: SINGLE hides the cancel button and its divider and gives confirm the single-button
 * background, while any other value keeps both buttons. With a null listener the buttons only
 * dismiss; otherwise each button first calls onCancel or onConfirm and then dismisses. Setters
 * then fill in texts, colors and message gravity.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml

class CustomizedDialog(context: Context, style:String, listener: OnDialogListener?) : Dialog(context, R.style.defaultDialogStyle) {

    private val tvTitle: AppCompatTextView
    private val tvMessage: AppCompatTextView

    private val llBottom: LinearLayout
    private val btnCancel: Button
    private val lineBtn: View
    private val btnConfirm: Button

    private val mListener: OnDialogListener?

    private val windowWidth: Int
        get() {
            val w = AppApplication.convertDpToPixel(context, 340)
            val percent = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
            // Picks the smaller value; for example, a 1080 px screen gives 810 px at 75%, which is
            // used when the 340 dp conversion is larger.
            return if (percent <= w) percent else w
        }

    init {
        mListener = listener

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.width = windowWidth

        val view = View.inflate(context, R.layout.dialog_customized_dialog, null)
        setContentView(view, params)

        tvTitle = view.findViewById<View>(R.id.tvTitle) as AppCompatTextView
        tvMessage = view.findViewById<View>(R.id.tvMessage) as AppCompatTextView

        llBottom = view.findViewById<View>(R.id.llBottom) as LinearLayout
        btnCancel = view.findViewById<View>(R.id.btnCancel) as Button
        lineBtn = view.findViewById<View>(R.id.lineBtn)
        btnConfirm = view.findViewById<View>(R.id.btnConfirm) as Button

        // These are the two-button backgrounds by default; the SINGLE branch below replaces the
        // confirm background.
        btnConfirm.setBackgroundResource(R.drawable.btn_dialog_right_selector)
        btnCancel.setBackgroundResource(R.drawable.btn_dialog_left_selector)

        if (listener == null) {
            btnCancel.setOnClickListener { dismiss() }
            btnConfirm.setOnClickListener { dismiss() }


        } else {
            // The listener runs before dismiss. mListener holds the same listener checked non-null
            // above, so the !! cannot throw here.
            btnCancel.setOnClickListener {
                mListener!!.onCancel()
                dismiss()
            }

            btnConfirm.setOnClickListener {
                mListener!!.onConfirm()
                dismiss()
            }
        }


        // Any style other than SINGLE, including DEFAULT, matches no branch and keeps both
        // buttons.
        when(style) {
            SINGLE -> {
                btnCancel.visibility = View.GONE
                lineBtn.visibility = View.GONE

                btnConfirm.setBackgroundResource(R.drawable.btn_dialog_selector)
            }
        }


        setCanceledOnTouchOutside(false)

        window?.apply {
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
    }

    fun setTitleColor(color: Int) {
        // Color arguments are resource IDs, resolved against the application context rather than
        // the dialog's context.
        tvTitle.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, color))
    }

    fun setMessageColor(color: Int) {
        tvMessage.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, color))
    }

    fun setTitleAndMessage(title: Int, msg: Int){
        tvTitle.setText(title)
        // This overload sets the title as plain resource text and the message through textOfHtml;
        // the gravity overload below sends both through textOfHtml.
        tvMessage.textOfHtml(msg)
    }

    fun setTitleAndMessage(title: Int, msg: Int, gravity: Int){
        tvTitle.textOfHtml(title)
        tvMessage.textOfHtml(msg)
        tvMessage.gravity = gravity
    }

    /**
     * The String overload sets both texts as given, without HTML handling.
     */
    fun setTitleAndMessage(title: String, msg: String){
        tvTitle.text = title
        tvMessage.text = msg
    }

    fun setCancelText(cancel: Int) {
        btnCancel.setText(cancel)
    }

    fun setConfirmText(confirm: Int) {
        btnConfirm.setText(confirm)
    }

    fun setCancelTextColor(color: Int) {
        btnCancel.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, color))
    }

    fun setConfirmTextColor(color: Int) {
        btnConfirm.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, color))
    }

    interface OnDialogListener {
        fun onCancel()
        fun onConfirm()
    }
}
