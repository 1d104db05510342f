/*
 * Builds the ATM transfer deposit page, where the member picks a payment account, one of their
 * saved cards and an amount, then submits a deposit log through the presenter. Construction
 * inflates the layout, sets up the payment-account dialog and the bank-name dialog, wires the
 * amount keyboard and limits, loads the card list and terms, and warns if the member has no card.
 * On attach it requests payment accounts, and the presenter answers through getPayment, which
 * fills the account dialog. The submit button is enabled only while both isSelectBank (a usable
 * account is chosen) and isTypePoint (the amount is within limits) hold, and setButtonStatus must
 * be called after either flag changes.
 */
package net.ku.ku.activity.deposit.depositMethod

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositMethod
import net.ku.ku.activity.deposit.DepositTermUtil
import net.ku.ku.activity.deposit.adapter.BankTypeAdapter
import net.ku.ku.activity.deposit.fragment.DepositDetailIdFragmentPresenter
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.adapter.BankNameAdapter
import net.ku.ku.activity.withdrawals.adapter.CreditCardAdapter
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsToServiceIdFragment
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuBankCardListView
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.MeasureUtil
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant

class DepositATMView(context: Context, private val depositTypeValue: DepositTypeValue, private val presenter: DepositDetailIdFragmentPresenter, private val listener: OnClickListener) : RelativeLayout(context), View.OnClickListener, DepositMethod {

    private val tvAccount: TextView
    private val tvAccountID: TextView
    private val tvBankType: TextView
    private val llTerms: LinearLayout
    private val cardListView: KuBankCardListView
    private val tvAmount: KuKeyboardTextView
    private val tvExchange: TextView
    private val softKeyboardAmount: KeyboardVIew
    private val btnBankAccountSubmit: AppCompatButton

    /**
     * The payment entry last picked in the account dialog; updateBankInfo and the submit request
     * read its account details, paymentID and accountBookGUID.
     */
    private var selectedPaymentItem: GetPaymentResItem? = null
    /**
     * Set by the bank-name dialog and sent as the bank name ID in the deposit request; it stays
     * null until a bank is picked there.
     */
    private var bankNameID: String? = null

    private var bankTypeNo: String? = null
    private var bankDialog: Dialog? = null
    private var bankSelectorDialog: Dialog? = null
    private var rvBankType: RecyclerView? = null
    private var bankTypeAdapter: BankTypeAdapter? = null

    /**
     * True only when the chosen account has a non-empty paymentID and is not fully marked for
     * maintenance; it is one of the two conditions for enabling submit.
     */
    private var isSelectBank: Boolean = false
    /**
     * True only when the typed amount is within the deposit limits; it is the other condition for
     * enabling submit.
     */
    private var isTypePoint: Boolean = false
    /**
     * A zero maximum means there is no upper limit; both the hint and the range check treat it
     * that way.
     */
    private var minDepositAmount = BigDecimal.ZERO
    private var maxDepositAmount = BigDecimal.ZERO

    private var confirmDialog: ConfirmDialog? = null

    private var creditCardsIsNullDialog: SimpleMessageDialog? = null

    init {
        // Every view lookup below and the dialog callbacks depend on this inflated layout, so it
        // must run first; checkToAddBankCard reads the card list, so it runs after setCardList.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_deposit_atm_trans_account_page, this)

        view.findViewById<View>(R.id.rlBankType).setOnClickListener(this)

        tvAccount = view.findViewById(R.id.tvAccount)
        tvAccountID = view.findViewById(R.id.tvAccountID)
        tvBankType = view.findViewById(R.id.tvBankType)
        llTerms = view.findViewById(R.id.llTerms)
        cardListView = view.findViewById(R.id.cardListView)
        tvAmount = view.findViewById(R.id.tvDepositAmount)
        tvExchange = view.findViewById(R.id.tvExchange)
        softKeyboardAmount = view.findViewById(R.id.softKeyboardAmount)
        btnBankAccountSubmit = view.findViewById(R.id.btnBankAccountSubmit)
        btnBankAccountSubmit.setOnClickListener(this)

        initBankDialog(context)
        initBankSelectorDialog(context)
        setTextViewEvent()
        DepositTermUtil.setBonus(view, depositTypeValue.depositType)
        setCardList()
        setTerms()
        checkToAddBankCard()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        KuDialogHelper.showLoadingDialog()
        // The loading dialog shown here is dismissed in getPayment once the presenter returns the
        // account list.
        presenter.getPayment(depositTypeValue.depositType, 1, this)
    }

