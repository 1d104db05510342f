package net.ku.ku.util.window

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import net.ku.ku.R
import net.ku.ku.util.KResourceUtil
import net.ku.ku.value.Constant

class SimplePopupWindow(private val myCtx: Context) : PopupWindow(myCtx) {

    companion object {
        //  Popup window triangle (direction) placement position
        /** Top left corner, right angle 90 degrees, left end triangle  */
        const val TopStart90AtStart = 0
        /** Top left corner, right angle 90 degrees, right end triangle  */
        const val TopStart90AtEnd = 1

        /** Top right corner, right angle 90 degrees, left end triangle  */
        const val TopEnd90AtStart = 2
        /** Top right corner, right angle 90 degrees, right end triangle  */
        const val TopEnd90AtEnd = 3

        /** Bottom left corner, right angle 90 degrees, left end triangle  */
        const val BottomStart90AtStart = 4
        /** Bottom left corner, right angle 90 degrees, right end triangle  */
        const val BottomStart90AtEnd = 5

        /** Bottom right corner, right angle 90 degrees, left end triangle  */
        const val BottomEnd90AtStart = 6
        /** Bottom right corner, right angle 90 degrees, right end triangle  */
        const val BottomEnd90AtEnd = 7

        //  Absolute position
        /** Use the top left corner of the view as the benchmark  */
        const val SHOW_FROM_LEFT_TOP = 11
        /** Use the top right corner of the view as the benchmark  */
        const val SHOW_FROM_RIGHT_TOP = 12
        /** Take the lower left corner of the view as the benchmark  */
        const val SHOW_FROM_LEFT_BOTTOM = 13
        /** Take the lower right corner of the view as the benchmark  */
        const val SHOW_FROM_RIGHT_BOTTOM = 14
    }

    private var tvMessage: TextView? = null
    private var tvTitle: TextView?  = null

    private var imgTopEnd_90_ForStart: AppCompatImageView? = null
    private var imgTopEnd_90_ForEnd: AppCompatImageView?  = null
    private var imgTopStart_90_ForStart: AppCompatImageView? = null
    private var imgTopStart_90_ForEnd: AppCompatImageView?  = null

    private var imgBottomStart_90_ForStart: AppCompatImageView? = null
    private var imgBottomStart_90_ForEnd: AppCompatImageView? = null
    private var imgBottomEnd_90_ForStart: AppCompatImageView? = null
    private var imgBottomEnd_90_ForEnd: AppCompatImageView? = null

    private var llMessage: LinearLayout? = null

    private var myView: View? = null

