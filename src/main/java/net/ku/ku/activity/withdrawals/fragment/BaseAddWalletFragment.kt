/*
 * Collects a wallet address and an SMS code for the member's phone, and enables submit only once
 * the code has been accepted and the address is not blank. Subclasses supply the server calls
 * through the abstract methods, and the public methods turn their results into view state. A
 * Messenger is registered with KURs in onActivityCreated and unregistered in onDestroyView.
 * sendCaptcha goes out through KURs, and yourCaptcha handles the reply.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.os.Bundle
import android.os.Messenger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.widget.doAfterTextChanged
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.CaptchaReplyHandler
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.LocationName

/**
 * 新增錢包: wallet address and the SMS code of the member's phone, like AddCreditCardIdFragment.
 * Submit checks the address with the server, then creates the wallet. AddWalletFragment (USDT)
 * and AddRCoinWalletFragment each bring their layout, title, verify usage, question type and
 * presenter.
 */
abstract class BaseAddWalletFragment(
    private val layout: Int,
    private val title: Int,
    private val verifyUsage: Int,
    private val questionTypeID: Int
) : BaseFragment(), CaptchaReplyHandler.Sender {
    private var edtWalletAddress: EditText? = null
    private var tvCellphoneNumber: TextView? = null
    private var btnCaptchaSend: TextView? = null
    private var imgCellphoneNumberVerifySuccess: View? = null
    private var btnSubmit: TextView? = null
    /**
     * Overrides the Sender property; it is created in onCreateView, so it is null before the view
     * exists.
     */
    override var phoneVerificationDialog: PhoneVerificationDialog? = null
    /**
     * Set only by changeModeAndUpdateView and passed to showAndCountDown; a mode of 2 switches the
     * send button to the voice label.
     */
    override var verifyMode = 0
    /**
     * Holds the accepted code stored by notifyVerifyCaptchaSuccess; until then it fails the
     * length-4 test in checkSubmitData, so submit stays disabled.
     */
    private var captchaCode = ""
    /**
     * True after connectCustomerService and reset by changeModeAndUpdateView; every code entered
     * is verified with the current value.
     */
    private var isConnectCustomerService = false
    private var mKURs: KURs? = null
    private var mMessenger: Messenger? = null
    override var lastSN = -1

    /**
     * Called with 1 from the send button and the dialog's resend, and with 0 from the countdown
     * callback and the startup queue.
     */
    protected abstract fun getVerifyMode(event: Int)
    protected abstract fun verifyCaptcha(captcha: String, isConnectCustomerService: Boolean)
    protected abstract fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq)
    protected abstract fun createWallet(address: String, captchaCode: String)
    /** Back to the withdrawal page that lists the new wallet. */
    protected abstract fun showWalletPage()
    /**
     * Subclasses can add a condition here; checkSubmitData tests it first.
     */
    protected open fun canSubmit() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layout, container, false)
        edtWalletAddress = view.findViewById(R.id.edtWalletAddress)
        // Each edit re-evaluates whether submit is enabled.
        edtWalletAddress?.doAfterTextChanged { checkSubmitData() }
        tvCellphoneNumber = view.findViewById(R.id.tvCellphoneNumber)
        tvCellphoneNumber?.text = AddCreditCardIdFragment.setCellPhoneMask(KuCache.getInstance().cellPhone)
        imgCellphoneNumberVerifySuccess = view.findViewById(R.id.imgCellphoneNumberVerifySuccess)
        btnCaptchaSend = view.findViewById(R.id.btnCaptchaSend)
        btnCaptchaSend?.setOnClickListener {
            // While the dialog is still counting down, this reopens it instead of asking for a new
            // code.
            if (phoneVerificationDialog?.isCountDown == true) phoneVerificationDialog?.show() else getVerifyMode(1)
        }
        btnSubmit = view.findViewById(R.id.btnSubmit)
        btnSubmit?.setOnClickListener { submit() }
        // No code has been accepted yet, so this starts the submit button disabled.
        checkSubmitData()
        phoneVerificationDialog = PhoneVerificationDialog(requireContext(), object : PhoneVerificationDialog.OnPhoneVerificationListener {
            override fun resendCaptcha() {
                getVerifyMode(1)
            }

            override fun onCaptcha(captcha: String) {
                // Codes of any other length are ignored and cause no request; the loading dialog
                // shown here is dismissed by notifyVerifyCaptchaSuccess.
                if (captcha.length == 4) {
                    KuDialogHelper.showLoadingDialog()
                    verifyCaptcha(captcha, isConnectCustomerService)
                }
            }

            override fun onCountDown() {
                getVerifyMode(0)
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before sendCaptcha, because sendCaptchaReq gets mKURs, which is null until this
        // point.
        mMessenger = Messenger(CaptchaReplyHandler(this))
        mKURs = KURs.getInstance(AppApplication.applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.AddCreditCardFragment)
        // Queues the first getVerifyMode(0), tagged with this class and method name.
        KuAppStateUtilKt.getInstance().addQueue({ getVerifyMode(0) }, javaClass, "onActivityCreated")
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters with the same Messenger and location used at registration, and closes the
        // dialogs so they do not outlive the view.
        mKURs?.unregisterClient(mMessenger, LocationName.AddCreditCardFragment)
        phoneVerificationDialog?.dismiss()
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Submit needs an address and the 4-digit code the server accepted.
     */
    protected fun checkSubmitData(): Boolean {
        // For example, address "Tx1" with an accepted code "1234" enables submit; an address of
        // only spaces counts as blank and disables it.
        val ok = canSubmit() && !edtWalletAddress?.text.isNullOrBlank() && captchaCode.length == 4
        btnSubmit?.isEnabled = ok
        return ok
    }

    private fun submit() {
        // Re-checks on click, so a stale enabled button just returns without the loading dialog.
        if (!checkSubmitData()) return
        KuDialogHelper.showLoadingDialog()
        // Surrounding spaces are dropped, so " abc " is sent as "abc".
        createWallet(edtWalletAddress?.text.toString().trim(), captchaCode)
    }

    /**
     * 發送驗證碼 through the realtime channel; its answer comes back as message 304.
     */
    fun sendCaptcha() {
        KuDialogHelper.showLoadingDialog()
        val captchaReq = CaptchaReq()
        captchaReq.uid = ""
        captchaReq.cellPhone = KuCache.getInstance().cellPhone
        captchaReq.verifyUsage = verifyUsage
        sendCaptchaReq(mKURs, captchaReq)
        phoneVerificationDialog?.captchaSending(AddCreditCardIdFragment.setCellPhoneMask(KuCache.getInstance().cellPhone))
    }

    override fun yourCaptcha(resp: YourCaptchaResp) {
        // A code that parses to 200 opens the dialog and starts the countdown in the current
        // verifyMode; any other code, or none, shows the server's reason as HTML and hides the
        // dialog.
        if (resp.getCode()?.toInt() == 200) {
            phoneVerificationDialog?.showAndCountDown(verifyMode)
        } else {
            KuDialogHelper.showAndBlock(DialogMessage(this, HtmlCompat.fromHtml(resp.getReason() ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)))
            phoneVerificationDialog?.hide()
        }
    }

    fun changeModeAndUpdateView(mode: Int) {
        // Switching mode leaves customer-service mode, and the button label follows the mode: 2
        // gives voice, any other value gives message.
        isConnectCustomerService = false
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(mode)
        btnCaptchaSend?.setText(if (mode == 2) R.string.phone_verification_button_voice else R.string.phone_verification_button_message)
    }

    fun connectCustomerService() {
        isConnectCustomerService = true
        btnCaptchaSend?.setText(R.string.phone_verification_contact_customer_service)
    }

    // 聯絡客服
    fun checkDisposableServiceCallBackReturnCaptchaCode() {
        // Puts the dialog in contact state with the masked number, then sends the account ID,
        // phone and this subclass's questionTypeID.
        phoneVerificationDialog?.contactCustomerService(tvCellphoneNumber?.text.toString())
        val req = CheckDisposableServiceCallBackReturnCaptchaCodeReq()
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        req.questionTypeID = questionTypeID
        checkDisposableServiceCallBackReturnCaptchaCode(req)
    }

    fun checkDisposableServiceCallBackReturnCaptchaCodeFail() {
        phoneVerificationDialog?.hide()
    }

    fun disableCustomService() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        // Blocks further code requests from both the button and the dialog.
        btnCaptchaSend?.isEnabled = false
        phoneVerificationDialog?.disableCustomerService()
    }

    fun willContactYou() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        connectCustomerService()
    }

    fun notifyVerifyCaptchaFail() {
        // captchaCode is not cleared here, so a code accepted earlier still keeps submit enabled.
        phoneVerificationDialog?.captchaError()
        checkSubmitData()
    }

    fun notifyVerifyCaptchaSuccess(captcha: String) {
        KuDialogHelper.dismissLoadingDialog()
        // Shows the tick and hides the send button, so no further code can be requested.
        captchaCode = captcha
        imgCellphoneNumberVerifySuccess?.visibility = View.VISIBLE
        btnCaptchaSend?.visibility = View.GONE
        phoneVerificationDialog?.captchaSuccess(this)
        checkSubmitData()
    }

    fun show1310Msg(message: String) {
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    /**
     * 新增錢包成功: back to the withdrawal page, which lists the new wallet.
     */
    fun updateCreateResponse() {
        KuDialogHelper.dismissLoadingDialog()
        // The dialog's listener calls showWalletPage when the message is closed.
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.withdrawals_dialog_add_wallet_success_content)) {
            SimpleMessageDialog(it).apply {
                setListener { showWalletPage() }
            }
        }
    }
}