    private fun initBankSelectorDialog(context: Context) {
        bankSelectorDialog = Dialog(context)
        bankSelectorDialog?.apply { setContentView(R.layout.dialog_bank_type) }
        val rvBankSelector = bankSelectorDialog?.findViewById<RecyclerView>(R.id.rvBankType)
        rvBankSelector?.setHasFixedSize(true)
        rvBankSelector?.layoutManager = LinearLayoutManager(context)
        // Picking a bank shows its name, stores its ID for the deposit request and closes the
        // dialog.
        val bankNameAdapter = BankNameAdapter {
            tvBankType.text = it.bankCodeName
            bankNameID = it.bankCodeID
            bankSelectorDialog?.dismiss()
        }
        rvBankSelector?.adapter = bankNameAdapter

        // The list opens with a placeholder entry that only has the prompt text as its name,
        // followed by the cached banks sorted by name.
        val bankArray = ArrayList<BankCodeInfoListResp>()
        val first = BankCodeInfoListResp()
        first.bankCodeName = AppApplication.applicationContext.getString(R.string.withdrawals_bank_name)
        bankArray.add(first)
        val bankInfoList = ArrayList(KuCache.getInstance().bankInfoList)
        bankInfoList.sortWith { o1, o2 -> o1.bankCodeName.compareTo(o2.bankCodeName) }
        val itr = bankInfoList.iterator()
        // Only the first entry with that bank code is removed. The loop breaks right after the
        // removal because the iterator would be invalid once the list changes.
        while (itr.hasNext()) {
            val bankCodeInfoListResp = itr.next()
            // 移除代碼 1030 的銀行
            if (bankCodeInfoListResp.bankCodeID == "1030") {
                bankInfoList.remove(bankCodeInfoListResp)
                break
            }
        }
        bankArray.addAll(bankInfoList)
        bankNameAdapter.updateData(bankArray)
        // Starts with the placeholder row selected.
        bankNameAdapter.onSelected(0)
    }

    private fun setCardList() {
        // Asks the presenter for the card settings, then installs the click handlers that the card
        // list uses.
        presenter.getPayeeAccountCardSetting()
        cardListView.setAdapter(object : CreditCardAdapter.OnItemClickListener {
            override fun onItemClick(card: WithdrawalBankInfoResp) {
                // Only cards of type 1 can be selected, and selecting one collapses the list.
                // Tapping any other type opens the withdrawal service page titled with the ATM
                // deposit text.
                if (card.type == 1)  {
                    cardListView.setCreditCardSelected(card)
                    cardListView.collapse()
                } else {
                    (context as? MainActivityKt)?.changeFragment(true, WithdrawalsToServiceIdFragment.newInstance(R.string.deposit_atm_pay), "KU_INDEX_WITHDRAWALS_SERVICE")
                }
            }
            override fun onNewsClick(item: WithdrawalBankInfoResp) {
            }
        }) { item ->
            confirmDialog = ConfirmDialog(context, context.getString(R.string.dialog_confirm_delete_credit_card)) {
                KuDialogHelper.showLoadingDialog()
                confirmDialog?.dismiss()
                presenter.deleteMemberWithdrawalBankInfo(item.guid)
            }
            confirmDialog?.show()
        }
    }

    private fun initBankDialog(context: Context) {
        bankDialog = Dialog(context)
        (bankDialog as Dialog).apply { setContentView(R.layout.dialog_bank_type) }
        rvBankType = bankDialog?.findViewById(R.id.rvBankType)
        rvBankType?.setHasFixedSize(true)
        rvBankType?.layoutManager = LinearLayoutManager(context)
        bankTypeAdapter = BankTypeAdapter { item ->
            item?.apply {
                selectedPaymentItem = item
                tvBankType.text = item.description
                bankTypeNo = item.paymentID

                // An entry with no paymentID, such as the placeholder row, cannot be selected. An
                // entry with endTime, startTime and maintainMessage all set also counts as not
                // selectable.
                isSelectBank = !item.paymentID.isNullOrEmpty() && (item.endTime == null || item.startTime == null || item.maintainMessage == null)
                setButtonStatus()
                updateBankInfo()
                bankDialog?.dismiss()
            }
        }
        rvBankType?.adapter = bankTypeAdapter
    }