    init {
        // The content view has to be inflated before initView, since initView looks up every child
        // through contentView.
        contentView = View.inflate(myCtx, R.layout.layout_simple_popup_window, null)

        initView()

        // Transparent background
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Set the width and height
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * The init block calls this with defaults, so a new window already shows the TopEnd90AtEnd
     * triangle in color_ff9900 and is outside-touchable. Calling it again looks up the views once
     * more and replaces the stored anchor, including setting it to null.
     */
    fun initView(
        @Nullable mView: View? = null,
        @Nullable width: Int? = null,
        trianglePosition: Int = TopEnd90AtEnd,
        @ColorRes bgColor: Int = R.color.color_ff9900,
        @Nullable message: Int? = null,
        @Nullable title: Int? = null,
        outsideTouchable: Boolean = true
    ) {
        tvMessage = contentView.findViewById(R.id.tvMessage)
        tvTitle = contentView.findViewById(R.id.tvTitle)
        imgTopEnd_90_ForStart = contentView.findViewById(R.id.imgTopEnd_90_ForStart)
        imgTopEnd_90_ForEnd = contentView.findViewById(R.id.imgTopEnd_90_ForEnd)
        imgTopStart_90_ForStart = contentView.findViewById(R.id.imgTopStart_90_ForStart)
        imgTopStart_90_ForEnd = contentView.findViewById(R.id.imgTopStart_90_ForEnd)
        imgBottomStart_90_ForStart = contentView.findViewById(R.id.imgBottomStart_90_ForStart)
        imgBottomStart_90_ForEnd = contentView.findViewById(R.id.imgBottomStart_90_ForEnd)
        imgBottomEnd_90_ForStart = contentView.findViewById(R.id.imgBottomEnd_90_ForStart)
        imgBottomEnd_90_ForEnd = contentView.findViewById(R.id.imgBottomEnd_90_ForEnd)
        llMessage = contentView.findViewById(R.id.llMessage)

        this.myView = mView

        // This runs before the color is applied, but the order does not matter because
        // setWindowColor tints all triangles.
        setTrianglePosition(trianglePosition = trianglePosition)

        // A null width leaves the current width unchanged, which starts as WRAP_CONTENT from the
        // init block.
        if (width != null) {
            setWindowWidth(width)
        }

        setWindowColor(ContextCompat.getColor(myCtx, bgColor))
        // A null message or title keeps the text already shown, so a second call without them does
        // not clear earlier text.
        if (message != null) {
            setMessage(message)
        }

        if (title != null) {
            setTitle(title)
        }

        isOutsideTouchable = outsideTouchable
    }

    fun setMessage(message: Int) {
        tvMessage?.setText(message)
    }

    fun setMessage(message: String) {
        tvMessage?.text = message
    }

    fun setTitle(title: Int) {
        tvTitle?.setText(title)
    }

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * Tinting every triangle, hidden ones as well, keeps the color right if setTrianglePosition
     * later shows a different triangle.
     */
    private fun setWindowColor(color: Int) {
        imgTopEnd_90_ForStart?.setColorFilter(color)
        imgTopEnd_90_ForEnd?.setColorFilter(color)
        imgTopStart_90_ForStart?.setColorFilter(color)
        imgTopStart_90_ForEnd?.setColorFilter(color)

        imgBottomStart_90_ForStart?.setColorFilter(color)
        imgBottomStart_90_ForEnd?.setColorFilter(color)
        imgBottomEnd_90_ForStart?.setColorFilter(color)
        imgBottomEnd_90_ForEnd?.setColorFilter(color)

        (llMessage?.background as LayerDrawable).findDrawableByLayerId(R.id.mainItem).let {
            (it as GradientDrawable).setColor(color)
        }
    }

    /**
     * @param   trianglePosition    Class constants: [TopStart90AtStart], [TopStart90AtEnd], ...
     * */
    private fun setTrianglePosition(trianglePosition: Int) {
        contentView

        // First set all triangle views to hidden
        imgTopStart_90_ForStart?.visibility = View.GONE
        imgTopStart_90_ForEnd?.visibility = View.GONE
        imgTopEnd_90_ForStart?.visibility = View.GONE
        imgTopEnd_90_ForEnd?.visibility = View.GONE
        imgBottomStart_90_ForStart?.visibility = View.GONE
        imgBottomStart_90_ForEnd?.visibility = View.GONE
        imgBottomEnd_90_ForStart?.visibility = View.GONE
        imgBottomEnd_90_ForEnd?.visibility = View.GONE

        // Set the triangle visible to which triangle
        when (trianglePosition) {
            BottomEnd90AtEnd ->             imgBottomEnd_90_ForEnd?.visibility = View.VISIBLE
            BottomEnd90AtStart ->           imgBottomEnd_90_ForStart?.visibility = View.VISIBLE
            BottomStart90AtEnd ->           imgBottomStart_90_ForEnd?.visibility = View.VISIBLE
            BottomStart90AtStart ->         imgBottomStart_90_ForStart?.visibility = View.VISIBLE
            TopEnd90AtEnd ->                imgTopEnd_90_ForEnd?.visibility = View.VISIBLE
            TopEnd90AtStart ->              imgTopEnd_90_ForStart?.visibility = View.VISIBLE
            TopStart90AtEnd ->              imgTopStart_90_ForEnd?.visibility = View.VISIBLE
            TopStart90AtStart ->            imgTopStart_90_ForStart?.visibility = View.VISIBLE
            // Any other value falls back to the top end triangle
            else ->                         imgTopEnd_90_ForEnd?.visibility = View.VISIBLE
        }
    }

    private fun setWindowWidth(width: Int) {
        this@SimplePopupWindow.width = width
    }

    /**
     * @param   view    The anchored view
     * @param   offsetX Horizontal movement from your anchored view. > 0: move right side, < 0: move left side
     * @param   offsetY Vertical movement from your anchored view. > 0: move down side, < 0: move upside
     * @param   startFromPos The relative position of the anchored view.
     *
     * The position is adjusted according to startFromPos
     * */
    fun showTip(
        @Nullable view: View? = myView,
        offsetX: Int = 0,
        offsetY: Int = 0,
        startFromPos: Int = SHOW_FROM_LEFT_BOTTOM
    ) {
        contentView.let { content ->
            // Declare the width and height specifications for this view
            content.measure(
                KResourceUtil.makeDropDownMeasureSpec(width),
                KResourceUtil.makeDropDownMeasureSpec(height)
            )

            // With no anchor passed and none stored by initView, nothing is shown and only a debug
            // line is logged.
            if(view != null) {
                var xOffset = 0
                var yOffset = 0

                // SHOW_FROM_LEFT_BOTTOM and any unknown value keep both offsets at zero, so they
                // show below the anchor aligned to its left edge.
                when(startFromPos) {
                    SHOW_FROM_LEFT_TOP -> yOffset = -view.height
                    SHOW_FROM_RIGHT_TOP -> {
                        yOffset = -view.height
                        xOffset = -content.measuredWidth + view.width
                    }
                    SHOW_FROM_RIGHT_BOTTOM -> xOffset = -content.measuredWidth + view.width
                }

                // The base offset is always the anchor's bottom-left corner, so each branch shifts
                // from there: a top position subtracts the anchor height, a right position shifts
                // left by the popup width minus the anchor width. For example, a 300 px wide popup
                // on a 100 px wide anchor gives xOffset -200, so both right edges line up.
                super.showAsDropDown(view, offsetX + xOffset, offsetY + yOffset, Gravity.START)
            }
            else {
                Constant.LOGGER.debug("view is null")
            }
        }
    }
}
