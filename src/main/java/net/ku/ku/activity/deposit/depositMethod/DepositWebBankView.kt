/*
 * Shows the web bank transfer deposit page and drives the flow from choosing a bank to creating
 * the deposit record. The user picks a payment bank from a dialog and sees its payee account name
 * and number. They choose one of their own cards from the card list and type an amount on the
 * custom keyboard. Setup happens in init; each attach asks the presenter for payments, and the
 * presenter answers through getPayment, which fills the bank dialog. The bank choice sets
 * isSelectBank and the amount watcher sets isTypePoint; setButtonStatus enables submit only when
 * both are true. Submit builds a CreateMemberDepositLogReq from the selected payment item, the
 * selected card and the amount.
 */
package net.ku.ku.activity.deposit.depositMethod

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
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

/**
 * The presenter both supplies data and receives this view as the callback target for getPayment
 * and createMemberDepositLog. The host-side listener handles the keyboard, the clipboard, amount
 * alerts and navigation.
 */
class DepositWebBankView(
    context: Context,
    private val depositTypeValue: DepositTypeValue,
    private val presenter: DepositDetailIdFragmentPresenter,
    private val listener: OnClickListener
): RelativeLayout(context), View.OnClickListener, DepositMethod {

    /**
     * Implemented by the host so this view can reach host-level UI it does not own.
     */
    interface OnClickListener {
        fun hideKeyboard()
        fun putClip(text: String)
        fun checkShowAlertPopupWindow(tvDepositAmount: KuKeyboardTextView, minDepositAmount: BigDecimal, maxDepositAmount: BigDecimal): Boolean
        fun goAddCreditCardFragment()
    }

    /**
     * These stay zero unless depositTypeValue carries a cash-flow limit. A zero maximum is read as
     * "no upper limit" by both the hint and the amount watcher.
     */
    private var minDepositAmount: BigDecimal = BigDecimal.ZERO
    private var maxDepositAmount: BigDecimal = BigDecimal.ZERO

    private val tvAccount: TextView
    private val tvAccountID: TextView
    private val tvBankType: TextView
    private val tvBankTip: TextView
    private val llTerms: LinearLayout
    private val cardListView: KuBankCardListView
    private val tvAmount: KuKeyboardTextView
    private val tvExchange: TextView
    private val softKeyboardAmount: KeyboardVIew
    private val btnBankAccountSubmit: AppCompatButton

    // 有被選的銀行
    private var bankTypeNo: String? = null
    /**
     * Set only by the bank selector dialog and sent as the bank name field of the deposit request;
     * null until something is picked there.
     */
    private var bankNameID: String? = null // 有被選的bankName
    /**
     * True while the typed amount lies within the limits and the host alert check passes; one half
     * of the submit-button condition.
     */
    private var isTypePoint: Boolean = false
    /**
     * True while the chosen payment bank is usable; the other half of the submit-button condition,
     * cleared again when the bank has a maintenance message.
     */
    private var isSelectBank: Boolean = false
    private var selectedPaymentItem: GetPaymentResItem? = null
    private var bankDialog: Dialog? = null
    private var bankTypeAdapter: BankTypeAdapter? = null
    private var bankSelectorDialog: Dialog? = null
    private var confirmDialog: ConfirmDialog? = null
    private var creditCardsIsNullDialog: SimpleMessageDialog? = null // 沒綁卡提示框
    private var rvBankType: RecyclerView? = null

    /**
     * Views are looked up first because the dialogs, watchers and card list set up below write to
     * them. setTextViewEvent runs before any typing can happen, so the limits are in place when
     * the watcher first fires.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_deposit_web_bank_trans_account_page_id, this)

        tvAccount = view.findViewById(R.id.tvAccount)
        tvAccountID = view.findViewById(R.id.tvAccountID)
        view.findViewById<View>(R.id.rlBankType).setOnClickListener(this)
        tvBankType = view.findViewById(R.id.tvBankType)
        tvBankTip = view.findViewById(R.id.tvBankTip)
        llTerms = view.findViewById(R.id.llTerms)
        cardListView = view.findViewById(R.id.cardListView)
        tvAmount = view.findViewById(R.id.tvDepositAmount)
        tvExchange = view.findViewById(R.id.tvExchange)
        softKeyboardAmount = view.findViewById(R.id.softKeyboardAmount)
        btnBankAccountSubmit = view.findViewById(R.id.btnBankAccountSubmit)
        btnBankAccountSubmit.setOnClickListener(this)

        // Both dialogs are built once here; onClick rebuilds only the bank dialog, and only if it
        // is null.
        initBankDialog(getContext())
        initBankSelectorDialog(getContext())
        setTextViewEvent()
        DepositTermUtil.setBonus(view, depositTypeValue.depositType)
        setCardList()
        setTerms()
        checkToAddBankCard() // 檢查銀行卡有無綁定，未綁卡會彈提示窗
    }

    /**
     * Asks the presenter for the payee card settings, then installs the card list handlers: a
     * click on a card and a delete request. A delete request is confirmed in a dialog before the
     * presenter is called with the card guid.
     */
    private fun setCardList() {
        presenter.getPayeeAccountCardSetting()
        cardListView.setAdapter(
            object : CreditCardAdapter.OnItemClickListener {
                override fun onItemClick(card: WithdrawalBankInfoResp) {
                    // A card of type 1 is selected and the list collapses. Any other type instead
                    // opens the withdrawals service page, titled with the net bank string.
                    if (card.type == 1){//開放
                        cardListView.setCreditCardSelected(card)
                        cardListView.collapse()
                    }else{//加卡
                        (context as? MainActivityKt)?.
                        changeFragment(true, WithdrawalsToServiceIdFragment.newInstance(R.string.deposit_net_bank),"KU_INDEX_WITHDRAWALS_SERVICE")
                    }
                }

                override fun onNewsClick(item: WithdrawalBankInfoResp) {
                }
            },
            { itemData ->
                confirmDialog = ConfirmDialog(
                    context,
                    context.getString(R.string.dialog_confirm_delete_credit_card)) {
                    // The loading dialog goes up before the delete request so the user cannot act
                    // while it runs.
                    KuDialogHelper.showLoadingDialog()
                    confirmDialog?.dismiss()
                    presenter.deleteMemberWithdrawalBankInfo(itemData.guid)
                }
                confirmDialog?.show()
            }
        )
    }

    /**
     * Every attach shows loading and requests the payment list again; getPayment dismisses the
     * loading dialog when the list arrives.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        KuDialogHelper.showLoadingDialog()
        presenter.getPayment(depositTypeValue.depositType, 0, this)
    }

    /**
     * Builds the payment bank dialog. Its adapter callback is the only place that sets
     * selectedPaymentItem and bankTypeNo.
     */
    private fun initBankDialog(context: Context) {
        bankDialog = Dialog(context).apply {
            setContentView(R.layout.dialog_bank_type)
        }
        rvBankType = bankDialog?.findViewById(R.id.rvBankType)
        rvBankType?.setHasFixedSize(true)
        rvBankType?.layoutManager = LinearLayoutManager(context)
        // A null item is ignored and leaves the previous selection as it was.
        bankTypeAdapter = BankTypeAdapter { item ->
            item?.let {
                selectedPaymentItem = it
                tvBankType.gravity = Gravity.CENTER_VERTICAL
                tvBankTip.visibility = View.GONE

                // Only the description "DANAMON" moves the bank text to the bottom and shows the
                // extra tip; every other bank resets both.
                if (item.description == "DANAMON") {
                    tvBankType.gravity = Gravity.BOTTOM
                    tvBankTip.visibility = View.VISIBLE
                }

                tvBankType.text = it.description
                bankTypeNo = it.paymentID

                // Usable only with a non-empty paymentID and at least one of endTime, startTime or
                // maintainMessage null. For example, an item with a paymentID and all three fields
                // set gives false.
                val isSelect = !it.paymentID.isNullOrEmpty() &&
                        (it.endTime == null ||
                        it.startTime == null ||
                        it.maintainMessage == null)

                isSelectBank = isSelect
                setButtonStatus()
                // Runs after setButtonStatus because updateBankInfo may clear isSelectBank again
                // for a bank under maintenance and refresh the button a second time.
                updateBankInfo()
                bankDialog?.dismiss()
            }
        }

        rvBankType?.adapter = bankTypeAdapter
    }

    /**
     * Copies the selected payment item's account name and number into the page and shows the copy
     * action only when there is a number to copy. A maintenance message then overrides this and
     * disables submit.
     */
    private fun updateBankInfo() {
        selectedPaymentItem?.apply {
            val tvAccountTitle = findViewById<TextView>(R.id.tvAccountTitle)
            tvAccountTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            tvAccount.text = accountName ?: ""

            val tvAccountIDTitle = findViewById<TextView>(R.id.tvAccountIDTitle)
            tvAccountIDTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            tvAccountID.text = accountNumber ?: ""

            val tvCopyAccountID = findViewById<TextView>(R.id.tvCopyAccountID)
            tvCopyAccountID.setOnClickListener(this@DepositWebBankView)
            tvCopyAccountID.visibility = if (tvAccountID.text.isEmpty()) { View.GONE  } else {View.VISIBLE}

            tvAccount.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7))
            // The maintenance text goes in the account-name slot in red, with line breaks turned
            // into spaces. The account number and copy action are cleared so nothing stale can be
            // copied.
            maintainMessage?.let {
                tvAccount.text = it.replace("\n", " ")
                tvAccount.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF0000))
                tvAccountID.text = ""
                tvCopyAccountID.visibility = View.GONE
                isSelectBank = false
                setButtonStatus()
            }

            // 將開戶名/銀行帳號的橫線層bind到左側最長的標題上
            val vTitleLine = findViewById<View>(R.id.vTitleLine)
            val vTitleLineLayoutParam = vTitleLine.layoutParams
            if (vTitleLineLayoutParam is ConstraintLayout.LayoutParams) {
                // Anchors the divider to whichever title is wider, so it lines up whichever label
                // text is longer.
                vTitleLineLayoutParam.startToEnd = MeasureUtil.getWidestView(tvAccountTitle, tvAccountIDTitle).id
                vTitleLine.layoutParams = vTitleLineLayoutParam
            }
        }
    }

    /**
     * Clears the terms first so a repeated call does not duplicate items. Term 1 is always shown;
     * term 2 is added only when upload is open in KuCache.
     */
    private fun setTerms() {
        llTerms.removeAllViews()
        var contentString = AppApplication.applicationContext.getString(R.string.deposit_web_trans_account_term_vi_1)
        llTerms.addView(DepositTermUtil.getTermItem(1, contentString, llTerms.context))
        if (KuCache.getInstance().isUploadOpen) {
            contentString = AppApplication.applicationContext.getString(R.string.deposit_upload_tip)
            llTerms.addView(DepositTermUtil.getTermItem(2, contentString, llTerms.context))
        }
    }

    /**
     * Builds the bank name dialog from the cached bank list. A hint entry comes first, followed by
     * the banks sorted by name, and the hint at index 0 starts selected.
     */
    private fun initBankSelectorDialog(context: Context) {
        bankSelectorDialog = Dialog(context).apply {
            setContentView(R.layout.dialog_bank_type)
        }
        val recyclerView: RecyclerView? = bankSelectorDialog?.findViewById(R.id.rvBankType)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        val adapter = BankNameAdapter(object : BankNameAdapter.OnItemClickListener {
            override fun onItemClick(item: BankCodeInfoListResp?) {
                tvBankType.text = item?.bankCodeName
                bankNameID = item?.bankCodeID
                bankSelectorDialog?.dismiss()
            }
        })
        recyclerView?.adapter = adapter

        val paymentTypeList = ArrayList<BankCodeInfoListResp>()
        val hint = BankCodeInfoListResp().apply {
            bankCodeName = AppApplication.applicationContext.getString(R.string.withdrawals_bank_name)
        }

        paymentTypeList.add(hint)

        // Copies the cached list so the sort and removal below leave KuCache's own list untouched.
        val bankInfoList = ArrayList(KuCache.getInstance().bankInfoList)

        bankInfoList.sortWith { o1: BankCodeInfoListResp, o2: BankCodeInfoListResp ->
           return@sortWith o1.bankCodeName.compareTo(o2.bankCodeName)
        }

        // Removes only the first entry whose bankCodeID is "1030". The break stops iteration right
        // after the removal, because continuing a for-each over a list just modified would throw
        // ConcurrentModificationException.
        for (bankInfo in bankInfoList) {
            if (bankInfo.bankCodeID == "1030") {
                bankInfoList.remove(bankInfo)
                break
            }
        }

        paymentTypeList.addAll(bankInfoList)
        adapter.updateData(paymentTypeList)
        adapter.onSelected(0)
    }

    /**
     * Wires the amount field to the validation logic, reads the deposit limits, sets the hint and
     * binds the custom keyboard.
     */
    private fun setTextViewEvent() {
        tvAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val cString = s.toString()
                // Drops one leading zero, so "05" becomes "5". Setting the text fires the watcher
                // again with the new value.
                if (cString.startsWith("0")) {
                    tvAmount.text = cString.substring(1)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // A non-empty amount is shown large and bold, and the exchange line shows it times
                // 1000; typing 50 shows 50000 formatted.
                if (tvAmount.text.isNotEmpty()) {
                    tvAmount.textSize = 30f
                    tvAmount.setTypeface(null, Typeface.BOLD)
                    val m = BigDecimal(tvAmount.text.toString())
                    val exchange = m.multiply(BigDecimal(1000))
                    tvExchange.text = Constant.decimalFormat(exchange)

                    val sValue = BigDecimal(s.toString())
                    // With min 10 and max 0, any amount of 10 or more passes. With min 10 and max
                    // 500, 600 fails.
                    if (sValue >= minDepositAmount && (maxDepositAmount.toInt() == 0 || sValue <= maxDepositAmount)) {
                        isTypePoint = true
                        setButtonStatus()
                    } else {
                        isTypePoint = false
                        setButtonStatus()
                    }
                } else {
                    tvExchange.text = "0"
                    isTypePoint = false
                    setButtonStatus()
                    tvAmount.textSize = 20f
                    tvAmount.setTypeface(null, Typeface.NORMAL)
                }

                // The host alert check runs on every change and can veto the amount even after the
                // range check passed.
                if (!listener.checkShowAlertPopupWindow(tvAmount, minDepositAmount, maxDepositAmount)) {
                    isTypePoint = false
                    setButtonStatus()
                }
            }
        })

        val memberCashFlowLimitResponse = depositTypeValue.memberCashFlowLimitResp
        if (memberCashFlowLimitResponse != null) {
            minDepositAmount = memberCashFlowLimitResponse.lowlimitAmount
            maxDepositAmount = memberCashFlowLimitResponse.highlimitAmount
        }
        // With no upper limit the hint uses the "more than" string with the minimum. Otherwise it
        // reads, for example, "10 ∼ 500".
        tvAmount.hint = if (maxDepositAmount.toInt() == 0) {
            String.format(AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_hint), minDepositAmount.toString())
        } else {
            minDepositAmount.toString() + " \u223c " + maxDepositAmount
        }

        softKeyboardAmount.bindView(tvAmount)

        // The keyboard follows focus. On focus, a visible "please select card" prompt hides the
        // keyboard and shows a blocking message; the message changes when every card is
        // deactivated.
        tvAmount.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            softKeyboardAmount.setOnFocusChange(view, hasFocus)
            if (hasFocus) {
                // 沒有選卡
                if (cardListView.llPlzSelectCreditCard != null && cardListView.llPlzSelectCreditCard?.visibility == View.VISIBLE) {
                    var textID = R.string.withdrawals_select
                    if (cardListView.isAllDeactivatedCard){
                        textID = R.string.withdrawals_select_card_all_ban
                    }
                    softKeyboardAmount.visibility = View.GONE
                    val message = AppApplication.applicationContext.getString(textID)
                    KuDialogHelper.showAndBlock(DialogMessage(message, false))
                } else if (cardListView.bankCodeInfoMap[cardListView.selectedCard?.bankCodeID] != null && cardListView.bankCodeInfoMap[cardListView.selectedCard?.bankCodeID]?.state == 2) {// 有被選的卡，但被選的卡是維護狀態
                    softKeyboardAmount.visibility = View.GONE
                    KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_select_card_maintain))
                    return@setOnFocusChangeListener
                }
            }
        }
    }

    /**
     * Submit is enabled only when both a usable bank is chosen and the amount is valid; every
     * other combination greys it out.
     */
    private fun setButtonStatus() {
        if (isSelectBank && isTypePoint) {
            btnBankAccountSubmit.setBackgroundResource(R.drawable.btn_color_45b5d9_background)
            btnBankAccountSubmit.isEnabled = true
        }
        else {
            btnBankAccountSubmit.setBackgroundResource(R.drawable.btn_color_bbb_background)
            btnBankAccountSubmit.isEnabled = false
        }
    }

    /**
     * Orders the list with DepositFragment's helper and puts a "please select" placeholder at
     * index 0. Index 1 is preselected only when the list holds exactly one real entry and its
     * description is the no-bank-option text; otherwise the placeholder stays selected.
     */
    override fun getPayment(itemList: List<GetPaymentResItem>) {
        var paymentList = DepositFragment.orderMaintainPaymentList(itemList)
        val tempDefaultPaymentItem = GetPaymentResItem()
        tempDefaultPaymentItem.description = AppApplication.applicationContext.getString(R.string.deposit_web_select)
        paymentList.add(0, tempDefaultPaymentItem)
        bankTypeAdapter?.updateData(paymentList)
        if (paymentList.size == 2) {
            if (paymentList[1]?.description == AppApplication.applicationContext.getString(R.string.deposit_no_bank_option)) {
                bankTypeAdapter?.setSelected(1)
            } else {
                bankTypeAdapter?.setSelected(0)
            }
        } else {
            bankTypeAdapter?.setSelected(0)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Runs runDone unless the no-card dialog exists and is currently showing, so other dialogs
     * wait until that one is closed.
     */
    override fun checkOtherDialog(runDone: (() -> Unit)?) {
        if ((creditCardsIsNullDialog != null && creditCardsIsNullDialog?.isShowing == false) ||
            creditCardsIsNullDialog == null) {
            runDone?.invoke()
        }
    }

    /**
     * With no user cards, the loading dialog is dismissed and a message dialog is shown. Its
     * action asks the host to open the add-card page.
     */
    private fun checkToAddBankCard() {
        if(cardListView.userCardList.isEmpty()) {
            KuDialogHelper.dismissLoadingDialog()
            creditCardsIsNullDialog = SimpleMessageDialog(getContext())
            creditCardsIsNullDialog?.setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_is_null), true)
            creditCardsIsNullDialog?.setListener {
                listener.goAddCreditCardFragment()
            }
            creditCardsIsNullDialog?.show()
        }
    }

    /**
     * Handles the bank type row, the bank name row, submit and copy-account-number clicks.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.rlBankType -> {
                if (bankDialog == null) {
                    initBankDialog(view.context)
                }
                bankDialog?.show()
            }
            R.id.rlBank -> {
                bankSelectorDialog?.show()
            }
            // Submit requires a selected card with the select prompt hidden, and a non-empty
            // amount without a leading zero. It then builds the request and hands it to the
            // presenter with this view as callback.
            R.id.btnBankAccountSubmit -> {
                KuDialogHelper.showLoadingDialog()
                var payeeAccountNo: String?
                var payerCardNo: String?
                val selection = cardListView.selectedCard
                if (selection == null || cardListView.llPlzSelectCreditCard != null && cardListView.llPlzSelectCreditCard?.visibility == View.VISIBLE) {
                    val message = AppApplication.applicationContext.getString(R.string.withdrawals_bank_name)
                    KuDialogHelper.showAndBlock(DialogMessage(message, false))
                    return
                }
                payeeAccountNo = selection.payeeAccountNo
                // The request's payer card number is taken from the card's payeeCardNo field.
                payerCardNo = selection.payeeCardNo

                //金額
                val m = tvAmount.text.toString()
                if (m.isEmpty() || m.startsWith("0")) {
                    KuDialogHelper.dismissLoadingDialog()
                    return
                }
                val amount: Float
                // The amount goes through BigDecimal and then Float, so "100" becomes 100.0f in
                // the request.
                amount = m.toBigDecimal().toFloat()

                val createMemberDepositLogReq = CreateMemberDepositLogReq(
                    selectedPaymentItem?.paymentID,
                    amount,
                    payeeAccountNo,
                    this.bankNameID,
                    depositTypeValue.depositType
                ).apply {
                    this.transactionNo = null
                    this.payerCardNo = payerCardNo
                    this.guid = cardListView.selectedCard?.guid
                    this.accountBookGUID = selectedPaymentItem?.accountBookGUID
                }
                presenter.createMemberDepositLog(createMemberDepositLogReq, this)
            }
            R.id.tvCopyAccountID -> {
                // Copies whatever account number is currently displayed, via the host.
                listener.putClip(tvAccountID.text.toString())
            }
        }
    }


}
