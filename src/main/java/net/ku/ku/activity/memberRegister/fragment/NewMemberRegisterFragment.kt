/*
 * Runs the registration form as a chain of presenter calls whose answers come back into this
 * fragment's public methods. Phone verification works like this: onClickCaptcha checks account and
 * phone, then asks for the verify mode. beforeSendCaptcha asks whether today's per-IP count needs
 * a slider captcha; the answer either opens the slider (sliderFor = SLIDER_SEND_CAPTCHA) or
 * continues with idyKey1. The verified-or-over-limit answer then either switches to customer
 * service or sends the captcha through KURs. KURs replies reach the CaptchaReplyHandler messenger
 * registered in onActivityCreated. Submit runs local checks, then isCaptchaVerified and the terms
 * box, then the account check carrying idyKey2, which registers, shows suggestions or asks for the
 * slider (SLIDER_REGISTER).
 */
package net.ku.ku.activity.memberRegister.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Messenger
import android.text.Html
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.memberRegister.AccountAdapter
import net.ku.ku.activity.memberRegister.MemberRegisterContract
import net.ku.ku.activity.memberRegister.MemberRegisterFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitResp
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.CheckTodaySendCountWithIPAddressReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.RegisterMemberReq
import net.ku.ku.data.api.request.VerifyAccountIDIsExistReq
import net.ku.ku.data.api.request.VerifyCaptchaRegisterReq
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.data.api.response.VerifyAccountIDIsExistResp
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.CaptchaReplyHandler
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.SMSReceiver
import net.ku.ku.value.Config
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName
import net.ku.ku.value.VerifyUsage

/**
 * New member registration: account (checked against the server, with suggestions when taken),
 * password, phone verified by a captcha sent over KURs (SMS or voice; customer service when
 * sending is closed), and the terms. A slider captcha is asked when the server says the IP is over
 * its limit. A registered member is signed in and goes to the main screen.
 */
class NewMemberRegisterFragment : BaseFragment(), CaptchaReplyHandler.Sender {

    companion object {
        /**
         * Values of sliderFor, recording which step a passed slider resumes. SLIDER_NONE means a
         * pass resumes nothing.
         */
        private const val SLIDER_NONE = 0
        private const val SLIDER_SEND_CAPTCHA = 1
        private const val SLIDER_REGISTER = 2

        @JvmStatic
        fun newInstance(): NewMemberRegisterFragment = NewMemberRegisterFragment()
    }

    internal val presenter = MemberRegisterFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    override var phoneVerificationDialog: PhoneVerificationDialog? = null
    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null
    private var smsReceiver: SMSReceiver? = null
    private var mMessenger: Messenger? = null
    private var mKURs: KURs? = null
    override var lastSN = -1
    /**
     * Message mode is the default until changeModeAndUpdateView sets another. updateBtnCaptcha
     * reads it to choose the voice or message label.
     */
    override var verifyMode = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE
    /**
     * Set by checkCaptchaGetVerifyModeFailure and cleared by changeModeAndUpdateView. While it is
     * set, it takes precedence over verifyMode in the button label.
     */
    private var isConnectCustomerService = false
    /**
     * Set only by a passing verifyCaptchaRegister and never cleared in this fragment. submit stops
     * with a dialog while it is false.
     */
    private var isCaptchaVerified = false
    /**
     * Written by showSliderCaptcha and reset to SLIDER_NONE after a pass or when the dialog is
     * closed.
     */
    private var sliderFor = SLIDER_NONE
    /** Slider keys: idyKey1 for sending the captcha, idyKey2 for the account check at submit. */
    private var idyKey1 = ""
    private var idyKey2 = ""
    /**
     * Successful captcha sends counted per phone text, passed to the dialog's countdown. A
     * different number keeps its own count.
     */
    private val sendCaptchaTimesMap = HashMap<String, Int>()

