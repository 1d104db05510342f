/*
 * TextView helpers for HTML text, a sized compound drawable on one side, and line height across
 * API levels. The resource-id overloads resolve the string or drawable and hand off to the
 * overloads that take the value.
 */
package net.ku.sm.util.extensions

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * 使用 Html 格式設定文字 (會自動解析 html)
 * @param str html 字串
 */
fun TextView.textOfHtml(
    str: String,
) {
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(str)
    }
}

/**
 * 使用 Html 格式設定文字 (會自動解析 html)
 * @param strId html 字串資源 Id
 */
fun TextView.textOfHtml(
    @StringRes strId: Int
) {
    context?.getString(strId)?.let { textOfHtml(it) }
}

fun TextView.setDrawable(
    w: Int,
    h: Int,
    @DrawableRes drawableResource: Int?,
    @TextViewDrawablePosition direction: Int
) {
    // A failed drawable lookup becomes null, which then clears all four compound drawable slots
    // instead of throwing.
    setDrawable(w, h, try {
        drawableResource?.let { ContextCompat.getDrawable(context, it) }
    } catch (e: Throwable) {
        null
    }, direction)
}

fun TextView.setDrawable(
    w: Int,
    h: Int,
    pic: Drawable?,
    @TextViewDrawablePosition position: Int
) {
    pic?.setBounds(0, 0, w, h)
    // 0: 左, 1: 上, 2: 右, 3: 下
    when (position) {
        0 -> {
            setCompoundDrawables(pic, null, null, null)
        }
        1 -> {
            setCompoundDrawables(null, pic, null, null)
        }
        2 -> {
            setCompoundDrawables(null, null, pic, null)
        }
        3 -> {
            setCompoundDrawables(null, null, null, pic)
        }
    }
}

fun TextView.setLineHeightE(
    lineHeight: Int
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.lineHeight = lineHeight
    } else {
        // Below API 28 the extra spacing is the target height minus the font's natural line
        // height, so a target of 24 over a 19 px font adds 5 px.
        setLineSpacing(lineHeight - paint.getFontMetricsInt(null).toFloat(), 1f)
    }
}
