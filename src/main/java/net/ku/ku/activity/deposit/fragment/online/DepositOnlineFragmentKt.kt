/*
 * Runs the online deposit screen. newInstance stores the type values, and onCreate restores two of
 * them. A submit with a non-empty amount opens the loading dialog and starts a pay-log lookup. The
 * public methods then build follow-up requests or react to results. showErrorDialog,
 * successGetOnlinePayLogResp and updatePayment each close that loading dialog. They navigate to
 * the deposit record page, the bank selection page or the trade record page. A queued lookup also
 * runs once the activity is created.
 */
package net.ku.ku.activity.deposit.fragment.online

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.adapter.TermsAdapter
import net.ku.ku.activity.deposit.fragment.DepositDetailFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositFragment
import net.ku.ku.data.api.request.CreateOnlinePayLogReq
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.data.bean.DepositWebAccountData
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import java.math.BigDecimal

class DepositOnlineFragmentKt : BaseDepositFragment() {

    companion object {
        /**
         * Stores all three values, but onCreate restores only FUNCTION_TYPE and CASH_FLOW_TYPE
         * into fields.
         */
        fun newInstance(depositTypeValue: DepositTypeValue) =
            DepositOnlineFragmentKt().apply {
                arguments = Bundle().apply {
                    putInt("FUNCTION_TYPE", depositTypeValue.functionType)
                    putInt("CASH_FLOW_TYPE", depositTypeValue.cashFlowType)
                    putInt("DEPOSIT_TYPE", depositTypeValue.depositType)
                }
            }
    }

