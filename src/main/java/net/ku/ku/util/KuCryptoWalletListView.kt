/*
 * A LinearLayout that shows a member's crypto withdrawal wallets as a header row above a
 * collapsible RecyclerView list, with the header in one of three modes: add wallet, selected
 * wallet or please select. setAdapter runs the incoming list through setListView, which picks the
 * header mode, pads the rows and sorts them before handing them to CryptoWalletAdapter.
 * setCreditCardSelected fills the header with the wallet address and protocol and notifies the
 * registered WalletListener. Taps on the header rows or the arrow toggle the list, and the
 * expanded state is read back from the list's visibility. Click listeners are wired only once the
 * view is attached.
 */
package net.ku.ku.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.withdrawals.adapter.CryptoWalletAdapter
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp
import net.ku.ku.module.common.util.exts.findView

class KuCryptoWalletListView : LinearLayout, View.OnClickListener {
    /**
     * Holds the last wallet passed to setCreditCardSelected, even when that wallet is not marked
     * selected.
     */
    var selectedWallet: GetMemberWithdrawalCryptoInfoByAccountIDResp? = null
    var walletAdapter: CryptoWalletAdapter? = null
    private val rvBank: RecyclerView by findView(R.id.rvBank)
    private val llCreditCardAdd: LinearLayout by findView(R.id.llCreditCardAdd)
    private val rlArrow: RelativeLayout by findView(R.id.rlArrow)
    private val rlStop: RelativeLayout by findView(R.id.rlStop)
    private val llCreditCardSelected: LinearLayout by findView(R.id.llCreditCardSelected)
    private val llPlzSelectCreditCard: LinearLayout by findView(R.id.llPlzSelectCreditCard)
    private val llBankList: LinearLayout by findView(R.id.llBankList)
    private val imgArrow: AppCompatImageView by findView(R.id.imgArrow)
    private val tvWallet: MxFullTypeTextView by findView(R.id.tvWallet)
    private val tvProtocol: AppCompatTextView by findView(R.id.tvProtocol)
    private var clickListener: CryptoWalletAdapter.OnItemClickListener? = null
    /**
     * Minimum number of rows; setListView pads shorter lists with placeholder entries up to this
     * size.
     */
    private val LIST_SIZE = 3

    /**
     * Set through setOnAddWalletListener; while it is null, every callback is skipped.
     */
    private var walletListener : WalletListener? = null

    interface WalletListener {
        fun onSelectWallet();
        fun onAddWallet();
        fun onClickAndExpandCollapse();
    }

    /**
     * Each constructor inflates layout_wallet_list into this view, so the children looked up by
     * findView are present before any other method runs.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_wallet_list, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_wallet_list, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_wallet_list, this)
    }

    /**
     * Listeners are wired here rather than in the constructors, and this runs again on every
     * attach, which replaces the layout manager each time.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rvBank.setHasFixedSize(true)
        rvBank.layoutManager = LinearLayoutManager(context)
        llCreditCardAdd.setOnClickListener(this)
        rlArrow.setOnClickListener(this)
        llCreditCardSelected.setOnClickListener(this)
        llPlzSelectCreditCard.setOnClickListener(this)
    }

    //如果是，會自動展開
    fun setFrom(from: Boolean) {
        // Only true has an effect: the list is shown at once without animation and the arrow is
        // turned to its expanded angle; false leaves the current state as it is.
        if (from) {
            imgArrow.rotation = 180f
            llBankList.visibility = View.VISIBLE
        }
    }

    /**
     * setListView runs before the adapter exists, so the header mode updates as a side effect, and
     * the adapter receives the padded, sorted list.
     */
    fun setAdapter(userWalletList: MutableList<GetMemberWithdrawalCryptoInfoByAccountIDResp>, clickListener: CryptoWalletAdapter.OnItemClickListener) {
        this.clickListener = clickListener
        walletAdapter =
            CryptoWalletAdapter(setListView(userWalletList), clickListener)
        rvBank.adapter = walletAdapter
    }

