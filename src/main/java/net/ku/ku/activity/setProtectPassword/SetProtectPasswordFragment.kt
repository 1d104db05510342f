/*
 * Verifies the phone on file, then lets the member enter and submit a protect password. Arguments
 * fix the account, masked phone and optional sign-in password. A verified captcha is stored, which
 * locks the send button and unlocks the password field. Input validation and the stored captcha
 * together enable submit. Submit signs in when a password was passed and only sets the code
 * otherwise. sendCaptchaStatus and verifyMode are changed by presenter callbacks and read on each
 * resend.
 */
package net.ku.ku.activity.setProtectPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.CheckProtectCodeCellPhoneOverLimitResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuRegexUtil

/**
 * Sets the member's protect password: the phone on file is verified with a captcha (SMS or voice,
 * or a call from customer service when sending is closed or over its limit), then the protect
 * password is entered. From the login screen (with the sign-in password) it signs in with it;
 * otherwise it is only set (KU_INDEX_SET_PROTECT_PASSWORD).
 */
class SetProtectPasswordFragment : BaseFragment() {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    companion object {
        private const val ARG_ACCOUNT = "account"
        private const val ARG_PASSWORD = "password"
        private const val ARG_CELL_PHONE = "cellPhone"
        private const val ARG_IDY_KEY = "idyKey"
        private const val ARG_GUIDE = "guide"

        /** From a signed-in page: only sets the protect password. */
        @JvmStatic
        fun newInstance(account: String, userName: String, cellPhone: String, guide: Boolean): SetProtectPasswordFragment =
            newInstance(account, "", cellPhone, null, guide)

        /** From the login screen, with the sign-in password and captcha key to sign in with. */
        @JvmStatic
        fun newInstance(account: String, password: String, cellPhone: String, idyKey: String?, guide: Boolean): SetProtectPasswordFragment =
            SetProtectPasswordFragment().apply {
                // idyKey may be null; onCreate turns a missing or null value into "".
                arguments = Bundle().apply {
                    putString(ARG_ACCOUNT, account)
                    putString(ARG_PASSWORD, password)
                    putString(ARG_CELL_PHONE, cellPhone)
                    putString(ARG_IDY_KEY, idyKey)
                    putBoolean(ARG_GUIDE, guide)
                }
            }
    }

    internal val presenter = SetProtectPasswordFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    internal var phoneVerificationDialog: PhoneVerificationDialog? = null
    /** 1 sends by SMS or voice; 5 and 8 go through customer service (8: sending is closed). */
    internal var sendCaptchaStatus = 1
    /**
     * Shown on screen and sent as the phone with every request.
     */
    internal var userMaskPhone = ""
    internal var userAccount = ""
    /**
     * Starts false; while false, checkCPSecInput keeps its error line hidden even for invalid
     * input.
     */
    var isChangeCheckProtectSec = false

