/*
 * Tracks one withdrawal rebate order in a full-screen dialog: it polls the server by transaction
 * number and redraws a four-step status display and a countdown from each response. The request
 * comes from the arguments bundle under "REQ2". onActivityCreated queues the first fetch, and the
 * presenter passes every response to getOrder. The first response starts the countdown and the
 * polling timer. Later responses go to doPollingProcess, which picks a typeN handler by dealType.
 * The handlers share limitTimer, timeout and pollingTimer, and the ending states stop polling and
 * cancel the countdown through selectStatus(3).
 */
package net.ku.ku.activity.deposit.dialogFragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import java.math.RoundingMode
import kotlin.jvm.JvmStatic
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.data.api.request.GetMemberWithdrawalLogRebateByTransactionNumberReq
import net.ku.ku.data.api.request.UpdateRebatePayerAccountNameReq
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateByTransactionNumberResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Constant

class WithdrawalRebatePollingDialogFragment: BaseDepositDialogFragment() {
    private var clRebateLayout: ConstraintLayout? = null
    private var rlBack: RelativeLayout? = null
    private var tvTitleName: TextView? = null
    private var tvAmount: AppCompatTextView? = null
    private var tvAmountTitle: AppCompatTextView? = null
    private var groupMatchTime: Group? = null
    private var type6: Group? = null
    private var type8: Group? = null
    private var tvMatchTimeTitle: AppCompatTextView? = null
    private var tvMatchTime: AppCompatTextView? = null
    private var tvBonusRule: AppCompatTextView? = null
    private var tvPayAccount: AppCompatTextView? = null
    private var tvPayNumber: AppCompatTextView? = null
    private var tvPayBank: AppCompatTextView? = null
    private var tvPoint: AppCompatTextView? = null
    private var groupRebatePollingPoint: Group? = null
    private var imgStates0: AppCompatImageView? = null
    private var imgStates1: AppCompatImageView? = null
    private var imgStates2: AppCompatImageView? = null
    private var imgStates3: AppCompatImageView? = null
    private var tvStatusTip: AppCompatTextView? = null
    private var tvTip: AppCompatTextView? = null
    private var imgStatus: ImageView? = null
    private var tvCheckOrder: AppCompatTextView? = null
    private var editAccountName: AppCompatEditText? = null
    private var btnConfirmOrder: AppCompatButton? = null
    private var loadingDialog: Dialog? = null
    private var pollingTimer: WithdrawalPollingTimer? = null
    private var limitTimer: CountDownTimer? = null
    /**
     * Chooses in getOrder whether a response starts the timers (true) or is drawn as a polling
     * result (false). onCreate sets it to true and the first response clears it, so a recreated
     * fragment treats its next response as the first again.
     */
    var isFirstTime: Boolean = false
    /**
     * Set to true only when the countdown finishes while a context is attached, and set back to
     * false on every tick. The dealType 6, 7 and 8 branches check it, so a late response with a
     * positive remainSeconds still shows the failure view once the countdown has run out.
     */
    private var timeout = false
    /**
     * Copy of the latest response's remainSeconds, read when setTimer builds the countdown.
     */
    private var limitedTime = 0

