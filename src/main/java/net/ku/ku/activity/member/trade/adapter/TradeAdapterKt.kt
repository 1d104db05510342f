/*
 * Shows a member's trade records in a RecyclerView, one row per TradeDataList, with type, date,
 * summary, amounts, a status line that can carry tappable cancel and auto-message links, an
 * upload-record button and a selection checkbox. Callers feed rows through updateList or
 * filterItem, which rebuild mainList by transaction-type filter and then notify.
 * updateAutoMessageSettingList and upRecordView change shared state that every later bind reads.
 * Each ViewHolder.bind turns the numeric codes on a row into text by looking them up in the
 * constructor's lists, falling back to the raw number. Taps and selection changes go back out
 * through OnItemClickListener, and the Context used for strings and colors is taken when the
 * adapter is attached to its RecyclerView.
 */
package net.ku.ku.activity.member.trade.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.member.trade.fragment.TradeQueryType
import net.ku.ku.data.api.response.GetPaywayAutoMessageSettingResp
import net.ku.ku.data.api.response.TradeRespKt.TradeDataList
import net.ku.ku.data.newrs.bean.Deposit
import net.ku.ku.data.newrs.bean.TransContent
import net.ku.ku.data.newrs.bean.TransType
import net.ku.ku.data.newrs.bean.Withdrawal
import net.ku.ku.util.KResourceUtil

/**
 * The four lookup lists map numeric codes on each row to display text; getStatusSpan searches
 * withdrawalList and depositList by dealType, and findTransType and the summary step search the
 * other two.
 */
