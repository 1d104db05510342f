/*
 * Turns an HTML table node into spannable text: a zero-width marker carrying a MeasureSpan,
 * followed by one object-replacement character per row, each drawn by an ImageSpan whose drawable
 * paints that row's cells. readNode walks the tag tree recursively, opening a row for each tr and
 * turning each td or th into a spanned cell of the last row. The layout width is unknown until the
 * first draw, so MeasureSpan copies the canvas width into the shared Table on that draw. Later
 * getSize calls compare the table size with the TextView, call calculateRows to refresh the row
 * heights and request a relayout. The row drawables take their intrinsic size from those heights.
 * TableSpan is a second span type that paints every row itself from the same Table state.
 */
package com.zennevia.htmlspanner.handlers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ImageSpan
import android.text.style.ReplacementSpan
import android.widget.TextView
import com.zennevia.htmlspanner.SpanStack
import com.zennevia.htmlspanner.TagNodeHandler
import org.htmlcleaner.TagNode
import java.util.Locale

/**
 * textView must be assigned before handleTagNode runs for its text size, color and padding to
 * reach the table; otherwise the Table defaults stay.
 */
class TableTagHandler : TagNodeHandler() {

    /**
     * rowHeight is written by calculateRowHeight only when this cell's layout raised the row's
     * running maximum.
     */
    class Td(var text: Spanned) {
        var align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
        var rowHeight: Int = 0
    }

    /**
     * idx is assigned by handleTagNode in row order; rowHeight stays 0 until calculateRows has run
     * with a non-zero table width.
     */
    class Tr(val table: Table) {
        var idx: Int = 0
        var row: MutableList<Td> = ArrayList()
        var rowHeight: Int = 0

        operator fun get(idx: Int): Td {
            return row[idx]
        }

        fun add(td: Td) {
            row.add(td)
        }

        val size: Int
            get() = row.size
    }

    /**
     * width is filled from the canvas by MeasureSpan.draw, and height is the sum of row heights
     * set by calculateRows.
     */
    class Table(val isDrawBorder: Boolean) {
        private val content: MutableList<Tr> = ArrayList()
        var typeFace: Typeface = Typeface.DEFAULT
        /**
         * Used only when no TextView was available to copy the real text size from.
         */
        var textSize: Float = 26F
        var textColor: Int = Color.BLACK
        var height = 0
        var width = 0
        var hasHeader = false
        var marginLeft = 0
        var marginRight = 0

        fun getRows(): List<Tr> {
            return content
        }

        fun getBottomRow(): Tr {
            return content[content.size - 1]
        }

        fun addRow() {
            content.add(Tr(this))
        }

        /**
         * Cells always go to the most recently added row, so a td or th that comes before any tr
         * throws IllegalStateException.
         */
        fun addCell(text: Spanned): Td {
            if (content.isEmpty()) {
                throw IllegalStateException("No rows added yet")
            }
            val td = Td(text)
            getBottomRow().add(td)
            return td
        }

        /**
         * Copies the given paint, then overrides color, link color, size and typeface so every
         * cell is styled from the table, not from the span's paint.
         */
        fun textPaint(paint: Paint): TextPaint {
            val textPaint = TextPaint(paint)
            textPaint.color = textColor
            textPaint.linkColor = textColor
            textPaint.isAntiAlias = true
            textPaint.textSize = textSize
            textPaint.typeface = typeFace
            return textPaint
        }
    }