    /**
     * Stays null when the fragment has no arguments. In that case no fetch is ever made and the
     * confirm button sends an empty transaction number.
     */
    private var transactionNumber: GetMemberWithdrawalLogRebateByTransactionNumberReq? = null
    private var listener: OnDismissListener? = null
    private val presenter = WithdrawalRebatePollingDialogFragmentPresenter(this)
    /**
     * Built once from the presenter when the fragment is constructed and handed back unchanged by
     * getFragmentPresenterDelegates, so the base class drives the presenter's lifecycle.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)

    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_DepositDialog)
    }

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = this.arguments
        if(args != null) {
            // Reads the request stored by getInstance's caller under the "REQ2" key.
            transactionNumber = args.getParcelable("REQ2")
        }
        isFirstTime = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_withdrawal_rebate_polling, container, false)
        initView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The first fetch goes into the KuAppStateUtilKt queue, keyed by this class and this
        // method's name, instead of being called directly. onDestroyView removes this class's
        // queue entries, so a queued fetch tied to a destroyed view is dropped.
        KuAppStateUtilKt.instance.addQueue(
            Runnable {
                transactionNumber?.let {
                    presenter.getMemberWithdrawalLogRebateByTransactionNumber(it)
                }
            },
            javaClass,
            ::onActivityCreated.name
        )

        super.onActivityCreated(savedInstanceState)
    }

    private fun initView(view: View) {
        // Runs first because it needs a context: without one the fragment logs and dismisses
        // itself before binding any view.
        initLoadingDialog()

        clRebateLayout = view.findViewById(R.id.clRebateLayout)
        rlBack = view.findViewById(R.id.rlBack)
        tvTitleName = view.findViewById(R.id.tvTitleName)
        tvAmount = view.findViewById(R.id.tvAmount)
        tvAmountTitle = view.findViewById(R.id.tvAmountTitle)
        groupMatchTime = view.findViewById(R.id.group_rebate_timer)
        tvMatchTimeTitle = view.findViewById(R.id.tvMatchTimeTitle)
        tvMatchTime = view.findViewById(R.id.tvMatchTime)
        type6 = view.findViewById(R.id.rebate_polling_type6)
        type8 = view.findViewById(R.id.rebate_polling_type8)
        tvBonusRule = view.findViewById(R.id.tvBonusRule)
        tvPayAccount = view.findViewById(R.id.tvPayAccount)
        tvPayNumber = view.findViewById(R.id.tvPayNumber)
        tvPayBank = view.findViewById(R.id.tvPayBank)
        tvPoint = view.findViewById(R.id.tvPoint)
        groupRebatePollingPoint = view.findViewById(R.id.group_rebate_polling_point)
        tvStatusTip = view.findViewById(R.id.tvStatusTip)
        tvTip = view.findViewById(R.id.tvTip)
        imgStatus = view.findViewById(R.id.imgStatus)
        imgStates0 = view.findViewById(R.id.imgStates0)
        imgStates1 = view.findViewById(R.id.imgStates1)
        imgStates2 = view.findViewById(R.id.imgStates2)
        imgStates3 = view.findViewById(R.id.imgStates3)
        tvCheckOrder = view.findViewById(R.id.tvCheckOrder)
        editAccountName = view.findViewById(R.id.editAccountName)
        btnConfirmOrder = view.findViewById(R.id.btnConfirmOrder)

        tvTitleName?.text = ""
        rlBack?.setOnClickListener {
            dismiss()
        }

        // The button starts disabled and only the text watcher below enables it.
        btnConfirmOrder?.apply {
            isEnabled = false
            setOnClickListener {
                // Falls back to an empty string when no request was passed in the arguments.
                val transactionNumber = transactionNumber?.transactionNumber ?: ""
                val accountName = editAccountName?.text.toString()
                presenter.updateRebatePayerAccountName(UpdateRebatePayerAccountNameReq(transactionNumber, accountName))
                // Both controls are disabled and greyed right after the request is sent. The field
                // stays locked, so no new text can re-enable the button and repeated taps send
                // nothing more.
                btnConfirmOrder?.isEnabled = false
                editAccountName?.isEnabled = false
                btnConfirmOrder?.setBackgroundResource(R.drawable.btn_color_888888_background)
            }
        }

        editAccountName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any character, even a single space, counts as non-empty and enables the button
                // with the blue background; clearing the field turns it grey and disabled again.
                if (editAccountName?.text?.isNotEmpty() == true) {
                    btnConfirmOrder?.setBackgroundResource(R.drawable.btn_color_45b5d9_background)
                    btnConfirmOrder?.isEnabled = true
                } else {
                    btnConfirmOrder?.setBackgroundResource(R.drawable.btn_color_888888_background)
                    btnConfirmOrder?.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Entry point for every fetch result from the presenter. The first response only starts the
     * countdown and polling and draws nothing itself. Each later response is redrawn by
     * doPollingProcess.
     */
    fun getOrder(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        if (isFirstTime) {
            createOrderSuccess(response)
            isFirstTime = false
        } else {
            doPollingProcess(response)
        }
    }

