/*
 * Styles a dialog's start-game button. enableChange recolors the button for an enabled flag.
 * defaultStyle sets its height, margins, a rounded background and a text color that follows the
 * button's current enabled state. Both methods map the flag to a background color resource through
 * getColor, and both always return true.
 */
package net.ku.ku.module.sm

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import net.ku.ku.R
import net.ku.ku.util.fastTransfer.FastTransferDialogView

/**
 * 開始遊戲按鈕樣式切換
 * @suppress
 */
class SMTransferDialogInitFastTransViewClosure2x2 internal constructor(private val context: Context) : FastTransferDialogView.OnBtnStartGameStyleChangeListener {

    /**
     * Tinting keeps whatever background is already set, so the rounded drawable from defaultStyle
     * keeps its corners.
     */
    override fun enableChange(btnStartGame: Button, enable: Boolean): Boolean {
        ViewCompat.setBackgroundTintList(
            btnStartGame,
            ColorStateList.valueOf(ContextCompat.getColor(context, getColor(enable)))
        )
        btnStartGame.setTextColor(
            ContextCompat.getColor(context, if (enable) R.color.colorWhite else R.color.color_a1a1a1)
        )
        return true
    }

    override fun defaultStyle(btnStartGame: Button): Boolean {
        val lp = btnStartGame.layoutParams
        // Reads the height from a dimension resource, already converted to pixels.
        lp.height = context.resources.getDimensionPixelSize(R.dimen.faster_tran_btn_all_back_height_for_sm)
        (lp as? LinearLayout.LayoutParams)?.let { SMLP ->
            val metrics = Resources.getSystem().displayMetrics
            // Converts dp using the system display metrics rather than the context's, and toInt
            // truncates: 10dp at density 2.75 gives 27.5, then 27px.
            val sideMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).toInt()
            val bottomMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, metrics).toInt()
            SMLP.setMargins(sideMarginPx, 0, sideMarginPx, bottomMarginPx)
        }
        // Setting layoutParams again makes the button pick up the changed height and margins.
        btnStartGame.layoutParams = lp

        // Replaces any existing background with a new drawable that has 3dp corners.
        val back = GradientDrawable().apply {
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
            setColor(ContextCompat.getColor(context, getColor(btnStartGame.isEnabled)))
        }
        btnStartGame.background = back
        btnStartGame.setTextColor(
            ContextCompat.getColor(context, if (btnStartGame.isEnabled) R.color.colorWhite else R.color.color_a1a1a1)
        )

        return true
    }

    /**
     * Returns a resource ID, not a color, so callers resolve it with ContextCompat.getColor.
     */
    private fun getColor(enable: Boolean): Int {
        return if (enable) R.color.color_00b2b9 else R.color.color_EEEEEE
    }
}