    class MeasureSpan(val textView: TextView?, private val table: Table) : ReplacementSpan() {
        var hasMeasureCanvasWidth = false
        var canvasWidth = 0
        var orgY = 0
        var orgBottom = 0
        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            // After the first draw the marker reports the full canvas width; if the table size no
            // longer matches the TextView, rows are re-measured (null metrics, so this line's
            // height is untouched) and a relayout is requested, otherwise the view is just
            // redrawn.
            if (hasMeasureCanvasWidth) {
                textView?.let {
                    if (table.width != it.width || table.height != it.height) {
                        calculateRows(table, paint, null)
                        it.requestLayout()
                    } else {
                        it.invalidate()

                    }
                }
                return canvasWidth
            }
            // Before the first draw the marker is zero-width and copies the paint's own font
            // metrics, so it takes up an ordinary text line.
            fm?.let {
                val pfm = paint.fontMetricsInt
                it.ascent = pfm.ascent
                it.descent = pfm.descent
                it.top = pfm.top
                it.bottom = pfm.bottom
                it.leading = pfm.leading
            }
            return 0
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // Runs once: records the canvas width into the table so calculateRowHeight can split
            // it among columns; the getDesiredWidth result is discarded.
            if (!hasMeasureCanvasWidth) {
                hasMeasureCanvasWidth = true
                canvasWidth = canvas.width
                table.width = canvas.width
                orgY = y
                orgBottom = bottom
                StaticLayout.getDesiredWidth(text, TextPaint(paint))
            }
        }

    }

    /**
     * Intrinsic width and height come from the table width and the row height, so the drawable is
     * 0 by 0 until calculateRows has run after the first draw.
     */
    private inner class TableRowDrawable(val tr: Tr, private val paintBorder: Boolean) :
        Drawable() {
        override fun draw(canvas: Canvas) {
            // Bounds are reset to the intrinsic size on every draw.
            bounds = Rect(0, 0, intrinsicWidth, intrinsicHeight)
            val cellCount = tr.size
            if (cellCount == 0) {
                return
            }
            // Columns get equal shares by integer division, e.g. width 1000 with 3 cells gives 333
            // each, leaving 1 px unused at the right.
            val w = intrinsicWidth / cellCount
            if (w == 0) {
                return
            }
            canvas.save()

            val paint = Paint()
            val textPaint = tr.table.textPaint(paint)
            paint.color = tr.table.textColor
            paint.style = Paint.Style.STROKE

            for (r in 0 until cellCount) {
                val x = r * w
                if (paintBorder) {
                    canvas.drawRect(
                        x.toFloat(),
                        0f,
                        (x + w).toFloat(),
                        intrinsicHeight.toFloat(),
                        paint
                    )
                }
                // The text wraps at the column width minus both paddings, e.g. 333 - 16 - 16 =
                // 301.
                val td = tr.get(r)
                // paint column text
                val sl = StaticLayout(
                    td.text, textPaint,
                    w - tr.table.marginLeft - tr.table.marginRight, td.align, 1f, 0f, true
                )
                // Shift to the column's left edge, draw, then shift back, so each x is measured
                // from the row's left side.
                canvas.translate(x.toFloat(), 0f)
                sl.draw(canvas)
                canvas.translate(-1 * x.toFloat(), 0f)
            }
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(cf: ColorFilter?) {}
        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }

        override fun getIntrinsicWidth(): Int {
            return tr.table.width
        }

        override fun getIntrinsicHeight(): Int {
            return tr.rowHeight
        }
    }

    /**
     * Paints the whole table inside one span; unlike MeasureSpan, it passes the line metrics to
     * calculateRows so the line grows to the table height.
     */
    class TableSpan(var textView: TextView?, private val table: Table, private val paintBorder: Boolean) :
        ReplacementSpan() {
        var hasMeasureCanvasWidth = false
        var canvasWidth = 0
        var orgY = 0
        var orgBottom = 0
        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            // Same size check as MeasureSpan, but here fm is rewritten to the full table height.
            if (hasMeasureCanvasWidth) {
                textView?.let {
                    if (table.width != it.width || table.height != it.height) {
                        calculateRows(table, paint, fm)
                        it.requestLayout()
                    } else {
                        it.invalidate()

                    }
                }
                return canvasWidth
            }
            return 0
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // The first draw only records the canvas width and the baseline and paints nothing;
            // unlike MeasureSpan, it does not set table.width.
            if (!hasMeasureCanvasWidth) {
                hasMeasureCanvasWidth = true
                canvasWidth = canvas.width
                orgY = y
                orgBottom = bottom
                StaticLayout.getDesiredWidth(text, TextPaint(paint))
                return
            }
            // From the second draw on, textView must be non-null, or the !! throws
            // NullPointerException.
            val view = textView!!
            paint.color = view.currentTextColor

            val textPaint = TextPaint(paint)
            // Everything is drawn relative to the baseline recorded on the first draw.
            canvas.translate(0F, orgY.toFloat())
            canvas.save()
            for (row in 0 until table.getRows().size) {
                val rowData = table.getRows()[row]
                val cellCount = rowData.size
                if (cellCount == 0) {
                    continue
                }
                // Rows are stacked by moving down by the rowHeight stored on the first cell of the
                // previous row.
                if (row - 1 >= 0) {
                    canvas.translate(0F, table.getRows()[row - 1][0].rowHeight.toFloat())
                }
                // Column width here comes from canvasWidth; a row with more cells than pixels is
                // skipped.
                val w = canvasWidth / cellCount
                if (w == 0) continue
                for (r in 0 until cellCount) {
                    val x = r * w
                    if (paintBorder) {
                        canvas.drawRect(
                            x.toFloat(),
                            0f,
                            (x + w).toFloat(),
                            rowData.rowHeight.toFloat(),
                            paint
                        )
                    }
                    val td = rowData[r]
                    // paint column text
                    val sl = StaticLayout(
                        td.text, textPaint,
                        w - rowData.table.marginLeft - rowData.table.marginRight, td.align, 1f, 0f, true
                    )
                    // Unlike TableRowDrawable, the text is offset by both paddings as well as the
                    // column's x, and the same offset is undone afterwards.
                    canvas.translate((x + rowData.table.marginLeft + rowData.table.marginRight).toFloat(), 0f)
                    sl.draw(canvas)
                    canvas.translate(-1 * (x + rowData.table.marginLeft + rowData.table.marginRight).toFloat(), 0f)
                }
            }

            canvas.restore()
        }

    }

    /**
     * Passed into every table span this handler creates; it may be null.
     */
    var textView: TextView? = null

    /**
     * td and th cells take their content from spanner.fromTagNode, tr opens a new row before its
     * children are read, any other tag just recurses, and non-tag children such as bare text are
     * ignored.
     */
    private fun readNode(node: Any, table: Table) {

        if (node is TagNode) {

            // check TD tag
            if ("td" == node.name) {
                val txt = spanner.fromTagNode(node, null)
                val td = table.addCell(txt)
                // The align value is lowercased: "right" maps to ALIGN_OPPOSITE and "center" to
                // ALIGN_CENTER; anything else, including a missing attribute, gives ALIGN_NORMAL.
                var alignText = node.getAttributeByName("align")
                if (alignText != null) {
                    alignText = alignText.lowercase(Locale.getDefault())
                }
                td.align = when (alignText) {
                    "right" -> Layout.Alignment.ALIGN_OPPOSITE
                    "center" -> Layout.Alignment.ALIGN_CENTER
                    else -> Layout.Alignment.ALIGN_NORMAL
                }
                return
            }
            // Header cells do not read align, so they keep ALIGN_NORMAL.
            if ("th" == node.name) {
                val txt = spanner.fromTagNode(node, null)
                table.addCell(txt)
                return
            }

            // check TR tag
            if ("tr" == node.name) {
                table.addRow()
            }

            // iterate through child nodes
            val children = node.allChildren
            for (innerNode in children) {
                readNode(innerNode, table)
            }
        }
    }

    /**
     * Borders are on for any border value except "0"; e.g. border="1" enables them, while
     * border="0" or no attribute disables them.
     */
    private fun getTable(node: TagNode, textView: TextView?): Table {
        val border = node.getAttributeByName("border")
        val table = Table("0" != border && border != null)
        // The TextView's padding becomes the cell margins that calculateRowHeight and the drawers
        // subtract from each column width.
        textView?.let {
            table.textSize = it.textSize
            table.textColor = it.currentTextColor
            table.marginLeft = it.paddingLeft
            table.marginRight = it.paddingRight
        }
        readNode(node, table)
        return table
    }

    override fun handleTagNode(
        node: TagNode,
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        spanStack: SpanStack
    ) {
        val table = getTable(node, textView)
        // The zero-width space gives the MeasureSpan a character to replace; the span covers
        // everything from start up to and including it.
        builder.append("\u200B")
        builder.setSpan(MeasureSpan(textView, table), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val rows = table.getRows()
        for (idx in rows.indices) {
            val tr = rows[idx]
            tr.idx = idx
            builder.append("\uFFFC")
            // The first row's image span begins just past the marker (start + 1), while later rows
            // cover only their own U+FFFC.
            builder.setSpan(
                ImageSpan(TableRowDrawable(tr, table.isDrawBorder)),
                if (idx == 0) start + 1 else builder.length - 1,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    // the table content is rendered by this handler itself
    override fun rendersContent(): Boolean {
        return true
    }

    companion object {
        /**
         * Row heights are summed into table.height; e.g. rows of 40 and 60 give 100, and fm then
         * gets ascent and top of -100 with descent and bottom of 0, so the line stands 100 px
         * above its baseline.
         */
        fun calculateRows(table: Table, paint: Paint, fm: Paint.FontMetricsInt?) {
            val textPaint = table.textPaint(paint)
            var height = 0
            val rows = table.getRows()
            for (rIdx in rows.indices) {
                val tr = rows[rIdx]
                calculateRowHeight(textPaint, tr)
                height += tr.rowHeight
            }
            table.height = height
            if (fm != null) {
                fm.ascent = -height
                fm.descent = 0
                fm.top = -height
                fm.bottom = 0
            }
        }

        /**
         * Each cell is laid out at the column width minus both margins, and the tallest layout
         * sets the row height; a row with no cells or a zero column width (as before the first
         * draw) returns 0 without touching its stored heights.
         */
        private fun calculateRowHeight(textPaint: TextPaint, row: Tr): Int {
            var height = 0
            if (row.size == 0) {
                return height
            }
            val w = row.table.width / row.size
            if (w <= 0) {
                return height
            }
            for (c in 0 until row.size) {
                val td = row[c]
                val sl = StaticLayout(
                    td.text,
                    textPaint,
                    w - row.table.marginLeft - row.table.marginRight,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0f,
                    true
                )
                if (sl.height > height) {
                    height = sl.height
                    td.rowHeight = height
                    row.rowHeight = height
                }
            }
            return height
        }
    }
}
