/*
 * A RecyclerView adapter that shows withdrawal cards, picking one of four layouts from each item's
 * type field. The card list comes in through the constructor or updateCardList, and realItemSize
 * is recounted from it each time. NormalViewHolder.bind does most of the work: it tracks selection
 * through each item's isSelected flag, shows a bank icon or the bank's name, and shows overlays
 * based on the state found in map under the item's bankCodeID. It also decides whether the delete
 * icon shows, using realItemSize, KuCache's memberStatus and isCardDeletable. Clicks go back out
 * through the two listener interfaces, and the context saved on attach lets inWithdrawalsFragment
 * look at the host activity.
 */
package net.ku.ku.activity.withdrawals.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.value.Constant

/**
 * map is looked up by each item's bankCodeID. A missing key gives null values, so no icon-name
 * fallback text appears and no overlay is shown.
 */
class CreditCardAdapter(private var cardList: List<WithdrawalBankInfoResp>, private val map:Map<String, BankCodeInfoListResp>, private val listener: OnItemClickListener, private val deleteListener: OnItemDeleteClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until the adapter is attached, and inWithdrawalsFragment returns false while it
     * is null.
     */
    private var context: Context? = null
    /**
     * Defaults to false. While it is false, the delete icon shows only for cards whose bank state
     * is 2.
     */
    private var isCardDeletable: Boolean = false

    /**
     * Counts entries whose type is not EMPTY. For example, two normal cards plus one EMPTY entry
     * gives 2, so delete icons may show; one card plus an EMPTY entry gives 1, so deletion is
     * hidden.
     */
    private var realItemSize = 0

    companion object {
        // 定義常數
        const val NORMAL = 1
        const val MAINTAIN = 2
        const val DISABLED = 3
        const val EMPTY = 4
    }

    /**
     * Uses the same count as updateCardList, so both paths agree on realItemSize.
     */
    init {
        cardList.forEach {
            if(it.type != EMPTY){
                realItemSize++
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    // 定義 item 類型的 ViewType
    override fun getItemViewType(position: Int): Int {
        // The item's type doubles as the view type. Any value other than 1 to 3 gets the add-card
        // layout in onCreateViewHolder.
        return cardList[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NORMAL -> NormalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_credit_card_normal, parent, false))
            MAINTAIN -> MaintainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_credit_card_maintain, parent, false))
            DISABLED -> DisabledViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_credit_card_disabled, parent, false))
            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_credit_card_add, parent, false))
        }
    }

    /**
     * NORMAL and EMPTY holders get click handling here. MAINTAIN and DISABLED holders only receive
     * the account number.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = cardList[position]

        // 根據 holder 的類型進行相應操作
        when (holder.itemViewType) {
            NORMAL -> (holder as NormalViewHolder).bind(item, listener, deleteListener)
            MAINTAIN -> (holder as MaintainViewHolder).tvNumber.text = item.payeeAccountNo
            EMPTY -> (holder as EmptyViewHolder).bind(item, listener)
            DISABLED -> {
                (holder as DisabledViewHolder).tvNumber.text = item.payeeAccountNo
                holder.imgDeleter.setOnClickListener {
                }
            }
        }
    }

    override fun getItemCount(): Int = cardList.size

    // EMPTY ViewHolder
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: WithdrawalBankInfoResp, listener: OnItemClickListener) {
            itemView.setOnClickListener { listener.onItemClick(item) } // 設定點擊事件
        }
    }

    inner class MaintainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvNumber: TextView = itemView.findViewById(R.id.tvNumber)

        fun bind(item: WithdrawalBankInfoResp, listener: OnItemClickListener) {
            itemView.setOnClickListener { listener.onItemClick(item) } // 設定點擊事件
        }
    }

    inner class DisabledViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvNumber: TextView = itemView.findViewById(R.id.tvNumber)
        val imgDeleter: AppCompatImageView = itemView.findViewById(R.id.imgDeleter)

        fun bind(item: WithdrawalBankInfoResp, listener: OnItemClickListener) {
            itemView.setOnClickListener { listener.onItemClick(item) } // 設定點擊事件
        }
    }

    // NORMAL ViewHolder
    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val llCreditCard: RelativeLayout = itemView.findViewById(R.id.llCreditCard)
        private val tvTailNumber: TextView = itemView.findViewById(R.id.tvTailNumber)
        private val tvNumber: TextView = itemView.findViewById(R.id.tvNumber)
        private val tvCreditCardMaintain: TextView = itemView.findViewById(R.id.tvCreditCardMaintain)
        private val tvBankName: KuDrawableTextView = itemView.findViewById(R.id.tvBankName)
        private val imgBank: AppCompatImageView = itemView.findViewById(R.id.imgBank)

        private val imgDeleter: AppCompatImageView = itemView.findViewById(R.id.imgDeleter)
        private val rlMaintain: RelativeLayout = itemView.findViewById(R.id.rlMaintain)
        private val rlStop: RelativeLayout = itemView.findViewById(R.id.rlStop)


        /**
         * Returning true consumes every touch on these overlays, so touches landing on them do not
         * act as a click on the card.
         */
        init {
            rlMaintain.setOnTouchListener { _, _ ->
                // 攔截所有手勢（包括點擊、滑動等）
                true
            }
            rlStop.setOnTouchListener { _, _ ->
                // 攔截所有手勢（包括點擊、滑動等）
                true
            }
        }


        fun bind(item: WithdrawalBankInfoResp, listener: OnItemClickListener, deleteListener: OnItemDeleteClickListener) {

            // Selection is stored on the items themselves. The click clears every flag and marks
            // this card, then does a full rebind to repaint each background, and only then
            // notifies the listener.
            itemView.setOnClickListener {

                //先把其他的selected改false
                cardList.forEach {
                    it.isSelected = false
                }

                item.isSelected = true

                notifyDataSetChanged()

                listener.onItemClick(item) } // 設定點擊事件

            imgDeleter.setOnClickListener { deleteListener.onItemClick(item) }

            tvCreditCardMaintain.setOnClickListener{

                listener.onNewsClick(item)
            }

            // Both branches set the background and colour because holders are recycled and may
            // still carry the previous card's look.
            if(item.isSelected){
                llCreditCard.setBackgroundResource(R.drawable.item_credit_card_selected_background)
                tvTailNumber.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7))
            }else{
                llCreditCard.setBackgroundResource(R.drawable.item_credit_card_background)
                tvTailNumber.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_666))
            }

            // The drawable is looked up by name; for a bankCodeID of 123 the name is
            // btn_rmb_bank_123. A result of -1 means no such drawable, so the bank name text is
            // shown instead.
            var code = WithdrawalsFragmentKt.getResourceId(
                "btn_rmb_bank_${item.bankCodeID}",
                R.drawable::class.java
            )
            try {
                if (code != -1) {
                    imgBank.setImageResource(code)
                    tvBankName.visibility = View.GONE
                    imgBank.visibility = View.VISIBLE
                } else {
                    tvBankName.text = map[item.bankCodeID]?.bankCodeName
                    tvBankName.visibility = View.VISIBLE
                    imgBank.visibility = View.GONE
                }

                // Both overlays are hidden first so a recycled holder does not keep an overlay
                // from an earlier card.
                rlMaintain.visibility = View.GONE
                rlStop.visibility = View.GONE

                val state = map[item.bankCodeID]?.state
                when(state){
                    1 -> {
                        // The state 1 overlay appears only when the host activity's current
                        // fragment is one of the withdrawals fragments; otherwise both overlays
                        // stay hidden.
                        if(inWithdrawalsFragment()){
                            rlMaintain.visibility = View.VISIBLE
                            rlStop.visibility = View.GONE

                            tvCreditCardMaintain.visibility = View.GONE
                            // The news link shows when any cached news entry lists this bankCodeID
                            // and has a non-empty createTime. return@forEach only skips to the
                            // next entry, so the loop keeps running, but the link stays visible
                            // either way.
                            KuCache.getInstance().withdrawalBankCreditCardNewsList.forEach {
                                if(it.bankList.contains(item.bankCodeID) && it.createTime.isNotEmpty()){
                                    tvCreditCardMaintain.visibility = View.VISIBLE
                                    return@forEach
                                }
                            }
                        }
                    }
                    2 -> {
                        rlMaintain.visibility = View.GONE
                        rlStop.visibility = View.VISIBLE
                    }
                    else -> {
                        rlMaintain.visibility = View.GONE
                        rlStop.visibility = View.GONE
                    }
                }

            } catch (e: Exception) {
                Constant.LOGGER.warn("onBindViewHolder error:{}", e.toString())
            }

            // The delete icon is hidden when there is at most one real card or memberStatus is 0.
            // Otherwise it shows if deletion is enabled, or if the card's bank state is 2.
            if(realItemSize > 1) {
                if (KuCache.getInstance().memberStatus == 0) {
                    imgDeleter.visibility = View.GONE
                } else {
                    if (!isCardDeletable) {

                        // state 為 2 時仍可刪除
                        if(map[item.bankCodeID]?.state == 2){
                            imgDeleter.visibility = View.VISIBLE
                        }else{
                            imgDeleter.visibility = View.GONE
                        }
                    } else {
                        imgDeleter.visibility = View.VISIBLE
                    }
                }
            }else{
                //假如只有一張卡也不能刪除
                imgDeleter.visibility = View.GONE
            }

            tvNumber.text = item.payeeAccountNo
        }
    }

    // 更新 cardList
    fun updateCardList(list: List<WithdrawalBankInfoResp>) {
        // The list is replaced whole, not merged, and realItemSize is rebuilt from scratch before
        // the full rebind.
        this.cardList = list
        realItemSize = 0
        cardList.forEach {
            if(it.type != EMPTY){
                realItemSize++
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Every item is rebound so each delete icon picks up the new flag.
     */
    fun setCardDeletable(isDeletable: Boolean) {
        isCardDeletable = isDeletable

        notifyDataSetChanged()

    }

    // item 點擊事件接口
    interface OnItemClickListener {
        /**
         * Fired by a tap on NORMAL and EMPTY items, after the selection has been updated for
         * NORMAL ones.
         */
        fun onItemClick(item: WithdrawalBankInfoResp)
        /**
         * Fired by a tap on the tvCreditCardMaintain link of a normal card.
         */
        fun onNewsClick(item: WithdrawalBankInfoResp)
    }

    /**
     * Kept as a separate callback so delete taps do not go through the item-click path.
     */
    fun interface OnItemDeleteClickListener {
        fun onItemClick(item: WithdrawalBankInfoResp)
    }

    private fun inWithdrawalsFragment(): Boolean {
        // True only when the attached context is MainActivityKt and its currentFragment is
        // WithdrawalsFragmentKt or BaseWithdrawalsFragmentKt.
        return if (context != null && context is MainActivityKt) {
            val mainActivity = context as MainActivityKt?
            mainActivity?.currentFragment is WithdrawalsFragmentKt || mainActivity?.currentFragment is BaseWithdrawalsFragmentKt
        } else false
    }

}
