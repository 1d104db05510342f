/*
 * Draws a pipe-delimited message as stacked rows of text directly on a Canvas. setShowSlipMsg
 * splits the message into fields and turns the HTML fragment at index 5 into a left and a right
 * side, each with a team part and a host part. It stores the result in a ShowSlip, then asks for a
 * new layout and a redraw. onMeasure sizes the view at a fixed 30dp per row, wrapping title and
 * alliance with StaticLayout. onDraw walks the same rows in the same order: title, alliance, the
 * team row, then the type/pk/pl row. The text size is set inside measureHeight, so onDraw draws at
 * whatever size the last measure pass chose.
 */
package net.ku.sm.activity.view.talk

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import net.ku.sm.R

/**
 * Holds no state beyond messageData and the shared textPaint, so nothing is drawn and only padding
 * is measured until setShowSlipMsg has been called.
 */
class ChatShowSlipView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {
    /**
     * Holds the parsed fields. Any Msg text may be null when the message has too few fields or the
     * fragment at index 5 lacks a part.
     */
    private data class ShowSlip(
        val title: Msg,
        val alliance: Msg,
        val teamA: Msg,
        val hostA: Msg,
        val teamB: Msg,
        val hostB: Msg,
        val type: Msg,
        val pk: Msg,
        val pl: Msg
    ) {
        /**
         * Decides whether the " v " separator is drawn and whether the team row is split into two
         * equal halves.
         */
        fun hasTeamB(): Boolean = teamB.text.isNullOrEmpty().not() ||
                hostB.text.isNullOrEmpty().not()

        /**
         * A null textColor means the part is drawn with defaultTextColor.
         */
        data class Msg(
            val text: CharSequence?,
            val textColor: Int? = null
        )
    }