    private fun setTerms() {
        // Clears the container first so repeated calls do not stack terms. The second term appears
        // only when uploading is enabled in the cache.
        llTerms.removeAllViews()
        val term1 = AppApplication.applicationContext.getString(R.string.deposit_atm_trans_account_term_vi_1)
        llTerms.addView(DepositTermUtil.getTermItem(1, term1, llTerms.context))
        if (KuCache.getInstance().isUploadOpen) {
            val term2 = AppApplication.applicationContext.getString(R.string.deposit_upload_tip)
            llTerms.addView(DepositTermUtil.getTermItem(2, term2, llTerms.context))
        }
    }

    private fun updateBankInfo() {
        // The name and number are first shown in blue. If the entry has a maintenance message, the
        // name is replaced by that message on a single line in red and the number is cleared.
        selectedPaymentItem?.apply {
            val tvAccountTitle = findViewById<TextView>(R.id.tvAccountTitle)
            tvAccountTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            tvAccount.text = accountName ?: ""

            val tvAccountIDTitle = findViewById<TextView>(R.id.tvAccountIDTitle)
            tvAccountIDTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            tvAccountID.text = accountNumber ?: ""

            tvAccount.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7))
            maintainMessage?.apply {
                tvAccount.text = this.replace("\n", " ")
                tvAccount.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF0000))
                tvAccountID.text = ""
            }
            // Anchors the divider to the end of whichever title is wider, so it lines up after the
            // longer label.
            val vTitleLine = findViewById<View>(R.id.vTitleLine)
            val params = vTitleLine.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.startToEnd = MeasureUtil.getWidestView(tvAccountTitle, tvAccountIDTitle).id
                vTitleLine.layoutParams = params
            }
        }
    }

    private fun setTextViewEvent() {
        tvAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val chatting = s.toString()
                // Removes one leading zero per change, e.g. "05" becomes "5". Setting the text
                // fires this watcher again, so "007" loses its zeros one at a time.
                if (chatting.startsWith("0")) {
                    tvAmount.text = chatting.substring(1)
                }
            }

            override fun afterTextChanged(s: Editable) {
                val amountText = tvAmount.text
                if (amountText.isNotEmpty()) {
                    tvAmount.textSize = 30f
                    tvAmount.setTypeface(null, Typeface.BOLD)
                    // Shows the amount times 1000 in the exchange field, e.g. "5" shows 5000 as
                    // formatted by Constant.decimalFormat.
                    tvExchange.text = Constant.decimalFormat(BigDecimal(tvAmount.text.toString()).multiply(BigDecimal("1000")))
                    val amount = BigDecimal(s.toString())
                    // The amount is valid when it is at least the minimum and, if the maximum is
                    // non-zero, no more than the maximum. For example, with min 100 and max 0, 50
                    // is rejected and 100000 is accepted.
                    isTypePoint = !(amount < minDepositAmount || maxDepositAmount.toInt() != 0 && amount > maxDepositAmount)
                    setButtonStatus()
                } else {
                    tvExchange.text = "0"
                    isTypePoint = false
                    setButtonStatus()
                    tvAmount.textSize = 20f
                    tvAmount.setTypeface(null, Typeface.NORMAL)
                }

                // 檢查限額提示
                if (!this@DepositATMView.listener.checkShowAlertPopupWindow(tvAmount, minDepositAmount, maxDepositAmount)) {
                    isTypePoint = false
                    setButtonStatus()
                }
            }
        })
        // The limits are read after the watcher is attached, but before any text is typed, so the
        // first check already sees them. A missing limit response gives zero for both.
        minDepositAmount = depositTypeValue.memberCashFlowLimitResp?.lowlimitAmount ?: BigDecimal.ZERO
        maxDepositAmount = depositTypeValue.memberCashFlowLimitResp?.highlimitAmount ?: BigDecimal.ZERO
        // With no maximum the hint reads as "more than min"; otherwise it shows a range such as
        // "100 ∼ 5000".
        var hint = if (maxDepositAmount.toInt() == 0) {
            String.format(AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_hint), minDepositAmount.toString())
        } else {
            minDepositAmount.toString() + " \u223C " + maxDepositAmount
        }
        tvAmount.hint = hint
        softKeyboardAmount.bindView(tvAmount)
        tvAmount.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            softKeyboardAmount.setOnFocusChange(view, b)

            // When the amount field gains focus without a usable card, the keyboard is hidden and
            // a blocking message is shown. The message chooses between "all cards banned" and
            // "select a card", or warns that the selected card's bank is in state 2.
            if (b) {
                if (cardListView.llPlzSelectCreditCard?.visibility == View.VISIBLE) {
                    val selectCardStrId = if (cardListView.isAllDeactivatedCard) R.string.withdrawals_select_card_all_ban else R.string.withdrawals_select
                    softKeyboardAmount.visibility = View.GONE
                    KuDialogHelper.showAndBlock(DialogMessage(AppApplication.applicationContext.getString(selectCardStrId), false))
                } else {
                    if (cardListView.bankCodeInfoMap[cardListView.selectedCard?.bankCodeID]?.state == 2) {
                        softKeyboardAmount.visibility = View.GONE
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_select_card_maintain))
                    }
                }
            }
        }
    }

    private fun setButtonStatus() {
        if (isSelectBank && isTypePoint) {
            btnBankAccountSubmit.setBackgroundResource(R.drawable.btn_color_45b5d9_background)
            btnBankAccountSubmit.isEnabled = true
        } else {
            btnBankAccountSubmit.setBackgroundResource(R.drawable.btn_color_bbb_background)
            btnBankAccountSubmit.isEnabled = false
        }
    }

    //返回銀行資訊
    override fun getPayment(itemList: List<GetPaymentResItem>) {
        // Keeps the order from orderMaintainPaymentList and puts a placeholder prompt entry at
        // index 0.
        val list = DepositFragment.orderMaintainPaymentList(itemList)
        val first = GetPaymentResItem()
        first.description = AppApplication.applicationContext.getString(R.string.deposit_web_select)
        list.add(0, first)

        bankTypeAdapter?.updateData(list)
        // When the only real entry is the "no bank option" text it is preselected; otherwise the
        // placeholder is selected.
        if (list.size == 2 && list[1]?.description == AppApplication.applicationContext.getString(R.string.deposit_no_bank_option)) {
            bankTypeAdapter?.setSelected(1)
        } else {
            bankTypeAdapter?.setSelected(0)
        }

        KuDialogHelper.dismissLoadingDialog()
    }

    override fun checkOtherDialog(runDone: (() -> Unit)?) {
        // Runs the callback unless the no-card dialog exists and is currently showing.
        if (creditCardsIsNullDialog != null && creditCardsIsNullDialog?.isShowing == false || creditCardsIsNullDialog == null) {
            runDone?.invoke()
        }
    }

    private fun checkToAddBankCard() {
        // 檢查使用者有無任何卡
        if (cardListView.userCardList.isEmpty()) {
            KuDialogHelper.dismissLoadingDialog()
            creditCardsIsNullDialog = SimpleMessageDialog(context).apply {
                setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_is_null), true)
                setListener {
                    this@DepositATMView.listener.goAddCreditCardFragment()
                }
                show()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBankAccountSubmit -> {
                // Loading is shown before validation; the empty or zero-led amount path dismisses
                // it before returning.
                KuDialogHelper.showLoadingDialog()
                if (cardListView.selectedCard == null || cardListView.llPlzSelectCreditCard?.visibility == View.VISIBLE) {
                    KuDialogHelper.showAndBlock(DialogMessage(AppApplication.applicationContext.getString(R.string.withdrawals_bank_name), false))
                    return
                }
                val bankAccount = cardListView.selectedCard?.payeeAccountNo
                val bankNo = cardListView.selectedCard?.payeeCardNo
                val tempAmount = tvAmount.text.toString()

                // Amounts that are empty or start with "0" are not submitted.
                if (tempAmount.isEmpty() || tempAmount.startsWith("0")) {
                    KuDialogHelper.dismissLoadingDialog()
                    return
                }

                // The amount is sent as a float taken from the typed text. The card supplies the
                // payee account, card number and guid, and the chosen payment entry supplies the
                // paymentID and account book.
                val req = CreateMemberDepositLogReq(selectedPaymentItem?.paymentID, BigDecimal(tempAmount).toFloat(), bankAccount, bankNameID, depositTypeValue.depositType).apply {
                    payerCardNo = bankNo
                    guid = cardListView.selectedCard?.guid
                    accountBookGUID = selectedPaymentItem?.accountBookGUID
                }
                presenter.createMemberDepositLog(req, this@DepositATMView)
            }
            R.id.rlBank -> bankSelectorDialog?.show()
            R.id.rlBankType -> {
                // Recreates the account dialog if it is missing, then shows it.
                if (bankDialog == null) {
                    initBankDialog(v.context)
                }
                bankDialog?.show()
            }
        }
    }

    /**
     * Callbacks the host supplies: a limit check that returns false to force submit off, and
     * navigation to add a card.
     */
    interface OnClickListener {
        fun checkShowAlertPopupWindow(tvDepositAmount: KuKeyboardTextView, minDepositAmount: BigDecimal, maxDepositAmount: BigDecimal): Boolean
        fun goAddCreditCardFragment()
    }
}