    private var edtAccount: EditText? = null
    private var tvAccountError: TextView? = null
    private var rvAccount: RecyclerView? = null
    private var edtPassword: EditText? = null
    private var edtCheckPassword: EditText? = null
    private var tvPasswordError: TextView? = null
    private var edtPhone: EditText? = null
    private var tvPhoneError: TextView? = null
    private var btnCaptcha: Button? = null
    private var imgCheckCaptcha: View? = null
    private var cbTerms: CheckBox? = null
    private var btnSubmit: Button? = null
    /**
     * Picking a suggestion fills the field and hides the list and error. The server check runs
     * again only when the field next loses focus.
     */
    private val accountAdapter = AccountAdapter { account ->
        edtAccount?.setText(account)
        rvAccount?.visibility = View.GONE
        hideError(tvAccountError)
    }

    /**
     * Only the account is trimmed. Password and phone are used exactly as typed.
     */
    private val account get() = edtAccount?.text?.toString()?.trim() ?: ""
    private val password get() = edtPassword?.text?.toString() ?: ""
    private val phone get() = edtPhone?.text?.toString() ?: ""
    /**
     * Sent as the device identifier with account checks, slider requests and, as FingerIDX, with
     * the registration.
     */
    private val deviceId get() = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_new_member_register, container, false)
        edtAccount = root.findViewById(R.id.edtAccount)
        tvAccountError = root.findViewById(R.id.tvAccountError)
        rvAccount = root.findViewById(R.id.rvAccount)
        edtPassword = root.findViewById(R.id.edtPassword)
        edtCheckPassword = root.findViewById(R.id.edtCheckPassword)
        tvPasswordError = root.findViewById(R.id.tvPasswordError)
        edtPhone = root.findViewById(R.id.edtPhone)
        tvPhoneError = root.findViewById(R.id.tvPhoneError)
        btnCaptcha = root.findViewById(R.id.btnCaptcha)
        imgCheckCaptcha = root.findViewById(R.id.imgCheckCaptcha)
        cbTerms = root.findViewById(R.id.cbTerms)
        btnSubmit = root.findViewById(R.id.btnSubmit)

        rvAccount?.layoutManager = LinearLayoutManager(context)
        rvAccount?.adapter = accountAdapter
        // A valid account starts the server check with flag 1 when the field loses focus (submit
        // uses 0). An invalid one only shows the local error.
        edtAccount?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && checkAccount()) presenter.verifyAccountIDIsExist(VerifyAccountIDIsExistReq(account, deviceId), 1)
        }
        root.findViewById<View>(R.id.tvTerms).setOnClickListener {
            changeFragment(true, TermsFragment.newInstance(), "KU_INDEX_TERMS")
        }
        btnCaptcha?.setOnClickListener { onClickCaptcha() }
        btnSubmit?.setOnClickListener { submit() }

        // Resending repeats getVerifyMode with flag 1, as the captcha button does. A typed captcha
        // first goes to checkCellPhoneIsExist, with the loading dialog shown.
        phoneVerificationDialog = PhoneVerificationDialog(requireContext(), object : PhoneVerificationDialog.OnPhoneVerificationListener {
            override fun resendCaptcha() {
                presenter.getVerifyMode(1, verifyModeReq())
            }

            override fun onCaptcha(captcha: String) {
                KuDialogHelper.showLoadingDialog()
                presenter.checkCellPhoneIsExist(CheckCellPhoneIsExistReq(phone, account), captcha)
            }
        })
        // The slide's x, scaling ratio and vertical moves go to the server for checking. Closing
        // the dialog clears sliderFor, so a late pass resumes nothing, and re-enables the captcha
        // button according to the phone check.
        sliderCaptchaVerifyDialog = SliderCaptchaVerifyDialog(requireContext(), object : SliderCaptchaVerifyDialog.OnDialogListener {
            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                presenter.checkSliderCaptcha(CheckSliderCaptchaReq(deviceId, sliderX, scalingRatio, movYList))
            }

            override fun onSuccess() {}

            override fun refreshCaptchaBtn() {}

            override fun onRefresh() {
                presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId), false)
            }

            override fun closeDialog() {
                sliderFor = SLIDER_NONE
                onFailAndResetBtnCaptcha()
            }
        })
        // Unregistered in onDestroyView. Permission results are forwarded to it from
        // onRequestPermissionsResult.
        smsReceiver = smsCodeReceiver(this)
        // Sets the button label before any verify-mode answer arrives, from the default message
        // mode.
        updateBtnCaptcha()
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mMessenger = Messenger(CaptchaReplyHandler(this))
        mKURs = KURs.getInstance(AppApplication.applicationContext)
        // Registered under LocationName.MemberRegisterActivity. onDestroyView unregisters the same
        // Messenger under the same name.
        mKURs?.registerClient(mMessenger, LocationName.MemberRegisterActivity)
        // Flag 0 on start. The captcha button and resend use 1.
        presenter.getVerifyMode(0, verifyModeReq())
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.register_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mKURs?.unregisterClient(mMessenger, LocationName.MemberRegisterActivity)
        phoneVerificationDialog?.dismiss()
        sliderCaptchaVerifyDialog?.dismiss()
        smsReceiver?.unregisterReceiver()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        smsReceiver?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun verifyModeReq() = GetVerifyModeReq(accountID = account, cellPhone = phone, verifyUsage = VerifyUsage.RegisterPhoneNumber.value)

    private fun showError(tv: TextView?, msgRes: Int) {
        tv?.setText(msgRes)
        tv?.visibility = View.VISIBLE
    }

    private fun hideError(tv: TextView?) {
        tv?.visibility = View.GONE
    }

    /** The account has 4 to 10 letters or digits. */
    private fun checkAccount(): Boolean {
        // Example: "ab12" passes. "ab1" (3 characters) and "ab_12" (underscore) fail.
        val ok = account.matches(Regex("^[A-Za-z0-9]{4,10}$"))
        if (ok) hideError(tvAccountError) else showError(tvAccountError, R.string.register_account_error)
        return ok
    }

    /** At least 6 characters, not too easy, no illegal character, not the account, typed twice alike. */
    private fun checkPassword(): Boolean {
        // The first matching case wins. For example, "abc" gets the length tip even if the
        // confirmation differs. "Abc123" with account "abc123" counts as too easy, because equals
        // ignores case.
        val error = when {
            password.length < 6 -> R.string.register_password_tip
            KuRegexUtil.checkSecIllegal(password) -> R.string.register_alert_illegal
            KuRegexUtil.checkSecret(password) || password.equals(account, true) -> R.string.register_alert_easy_password
            password != edtCheckPassword?.text?.toString() -> R.string.forget_new_password_not_the_same
            else -> null
        }
        error?.let { showError(tvPasswordError, it) } ?: hideError(tvPasswordError)
        return error == null
    }

    private fun checkPhone(): Boolean {
        val ok = KuRegexUtil.checkPhoneNumber(phone)
        if (ok) hideError(tvPhoneError) else showError(tvPhoneError, R.string.register_phone_number_error_a)
        return ok
    }

    private fun onClickCaptcha() {
        // The || short-circuits. When the account fails, the phone is not checked and its error is
        // left as it was.
        if (!checkAccount() || !checkPhone()) return
        // While the dialog's countdown runs, the same dialog is shown again and no new send
        // starts.
        if (phoneVerificationDialog?.isCountDown == true) {
            phoneVerificationDialog?.show()
            return
        }
        // The verify-mode request is made only inside the SMS receiver's permission callback, with
        // the loading dialog shown first.
        smsReceiver?.checkPermission {
            KuDialogHelper.showLoadingDialog()
            presenter.getVerifyMode(1, verifyModeReq())
        }
    }

    private fun submit() {
        // All three checks run separately, not short-circuited, so every invalid field shows its
        // error at once.
        val accountOk = checkAccount()
        val passwordOk = checkPassword()
        val phoneOk = checkPhone()
        if (!accountOk || !passwordOk || !phoneOk) return
        if (!isCaptchaVerified) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_captcha_not_verified))
            return
        }
        if (cbTerms?.isChecked != true) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_terms_not_agreed))
            return
        }
        KuDialogHelper.showLoadingDialog()
        // The slider key is attached only after a slider for submit has passed. The answer goes to
        // verifyAccountIDIsExistIsOverIpLimit.
        presenter.verifyAccountIDIsExist(VerifyAccountIDIsExistReq(account, deviceId).apply { if (idyKey2.isNotEmpty()) setIdyKey(idyKey2) }, 0)
    }

    private fun registerMember() {
        val req = RegisterMemberReq()
        req.setAccountID(account)
        // The password goes as Base64 of its UTF-8 bytes without line breaks. For example,
        // "abc123" becomes "YWJjMTIz".
        req.setPWD(Base64.encodeToString(password.toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
        req.setCellPhone(phone)
        req.setFingerIDX(deviceId)
        presenter.registerMember(req)
    }

    private fun showSliderCaptcha(purpose: Int) {
        // Stored before the image request, so checkSliderCaptcha knows which step to resume.
        sliderFor = purpose
        KuDialogHelper.showLoadingDialog()
        presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId))
    }

    private fun updateBtnCaptcha() {
        // Customer service comes first, then voice mode, otherwise message. So even in voice mode
        // the customer-service label is shown while isConnectCustomerService is set.
        btnCaptcha?.setText(when {
            isConnectCustomerService -> R.string.phone_verification_contact_customer_service
            verifyMode == PhoneVerificationDialog.VERIFICATION_MODE_CELL -> R.string.phone_verification_button_voice
            else -> R.string.phone_verification_button_message
        })
    }

    fun changeModeAndUpdateView(mode: Int) {
        isConnectCustomerService = false
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(mode)
        updateBtnCaptcha()
    }

    /** Sending is closed (SC5999): the captcha comes from customer service. */
    fun checkCaptchaGetVerifyModeFailure() {
        // Enabled again so the user can take the customer-service route from the same button.
        isConnectCustomerService = true
        updateBtnCaptcha()
        btnCaptcha?.isEnabled = true
    }

    fun checkServiceCallBackReturnCaptchaCode() {
        // The dialog switches to customer service for this phone. The presenter call carries both
        // keys with last flag false, where the other calls pass true.
        phoneVerificationDialog?.contactCustomerService(phone)
        presenter.checkServiceCallBackReturnCaptchaCode(phone, idyKey1, idyKey2, false)
    }

    /** The IP's send count for today decides whether a slider captcha comes first. */
    fun beforeSendCaptcha() {
        presenter.checkTodaySendCountWithIPAddress(CheckTodaySendCountWithIPAddressReq(idyKey1))
    }

    fun checkTodaySendCountWithIPAddressRespEvent(needSliderCaptcha: Boolean) {
        if (needSliderCaptcha) {
            showSliderCaptcha(SLIDER_SEND_CAPTCHA)
        } else {
            // No slider needed: the same call as after a passed slider, with an empty second key.
            presenter.checkServiceCallBackReturnCaptchaCode(phone, idyKey1, "", true)
        }
    }

    fun checkCellPhoneIsVerifiedOrOverLimitRespEvent(resp: CheckCellPhoneIsVerifiedOrOverLimitResp) {
        KuDialogHelper.dismissLoadingDialog()
        // Over the limit: the server's message is shown and the form switches to customer service.
        // Otherwise the response key travels with the captcha request.
        if (resp.verifiedOverLimit == true) {
            KuDialogHelper.showAndBlock(DialogMessage(this, resp.message ?: ""))
            checkCaptchaGetVerifyModeFailure()
        } else {
            sendCaptcha(resp.key)
        }
    }

    /** The captcha request goes to KURs (message 200); its reply (304) carries the same sendSN. */
    private fun sendCaptcha(idyKey: String?) {
        KuDialogHelper.showLoadingDialog()
        val req = CaptchaReq()
        req.cellPhone = phone
        req.uid = account
        req.verifyUsage = VerifyUsage.RegisterPhoneNumber.value
        req.setIdyKey(idyKey)
        phoneVerificationDialog?.captchaSending(phone)
        // The phone is locked while sending. It is unlocked by a failed reply, captchaSendFail or
        // phoneIsRegistered.
        edtPhone?.isEnabled = false
        sendCaptchaReq(mKURs, req)
    }

    override fun yourCaptcha(resp: YourCaptchaResp) {
        if (resp.code == 200) {
            // One more than the count stored for this phone: a stored 1 makes times 2, which is
            // written back. When the countdown ends, the form switches to customer service.
            val times = sendCaptchaTimesMap.computeIfAbsent(phone, NewMemberRegisterFragmentSendCaptchaTimesMapClosure) + 1
            sendCaptchaTimesMap[phone] = times
            phoneVerificationDialog?.showAndCountDown(verifyMode, times) { checkCaptchaGetVerifyModeFailure() }
        } else {
            // The reason is rendered as HTML. The dialog is hidden, the phone unlocked, and the
            // button enabled again only if the phone is valid.
            KuDialogHelper.showAndBlock(DialogMessage(Html.fromHtml(resp.reason ?: "")), NewMemberRegisterFragmentYourCaptchaClosure2)
            phoneVerificationDialog?.hide()
            edtPhone?.isEnabled = true
            onFailAndResetBtnCaptcha()
        }
    }

    fun checkCellPhoneIsExist(captcha: String) {
        // The typed captcha is checked with the account and phone. The answer arrives through
        // verifyCaptchaRegister.
        presenter.verifyCaptchaRegister(VerifyCaptchaRegisterReq(account, phone, captcha))
    }

    fun verifyCaptchaRegister(isPass: Boolean) {
        KuDialogHelper.dismissLoadingDialog()
        if (isPass) {
            // A pass marks the phone verified for submit, locks the field, and replaces the button
            // with the check mark. A failure leaves the dialog open for another try.
            isCaptchaVerified = true
            phoneVerificationDialog?.captchaSuccess(this)
            edtPhone?.isEnabled = false
            btnCaptcha?.visibility = View.GONE
            imgCheckCaptcha?.visibility = View.VISIBLE
        } else {
            phoneVerificationDialog?.captchaError()
        }
    }

    fun phoneIsRegistered() {
        KuDialogHelper.dismissLoadingDialog()
        phoneVerificationDialog?.hide()
        edtPhone?.isEnabled = true
        showError(tvPhoneError, R.string.register_phone_registered)
    }

    /**
     * Unlike willContactYou, this leaves the button disabled and the phone field as it was.
     */
    fun disableCustomService() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        btnCaptcha?.isEnabled = false
        phoneVerificationDialog?.disableCustomerService()
    }

    fun willContactYou() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        // The phone is locked, then customer-service mode leaves the button enabled.
        edtPhone?.isEnabled = false
        checkCaptchaGetVerifyModeFailure()
    }

    fun serviceCenterCallback(str: String) {
        KuDialogHelper.dismissLoadingDialog()
        KuDialogHelper.showAndBlock(DialogMessage(str))
        edtPhone?.isEnabled = false
    }

    fun onFailAndResetBtnCaptcha() {
        KuDialogHelper.dismissLoadingDialog()
        // Enabled only when the phone passes the regex, so a failure with a malformed phone leaves
        // the button off.
        btnCaptcha?.isEnabled = KuRegexUtil.checkPhoneNumber(phone)
    }

    /** A new image (increaseCount) or a refresh after a failed slide: the dialog shows either. */
    fun getSliderCaptchaImage(resp: GetSliderCaptchaImageResp, increaseCount: Boolean) {
        KuDialogHelper.dismissLoadingDialog()
        // Both a first image and a refresh go to showByRefresh.
        sliderCaptchaVerifyDialog?.showByRefresh(resp)
    }

    fun getSliderCaptchaImageFailure() {
        sliderCaptchaVerifyDialog?.dismiss()
        onFailAndResetBtnCaptcha()
    }

    /** The slider passed: its key goes with the step that asked for it. */
    fun checkSliderCaptcha(key: String) {
        sliderCaptchaVerifyDialog?.verifySuccess()
        // With SLIDER_NONE nothing resumes. sliderFor is reset after every pass.
        when (sliderFor) {
            SLIDER_SEND_CAPTCHA -> {
                idyKey1 = key
                presenter.checkServiceCallBackReturnCaptchaCode(phone, idyKey1, "", true)
            }
            SLIDER_REGISTER -> {
                idyKey2 = key
                // The key is attached to this request directly. It is also kept in idyKey2, so
                // later submits carry it too.
                presenter.verifyAccountIDIsExist(VerifyAccountIDIsExistReq(account, deviceId).apply { setIdyKey(key) }, 0)
            }
        }
        sliderFor = SLIDER_NONE
    }

    fun checkSliderCaptchaFailure() {
        sliderCaptchaVerifyDialog?.verifyFailure()
        // After a failed slide a new image is fetched with false, as onRefresh does.
        presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId), false)
    }

    fun dismissSliderCaptchaDialog() {
        sliderCaptchaVerifyDialog?.dismiss()
    }

    /** The account check on leaving the field (the reply's Data): a taken account shows the server's suggestions. */
    fun verifyAccountIDIsExist(reply: VerifyAccountIDIsExistResp, accountID: String) {
        val resp = reply.data
        // Stale answers are dropped. If "abcd" was checked and the field now holds "abcde", the
        // reply is ignored.
        if (accountID != account) return
        if (resp.isCanUse) {
            hideError(tvAccountError)
            rvAccount?.visibility = View.GONE
        } else {
            showError(tvAccountError, R.string.register_account_exists)
            accountAdapter.onChange(resp.accountList ?: emptyList())
            // The list stays hidden when suggestions are null or empty, even though the error
            // shows.
            rvAccount?.visibility = if (resp.accountList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** The account check at submit: a taken account stops it, an IP over its limit asks the slider first. */
    fun verifyAccountIDIsExistIsOverIpLimit(reply: VerifyAccountIDIsExistResp, accountID: String) {
        val resp = reply.data
        // A taken account is checked first, then the IP limit, then registration. The loading
        // dialog stays up in the last two cases.
        when {
            !resp.isCanUse -> {
                KuDialogHelper.dismissLoadingDialog()
                verifyAccountIDIsExist(reply, accountID)
            }
            resp.isOverIpLimit -> showSliderCaptcha(SLIDER_REGISTER)
            else -> registerMember()
        }
    }

    /** Registered (the server gave the session): the member's data is loaded, then the main screen. */
    fun memberSignIn() {
        // The answer comes through getData or getDataError.
        presenter.getData()
    }

    fun getData() {
        KuDialogHelper.dismissLoadingDialog()
        // Sets the global login flag before asking the host to switch. A host that is not a
        // MemberRegisterContract.View does nothing.
        Config.KU_LOGIN = true
        (activity as? MemberRegisterContract.View)?.changeActivity(Intent(requireContext(), MainActivityKt::class.java))
    }

    fun getDataError() {
        // Returns to login with saveStatusTime false. Other callers default it to true.
        onBackLoginActivity(getString(R.string.register_sign_in_again), false)
    }

    fun onBackLoginActivity(msg: String, saveStatusTime: Boolean = true) {
        KuDialogHelper.dismissLoadingDialog()
        (activity as? MemberRegisterContract.View)?.onBackLoginActivity(msg, saveStatusTime)
    }

    override fun captchaSendFail() {
        // Unlocks the phone and re-enables the button according to the phone check.
        edtPhone?.isEnabled = true
        onFailAndResetBtnCaptcha()
    }
}
