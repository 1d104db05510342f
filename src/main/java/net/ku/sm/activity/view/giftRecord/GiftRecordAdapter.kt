/*
 * Shows a gift-sending history as a list whose first row is always a summary (title and point
 * total rendered as HTML) and whose other rows are one per gift record. updateList replaces the
 * records and both summary strings, then redraws every row; record i therefore sits at adapter
 * position i + 1. Each record row fills an image, a recipient line with a colored prefix, the gift
 * name, count, amount with an optional free-gift marker, a date and an id. On each bind the row's
 * constraints are rebuilt, depending on whether the gift name fits beside the count and amount.
 * Dates are parsed from a fixed pattern and re-formatted with a pattern taken from string
 * resources.
 */
package net.ku.sm.activity.view.giftRecord

import android.content.res.Configuration
import android.content.res.Resources
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Locale

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.api.req.CoinType
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.ui.MxImageView
import net.ku.sm.util.extensions.textOfHtml
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.Constant

class GiftRecordAdapter : RecyclerView.Adapter<ViewHolder>() {

    /**
     * View type of the summary row, which only position 0 uses.
     */
    private var GiftRecordViewTotal = 0
    private val GiftRecordViewItem = 1
    /**
     * Holds its own copy of the records; updateList fills it with addAll, so later changes to the
     * caller's list are not seen.
     */
    private val dataList = mutableListOf<WsData.GiftRecordData>()
    private val outSdf = SimpleDateFormat(SmApp.appContext.getString(R.string.sm_gift_record_out_date_format), Locale.getDefault())
    /**
     * Locale.US keeps parsing of the fixed input pattern independent of the device locale.
     */
    private var inSdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
    private var totalPointStr = ""
    private var totalTitleStr = ""

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            GiftRecordViewTotal
        } else {
            GiftRecordViewItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = if (viewType == GiftRecordViewItem) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_gift_record, parent, false)
            ItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_gift_total, parent, false)
            TotalViewHolder(view)
        }
        return holder
    }

    /**
     * The summary row is counted even with no records, so an empty history still shows one row; 3
     * records give 4 rows.
     */
    override fun getItemCount(): Int {
        val count = if (dataList.isNotEmpty()) {
            1 + dataList.size
        } else {
            1
        }
        return count
    }

    /**
     * Both summary strings must be set before notifyDataSetChanged so the rebind of position 0
     * reads the new values.
     */
    fun updateList(dataList: List<WsData.GiftRecordData>, totalTitleStr: String, totalPointStr: String) {
        this.totalTitleStr = totalTitleStr
        this.totalPointStr = totalPointStr
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // Layout params are replaced on every bind because holders are recycled. Only the
                // last record gets a bottom margin: records occupy positions 1..size, so with 3
                // records position 3 gets 10dp.
                holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 10f.dpToPx(), 0, if (position == (dataList.size)) {
                        10f.dpToPx()
                    } else {
                        0
                    })
                }

                // Shift by one to skip the summary row.
                val data = dataList[position - 1]
                holder.apply {
                    // Backslashes become forward slashes before loading; an empty preview loads
                    // the default head drawable.
                    val url = data.preview.replace("\\", "/")
                    if (url.isNotEmpty()) {
                        Glide.with(ivAnchor).load(ImgHostUrl(url)).into(ivAnchor)
                    } else {
                        Glide.with(ivAnchor).load(R.drawable.sm_icon_head_15).into(ivAnchor)
                    }
                    tvContent.text = SpannableStringBuilder().apply {
                        val prefix = SpannableString(tvContent.context.getString(R.string.sm_gift_record_send_to))
                        prefix.setSpan(ForegroundColorSpan(ContextCompat.getColor(tvContent.context, R.color.sm_color_a87132)), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        append(prefix).append(data.liveName)
                    }
                    tvSubContent.text = data.giftName
                    val isFreeGift = CoinType.FreePoint == CoinType.getEnum(data.coinType)
                    tvCount.text = "x ${Constant.decimalFormat(data.giftCount)}"
                    // The free-gift label goes on its own line below the amount, in its own color.
                    tvPoint.text = SpannableStringBuilder().apply {
                        append("$ ${Constant.decimalFormat(data.num)}")
                        if (isFreeGift) {
                            val freePrefix = SpannableString(tvPoint.context.getString(R.string.sm_gift_record_free_gift))
                            freePrefix.setSpan(ForegroundColorSpan(ContextCompat.getColor(tvPoint.context, R.color.sm_color_ff6666)), 0, freePrefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            append("\n").append(freePrefix)
                        }
                    }
                    val resources = SmApp.appContext.resources
                    // Takes the display width in portrait and the height otherwise.
                    val screenWidth = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        resources.displayMetrics.widthPixels
                    } else {
                        resources.displayMetrics.heightPixels
                    }
                    // The row is taken as 94% of that size, e.g. 1080px gives (1080 * 94 /
                    // 100).toInt() = 1015px.
                    val itemWidth = (screenWidth * 94f / 100).toInt()

                    val rootPadding = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_gift_record_item_padding_start)
                    val contentPaddingStart = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_gift_record_item_content_padding_start)
                    val contentPaddingEnd = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_gift_record_item_content_padding_end)
                    val subContentWidth = holder.tvSubContent.paint.measureText(holder.tvSubContent.text.toString())
                    val anchorWidth = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_gift_record_item_anchor_size)
                    val countWidth = holder.tvCount.paint.measureText(holder.tvCount.text.toString())
                    // The amount column is measured with the free-gift label for free gifts and
                    // with the amount text otherwise.
                    val pointText = if (isFreeGift) {
                        SmApp.appContext.getString(R.string.sm_gift_record_free_gift)
                    } else {
                        "$ ${Constant.decimalFormat(data.num)}"
                    }
                    val pointWidth = holder.tvPoint.paint.measureText(pointText)

                    // Space left for the gift name beside the count; if it doesn't fit, the count moves below it
                    val limit = (itemWidth - countWidth - pointWidth - anchorWidth - rootPadding - contentPaddingStart - contentPaddingEnd - rootPadding).toFloat()
                    // rootPadding is subtracted twice, once per side. Example: 1015 - 60 (count) -
                    // 120 (point) - 120 (anchor) - 30 - 20 - 20 - 30 = 615px; with 5dp at 3x
                    // density being 15px, a gift name wider than 600px counts as over length.
                    val isOverLength = subContentWidth > (limit - 5f.dpToPx().toFloat())

                    rootView.apply {
                        // Starts from the row's current constraints. Both branches set the same
                        // connections and margins, so a recycled row's earlier layout is always
                        // overwritten.
                        ConstraintSet().apply {
                            clone(holder.rootView)
                            // Too long: the name ends at the amount column and the count drops
                            // beneath it, aligned to the image bottom with the content start
                            // margin.
                            if (isOverLength) {
                                connect(tvSubContent.id, ConstraintSet.BOTTOM, tvCount.id, ConstraintSet.TOP)
                                connect(tvSubContent.id, ConstraintSet.END, tvPoint.id, ConstraintSet.START)
                                setMargin(tvSubContent.id, ConstraintSet.END, contentPaddingEnd)
                                connect(tvCount.id, ConstraintSet.TOP, tvSubContent.id, ConstraintSet.BOTTOM)
                                connect(tvCount.id, ConstraintSet.START, ivAnchor.id, ConstraintSet.END)
                                connect(tvCount.id, ConstraintSet.BOTTOM, ivAnchor.id, ConstraintSet.BOTTOM)
                                setMargin(tvCount.id, ConstraintSet.START, contentPaddingStart)
                            } else {
                                // Fits: the name sits on the image bottom and the count follows it
                                // on the same line, 5dp to its right.
                                connect(tvSubContent.id, ConstraintSet.BOTTOM, ivAnchor.id, ConstraintSet.BOTTOM)
                                connect(tvSubContent.id, ConstraintSet.END, tvCount.id, ConstraintSet.START)
                                setMargin(tvSubContent.id, ConstraintSet.END, 0)
                                connect(tvCount.id, ConstraintSet.TOP, tvSubContent.id, ConstraintSet.TOP)
                                connect(tvCount.id, ConstraintSet.START, tvSubContent.id, ConstraintSet.END)
                                connect(tvCount.id, ConstraintSet.BOTTOM, tvSubContent.id, ConstraintSet.BOTTOM)
                                setMargin(tvCount.id, ConstraintSet.START, 5f.dpToPx())
                            }
                            // The rebuilt constraints only take effect once applied to the same
                            // root they were cloned from.
                            applyTo(holder.rootView)
                        }
                    }

                    // A date that does not parse, or any other exception here, prints the trace
                    // and leaves the date empty; the date label is still shown.
                    val date = try {
                        outSdf.format(inSdf.parse(data.date) ?: "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    tvTime.text = "${tvTime.context.getString(R.string.sm_gift_record_date)}${date}"
                    tvNumber.text = "${tvNumber.context.getString(R.string.sm_gift_record_pid)}${data.wId}"
                }
            }

            is TotalViewHolder -> {
                // Both summary strings are rendered as HTML, so markup in them is interpreted
                // rather than shown.
                holder.tvTitle.textOfHtml(totalTitleStr)
                holder.tvPoint.textOfHtml(totalPointStr)
            }
        }
    }

    // Converts a dp value to whole pixels
    private fun Float.dpToPx(): Int {
        // Uses the system display metrics, so no view or context is needed.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics).toInt()
    }

    /**
     * View lookups happen once per holder at creation, not on each bind.
     */
    class ItemViewHolder(itemView: View) : ViewHolder(itemView) {
        val rootView: ConstraintLayout = itemView.findViewById(R.id.sm_item_root)
        val ivAnchor: MxImageView = itemView.findViewById(R.id.ivAnchor)
        val tvContent: AppCompatTextView = itemView.findViewById(R.id.tvContent)
        val tvSubContent: TextView = itemView.findViewById(R.id.tvSubContent)
        val tvCount: TextView = itemView.findViewById(R.id.tvCount)
        val tvTime: AppCompatTextView = itemView.findViewById(R.id.tvTime)
        val tvNumber: AppCompatTextView = itemView.findViewById(R.id.tvNumber)
        val tvPoint: AppCompatTextView = itemView.findViewById(R.id.tvPoint)
    }

    class TotalViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * The summary layout's tvFirst and tvSecond hold the title and point total.
         */
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvFirst)
        val tvPoint: AppCompatTextView = itemView.findViewById(R.id.tvSecond)
    }
}
