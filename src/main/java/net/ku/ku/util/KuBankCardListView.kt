/*
 * Shows a member's withdrawal cards as a header row above a collapsible RecyclerView list, and
 * picks the header from each card's bank state. On construction it inflates the layout, loads the
 * bank-state map and card list from KuCache, and wires the header clicks to expand or collapse the
 * list. setAdapter must run before the list shows any rows. Both setAdapter and updateDataAndView
 * pass the cards through the private list overload of setCreditCardSelected, which orders the
 * cards, counts the selectable ones, chooses the header and pads the list. A single
 * CardViewListener hears about add, toggle and selection events.
 */
package net.ku.ku.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.adapter.CreditCardAdapter
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.value.Constant

class KuBankCardListView : LinearLayout {
    private val imgArrow: AppCompatImageView by findView(R.id.imgArrow)
    private val imgBank: AppCompatImageView by findView(R.id.imgBank)
    private val tvBankName: KuDrawableTextView by findView(R.id.tvBankName)
    private val tvNumber: TextView by findView(R.id.tvNumber)
    private val rlArrow: View by findView(R.id.rlArrow)
    private val rlMaintain: View by findView(R.id.rlMaintain)
    private val rlStop: View by findView(R.id.rlStop)
    private val rvBank: RecyclerView by findView(R.id.rvBank)

    var llCreditCardAdd: View? = null
    var llCreditCardSelected: View? = null
    var llPlzSelectCreditCard: View? = null
    var llBankList: View? = null

    /**
     * These three flags are recomputed on every run of the list overload of setCreditCardSelected,
     * before placeholder rows are added, so placeholders never count toward them.
     */
    var isAllCardDisable = false
    var isAllDeactivatedCard = false
    var isAllMaintainCard = false
    var bankCodeInfoMap: HashMap<String, BankCodeInfoListResp> = HashMap() //銀行卡狀態
    var userCardList: List<WithdrawalBankInfoResp> = ArrayList() //用戶的卡片
    /**
     * Set only by setCreditCardSelected(card); the list overload has a local variable of the same
     * name that shadows this field.
     */
    var selectedCard: WithdrawalBankInfoResp? = null

    var creditCardAdapter: CreditCardAdapter? = null

    private var cardViewListener: CardViewListener? = null

    /**
     * All three callbacks go to the one listener stored by setOnAddCardListener.
     */
    interface CardViewListener {
        /** 按新增提款卡後呼叫 */
        fun onAddCard()
        fun onClickAndExpandCollapse()
        fun onSelectCard()
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_bank_card_list, this)
        orientation = VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The cache is read before setAdapter can run, so the first adapter is built from current
        // data.
        getDataFromCache()
        llCreditCardAdd = findViewById(R.id.llCreditCardAdd)
        llCreditCardSelected = findViewById(R.id.llCreditCardSelected)
        llPlzSelectCreditCard = findViewById(R.id.llPlzSelectCreditCard)
        llBankList = findViewById(R.id.llBankList)
        findViewById<View>(R.id.tvTip).visibility = View.GONE
        rvBank.setHasFixedSize(true)
        rvBank.layoutManager = LinearLayoutManager(context)