    fun setCreditCardSelected(card: GetMemberWithdrawalCryptoInfoByAccountIDResp) {
        selectedWallet = card
        // An unselected card switches the header to please-select and does not notify the
        // listener.
        if (card.selected) {
            val title = AppApplication.applicationContext.getString(R.string.withdrawals_usdt_wallet_title)
            val subTitle = card.fullCryptoCurrencyAddress
            // The range runs from title.length to title.length+subTitle.length, which targets the
            // address inside the joined text; for example, a 6-character title and a 34-character
            // address give 6 and 40.
            tvWallet.setColor(title.length, title.length+subTitle.length, ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7))
            tvWallet.text = title + subTitle
            tvWallet.visibility = View.VISIBLE
            tvProtocol.text = card.displayProtocol
            rlStop.visibility = View.GONE
            // The stop marker is shown only when the protocol state is 2; the GONE just above
            // already covers every other case.
            when(GetMemberWithdrawalCryptoInfoByAccountIDResp.getWalletProtocolStates(card).states){
                1->{
                    rlStop.visibility = View.GONE
                }
                2->{
                    rlStop.visibility = View.VISIBLE
                } else->{
                    rlStop.visibility = View.GONE
                }
            }
            walletListener?.onSelectWallet()
        } else {
            showPlzSelectWallet()
        }
    }

    fun isWalletSelected(): Boolean {
        // Reads the header's visibility, so the result follows showWalletSelected's layout switch
        // rather than selectedWallet.
        return llCreditCardSelected.visibility == View.VISIBLE
    }

    /**
     * The header choice works like this: with no card whose states is 1, the first card is tried;
     * with exactly one, that card is used; with more than one, please-select is shown; with an
     * empty input, add-wallet is shown. For example, cards with states 2, 1, 2 show the second
     * card, and the three rows are only sorted.
     */
    fun setListView(oriList: MutableList<GetMemberWithdrawalCryptoInfoByAccountIDResp>): MutableList<GetMemberWithdrawalCryptoInfoByAccountIDResp> {
        val selectedList = mutableListOf<GetMemberWithdrawalCryptoInfoByAccountIDResp>()
        val userList = mutableListOf<GetMemberWithdrawalCryptoInfoByAccountIDResp>()
        var selectCard: GetMemberWithdrawalCryptoInfoByAccountIDResp? = null
        for(card in oriList){
            if(card.states == 1){
                selectedList.add(card)
                selectCard = card
            }
            userList.add(card)
        }

        //沒有select的 拿第一張出來顯示
        if(selectedList.isEmpty() && !userList.isEmpty()){
            showWalletSelected(userList[0])
        } else if (selectedList.size == 1 && selectCard != null){
            showWalletSelected(selectCard)
        } else if (selectedList.size > 0){
            showPlzSelectWallet()
        } else {
            showAddWallet()
        }

        //全部塞滿
        if(userList.size < LIST_SIZE){
            // Two wallets get one placeholder with states 3, making three rows; five wallets get
            // none.
            for (i in userList.size until LIST_SIZE) {
                userList.add(GetMemberWithdrawalCryptoInfoByAccountIDResp(
                    "", "", "", "", "", "", 3)
                )
            }
        }
        if(userList.size > 1 ){
            // sortBy is stable, so wallets with equal states keep their input order, and
            // placeholders with states 3 follow any entry with a lower states value.
            userList.sortBy { it.states }
        }
        return userList
    }

    fun showWalletSelected(card: GetMemberWithdrawalCryptoInfoByAccountIDResp) {
        // Only a wallet whose protocol state is 1 is marked selected and switches the header;
        // otherwise setCreditCardSelected sees the selected flag unchanged and shows please-select
        // if it is false.
        if(GetMemberWithdrawalCryptoInfoByAccountIDResp.getWalletProtocolStates(card).states == 1){
            card.selected = true
            llCreditCardAdd.visibility = View.GONE
            llCreditCardSelected.visibility = View.VISIBLE
            llPlzSelectCreditCard.visibility = View.GONE
        }
        setCreditCardSelected(card)
    }

    private fun showPlzSelectWallet() {
        llCreditCardAdd.visibility = View.GONE
        llCreditCardSelected.visibility = View.GONE
        llPlzSelectCreditCard.visibility = View.VISIBLE
    }

    private fun showAddWallet() {
        llCreditCardAdd.visibility = View.VISIBLE
        llCreditCardSelected.visibility = View.GONE
        llPlzSelectCreditCard.visibility = View.GONE
    }

    fun isExpand(): Boolean {
        return llBankList.visibility == View.VISIBLE
    }

    fun collapse() {
        imgArrow.rotation = 0f
        MxExpandable.collapse(llBankList)
    }

    fun expand() {
        imgArrow.rotation = 180f
        MxExpandable.expand(llBankList)
    }

    fun setDeletable(isDeletable: Boolean) {
        // Does nothing until setAdapter has created the adapter.
        walletAdapter?.setWalletDeletable(isDeletable)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llCreditCardAdd,
            R.id.llCreditCardSelected,
            R.id.llPlzSelectCreditCard,
            R.id.rlArrow -> {
                // The listener runs before the toggle, while isExpand still reports the old state.
                walletListener?.onClickAndExpandCollapse()
                // Only GONE counts as collapsed here; any other visibility leads to collapse.
                if (llBankList.visibility == View.GONE) {
                    expand()
                } else {
                    collapse()
                }
            }
        }
    }

    fun setOnAddWalletListener(listener: WalletListener?) {
        walletListener = listener
    }
}
