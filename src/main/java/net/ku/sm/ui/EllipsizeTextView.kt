package net.ku.sm.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class EllipsizeTextView : AppCompatTextView {

    private val ellipsizeDot get() = "..."
    private val builder: SpannableStringBuilder by lazy { SpannableStringBuilder() }
    private val oriText: SpannableStringBuilder by lazy { SpannableStringBuilder() }


    var ellipsizeText: CharSequence?
        get() {
            return oriText
        }
        set(text) {
            if (oriText.isNotEmpty())
                oriText.clear()
            if (!text.isNullOrEmpty())
                oriText.append(text)
            setText(oriText)
        }

    private val blockText get() = " "

    @JvmName("putEllipsizeText") fun setEllipsizeText(text: CharSequence?) { ellipsizeText = text }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setText(text: CharSequence?, type: BufferType?) {
        val builder = SpannableStringBuilder()
        if (!text.isNullOrEmpty()) {
            builder.append(text)
            // A trailing space is added unless the text already ends in the dots, so text this
            // view truncates itself gets no space.
            if (!builder.endsWith(ellipsizeDot))
                builder.append(blockText)
        }
        super.setText(builder, type)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // On resize the full text is restored so ellipsizing is redone for the new width; text
        // given by the plain setText has no stored original and stays as it is.
        if (oriText.isNotEmpty() && builder.toString() != oriText.toString())
            setText(oriText)
    }

    override fun onDraw(canvas: Canvas?) {
        // 最後一行被省略時，改以自訂的省略符號重設文字
        val layout: Layout? = layout
        // Only when the layout reaches maxLines; maxLines of 0 or less skips the custom handling.
        if (layout != null && layout.lineCount >= maxLines && maxLines > 0) {
            val str = text ?: ""
            // Characters before this offset (the last allowed line's start plus its ellipsis start,
            // which counts from that line) stay visible; the rest are replaced by the dots.
            val lastCharShown: Int = layout.getLineStart(maxLines - 1) + layout.getEllipsisStart(maxLines - 1)
            val dotCount = layout.getEllipsisCount(maxLines - 1)
            // Skipping when nothing follows the visible part stops redraw loops once text is
            // already cut.
            if (dotCount > 0 && str.length > lastCharShown) {
                builder.clear()
                if (lastCharShown > 0)
                    builder.append(str.subSequence(0, lastCharShown))
                // Avoids doubling the dots when the hidden tail is exactly the ellipsis.
                if (str.subSequence(lastCharShown, str.length).toString() != ellipsizeDot)
                    builder.append(ellipsizeDot)
                // setText triggers another layout and draw, so this frame is not drawn.
                setText(builder)
                return
            }
        }
        super.onDraw(canvas)
    }
}