        llCreditCardAdd?.setOnClickListener {
            cardViewListener?.onAddCard()
        }
        // 展开/收合 提款卡
        val onClickExpand = View.OnClickListener {
            cardViewListener?.onClickAndExpandCollapse()
            // Only GONE counts as collapsed, so an INVISIBLE list takes the collapse branch; the
            // listener is told before the animation starts.
            if (llBankList != null && llBankList?.visibility == GONE) {
                expand()
            } else {
                collapse()
            }
        }
        rlArrow.setOnClickListener(onClickExpand)
        llCreditCardSelected?.setOnClickListener(onClickExpand)
        llPlzSelectCreditCard?.setOnClickListener(onClickExpand)
    }

    fun getDataFromCache() {
        // The map is cleared rather than replaced, so an adapter built earlier sees the new states.
        bankCodeInfoMap.clear()
        for (item in KuCache.getInstance().withdrawalBankCodeInfoList) {
            bankCodeInfoMap.put(item.bankCodeID, item)
        }
        // Copied into a new ArrayList, so later changes to the cached list do not change
        // userCardList until the next refresh.
        userCardList = ArrayList(KuCache.getInstance().withdrawalBankInfoList)
    }

    /**
     * Marking a card selected and updating the header happen while the list is built, before the
     * adapter is attached.
     */
    fun setAdapter(clickListener: CreditCardAdapter.OnItemClickListener, deleteListener: CreditCardAdapter.OnItemDeleteClickListener) {
        creditCardAdapter = CreditCardAdapter(setCreditCardSelected(userCardList), bankCodeInfoMap, clickListener, deleteListener)
        rvBank.adapter = creditCardAdapter
    }

    fun setHintGone() {
        findViewById<View>(R.id.tvTip).visibility = View.GONE
    }
    /**
     * Passing false changes nothing; collapsing is done only through collapse().
     */
    fun setBankListExpand(isExpand: Boolean) {
        if (isExpand) {
            imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_up)
            llBankList?.visibility = View.VISIBLE
        }
    }

    /**
     * Works before setAdapter too: the data is refreshed, but no adapter is updated.
     */
    fun updateDataAndView() {
        getDataFromCache()
        // The adapter keeps the map it was built with, which getDataFromCache refills in place.
        creditCardAdapter?.updateCardList(setCreditCardSelected(userCardList))
    }
    /**
     * Fills the header for one card and then notifies the listener's onSelectCard, including when
     * the list overload calls it during adapter setup.
     */
    fun setCreditCardSelected(card: WithdrawalBankInfoResp) {
        selectedCard = card

        tvNumber.text = card.payeeAccountNo
        // A result of -1 is treated as "no icon", and the bank name from the state map is shown as
        // text instead.
        val drawableId = WithdrawalsFragmentKt.getResourceId("btn_rmb_bank_" + card.bankCodeID, R.drawable::class.java)
        rlStop.visibility = View.GONE
        rlMaintain.visibility = View.GONE
        try {
            if (drawableId != -1) {
                // 有該銀行 icon
                imgBank.setImageResource(drawableId)
                tvBankName.visibility = View.GONE
                imgBank.visibility = View.VISIBLE
            } else {
                tvBankName.text = bankCodeInfoMap[card.bankCodeID]?.bankCodeName
                tvBankName.visibility = View.VISIBLE
                imgBank.visibility = View.GONE
            }

            // State 1 shows the maintenance overlay only inside the withdrawals fragments, state 2
            // always shows the stop overlay, and a missing map entry hides both.
            when (bankCodeInfoMap[card.bankCodeID]?.state) {
                1 -> if (inWithdrawalsFragment()) {
                    rlStop.visibility = View.GONE
                    rlMaintain.visibility = View.VISIBLE
                }

                2 -> {
                    rlStop.visibility = View.VISIBLE
                    rlMaintain.visibility = View.GONE
                }

                else -> {
                    rlStop.visibility = View.GONE
                    rlMaintain.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            Constant.LOGGER.warn("setCreditCardSelected error:{}", e.toString())
        }
        // These lines run after the try block even if it threw, so the header still switches to
        // the selected card.
        llCreditCardSelected?.visibility = View.VISIBLE
        llPlzSelectCreditCard?.visibility = View.GONE
        cardViewListener?.onSelectCard()
    }

    private fun inWithdrawalsFragment(): Boolean {
        // 判斷是不是在出入款頁面
        var onWithdrawalsFragment = false
        // Returns false unless the view's context is MainActivityKt and its current fragment is
        // one of the two withdrawals types.
        if (context is MainActivityKt) {
            val mainActivity = context as MainActivityKt
            if (mainActivity.currentFragment is WithdrawalsFragmentKt || mainActivity.currentFragment is BaseWithdrawalsFragmentKt) {
                onWithdrawalsFragment = true
            }
        }
        return onWithdrawalsFragment
    }

    //根據卡片顯示控制是否可用
    private fun canCardSelect(bankId: String): Boolean {
        // Inside the withdrawals fragments only state 0 is selectable, and a bank missing from the
        // map is not. Elsewhere anything but state 2 is selectable, including a missing entry.
        if (inWithdrawalsFragment()) {
            if (bankCodeInfoMap[bankId]?.state == 0) return true
        } else {
            if (bankCodeInfoMap[bankId]?.state != 2) return true
        }

        return false
    }

    /**
     * Returns false for a null or unknown bank id, as does isCardDeactivated.
     */
    fun isCardMaintain(bankId: String?): Boolean {
        return bankCodeInfoMap[bankId]?.state == 1
    }

    fun isCardDeactivated(bankId: String?): Boolean {
        return bankCodeInfoMap[bankId]?.state == 2
    }

    /** 處理提款資訊卡  */
    private fun setCreditCardSelected(oriList: List<WithdrawalBankInfoResp>?): List<WithdrawalBankInfoResp> {
        // Worked case: cards A (state 0), B (state 2), C (state 0) outside withdrawals give
        // selectedCount 2, so the prompt shows. The list is ordered A, C, B, with deactivated
        // cards moved to the end.
        var selectedCount = 0
        var selectedCard: WithdrawalBankInfoResp? = null
        var list = ArrayList<WithdrawalBankInfoResp>()
        var deactivatedList = ArrayList<WithdrawalBankInfoResp>()
        var maintainCardList = ArrayList<WithdrawalBankInfoResp>()
        // selectedCard ends up as the last selectable card, which matters only when exactly one
        // card is selectable.
        oriList?.forEach {
            if (canCardSelect(it.bankCodeID)) {
                selectedCard = it
                selectedCount++
            }
            if (isCardDeactivated(it.bankCodeID)) deactivatedList.add(it) else list.add(it)
        }

        list.addAll(deactivatedList)

        // list already contains the deactivated cards, so the sizes match only when every card is
        // deactivated. For example, 2 deactivated and 0 other gives 2 == 2.
        isAllDeactivatedCard = deactivatedList.isNotEmpty() && deactivatedList.size == list.size
        isAllMaintainCard = maintainCardList.isNotEmpty() && maintainCardList.size == list.size
        isAllCardDisable = selectedCount == 0
        // Branches: cards with none selectable shows the prompt; exactly one selectable marks and
        // shows that card; several selectable shows the prompt; no cards shows the add-card row.
        if (selectedCount == 0 && list.isNotEmpty()) { //無選擇卡
            showPlzSelectCard()
        } else if (selectedCount <= 1 && list.isNotEmpty()) { //單一卡 or 無卡
            if (selectedCard != null) {
                showCardSelected(selectedCard!!)
            }
        } else if (selectedCount > 1) { //多選單
            showPlzSelectCard()
        } else {
            showAddCard()
        }

        // For non-zero member status the list is padded to LIST_SIZE with type 4 placeholders. For
        // example, 1 real card gets 3 placeholders.
        if (KuCache.getInstance().memberStatus != 0 && list.size < LIST_SIZE) {
            var countToAdd = list.size
            while (countToAdd < LIST_SIZE) {
                list.add(WithdrawalBankInfoResp().apply { type = 4 })
                countToAdd++
            }
        }


        return list
    }

    /**
     * The isSelected flag is set on the list item itself, so the adapter receives it already
     * marked.
     */
    private fun showCardSelected(card: WithdrawalBankInfoResp) {
        card.isSelected = true
        llCreditCardAdd?.visibility = View.GONE
        llCreditCardSelected?.visibility = View.VISIBLE
        llPlzSelectCreditCard?.visibility = View.GONE
        setCreditCardSelected(card)
    }

    private fun showPlzSelectCard() {
        llCreditCardAdd?.visibility = View.GONE
        llCreditCardSelected?.visibility = View.GONE
        llPlzSelectCreditCard?.visibility = View.VISIBLE
    }

    private fun showAddCard() {
        llCreditCardAdd?.visibility = View.VISIBLE
        llCreditCardSelected?.visibility = View.GONE
        llPlzSelectCreditCard?.visibility = View.GONE
    }

    /**
     * Any state other than VISIBLE, including a null list view, reports collapsed.
     */
    fun isExpand(): Boolean {
        return llBankList != null && llBankList!!.visibility == View.VISIBLE
    }

    fun collapse() {
        imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_down)
        MxExpandable.collapse(llBankList!!)
    }

    fun expand() {
        imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_up)
        MxExpandable.expand(llBankList!!)
    }

    /**
     * Does nothing until setAdapter has created the adapter.
     */
    fun setDeletable(isDeletable: Boolean) {
        if (creditCardAdapter != null) {
            creditCardAdapter?.setCardDeletable(isDeletable)
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all three callbacks.
     */
    fun setOnAddCardListener(listener: CardViewListener?) {
        this.cardViewListener = listener
    }

    companion object {
        /**
         * Minimum row count after padding, used only when member status is non-zero.
         */
        private val LIST_SIZE = 4
    }
}
