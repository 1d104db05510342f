/*
 * Runs a multi-step bank deposit dialog: the user enters a bank account and secret, submit creates
 * an order through the presenter, and a polling timer then fetches that order again and again.
 * Each fetched order goes through doPollingProcess, whose status picks the single panel shown by
 * showAndResetLayout and the step marked by selectStatus. Statuses that wait for user input stop
 * polling, and the next submit sends the request that doSubmit matches to the stored orderResp
 * status. setTimer builds both the countdown and the polling timer from the transfer settings, so
 * it must run before createOrderSuccess, or the calls to start them do nothing. setRule and
 * setDefaultRule set the input limits that doSubmit checks before an order exists.
 */
package net.ku.ku.activity.deposit.dialogFragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.math.BigDecimal
import java.math.RoundingMode

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.AccListAdapter
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.data.api.request.CreateOrderReq
import net.ku.ku.data.api.request.GetOrderReq
import net.ku.ku.data.api.request.ResetOTPReq
import net.ku.ku.data.api.request.UpdateAccountInfoReq
import net.ku.ku.data.api.request.UpdateCaptchaTextReq
import net.ku.ku.data.api.request.UpdateIDNumberReq
import net.ku.ku.data.api.request.UpdateLoginOTPReq
import net.ku.ku.data.api.request.UpdateOTPReq
import net.ku.ku.data.api.request.UpdateSelectedAccountNumberReq
import net.ku.ku.data.api.response.GetInstantTransferBankRuleResp
import net.ku.ku.data.api.response.GetInstantTransferSettingResp
import net.ku.ku.data.api.response.OrderResp
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.value.Constant

/**
 * Holds at most one order in orderResp. While it is null, submit creates an order. Once it is set,
 * submit answers whatever status that order currently has.
 */
class BankOTPDialogFragment : BaseDepositDialogFragment() {
    private val presenter = DepositBankOTPFragmentPresenter(this)
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    private var isTest = false

    /**
     * Makes sure the countdown starts only on the first createOrderSuccess, so a later success
     * call does not restart it.
     */
    private var isStartTimer = false
    /**
     * Set once in onCreate from the "Amt" argument and cut to a whole number. It is sent with
     * CreateOrderReq and shown in tvAmount.
     */
    private var amt: BigDecimal = BigDecimal.ZERO

    private var bankCodeId: String? = null
    /**
     * Null until createOrderSuccess. After that, each polled response replaces it. Its status
     * picks the branch in doSubmit, and its payNumber goes into every follow-up request and every
     * polling fetch.
     */
    private var orderResp: OrderResp? = null
    /**
     * Length of the countdown in seconds, taken from setTimer. It is also sent with
     * CreateOrderReq, so an order created before setTimer runs carries 0.
     */
    private var limitedTime = 0
    private var deleteTime = 0
    private var pollingTimer: DepositPollingTimer? = null
    /**
     * Starts true, so the secret field is masked when the view is first built.
     */
    private var isMask = true //密碼遮罩
    /**
     * Minimum lengths taken from the bank rule. doSubmit refuses to create an order when the
     * account or secret is shorter. With the default 0, any length passes until a rule arrives.
     */
    private var minAcc = 0
    private var minSec = 0

    /**
     * Set through setDismissEvent and called from onDismiss unless the host MainActivityKt is
     * finishing or destroyed.
     */
    private var listener: OnDismissListener? = null

    interface OnDismissListener {
        fun onDismissEvent()
    }

