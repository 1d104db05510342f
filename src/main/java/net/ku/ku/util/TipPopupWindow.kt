/*
 * Shows a small tip bubble anchored to a view, using a PopupWindow whose layout comes from one of
 * three styles picked at construction. The init block calls initView, which inflates the style's
 * layout, caches its child views, applies the title and tip strings and sets a transparent,
 * wrap-content window. Callers may then adjust focus, outside touch, layout type or centering, and
 * finally call a showUp variant. showUpByPosition sends WHITE_STYLE to the triangle path, which
 * moves the arrow through RelativeLayout rules. Every other style goes to the bubble path, which
 * shows one of four corner arrow images. layoutType and the popup width are shared state read at
 * show time, so set them before showing.
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.PopupWindowCompat

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * strTitle and strTip are plain constructor parameters, not properties, so they are used only
 * once, by the init block.
 */
class TipPopupWindow(
    private var ctx: Context,
    @StringRes
    strTitle: Int,
    @StringRes
    strTip: Int,
    private var style: WindowStyle
) {
    /**
     * Created in initView during construction, so it is non-null after the constructor returns.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Set only for ORANGE_STYLE; showUpBubblePosition does nothing while it is null.
     */
    private var contentView: View? = null
    /**
     * Set for both white styles; showUpTrianglePosition does nothing while it is null.
     */
    private var contentViewAlert: View? = null

    //view
    private var tvTip: TextView? = null
    private var tvTitle: TextView? = null
    private var llTip: LinearLayout? = null
    /**
     * The four corner arrows exist only in the orange layout and stay null for the white styles.
     */
    private var imgTopEnd: AppCompatImageView? = null
    private var imgTopStart: AppCompatImageView? = null
    private var imgBottomEnd: AppCompatImageView? = null
    private var imgBottomStart: AppCompatImageView? = null
    /**
     * Found only for WHITE_STYLE, so showUp(View?) has no arrow height and shows nothing for the
     * other styles.
     */
    private var imgPopArrowBg: AppCompatImageView? = null
    private var llAlertContent: LinearLayout? = null
    private var alertRoot: RelativeLayout? = null
    private var alertTriangle: RelativeLayout? = null

    /**
     * Among the positions, only TOP_END changes behaviour, switching the show paths from
     * anchor-width sizing to wrap sizing.
     */
    private var layoutType: TrianglePosition = TrianglePosition.LAYOUT_NONE

    private fun initView(@StringRes strTitle: Int, @StringRes strRes: Int) {
        popupWindow = PopupWindow(ctx)
        when (style) {
            WindowStyle.ORANGE_STYLE -> {
                contentView = View.inflate(ctx, R.layout.layout_ku_tip_window, null)
                tvTip = contentView?.findViewById(R.id.tvMessage)
                tvTitle = contentView?.findViewById(R.id.tvTitle)
                llTip = contentView?.findViewById(R.id.llMessage)
                // Zero means no resource, so the title keeps whatever text the layout defines.
                if (strTitle != 0) {
                    tvTitle?.setText(strTitle)
                }
                imgTopEnd = contentView?.findViewById(R.id.imgTopEnd)
                imgTopStart = contentView?.findViewById(R.id.imgTopStart)
                imgBottomEnd = contentView?.findViewById(R.id.imgBottomEnd)
                imgBottomStart = contentView?.findViewById(R.id.imgBottomStart)
                popupWindow?.contentView = contentView
            }
            WindowStyle.WHITE_STYLE -> {
                //白色樣式
                contentViewAlert = View.inflate(ctx, R.layout.window_alert_popup, null)
                tvTip = contentViewAlert?.findViewById(R.id.tvAlertPopupContent)
                alertRoot = contentViewAlert?.findViewById(R.id.root)
                alertTriangle = contentViewAlert?.findViewById(R.id.triangle)
                llAlertContent = contentViewAlert?.findViewById(R.id.linearAlertContent)
                imgPopArrowBg = contentViewAlert?.findViewById(R.id.imgPopArrowBg)
                popupWindow?.contentView = contentViewAlert
                // Measuring up front fills measuredHeight before the window is shown, and
                // showUp(View?) reads the arrow height from it.
                contentViewAlert?.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED)
            }
            WindowStyle.WHITE_STYLE_2 -> {
                //白色樣式
                contentViewAlert = View.inflate(ctx, R.layout.window_alert_popup_v4, null)
                tvTip = contentViewAlert?.findViewById(R.id.tvMessage)
                llAlertContent = contentViewAlert?.findViewById(R.id.linearAlertContent)
                popupWindow?.contentView = contentViewAlert
                contentViewAlert?.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED)
            }
        }
        // Transparent, so only the shapes drawn by the inflated layout are visible.
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Zero leaves the layout's own tip text in place.
        if (strRes != 0) {
            tvTip?.setText(strRes)
        }
        // Runs after popupWindow exists; earlier, the safe call would do nothing.
        setOutsideTouchable(false)
        popupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setFocusable(b: Boolean) {
        popupWindow?.isFocusable = b
    }

    fun setOutsideTouchable(b: Boolean) {
        popupWindow?.isOutsideTouchable = b
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    fun setTip(tip: String?) {
        tvTip?.text = tip
    }

    fun setTip(@StringRes tip: Int) {
        tvTip?.setText(tip)
    }

    /**
     * Reports false if the window was never created.
     */
    fun isShowing(): Boolean {
        return popupWindow?.isShowing ?: false
    }

    /**
     * The y offset lifts the popup above the anchor. Example: anchor height 40 and arrow height 12
     * give -92, so the popup top sits 92 px above the anchor bottom, which is 52 px above its top.
     */
    fun showUp(v: View?) {
        val size = imgPopArrowBg?.measuredHeight
        if (v != null && size != null) {
            val x = v.height * 2 + size
            popupWindow?.showAsDropDown(v, 0, -x)
        }
    }

    /**
     * The offset -(height + dp in px) puts the popup top at the anchor's top, raised by dp.
     */
    fun showUp(view: View?, dp: Int) {
        if (view == null) {
            return
        }
        popupWindow?.let {
            PopupWindowCompat.showAsDropDown(it, view, 0,
                -(view.height + AppApplication.convertDpToPixel(ctx, dp)),
                Gravity.START)
        }
    }

    //popup_X: 調整左右
    //popup_Y: 調整上下
    fun showUpByPosition(
        view: View?,
        popup_X: Int,
        popup_Y: Int,
        bubblePosition: TrianglePosition) {
        // A null anchor does nothing. A width of 0 is passed, so the popup takes the anchor's
        // width unless layoutType is TOP_END.
        if (view == null) {
            return
        }
        when (style) {
            WindowStyle.WHITE_STYLE -> {
                showUpTrianglePosition(view, popup_X, popup_Y, 0, bubblePosition)
            }
            else -> {
                showUpBubblePosition(view, popup_X, popup_Y, 0, bubblePosition)
            }
        }
    }

    private fun showUpTrianglePosition(
        v: View?,
        popup_X: Int,
        popup_Y: Int,
        popupWidth: Int,
        trianglePosition: TrianglePosition
    ) {
        if ((v == null) || (contentViewAlert == null)) {
            return
        }
        //箭頭位置
        val layoutParams = alertTriangle?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(RelativeLayout.ALIGN_START)
        layoutParams.removeRule(RelativeLayout.ALIGN_END)
        // TOP_* and LAYOUT_* positions leave the arrow unaligned and the root gravity unchanged.
        when (trianglePosition) {
            TrianglePosition.BOTTOM_START -> {
                //調整箭頭位置
                layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.linearAlertContent)
                alertRoot?.gravity = Gravity.START
            }
            TrianglePosition.BOTTOM_END -> {
                //調整箭頭位置
                layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.linearAlertContent)
                alertRoot?.gravity = Gravity.END
            }
            else -> {
            }
        }
        // Assigning the params back applies the changed rules to the arrow container.
        alertTriangle?.layoutParams = layoutParams
        when (layoutType) {
            TrianglePosition.TOP_END -> {
                setLayoutWrap()
            }
            else -> {
                // A width of zero or less falls back to the anchor width; this overrides any
                // MATCH_PARENT set by setCenterInLayout.
                if (popupWidth <= 0) {
                    popupWindow?.width = v.width
                } else {
                    popupWindow?.width = popupWidth
                }
            }
        }

        //popup_X 調整左右
        //popup_Y 調整上下
        //popup_Y 點擊的高度 - 點擊元件的高度
        popupWindow?.let {
            // The offset is measured from the anchor's top. Example: popup_Y = -80 puts the popup
            // top 80 px above the anchor top.
            PopupWindowCompat.showAsDropDown(
                it, v, popup_X, -v.height + popup_Y, Gravity.START)
        }
    }

    private fun showUpBubblePosition(
        v: View?,
        popup_X: Int,
        popup_Y: Int,
        popupWidth: Int,
        trianglePosition: TrianglePosition
    ) {
        if ((v == null) || (contentView == null)) {
            return
        }
        //箭頭位置
        when (trianglePosition) {
            TrianglePosition.BOTTOM_START -> {
                imgTopEnd?.visibility = View.GONE
                imgTopStart?.visibility = View.GONE
                imgBottomEnd?.visibility = View.GONE
                imgBottomStart?.visibility = View.VISIBLE
            }
            TrianglePosition.BOTTOM_END -> {
                imgTopEnd?.visibility = View.GONE
                imgTopStart?.visibility = View.GONE
                imgBottomEnd?.visibility = View.VISIBLE
                imgBottomStart?.visibility = View.GONE
            }
            TrianglePosition.TOP_END -> {
                imgTopEnd?.visibility = View.VISIBLE
                imgTopStart?.visibility = View.GONE
                imgBottomEnd?.visibility = View.GONE
                imgBottomStart?.visibility = View.GONE
            }
            TrianglePosition.TOP_START -> {
                imgTopEnd?.visibility = View.GONE
                imgTopStart?.visibility = View.VISIBLE
                imgBottomEnd?.visibility = View.GONE
                imgBottomStart?.visibility = View.GONE
            }
            else -> {
            }
        }
        when (layoutType) {
            TrianglePosition.TOP_END -> {
                setLayoutWrap()
            }
            else -> {
                if (popupWidth <= 0) {
                    popupWindow?.width = v.width
                } else {
                    popupWindow?.width = popupWidth
                }
            }
        }
        popupWindow?.let {
            // Unlike the triangle path, popup_Y here is relative to the anchor's bottom edge.
            PopupWindowCompat.showAsDropDown(it, v, popup_X, popup_Y, Gravity.START)
        }
    }

    private fun setLayoutWrap() {
        // llTip is set only for ORANGE_STYLE, so the white styles return here and keep their
        // current width.
        if (llTip == null) return
        // The params are changed in place and take effect when the popup is laid out during
        // showing.
        val lp = llTip?.layoutParams
        lp?.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        val lpv = tvTip?.layoutParams
        lpv?.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        popupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Read only by the show paths, so it must be called before showing.
     */
    fun setLayoutType(type: TrianglePosition) {
        layoutType = type
    }

    /**
     * The content gets a 30 dp height, centred horizontally. The arrow goes below it, pulled up 2
     * dp by the negative top margin so the two overlap.
     */
    fun setCenterInLayout() {
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        val layoutParamsContent = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            AppApplication.convertDpToPixel(ctx, 30))
        layoutParamsContent.addRule(RelativeLayout.CENTER_HORIZONTAL)
        llAlertContent?.layoutParams = layoutParamsContent

        val layoutParamsTriangle = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            AppApplication.convertDpToPixel(ctx, 30))
        layoutParamsTriangle.addRule(RelativeLayout.BELOW, R.id.linearAlertContent)
        layoutParamsTriangle.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.linearAlertContent)
        layoutParamsTriangle.setMargins(0, AppApplication.convertDpToPixel(ctx, -2), 0,
            AppApplication.convertDpToPixel(ctx, 1))
        alertTriangle?.layoutParams = layoutParamsTriangle
    }

    enum class WindowStyle {
        ORANGE_STYLE,
        WHITE_STYLE,
        WHITE_STYLE_2
    }

    /**
     * These values name both an arrow position and a layoutType setting.
     */
    enum class TrianglePosition {
        TOP_START,
        TOP_END,
        BOTTOM_START,
        BOTTOM_END,
        LAYOUT_NONE,
        LAYOUT_WRAP
    }

    /**
     * The init block follows the null property initializers, so initView's assignments are not
     * reset to null afterwards.
     */
    init {
        initView(strTitle, strTip)
    }
}
