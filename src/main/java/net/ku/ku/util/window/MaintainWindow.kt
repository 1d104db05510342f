/*
 * Shows a transparent, non-focusable popup that points at a footer item or another view with a
 * small triangle, fills it with an HTML message, and hides it again after three seconds. Two
 * inflated layouts share the one window: the footer layout, whose bottom triangle is moved by
 * margin, and the maintain layout, whose top triangle is either centered or not. Each public show
 * call swaps in the right layout, measures or sizes it, works out the offsets and shows the popup,
 * then restarts the shared timer. The id of the anchor now shown lets a second tap on the same
 * footer item skip showing the popup, unless the id is first reset.
 */
package net.ku.ku.util.window

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.PopupWindowCompat
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml
import net.ku.ku.util.KResourceUtil

class MaintainWindow(private val context: Context) : PopupWindow(context) {
    private val contentViewFooter: View = View.inflate(context, R.layout.layout_footer_maintain, null)

    private val contentViewMaintain: View = View.inflate(context, R.layout.layout_maintain, null)

    /**
     * The pixel width sets the message and window widths, while the dp width only chooses which
     * share of the screen the footer message may use.
     */
    private val screenWidthPx: Int = AppApplication.applicationContext.resources.displayMetrics.widthPixels

    private val screenWidthDp: Float =
        (AppApplication.applicationContext.resources.displayMetrics.widthPixels / AppApplication.applicationContext.resources.displayMetrics.density)

    /**
     * -1 means no anchor is marked as shown, so the next footer call for any id will show the
     * popup.
     */
    private var currentShowingId: Int = -1

    /**
     * Only one timer lives at a time, and each postDelay cancels the one before it.
     */
    private var timer: Timer? = null

    init {
        this.contentView = contentViewFooter
        this.isFocusable = false
        this.isOutsideTouchable = true
        this.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
    }

    fun initCurrentShowingId(){
        this.currentShowingId = -1
    }