    /**
     * Each view is found through the findViewF delegate and typed as nullable. Every use goes
     * through a safe call, so a null lookup skips the update instead of throwing.
     */
    private val rlBack: RelativeLayout? by findViewF(R.id.rlBack)
    private val btnSubmit: AppCompatButton? by findViewF(R.id.btnSubmit)
    private val edtAccount: EditText? by findViewF(R.id.edtAccount)
    private val edtSec: EditText? by findViewF(R.id.edtSec)
    private val edtOTP: EditText? by findViewF(R.id.edtOTP)
    private val edtCaptcha: EditText? by findViewF(R.id.edtCaptcha)
    private val tvTitleName: TextView? by findViewF(R.id.tvTitleName)
    private val tvQrCodeTips: AppCompatTextView? by findViewF(R.id.tvQrCodeTips)
    private val tvOtpTip: AppCompatTextView? by findViewF(R.id.tvOtpTip)
    private val tvAmount: AppCompatTextView? by findViewF(R.id.tvAmount)
    private val tvLoggingTip: AppCompatTextView? by findViewF(R.id.tvLoggingTip)
    private val tvOTPMessage: AppCompatTextView? by findViewF(R.id.tvOTPMessage)
    private val tvStatusTip: AppCompatTextView? by findViewF(R.id.tvStatusTip)
    private val tvMessageTipsOnly: AppCompatTextView? by findViewF(R.id.tvMessageTipsOnly)
    private val tvStatusTip2: AppCompatTextView? by findViewF(R.id.tvStatusTip2)
    private val tvCaptchaTips: TextView? by findViewF(R.id.tvCaptchaTips)
    private val tvPayNumber: TextView? by findViewF(R.id.tvPayNumber)
    private val tvCreateTime: TextView? by findViewF(R.id.tvCreateTime)
    private val tvOTPTips: TextView? by findViewF(R.id.tvOTPTips)
    private val tvSecond: KuDrawableTextView? by findViewF(R.id.tvSecond)
    private val tvQrCodeTitle: KuDrawableTextView? by findViewF(R.id.tvQrCodeTitle)
    private val llInputOTP: LinearLayout? by findViewF(R.id.llInputOTP)
    private val llStatus: LinearLayout? by findViewF(R.id.llStatus)
    private val llQRCode: LinearLayout? by findViewF(R.id.llQRCode)
    private val lliPay: LinearLayout? by findViewF(R.id.lliPay)
    private val llSelectAcc: LinearLayout? by findViewF(R.id.llSelectAcc)
    /**
     * llInputCaptcha and rlPayNumber are ConstraintLayout Groups. Setting their visibility shows
     * or hides every view the group references.
     */
    private val llInputCaptcha: Group? by findViewF(R.id.llInputCaptcha)
    private val llLogging: LinearLayout? by findViewF(R.id.llLogging)
    private val rlPayNumber: Group? by findViewF(R.id.rlPayNumber)
    private val rGroup: RadioGroup? by findViewF(R.id.rGroup)
    private val imgBank: AppCompatImageView? by findViewF(R.id.imgBank)
    private val imgStatus: AppCompatImageView? by findViewF(R.id.imgStatus)
    private val ivQrCode: AppCompatImageView? by findViewF(R.id.ivQrCode)
    private val imgCaptcha: AppCompatImageView? by findViewF(R.id.imgCaptcha)
    private val imgStates0: AppCompatImageView? by findViewF(R.id.imgStates0)
    private val imgStates1: AppCompatImageView? by findViewF(R.id.imgStates1)
    private val imgStates2: AppCompatImageView? by findViewF(R.id.imgStates2)
    private val rvAccList: RecyclerView? by findViewF(R.id.rvAccList)
    private val imgMask: AppCompatImageView? by findViewF(R.id.imgMask) //個網賬號密碼 密码遮罩
    private val llBindBookID: LinearLayout? by findViewF(R.id.llBindBookID)
    private val edtBindBookID: EditText? by findViewF(R.id.edtBindBookID)
    private val edtBindOTP: EditText? by findViewF(R.id.edtBindOTP)
    private val tvTypeErrorTip: AppCompatTextView? by findViewF(R.id.tvTypeErrorTip)

    /**
     * True only for BANK_BIDV, BANK_ACB and BANK_VPB. showAndResetLayout uses it to keep the
     * captcha image and captcha tips hidden for these banks, whichever panel is shown.
     */
    private fun isBankTipsVisibility(bankCode: String?): Boolean {
        return bankCode == BANK_BIDV || bankCode == BANK_ACB || bankCode == BANK_VPB
    }

    /**
     * Cancels the countdown and polling so neither can touch views after they are gone. It also
     * removes any task queued in onActivityCreated under this class key.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        limitTimer?.cancel()
        pollingTimer?.stopPolling()
        KuAppStateUtilKt.instance.removeQueue(this::class.java)
    }

    /**
     * Null until setTimer runs, so the earlier start, cancel and onDestroyView calls do nothing
     * before then.
     */
    private var limitTimer: CountDownTimer? = null
    /**
     * A modal spinner built in initView. doSubmit shows it; dismissLoading and stopPolling hide
     * it.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Set only by the countdown's onFinish. From then on, a click on submit dismisses the dialog
     * instead of sending anything.
     */
    private var timeout = false

