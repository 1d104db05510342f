/*
 * Scales a drawable so its height fits the TextView's content height times a zoom factor, then
 * sets it as the left compound drawable. The work waits in doOnPreDraw until the view is measured.
 * It then rasterises the drawable, scales the bitmap with a matrix and wraps the result in a
 * BitmapDrawable.
 */
package net.ku.sm.util.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.doOnPreDraw

object AppCompatTextViewExtensions {

    /**
     * 設定左 Drawable 根據 TextView 高度自適應放大或縮小
     * @param d 使用哪張圖片
     * @param zoom 縮放倍率
     */
    fun TextView.setLeftFitDrawable(
        d: Drawable?,
        zoom: Float = 1F
    ) {
        if (d == null) return

        doOnPreDraw {
            if (visibility != View.GONE && measuredHeight > 0) {
                val temp = if (d.intrinsicWidth > 0 && d.intrinsicHeight > 0) d else return@doOnPreDraw

                temp.toBitmap().let { og ->

                    val m = Matrix()
                    // Example: measuredHeight 100, padding 10 top and bottom, zoom 1 and a 40 px
                    // tall bitmap give scale 80 / 40 = 2.
                    val scale = ((measuredHeight - paddingTop - paddingBottom) * zoom) / og.height
                    m.setScale(scale, scale)

                    val scaled: Bitmap? = Bitmap.createBitmap(og, 0, 0, og.width, og.height, m, true)
                    scaled?.let {
                        val drawable = BitmapDrawable(resources, it).apply {
                            setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
                        }
                        setCompoundDrawables(drawable, null, null, null)
                    }

                    // The source bitmap is recycled only if it is neither the scaled result nor
                    // the bitmap the original BitmapDrawable still holds.
                    if (og !== scaled && og !== (temp as? BitmapDrawable)?.bitmap) og.recycle()
                }
            }
        }
    }

}
