/*
 * Shows the payment options passed in the fragment arguments as a two-column grid and, once one is
 * picked, starts the deposit that matches the deposit type. Arguments are read in onCreate, which
 * runs before onCreateView, so initView can already rely on depositType for its texts and its
 * submit routing. The bank adapter's click callback stores the choice in nowSelectPayment, and the
 * submit handler reads it. Depending on depositType, submit either asks the main activity to
 * create an online pay log, asks the presenter to create a deposit log, or opens the deposit web
 * page. The public methods turn deposit-log, QR time-limit and existing-record results into a QR
 * page, an ATM card dialog or a blocking message dialog, and most of these paths end by popping
 * the fragment.
 */
package net.ku.ku.activity.deposit.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositBankSelectFragmentPresenterKt
import net.ku.ku.activity.deposit.adapter.DepositBankAdapter
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.response.CheckExistTransactionRecordsResp
import net.ku.ku.data.api.response.GetAmCardInfoByAccountIDResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.bean.Bank
import net.ku.ku.dialog.DepositATMCardDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Constant

class DepositBankSelectFragmentKt : BaseFragment() {

    companion object {
        /**
         * Builds the fragment with the given bundle as its arguments; onCreate reads the Amt,
         * DepositType, FunctionType, Token, PaymentList and IsTradingPage keys from it.
         */
        fun newInstance(bundle: Bundle): DepositBankSelectFragmentKt {
            val fragment = DepositBankSelectFragmentKt()
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Property initializers run in declaration order, so presenter must stay above
     * fragmentPresenterDelegates, which hands it to the base class through initLifecycleDelegates.
     */
    private val presenter = DepositBankSelectFragmentPresenterKt(this)

    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    private var rvBank: RecyclerView? = null

    private var btnSubmit: AppCompatButton? = null

    private var amt: String? = null

    /**
     * Stays null until a grid item is clicked, so until then the submit handler does nothing.
     */
    private var nowSelectPayment: GetPaymentResItem? = null

    private var paymentList: MutableList<GetPaymentResItem> = mutableListOf()

    //fragment type
    private var functionType: String? = null
    private var depositType: String? = null
    private var token: String? = null
    private var isTradingPage: String? = null
    private var atmCardDialog: DepositATMCardDialog? = null
    private var tvSupportBankTitle: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            amt = it.getString("Amt")
            depositType = it.getString("DepositType")
            functionType = it.getString("FunctionType")
            token = it.getString("Token")
            // A missing list becomes an empty one, which leaves the grid empty.
            paymentList = it.getParcelableArrayList("PaymentList") ?: mutableListOf()
            // Falls back to "2" when the key is absent.
            isTradingPage = it.getString("IsTradingPage", "2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_deposit_online_bank, container, false)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        rvBank = rootView.findViewById(R.id.rvBank)
        btnSubmit = rootView.findViewById(R.id.btnSubmit)
        initBank()
        btnSubmit?.setOnClickListener {
            nowSelectPayment?.let {
                // A payment without an ID is ignored on submit.
                val bankCode = it.paymentID ?: return@setOnClickListener
                val depositType = depositType ?: run {
                    Constant.LOGGER.debug("depositType is null")
                    return@setOnClickListener
                }
                // For this type, no bundle is built and no web page opens: the main activity
                // creates the online pay log behind a loading dialog, and this fragment pops right
                // away.
                if (depositType == "106") {
                    KuDialogHelper.showLoadingDialog()
                    (context as? MainActivityKt)?.createOnlinePayLog(bankCode, depositType)
                    popFragmentWithList()
                    return@setOnClickListener
                }
                //不是自動入款的就照舊
                val bundle = Bundle().apply {
                    putString("Amt", amt)
                    putString("BankCodeID", bankCode)
                    // AccountBook is put only when the payment has a GUID, so the receiver sees
                    // either an int or no key at all.
                    it.accountBookGUID?.let { accountBook ->
                        putInt("AccountBook", accountBook)
                    }
                    putString("DepositType", depositType)
                    putString("FunctionType", functionType)
                    putString("Token", token)
                    putBoolean("IsAutoScan", false)
                    putString("QrCodePath", it.qrCodeFilePath)
                }
                //檢查是否是需要ATM卡號
                if (depositType == "109" || depositType == "115") {
                    // A null or non-zero GUID goes to the presenter's deposit-log call with the
                    // fixed request values below, and only a GUID of exactly 0 goes straight to
                    // the web page.
                    if (it.accountBookGUID == null || it.accountBookGUID != 0) {
                        presenter.createMemberDepositLog(CreateMemberDepositLogReq(
                            bankCode,
                            it.accountBookGUID,
                            amt?.toFloat(),
                            115,
                            106,
                            4
                        ))
                    } else {
                        goDepositWebPage(bundle)
                    }
                } else {
                    goDepositWebPage(bundle)
                }
            }
        }
        tvSupportBankTitle = rootView.findViewById(R.id.tvSupportBankTitle)
        // Type "9" gets the online-bank texts, and every other type gets the fastpay texts.
        if(depositType == "9"){
            btnSubmit?.setText(R.string.deposit_online_go_bank)
            tvSupportBankTitle?.setText(R.string.deposit_online_subtitle)
        }
        else{
            btnSubmit?.setText(R.string.deposit_fastpay_go_bank)
            tvSupportBankTitle?.setText(R.string.deposit_fastpay_subtitle)
        }
        // TextView.setTextSize(float) reads this value as sp.
        tvSupportBankTitle?.textSize = 16f

    }

    /**
     * Wraps each payment in a Bank for the adapter, keeping the order of paymentList.
     */
    private fun initBank() {
        val bankList = mutableListOf<Bank>()
        paymentList.forEach { payment ->
            bankList.add(Bank(payment))
        }
        rvBank?.setHasFixedSize(true)
        // Nested and vertical scrolling are off, so the grid does not scroll by itself and its
        // rows are left to the enclosing layout.
        rvBank?.isNestedScrollingEnabled = false
        rvBank?.layoutManager = object : GridLayoutManager(context, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A click enables the submit button, switches it to the active background and records the
        // bank's payment as the current choice.
        rvBank?.adapter = DepositBankAdapter(bankList) { bank ->
            btnSubmit?.isEnabled = true
            btnSubmit?.setBackgroundResource(R.drawable.btn_color_45b5d9_background)
            nowSelectPayment = bank.payment
        }
    }

    private fun checkATMBankRequired(selectBankID: String): Boolean {
        // selectBankID是否為他行自動匯款ATM支援銀行
        when (selectBankID) {
            "1001", //中國信託
            "1002", //玉山
            "1006", //第一
            "1007", //華南
            "1008", //台銀
            "1009", //台灣中小企業銀行
            "1011", //土銀
            "1012", //台北富邦
            "1013", //國泰世華
            "1014", //彰化

            "1015", //匯豐
            "1018", //合庫
            "1019", //勞動
            "1023", //三瑞
            "1025", //星展(台灣)

            "1028", //聯邦
            "1035",// 中華郵政 , true代表需要ATM卡號資訊
                -> return true
        }

        return false
    }

    /**
     *  Opens the deposit web page through the main activity
     */
    private fun goDepositWebPage(data: Bundle) {
        // Only the bundle's DepositType is rewritten. The dismiss type below still reads the
        // field, so with depositType "111" the web page gets DepositType "109" and DismissType
        // GoDepositList.
        if ("111" == depositType) {
            data.putString("DepositType", "109")
        }

        (context as? MainActivityKt)?.goDepositWebPage(data.apply {
            // "111", "109" and "115" close to the deposit list, and every other type just pops
            // back to this fragment.
            putParcelable("DISMISS_TYPE", when (depositType) {
                "111", "109", "115"
                    -> BaseDepositDialogFragment.DismissType.GoDepositList
                else -> BaseDepositDialogFragment.DismissType.PopFragment
            })
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the ATM card dialog, which holds this fragment's context, when the view goes
        // away.
        atmCardDialog?.dismiss()
    }

    /**
     * Opens the ATM card dialog for the chosen bank, or does nothing if the fragment is detached.
     */
    fun showATMCardDialog(selectBankId: String, resp: GetAmCardInfoByAccountIDResp?) {
        val ctx = context ?: return

        // When the dialog reports a click message, the web page opens with that message as
        // OtherMsg, and the bank code is taken from the current selection, not from selectBankId.
        // Unlike goDepositWebPage, no DISMISS_TYPE is added here.
        atmCardDialog =
            DepositATMCardDialog(ctx, selectBankId, resp) { clickMsg ->
                val bundle =
                    Bundle().apply {
                        putString("Amt", amt)
                        putString("BankCodeID", nowSelectPayment?.paymentID)
                        putString("DepositType", depositType)
                        putString("FunctionType", functionType)
                        putString("OtherMsg", clickMsg)
                        putString("Token", token)
                        putBoolean("IsAutoScan", false)
                    }
                (context as? MainActivityKt)?.goDepositWebPage(bundle)
                atmCardDialog?.dismiss()
            }
        atmCardDialog?.show()
    }

    fun createMemberDepositLog(
        data: GetMemberDepositLogAccountBookResp,
        qrCodeFilePath: String,
        qRCodeImageMode: Int,
        qrCodeExpTime: String,
        showBorderType: Int
    ) {
        // Passes every argument unchanged to the presenter's getQRTimeLimit.
        presenter.getQRTimeLimit(data, qrCodeFilePath, qRCodeImageMode, qrCodeExpTime, showBorderType)
    }

    /**
     * Builds the QR page bundle from the deposit-log result and the time limit.
     */
    fun getQRTimeLimit(data: GetMemberDepositLogAccountBookResp, qrCodeFilePath: String?, qRCodeImageMode: Int?, qrTimeLimit: Int, qrExpTime: String?, showBorderType: Int) {

        val bundle = Bundle().apply {
            putString("Amt", data.depositAmount.toString())
            putString("QrStr", qrCodeFilePath)
            // A null image mode is sent as 0.
            putInt("QRCodeImageMode", qRCodeImageMode ?: 0)
            putInt("QrTimeLimit", qrTimeLimit)
            // Stamps the moment the time limit was handed over, using a clock that counts from
            // boot and is not moved by wall-clock changes, so the QR page can measure elapsed time
            // against QrTimeLimit.
            putLong("QrTimeLimitInput", SystemClock.elapsedRealtime())
            putString("QrExpTime", qrExpTime)
            putString("DepositType", depositType)
            putInt("ShowBorderType", showBorderType)
        }
        val activity = activity
        // With the main activity, the QR page is opened and the pop goes through the activity. If
        // the fragment is detached, it only logs and pops itself.
        if (activity is MainActivityKt) {
            activity.goQrPage(bundle)
            activity.popFragmentWithList()
        }
        if (activity == null) {
            Constant.LOGGER.debug("getQRTimeLimit: Activity is null")
            popFragmentWithList()
        }
    }

    fun goBack(msg: String) {
        // Shows the message as a blocking dialog, and confirming it pops this fragment.
        KuDialogHelper.showAndBlock(DialogMessage(msg)) {
            SimpleMessageDialog(it).apply {
                setListener { popFragmentWithList() }
            }
        }
    }

    /**
     * Handles the existing-record check. A null response just pops the fragment.
     */
    fun checkExistTransactionRecords(resp: CheckExistTransactionRecordsResp?) {
        // 檢查回應是否存在
        if (resp != null) {
            //有入款紀錄使用Dialog通知 否則帶QRCode
            val depositAmount = resp.depositAmount
            val isDisplayQRCode = resp.isDisplayQRCodeFilePath
            val qrCodePath = resp.qrCodeFilePath
            val difference: Int = resp.totalTime
            val finalTime = resp.finalTime
            // totalTime works as both a status and a value: -1 means the QR code is overtime and
            // leads to the trade record, -2 means no record and pops the fragment, and any other
            // value is the remaining time passed on as QrTimeLimit.
            when (difference) {
                -1 -> {
                    KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_qr_code_overtime)) {
                        SimpleMessageDialog(it).apply {
                            setListener { goTradeRecord() }
                        }
                    }
                }
                -2 -> {
                    KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_qr_code_no_record)) {
                        SimpleMessageDialog(it).apply {
                            setListener { popFragmentWithList() }
                        }
                    }
                }
                else -> {
                    // With a displayable QR code, the loading dialog is closed first, and then the
                    // QR page opens without the account, set to return to the deposit list.
                    // Otherwise a dialog reports the existing record and leads to the trade
                    // record.
                    if (isDisplayQRCode) {
                        KuDialogHelper.dismissLoadingDialog()
                        val bundle = Bundle().apply {
                            putString("Amt", depositAmount.toString())
                            putString("QrStr", qrCodePath)
                            putInt("QrTimeLimit", difference)
                            putLong("QrTimeLimitInput", SystemClock.elapsedRealtime())
                            putBoolean("IsShowAccount", false)
                            putInt("QRCodeImageMode", resp.qrCodeImageMode)
                            putString("QrExpTime", finalTime)
                            putParcelable("DISMISS_TYPE", BaseDepositDialogFragment.DismissType.GoDepositList)
                        }
                        (context as? MainActivityKt)?.goQrPage(bundle)
                        popFragmentWithList()
                    }
                    else {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_qr_code_exist_record)) {
                            SimpleMessageDialog(it).apply {
                                setListener { goTradeRecord() }
                            }
                        }
                    }
                }
            }
        }
        else {
            popFragmentWithList()
        }
    }

    // 入款紀錄
    private fun goTradeRecord() {
        (context as? MainActivityKt)?.changeFragment(
            true, TradeFragment.newInstance(2),
            "KU_INDEX_RECORD"
        )
    }

}
