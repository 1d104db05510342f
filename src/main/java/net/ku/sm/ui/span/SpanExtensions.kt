/*
 * Extension functions that attach one span over [start, end) of a SpannableStringBuilder or
 * Editable, each defaulting to SPAN_EXCLUSIVE_EXCLUSIVE so that text typed at either edge stays
 * outside the span. Most are one-line wrappers around a span constructor. The line-height helper
 * builds its span inline and rewrites the font metrics. The two click helpers also install
 * ChatMsgLinkMovementMethod on an optional TextView; the caller must still put the returned text
 * into that same view.
 */
package net.ku.sm.ui.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import net.ku.sm.shLogger
import kotlin.math.roundToInt

fun SpannableStringBuilder.setForegroundColorSpan(color: Int,
                                                  start: Int,
                                                  end: Int,
                                                  flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
) {
    return this.setSpan(ForegroundColorSpan(color), start, end, flag)
}

fun SpannableStringBuilder.setStyleSpan(style: Int, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ) {
    return this.setSpan(StyleSpan(style), start, end, flag)
}

fun SpannableStringBuilder.setAbsoluteSizeSpan(size: Int, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
    return this.setSpan(AbsoluteSizeSpan(size), start, end, flag)
}

fun SpannableStringBuilder.setMxImageSpan(context: Context, bitmap: Bitmap, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
    return this.setSpan(MxImageSpan(context, bitmap), start, end, flag)
}

fun SpannableStringBuilder.setMxImageSpan(drawable: Drawable, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
    return this.setSpan(MxImageSpan(drawable), start, end, flag)
}

fun SpannableStringBuilder.setMxImageSpan(context: Context, resourceId: Int, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
    return this.setSpan(MxImageSpan(context, resourceId), start, end, flag)
}

fun SpannableStringBuilder.setLineHeightSpan(lineHeight: Int,
                                             start: Int,
                                             end: Int,
                                             flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
) {
    // Scales descent by the ratio of the requested height to the font's own height, then derives
    // ascent so that descent minus ascent equals lineHeight exactly. For example, ascent -30 and
    // descent 10 give a height of 40; with lineHeight 60 the ratio is 1.5, so descent becomes 15
    // and ascent becomes -45. The baseline keeps the same relative position within the line.
    setSpan(LineHeightSpan { _, _, _, _, _, fm ->
        val originHeight = fm.descent - fm.ascent
        // When the font reports no height the metrics are left as they are, because dividing by
        // zero would give an infinite or NaN ratio and roundToInt throws on NaN.
        if (originHeight <= 0) {
            return@LineHeightSpan
        }

        val ratio = lineHeight.toFloat() / originHeight.toFloat()
        fm.descent = (fm.descent.toFloat() * ratio).roundToInt()
        fm.ascent = fm.descent - lineHeight
    }, start, end, flag)
}

fun Editable.setMxImageSpan(context: Context, resourceId: Int, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
    return this.setSpan(MxImageSpan(context, resourceId), start, end, flag)
}

fun Editable.setMxImageSpan(drawable: Drawable, start: Int, end: Int, flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
    return this.setSpan(MxImageSpan(drawable), start, end, flag)
}

fun Editable.setAtBackgroundSpan(
    context: Context,
    start: Int,
    end: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
) {
    return this.setSpan(AtBackgroundSpan(context), start, end, flag)
}

fun SpannableStringBuilder.setAtForegroundSpan(
    context: Context,
    start: Int,
    end: Int,
    textColor: Int? = null,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
    changeColor: Boolean = true,
    isBold: Boolean = true,
) {
    // The color is only overridden when one is passed; otherwise the span keeps the color it was
    // constructed with.
    return AtForegroundSpan(context, changeColor, isBold).let {
        if (textColor != null) {
            it.setTextColor(textColor)
        }
        this.setSpan(it, start, end, flag)
    }
}

fun SpannableStringBuilder.setClickableSpan(
    onClick: () -> Unit,
    onTouch: ((MotionEvent) -> Unit) ?= null,
    textView: TextView? = null,
    color: Int? = null,
    start: Int,
    end: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
) {
    this.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            // An exception thrown by the callback is logged by its message instead of propagating
            // out of the click dispatch.
            runCatching {
                onClick.invoke()
            }.onFailure {
                shLogger.error("${it.message.toString()}")
            }
        }
        // This does not call super, so ClickableSpan's default link color and underline are
        // skipped. The text keeps its current paint color unless a color is given.
        override fun updateDrawState(ds: TextPaint) {
            color?.let {
                ds.color = it
            }
            ds.isUnderlineText = false
        }
    }, start, end, flag)
    // This is only done when a view is passed, and it runs after the span is set; a view without
    // such a movement method does not deliver clicks to the span.
    textView?.movementMethod = ChatMsgLinkMovementMethod
}

fun SpannableStringBuilder.setTouchChangeSpan(
    onClick: () -> Unit,
    onTouch: (Boolean) -> Unit,
    textView: TextView? = null,
    start: Int,
    end: Int,
    flag: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
) {
    // TouchChangeSpan invokes only onClick itself; it stores onTouch on the span for whichever
    // code reports press changes.
    this.setSpan(
        TouchChangeSpan(onClick, onTouch),
        start,
        end,
        flag
    )
    textView?.movementMethod = ChatMsgLinkMovementMethod
}
