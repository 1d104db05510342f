/*
 * Binds a list of deposit methods to RecyclerView rows, one row per Deposit in itemList. Each bind
 * sets the row margins and the icon size, then positions the icon and name with margins worked out
 * from the screen width. It then scans the KuCache gateway and cash-flow limit lists to build the
 * amount-range text, fills in the bonus text, and finally switches views according to whether the
 * entry's status is 1. The context is captured only when the adapter is attached, so icon loading
 * and constraint changes are skipped before that. Row taps are forwarded by position through
 * OnItemClickListener.
 */
package net.ku.ku.activity.deposit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.math.BigDecimal
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.MemberGlobalDepositSettingBonusResp
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositType
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.value.Constant

/**
 * desc   : deposit adapter
 */
class DepositAdapter(
    var itemList: ArrayList<Deposit>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<DepositAdapter.ViewHolder>() {
    /**
     * Stays null until onAttachedToRecyclerView runs; every bind step guarded by context?.let is
     * skipped while it is null.
     */
    private var context: Context? = null
    private var bonus = 0

    /**
     * Every callback receives the adapter position captured at bind time; onItemClick fires only
     * for entries whose status is 1.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onExampleClick(position: Int)
        fun onMaintainClick(position: Int)
    }

    /**
     * Keeps the passed list reference and rebinds all rows through notifyDataSetChanged, because
     * no finer change information is available.
     */
    fun updateList(itemList: ArrayList<Deposit>) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.itemview_deposit, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, listener)
        val depositBankSortInfoList = itemList[position]
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Only the last row also gets a bottom margin, so the list ends with the same spacing that
        // separates the rows.
        if (position == itemCount - 1) {
            params.setMargins(
                0,
                AppApplication.applicationContext.resources
                    .getDimensionPixelSize(R.dimen.deposit_list_item_space),
                0,
                AppApplication.applicationContext.resources
                    .getDimensionPixelSize(R.dimen.deposit_list_item_space)
            )
        } else {
            params.setMargins(
                0, AppApplication.applicationContext.resources
                    .getDimensionPixelSize(R.dimen.deposit_list_item_space), 0, 0
            )
        }
        // A new LayoutParams object is assigned on every bind, so a recycled holder cannot keep
        // the last-row margin.
        holder.clDeposit.layoutParams = params
        context?.let {
            Glide.with(it).load(depositBankSortInfoList.getIcon()).into(holder.imgIcon)
        }
        holder.tvName.text = depositBankSortInfoList.getName()
        // Holders are recycled, so the bonus and limit text is cleared first; an empty text later
        // decides whether each view is hidden.
        holder.tvBonus.visibility = View.VISIBLE
        holder.tvLimit.visibility = View.VISIBLE
        holder.tvBonus.text = ""
        holder.tvLimit.text = ""
        val lp = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.width = AppApplication.applicationContext.resources
            .getDimensionPixelSize(R.dimen.deposit_list_item_icon_size)
        lp.height = AppApplication.applicationContext.resources
            .getDimensionPixelSize(R.dimen.deposit_list_item_icon_size)
        // Bonus type 18 uses the alternate icon-size dimension and an offset of 20 instead of 17
        // in the margin formula below.
        val bonusDepositType = depositBankSortInfoList.bonusDepositType.toInt()
        var offset = 17
        if (bonusDepositType == 18) {
            lp.width = AppApplication.applicationContext.resources
                .getDimensionPixelSize(R.dimen.deposit_list_item_icon_size_by_astropay)
            lp.height = AppApplication.applicationContext.resources
                .getDimensionPixelSize(R.dimen.deposit_list_item_icon_size_by_astropay)
            offset = 20
        }
        holder.imgIcon.layoutParams = lp
        context?.let {
            val dpWidth = AppApplication
                .convertPixelToDp(it, it.resources.displayMetrics.widthPixels)
            // Takes 10% of 96% of the screen width in dp, truncates it and subtracts the offset;
            // for a 400 dp screen that is 38.4 → 38, minus 17 = 21 dp, or 18 dp for type 18,
            // converted back to pixels below.
            val margin = ((0.96 * dpWidth) * 0.10).toInt() - offset
            // This first set pins the icon between vTop and vBottom and sets its start margin; it
            // must be applied before set1 clones the layout, so the second pass keeps these
            // constraints.
            val set = ConstraintSet()
            set.clone(holder.clDeposit)
            set.connect(
                holder.imgIcon.id, ConstraintSet.TOP,
                holder.vTop.id, ConstraintSet.BOTTOM, 0
            )
            set.connect(
                holder.imgIcon.id, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START,
                AppApplication.convertDpToPixel(context, margin)
            )
            set.connect(
                holder.imgIcon.id, ConstraintSet.BOTTOM,
                holder.vBottom.id, ConstraintSet.TOP, 0
            )
            set.applyTo(holder.clDeposit)
            val set1 = ConstraintSet()
            set1.clone(holder.clDeposit)
            // The name is pushed away from the icon's end by the same computed margin, so the gaps
            // before and after the icon match.
            set1.connect(
                holder.tvName.id, ConstraintSet.START,
                holder.imgIcon.id, ConstraintSet.END,
                AppApplication.convertDpToPixel(context, margin)
            )
            set1.applyTo(holder.clDeposit)
        }
        val instance = KuCache.getInstance()
        // Read only by the non-23 bonus branch below.
        val depositSetting = instance.getDepositSetting(bonusDepositType)
        var minDepositAmount = BigDecimal(0)
        var maxDepositAmount = BigDecimal(0)

        // Stops at the first sub type that is enabled (status 1), has a gateway entry with
        // gwStatus 1, and has a cash-flow limit with a positive high limit; the labeled break
        // exits all loops after writing the text. If nothing matches, tvLimit stays empty and is
        // hidden later.
        label@ for (subDepositTypeList in depositBankSortInfoList.getSubDepositTypeList()) {
            for (memberDepositGatewaySettingBonusResp in instance.depositGatewayList) {
                // Destructuring takes the response's first two components, the deposit type and
                // the gateway status.
                val (depositType, gwStatus) = memberDepositGatewaySettingBonusResp

                if (depositType == subDepositTypeList.depositType && gwStatus == 1 &&
                    subDepositTypeList.status == 1
                ) {
                    for (memberCashFlowLimitResp in instance.memberCashFlowLimitList) {
                        if (memberCashFlowLimitResp.depositType == subDepositTypeList.depositType) {
                            if (memberCashFlowLimitResp.highlimitAmount.compareTo(BigDecimal.ZERO) > 0) {
                                // For REBATE, the range comes from matchAmountList instead of the
                                // low/high limits, with both ends truncated to whole numbers.
                                if (subDepositTypeList.depositType == DepositType.REBATE) {
                                    for (matchAccountResp in memberCashFlowLimitResp.matchAmountList) {
                                        val (matchAmount) = matchAccountResp
                                        // A minimum of zero counts as not yet set, so the first
                                        // amount seeds it; amounts 100.7, 50.2 and 300 give min 50
                                        // and max 300. The max starts at zero and only grows.
                                        if (minDepositAmount.compareTo(BigDecimal.ZERO) > 0) {
                                            // 最低最多都要列出
                                            minDepositAmount =
                                                minDepositAmount.min(matchAmount)
                                                    .setScale(0, BigDecimal.ROUND_DOWN)
                                        } else {
                                            minDepositAmount =
                                                matchAmount.setScale(
                                                    0,
                                                    BigDecimal.ROUND_DOWN
                                                )
                                        }
                                        maxDepositAmount = maxDepositAmount
                                            .max(matchAmount)
                                            .setScale(0, BigDecimal.ROUND_DOWN)
                                    }
                                } else {
                                    // Other types copy the configured limits unchanged, with no
                                    // rounding.
                                    minDepositAmount = memberCashFlowLimitResp.lowlimitAmount
                                    maxDepositAmount = memberCashFlowLimitResp.highlimitAmount
                                }
                                // The format string is filled with the minimum first and then the
                                // maximum.
                                val limitAmount = String.format(
                                    AppApplication.applicationContext.getString(R.string.deposit_low_amount_b),
                                    minDepositAmount, maxDepositAmount
                                )
                                holder.tvLimit.text = limitAmount
                                break@label
                            }
                        }
                    }
                }
            }
        }
        // Type 23 takes its percentage from the rebate setting, and only when levelTypeEnableBonus
        // is set; stripping zeros shows 5.50 as "5.5%" and 10.00 as "10%".
        if (bonusDepositType == 23) {
            if (instance.getRebateDepositSetting().levelTypeEnableBonus) {
                holder.tvBonus.text = String.format(
                    AppApplication.applicationContext.getString(R.string.deposit_bonus),
                    "${
                        instance.getRebateDepositSetting().bonusRatio.stripTrailingZeros()
                            .toPlainString()
                    }%"
                )
            }
        } else {
            // All other types show the global bonusAmount, but only when the personal bonus flag
            // is on and DepositFragment.isHasBouns accepts the type.
            if (instance.depositBounsSettingPersonal && DepositFragment
                    .isHasBouns(bonusDepositType)
            ) {
                val bonusAmount = String.format(
                    AppApplication.applicationContext.getString(R.string.deposit_bonus),
                    "${depositSetting.bonusAmount}%"
                )
                holder.tvBonus.text = bonusAmount
            }
        }
        // For an open entry the mask is removed, and the tutorial button appears only when the URL
        // bundle holds a non-empty "url".
        if (depositBankSortInfoList.getStatus() == 1) {
            // status:1開啟
            val url = depositBankSortInfoList.getUrlBundle().getString("url", "")
            holder.imgDepositItemMask.visibility = View.GONE
            holder.tvTutorial.visibility = if (url == "") View.GONE else View.VISIBLE
            holder.groupDetail.visibility = View.GONE
            holder.tvMaintain.visibility = View.GONE
            // Bonus and limit are shown only if the steps above wrote text into them.
            holder.tvBonus.visibility = if (holder
                    .tvBonus.text.toString() == ""
            ) View.GONE else View.VISIBLE
            holder.tvLimit.visibility = if (holder
                    .tvLimit.text.toString() == ""
            ) View.GONE else View.VISIBLE
        } else {
            // A closed entry gets the mask and the maintenance label, and its bonus and limit are
            // hidden whatever text was computed.
            holder.imgDepositItemMask.visibility = View.VISIBLE
            holder.tvTutorial.visibility = View.GONE
            var isFound = false
            // Any exception, for example from dt[0] on an empty sub-type list, is logged and
            // leaves isFound false, so the detail group stays hidden.
            try {
                val dt: List<DepositTypeValue> =
                    itemList[position].getSubDepositTypeList()
                val newsOrder = (LocateProvider.depositDelegate).getNewsOrder(dt[0].depositType)
                var i = 0
                val len = newsOrder.size
                while (i < len) {
                    val depositMaintainBean = newsOrder[i]
                    // The detail button is offered if any news entry for the first sub type has a
                    // non-empty maintenance create time.
                    if (depositMaintainBean.createTimeForMaintain.length > 0) {
                        isFound = true
                        break
                    }
                    i++
                }
            } catch (ex: Exception) {
                Constant.LOGGER.error("copyTextToClipboard Error:", ex)
            }
            holder.groupDetail.visibility = if (isFound) View.VISIBLE else View.GONE
            // Text, colour and background are set again on every bind so that recycled holders
            // look the same.
            holder.tvDetail.setText(R.string.deposit_detail)
            holder.tvDetail
                .setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_fee000
                    )
                )
            holder.tvDetail
                .background = ContextCompat.getDrawable(
                AppApplication.applicationContext,
                R.drawable.btn_deposit_detail
            )
            holder.tvMaintain.visibility = View.VISIBLE
            holder.tvBonus.visibility = View.GONE
            holder.tvLimit.visibility = View.GONE
        }
    }

    /**
     * Sets the bonus text to the global bonusAmount as a percentage under the same two conditions
     * as the non-23 branch in onBindViewHolder; otherwise it leaves tvBonus untouched.
     */
    private fun webBankBonus(
        holder: ViewHolder, depositType: Int, cache: KuCache,
        depositSetting: MemberGlobalDepositSettingBonusResp, minDepositAmount: BigDecimal
    ) {
        if (cache.depositBounsSettingPersonal && DepositFragment.isHasBouns(depositType)) {
            val bonusAmount = String.format(
                AppApplication.applicationContext
                    .getString(R.string.deposit_bonus),
                "${depositSetting.bonusAmount}%"
            )
            holder.tvBonus.text = bonusAmount
        }
    }

    /**
     * True when the type equals either of the two online-pay constants.
     */
    private fun isOnlinePay(depositType: Int): Boolean {
        return depositType == DepositType.ONLINE_PAY || depositType == DepositTypeValue.DEPOSIT_TYPE_ONLINE_PAY
    }

    /**
     * An inner class, so bind can read the adapter's current itemList when a click happens.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        val imgDepositItemMask: ImageView = itemView.findViewById(R.id.imgDepositItemMask)
        val tvTutorial: ImageView = itemView.findViewById(R.id.tvTutorial) //範例
        val tvBonus: AppCompatTextView = itemView.findViewById(R.id.tvBonus)
        val tvLimit: KuDrawableTextView = itemView.findViewById(R.id.tvLimit)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvMaintain: TextView = itemView.findViewById(R.id.tvMaintain) //維護
        val tvDetail: TextView = itemView.findViewById(R.id.tvDetail) //維護詳情
        val clDeposit: ConstraintLayout = itemView.findViewById(R.id.clDeposit)
        val vTop: View = itemView.findViewById(R.id.vTop)
        val vBottom: View = itemView.findViewById(R.id.vBottom)
        val groupDetail: Group = itemView.findViewById(R.id.groupDetail)

        /**
         * Each call replaces the earlier listeners, so a recycled holder never reports a stale
         * position. A row tap checks the entry's status at click time, while the tutorial and
         * detail taps are always forwarded.
         */
        fun bind(position: Int, listener: OnItemClickListener) {
            itemView.setOnClickListener {
                if (itemList[position].status == 1) {
                    listener.onItemClick(position)
                }
            }
            tvTutorial.setOnClickListener {
                listener.onExampleClick(position)
            }
            tvDetail.setOnClickListener {
                listener.onMaintainClick(position)
            }
        }
    }
}
