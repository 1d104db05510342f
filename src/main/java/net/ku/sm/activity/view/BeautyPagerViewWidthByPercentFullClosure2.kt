/*
 * Computes a full-screen width in pixels from the context's display metrics by applying a 100
 * percent ratio and returning the result as an Int.
 */
package net.ku.sm.activity.view

import android.content.Context

/**
 * 依螢幕寬度百分比換算的像素值
 */
internal class BeautyPagerViewWidthByPercentFullClosure2(private val context: Context) : () -> Int {
    override fun invoke(): Int {
        // 100/100 gives a ratio of 1.0, so the result equals the screen width.
        val widthRatio: Float = 100.0f / 100 //滿版
        val sideLength = (widthRatio * context.resources.displayMetrics.widthPixels)
        val kClass = Int::class
        val value =
            when (kClass) {
                Float::class -> sideLength
                Int::class -> sideLength.toInt()
                else -> throw IllegalStateException("Type:${kClass.javaObjectType.simpleName} Not Support Trans To Px !!!")
            }
        // toInt drops any fractional part.
        return value.toInt()
    }
}