    /**
     * Both short constructors chain to the three-argument one, passing null attrs and style 0.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Used twice: to split the HTML at index 5 into two sides, and as drawn text between them. Its
     * measured width is reserved when the team row is laid out.
     */
    private val teamSplitStr = " v "
    @ColorInt
    private val defaultTextColor = ContextCompat.getColor(context, R.color.sm_color_black)
    /**
     * Row height is converted with the system display metrics, not the view's own resources. Every
     * row in both measure and draw advances by exactly this amount.
     */
    private val lineHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        30f,
        Resources.getSystem().displayMetrics
    ).toInt()
    /**
     * Shared by measure and draw and changed in place. Each draw step sets the colour before
     * drawing, because the previous step leaves its own colour behind.
     */
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        color = defaultTextColor
        textSize = context.resources.getDimension(R.dimen.sm_chat_item_text_size)
        isLinearText = true
        textAlign = Paint.Align.LEFT
    }

    /**
     * Null until the first setShowSlipMsg. While null, measureHeight returns padding only and
     * onDraw draws nothing.
     */
    private var messageData: ShowSlip? = null

    /**
     * Reads fields with getOrNull, so a short message yields Msg(null) entries instead of an index
     * error.
     */
    @SuppressLint("WrongConstant")
    fun setShowSlipMsg(message: String) {
        val tmp = message.split("|")
        var teamA = ShowSlip.Msg(null)
        var hostA = ShowSlip.Msg(null)
        var teamB = ShowSlip.Msg(null)
        var hostB = ShowSlip.Msg(null)
        // Span tags are turned into font tags, and the text is split at " v ". Only the first two
        // pieces are used. Each piece is split at "</font>": the first piece becomes the team and
        // the second the host. For example, A</font><font class="t_red">H</font> gives team "A"
        // and host "H", coloured from t_red.
        tmp.getOrNull(5)?.let {
            it.replace(
                "<span",
                "<font"
            ).replace(
                "</span>",
                "</font>"
            ).split(teamSplitStr).let { split ->
                split.getOrNull(0)?.split("</font>")?.let {
                    // The team part gets no colour, so it is always drawn in defaultTextColor.
                    it.getOrNull(0)?.run {
                        teamA = ShowSlip.Msg(fromHtml(this))
                    }
                    it.getOrNull(1)?.run {
                        hostA = ShowSlip.Msg(fromHtml(this), getFontColor(this))
                    }
                }
                split.getOrNull(1)?.split("</font>")?.let {
                    it.getOrNull(0)?.run {
                        teamB = ShowSlip.Msg(fromHtml(this))
                    }
                    it.getOrNull(1)?.run {
                        hostB = ShowSlip.Msg(fromHtml(this), getFontColor(this))
                    }
                }
            }
        }

        // Field indices used: 4 becomes title, 13 alliance, 7 type, 8 pk and 9 pl. Type, pk and pl
        // get fixed resource colours, but only when the field exists.
        messageData = ShowSlip(
            ShowSlip.Msg(tmp.getOrNull(4)),
            ShowSlip.Msg(tmp.getOrNull(13)),
            teamA,
            hostA,
            teamB,
            hostB,
            tmp.getOrNull(7)?.run {
                ShowSlip.Msg(this, ContextCompat.getColor(context, R.color.sm_color_0076ff))
            } ?: ShowSlip.Msg(null),
            tmp.getOrNull(8)?.run {
                ShowSlip.Msg(this, ContextCompat.getColor(context, R.color.sm_color_f00))
            } ?: ShowSlip.Msg(null),
            tmp.getOrNull(9)?.run {
                ShowSlip.Msg(this, ContextCompat.getColor(context, R.color.sm_color_f00))
            } ?: ShowSlip.Msg(null)
        )
        // A new layout is needed because the row count depends on the content. invalidate alone
        // would keep the old height.
        requestLayout()
        invalidate()
    }

    /**
     * Width is taken as the spec size whatever its mode. The height spec is ignored and replaced
     * by the content height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = measureHeight(width)
        setMeasuredDimension(width, height)
    }

    /**
     * Adds one row per non-empty group, plus the wrapped line counts of title and alliance. For
     * example, a title wrapping to 2 lines, a 1-line alliance, a team row and a type row give 5
     * rows. At density 2 that is 5 × 60px = 300px plus vertical padding.
     */
    private fun measureHeight(w: Int): Int {
        var lineCount = 0
        // The text size is chosen here (14sp in landscape, the resource dimension otherwise).
        // onDraw never sets it, so drawing relies on a measure pass having run first.
        textPaint.textSize = if (context.resources.configuration.orientation == ORIENTATION_LANDSCAPE)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14F, Resources.getSystem().displayMetrics)
        else
            context.resources.getDimension(R.dimen.sm_chat_item_text_size)
        val textWidth = (w - paddingStart - paddingEnd).toFloat()
        messageData?.let {
            // Counts the team row whenever any of its four parts has text. This matches the case
            // where onDraw advances past that row.
            if (it.teamA.text.isNullOrEmpty().not() ||
                it.hostA.text.isNullOrEmpty().not() ||
                it.teamB.text.isNullOrEmpty().not() ||
                it.hostB.text.isNullOrEmpty().not()
            ) {
                lineCount += 1
            }
            // The type/pk/pl row is counted once. onDraw draws it last, so nothing follows it.
            if (it.type.text.isNullOrEmpty().not() ||
                it.pk.text.isNullOrEmpty().not() ||
                it.pl.text.isNullOrEmpty().not()
            ) {
                lineCount += 1
            }
            // When the width after padding is zero or negative, title and alliance add no rows,
            // although onDraw still draws them.
            if (textWidth > 0) {
                it.title.text.run {
                    if (isNullOrEmpty().not()) {
                        lineCount += getStaticLayout(this, textPaint, textWidth.toInt()).lineCount
                    }
                }
                it.alliance.text.run {
                    if (isNullOrEmpty().not()) {
                        lineCount += getStaticLayout(this, textPaint, textWidth.toInt()).lineCount
                    }
                }
            }
        }
        return paddingTop + lineHeight * lineCount + paddingBottom
    }

    @SuppressLint("DrawAllocation", "WrongConstant")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            save()
            val x = paddingStart.toFloat()
            val paddingEnd = paddingEnd.toFloat()
            val paddingHeight = paddingTop.toFloat()
            val textWidth = width - x - paddingEnd
            val fontMetrics = textPaint.fontMetrics
            val h = fontMetrics.bottom - fontMetrics.top
            // Puts the first baseline so the text is vertically centred in the first 30dp row. For
            // example, with top -20, bottom 5 and descent 4, h is 25 and the baseline sits 8.5px
            // below the row's middle.
            var y = paddingHeight + lineHeight / 2f + (h / 2f - fontMetrics.descent)
            messageData?.run {
                // The title is drawn line by line from StaticLayout's breaks, not with
                // layout.draw. This way each line steps by the fixed row height, as measureHeight
                // assumed.
                title.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    val text = text ?: ""
                    textPaint.color = textColor ?: defaultTextColor
                    val layout = getStaticLayout(
                        text,
                        textPaint,
                        textWidth.toInt()
                    )
                    for (i in 0 until layout.lineCount) {
                        val subTxt = text.subSequence(
                            layout.getLineStart(i),
                            layout.getLineEnd(i)
                        )
                        drawText(subTxt, 0, subTxt.length, x, y, textPaint)
                        y += lineHeight
                    }
                }
                // Same wrapping and stepping as the title, continuing from the y that the title
                // left.
                alliance.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    val text = text ?: ""
                    textPaint.color = textColor ?: defaultTextColor
                    val layout = getStaticLayout(
                        text,
                        textPaint,
                        textWidth.toInt()
                    )
                    for (i in 0 until layout.lineCount) {
                        val subTxt = text.subSequence(
                            layout.getLineStart(i),
                            layout.getLineEnd(i)
                        )
                        drawText(subTxt, 0, subTxt.length, x, y, textPaint)
                        y += lineHeight
                    }
                }
                // Set only when teamA is shortened. The separator is then placed at the fixed
                // column x + teamATextWidth instead of right after hostA.
                var isMove = false
                // These local copies shadow the ShowSlip fields. Shortening changes only this
                // draw, and the next draw starts again from the full text.
                var teamA = teamA
                var teamB = teamB
                val hasTeamB = hasTeamB()
                // Empty parts measure as 0, so they take no space in the width checks below.
                val splitW = textPaint.measureText(teamSplitStr)
                var teamAW = teamA.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    textPaint.measureText(text ?: "", 0, text?.length ?: 0)
                } ?: 0f
                var hostAW = hostA.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    textPaint.measureText(text ?: "", 0, text?.length ?: 0)
                } ?: 0f
                var teamBW = teamB.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    textPaint.measureText(text ?: "", 0, text?.length ?: 0)
                } ?: 0f
                var hostBW = hostB.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    textPaint.measureText(text ?: "", 0, text?.length ?: 0)
                } ?: 0f
                // With a right side, each side gets half of the width left after the separator.
                // For example, a textWidth of 300 and a splitW of 20 give 140 per side.
                val teamATextWidth = if (hasTeamB) {
                    (textWidth - splitW) / 2f
                } else {
                    textWidth
                }
                val teamAHostAWidth = teamAW + hostAW
                // Shortening happens only when the whole row overflows. For example, teamAW 100,
                // hostAW 80, teamBW 90, hostBW 60 and splitW 20 sum to 350, which is more than
                // 300. The left side (180 > 140) is then shortened to 140 - 80 = 60px of team
                // text. The right side (150 > 140) is shortened to 80px.
                if ((textWidth < teamAHostAWidth + if (hasTeamB) {
                        teamBW + hostBW + splitW
                    } else {
                        0f
                    })
                ) {
                    if (teamAHostAWidth > if (hasTeamB) {
                            teamATextWidth
                        } else {
                            textWidth
                        }) {
                        // Only the team name is ellipsized. The host keeps its full width, so the
                        // team's budget is the side width minus hostAW.
                        teamA.takeUnless {
                            it.text.isNullOrEmpty()
                        }?.run {
                            val w = if (hasTeamB) {
                                teamATextWidth
                            } else {
                                textWidth
                            }
                            text?.let {
                                TextUtils.ellipsize(
                                    it,
                                    textPaint,
                                    w - hostAW,
                                    TextUtils.TruncateAt.END
                                )
                            }?.run {
                                // The shortened text is stored as a plain String and keeps the
                                // original team colour.
                                teamA = ShowSlip.Msg(toString(), textColor)
                                teamAW = teamA.takeUnless {
                                    it.text.isNullOrEmpty()
                                }?.run {
                                    textPaint.measureText(text ?: "", 0, text?.length ?: 0)
                                } ?: 0f
                                isMove = true
                            }
                        }
                    }
                    // Without a right side both widths are 0, so this check only applies when
                    // hasTeamB is true.
                    if (teamBW + hostBW > teamATextWidth) {
                        teamB.takeUnless {
                            it.text.isNullOrEmpty()
                        }?.run {
                            text?.let {
                                TextUtils.ellipsize(
                                    it,
                                    textPaint,
                                    teamATextWidth - hostBW,
                                    TextUtils.TruncateAt.END
                                )
                            }?.run {
                                // Shortening teamB does not set isMove, so the separator's
                                // position depends only on whether teamA was shortened.
                                teamB = ShowSlip.Msg(toString(), textColor)
                                teamBW = teamB.takeUnless {
                                    it.text.isNullOrEmpty()
                                }?.run {
                                    textPaint.measureText(text ?: "", 0, text?.length ?: 0)
                                } ?: 0f
                            }
                        }
                    }
                }
                var isLineFeed = false
                var nextStartX = x
                teamA.takeIf {
                    it.text.isNullOrEmpty().not()
                }?.run {
                    textPaint.color = textColor ?: defaultTextColor
                    drawText(
                        text,
                        0,
                        text?.length ?: 0,
                        nextStartX,
                        y,
                        textPaint
                    )
                    nextStartX += teamAW
                    isLineFeed = true
                }
                hostA.takeIf {
                    it.text.isNullOrEmpty().not()
                }?.run {
                    textPaint.color = textColor ?: defaultTextColor
                    drawText(
                        text,
                        0,
                        text?.length ?: 0,
                        nextStartX,
                        y,
                        textPaint
                    )
                    nextStartX += hostAW
                    isLineFeed = true
                }
                // The separator is always drawn in defaultTextColor, whatever colours the sides
                // use.
                if (hasTeamB) {
                    textPaint.color = defaultTextColor
                    if (isMove) {
                        nextStartX = x + teamATextWidth
                    }
                    drawText(teamSplitStr, nextStartX, y, textPaint)
                    nextStartX += splitW
                    teamB.takeIf {
                        it.text.isNullOrEmpty().not()
                    }?.run {
                        textPaint.color = textColor ?: defaultTextColor
                        drawText(
                            text,
                            0,
                            text?.length ?: 0,
                            nextStartX,
                            y,
                            textPaint
                        )
                        nextStartX += teamBW
                    }
                    hostB.takeIf {
                        it.text.isNullOrEmpty().not()
                    }?.run {
                        textPaint.color = textColor ?: defaultTextColor
                        drawText(
                            text,
                            0,
                            text?.length ?: 0,
                            nextStartX,
                            y,
                            textPaint
                        )
                    }
                    // The team row is advanced even when only the right side has text.
                    isLineFeed = true
                }
                if (isLineFeed) {
                    y += lineHeight
                }
                val at = " @ "
                val pkText = pk.text?.toString() ?: ""
                val plText = pl.text?.let {
                    "$at$it"
                } ?: ""
                // Reserves the width of pk, " @ " and pl together, so type is the only item on
                // this row that gets shortened.
                val plW = textPaint.measureText(pkText + plText)
                nextStartX = x
                type.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    textPaint.color = textColor ?: defaultTextColor
                    // A 5dp gap after the type text, both subtracted from its budget and added to
                    // the x position.
                    val split = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    // Type is ellipsized to what is left. For example, a textWidth of 300, a plW
                    // of 120 and a 10px gap limit type to 170px.
                    val txt = TextUtils.ellipsize(
                        text,
                        textPaint,
                        textWidth - plW - split,
                        TextUtils.TruncateAt.END
                    )
                    drawText(txt, 0, txt.length, nextStartX, y, textPaint)
                    nextStartX += textPaint.measureText(txt, 0, txt.length) + split
                }
                pk.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    val txt = text ?: ""
                    textPaint.color = textColor ?: defaultTextColor
                    drawText(txt, 0, txt.length, nextStartX, y, textPaint)
                    nextStartX += textPaint.measureText(txt, 0, txt.length)
                }
                pl.takeUnless {
                    it.text.isNullOrEmpty()
                }?.run {
                    val txt = text ?: ""
                    // The " @ " joiner is drawn in its own grey. pl's own colour is then restored
                    // for the text that follows it.
                    textPaint.color = ContextCompat.getColor(context, R.color.sm_color_888)
                    drawText(at, 0, 3, nextStartX, y, textPaint)
                    nextStartX += textPaint.measureText(at, 0, at.length)
                    textPaint.color = textColor ?: defaultTextColor
                    drawText(txt, 0, txt.length, nextStartX, y, textPaint)
                }
            }
            // Pairs with the save() at the start of the draw.
            restore()
        }
    }

    // A placeholder character is prepended before parsing and stripped from the result
    private fun fromHtml(str: String): String {
        // On N and later, compact mode with div line breaks is used; older releases use the legacy
        // call. Either way the result becomes a plain String, so colour must be carried separately
        // through getFontColor.
        val text: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                "A$str",
                Html.FROM_HTML_MODE_COMPACT or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
            )
        } else {
            Html.fromHtml("A$str")
        }.toString()
        return text.substring(1)
    }

    /**
     * Checks the classes in a fixed order and the first match wins. Each class is matched as
     * literal attribute text, quotes and spacing included. Any other form returns null, which
     * means the part is drawn in defaultTextColor.
     */
    @ColorInt
    private fun getFontColor(str: String): Int? {
        return when {
            str.contains("class=\"t_orange\"") -> {
                Color.parseColor("#ff8400")
            }
            str.contains("class=\"t_blue\"") -> {
                Color.parseColor("#0076ff")
            }
            str.contains("class=\"t_red\"") -> {
                Color.parseColor("#ff0000")
            }
            str.contains("class=\"t_black \"") -> {
                Color.parseColor("#000000")
            }
            else -> null
        }
    }

    /**
     * Uses the Builder on M and later and the deprecated constructor before that. Callers read
     * only the line count and each line's start and end.
     */
    private fun getStaticLayout(text: CharSequence, paint: TextPaint, width: Int): StaticLayout {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout
                .Builder
                .obtain(text, 0, text.length, paint, width)
                .build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(
                text,
                paint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                true
            )
        }
    }
}
