/*
 * Builds shape backgrounds, resolves colors and theme values, adjusts measure specs and decodes
 * Base64 images for views, all through static companion functions. getSimpleBackground passes one
 * radius to all four corners of getCustomBackground. getCustomBackground fills and strokes a
 * GradientDrawable only for the color resource IDs that are non-null, and resolves them through
 * getColor. Color lookups need AppApplication.applicationContext to be ready.
 */
package net.ku.ku.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import net.ku.ku.AppApplication
import net.ku.ku.value.Constant
import net.ku.sm.util.extensions.toPxInt

/**
 * UI 視圖 drawableXML 定義方法
 */
class KResourceUtil {
    companion object {

        /**
         * 取得 polygon version 只要設定顏色、框線顏色、圆角半徑
         */
        @JvmStatic
        fun getSimpleBackground(color: Int?, strokeColor: Int?, cornerRadius: Float?): GradientDrawable {
            // A null radius becomes 0 for every corner, giving square corners; the stroke width
            // keeps its default.
            return getCustomBackground(color, strokeColor, cornerRadius ?: 0f, cornerRadius ?: 0f, cornerRadius ?: 0f, cornerRadius ?: 0f)
        }

        /**
         * 取得 polygon version 只要設定顏色、框線顏色、圆角半徑
         * @param color 填寫顏色資源色彩ID
         * @param strokeColor 填寫顏色資源色彩ID
         * @param topStart 圓角起點半徑(px)
         * @param topEnd 圓角終點半徑(px)
         * @param bottomStart 圓角底部起點半徑(px)
         * @param bottomEnd 圓角底部終點半徑(px)
         * @param strokeWidth 框線寬度(px)
         */
        @JvmStatic
        fun getCustomBackground(
            color: Int?,
            strokeColor: Int?,
            topStart: Float = 0f,
            topEnd: Float = 0f,
            bottomStart: Float = 0f,
            bottomEnd: Float = 0f,
            strokeWidth: Int = 1.toPxInt()
        ): GradientDrawable {

            return GradientDrawable().also { gradientDrawable ->

                //填充顏色
                color?.run {
                    gradientDrawable.setColor(getColor(this))
                }

                //框線顏色 顏色框寬
                strokeColor?.run {
                    // The stroke is drawn only when strokeColor is given, so strokeWidth has no
                    // effect otherwise.
                    gradientDrawable.setStroke(strokeWidth, getColor(this))
                }

                // GradientDrawable reads eight values, an x and a y radius per corner, clockwise
                // from top-left, so each radius is repeated and bottomEnd comes before
                // bottomStart. Start and end are fixed to left and right here and are not mirrored
                // for right-to-left layouts.
                gradientDrawable.cornerRadii =
                    floatArrayOf(
                        topStart, topStart, topEnd,
                        topEnd, bottomEnd, bottomEnd, bottomStart, bottomStart
                    )

            }
        }



        @JvmStatic
        fun getColor(colorId : Int):Int {
            return  ContextCompat.getColor(AppApplication.applicationContext, colorId)
        }

        /**
         * 取得提示文字顏色
         */
        @JvmStatic
        fun getHintTextColor(): Int {

            val attributes = intArrayOf(
                android.R.attr.textColorHint,
            )

            val array = AppApplication.applicationContext.obtainStyledAttributes(attributes)
            // Index 0 matches the single requested attribute; 0xFF808080 is returned when the
            // theme does not define it. The TypedArray is recycled only after the read.
            val backcolor = array.getColor(0, 0xFF808080.toInt())
            array.recycle()
          return  backcolor
        }

        @JvmStatic
        fun makeDropDownMeasureSpec(measureSpec: Int) : Int {
            val mode =
                when (measureSpec) {
                    -2 -> {
                        View.MeasureSpec.UNSPECIFIED
                    }
                    else -> {
                        View.MeasureSpec.EXACTLY
                    }
                }
            // Keeps the size bits of the incoming spec and swaps the mode: -2 gives UNSPECIFIED,
            // and any other value gives EXACTLY, so 300 becomes an EXACTLY spec of size 300.
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
        }



        /**
         * base64圖片轉Bitmap
         */
        fun base64StrBitmap(str:String):Bitmap?
        {
            var bitMapResult: Bitmap? = null
             try {
                 // Only the text after the first "base64," marker is decoded, so a prefix such as
                 // "data:image/png;base64," is dropped; otherwise the whole string is decoded.
                 bitMapResult = if (str.contains("base64,")) {
                     val imageStr =
                         str.substring(str.indexOf("base64,") + "base64,".length)
                     val decodeString = Base64.decode(imageStr, Base64.DEFAULT)
                     BitmapFactory.decodeByteArray(decodeString, 0, decodeString.size)
                 } else {
                     val decodeString = Base64.decode(str, Base64.DEFAULT)
                     BitmapFactory.decodeByteArray(decodeString, 0, decodeString.size)
                 }


             }
             catch (t:Throwable)
             {
                 // Invalid Base64 lands here and leaves null. Valid Base64 that is not an image
                 // also gives null, from decodeByteArray.
                 Constant.LOGGER.error("base64StrBitmap Error")
             }
            return  bitMapResult
        }
    }
}