    /**
     * Shows a message that cannot be dismissed by tapping outside. When its listener fires, this
     * whole rebate dialog is dismissed.
     */
    fun showErrorMsgBackPage(msg: String) {
        KuDialogHelper.showAndBlock(DialogMessage(msg)) { activity ->
            val dialog = SimpleMessageDialog(activity)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setListener {
                dismiss()
            }
            dialog
        }
    }

    /**
     * Only resumes polling. It does nothing until setPollingTimer has created the timer in
     * createOrderSuccess.
     */
    fun donePayment() {
        startPolling()
    }

    /**
     * Builds a non-cancelable loading overlay with an animated image loaded by Glide. stopPolling
     * and dismissLoading hide it.
     */
    private fun initLoadingDialog() {
        context?.let { context ->
            val dialog = Dialog(context, R.style.customDialogStyle)
            dialog.setContentView(R.layout.dialog_otp_loading)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val imageView = dialog.findViewById<AppCompatImageView>(R.id.imgLoading)
            Glide.with(context)
                .load(R.drawable.new_loading)
                .into(imageView)
            loadingDialog = dialog
        } ?: run {
            Constant.LOGGER.debug("getContext null : initLoadingDialog")
            dismiss()
        }
    }

    /**
     * Order matters: the polling timer must exist before startPolling runs. setTimer creates
     * limitTimer only when remainSeconds > 0, otherwise limitTimer?.start() does nothing.
     */
    fun createOrderSuccess(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        setPollingTimer()
        setTimer(response)
        limitTimer?.start()
        startPolling()
    }

    /**
     * Resets the shared views first: red time icon, red status colour, hidden status icon and
     * tips. Each branch then turns on only what it needs. A dealType outside the listed values
     * leaves this reset state on screen while polling continues.
     */
    fun doPollingProcess(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        Constant.LOGGER.debug("doPollingProcess:{}", response.dealType)

        tvAmount?.let {
            // Truncates toward zero before formatting, e.g. 1234.99 becomes 1234.
            val str = response.withdrawalAmount.setScale(0, RoundingMode.DOWN)
            it.text = String.format(
                getString(R.string.deposit_rebate_deposit_point, str)
            )
        }

        imgStatus?.let {
            Glide.with(this)
                .load(R.drawable.svg_ic_icon_time_red)
                .into(it)
        }
        tvStatusTip?.setTextColor(
            ContextCompat.getColor(
                AppApplication.applicationContext,
                R.color.color_FF3B30
            )
        )
        imgStatus?.visibility = View.GONE
        tvStatusTip?.visibility = View.GONE
        tvTip?.visibility = View.GONE
        // The type8 group is hidden for every other dealType, so it disappears as soon as the
        // order leaves state 8.
        if (response.dealType != 8) {
            type8?.visibility = View.GONE
        }
        when (response.dealType) {
            2, 4 -> type2(response)
            3 -> type3(response)
            5 -> type5(response)
            6 -> {
                // Needs both a positive remainSeconds and a countdown that has not finished, e.g.
                // remainSeconds 0 gives the failure view. This path does not stop polling.
                if(response.remainSeconds > 0 && !timeout) type6(response) else {
                    showDepositFailView(R.string.deposit_rebate_error1)
                }
            }
            7 -> type7(response)
            8 -> type8(response)
            9 -> type9(response)
            99 -> type99(response)
        }
    }

    /**
     * Stops polling, marks the last step, which also cancels the countdown, and shows the failure
     * view with error3.
     */
    private fun type9(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        stopPolling()
        selectStatus(3)
        showDepositFailView(R.string.deposit_rebate_error3)
    }

