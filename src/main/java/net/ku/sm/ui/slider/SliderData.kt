package net.ku.sm.ui.slider

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import net.ku.sm.R
import net.ku.sm.SmApp

/**
 * @param type Item辨識
 * @param name Item標題
 * @param color Item顏色
 */
data class SliderData(
    val type: Int,
    val name: String,
    @ColorInt val color: Int = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_black)
)
