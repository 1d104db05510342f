/*
 * Shows a list of bonus records in a RecyclerView, with one expandable card per
 * BonusResp.BonusDataList. The adapter keeps its own list, and updateList replaces it wholesale.
 * ViewHolder.bind fills each card's title, transaction number, reformatted dates, coloured amount
 * and an HTML note. Open state lives in each item's isExpand flag: bind reads it, the title's
 * click listener flips it, and collapse() clears it. Date strings are parsed with one pattern and
 * reformatted day-first, falling back to the raw string when parsing throws ParseException.
 */
package net.ku.ku.activity.member.bonus.adapter

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.BonusResp
import net.ku.ku.util.MxExpandable
import net.ku.ku.value.Constant

/**
 * Takes the initial rows. The list object is copied, but the row objects are shared, so isExpand
 * changes made here are visible to any other holder of the same items.
 */
class BonusAdapter(mainList: List<BonusResp.BonusDataList>) :
    RecyclerView.Adapter<BonusAdapter.ViewHolder>() {

    private val mainList: MutableList<BonusResp.BonusDataList> = ArrayList()
    private var context: Context? = null

    init {
        this.mainList.clear()
        this.mainList.addAll(mainList)
    }

    /**
     * Replaces every row and redraws the whole list. Open state comes from the new items, so a row
     * stays open only if its incoming object says so.
     */
    fun updateList(mainList: List<BonusResp.BonusDataList>) {
        this.mainList.clear()
        this.mainList.addAll(mainList)

        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        context = recyclerView.context
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.itemview_member_bonus, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first row gets fresh LinearLayout params with zero margins. Because holders are
        // recycled, those params stay on the view when it later shows another position.
        if (position == 0) {
            val marginParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            marginParams.setMargins(
                0,
                0,
                0,
                0
            )
            holder.itemView.layoutParams = marginParams
        }

        holder.bind(mainList[position])
    }

    override fun getItemCount(): Int = mainList.size

    /**
     * Closes each open row by clearing its flag and notifying just that position, so the next bind
     * hides the content with a plain visibility change. When no row is open, nothing is redrawn.
     */
    fun collapse() {
        for (j in 0 until mainList.size) {
            if (mainList[j].isExpand) {
                mainList[j].isExpand = false

                notifyItemChanged(j)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rlBonusTitle: RelativeLayout
        val llBonusContent: LinearLayout
        val imgArrow: AppCompatImageView
        val tvBonusTitle: TextView
        val tvBonusContent: TextView
        val tvBonusDate: TextView
        val tvBonusPoint: TextView
        val tvBonusNo: TextView
        val tvTitleView: TextView
        val tvBonusDeductTitleView: TextView
        /**
         * Parses createTime in the yyyy-MM-dd'T'HH:mm:ss shape. Parsing and formatting both use
         * the device's default time zone, so the wall-clock time is kept as it arrives.
         */
        val oriSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)
        var tarSdf = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)
        var contentSdf = SimpleDateFormat("MM-dd", Locale.CHINA)
        val hourSdf = SimpleDateFormat("HH", Locale.CHINA)
        val dateSdf = SimpleDateFormat("MMdd", Locale.CHINA)

        init {
            // These replace the month-first defaults above, so rows show the day before the month.
            tarSdf = SimpleDateFormat("dd-MM HH:mm:ss", Locale.CHINA)
            contentSdf = SimpleDateFormat("dd-MM", Locale.CHINA)

            rlBonusTitle = itemView.findViewById(R.id.rlBonusTitle)
            llBonusContent = itemView.findViewById(R.id.llBonusContent)
            imgArrow = itemView.findViewById(R.id.imgArrow)
            tvBonusTitle = itemView.findViewById(R.id.tvBonusTitle)
            tvBonusContent = itemView.findViewById(R.id.tvBonusContent)
            tvBonusDate = itemView.findViewById(R.id.tvBonusDate)
            tvBonusPoint = itemView.findViewById(R.id.tvBonusPoint)
            tvBonusNo = itemView.findViewById(R.id.tvBonusNo)
            tvTitleView = itemView.findViewById(R.id.tvTitleView)
            tvBonusDeductTitleView = itemView.findViewById(R.id.tvBonusDeductTitleView)
        }

        fun bind(bonus: BonusResp.BonusDataList) {
            tvBonusTitle.text = bonus.description
            tvBonusNo.text = bonus.transactionNo
            tvBonusDate.text = changeDateFormat(bonus.createTime)
            // Amounts above zero are coloured by change type: type 19 takes color_800080 and all
            // others take color_008000. Zero and negative amounts both take color_FF0000.
            if (bonus.balance_GapValue.toDouble() > 0) {
                if (bonus.changeType == 19) {
                    tvBonusPoint.setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_800080
                        )
                    )
                } else {
                    tvBonusPoint.setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_008000
                        )
                    )
                }
            } else {
                tvBonusPoint.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_FF0000
                    )
                )
            }

            tvBonusContent.text = changeDateContentFormat(bonus.createTime)

            val spannableTitling = SpannableString(
                AppApplication.applicationContext
                    .getString(R.string.bonus_menu_content_title)
            )
            spannableTitling.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_535353
                    )
                ),
                0,
                spannableTitling.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The note is rendered from HTML and then painted one colour over its full length. It
            // appears under the grey title line built above.
            val content =
                SpannableString(Html.fromHtml(bonus.note))
            content.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_2782d7
                    )
                ),
                0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val bonusNote = SpannableStringBuilder()
                .append(spannableTitling).append("\n").append(content)
            tvBonusDeductTitleView.text = bonusNote

            tvBonusPoint.text = getBalanceFormatString(bonus.balance_GapValue)

            // Both states use the same drawable, and only the rotation marks open (180) or closed
            // (0). Setting visibility directly here means a rebind shows the state without running
            // the expand animation.
            if (bonus.isExpand) {
                llBonusContent.visibility = View.VISIBLE

                imgArrow.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                imgArrow.rotation = 180f
            } else {
                llBonusContent.visibility = View.GONE
                imgArrow.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                imgArrow.rotation = 0f
            }

            // The listener looks up the row through layoutPosition at click time rather than
            // capturing the bound item, so it acts on whatever row the holder shows now. It stores
            // the new state on the item so a later rebind keeps it.
            rlBonusTitle.setOnClickListener {
                val depositList: BonusResp.BonusDataList =
                    mainList[layoutPosition]

                if (depositList.isExpand) {
                    depositList.isExpand = false
                    imgArrow.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                    imgArrow.rotation = 0f
                    MxExpandable.collapse(llBonusContent)
                } else {
                    depositList.isExpand = true
                    imgArrow.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                    imgArrow.rotation = 180f
                    MxExpandable.expand(llBonusContent)
                }
            }
        }

        // Fractional amounts swap decimal and grouping separators (1,234.50 -> 1.234,50)
        private fun getBalanceFormatString(balance: BigDecimal): String {
            // divideAndRemainder(ONE)[1] is the fractional part. compareTo ignores scale, so
            // 100.00 counts as whole and goes to Constant.decimalFormat. A value such as -0.25 is
            // formatted as -0.25 and then becomes -0,25 through the @ placeholder swap.
            return if (balance.divideAndRemainder(BigDecimal.ONE)[1].compareTo(BigDecimal.ZERO) != 0) {
                val balanceString = DecimalFormat("#,##0.00").format(balance)
                balanceString
                    .replace(".", "@")
                    .replace(",", ".")
                    .replace("@", ",")
            } else {
                Constant.decimalFormat(balance)
            }
        }

        /**
         * Produces the dd-MM HH:mm:ss time followed by a fixed WITA suffix. A string that does not
         * match the source pattern is returned unchanged.
         */
        private fun changeDateFormat(oriDateStr: String): String {
            return try {
                val oriDate = oriSdf.parse(oriDateStr)
                "${tarSdf.format(oriDate)} WITA"
            } catch (e: ParseException) {
                e.printStackTrace()
                oriDateStr
            }
        }

        /**
         * Gives the dd-MM label for the content area. A record at 11:59 shows its own day, while
         * one at 12:00 or later shows the following day, because 24 hours are added before
         * formatting. When parsing throws ParseException, the raw string is returned.
         */
        private fun changeDateContentFormat(oriDateStr: String): String {
            try {
                val oriDate = oriSdf.parse(oriDateStr)
                if (oriDate == null) throw Exception("oriDate is null")
                val hour = hourSdf.format(oriDate)

                // From noon on, the content date rolls over to the next day
                val targetDate = if (hour.toInt() >= 12) {
                    contentSdf.format(Date(oriDate.time + 24L * 60 * 60 * 1000))
                } else {
                    contentSdf.format(Date(oriDate.time))
                }
                return targetDate
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return oriDateStr
        }
    }
}
