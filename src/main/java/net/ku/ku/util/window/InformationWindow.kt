/*
 * Shows an HTML tip in a PopupWindow, drawn as a bubble with one of four corner triangles. The
 * width is a fixed pixel value and the height wraps the content. Setup inflates the layout and
 * shows the triangle chosen at construction. It then sets the width and a transparent window
 * background, and can tint the triangles and the bubble body with one color. showTip sets the text
 * and measures the content so its width is known. It then turns a placement code into drop-down
 * offsets and shows the popup anchored to the view. The triangle is fixed for the window's
 * lifetime, while the placement is chosen on each call.
 */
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

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import net.ku.ku.R
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml
import net.ku.ku.util.KResourceUtil

/**
 *自由點說明小窗
 */
class InformationWindow(context: Context, private val widthByPx: Int, @param:ColorRes private val TipColorID: Int?, private val trianglePosition: Int) : PopupWindow(context) {
    private val ctx = context

    private lateinit var tvMessage: AppCompatTextView

    //三角形
    private lateinit var imgTopStart: AppCompatImageView
    private lateinit var imgTopEnd: AppCompatImageView
    private lateinit var imgBottomStart: AppCompatImageView
    private lateinit var imgBottomEnd: AppCompatImageView

    private lateinit var llMessage: LinearLayout
    
    /**
     * There are two separate code sets. Codes 0–3 choose the visible triangle and codes 11–14
     * choose the placement in showTip. A code from the wrong set falls into an else branch.
     */
    companion object {
        //三角形位置
        const val TOP_START = 0
        const val TOP_END = 1
        const val BOTTOM_START = 2
        const val BOTTOM_END = 3
        
        //小窗顯示位置
        const val SHOW_FROM_LEFT_TOP = 11
        const val SHOW_FROM_RIGHT_TOP = 12
        const val SHOW_FROM_LEFT_BOTTOM = 13
        const val SHOW_FROM_RIGHT_BOTTOM = 14
    }

    /**
     * The views must be found before setTrianglePosition and setWindowColor run, because both
     * touch these lateinit fields.
     */
    init {
        contentView = View.inflate(context, R.layout.layout_free_point_info_window, null)
        tvMessage = contentView.findViewById(R.id.tvMessage)
        imgTopEnd = contentView.findViewById(R.id.imgTopEnd)
        imgTopStart = contentView.findViewById(R.id.imgTopStart)
        imgBottomStart = contentView.findViewById(R.id.imgBottomStart)
        imgBottomEnd = contentView.findViewById(R.id.imgBottomEnd)
        llMessage = contentView.findViewById(R.id.llMessage)
        
        //設置三角形位置
        setTrianglePosition(trianglePosition)
        
        //外框寬度
        setWindowWidth(widthByPx)
        // The window background is transparent, so only the layout's own bubble and triangle
        // shapes show.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        //設定三角形背景顏色
        TipColorID?.let { 
            setWindowColor(ContextCompat.getColor(context, TipColorID))
        }
        
        isOutsideTouchable = true
    }

    /**
     * 顯示小窗
     */
    fun showTip(view: View, msg: String) {
        // By default the tip shows below the anchor, left-aligned, with no extra offset.
        showTip(view, msg, 0, 0, SHOW_FROM_LEFT_BOTTOM)
    }
    
    /**
     * 顯示小窗
     * @param view 点击的view
     * @param msg 提示信息
     * @param offsetX 相对于运算后的X轴偏移量
     * @param offsetY 相对于运算后的Y轴偏移量
     * @param startFromPos 位置
     */
    fun showTip(view: View, msg: String, offsetX: Int, offsetY: Int, startFromPos: Int) {
        setTip(msg)
        // The popup has not been shown yet, so measuring here is the only way to get
        // contentView.measuredWidth for the right-aligned cases.
        contentView.measure(KResourceUtil.makeDropDownMeasureSpec(width), KResourceUtil.makeDropDownMeasureSpec(height))
        val x: Int //窗口x轴偏移量
        val y: Int //窗口y轴偏移量
        
        when (startFromPos) {
            SHOW_FROM_LEFT_TOP -> {
                x = 0
                // showAsDropDown starts below the anchor. Moving up by the anchor's height puts
                // the popup's top level with the anchor's top.
                y = -view.height
            }
            
            SHOW_FROM_RIGHT_TOP -> {
                // Example: content 300px and anchor 100px give x=-200, so the right edges line up.
                x = -contentView.measuredWidth + view.width
                y = -view.height
            }
            
            SHOW_FROM_LEFT_BOTTOM -> {
                x = 0
                y = 0
            }
            
            SHOW_FROM_RIGHT_BOTTOM -> {
                x = -contentView.measuredWidth + view.width
                y = 0
            }
            
            else -> {
                x = 0
                y = 0
            }
        }
        
        // With Gravity.START, the popup's start edge aligns with the anchor's start edge before
        // the offsets apply.
        this.showAsDropDown(view, x + offsetX, y + offsetY, Gravity.START)
    }

    /**
     * 設定內文文字
     */
    private fun setTip(msg: String) {
        tvMessage.textOfHtml(msg)
    }

    /**設定三角形背景顏色*/
    private fun setWindowColor(color: Int) {
        imgTopEnd.setColorFilter(color)
        imgTopStart.setColorFilter(color)
        imgBottomStart.setColorFilter(color)
        imgBottomEnd.setColorFilter(color)

        // This assumes the llMessage background is a LayerDrawable whose mainItem layer is a
        // GradientDrawable; the casts throw otherwise.
        val background = llMessage.background as LayerDrawable
        val item = background.findDrawableByLayerId(R.id.mainItem) as GradientDrawable
        item.setColor(color)
    }

    /**設定三角形位置*/
    private fun setTrianglePosition(position: Int) {
        contentView.apply { 
            imgTopStart.visibility = View.GONE
            imgTopEnd.visibility = View.GONE
            imgBottomStart.visibility = View.GONE
            imgBottomEnd.visibility = View.GONE
            // All four triangles are hidden first, so exactly one ends up visible. Unknown
            // positions show the top-end triangle.
            when (position) {
                TOP_START -> imgTopStart.visibility = View.VISIBLE
                TOP_END -> imgTopEnd.visibility = View.VISIBLE
                BOTTOM_START -> imgBottomStart.visibility = View.VISIBLE
                BOTTOM_END -> imgBottomEnd.visibility = View.VISIBLE
                else -> imgTopEnd.visibility = View.VISIBLE
            }
        }
    }

    /**設定外框寬度*/
    private fun setWindowWidth(widthByDp: Int) {
        // This receives the constructor's widthByPx pixel value. The wrap-content height lets
        // showTip's measure size the window to the text.
        setWidth(widthByDp)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