class TradeAdapterKt(
    private val transTypeList: List<TransType>,
    private val transContentList: List<TransContent>,
    private val depositList: List<Deposit>,
    private var withdrawalList: List<Withdrawal>,
    internal val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<TradeAdapterKt.ViewHolder>() {
    /**
     * Set in onAttachedToRecyclerView and read by the holders for strings, colors and Glide, so it
     * must be assigned before any row is bound.
     */
    private lateinit var context: Context
    /**
     * Switched by upRecordView; bind shows the upload button and its title only while this is
     * true.
     */
    private var isUploadOpen: Boolean = false
    /**
     * Starts empty, so until updateAutoMessageSettingList supplies entries every cancelled or
     * failed row falls back to its plain status text.
     */
    private var autoMessageSettingList: List<GetPaywayAutoMessageSettingResp> = ArrayList()
    /**
     * Compared with TradeQueryType values in bind to decide upload-title and checkbox visibility;
     * replaced on each updateList call.
     */
    private var queryType = TradeQueryType.UnFinish.value
    /**
     * The filtered rows actually displayed; filterItem clears and refills it, and positions in
     * this list are what the holders and selection methods index.
     */
    private var mainList: MutableList<TradeDataList> = ArrayList()

    companion object {
        // FILTER_DEPOSIT and FILTER_WITHDRAWAL equal transType 1 and 2, which lets filterItem
        // compare transType to the filter value directly.
        const val FILTER_ALL = 0 //全部
        const val FILTER_DEPOSIT = 1 //存款
        const val FILTER_WITHDRAWAL = 2 //取款
        const val FILTER_MEMBER_TRANS = 3  //餘額轉換
    }

    /**
     * Callbacks the host implements to react to selection changes, cancel and message taps, and
     * the two upload dialogs.
     */
    interface OnItemClickListener {
        fun showBtnBar(needShow: Boolean)
        fun onItemCheck(isCheck: Boolean)
        fun onItemCancelClick(tradeDataList: TradeDataList, view: View)
        fun onItemMessageClick(tradeDataList: TradeDataList)
        fun showUploadDialog(
            transType: Int,
            payNumber: String,
            paywayID: String,
            transContent: Int
        )

        fun showDoneUploadDialog(count: Int, transType: Int, payNumber: String, paywayID: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Parses the server's createTime; both formats use Locale.CHINA so digit output does not
         * depend on the device locale.
         */
        private val oriSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)
        private var tarSdf = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)

        private val clTrade: ConstraintLayout
        private val imgCheckBox: AppCompatImageView
        private val tvAction: TextView
        private val tvDate: TextView
        private val tvContent: TextView
        private val tvOfferTitle: TextView
        private val tvOffer: TextView
        private val tvFeeTitle: TextView
        private val tvFee: TextView
        private val tvAccountTitle: TextView
        private val tvAccount: TextView
        private val tvPay: TextView
        private val tvUploadAccountTitle: TextView
        private val tvUploadAccount: AppCompatTextView
        private val vUploadAccount: View
        private val tvStatus: TextView

        /**
         * Shared by the checkbox and both upload views; it looks the row up in mainList by
         * layoutPosition and branches on which view was tapped.
         */
        private val clickListener = View.OnClickListener { view ->
            val position = layoutPosition
            val tradeItem = mainList[position]
            when (view.id) {
                R.id.imgCheckBox -> {
                    // Toggling flips the flag stored on the row itself, so the choice survives
                    // recycling and is seen by checkSelect, allCheck and delSelect.
                    if (tradeItem.isCheck) {
                        tradeItem.isCheck = false
                        imgCheckBox.setImageResource(0)
                    } else {
                        tradeItem.isCheck = true
                        Glide.with(context)
                            .load(R.drawable.svg_ic_btn_confirm_blue)
                            .into(imgCheckBox)
                    }
                    // Recounts all rows so the host can enable or disable its action bar after
                    // each toggle.
                    checkSelect()
                }

                R.id.tvUploadAccount, R.id.vUploadAccount -> {
                    // url false means no record yet, so the upload dialog opens; true opens the
                    // done dialog with cnt.
                    if (!tradeItem.url) {
                        //選擇上傳
                        onItemClickListener.showUploadDialog(
                            tradeItem.transType,
                            tradeItem.payNumber,
                            tradeItem.paywayID,
                            tradeItem.transContent
                        )
                    } else {
                        //上傳成功
                        onItemClickListener.showDoneUploadDialog(
                            tradeItem.cnt,
                            tradeItem.transType,
                            tradeItem.payNumber,
                            tradeItem.paywayID
                        )
                    }
                }
            }
        }

        init {
            clTrade = itemView.findViewById(R.id.clTrade)
            imgCheckBox = itemView.findViewById(R.id.imgCheckBox)

            tvAction = itemView.findViewById(R.id.tvAction)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvContent = itemView.findViewById(R.id.tvContent)

            tvOfferTitle = itemView.findViewById(R.id.tvOfferTitle) //優惠
            tvOffer = itemView.findViewById(R.id.tvOffer) //優惠

            tvFeeTitle = itemView.findViewById(R.id.tvFeeTitle) //費用
            tvFee = itemView.findViewById(R.id.tvFee) //費用

            tvAccountTitle = itemView.findViewById(R.id.tvAccountTitle)
            tvAccount = itemView.findViewById(R.id.tvAccount)
            tvPay = itemView.findViewById(R.id.tvPay)

            tvUploadAccountTitle = itemView.findViewById(R.id.tvUploadAccountTitle)
            tvUploadAccount = itemView.findViewById(R.id.tvUploadAccount)
            vUploadAccount = itemView.findViewById(R.id.vUploadAccount)

            tvStatus = itemView.findViewById(R.id.tvStatus)
        }

        @SuppressLint("SetTextI18n")
        fun bind(trade: TradeDataList) {
            val transType = trade.transType
            val transContent = trade.transContent
            val transGoalID = trade.transGoalID
            val payeeAccountNo = trade.payeeAccountNo

            val fee = trade.surcharge.setScale(2, RoundingMode.HALF_UP)
            trade.balanceAmount.setScale(2, RoundingMode.HALF_UP)
            val pay = trade.transactionAmount.setScale(2, RoundingMode.HALF_UP)

            val status = trade.dealTypeSum
            val isOver = trade.isOver
            val deleteType = trade.deleteType

            val cnt = trade.cnt
            val betCode = trade.payNumber
            val paywayID = trade.paywayID


            val isExpand = trade.isExpand
            val orderTimeoutType = trade.orderTimeoutType
            val needBetAmount = trade.needBetAmount //流水需求

            //交易狀態
            if (transType == 1) {
                tvAction.setTextColor(
                    ContextCompat.getColor(
                        tvAction.context,
                        R.color.color_00BB00
                    )
                ) //灰綠
            } else if (transType == 2 || transType == 3) {
                tvAction.setTextColor(
                    ContextCompat.getColor(
                        tvAction.context,
                        R.color.color_FF0000
                    )
                ) //紅
            } else if (transType == 4) {
                tvAction.setTextColor(
                    ContextCompat.getColor(
                        tvAction.context,
                        R.color.color_00BB00
                    )
                ) //綠色
            }
            tvAction.text = findTransType(trade)

            //時間
            tvDate.text = changeDateFormat((trade.createTime))

            //摘要
            tvContent.text = run {
                // Starts from the raw code as text and replaces it with the first transContentList
                // entry whose transType and transContent both match, e.g. content 23 with no
                // matching entry shows "23".
                var content = transContent.toString()
                for (c in transContentList) {
                    if (c.transType == transType && c.transContent == transContent) {
                        content = c.description
                        break
                    }
                }
                tvContent.isAllCaps = false
                // Types 3 and 4 ignore the looked-up description and show the out or in label with
                // the upper-cased transGoalID in parentheses.
                if (transType == 3) {
                    tvContent.context.getString(R.string.trade_out) + " (" + transGoalID.uppercase(
                        Locale.getDefault()
                    ) + ")"
                } else if (transType == 4) {
                    tvContent.context.getString(R.string.trade_in) + " (" + transGoalID.uppercase(
                        Locale.getDefault()
                    ) + ")"
                } else {
                    content
                }
            }

            //優惠金額 / 會員分層調整
            if ((transType == 2 && transContent != 23) || transType == 3 || transType == 4) {
                tvOffer.visibility = View.GONE
                tvOfferTitle.visibility = View.GONE
            } else {
                tvOffer.visibility = View.VISIBLE
                tvOfferTitle.visibility = View.VISIBLE
            }
            tvOffer.text =
                getBalanceFormatString(trade.bonusAmount.setScale(2, RoundingMode.HALF_UP))

            //存款方式\會員帳號匯入
            tvAccountTitle.run {
                // The account row is shown only for type 2 with a transContent other than 23 and
                // for types outside 1 to 4.
                if (transType == 1 || transType == 3 || transType == 4 || (transType == 2 && transContent == 23) || isCurrencyOut(
                        trade
                    )
                ) {
                    tvAccount.visibility = View.GONE
                    visibility = View.GONE
                } else {
                    tvAccount.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                }
                text = context.getText(R.string.trade_account_in)
            }
            tvAccount.text = payeeAccountNo

            //費用
            tvFeeTitle.run {
                // The fee row is hidden for types 1, 3 and 4, so in practice it appears for
                // withdrawals and other types, labelled trade_fee2 for type 2 and trade_fee
                // otherwise.
                if (transType == 1 || transType == 3 || transType == 4) {
                    tvFee.visibility = View.GONE
                    visibility = View.GONE
                } else {
                    tvFee.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                }

                text = if (transType == 2) {
                    context.getText(R.string.trade_fee2) //帳戶提款費
                } else {
                    context.getText(R.string.trade_fee) //帳戶手續費
                }
            }

            tvFee.text = getBalanceFormatString(fee)

            //狀態
            tvStatus.run {
                val finalStatus = SpannableStringBuilder()
                val statusSpan = getStatusSpan(trade)
                finalStatus.append(statusSpan)

                val cancelSpan = getCancelSpan(trade)
                // A cancel link is offered for deposits with status 1, 6 or 7 that are not over,
                // and for withdrawals with status 5, or with status 6 that are not over.
                if ((transType == 1 && (status == 1 || status == 6 || status == 7) && !isOver) ||
                    (transType == 2 && status == 5) ||
                    (transType == 2 && status == 6 && !isOver)
                ) {
                    finalStatus.append(cancelSpan)
                    // Posting to the main looper defers the width check until after layout, when
                    // tvStatus.width is known; the text set below is shown first and may be
                    // replaced then.
                    Handler(Looper.getMainLooper()).post {
                        val location = IntArray(2)
                        tvStatus.getLocationOnScreen(location)
                        val paint = Paint()
                        val rect = Rect()
                        //看cancel字串會不會變成第二行
                        var cancelStr = cancelSpan.toString()
                        paint.textSize = tvStatus.textSize
                        paint.getTextBounds(cancelStr, 0, cancelStr.length, rect)
                        val cancelWidth = (rect.left + rect.width()).toFloat()

                        var statusStr = statusSpan.toString()
                        paint.getTextBounds(statusStr, 0, statusStr.length, rect)
                        var statusWidth = (rect.left + rect.width()).toFloat()

                        val textAreaWidth = tvStatus.width

                        // Subtracting whole line widths leaves roughly the width used on the
                        // status text's last line; e.g. width 300 and status 700 leaves 100, so
                        // 200 remains and a cancel 250 wide moves to its own line.
                        while (textAreaWidth > 0 && statusWidth > textAreaWidth) {
                            statusWidth -= textAreaWidth
                        }

                        // If width is still 0 the loop is skipped and remainingWidth is negative,
                        // so the cancel text always goes on a new line in that case.
                        val remainingWidth = textAreaWidth - statusWidth
                        if (remainingWidth < cancelWidth) {
                            val newSpan = SpannableStringBuilder(statusSpan)
                            newSpan.append("\n")
                            newSpan.append(cancelSpan)

                            // LinkMovementMethod is what lets the clickable spans inside the text
                            // receive taps; it is set again because the text is replaced.
                            tvStatus.setMovementMethod(LinkMovementMethod.getInstance())
                            tvStatus.text = newSpan
                        }
                    }
                }
                movementMethod = LinkMovementMethod.getInstance()
                text = finalStatus
            }

            //金額
            tvPay.text = getBalanceFormatString(pay)

            tvUploadAccountTitle.run {
                // Title starts hidden on every bind because the holder may be reused from a row
                // where it was shown.
                visibility = View.GONE
                if (queryType == TradeQueryType.Finish.value && transType == 1 && isUploadOpen) {
                    visibility = View.VISIBLE
                }
            }
            tvUploadAccount.run {
                // Both upload views are reset to hidden first, and below only a type 1 row with
                // status 1 turns them back on.
                visibility = View.GONE
                vUploadAccount.visibility = View.GONE
            }
            if (isUploadOpen) {
                tvUploadAccount.text = ""
                if (transType == 1) {
                    tvUploadAccount.isEnabled = true
                    var btnDesc = ""
                    // The two states differ in icon, background color resource and label; the
                    // background uses 5dp converted to pixels from the system display metrics.
                    if (!trade.url) {
                        tvUploadAccount.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                tvUploadAccount.context,
                                R.drawable.icon_trade_upload
                            ), null, null, null
                        )
                        vUploadAccount.background = KResourceUtil.getSimpleBackground(
                            R.color.color_3ba0d3, null,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
                        )
                        btnDesc = tvUploadAccount.context.getString(R.string.trade_upload_account_upload)
                    } else {
                        tvUploadAccount.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                tvUploadAccount.context,
                                R.drawable.icon_trade_upload_check
                            ), null, null, null
                        )
                        vUploadAccount.background = KResourceUtil.getSimpleBackground(
                            R.color.color_40a281, null,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
                        )
                        btnDesc = tvUploadAccount.context.getString(R.string.trade_upload_account_check)
                    }

                    // Status 3 or 4, or deleteType 99, disables the button and clears its label;
                    // those statuses are not 1, so the views also stay hidden.
                    if (status == 4 || deleteType == 99 || status == 3) {
                        tvUploadAccount.isEnabled = false
                        btnDesc = ""
                    } else if (status == 1) {
                        tvUploadAccount.visibility = View.VISIBLE
                        vUploadAccount.visibility = View.VISIBLE
                    }
                    tvUploadAccount.text = btnDesc
                    vUploadAccount.setOnClickListener(clickListener)
                    tvUploadAccount.setOnClickListener(clickListener)
                }
            }

            //checkbox
            imgCheckBox.run {
                // The checkbox appears only outside the History query and only for rows whose
                // dealTypeSum equals TradeQueryType.History.value; other rows also drop the click
                // listener.
                if (queryType != TradeQueryType.History.value && status == TradeQueryType.History.value) {
                    visibility = View.VISIBLE
                    if (trade.isCheck) {
                        Glide.with(context)
                            .load(R.drawable.svg_ic_btn_confirm_blue)
                            .into(this)
                    } else {
                        // Resource 0 clears the image, which is how the unchecked state is drawn.
                        setImageResource(0)
                    }
                    setOnClickListener(clickListener)
                } else {
                    visibility = View.GONE
                    setOnClickListener(null)
                }
            }
        }

        /**
         * Builds the trade_cancel text with a clickable span made from the adapter and this row,
         * plus the color resource, both covering the full text.
         */
        private fun getCancelSpan(tradeDataList: TradeDataList): SpannableStringBuilder {
            val string = context.getString(R.string.trade_cancel)
            val cancelSpan = SpannableStringBuilder(string)

            val clickableSpan = TradeAdapterViewHolderGetCancelSpanClosure1x1(this@TradeAdapterKt, tradeDataList)
            cancelSpan.setSpan(
                clickableSpan, 0, cancelSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.color_FF0000
                )
            )
            cancelSpan.setSpan(colorSpan, 0, cancelSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cancelSpan
        }

        /**
         * Picks the status text by transaction type: withdrawals use fixed strings for 2, 4, 99,
         * 7, 8 and 9, then withdrawalList; other types use fixed strings for 4, 5, 7, 8 and 99,
         * then the timeout strings, then depositList; with no match the raw number stays.
         */
        private fun getStatusSpan(tradeDataList: TradeDataList): SpannableStringBuilder {
            val status = tradeDataList.dealTypeSum
            val transType = tradeDataList.transType

            var statusDesc = status.toString()
            if (transType == 2) {
                if (status == 2 || status == 4 || status == 99) {
                    statusDesc =
                        context.getString(R.string.trade_DealType_Sum_2_4_99_for_Withdrawal)
                } else if (status == 7) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_7)
                } else if (status == 8) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_8w)
                } else if (status == 9) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_9)
                } else {
                    withdrawalList.find {
                        it.dealType == status
                    }?.let { statusDesc = it.description }
                }
            } else {
                if (status == 4) {
                    statusDesc = context.getString(R.string.dialog_cancel)
                } else if (status == 5) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_5)
                } else if (status == 7) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_7)
                } else if (status == 8) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_8d)
                } else if (status == 99) {
                    statusDesc = context.getString(R.string.trade_DealType_Sum_99)
                } else {
                    val orderTimeoutType = tradeDataList.orderTimeoutType
                    // orderTimeoutType 0 or 1 takes priority over the depositList lookup for any
                    // status not handled above.
                    if (orderTimeoutType == 0) {
                        statusDesc =
                            AppApplication.applicationContext.getString(R.string.trade_order_timeout)
                    } else if (orderTimeoutType == 1) {
                        statusDesc =
                            AppApplication.applicationContext.getString(R.string.trade_order_timeout_connect_service)
                    } else {
                        depositList.find {
                            it.dealType == status
                        }?.let { statusDesc = it.description }
                    }
                }
            }

            // Status 4 on any type, or 99 on a withdrawal, may replace the text with a tappable
            // auto-message, except when deleteType is 1 or 99.
            return if (status == 4) {
                // 已取消：附上對應的自動訊息
                if (tradeDataList.deleteType == 1 || tradeDataList.deleteType == 99) {
                    SpannableStringBuilder(statusDesc)
                } else {
                    // An entry whose messageNumber equals deleteType replaces statusDesc entirely;
                    // with no entry, the plain status text is used.
                    val deleteType = autoMessageSettingList.find { it.messageNumber == tradeDataList.deleteType }
                    if (deleteType != null) {
                        val spannable = "(${deleteType.messageType})".toSpannable()
                        spannable.setSpan(
                            TradeAdapterViewHolderGetStatusSpanClosure6x1x1(this@TradeAdapterKt, tradeDataList),
                            0,
                            spannable.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable.colorSpan(R.color.color_2625ed)
                        spannable
                    } else {
                        SpannableStringBuilder(statusDesc)
                    }
                }
            } else if (status == 99 && transType == 2) {
                // 提現失敗/已取消
                if (tradeDataList.deleteType == 1 || tradeDataList.deleteType == 99) {
                    SpannableStringBuilder(statusDesc)
                } else {
                    val deleteType = autoMessageSettingList.find { it.messageNumber == tradeDataList.deleteType }
                    if (deleteType != null) {
                        // deleteType 6 adds the required bet amount truncated to a whole number,
                        // e.g. needBetAmount 1500.75 gives "(messageType-1500)".
                        val spannable = if (tradeDataList.deleteType == 6) {
                            "(${deleteType.messageType}-${tradeDataList.needBetAmount.setScale(0, BigDecimal.ROUND_DOWN)})".toSpannable() // 不出現小數點後面的
                        } else {
                            "(${deleteType.messageType})".toSpannable()
                        }
                        spannable.setSpan(
                            TradeAdapterViewHolderGetStatusSpanClosure8x1x1(this@TradeAdapterKt, tradeDataList),
                            0,
                            spannable.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable.colorSpan(R.color.color_2625ed)
                        spannable
                    } else {
                        SpannableStringBuilder(statusDesc)
                    }
                }
            } else {
                SpannableStringBuilder(statusDesc)
            }
        }

        /**
         * Colors the whole span with the given color resource and returns the same object so it
         * can be chained.
         */
        private fun Spannable.colorSpan(color: Int): Spannable {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, color)),
                0,
                this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return this
        }

        private fun String.toSpannable() = SpannableStringBuilder(this)

        /**
         * Reformats createTime from ISO-like year-first into day-month time with " WITA" appended;
         * if parsing fails the original string is returned unchanged, and text after the seconds
         * is ignored by parse.
         */
        private fun changeDateFormat(oriDateStr: String): String {
            var finalDate = oriDateStr
            try {
                tarSdf = SimpleDateFormat("dd-MM HH:mm:ss", Locale.CHINA)
                finalDate = tarSdf.format(oriSdf.parse(oriDateStr)) + " WITA"
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return finalDate
        }

        /**
         * Returns the description of the first transTypeList entry with the same transType, or the
         * code as text when none matches.
         */
        private fun findTransType(tradeDataList: TradeDataList): String {
            var typeDesc = tradeDataList.transType.toString()
            try {
                for (transType in transTypeList) {
                    if (transType.transType == tradeDataList.transType) {
                        typeDesc = transType.description
                        break
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return typeDesc
        }

        /**
         * Amounts with a positive fraction use dot grouping and comma decimals, e.g. 1234.5 gives
         * "1.234,5"; whole amounts use "#", e.g. 1000.00 gives "1000" with no grouping.
         */
        private fun getBalanceFormatString(balance: BigDecimal): String {
            var formatter: DecimalFormat?
            val decimalPart = balance.divideAndRemainder(BigDecimal.ONE)[1]
            if (decimalPart.compareTo(BigDecimal.ZERO) > 0) {
                // 有小數點 ex: 1000.99 或 1000.01
                val symbols = DecimalFormatSymbols(Locale.getDefault())
                // The symbols are set by hand so the separators are the same whatever the device's
                // default locale.
                symbols.decimalSeparator = ','
                symbols.groupingSeparator = '.'
                formatter = DecimalFormat("#,##0.##", symbols)
            } else {
                // 沒小數點 ex: 1000.00
                formatter = DecimalFormat("#")
            }
            return formatter.format(balance)
        }

        private fun isCurrencyOut(tradeDataList: TradeDataList): Boolean {
            tradeDataList.transType
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Rows are inflated with attachToRoot false, since RecyclerView attaches them itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.itemview_member_trade_v2,
            parent, false
        )

        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return mainList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mainList[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView's context is used for every row bound afterwards, so this adapter
        // expects a single RecyclerView.
        this.context = recyclerView.context
    }

    /**
     * Sets queryType before filtering so the rebind triggered by filterItem already sees the new
     * query type.
     */
    fun updateList(mainList: List<TradeDataList>, queryType: Int, actionFilter: Int) {
        this.queryType = queryType
        if (queryType == TradeQueryType.History.value) {
            onItemClickListener.showBtnBar(false)
        } else {
            // The button bar is shown only when some row in the unfiltered input has dealTypeSum
            // 3, and never for the History query.
            val isCheckEnable: Boolean = mainList.any { it.dealTypeSum == 3 }
            onItemClickListener.showBtnBar(isCheckEnable)
        }

        filterItem(mainList, actionFilter)
    }

    /**
     * Redraws all rows because the flag changes upload visibility for every deposit row.
     */
    fun upRecordView(isOpenUpload: Boolean) {
        isUploadOpen = isOpenUpload
        notifyDataSetChanged()
    }

    /**
     * Redraws all rows so cancelled and failed statuses pick up the new auto-message entries.
     */
    fun updateAutoMessageSettingList(autoMessageSettingList: List<GetPaywayAutoMessageSettingResp>) {
        this.autoMessageSettingList = autoMessageSettingList
        notifyDataSetChanged()
    }


    /**
     * 用checkbox才會用到的
     */
    fun checkSelect() {
        // Reports true to the host if at least one displayed row is checked, and false for an
        // empty list.
        var hasSelect = false
        for (tradeItem in mainList) {
            if (tradeItem.isCheck) {
                hasSelect = true
            }
        }
        onItemClickListener.onItemCheck(hasSelect)
    }

    /**
     * Sets the flag on every displayed row, redraws, then reports the new selection; rows removed
     * by the current filter keep their old flag.
     */
    fun allCheck(isCheck: Boolean) {
        val itemCnt = itemCount
        if (itemCnt > 0) {
            for (i in 0 until itemCnt) {
                val tradeItem = mainList[i]
                tradeItem.isCheck = isCheck
            }
        }
        notifyDataSetChanged()
        checkSelect()
    }

    /**
     * Walks from the last row to the first, so the returned transaction numbers are in reverse
     * display order; only checked rows with dealTypeSum 3 or 4 are included.
     */
    fun delSelect(): List<String> {
        val arrayList = ArrayList<String>()
        for (i in itemCount - 1 downTo 0) {
            val tradeItem = mainList[i]
            if (tradeItem.isCheck && (tradeItem.dealTypeSum == 3 || tradeItem.dealTypeSum == 4)) {
                arrayList.add(tradeItem.transactionNumber)
            }
        }
        return arrayList
    }

    /**
     * Rebuilds mainList from the input: FILTER_ALL keeps every row, FILTER_MEMBER_TRANS keeps
     * types 3, 4 and 7, and any other value keeps rows whose type equals it plus type 7, e.g.
     * FILTER_DEPOSIT keeps types 1 and 7.
     */
    fun filterItem(mainList: List<TradeDataList>, action: Int): Int {
        this.mainList.clear()
        if (action != FILTER_ALL) {
            if (action == FILTER_MEMBER_TRANS) {
                for (tradeItem in mainList) {
                    if (tradeItem.transType == 3 || tradeItem.transType == 4 || tradeItem.transType == 7) {
                        this.mainList.add(tradeItem)
                    }
                }
            } else {
                for (tradeItem in mainList) {
                    if (tradeItem.transType == action || tradeItem.transType == 7) {
                        this.mainList.add(tradeItem)
                    }
                }
            }
        } else {
            this.mainList.addAll(mainList)
        }

        // After the rebuild the selection is reported again, since checked rows may have been
        // filtered out; the return value is the number of rows now shown.
        notifyDataSetChanged()
        checkSelect()
        return this.mainList.size
    }

}