    /**
     * An empty password selects set-only mode in submit; a non-empty one selects sign-in.
     */
    private var password = ""
    private var idyKey = ""
    private var isGuide = false
    private var verifyMode = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE
    /**
     * Null until successVerifyCaptcha stores a verified code. It gates both the submit button and
     * the send button.
     */
    private var captcha: String? = null
    /**
     * Starts at "required" so submit stays disabled before any input; null means the input passed
     * every check.
     */
    private var protectSecError: Int? = R.string.ku_login_required
    private var btnSendCaptcha: Button? = null
    private var edtProtectSec: EditText? = null
    private var tvProtectSecError: TextView? = null
    private var btnSubmit: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to "" and false.
        userAccount = arguments?.getString(ARG_ACCOUNT) ?: ""
        password = arguments?.getString(ARG_PASSWORD) ?: ""
        userMaskPhone = arguments?.getString(ARG_CELL_PHONE) ?: ""
        idyKey = arguments?.getString(ARG_IDY_KEY) ?: ""
        isGuide = arguments?.getBoolean(ARG_GUIDE) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_set_protect_password, container, false)
        view.findViewById<TextView>(R.id.tvAccount).text = userAccount
        view.findViewById<TextView>(R.id.tvPhoneNumber).text = userMaskPhone
        btnSendCaptcha = view.findViewById(R.id.btnSendCaptcha)
        edtProtectSec = view.findViewById(R.id.edtProtectSec)
        tvProtectSecError = view.findViewById(R.id.tvProtectSecError)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        // Stays disabled until a captcha is verified, which enables it in successVerifyCaptcha.
        edtProtectSec?.isEnabled = false
        edtProtectSec?.let { it.addTextChangedListener(SetProtectPasswordFragmentInitViewClosure3x1(it, this)) }
        btnSendCaptcha?.setOnClickListener { SetProtectPasswordFragmentOnClickClosure1x1(this)() }
        btnSubmit?.setOnClickListener { submit() }
        // With captcha still null, this first call always leaves submit disabled.
        checkSubmitBtn()
        phoneVerificationDialog = PhoneVerificationDialog(requireContext(), object : PhoneVerificationDialog.OnPhoneVerificationListener {
            override fun resendCaptcha() {
                // Resend passes event 1 together with the current sendCaptchaStatus. Status 5 or
                // 8, set by earlier callbacks, changes how the code is delivered.
                presenter.getVerifyMode(1, sendCaptchaStatus, userAccount, userMaskPhone)
            }

            override fun onCaptcha(captcha: String) {
                // The code entered in the dialog is checked against the account and masked phone.
                presenter.verifyCaptchaProtectCode(userAccount, userMaskPhone, captcha)
            }
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.ku_setting_protect_password_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        phoneVerificationDialog?.dismiss()
    }

    private fun submit() {
        // Returns without a request if the field is gone or no captcha is verified.
        val protectSec = edtProtectSec?.text?.toString() ?: return
        val code = captcha ?: return
        KuDialogHelper.showLoadingDialog()
        if (password.isNotEmpty()) {
            // Sign-in takes the masked phone in two argument positions and also passes the idyKey
            // from the arguments.
            presenter.memberSignIn(userAccount, password, userMaskPhone, protectSec, code, userMaskPhone, idyKey)
        } else {
            presenter.setProtectCode(userAccount, userMaskPhone, protectSec, code, isGuide)
        }
    }

    /**
     * The protect password has 6 to 12 characters, is not too easy, has no illegal character and
     * is not the account.
     */
    fun checkCPSecInput(input: String) {
        // The first matching case wins. For example, a 13-character input gets the length error
        // before any character check. With account "Tester01", the input "tester01" passes length
        // and character checks but fails the case-insensitive account match.
        protectSecError = when {
            input.isEmpty() -> R.string.ku_login_required
            input.length < 6 || input.length > 12 -> R.string.ku_login_password_error
            KuRegexUtil.checkSecIllegal(input) -> R.string.register_alert_illegal_protect
            KuRegexUtil.checkSecret(input) || input.equals(userAccount, true) -> R.string.register_alert_illegal_protect
            else -> null
        }
        // Shown only when there is an error and isChangeCheckProtectSec is true.
        tvProtectSecError?.visibility = if (protectSecError != null && isChangeCheckProtectSec) View.VISIBLE else View.GONE
        // The text is updated even while hidden. When the input is valid, the old text stays but
        // is hidden.
        protectSecError?.let { tvProtectSecError?.setText(it) }
    }

    fun checkSubmitBtn() {
        // Both a verified captcha and a valid protect password are needed.
        btnSubmit?.isEnabled = captcha != null && protectSecError == null
    }

    /**
     * The verify mode (SMS or voice) and the send status for the next tap of the captcha button.
     */
    fun resetBtnSendCaptcha(status: Int? = null, mode: Int? = null) {
        KuDialogHelper.dismissLoadingDialog()
        // A null argument keeps the current value; resetBtnSendCaptcha(5), for example, changes
        // only the status.
        status?.let { sendCaptchaStatus = it }
        mode?.let {
            verifyMode = it
            phoneVerificationDialog?.changeVerifyMode(it)
        }
        // Once a captcha is verified, the send button stays disabled.
        btnSendCaptcha?.isEnabled = captcha == null
    }

    fun checkProtectCodeServiceCallBackReturnCaptchaCode(from: Int) {
        // The spinner stays up until checkProtectCodeCellPhoneOverLimit or another callback
        // dismisses it.
        KuDialogHelper.showLoadingDialog()
        presenter.checkProtectCodeServiceCallBackReturnCaptchaCode(userAccount, userMaskPhone, from, 0)
    }

    /**
     * Not over the limit: the captcha was sent and is entered in the verification dialog. Over
     * it: the server's message, then customer service.
     */
    fun checkProtectCodeCellPhoneOverLimit(resp: CheckProtectCodeCellPhoneOverLimitResp, from: Int) {
        KuDialogHelper.dismissLoadingDialog()
        if (resp.VerifiedOverLimit) {
            // Status 5 makes the next resend go through customer service, per sendCaptchaStatus.
            sendCaptchaStatus = 5
            KuDialogHelper.showAndBlock(DialogMessage(this, resp.Message))
        } else {
            // Counts down in the current verify mode.
            phoneVerificationDialog?.showAndCountDown(verifyMode)
        }
    }

    fun willContactYou(from: Int? = null, busy: Boolean = false) {
        KuDialogHelper.dismissLoadingDialog()
        // The flag passed to the dialog is true only when from is 8. When not busy, the
        // customer-service option is disabled before showing.
        phoneVerificationDialog?.contactCustomerService(userMaskPhone, from == 8)
        if (!busy) phoneVerificationDialog?.disableCustomerService()
        phoneVerificationDialog?.show()
    }

    fun phoneNumIsError(message: String) {
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    fun successVerifyCaptcha(captcha: String) {
        KuDialogHelper.dismissLoadingDialog()
        // Kept for submit and for the button checks.
        this.captcha = captcha
        phoneVerificationDialog?.captchaSuccess(this)
        btnSendCaptcha?.isEnabled = false
        // Enabling the field lets checkCPSecInput results decide submit from now on.
        edtProtectSec?.isEnabled = true
        checkSubmitBtn()
    }

    fun resetCheckCaptcha() {
        phoneVerificationDialog?.captchaError()
    }

    fun showErrorMag(message: String) {
        KuDialogHelper.dismissLoadingDialog()
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    fun clearInput(message: String) {
        showErrorMag(message)
        // The field is emptied after the message closes its spinner.
        edtProtectSec?.setText("")
    }

    fun goNextPage() {
        KuDialogHelper.dismissLoadingDialog()
        (activity as? MainActivityKt)?.changeFragment("KU_INDEX_MEMINFO")
    }

    /**
     * Leaving the login flow: the protect password must be set before signing in.
     */
    fun showProtectSecDialogMessageDialog() {
        SimpleMessageDialog(context, getString(R.string.dialog_information), getString(R.string.dialog_sysInfo_no_protect_sec_msg), false).apply {
            // Closing the message pops this page.
            setListener { popFragmentWithList() }
        }.show()
    }

    fun showProtectSecDialogMessageDialogForMain() {
        SimpleMessageDialog(context, getString(R.string.dialog_information), getString(R.string.member_profile_need_set_protect_password_tip), false).apply {
            // Same as above, with the tip for the main shell; closing it pops this page.
            setListener { popFragmentWithList() }
        }.show()
    }
}
