/*
 * Shows a centered, dimmed confirmation dialog with three HTML-formatted text blocks and Cancel
 * and Send buttons. Callers construct it, fill the texts with setContent, then show it. Each
 * button dismisses the dialog before calling its listener method. Outside touches do not close it,
 * but it stays cancelable otherwise, and such a cancel calls neither listener method.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.sm.util.extensions.textOfHtml

class UsdtFeeDialog(context: Context, private val listener: OnDialogListener) : Dialog(context, R.style.defaultDialogStyle) {
    /**
     * These lateinit fields are all assigned in init, so setContent is usable right after
     * construction.
     */
    private lateinit var tvContent1: TextView
    private lateinit var tvContent2: TextView
    private lateinit var tvContent3: TextView

    private lateinit var btnCancel: Button
    private lateinit var btnSend: Button

    init {
        val view = View.inflate(context, R.layout.dialog_usdt_fee, null)
        val viewParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        viewParams.width = getWindowWidth()
        setContentView(view, viewParams)

        tvContent1 = view.findViewById(R.id.tvContent1)
        tvContent2 = view.findViewById(R.id.tvContent2)
        tvContent3 = view.findViewById(R.id.tvContent3)

        btnCancel = view.findViewById(R.id.btnCancel)
        btnSend = view.findViewById(R.id.btnSend)

        btnCancel.setOnClickListener {
            dismiss()
            listener.onCancel()
        }

        btnSend.setOnClickListener {
            dismiss()
            listener.onSend()
        }

        setCanceledOnTouchOutside(false)
        window?.apply {
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
    }

    /**
     * Width is the smaller of 75% of the screen width and 600dp, e.g. 1080px at density 3 gives
     * min(810, 1800) = 810.
     */
    private fun getWindowWidth(): Int {
        val widthUnit = AppApplication.convertDpToPixel(context, 600)
        val widthFactor = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        return if (widthFactor <= widthUnit) { widthFactor } else { widthUnit }
    }

    fun setContent(content1: String, content2: String, content3: String) {
        tvContent1.textOfHtml(content1)
        tvContent2.textOfHtml(content2)
        tvContent3.textOfHtml(content3)
    }

    interface OnDialogListener {
        fun onSend()
        fun onCancel()
    }
}
