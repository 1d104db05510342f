/*
 * Shows the wire-transfer deposit page: the bank picker, the numbered terms, the amount entry with
 * its soft keyboard and the submit button. When the page is attached it asks the presenter for
 * payment accounts, and getPayment loads them into the bank dialog's list. Picking a bank sets
 * isSelectBank and fills in the account details. Each amount edit sets isTypePoint.
 * setButtonStatus enables submission only when both flags are true. onClick then sends a deposit
 * log request for the selected payment item and the typed amount.
 */
package net.ku.ku.activity.deposit.depositMethod

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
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
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant

/**
 * Passes itself to the presenter as a DepositMethod; the host's listener gets the final say on
 * whether the typed amount is acceptable.
 */
class DepositWireTransfer(
        context: Context,
        private val depositTypeValue: DepositTypeValue,
        private val presenter: DepositDetailIdFragmentPresenter,
        private val listener: OnClickListener
) : RelativeLayout(context), View.OnClickListener, DepositMethod {
    /**
     * Both are built in initBankDialog; onClick rebuilds them if the dialog is null before showing
     * it.
     */
    private var bankTypeAdapter: BankTypeAdapter? = null
    private var bankDialog: Dialog? = null

    /**
     * Views are reached through these findView delegates and may be null, so every use below is
     * null-safe.
     */
    private val tvBankTypeLoader = findView<TextView>(R.id.tvBankType)
    private val tvExchangeLoader = findView<TextView>(R.id.tvExchange)
    private val llTermsLoader = findView<LinearLayout>(R.id.llTerms)

    private val btnBankAccountSubmitLoader = findView<AppCompatButton>(R.id.btnBankAccountSubmit)
    private val tvDepositAmountLoader = findView<KuKeyboardTextView>(R.id.tvDepositAmount)
    private val softKeyboardAmountLoader = findView<KeyboardVIew>(R.id.softKeyboardAmount)

    private val tvBankType: TextView? by tvBankTypeLoader
    private val tvExchange: TextView? by tvExchangeLoader
    private val llTerms: LinearLayout? by llTermsLoader
    private val btnBankAccountSubmit: AppCompatButton? by btnBankAccountSubmitLoader
    private val tvDepositAmount: KuKeyboardTextView? by tvDepositAmountLoader
    private val softKeyboardAmount: KeyboardVIew? by softKeyboardAmountLoader

    private var bankTypeNo: String? = null
    /**
     * The two gates for submission, one for a usable bank and one for a valid amount; both start
     * false, so the button begins disabled once setButtonStatus runs.
     */
    private var isSelectBank = false
    private var isTypePoint = false
    /**
     * A zero maximum means there is no upper limit, both in the amount check and in the hint text.
     */
    private var minDepositAmount = BigDecimal.ZERO
    private var maxDepositAmount = BigDecimal.ZERO

    private var selectedPaymentItem: GetPaymentResItem? = null

    /**
     * Returning false forces the submit button off even when the amount is inside the limits.
     */
    interface OnClickListener {
        fun checkShowAlertPopupWindow(tvDepositAmount: KuKeyboardTextView, minDepositAmount: BigDecimal, maxDepositAmount: BigDecimal): Boolean
    }

    init {
        val layoutInflater = LayoutInflater.from(context)
        // Inflating into this layout must come before the findViewById calls and listener setup
        // below.
        val view = layoutInflater.inflate(R.layout.layout_deposit_wire_trans_page, this)

        val rlBankType = findViewById<View>(R.id.rlBankType)
        rlBankType.setOnClickListener(this)

        btnBankAccountSubmit?.setOnClickListener(this)

        initBankDialog(context)
        setTerms()
        setDepositAmount()
        DepositTermUtil.setBonus(view, depositTypeValue.depositType)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 取得帳戶類型
        KuDialogHelper.showLoadingDialog()
        // The loading dialog shown here is dismissed in getPayment once the list arrives.
        presenter.getPayment(depositTypeValue.depositType, 0L, this)
    }

    private fun initBankDialog(context: Context) {
        bankDialog = Dialog(context)
        bankDialog?.setContentView(R.layout.dialog_bank_type)
        val rvBankType: RecyclerView? = bankDialog?.findViewById(R.id.rvBankType)
        rvBankType?.setHasFixedSize(true)
        rvBankType?.layoutManager = LinearLayoutManager(context)
        // Runs when a row is tapped with a non-null item; the dialog stays open for a null one.
        bankTypeAdapter = BankTypeAdapter { paymentItem ->
            paymentItem?.let {
                selectedPaymentItem = it
                tvBankType?.text = it.description
                bankTypeNo = it.paymentID
                // && binds tighter than ||, so the bank is unusable when its paymentID is null or
                // empty, or when endTime, startTime and maintainMessage are all set. For example,
                // an item with an ID but only endTime set counts as selectable.
                if (it.paymentID.isNullOrEmpty() || it.endTime != null
                        && it.startTime != null && it.maintainMessage != null) {
                    isSelectBank = false
                    setButtonStatus()
                } else {
                    isSelectBank = true
                    setButtonStatus()
                }
                updateBankInfo()
                bankDialog?.dismiss()
            }
        }
        rvBankType?.adapter = bankTypeAdapter
    }

    /**
     * Does nothing until a bank has been picked; afterwards it is re-run on every pick, so each
     * step must give the same result when repeated.
     */
    private fun updateBankInfo() {
        if (selectedPaymentItem == null) {
            return
        }
        // 分行不用顯示
        val tvBranchTitle = findViewById<TextView>(R.id.tvBranchTitle)
        val tvBranch = findViewById<TextView>(R.id.tvBranch)
        tvBranchTitle.visibility = View.GONE
        tvBranch.visibility = View.GONE

        // 強調戶名
        val tvAccountTitle = findViewById<TextView>(R.id.tvAccountTitle)
        tvAccountTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        val tvAccount = findViewById<TextView>(R.id.tvAccount)
        // A null account name or number shows as empty text rather than the literal "null".
        tvAccount.text = selectedPaymentItem!!.accountName ?: ""

        // 強調帳號
        val tvAccountIDTitle = findViewById<TextView>(R.id.tvAccountIDTitle)
        tvAccountIDTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        val tvAccountID = findViewById<TextView>(R.id.tvAccountID)
        tvAccountID.text = selectedPaymentItem!!.accountNumber ?: ""

        // 標題線接在最長的標題之後
        val vTitleLine = findViewById<View>(R.id.vTitleLine)
        val vTitleLineParams = vTitleLine.layoutParams
        if (vTitleLineParams is ConstraintLayout.LayoutParams) {
            // With titles of 7 and 14 characters, the line starts after the 14-character one; a
            // null result leaves the constraint unchanged.
            val titleLineStartToEndID = getMostLengthViewID(tvAccountTitle, tvAccountIDTitle)
            titleLineStartToEndID?.let {
                vTitleLineParams.startToEnd = it
            }
            vTitleLine.layoutParams = vTitleLineParams
        }

        val tvAccountParams = tvAccount.layoutParams
        if (tvAccountParams is ConstraintLayout.LayoutParams) {
            // Sets a fixed 6dp top margin, converted to pixels for this context.
            tvAccountParams.setMargins(0, AppApplication.convertDpToPixel(context, 6), 0, 0)
            tvAccount.layoutParams = tvAccountParams
        }
    }

    private fun setTerms() {
        llTerms?.let {
            // Clearing first keeps the terms from being duplicated if this is called again.
            it.removeAllViews()
            it.addView(DepositTermUtil.getTermItem(1,
                    AppApplication.applicationContext.getString(R.string.deposit_wire_transfer_term_vi), it.context))
            it.addView(DepositTermUtil.getTermItem(2,
                    AppApplication.applicationContext.getString(R.string.deposit_wire_transfer_term_vi_1), it.context))
            it.addView(DepositTermUtil.getTermItem(3,
                    AppApplication.applicationContext.getString(R.string.deposit_wire_transfer_term_vi_2), it.context))
            // The fourth, upload-related term appears only when the cached upload flag is on.
            if (KuCache.getInstance().isUploadOpen) {
                it.addView(DepositTermUtil.getTermItem(4,
                        AppApplication.applicationContext.getString(R.string.deposit_upload_tip), it.context))
            }
        }
    }

    /**
     * 傳入多個TextView，算出最長的View，並取最長的viewID
     */
    private fun getMostLengthViewID(vararg textViews: TextView): Int? {
        // The comparison is strictly greater, so on equal lengths the earliest view passed in
        // wins.
        if (textViews.isEmpty()) {
            return null
        }
        var mostLengthView = textViews[0]
        for (view in textViews) {
            if (view.text.length > mostLengthView.text.length) {
                mostLengthView = view
            }
        }
        return mostLengthView.id
    }

    /**
     * 輸入金額
     */
    private fun setDepositAmount() {
        tvDepositAmount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // Drops one leading zero, for example turning "05" into "5". setText raises this
                // callback again, so each further leading zero is removed by the nested call.
                if (text.startsWith("0")) {
                    tvDepositAmount?.setText(text.substring(1))
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Non-empty input switches to 30sp bold; empty input falls back to 20sp normal and
                // an exchange of "0".
                val hasText = tvDepositAmount?.text != null && tvDepositAmount!!.text!!.isNotEmpty()
                if (hasText) {
                    tvDepositAmount?.textSize = 30f
                    tvDepositAmount?.setTypeface(null, Typeface.BOLD)
                    val depositAmount = BigDecimal(s.toString())
                    tvExchange?.let {
                        // The exchange shown is the amount times 1000, so typing 5 shows
                        // Constant.decimalFormat of 5000.
                        val exchange = BigDecimal(tvDepositAmount?.text.toString())
                                .multiply(BigDecimal(1000))
                        it.text = Constant.decimalFormat(exchange)
                    }
                    // With min 100 and max 0, typing 50 fails and 150 passes; with max 500, typing
                    // 600 fails.
                    if (depositAmount >= minDepositAmount &&
                            (maxDepositAmount.toInt() == 0 || depositAmount <= maxDepositAmount)) {
                        isTypePoint = true
                        setButtonStatus()
                    } else {
                        isTypePoint = false
                        setButtonStatus()
                    }
                } else {
                    isTypePoint = false
                    setButtonStatus()
                    tvExchange?.text = "0"
                    tvDepositAmount?.textSize = 20f
                    tvDepositAmount?.setTypeface(null, Typeface.NORMAL)
                }

                // This local shadows the property. The listener is consulted even for empty text,
                // and a false answer overrides the range check above.
                val tvDepositAmount = tvDepositAmount ?: return
                if (!listener.checkShowAlertPopupWindow(tvDepositAmount, minDepositAmount, maxDepositAmount)) {
                    isTypePoint = false
                    setButtonStatus()
                }
            }

        })

        // The limits are read here, after the watcher is attached; the watcher reads the fields on
        // each edit, so it always uses these values.
        depositTypeValue.memberCashFlowLimitResp?.let {
            minDepositAmount = it.lowlimitAmount
            maxDepositAmount = it.highlimitAmount
        }

        // A zero maximum gives the formatted "more than" hint with the minimum; otherwise the hint
        // reads like "100 ∼ 5000".
        tvDepositAmount?.hint = if (maxDepositAmount?.toInt() == 0) {
            var hint = AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_hint)
            hint = String.format(hint, minDepositAmount.toString())
            hint
        } else minDepositAmount.toString() + " ∼ " + maxDepositAmount

        // Binds the custom keyboard so that it types into the amount field.
        softKeyboardAmount?.bindView(tvDepositAmount)
    }

    private fun setButtonStatus() {
        // Colour and enabled state come from the same condition, so the button never looks active
        // while it is disabled.
        val colorRes = if (isSelectBank && isTypePoint) R.color.color_45b5d9 else R.color.color_BBB
        // The 3dp corner radius is converted with the system display metrics, not this view's
        // resources.
        val borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, Resources.getSystem().displayMetrics)
        btnBankAccountSubmit?.background = KResourceUtil.getSimpleBackground(colorRes, null, borderRadius)
        btnBankAccountSubmit?.isEnabled = isSelectBank && isTypePoint
    }

    override fun getPayment(itemList: List<GetPaymentResItem>) {
        // Puts a prompt entry at index 0 that has only a description; its empty paymentID means
        // picking it turns submission off.
        val paymentList = DepositFragment.orderMaintainPaymentList(itemList).also { it.add(0, GetPaymentResItem().apply {
            description = AppApplication.applicationContext.getString(R.string.deposit_web_select)
        }) }
        bankTypeAdapter?.updateData(paymentList)

        // Exactly one real entry whose description equals the "no bank option" text: it is
        // preselected and a blocking message is shown. In every other case the prompt row is
        // preselected.
        if (paymentList.size == 2
                && paymentList[1]?.description ==
                AppApplication.applicationContext.getString(R.string.deposit_no_bank_option)) {
            bankTypeAdapter?.setSelected(1)

            KuDialogHelper.showAndBlock(DialogMessage(
                    AppApplication.applicationContext.getString(R.string.deposit_no_bank_option)
            ))
            KuDialogHelper.dismissLoadingDialog()
        } else {
            bankTypeAdapter?.setSelected(0)
            KuDialogHelper.dismissLoadingDialog()
        }
    }

    override fun checkOtherDialog(runDone: (() -> Unit)?) {
        // Wire transfer has no extra dialog to check, so the continuation runs at once.
        runDone?.invoke()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnBankAccountSubmit -> {
                KuDialogHelper.showLoadingDialog()
                val depositAmountText = tvDepositAmount?.text.toString()
                // Empty input, or input still starting with "0", only closes the loading dialog
                // and sends nothing.
                if (depositAmountText.isEmpty() || depositAmountText.startsWith("0")) {
                    KuDialogHelper.dismissLoadingDialog()
                } else {
                    val createMemberDepositLogReq = CreateMemberDepositLogReq(
                            selectedPaymentItem?.paymentID,
                            BigDecimal(depositAmountText).toFloat(),
                            null,
                            null,
                            depositTypeValue.depositType)
                    // The account book GUID is set after construction because the constructor call
                    // above does not take it.
                    createMemberDepositLogReq.accountBookGUID = selectedPaymentItem?.accountBookGUID
                    presenter.createMemberDepositLog(createMemberDepositLogReq, this)
                }
            }
            R.id.rlBankType -> {
                // The dialog is rebuilt with the clicked view's context if it is missing, and then
                // shown.
                if (bankDialog == null) {
                    initBankDialog(view.context)
                }
                bankDialog?.show()
            }
        }
    }
}