    private val presenter = DepositOnlineFragmentPresenter(this)
    private var functionType = 0
    private var cashFlowType = 0
    /**
     * Built from presenter while the fragment is being constructed, so presenter must stay
     * declared above this line. The same array is returned by getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    /**
     * Nullable, so the ad load in onViewCreated is skipped when the view is not found.
     */
    private val ivAd: AppCompatImageView? by R.id.ivAd.findViewF()

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key reads as 0, the same value as the field default.
            functionType = it.getInt("FUNCTION_TYPE")
            cashFlowType = it.getInt("CASH_FLOW_TYPE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_deposit_online, container, false
        )
        initBaseView(v, false)
        initView(v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ivAd?.let { Glide.with(this).load(R.drawable.online_ad).into(it) }
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initView(view: View?) {
        btnSubmit.setOnClickListener { v ->
            if (ClickUtil.isFastRequest(1000)) {
                doSubmit()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val termsAdapter = TermsAdapter(AppApplication.applicationContext.getResources().getStringArray(R.array.deposit_online_terms))
        rvTerms.adapter = termsAdapter

        // Queued through KuAppStateUtilKt rather than called directly, and it opens no loading
        // dialog, unlike doSubmit. toInt throws on a non-numeric DEPOSIT_TYPE, whereas
        // createOnlinePayLog and getPayment return early in that case.
        KuAppStateUtilKt.getInstance()
            .addQueue(Runnable {
                presenter.getMemberDepositLogOnlinePayByAccountID(
                    GetMemberDepositLogOnlinePayByAccountIDReq(
                        DEPOSIT_TYPE.toInt()
                    )
                )
            }, javaClass, "onActivityCreated")
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.deposit_online)
    }

    private fun doSubmit() {
        val amount = tvDepositAmount.getText()
        // An empty amount does nothing and shows no message. Any other text, even text that is not
        // a number, opens the loading dialog and sends the lookup.
        if (amount.length > 0) {
            KuDialogHelper.showLoadingDialog()
            presenter.getMemberDepositLogOnlinePayByAccountID(
                GetMemberDepositLogOnlinePayByAccountIDReq(
                    DEPOSIT_TYPE.toInt()
                )
            )
        }
    }

    fun showErrorDialog(msg: String?) {
        // msg falls back to the generic failure string only for DialogMessage. The
        // SimpleMessageDialog is still built with the original msg, which may be null.
        val message = msg ?: AppApplication.applicationContext.getString(R.string.deposit_online_fail)
        KuDialogHelper.showAndBlock(DialogMessage(this, message), { activity ->
            SimpleMessageDialog(
                activity,
                AppApplication.applicationContext.getString(R.string.deposit_online_fail),
                msg, false
            ).apply {
                // Neither an outside touch nor the back key can close this dialog.
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
        })
        KuDialogHelper.dismissLoadingDialog()
    }

    fun createOnlinePayLog(bankCodeId: String) {
        // BigDecimal throws NumberFormatException on empty or non-numeric text. A value such as
        // "100.50" parses, and this parse runs before the deposit type check below.
        val depositAmount = BigDecimal(tvDepositAmount.getText().toString())
        // A deposit type that is not an integer returns here, and no request is created.
        val depositType = DEPOSIT_TYPE.toIntOrNull() ?: return
        val createOnlinePayLogReq = CreateOnlinePayLogReq(
            depositAmount, depositType,
            functionType, cashFlowType, bankCodeId
        )
        presenter.createOnlinePayLog(createOnlinePayLogReq)
    }

    fun successGetOnlinePayLogResp(resp: SuccessGetOnlinePayLogResp, deleteTimeResp: GetMemberDepositDeleteTimesInfoResp) {
        // Only a DepositDetailFragment parent navigates. Any other parent is skipped by the safe
        // cast, and a missing parent is only logged below. The loading dialog is closed in every
        // case.
        getParentFragment()?.let {
            (it as? DepositDetailFragment)?.goDepositRecordFragment(
                DepositRecordFragment.newInstanceByData(
                    DepositWebAccountData(
                        resp.bankName,
                        resp.bankBranchName,
                        resp.accountName,
                        resp.bankAccount,
                        "",
                        false,
                        "",
                        resp.amount,
                        false,
                        9,
                        resp.transactionNumber,
                        resp.expiredTime,
                        resp.timeLimit,
                        deleteTimeResp.canDelete,
                        deleteTimeResp.cycleValue
                    )
                )
            )
        }
        if (getParentFragment() == null) {
            Constant.LOGGER.debug("getParentFragment is null:{}", getParentFragment() == null)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    fun getPayment() {
        val depositType = DEPOSIT_TYPE.toIntOrNull() ?: return
        // An amount with decimals, such as "100.5", fails toIntOrNull and returns without a
        // request, although createOnlinePayLog would accept it.
        val amt = tvDepositAmount.getText().toString().toIntOrNull() ?: return
        presenter.getPayment(depositType, amt)
    }

    fun updatePayment(list: List<GetPaymentResItem>) {
        // An empty list skips navigation but still closes the loading dialog.
        if (list.isNotEmpty()) {
            val paymentList: MutableList<String> = ArrayList()
            for (item in list) {
                // Items whose paymentID is null are skipped by continue.
                paymentList.add(item.paymentID ?: continue)
            }
            val data: Bundle = Bundle().apply {
                // All values go in as strings, and the full item list goes in as parcelables under
                // PaymentList.
                putString("Amt", tvDepositAmount.getText().toString())
                putString("DepositType", DEPOSIT_TYPE)
                putString("FunctionType", "" + FUNCTION_TYPE)
                putString("BankCodeID", "")
                putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()))
                putString("IsTradingPage", "1")
                putParcelableArrayList("PaymentList", ArrayList(list))
            }

            val activity = getContext()
            // With any other host, navigation is skipped, but the loading dialog below is still
            // closed.
            if (activity is MainActivityKt) {
                activity.goDepositBankSelectPage(data)
            }
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    fun goTradeRecord() {
        val activity = getActivity()
        // Does nothing unless the host activity is MainActivityKt.
        if (activity is MainActivityKt) {
            activity.changeFragment("KU_INDEX_RECORD")
        }
    }
}
