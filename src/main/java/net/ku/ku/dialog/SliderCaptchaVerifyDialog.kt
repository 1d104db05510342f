/*
 * Shows a slider-captcha dialog with a background image and a puzzle piece that moves as the user
 * drags a TextSeekBar, then reports where the piece ended up to an OnDialogListener for checking.
 * Thumb progress becomes a horizontal offset through a power curve, and the curve's exponent is
 * re-randomized on each reset. The same mapping drives both the live drag and the reported
 * sliderX. Callers load images with showByRefresh, which sizes the views to fit the window and
 * shows the dialog, and then call verifySuccess or verifyFailure once the result is known. The
 * seek bar is disabled when a drag ends and is re-enabled only by the private refresh.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.TextSeekBar

class SliderCaptchaVerifyDialog(context: Context, private val listener: OnDialogListener) : Dialog(context, R.style.defaultDialogStyle) {

    val imgClose: AppCompatImageView
    private val imgBackground: AppCompatImageView
    private val imgSliderView: AppCompatImageView
    private val imgRefresh: AppCompatImageView
    private val textSeekBar: TextSeekBar
    private val tvTitle: TextView

    private var verifySuccess = false

    /**
     * Ratio of the displayed background width in pixels to resp.backgroundWidth, handed to
     * sliderDone with sliderX; reset to 1 on each showByRefresh and stays 1 when the response
     * carries no width.
     */
    private var scalingRatio: Float = 1f

    /**
     * Collects the movY of every progress change during a drag; the listener receives this same
     * list object, so the clear in showByLoading or showByRefresh also empties what it was given.
     */
    private val movYList = ArrayList<Int>()

    /**
     * Half the curve exponent, in the range [0.1, 2.1); re-rolled in init and in refresh, so each
     * round maps the same thumb position to a different piece offset.
     */
    private var random: Double

    init {
        val view = View.inflate(context, R.layout.dialog_slider_captcha_verify, null)
        val viewParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        viewParams.width = getWindowWidth()

        setContentView(view, viewParams)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)

        imgClose = view.findViewById(R.id.imgClose)
        imgBackground = view.findViewById(R.id.imgBackground)
        imgSliderView = view.findViewById(R.id.imgSliderView)
        imgRefresh = view.findViewById(R.id.imgRefresh)
        textSeekBar = view.findViewById(R.id.textSeekBar)
        tvTitle = view.findViewById(R.id.tvTitle)

        random = 0.1 + Math.random() * 2

        textSeekBar.setOnTextSeekBarChangeListener(object : TextSeekBar.OnTextSeekBarChangeListener {
            override fun onStartTrackingTouch() {
                textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb_enable)
            }

            override fun onStopTrackingTouch() {
                // Blocks further drags until refresh() runs; sliderX uses the same curve as
                // slider(), e.g. background 300px, piece 60px, progress 50 and random 1.0 give 240
                // × 0.5^2 = 60.
                textSeekBar.isEnabled = false
                val sliderX = ((imgBackground.width - imgSliderView.width) * accelerateInterpolator(textSeekBar.progress, random)).toInt()
                listener.sliderDone(sliderX, scalingRatio, movYList)
            }

            override fun onProgressChanged(progress: Int, movY: Int) {
                slider(progress, random)
                movYList.add(movY)
            }
        })

        imgClose.setOnClickListener {
            // The listener is told before dismiss, and dismiss then also fires the dismiss
            // listener below.
            listener.closeDialog()
            dismiss()
        }

        imgRefresh.setOnClickListener { listener.onRefresh() }

        setCanceledOnTouchOutside(false)
        window?.apply {
            // Overrides the CENTER gravity set earlier; with TOP gravity the y offset places the
            // dialog 140dp below the top of the window.
            setGravity(Gravity.TOP)

            attributes = attributes.apply {
                y = AppApplication.convertDpToPixel(context, 140)
            }

            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }

        setOnDismissListener {
            // Runs on any dismiss and calls refreshCaptchaBtn only if verifySuccess is false at
            // that moment.
            if (!verifySuccess) {
                listener.refreshCaptchaBtn()
            }
        }
    }

    fun showByLoading(function: () -> Unit) {
        // refresh() sets the retry text and the next line replaces it with the slide-right prompt,
        // so this order decides which text shows; this method does not show the dialog itself, it
        // only resets state and then runs the caller's function.
        refresh()
        textSeekBar.refresh(context.getString(R.string.security_verify_slide_right))
        movYList.clear()
        imgBackground.background = null
        imgSliderView.background = null
        function()
    }

    fun showByRefresh(resp: GetSliderCaptchaImageResp) {
        textSeekBar.refresh(context.getString(R.string.security_verify_slide_right))
        // The prompt is set first, so when the bar is still disabled from a finished drag,
        // refresh() replaces it with the retry text and re-enables dragging.
        if (!textSeekBar.isEnabled) {
            refresh()
        }

        movYList.clear()

        scalingRatio = 1f

        val sliderBitmap = resp.slider?.let { KResourceUtil.base64StrBitmap(it) }
        val backgroundBitmap = resp.background?.let { KResourceUtil.base64StrBitmap(it) }

        val sliderLayoutParams = imgSliderView.layoutParams
        val backgroundLayoutParams = imgBackground.layoutParams

        // Sizes start from WRAP_CONTENT so values from a previous response don't carry over when
        // this one lacks a width or a bitmap.
        sliderLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        sliderLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        backgroundLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        backgroundLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        resp.backgroundWidth?.let {
            // Width is capped at the dialog width minus 20dp; e.g. backgroundWidth 280 at density
            // 3 is 840px, and with a 950px window the cap is 890, so the width is 840 and
            // scalingRatio is 840 / 280 = 3.0.
            val respWidth = AppApplication.convertDpToPixel(context, it)
            val windowWidth = getWindowWidth() - AppApplication.convertDpToPixel(context, 20)
            backgroundLayoutParams.width = if (respWidth > windowWidth) { windowWidth } else { respWidth }
            scalingRatio = backgroundLayoutParams.width.toFloat() / it.toFloat()
        }

        backgroundBitmap?.let {
            imgBackground.setImageBitmap(it)
            // Height follows the same ratio, e.g. a 150px-tall bitmap at ratio 3.0 becomes 450px;
            // without backgroundWidth the ratio is 1 and the bitmap's own pixel size is used.
            backgroundLayoutParams.height = (scalingRatio * it.height).toInt()
        }

        sliderBitmap?.let {
            imgSliderView.setImageBitmap(it)
            sliderLayoutParams.width = (scalingRatio * it.width).toInt()
            sliderLayoutParams.height = (scalingRatio * it.height).toInt()
        }

        // Reassigning layoutParams is what applies the new sizes to the views.
        imgSliderView.layoutParams = sliderLayoutParams
        imgBackground.layoutParams = backgroundLayoutParams

        // show() is called only when the dialog is hidden, so a refresh while it is open just
        // swaps the images and sizes.
        if (!isShowing) {
            super.show()
        }
    }

    fun setTitleText(@StringRes strId: Int) {
        tvTitle.setText(strId)
    }

    fun verifySuccess() {

        // Shows success styling at once, then after 500ms resets the bar, calls onSuccess and
        // dismisses.
        verifySuccess = true
        val drawable = ContextCompat.getDrawable(context, R.drawable.image_verify_seek_bar_success_background)
        drawable?.let { textSeekBar.setProgressDrawable(it) }
        textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb_success)
        textSeekBar.postDelayed({
            refresh()
            textSeekBar.refresh(context.getString(R.string.security_verify_slide_right))
            listener.onSuccess()
            dismiss()
        }, 500)
    }

    fun verifyFailure() {
        // Only restyles the bar; it stays disabled from onStopTrackingTouch until showByRefresh or
        // showByLoading calls refresh().
        val drawable = ContextCompat.getDrawable(context, R.drawable.image_verify_seek_bar_error_background)
        drawable?.let { textSeekBar.setProgressDrawable(it) }
        textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb_error)
    }

    private fun refresh() {
        // Draws a new exponent, restores default styling and the retry text, and moves the piece
        // back to the start by zeroing marginStart.
        random = 0.1 + Math.random() * 2
        verifySuccess = false
        val drawable = ContextCompat.getDrawable(context, R.drawable.image_verify_seek_bar_background)
        drawable?.let { textSeekBar.setProgressDrawable(it) }
        textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb)
        textSeekBar.refresh(context.getString(R.string.security_verify_slide_re_try))
        val layoutParams = imgSliderView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.marginStart = 0
        textSeekBar.isEnabled = true
    }

    private fun slider(progress: Int, factor: Double) {
        val layoutParams = imgSliderView.layoutParams as RelativeLayout.LayoutParams
        // The offset is the free travel width times the curve value, so progress 100 puts the
        // piece flush with the background's right edge.
        layoutParams.marginStart = ((imgBackground.width - imgSliderView.width) * accelerateInterpolator(progress, factor)).toInt()
        imgSliderView.layoutParams = layoutParams
    }

    private fun getWindowWidth(): Int {
        // Dialog width is the smaller of 88% of the screen width and 320dp, e.g. 1080px at density
        // 3 gives min(950, 960) = 950.
        val widthUnit = AppApplication.convertDpToPixel(context, 320)
        val widthFactor = (context.resources.displayMetrics.widthPixels * 0.88).toInt()
        return if (widthFactor <= widthUnit) { widthFactor } else { widthUnit }
    }

    // Maps seek bar progress to a slider fraction, using a randomized exponent
    private fun accelerateInterpolator(progress: Int, factor: Double): Double {
        // Progress 100 returns exactly 1.0; otherwise the result is input^(2·factor), e.g.
        // progress 50 gives 0.25 with factor 1.0 but about 0.87 with factor 0.1, so the piece can
        // run ahead of or lag behind the thumb.
        val input = progress / 100.0
        return if (input == 1.0) {
            1.0
        } else {
            Math.pow(input, factor * 2.0)
        }
    }

    /**
     * sliderDone fires after each drag; refreshCaptchaBtn comes from the dismiss listener;
     * closeDialog from the close icon; onRefresh from the refresh icon; and onSuccess after the
     * success delay.
     */
    interface OnDialogListener {
        fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>)

        fun onSuccess()

        fun refreshCaptchaBtn()

        fun onRefresh()

        fun closeDialog()
    }
}
