/*
 * Shows a centered, dimmed dialog explaining rebate tax, with cancel and send buttons.
 * Construction inflates the layout, binds the views and sets window options, and setContent fills
 * in the HTML text afterwards. Each button dismisses the dialog before telling the listener which
 * one was pressed.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * 返水稅金說明 Dialog
 */
class RebateFeeDialog(context: Context, private val listener: OnDialogListener) :
    Dialog(context, R.style.defaultDialogStyle) {
    interface OnDialogListener {
        fun onCancel()
        fun onSend()
    }

    private lateinit var viewContent: TextView
    private lateinit var btnCancel: Button
    private lateinit var btnSend: Button

    init {
        val contentView = View.inflate(context, R.layout.dialog_rebate_fee, null)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Only the width is narrowed, using the value from getWindowWidth; the MATCH_PARENT height
        // stays.
        layoutParams.width = getWindowWidth()
        setContentView(contentView, layoutParams)
        initView()
        initData()
    }

    private fun initView() {
        viewContent = findViewById(R.id.viewContent)
        btnCancel = findViewById(R.id.btnCancel)
        btnSend = findViewById(R.id.btnSend)
        btnCancel.setOnClickListener {
            dismiss()
            listener.onCancel()
        }
        btnSend.setOnClickListener {
            dismiss()
            listener.onSend()
        }
    }

    private fun initData() {
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
        }
    }

    private fun getWindowWidth(): Int {
        // Takes 75% of the screen width, capped at 600 dp; for example, a 1080 px screen gives 810
        // px, which is kept only if 600 dp converts to more than that.
        val realWidth = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        val maxWidth = AppApplication.convertDpToPixel(context, 600)
        return if (realWidth > maxWidth) maxWidth else realWidth
    }

    /**
     * Valid only after construction, because the views are bound in init. Markup in str is
     * rendered, using the legacy mode flag on N and above and the one-argument form below that.
     */
    fun setContent(str: String) {
        viewContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(str)
        }
    }
}
