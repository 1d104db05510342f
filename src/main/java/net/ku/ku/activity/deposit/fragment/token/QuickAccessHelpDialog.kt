/*
 * Builds a dimmed, non-cancellable help dialog that shows Android and iOS download links read from
 * string resources, each with a copy button that puts its link on the clipboard. The init block
 * inflates the layout, sizes the width from the screen's dp width, sets the window flags and
 * content view, then binds each view in turn. Only the close image dismisses it.
 */
package net.ku.ku.activity.deposit.fragment.token

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.copyTextToClipboard
import net.ku.sm.util.extensions.dpToPx
import net.ku.sm.util.extensions.toPxInt

class QuickAccessHelpDialog(private val ctx: Context) : Dialog(ctx, R.style.defaultDialogStyle) {
    /**
     * 畫面寬
     */
    private val w: Int = AppApplication.applicationContext.resources.displayMetrics.widthPixels

    /***
     * 重要利基屬性：螢幕密度 =  w / wdp
     */
    private val wdp: Float = w / AppApplication.applicationContext.resources.displayMetrics.density

    /**
     * CLOSE
     */
    private val imgClose: AppCompatImageView

    /**
     * ANDROID LINK
     */
    private val tvLinkAndroid: AppCompatTextView

    /**
     * ANDROID 複製
     */
    private val tvCopyAndroid: AppCompatTextView

    /**
     * IOS LINK
     */
    private val tvLinkIOS: AppCompatTextView

    /**
     * IOS 複製
     */
    private val tvCopyIOS: AppCompatTextView

    //
    init {
        // Screens under 400dp wide get 90% of the width; wider ones get 80%.
        val widthRatio: Double = if (wdp < 400) 0.9 else 0.8
        val view = View.inflate(context, R.layout.dialog_quick_access_help, null)
        // LayoutParams 屬性調整
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT // [MATCH_PARENT, WRAP_CONTENT]
        )

        // Width is the screen width times widthRatio, capped at 340dp. Example: a 1080px screen at density
        // 3 is 360dp wide, so widthRatio is 0.9, giving 972px, which is below the 1020px cap and is kept.
        params.width = (w * widthRatio).toInt().let {
            val v = 340.toPxInt()
            if (it > v) {
                v
            } else {
                it
            }
        }

        // Window 屬性調整
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)  // background dark
            // dimAmount 重設 0~1 暗 亮
            setDimAmount(0.5f)
        }
        // This must run before the findViewById calls below, because the views exist only once the
        // content view is set.
        setContentView(view, params)
        setCanceledOnTouchOutside(false)
        // With outside-touch and back cancelling both off, the close image is the only way to
        // dismiss.
        setCancelable(false)

        // CLOSE
        imgClose = findViewById(R.id.imgClose)
        imgClose.setOnClickListener { this.dismiss() }

        // 複製按鈕圓角
        val radius = if (wdp < 400) 2.dpToPx<Float>() else 3.dpToPx<Float>()

        // ANDROID LINK
        val urlAndroid = AppApplication.applicationContext.getString(R.string.url_okx_download_android)
        tvLinkAndroid = findViewById(R.id.tvLinkAndroid)
        // Only the displayed text gets a line break after "?", so a link like "a?b" shows as "a?"
        // over "b". The copy button still copies the unchanged urlAndroid.
        tvLinkAndroid.text = urlAndroid.replace("?", "?\n")

        // 複製
        tvCopyAndroid = findViewById<AppCompatTextView>(R.id.tvCopyAndroid).apply {
            // Both copy buttons share this background. Its corner radius is 2dp below 400dp screen
            // width, else 3dp.
            background = KResourceUtil.getSimpleBackground(R.color.color_2782d7, null, radius)
            setOnClickListener {
                // ownerActivity is passed as it stands at click time.
                copyTextToClipboard(urlAndroid, ownerActivity)
            }
        }

        // IOS LINK
        val urlIOS = AppApplication.applicationContext.getString(R.string.url_okx_download_ios)
        tvLinkIOS = findViewById(R.id.tvLinkIOS)
        // The iOS link is shown unchanged, with no break inserted.
        tvLinkIOS.text = urlIOS

        // 複製
        tvCopyIOS = findViewById<AppCompatTextView>(R.id.tvCopyIOS).apply {
            background = KResourceUtil.getSimpleBackground(R.color.color_2782d7, null, radius)
            setOnClickListener {
                copyTextToClipboard(urlIOS, ownerActivity)
            }
        }
    }
}