    /**
     * Same end state as type9, with the withdrawal-specific error99 message.
     */
    private fun type99(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        stopPolling()
        selectStatus(3)
        showDepositFailView(R.string.withdrawals_rebate_error99)
    }

    /**
     * Restarts the countdown from the fresh remainSeconds and selects step 2. The check-order text
     * is plain, or HTML with the bonus text formatted with bonusExpireTime when
     * levelTypeEnableBonus is set. Requires rebateWithdrawalSetting in KuCache to be non-null.
     */
    private fun type8(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        if(response.remainSeconds > 0 && !timeout) {
            // The old countdown is cancelled before a new one is built, otherwise two timers would
            // write to tvMatchTime.
            limitTimer?.cancel()
            limitTimer = null
            setTimer(response)
            limitTimer?.start()
            selectStatus(2)
            type8?.visibility = View.VISIBLE
            tvMatchTimeTitle?.text = AppApplication.applicationContext.getText(R.string.deposit_rebate_time_confirm)
            tvCheckOrder?.text = if (KuCache.getInstance().rebateWithdrawalSetting!!.levelTypeEnableBonus) {
                Html.fromHtml(AppApplication.applicationContext.getString(R.string.withdrawals_check_order) + AppApplication.applicationContext.getString(R.string.withdrawals_check_order_bonus, KuCache.getInstance().rebateWithdrawalSetting!!.bonusExpireTime))
            } else {
                AppApplication.applicationContext.getString(R.string.withdrawals_check_order)
            }
        } else {
            showDepositFailView(R.string.deposit_rebate_error1)
        }
    }

    /**
     * Like type8, it restarts the countdown from the response, but it selects step 1 and shows the
     * status icon with the process-order tip.
     */
    private fun type7(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        if(response.remainSeconds > 0 && !timeout) {
            limitTimer?.cancel()
            limitTimer = null
            setTimer(response)
            limitTimer?.start()
            selectStatus(1)
            imgStatus?.visibility = View.VISIBLE
            tvMatchTimeTitle?.text = AppApplication.applicationContext.getText(R.string.deposit_rebate_time_valid)
            tvTip?.text = AppApplication.applicationContext.getText(R.string.deposit_rebate_process_order)
            tvTip?.visibility = View.VISIBLE
        } else {
            showDepositFailView(R.string.deposit_rebate_error1)
        }
    }

