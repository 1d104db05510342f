/*
 * Shows an HTML maintenance message in a bubble beside an anchor view, and hides the bubble again
 * after three seconds. showMaintainView matches the bubble's x and width to the anchor. Its isLast
 * flag picks which triangle and background to use, and whether the bubble sits above or below the
 * anchor, overlapping it by 33dp. onSizeChanged keeps the bottom edge of the above-anchor bubble
 * fixed when new text changes its height. dismissView cancels the pending hide, and
 * maintainWindowScroll moves the bubble with scrolled content.
 */
package net.ku.ku.util.window

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml

/**
 *首頁顯示遊戲維護
 */

class IndexGameMaintainView : RelativeLayout {
    private val ctx = getContext()

    private lateinit var imgTopTriangle: ImageView
    private lateinit var imgBottomTriangle: ImageView
    private lateinit var tvMessage: AppCompatTextView

    /**自動隱藏view*/
    private val viewGoneRunnable = Runnable {
        visibility = View.GONE
    }
    
    constructor(context: Context) : super(context) {
        LayoutInflater.from(ctx).inflate(R.layout.layout_back_list, this)
        imgTopTriangle= findViewById(R.id.imgTopTriangle)
        imgBottomTriangle= findViewById(R.id.imgBottomTriangle)
        tvMessage= findViewById(R.id.tvMessage)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(ctx).inflate(R.layout.layout_back_list, this)
        imgTopTriangle= findViewById(R.id.imgTopTriangle)
        imgBottomTriangle= findViewById(R.id.imgBottomTriangle)
        tvMessage= findViewById(R.id.tvMessage)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(ctx).inflate(R.layout.layout_back_list, this)
        imgTopTriangle= findViewById(R.id.imgTopTriangle)
        imgBottomTriangle= findViewById(R.id.imgBottomTriangle)
        tvMessage= findViewById(R.id.tvMessage)
    }

    /**顯示view*/
    fun showMaintainView(view: View?, message: String, isLast: Boolean) {
        if (view == null) {
            return
        }

        // Removing the old callback first restarts the 3-second timer, so a hide from an earlier
        // call cannot cut a newer message short.
        removeCallbacks(viewGoneRunnable)
        postDelayed(viewGoneRunnable, 3_000)
        
        tvMessage.textOfHtml(message)
        
        // This changes the existing params in place, so the view must already have layout params
        // from its parent.
        this.layoutParams.width = view.width

        x = view.x

        if (isLast) {
            imgTopTriangle.visibility = View.GONE
            imgBottomTriangle.visibility = View.VISIBLE
            tvMessage.setBackgroundResource(R.drawable.bg_black_list_message_up)
            // this.height is still the size before the new text is laid out; onSizeChanged later
            // corrects y by the height change. Example: anchor y=500, height=100, 33dp=99px gives
            // y=499.
            y = view.y - this.height + AppApplication.convertDpToPixel(ctx, 33)
        } else {
            imgTopTriangle.visibility = View.VISIBLE
            imgBottomTriangle.visibility = View.GONE
            tvMessage.setBackgroundResource(R.drawable.bg_black_list_message)
            y = view.y + view.height- AppApplication.convertDpToPixel(ctx, 33)
        }
        visibility = View.VISIBLE
    }

    /**隱藏maintainView*/
    fun dismissView() {
        removeCallbacks(viewGoneRunnable)
        visibility = View.GONE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only the bubble above the anchor shifts. If it grows by 20px, y drops by 20, so its
        // bottom stays over the anchor.
        if (imgTopTriangle.visibility == View.GONE) { //上小圖
            y -= (h - oldh)
        }
    }

    /**
     * A positive offY moves the bubble down by that many pixels.
     */
    fun maintainWindowScroll(offY: Float) {
        y += offY

        requestLayout()
    }
}