    /**
     * The style is set in the constructor so it is in place before the framework creates the
     * dialog.
     */
    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_DepositDialog)
    }

    /**
     * The rule and setting fetches are queued with KuAppStateUtilKt under this class and the
     * "onActivityCreated" tag rather than called directly. initView can read bankCodeId here
     * because onCreate has already parsed the arguments.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        KuAppStateUtilKt.instance.addQueue(
            {
                presenter.getInstantTransferBankRule()
                presenter.getInstantTransferSetting()
            },
            this::class.java,
            "onActivityCreated"
        )
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // Falls back to "0" when "Amt" is missing. A value that is present but not numeric
            // makes the BigDecimal constructor throw NumberFormatException.
            val amtString = this.getString("Amt","0")
            val amount = BigDecimal(amtString)
            // Truncates toward zero. For example, "123.9" becomes 123 and "-1.5" becomes -1.
            amt = amount.setScale(0, RoundingMode.DOWN)
            bankCodeId = this.getString("BankCodeID")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bank_otp, container, false)
    }

    /**
     * The loading dialog is built first because initLoadingDialog dismisses the fragment when
     * there is no context. The remaining setup reads bankCodeId to size the OTP field, hide
     * bank-specific choices and load the bank logo.
     */
    private fun initView() {
        initLoadingDialog()
        rlBack?.setOnClickListener {
            dismiss()
        }
        tvTitleName?.text = ""
        btnSubmit?.run {
            // Submit clicks go through ClickUtil with the default network check. Before that,
            // doBeforeNetwork catches the timed-out state: it dismisses the dialog and returns
            // false rather than deferring to the default check. mainEvent then runs doSubmit.
            setCustomClickListener(
                ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                    override fun doBeforeNetwork(v: View): Boolean {
                        if (timeout) {
                            dismiss()
                            return false
                        }
                        if (isTest) {
                            createOrderSuccess(
                                OrderResp().apply {
                                    status = 37
                                    payNumber = "P1161628030372675585"
                                    bankCodeID = "10282"
                                    createTime = "2021-08-10 09:53:44"
                                    limitedTime = 5 * 60
                                    message = "test 123"
                                }
                            )
                            return false
                        }
                        return super.doBeforeNetwork(v)
                    }

                    override fun mainEvent(v: View) {
                        doSubmit()
                    }
                }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)
            )
        }
        // Marks the first of the three step indicators before any order exists.
        selectStatus(0)

        val keyboardShowListener = KeyboardShowListener()
        edtAccount?.onFocusChangeListener = keyboardShowListener
        edtSec?.onFocusChangeListener = keyboardShowListener

        //MBB OTP需求8碼
        val maxLength = if (bankCodeId == BANK_MBB) 8 else 7
        // The same 7 or 8 limit is reused for the captcha field. Status 37 later narrows the OTP
        // field to 6, and doSubmit restores this limit afterwards.
        edtOTP?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        edtOTP?.run {
            onFocusChangeListener = keyboardShowListener
            addTextChangedListener(object : TextWatcher {
                // Reads the field text, not s. While the OTP panel is visible, 1 to 5 characters
                // show an error tip unless the order status is 37, and submit is enabled only from
                // 6 characters. For example, "12345" shows the tip and disables submit; "123456"
                // hides the tip and enables it. When the panel is hidden, any edit enables submit.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (llInputOTP?.visibility == View.VISIBLE) {
                        val input = edtOTP?.text?.toString() ?: return
                        tvOTPTips?.run {
                            if (input.isNotEmpty() && input.length < 6 && orderResp?.status != 37) {
                                setText(R.string.deposit_otp_tip_otp_input_error)
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }
                        btnSubmit?.run {
                            isEnabled = input.length >= 6
                        }
                    } else {
                        btnSubmit?.run {
                            isEnabled = true
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

            })
        }

        edtCaptcha?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        edtCaptcha?.run {
            onFocusChangeListener = keyboardShowListener

            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Follows the same 6-character threshold as the OTP field but shows no error
                    // tip. If the captcha panel is hidden, any edit enables submit.
                    val input = edtCaptcha?.text ?: return
                    if (llInputCaptcha?.visibility == View.VISIBLE) {
                        btnSubmit?.run {
                            isEnabled = input.length >= 6
                        }
                    } else {
                        btnSubmit?.run {
                            isEnabled = true
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

            })
        }

        edtBindBookID?.onFocusChangeListener = keyboardShowListener
        edtBindOTP?.onFocusChangeListener = keyboardShowListener

        tvQrCodeTips?.textOfHtml(R.string.deposit_otp_qrcdoe_tips)
        // For these banks the radio choice and its tip are hidden and the check is cleared.
        // getSelectedOpt returns a fixed option for them, whatever the radio group holds.
        when (bankCodeId) {
            BANK_TCB,
            BANK_DAB,
            BANK_VTB,
            BANK_BIDV,
            BANK_VPB,
            BANK_TPB,
            BANK_HBD -> {
                rGroup?.visibility = View.GONE
                tvOtpTip?.visibility = View.GONE
                rGroup?.clearCheck()
            }
        }
        tvAmount?.run {
            // Shows the truncated amount followed by three zeros. For example, an Amt of "50.9" is
            // shown as 50000.
            textOfHtml(String.format(AppApplication.applicationContext.getString(R.string.deposit_bank_otp_amt), "${amt}000"))
        }
        imgBank?.let {
            // The logo resource is found by name. For example, bankCodeId "1004" looks up
            // btn_rmb_bank_1004 among the drawables.
            Glide.with(this@BankOTPDialogFragment)
                .load(WithdrawalsFragmentKt.getResourceId("btn_rmb_bank_${bankCodeId}", R.drawable::class.java))
                .into(it)
        }
        // Clears focus from the secret field first, then flips isMask and reapplies the
        // transformation.
        imgMask?.setOnClickListener {
            edtSec?.clearFocus()
            isMask = !isMask
            checkPasswordMask()
        }
        checkPasswordMask()
    }

    /**
     * PasswordTransformationMethod hides the characters. HideReturnsTransformationMethod shows the
     * secret as plain text.
     */
    private fun checkPasswordMask() {
        if (isMask) {
            imgMask?.setImageResource(R.drawable.svg_icon_pwoff)
            edtSec?.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            imgMask?.setImageResource(R.drawable.svg_icon_pwon)
            edtSec?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    /**
     * The dialog cannot be cancelled by back press or by an outside touch, so it stays up until
     * dismissLoading or stopPolling closes it. Without a context there is nothing to build, so the
     * fragment dismisses itself.
     */
    private fun initLoadingDialog() {
        context?.let { context ->
            loadingDialog = Dialog(context, R.style.customDialogStyle).apply {
                setContentView(R.layout.dialog_otp_loading)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                val iv: AppCompatImageView = findViewById(R.id.imgLoading)

                Glide.with(context)
                    .load(R.drawable.new_loading)
                    .into(iv)
            }
        } ?: run {
            Constant.LOGGER.debug("getContext null : initLoadingDialog")
            dismiss()
        }

    }

    /**
     * Goes through every rule, so when several rules match bankCodeId the last one wins. With no
     * match, the earlier limits stay in place. Each field's filter array is replaced by a length
     * cap plus a regex filter. That filter tests only the inserted chunk: it returns null to
     * accept it or "" to drop it. For example, pasting "ab1" under a digits-only pattern drops the
     * whole paste.
     */
    fun setRule(data: List<GetInstantTransferBankRuleResp>) {
        Constant.LOGGER.debug("bankCodeId:$bankCodeId")
        data.forEach {
            if (bankCodeId == it.bankCodeID) {
                minAcc = it.accountMinLenght
                minSec = it.specialMinLenght

                edtAccount?.filters = arrayOf(
                    InputFilter.LengthFilter(it.accountMaxLenght),
                    InputFilter { source, _, _, _, _, _ ->
                        if (KuRegexUtil.getMatches(it.accountRegularExpression, source.toString()))
                            null else ""
                    }
                )
                edtSec?.filters = arrayOf(
                    InputFilter.LengthFilter(it.specialMaxLenght),
                    InputFilter { source, _, _, _, _, _ ->
                        if (KuRegexUtil.getMatches(it.specialRegularExpression, source.toString()))
                            null else ""
                    }
                )
            }
        }
    }

    /**
     * Applies the given rule with no bank check, using the same length cap and regex filters as
     * setRule and replacing any earlier filters.
     */
    fun setDefaultRule(defaultRule: GetInstantTransferBankRuleResp) {
        minAcc = defaultRule.accountMinLenght
        minSec = defaultRule.specialMinLenght

        edtAccount?.filters = arrayOf(
            InputFilter.LengthFilter(defaultRule.accountMaxLenght),
            InputFilter { source, _, _, _, _, _ ->
                if (KuRegexUtil.getMatches(defaultRule.accountRegularExpression, source.toString()))
                    null else ""
            }
        )
        edtSec?.filters = arrayOf(
            InputFilter.LengthFilter(defaultRule.specialMaxLenght),
            InputFilter { source, _, _, _, _, _ ->
                if (KuRegexUtil.getMatches(defaultRule.specialRegularExpression, source.toString()))
                    null else ""
            }
        )
    }

    /**
     * Returns without doing anything if either field is missing. The account and secret are
     * encoded as Base64 of their default UTF-8 bytes with NO_WRAP, so the result has no line
     * breaks.
     */
    private fun doSubmit() {
        val acc = edtAccount?.text?.toString() ?: return
        val pwd = edtSec?.text?.toString() ?: return

        val accBase64 = Base64.encodeToString(acc.toByteArray(), Base64.NO_WRAP)
        val pwdBase64 = Base64.encodeToString(pwd.toByteArray(), Base64.NO_WRAP)

        // Picks the request from the stored order's status. showLoading runs after every branch,
        // including statuses that have no branch here.
        when {
            orderResp != null -> {
                when (orderResp?.status) {
                    3 -> {
                        // Sends the account number already held in orderResp.selectedAccNo,
                        // together with the pay number.
                        presenter.updateSelectedAccountNumber(
                            UpdateSelectedAccountNumberReq(
                                orderResp?.payNumber,
                                orderResp?.selectedAccNo
                            )
                        )
                    }
                    31 -> {
                        // An empty string is sent if the field text is null. The field is cleared
                        // after the request is built.
                        val captcha = edtCaptcha?.text?.toString() ?: ""
                        presenter.updateCaptchaText(
                            UpdateCaptchaTextReq(
                                orderResp?.payNumber,
                                captcha
                            )
                        )
                        edtCaptcha?.setText("")
                    }
                    35 -> {
                        // The bind OTP is passed before the book ID. Both fields are cleared once
                        // the request is built.
                        presenter.updateIDNumber(
                            UpdateIDNumberReq(
                                orderResp?.payNumber,
                                edtBindOTP?.text.toString(),
                                edtBindBookID?.text.toString()
                            )
                        )
                        edtBindBookID?.setText("")
                        edtBindOTP?.setText("")
                    }
                    37 -> {
                        presenter.updateLoginOTP(
                            UpdateLoginOTPReq(
                                orderResp?.payNumber ?: "",
                                edtOTP?.text?.toString() ?: "",
                                0
                            )
                        )
                        edtOTP?.setText("")

                        // Brings back the 7 or 8 character OTP limit after the 6-character limit
                        // that status 37 set in doPollingProcess.
                        val maxLength = if (bankCodeId == BANK_MBB) 8 else 7
                        edtOTP?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
                    }
                    102, 103 -> {
                        // Resends new Base64 credentials with the current option and then clears
                        // both fields, just as when an order is created.
                        presenter.updateAccountInfo(
                            UpdateAccountInfoReq(
                                orderResp?.payNumber,
                                accBase64,
                                pwdBase64,
                                getSelectedOpt()
                            )
                        )
                        edtAccount?.setText("")
                        edtSec?.setText("")
                    }
                    5, 51 -> {
                        val otp = edtOTP?.text?.toString() ?: ""
                        presenter.updateOTP(
                            UpdateOTPReq(
                                orderResp?.payNumber,
                                otp,
                                0
                            )
                        )
                        edtOTP?.setText("")
                    }
                    108 -> {
                        // The two reset requests differ only in the second argument: 2 for status
                        // 108 and 0 for status 104.
                        presenter.resetOTP(ResetOTPReq(orderResp?.payNumber, 2))
                    }
                    104 -> {
                        presenter.resetOTP(ResetOTPReq(orderResp?.payNumber, 0))
                    }
                }
            }
            else -> {
                // Lengths are checked only before an order exists. For example, with minAcc 6 an
                // account of "abc" shows tvLoggingTip and returns before showLoading, and the
                // inputs are kept.
                if (acc.length < minAcc || pwd.length < minSec) {
                    tvLoggingTip?.visibility = View.VISIBLE
                    return
                }
                presenter.createOrder(
                    CreateOrderReq(
                        bankCodeId,
                        amt,
                        accBase64,
                        pwdBase64,
                        getSelectedOpt(),
                        limitedTime
                    )
                )
                // The fields are cleared only after the request has been built, so the typed
                // credentials do not stay on screen.
                edtAccount?.setText("")
                edtSec?.setText("")
            }
        }
        showLoading()
    }

    /**
     * Stores the new order and shows its pay number and creation time. It hides the login panel
     * and submit button, starts the countdown only once, and starts polling. Both timers exist
     * only after setTimer has run.
     */
    fun createOrderSuccess(orderResp: OrderResp) {
        tvPayNumber?.run {
            text = orderResp.payNumber
        }
        tvCreateTime?.run {
            text = orderResp.createTime
        }
        rlPayNumber?.run {
            visibility = View.VISIBLE
        }
        this.orderResp = orderResp
        llLogging?.visibility = View.GONE
        btnSubmit?.visibility = View.GONE
        if (!isStartTimer) {
            limitTimer?.start()
            isStartTimer = true
        }
        if (isTest) {
            doPollingProcess(orderResp)
        } else {
            startPolling()
        }
    }

    /**
     * Stores the response, then shows submit again; branches that need no button hide it again.
     * Branches that wait for user input call stopPolling, which also dismisses the loading dialog.
     * The other branches keep polling. A status with no branch only stores the order and shows the
     * button.
     */
    fun doPollingProcess(orderResp: OrderResp) {
        this.orderResp = orderResp
        btnSubmit?.visibility = View.VISIBLE
        Constant.LOGGER.debug("doPollingProcess:{}", orderResp.status)
        when (orderResp.status) {
            // Stays on the first step indicator; polling continues and the loading dialog stays
            // up.
            1, 2 -> {
                selectStatus(0)
            }
            3 -> {
                stopPolling()
                tvSecond?.visibility = View.VISIBLE
                selectStatus(1)
                // With exactly one account the OTP panel is shown. Otherwise, including an empty
                // list, the account list is shown. Either way the next submit sends the update
                // that selects the account.
                if (orderResp.accountNumberList.size == 1) {
                    llInputOTP?.let { showAndResetLayout(it) }
                } else {
                    showAccList()
                }
            }
            31 -> {
                stopPolling()
                selectStatus(1)
                // Shows the captcha panel. The captcha image arrives as a Base64 string, and Glide
                // is given the decoded bytes.
                llInputCaptcha?.let { showAndResetLayout(it) }
                tvSecond?.visibility = View.VISIBLE
                btnSubmit?.setText(R.string.deposit_otp_button_continue)
                context?.let { context ->
                    orderResp.captchaImg?.let { captchaImg ->
                        imgCaptcha?.let {
                            Glide.with(context)
                                .load(Base64.decode(captchaImg, Base64.DEFAULT))
                                .into(it)
                        }
                    }
                }
            }
            // Goes back to the login panel and the first step. For status 103 the server message
            // is used unless it is exactly "", so a null message is also assigned as the tip text.
            // Status 102 always shows the fixed login error.
            102, 103 -> {
                stopPolling()
                llLogging?.let { showAndResetLayout(it) }
                selectStatus(0)
                if (orderResp.status == 103) {
                    if (orderResp.message == "") {
                        tvLoggingTip?.setText(R.string.deposit_otp_tip_login_connect_error)
                    } else {
                        tvLoggingTip?.text = orderResp.message
                    }
                } else {
                    tvLoggingTip?.setText(R.string.deposit_otp_tip_login_error)
                }
                tvLoggingTip?.visibility = View.VISIBLE
                btnSubmit?.setText(R.string.deposit_otp_button_login)
                tvSecond?.visibility = View.GONE
            }
            21 -> {
                dismissLoading()
                btnSubmit?.visibility = View.GONE
                llQRCode?.let { showAndResetLayout(it) }
                selectStatus(1)
                tvSecond?.visibility = View.VISIBLE
                context?.let { context ->
                    orderResp.OTPQRCode?.let { qrCode ->
                        if (qrCode != ivQrCode?.getTag(R.id.ivQrCode)) {
                            ivQrCode?.let {
                                Glide.with(context)
                                    .load(Base64.decode(qrCode, Base64.DEFAULT))
                                    .into(it)
                            }
                        }
                        ivQrCode?.setTag(R.id.ivQrCode, qrCode)
                    }
                }
            }
            // Shows the iPay panel with the button hidden. Polling goes on.
            61 -> {
                dismissLoading()
                btnSubmit?.visibility = View.GONE
                lliPay?.let { showAndResetLayout(it) }
                selectStatus(1)
                tvSecond?.visibility = View.VISIBLE
            }
            33 -> {
                dismissLoading()
                selectStatus(1)
                tvSecond?.visibility = View.VISIBLE
                btnSubmit?.visibility = View.GONE
                tvMessageTipsOnly?.let { showAndResetLayout(it) }
            }
            // Shows the loading dialog over the current panel without changing it. Polling keeps
            // running.
            34, 36 -> {
                showLoading()
                selectStatus(1)
                btnSubmit?.visibility = View.GONE
            }
            // Shows the book ID panel and puts the order's message in tvTypeErrorTip, then waits
            // for the continue click.
            35 -> {
                stopPolling()
                llBindBookID?.let { showAndResetLayout(it) }
                selectStatus(1)
                tvSecond?.visibility = View.VISIBLE
                btnSubmit?.setText(R.string.deposit_otp_button_continue)
                tvTypeErrorTip?.run {
                    text = orderResp.message
                }
            }
            37 -> {
                stopPolling()
                tvSecond?.visibility = View.VISIBLE
                llInputOTP?.let { showAndResetLayout(it) }
                selectStatus(1)
                // The 6-character limit holds only while this status is shown; doSubmit replaces
                // it after sending.
                edtOTP?.filters = arrayOf(InputFilter.LengthFilter(6))
                tvOTPTips?.visibility = View.GONE
                btnSubmit?.setText(R.string.deposit_otp_button_continue)
                tvOTPMessage?.run {
                    textOfHtml(
                        getString(R.string.deposit_otp_tip_otp_message_d).let {
                            // The reference number, when present, is added on a new line in green
                            // inside the HTML message. Otherwise only the base message is shown.
                            if (!orderResp.OTPReferenceNumber.isNullOrEmpty()) {
                                it + "<br><font color=\"#61ad26\">${orderResp.OTPReferenceNumber}</font>"
                            } else {
                                it
                            }
                        }
                    )
                }
                tvOTPMessage?.visibility = View.VISIBLE
            }
            5 -> {
                stopPolling()
                tvSecond?.visibility = View.VISIBLE
                llInputOTP?.let { showAndResetLayout(it) }
                selectStatus(1)
                tvOTPTips?.visibility = View.GONE
                btnSubmit?.setText(R.string.deposit_otp_button_continue)
                if (!orderResp.OTPReferenceNumber.isNullOrEmpty()) {
                    // The prefix depends on the bank, with the reference number appended as plain
                    // text. Without a reference number, message_c is shown instead.
                    val messagePrefix = if (bankCodeId == BANK_TCB) {
                        AppApplication.applicationContext.getString(R.string.deposit_otp_tip_otp_message_a)
                    } else {
                        AppApplication.applicationContext.getString(R.string.deposit_otp_tip_otp_message_b)
                    }
                    tvOTPMessage?.text = messagePrefix + orderResp.OTPReferenceNumber
                } else {
                    tvOTPMessage?.setText(R.string.deposit_otp_tip_otp_message_c)
                }
                tvOTPMessage?.visibility = View.VISIBLE
            }
            51 -> {
                stopPolling()
                llInputOTP?.let { showAndResetLayout(it) }
                selectStatus(1)
                tvSecond?.visibility = View.VISIBLE
                btnSubmit?.setText(R.string.deposit_otp_button_continue)
                // showAndResetLayout has just hidden llQRCode, so it is shown again here next to
                // the OTP panel. tvQrCodeTips keeps the hidden state it copied before this line.
                llQRCode?.visibility = View.VISIBLE
                context?.let { context ->
                    orderResp.OTPQRCode?.let { qrCode ->
                        ivQrCode?.let {
                            Glide.with(context)
                                .load(Base64.decode(qrCode, Base64.DEFAULT))
                                .into(it)
                        }
                    }
                }
                tvQrCodeTitle?.visibility = View.GONE
                tvOTPMessage?.text = if (bankCodeId == BANK_MBB) {
                    AppApplication.applicationContext.getString(R.string.deposit_otp_tip_otp_message_mbb)
                } else {
                    AppApplication.applicationContext.getString(R.string.deposit_otp_tip_otp_message_exb)
                }
                // The server message is shown in tvOTPTips only when it is non-null and non-empty.
                orderResp.message?.let { message ->
                    if (message.isNotEmpty()) {
                        tvOTPTips?.visibility = View.VISIBLE
                        tvOTPTips?.text = message
                    }
                }
                tvOTPMessage?.visibility = View.VISIBLE
            }
            // Shows the status panel with the error icon and a retry label. The next submit sends
            // resetOTP.
            104, 108 -> {
                stopPolling()
                llStatus?.let { showAndResetLayout(it) }
                selectStatus(1)
                tvSecond?.visibility = View.GONE
                imgStatus?.let {
                    Glide.with(this)
                        .load(R.drawable.svg_ic_icon_withdraw_wrong)
                        .into(it)
                }
                btnSubmit?.setText(R.string.deposit_otp_button_retry)
                tvStatusTip?.setText(R.string.deposit_otp_otp_error)
                tvStatusTip?.visibility = View.VISIBLE

            }
            7 -> {
                stopPolling()
                btnSubmit?.visibility = View.GONE
                llStatus?.let { showAndResetLayout(it) }
                imgStatus?.let {
                    Glide.with(this)
                        .load(R.drawable.svg_ic_icon_withdraw_check)
                        .into(it)
                }
                // Step 2 also hides the countdown text and cancels the countdown.
                selectStatus(2)
                tvStatusTip?.setText(R.string.deposit_otp_tip_sucess)

                tvStatusTip?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_00af1d))
                tvStatusTip?.visibility = View.VISIBLE
            }
            107 -> { //流程終止 / 帳戶鎖定
                stopPolling()
                showDepositError(R.string.deposit_otp_tip_account_locked)
            }
            106 -> { //流程終止 / 餘額不足
                stopPolling()
                showDepositError(R.string.deposit_otp_tip_not_enough_balance)
            }
            101 -> { //流程終止
                stopPolling()
                showDepositError(R.string.deposit_otp_tip_error)
            }
            105 -> {
                stopPolling()
                showDepositError(R.string.deposit_otp_tip_otp_error)
            }
        }
    }

    /**
     * Clears all three indicators, then selects one. Step 2 also hides the countdown and cancels
     * it. Any other value leaves all three unselected.
     */
    private fun selectStatus(status: Int) {
        imgStates0?.isSelected = false
        imgStates1?.isSelected = false
        imgStates2?.isSelected = false
        when (status) {
            0 -> imgStates0?.isSelected = true
            1 -> imgStates1?.isSelected = true
            2 -> {
                imgStates2?.isSelected = true
                tvSecond?.visibility = View.GONE
                limitTimer?.cancel()
            }
        }
    }

    /**
     * Hides every panel and tip, then shows only the one passed in; callers set tip visibility
     * after this call. Submit starts disabled for the OTP, captcha and iPay panels, and the text
     * watchers enable it later. The pay number is hidden only for the login panel.
     */
    private fun showAndResetLayout(layout: View) {
        tvOTPMessage?.visibility = View.GONE
        tvStatusTip?.visibility = View.GONE
        tvLoggingTip?.visibility = View.GONE
        tvOTPTips?.visibility = View.GONE
        tvStatusTip2?.visibility = View.GONE
        llLogging?.visibility = View.GONE
        llSelectAcc?.visibility = View.GONE
        llStatus?.visibility = View.GONE
        llInputOTP?.visibility = View.GONE
        llQRCode?.visibility = View.GONE
        llInputCaptcha?.visibility = View.GONE
        lliPay?.visibility = View.GONE
        tvMessageTipsOnly?.visibility = View.GONE
        llBindBookID?.visibility = View.GONE

        layout.visibility = View.VISIBLE

        btnSubmit?.run {
            isEnabled = layout != llInputOTP && layout != llInputCaptcha && layout != lliPay
        }

        llQRCode?.let {
            // tvQrCodeTips copies the QR panel's visibility, so it is visible only when the QR
            // panel is the one being shown.
            tvQrCodeTips?.visibility = it.visibility
        }

        if (layout == llLogging) {
            rlPayNumber?.visibility = View.GONE
        } else {
            rlPayNumber?.visibility = View.VISIBLE
        }

        // Only an order with status 101 and a non-empty message adds that message, rendered as
        // HTML, under the status panel.
        if (layout == llStatus) {
            if (orderResp?.status == 101) {
                if (orderResp?.message.isNullOrEmpty().not()) {
                    tvStatusTip2?.run {
                        textOfHtml(orderResp?.message ?: "")
                    }
                    tvStatusTip2?.visibility = View.VISIBLE
                }
            }
        }

        if (isBankTipsVisibility(bankCodeId)) {
            imgCaptcha?.visibility = View.GONE
            tvCaptchaTips?.visibility = View.GONE
        }
    }

    /**
     * showAndResetLayout must run before the tip is made visible, because it hides all tips.
     * selectStatus(2) stops the countdown, and the submit button stays hidden.
     */
    private fun showDepositError(strRes: Int) {
        imgStatus?.let {
            Glide.with(this)
                .load(R.drawable.svg_ic_icon_withdraw_wrong)
                .into(it)
        }
        btnSubmit?.visibility = View.GONE
        llStatus?.let { showAndResetLayout(it) }
        selectStatus(2)
        tvStatusTip?.textOfHtml(strRes)
        tvStatusTip?.visibility = View.VISIBLE
    }

    /**
     * Builds the list from the current order's accounts before switching to the list panel.
     * Without a context the fragment dismisses itself instead.
     */
    private fun showAccList() {
        context?.let { context ->
            rvAccList?.run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                adapter = AccListAdapter(orderResp?.accountNumberList)
            }
            llSelectAcc?.let { showAndResetLayout(it) }
        } ?: run {
            Constant.LOGGER.debug("getContext null : showAccList")
            dismiss()
        }

    }

    /**
     * Five banks always get 0 and two always get 1. For any other bank, 0 means the rBtnOtp radio
     * is checked; any other choice, including none, gives 1.
     */
    private fun getSelectedOpt(): Int {
        return when (bankCodeId) {
            BANK_TCB,
            BANK_BIDV,
            BANK_VPB,
            BANK_TPB,
            BANK_HBD -> 0
            BANK_DAB,
            BANK_VTB -> 1
            else -> if (rGroup?.checkedRadioButtonId == R.id.rBtnOtp) {
                0
            } else {
                1
            }
        }
    }

    private fun showLoading() {
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Exceptions from the polling timer are logged and swallowed, so a failed start does not reach
     * the caller.
     */
    fun startPolling() {
        try {
            pollingTimer?.startPolling()
        } catch (ex: Exception) {
            Constant.LOGGER.debug("startPolling:{}", ex.message)
        }
    }

    /**
     * Also dismisses the loading dialog, so every status that waits for input hides the spinner.
     */
    fun stopPolling() {
        try {
            pollingTimer?.stopPolling()
        } catch (ex: Exception) {
            Constant.LOGGER.debug("stopPolling:{}", ex.message)
        }
        dismissLoading()
    }

    /**
     * The countdown runs limitedTime seconds plus 250 ms and ticks once a second. With limitedTime
     * 300 it runs 300250 ms, and the first tick shows 300 instead of 299. Ticks under one second
     * are skipped, so the text shows 1 and never 0.
     */
    fun setTimer(data: GetInstantTransferSettingResp) {
        deleteTime = data.deleteTime
        limitedTime = data.limitedTime
        val firstTimeInterval = limitedTime * 1000 + 250L
        limitTimer = object : CountDownTimer(firstTimeInterval, DateUtils.SECOND_IN_MILLIS) {
            override fun onTick(p0: Long) {
                if (p0 < 1000) return
                val textFormat = AppApplication.applicationContext.getString(R.string.deposit_otp_sec)
                val timeText = String.format(textFormat, "${p0 / 1000}")
                tvSecond?.textOfHtml(timeText)
            }

            // With no context it only logs. Otherwise it stops polling, turns submit into a
            // visible close button, sets timeout, and shows the timeout status panel.
            override fun onFinish() {
                Constant.LOGGER.debug("limitTimer timeout : onFinish")
                context?.let { context ->
                    stopPolling()
                    btnSubmit?.setText(R.string.deposit_otp_button_close)
                    btnSubmit?.visibility = View.VISIBLE
                    timeout = true
                    imgStatus?.let {
                        Glide.with(context)
                            .load(R.drawable.svg_ic_icon_time_red)
                            .into(it)
                    }
                    llStatus?.let { showAndResetLayout(it) }
                    tvStatusTip?.textOfHtml(R.string.deposit_otp_tip_timeout)
                    tvStatusTip?.visibility = View.VISIBLE
                    tvSecond?.visibility = View.GONE
                } ?: run {
                    Constant.LOGGER.debug("getContext null : onFinish")
                }
            }
        }

        // payNumber is read from orderResp on every poll, so the polling fetch follows the latest
        // stored order. The interval comes from the settings' pollingTime.
        pollingTimer = DepositPollingTimer {
            presenter.getOrder(GetOrderReq(orderResp?.payNumber))
        }.apply { setPollingTime(data.pollingTime) }
    }

    fun setDismissEvent(listener: OnDismissListener?) {
        this.listener = listener
    }

    /**
     * The listener is skipped only when the host is a MainActivityKt that is finishing or
     * destroyed. Any other host always gets the callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        var isFinish = false
        activity?.let {
            if (it is MainActivityKt) {
                isFinish = it.isFinishing || it.isDestroyed
                Constant.LOGGER.warn("activity isFinishing: {}, isDestroyed: {}", it.isFinishing, it.isDestroyed)
            }
        }
        if (!isFinish) {
            listener?.onDismissEvent()
        }
        super.onDismiss(dialog)
    }

    /**
     * These codes are compared with the BankCodeID argument to choose the OTP length, the hidden
     * options, the fixed options and the message wording.
     */
    companion object {
        const val BANK_VCB = "1001"
        const val BANK_TCB = "1004"
        const val BANK_DAB = "1005"
        const val BANK_VTB = "1006"
        const val BANK_BIDV = "1007"
        const val BANK_ACB = "1003"
        const val BANK_VPB = "1018"
        const val BANK_TPB = "1019"
        const val BANK_HBD = "1011"
        const val BANK_MBB = "1028"

        @JvmStatic
        fun getInstance(data: Bundle): BankOTPDialogFragment {
            return BankOTPDialogFragment().apply { arguments = data }
        }
    }

}