    /**
     * Step 0 with the match timer visible. Unlike type5, it replaces the countdown with one built
     * from this response.
     */
    private fun type6(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        limitTimer?.cancel()
        limitTimer = null
        //剩餘時間 > 0 代表進入匹配訂單狀態並開始計時; <= 0 代表已超過時間
        setTimer(response)
        limitTimer?.start()
        selectStatus(0)
        imgStatus?.visibility = View.VISIBLE
        groupMatchTime?.visibility = View.VISIBLE
        // A bias of 0 moves tvAmountTitle to the start edge while the match timer is showing. The
        // other views use 0.5 to centre it.
        tvAmountTitle?.let {
            val set = ConstraintSet()
            val view = clRebateLayout
            set.clone(view)
            set.connect(ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setHorizontalBias(it.id, 0f)
            set.applyTo(view)
        }
        tvMatchTimeTitle?.text = AppApplication.applicationContext.getText(R.string.deposit_rebate_time_match)
        tvTip?.text = AppApplication.applicationContext.getText(R.string.deposit_rebate_match_order)
        tvTip?.visibility = View.VISIBLE

        tvAmount?.let {
            val str = response.withdrawalAmount.setScale(0, RoundingMode.DOWN)
            it.text = String.format(
                getString(R.string.deposit_rebate_deposit_point, str)
            )
        }
    }

    /**
     * Step 0 without a timer. limitTimer is left alone, so a countdown started earlier keeps
     * running and can still fire onFinish.
     */
    private fun type5(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        selectStatus(0)
        tvTip?.text = getString(R.string.deposit_rebate_prepare_order)
        groupMatchTime?.visibility = View.GONE
        tvAmountTitle?.let {
            val set = ConstraintSet()
            val view = clRebateLayout
            set.clone(view)
            set.connect(ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setHorizontalBias(it.id, 0.5f)
            set.applyTo(view)
        }
        imgStatus?.visibility = View.VISIBLE
        tvTip?.visibility = View.VISIBLE

        tvAmount?.let {
            val str = response.withdrawalAmount.setScale(0, RoundingMode.DOWN)
            it.text = String.format(
                getString(R.string.deposit_rebate_deposit_point, str)
            )
        }
    }

    /**
     * The only green success view. It stops polling, marks the last step, shows the type6 group
     * and swaps in the check icon.
     */
    private fun type3(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        stopPolling()
        selectStatus(3)
        type6?.visibility = View.VISIBLE
        imgStatus?.let {
            Glide.with(this)
                .load(R.drawable.svg_ic_icon_withdraw_check)
                .into(it)
        }
        groupMatchTime?.visibility = View.GONE
        tvAmountTitle?.let {
            val set = ConstraintSet()
            val view = clRebateLayout
            set.clone(view)
            set.connect(ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setHorizontalBias(it.id, 0.5f)
            set.applyTo(view)
        }
        tvStatusTip?.text = AppApplication.applicationContext.getText(R.string.deposit_rebate_success)
        tvStatusTip?.setTextColor(
            ContextCompat.getColor(
                AppApplication.applicationContext,
                R.color.color_61ad26
            )
        )
        tvStatusTip?.visibility = View.VISIBLE
        tvTip?.visibility = View.GONE
    }

    /**
     * Handles dealType 2 and 4 with the same terminal failure as error1.
     */
    private fun type2(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        stopPolling()
        selectStatus(3)
        showDepositFailView(R.string.deposit_rebate_error1)
    }

    /**
     * Clears the first three indicators before selecting one. imgStates3 is never cleared, so once
     * the last step is selected it stays selected. Any value outside 0..3 just clears the first
     * three.
     */
    private fun selectStatus(states: Int) {
        imgStates0?.isSelected = false
        imgStates1?.isSelected = false
        imgStates2?.isSelected = false
        when (states) {
            0 -> imgStates0?.isSelected = true
            1 -> imgStates1?.isSelected = true
            2 -> imgStates2?.isSelected = true
            // Cancelling here keeps a running countdown from later calling onFinish and
            // overwriting an ending view with the timeout view.
            3 -> {
                imgStates3?.isSelected = true
                limitTimer?.cancel()
                limitTimer = null
            }
        }
    }

    /**
     * errorMsg is a string resource id whose text is parsed as HTML. This method neither stops
     * polling nor cancels the countdown, so callers that end the order do that themselves.
     */
    private fun showDepositFailView(errorMsg: Int) {
        imgStatus?.let {
            Glide.with(this)
                .load(R.drawable.svg_ic_icon_withdraw_wrong)
                .into(it)
        }
        tvTip?.text = Html.fromHtml(getString(errorMsg))
        tvStatusTip?.text = AppApplication.applicationContext.getText(R.string.withdrawals_rebate_fail)
        groupMatchTime?.visibility = View.GONE
        tvAmountTitle?.let {
            val set = ConstraintSet()
            val view = clRebateLayout
            set.clone(view)
            set.connect(ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setHorizontalBias(it.id, 0.5f)
            set.applyTo(view)
        }
        imgStatus?.visibility = View.VISIBLE
        tvStatusTip?.visibility = View.VISIBLE
        tvTip?.visibility = ConstraintLayout.VISIBLE
    }

    private fun showLoading() {
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Exceptions from the timer are logged and swallowed, and a null timer makes this a no-op.
     */
    fun startPolling() {
        try {
            pollingTimer?.startPolling()
        } catch (e: Exception) {
            Constant.LOGGER.debug("startPolling:{}", e.message)
        }
    }

    /**
     * The loading overlay is dismissed even when stopping the timer throws.
     */
    fun stopPolling() {
        try {
            pollingTimer?.stopPolling()
        } catch (e: Exception) {
            Constant.LOGGER.debug("stopPolling:{}", e.message)
        }
        dismissLoading()
    }

    /**
     * Each polling tick fetches the same transaction again, and the result comes back through
     * getOrder into doPollingProcess. The interval comes from KuCache's rebateWithdrawalSetting,
     * which must be non-null.
     */
    fun setPollingTimer() {
        pollingTimer = WithdrawalPollingTimer(object : WithdrawalPollingTimer.OnTimerListener {
            override fun order() {
                transactionNumber?.let {
                    presenter.getMemberWithdrawalLogRebateByTransactionNumber(it)
                }
            }
        })
        pollingTimer?.setPollingTime(KuCache.getInstance().rebateWithdrawalSetting!!.pollingTime)
    }

    /**
     * Runs for remainSeconds × 1000 + 250 ms with a tick every second, e.g. 90 s gives 90250 ms.
     * When remainSeconds ≤ 0 nothing is assigned and limitTimer keeps its previous value, which is
     * why type6/7/8 set it to null first.
     */
    fun setTimer(response: GetMemberWithdrawalLogRebateByTransactionNumberResp) {
        limitedTime = response.remainSeconds
        if(limitedTime > 0) {
            limitTimer = object: CountDownTimer((limitedTime * 1000 + 250).toLong(), DateUtils.SECOND_IN_MILLIS) {
                // Counts whole seconds independently of millisUntilFinished. With 90 the first
                // tick shows 1 and 30 (90/60, 90%60), then decreases by one per tick.
                var time = limitedTime
                override fun onTick(millisUntilFinished: Long) {
                    timeout = false
                    tvMatchTime?.text = String.format(
                        AppApplication.applicationContext.getString(R.string.deposit_otp_sec),
                        (time / 60), (time % 60)
                    )
                    time--
                }

                override fun onFinish() {
                    Constant.LOGGER.debug("limitTimer timeout : onFinish")
                    // Only acts while the fragment still has a context. It shows the timeout
                    // failure but leaves polling running, and later 6/7/8 responses then fail
                    // because of the timeout flag.
                    context?.let {
                        setTimeOutView()
                        timeout = true
                    } ?: run {
                        Constant.LOGGER.debug("getContext null : onFinish")
                    }
                }
            }
        }
    }

    /**
     * Also hides the type8 group, which showDepositFailView leaves untouched.
     */
    fun setTimeOutView() {
        showDepositFailView(R.string.deposit_rebate_error1)
        type8?.visibility = View.GONE
    }

    /**
     * Calls pollingTimer.stopPolling directly rather than the stopPolling wrapper, so exceptions
     * here are not caught.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        limitTimer?.cancel()
        pollingTimer?.stopPolling()
        KuAppStateUtilKt.instance.removeQueue(javaClass)
    }

    /**
     * The listener is skipped only when the host is a MainActivityKt that is finishing or
     * destroyed. Any other host always gets the event. super runs last.
     */
    override fun onDismiss(dialog: DialogInterface) {
        var isActivityAlive = true
        if (activity is MainActivityKt) {
            (activity as MainActivityKt).apply {
                if (isFinishing || isDestroyed) {
                    isActivityAlive = false
                }
                Constant.LOGGER.warn("activity isFinishing: {}, isDestroyed: {}", isFinishing, isDestroyed)
            }
        }
        if (isActivityAlive) listener?.onDismissEvent()
        super.onDismiss(dialog)
    }

    interface OnDismissListener {
        fun onDismissEvent()
    }

    /**
     * Passing null removes the listener, so onDismiss then notifies nobody.
     */
    fun setDismissEvent(listener: OnDismissListener?){
        this.listener = listener
    }

    companion object {
        @JvmStatic
        fun getInstance(bundle: Bundle): WithdrawalRebatePollingDialogFragment {
            val fragment = WithdrawalRebatePollingDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
