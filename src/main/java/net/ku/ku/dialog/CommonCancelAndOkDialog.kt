/*
 * Shows a centered, dimmed two-button confirmation dialog whose width is 288 dp or 70% of the
 * screen width, whichever is smaller. The constructor inflates the layout, binds the views and
 * wires the right button to dismiss and then call onPositive, and the left button to dismiss and
 * then call onNegative. Setters used afterwards change the title, content, background, button
 * texts, colors and content gravity. Content passed as a String is parsed as HTML.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import net.ku.ku.AppApplication
import net.ku.ku.R

class CommonCancelAndOkDialog(context: Context, private val listener: OnDialogListener) : Dialog(context, R.style.defaultDialogStyle) {

    private var btnRight: Button? = null
    private var btnLeft: Button? = null

    private var viewTitle: TextView? = null
    private var viewContent: TextView? = null

    private var rlTitle: RelativeLayout? = null

    /**
     * Takes the smaller of the 288 dp conversion and 70% of the screen width; for example, a 1080
     * px screen gives 756 px, which is used whenever the 288 dp value is larger.
     */
    private val windowWidth: Int
        get() {
            val w = AppApplication.convertDpToPixel(context, 288).toFloat()
            val percent = context.resources.displayMetrics.widthPixels * 0.7f
            return Math.min(w, percent).toInt()
        }

    init {

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.width = windowWidth

        val view = View.inflate(context, R.layout.dialog_cancel_and_ok_button, null)
        setContentView(view, params)

        btnRight = view.findViewById<View>(R.id.btnRight) as Button?
        btnLeft = view.findViewById<View>(R.id.btnLeft) as Button?
        viewTitle = view.findViewById<View>(R.id.viewTitle) as TextView?
        viewContent = view.findViewById<View>(R.id.viewContent) as TextView?
        rlTitle = view.findViewById<View>(R.id.rlTitle) as RelativeLayout?

        btnRight?.setOnClickListener {
            // The dialog is dismissed first, so the listener runs while this dialog is already
            // closing.
            dismiss()
            listener.onPositive()
        }

        btnLeft?.setOnClickListener {
            dismiss()
            listener.onNegative()
        }

        // Taps outside the window do not cancel the dialog, so it closes through its buttons.
        setCanceledOnTouchOutside(false)

        window?.apply {
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
    }

    fun setTitleText(res: Int) {
        viewTitle?.setText(res)
    }

    fun setTitleBackground(res: Drawable) {
        rlTitle?.background = res
    }


    fun setContentText(res: Int) {
        viewContent?.setText(res)
    }

    /**
     * Parses str as HTML in compact mode, so markup such as line breaks is rendered rather than
     * shown as text.
     */
    fun setContentText(str: String) {
        viewContent?.text = HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    fun setRightButtonText(res: Int) {
        btnRight?.setText(res)
    }

    fun setLeftButtonText(res: Int) {
        btnLeft?.setText(res)
    }


    fun setLeftButtonTextColor(res: Int) {
        btnLeft?.setTextColor(ContextCompat.getColor(context, res))
    }

    fun setGravity(gravity: Int){
        viewContent?.gravity = gravity
    }

    interface OnDialogListener {
        fun onPositive()

        fun onNegative()
    }
}