    /**
     * The Timer runs on a daemon background thread, so the dismiss is sent back through the
     * Activity's UI thread; this cast means the window must be built with an Activity context.
     */
    private fun postDelay(){
        timer?.cancel()
        timer = Timer(true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    (context as Activity).runOnUiThread {
                        this@MaintainWindow.dismiss()
                        currentShowingId = -1
                    }
                }
            }, 3000)
        }
    }

    /**
     * Cancelling here stops an earlier pending task from closing a popup that was shown again
     * later.
     */
    override fun dismiss() {
        super.dismiss()
        timer?.cancel()
    }

    /**
     * maxLines of -1 means no line limit, and an empty msg still shows the popup.
     */
    fun footerMaintainShowUp(view: View?, msg: String = "", maxLines: Int = -1) {
        if (view == null) return

        // This resets the footer triangle to 50dp for branches that don't place it themselves,
        // such as the else branch.
        setTriangleMarginStart(AppApplication.convertDpToPixel(AppApplication.applicationContext, 50))
        contentView = contentViewFooter
        val tvMessage: AppCompatTextView = contentView.findViewById(R.id.tvMessage)
        // For example, a 1080px screen at density 3 is 360dp, which is under 530, so the message
        // may be up to 1080 × 0.54 = 583px wide.
        val percentageWidth = if (screenWidthDp < 530F) .54 else .3523
        tvMessage.maxWidth = (screenWidthPx * percentageWidth).toInt()
        tvMessage.textOfHtml(msg)
        tvMessage.requestLayout()

        if (maxLines == -1) {
            tvMessage.maxLines = Int.MAX_VALUE
        } else {
            tvMessage.maxLines = maxLines
        }

        // Measuring first fills in measuredWidth and measuredHeight, which every branch below
        // needs before the popup is shown.
        contentView.measure(
            KResourceUtil.makeDropDownMeasureSpec(
                width
            ),
            KResourceUtil.makeDropDownMeasureSpec(
                height
            )
        )
        // A negative gap lifts the transfer, deposit and withdrawal popups a further 8dp above the
        // footer.
        val xGapDist = -AppApplication.convertDpToPixel(AppApplication.applicationContext, 8)

        when (view.id) {
            R.id.llFooterTrade -> {
                // A second call for the anchor already marked as shown clears the mark and does
                // not show again, though the timer below is still restarted.
                if (currentShowingId == view.id) {
                    this.currentShowingId = -1
                } else {
                    setTriangleMarginStart(contentView.measuredWidth/2)
                    // The popup is centered on the anchor, and the negative yOff of its height
                    // plus 60dp puts it above the anchor instead of below.
                    val xOff = (view.width - contentView.measuredWidth) / 2
                    val yOff =
                        -contentView.measuredHeight - AppApplication.convertDpToPixel(AppApplication.applicationContext, 60)
                    PopupWindowCompat.showAsDropDown(this, view, xOff, yOff, Gravity.START)
                    currentShowingId = view.id
                }
            }
            R.id.llFooterTransfer,
            R.id.llFooterNewDeposit -> {
                if (currentShowingId == view.id) {
                    this.currentShowingId = -1
                } else {
                    val imgHalf =
                        AppApplication.applicationContext.resources.getDimensionPixelSize(
                            R.dimen.maintain_window_footer_triangle_width
                        ) / 2
                    val xOff: Int
                    // Example with an anchor of 300px, a popup of 200px and imgHalf of 10: xOff =
                    // 150 − 100 + 10 = 60, and the triangle margin is 100 − 10 = 90.
                    if (contentView.measuredWidth < view.width) {
                        xOff = (view.width / 2) - contentView.measuredWidth / 2 + imgHalf
                        setTriangleMarginStart(contentView.measuredWidth / 2 - imgHalf)
                    } else {
                        // A popup wider than the anchor starts at the anchor's left edge, with the
                        // triangle at the anchor's center.
                        xOff = 0
                        setTriangleMarginStart(view.width / 2)
                    }
                    // The upward offset is the popup height plus the footer item height and grid
                    // bottom margin, plus the 8dp gap.
                    val yOff = xGapDist + -contentView.measuredHeight - AppApplication.applicationContext.resources
                        .getDimensionPixelSize(R.dimen.main_footer_item_height) - AppApplication.applicationContext.resources
                        .getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom)
                    PopupWindowCompat.showAsDropDown(this, view, xOff, yOff, Gravity.START)
                    currentShowingId = view.id
                }
            }
            // This branch has no toggle check, so each call shows the popup again.
            R.id.llFooterMember -> {
                setTriangleMarginStart(AppApplication.convertDpToPixel(AppApplication.applicationContext, 130))
                val xOff = -AppApplication.convertDpToPixel(AppApplication.applicationContext, 50) + view.width / 2
                val yOff = -contentView.measuredHeight - AppApplication.convertDpToPixel(AppApplication.applicationContext, 61)
                PopupWindowCompat.showAsDropDown(this, view, xOff, yOff, Gravity.START)
                currentShowingId = view.id
            }
            R.id.llFooterNewWithdrawal -> {
                if (currentShowingId == view.id) {
                    this.currentShowingId = -1
                } else {
                    val imgHalf =
                        AppApplication.applicationContext.resources.getDimensionPixelSize(
                            R.dimen.maintain_window_footer_triangle_width
                        ) / 2

                    val xOff: Int
                    if (contentView.measuredWidth < view.width) {
                        xOff = (view.width / 2) - contentView.measuredWidth / 2 + imgHalf
                        setTriangleMarginStart(contentView.measuredWidth / 2 - imgHalf)
                    } else {
                        // The popup's right edge lines up with the anchor's right edge. Example
                        // with a popup of 400px, an anchor of 300px and imgHalf of 10: xOff =
                        // −100, and the triangle margin is 400 − 150 + 10 = 260.
                        xOff = view.width - contentView.measuredWidth
                        setTriangleMarginStart(contentView.measuredWidth - (view.width / 2) + imgHalf)
                    }
                    val yOff = xGapDist + -contentView.measuredHeight - AppApplication.applicationContext.resources
                        .getDimensionPixelSize(R.dimen.main_footer_item_height) - AppApplication.applicationContext.resources
                        .getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom)
                    PopupWindowCompat.showAsDropDown(this, view, xOff, yOff, Gravity.START)
                    currentShowingId = view.id
                }
            }
            R.id.llFooterDW -> {
                if (currentShowingId == view.id) {
                    this.currentShowingId = -1
                } else {
                    val xOff = -AppApplication.convertDpToPixel(AppApplication.applicationContext, 50) + view.width / 2
                    val yOff =
                        -contentView.measuredHeight - AppApplication.applicationContext.resources.getDimensionPixelSize(
                            R.dimen.main_footer_height
                        )
                    PopupWindowCompat.showAsDropDown(this, view, xOff, yOff, Gravity.START)
                    currentShowingId = view.id
                }
            }
            else -> {
                // Any other anchor gets a popup as wide as itself, raised 120dp.
                this.width = view.width
                this.showAsDropDown(
                    view, 0, AppApplication.convertDpToPixel(
                        AppApplication.applicationContext, -120
                    )
                )
                currentShowingId = view.id
            }
        }
        // Every path, including a toggle, restarts the three-second auto-dismiss.
        postDelay()
    }

    fun serviceErrorShow(
        pView: View?,
        view: View?,
        message: String,
        xOff: Int,
    ) {
        if (pView == null || view == null) return

        this.contentView = contentViewMaintain

        // Example on a 1080px, density-3 screen: 288dp is 864px and 61% is 658.8px, so the window
        // is 658px wide.
        val windowWidth = min(
            AppApplication.convertDpToPixel(AppApplication.applicationContext, 288).toFloat(),
            screenWidthPx * .61F,
        ).toInt()

        val imgTriangle: AppCompatImageView = contentViewMaintain.findViewById(R.id.imgTopTriangle)
        val tvMessage: AppCompatTextView = contentViewMaintain.findViewById(R.id.tvMessage)
        tvMessage.textOfHtml(message)
        // textPaint is the TextView's own Paint, so setting its size here changes the TextView's
        // paint.
        val textPaint = tvMessage.paint
        textPaint.textSize = tvMessage.textSize
        textPaint.measureText(message)

        tvMessage.requestLayout()

        this.width = windowWidth
        // An xOff of 0 lets the top triangle fall back to the layout's other rules, and the popup
        // aligns with the anchor's start.
        if (xOff == 0) {
            val params: RelativeLayout.LayoutParams =
                imgTriangle.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            imgTriangle.layoutParams = params
            this.showAsDropDown(
                view, 0, AppApplication.convertDpToPixel(
                    AppApplication.applicationContext,
                    -5
                )
            )
        } else {
            val params: RelativeLayout.LayoutParams =
                imgTriangle.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgTriangle.layoutParams = params
            // The window is shifted left by half of windowWidth minus xOff. For example, a width
            // of 658 with xOff of 100 gives −279.
            this.showAsDropDown(
                view, -(windowWidth - xOff) / 2,
                AppApplication.convertDpToPixel(
                    AppApplication.applicationContext,
                    -5
                )
            )
        }
        postDelay()
    }

    /**
     * Only the footer layout's bottom triangle is changed, and if that view is missing the call
     * does nothing.
     */
    private fun setTriangleMarginStart(marginByPixel: Int) {
        val imgBottomTriangle = contentViewFooter
            .findViewById<AppCompatImageView?>(R.id.imgBottomTriangle) ?: return
        val params = imgBottomTriangle.layoutParams as RelativeLayout.LayoutParams

        params.marginStart = marginByPixel
        imgBottomTriangle.layoutParams = params
    }

    /**
     * The message is wrapped greedily. Words are added to a running line measured with the
     * TextView's paint, and when the measured width goes over maxWidth a newline is placed before
     * that word and the running line starts again from empty. Trimming removes spaces and control
     * characters at both ends, and empty pieces left by repeated spaces are skipped.
     */
    private fun checkMessageWidth(
        tvMessage: AppCompatTextView,
        maxWidth: Int,
        message: String,
    ): String {
        //region trim
        val value = message.trim { it <= ' ' }.split(" ").toTypedArray()
        //endregion
        val builder = StringBuilder()
        var line = ""
        for (word in value) {
            if (word.isNotEmpty()) {
                line += "$word "
                val paint = tvMessage.paint
                paint.textSize = tvMessage.textSize
                val width = paint.measureText(line)
                if (width > maxWidth) {
                    builder.append("\n").append(word)
                    line = ""
                } else {
                    builder.append(word).append(" ")
                }
            }
        }
        // 移除頭尾的空白
        return builder.toString().trim { it <= ' ' }
    }
}
