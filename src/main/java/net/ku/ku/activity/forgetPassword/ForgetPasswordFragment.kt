/*
 * onCreateView builds the form, the password-type chooser and the verification dialog.
 * onActivityCreated then registers a Messenger with KURs and asks the presenter for the verify
 * mode. The send button checks the type, account length and phone, then hands off to smsReceiver's
 * permission check. sendCaptcha copies the account, phone and type into the submit fields, and
 * those copies, not the live fields, go into verification and UpdatePasswordFragment. The public
 * methods below move the form between editable, locked and verified states, and onDestroyView
 * undoes the KURs registration and the receiver.
 */
package net.ku.ku.activity.forgetPassword

import android.app.Dialog
import android.os.Bundle
import android.os.Messenger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq
import net.ku.ku.data.bean.PasswordType
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.base.BaseFragment
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.CaptchaReplyHandler
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.SMSReceiver
import net.ku.ku.value.LocationName
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.VerifyUsage

/**
 * Forgot password (the non-Id twin of ForgetPasswordIdFragment): the account, the password to reset
 * and the phone on file; the captcha goes out over KURs (SMS or voice, or a customer-service call
 * when sending is closed) and, once verified, UpdatePasswordFragment sets the new password.
 */
class ForgetPasswordFragment : BaseFragment(), CaptchaReplyHandler.Sender {

    companion object {
        private const val FORGET_TYPE = "forgetTypes"
        private const val FROM = "from"

        /** forgetTypes indexes NONE, SEC, WSEC, SEC_AND_WSEC. */
        @JvmStatic
        fun newInstance(forgetTypes: Int, from: String?): ForgetPasswordFragment = ForgetPasswordFragment().apply {
            arguments = Bundle().apply {
                putInt(FORGET_TYPE, forgetTypes)
                putString(FROM, from)
            }
        }
    }

    internal val presenter = ForgetPasswordFragmentPresenter(this)
    /**
     * Built once when the fragment is constructed; getFragmentPresenterDelegates returns this same
     * array on every call.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    override var phoneVerificationDialog: PhoneVerificationDialog? = null
    private var smsReceiver: SMSReceiver? = null
    private var mMessenger: Messenger? = null
    private var mKURs: KURs? = null
    override var lastSN = -1
    /**
     * Starts in message mode; changeModeAndUpdateView replaces it and passes the new mode on to
     * the dialog.
     */
    override var verifyMode = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE
    /**
     * Once true, this wins over verifyMode for the send button's label. Only
     * changeModeAndUpdateView clears it.
     */
    private var isConnectCustomerService = false
    private var from: String? = null
    private var forgetTypeNo = ForgetPasswordIdFragment.NONE
    /**
     * sendCaptcha fills these, and onCaptcha or verifyCaptchaForgetPwd fills the captcha, so
     * editing the fields afterwards does not change what is verified and passed on.
     */
    private var submitAccount = ""
    private var submitPhone = ""
    private var submitTypeNo = ""
    private var submitCaptchaCode = ""

    private var edtAccount: EditText? = null
    private var edtPhone: EditText? = null
    private var tvPasswordType: TextView? = null
    private var tvError: TextView? = null
    private var btnCaptchaSend: Button? = null
    private var imgCheckCaptcha: View? = null
    private var btnSubmit: Button? = null
    private var typeDialog: Dialog? = null

    /**
     * Because this is a getter, each read builds a new list with nothing checked. onCreateView
     * reads it once, so the preselected row and the dialog's rows are the same objects.
     */
    private val passwordTypes: List<PasswordType>
        get() = listOf(
            PasswordType(ForgetPasswordIdFragment.NONE, getString(R.string.forget_type_choose_type), false),
            PasswordType(ForgetPasswordIdFragment.SEC, getString(R.string.forget_type_account), false),
            PasswordType(ForgetPasswordIdFragment.WSEC, getString(R.string.forget_type_withdrawal), false),
            PasswordType(ForgetPasswordIdFragment.SEC_AND_WSEC, getString(R.string.forget_type_account_and_withdrawal), false)
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_forget_password, container, false)
        from = arguments?.getString(FROM)
        edtAccount = root.findViewById(R.id.edtAccount)
        edtPhone = root.findViewById(R.id.edtPhone)
        tvPasswordType = root.findViewById(R.id.tvPasswordType)
        tvError = root.findViewById(R.id.tvError)
        btnCaptchaSend = root.findViewById(R.id.btnCaptchaSend)
        imgCheckCaptcha = root.findViewById(R.id.imgCheckCaptcha)
        btnSubmit = root.findViewById(R.id.btnSubmit)

        val types = passwordTypes
        // The argument is used as a list index: 0 NONE, 1 SEC, 2 WSEC, 3 SEC_AND_WSEC. Missing
        // arguments give 0, and a value outside 0..3 throws.
        val selected = types[arguments?.getInt(FORGET_TYPE) ?: 0].apply { isTypeChecked = true }
        forgetTypeNo = selected.typeNo
        tvPasswordType?.text = selected.typeName
        typeDialog = Dialog(requireContext()).apply {
            setContentView(R.layout.dialog_password_type)
            findViewById<RecyclerView>(R.id.rvPasswordType)?.let {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = PasswordTypeAdapter(types) { type ->
                    forgetTypeNo = type.typeNo
                    // A pick changes the type used by the next send and closes the dialog.
                    tvPasswordType?.text = type.typeName
                    dismiss()
                }
            }
        }
        tvPasswordType?.setOnClickListener { typeDialog?.show() }

        btnCaptchaSend?.setOnClickListener {
            // The checks run in order and only the first failure is shown. For example, with a
            // type chosen, account "abc" (3 characters) shows the 4-to-10 message before the phone
            // is even checked.
            val error = when {
                forgetTypeNo == ForgetPasswordIdFragment.NONE -> R.string.forget_choose_type
                getAccount().length < 4 -> R.string.forget_passwordr_need_4to10
                !KuRegexUtil.checkPhoneNumber(getPhone()) -> R.string.forget_phone_error
                else -> null
            }
            if (error != null) {
                tvError?.setText(error)
                tvError?.visibility = View.VISIBLE
            } else {
                tvError?.visibility = View.GONE
                // Only a form that passes every check reaches the permission check.
                smsReceiver?.checkPermission(ForgetPasswordFragmentInitViewMainEventClosure2x1(this))
            }
        }
        // Submit stays disabled until verifyCaptchaForgetPwd turns it on.
        btnSubmit?.isEnabled = false
        btnSubmit?.setOnClickListener {
            // Passes the values copied by sendCaptcha and the verified captcha, not the current
            // text in the fields.
            changeFragment(true, UpdatePasswordFragment.newInstance(submitTypeNo, submitAccount, submitPhone, submitCaptchaCode, from), "KU_INDEX_UPDATE_PASSWORD")
        }

        phoneVerificationDialog = PhoneVerificationDialog(requireContext(), object : PhoneVerificationDialog.OnPhoneVerificationListener {
            override fun resendCaptcha() {
                // A resend goes back through getVerifyMode with the live account and phone instead
                // of calling sendCaptcha directly.
                presenter.getVerifyMode(1, getAccount(), getPhone())
            }

            override fun onCaptcha(captcha: String) {
                submitCaptchaCode = captcha
                // Verification uses the account from the last send. submitTypeNo is turned into an
                // Int, which becomes null if it is not numeric.
                presenter.verifyCaptchaForgetPwd(VerifyCaptchaForgetPwdReq(submitAccount, captcha, submitTypeNo.toIntOrNull(), true))
            }
        })
        smsReceiver = smsCodeReceiver(this)
        // With no argument this only sets the label, here the one for the starting message mode.
        setBtnCaptchaSendEnable()
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Replies from KURs reach CaptchaReplyHandler through this Messenger. It is registered
        // here and unregistered in onDestroyView under the same location name.
        mMessenger = Messenger(CaptchaReplyHandler(this))
        mKURs = KURs.getInstance(AppApplication.applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.ForgetPasswordFragment)
        presenter.getVerifyMode(0)
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.forget_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mKURs?.unregisterClient(mMessenger, LocationName.ForgetPasswordFragment)
        phoneVerificationDialog?.dismiss()
        smsReceiver?.unregisterReceiver()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The results go on to smsReceiver, which asked for the permission in the send handler.
        smsReceiver?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun getAccount(): String = edtAccount?.text?.toString() ?: ""

    fun getPhone(): String = edtPhone?.text?.toString() ?: ""

    fun setRowsEnable(enable: Boolean) {
        // After a successful verification the check mark is visible, and from then on the fields
        // stay locked whatever is requested.
        if (imgCheckCaptcha?.visibility == View.VISIBLE) return
        edtAccount?.isEnabled = enable
        edtPhone?.isEnabled = enable
        tvPasswordType?.isEnabled = enable
    }

    fun connectCustomerService() {
        isConnectCustomerService = true
        setBtnCaptchaSendEnable()
    }

    fun changeModeAndUpdateView(mode: Int) {
        isConnectCustomerService = false
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(mode)
        setBtnCaptchaSendEnable()
    }

    private fun setBtnCaptchaSendEnable(enable: Boolean? = null) {
        // null leaves the enabled state as it is and only changes the label. The label prefers
        // customer service, then voice mode, and otherwise shows message.
        enable?.let { btnCaptchaSend?.isEnabled = it }
        btnCaptchaSend?.setText(when {
            isConnectCustomerService -> R.string.phone_verification_contact_customer_service
            verifyMode == PhoneVerificationDialog.VERIFICATION_MODE_CELL -> R.string.phone_verification_button_voice
            else -> R.string.phone_verification_button_message
        })
    }

    /**
     * The captcha request goes to KURs (message 200); its reply (304) carries the same sendSN.
     */
    fun sendCaptcha() {
        KuDialogHelper.showLoadingDialog()
        // The typed values are copied now, so later edits do not change the request in flight.
        submitAccount = getAccount()
        submitPhone = getPhone()
        submitTypeNo = forgetTypeNo
        val req = CaptchaReq()
        req.cellPhone = submitPhone
        req.uid = submitAccount
        // There is no branch for NONE, so that type leaves verifyUsage unset.
        when (forgetTypeNo) {
            ForgetPasswordIdFragment.SEC -> req.verifyUsage = VerifyUsage.ForgetPassword.value
            ForgetPasswordIdFragment.WSEC -> req.verifyUsage = VerifyUsage.ForgetWithdrawalPassword.value
            ForgetPasswordIdFragment.SEC_AND_WSEC -> req.verifyUsage = VerifyUsage.ForgetPasswordAndWithdrawalPassword.value
        }
        // The dialog shows "sending" and the rows lock before the request goes out;
        // captchaSendFail reopens them if the send fails.
        phoneVerificationDialog?.captchaSending(submitPhone)
        setRowsEnable(false)
        sendCaptchaReq(mKURs, req)
    }

    /**
     * Unlike sendCaptcha, this reads the live fields and goes through the presenter instead of
     * KURs.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCode() {
        phoneVerificationDialog?.contactCustomerService(getPhone())
        val req = CheckDisposableServiceCallBackReturnCaptchaCodeReq()
        req.cellPhone = getPhone()
        req.accountID = getAccount()
        when (forgetTypeNo) {
            ForgetPasswordIdFragment.SEC -> req.questionTypeID = QuestionTypeID.ForgetPassword.value
            ForgetPasswordIdFragment.WSEC -> req.questionTypeID = QuestionTypeID.ForgetWithdrawalPassword.value
            ForgetPasswordIdFragment.SEC_AND_WSEC -> req.questionTypeID = QuestionTypeID.ForgetPasswordAndWithdrawalPassword.value
        }
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req)
    }

    /**
     * hide keeps the dialog object, so it can be shown again later.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCodeFail() = phoneVerificationDialog?.hide()

    fun serviceCenterCallback(dataMsg: String = "") {
        KuDialogHelper.showAndBlock(DialogMessage(dataMsg))
        edtPhone?.isEnabled = false
    }

    fun willContactYou() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        edtPhone?.isEnabled = false
        // Locks the phone and switches the send button's label to the customer-service call.
        connectCustomerService()
    }

    fun disableCustomService() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        // Turns the send button off but keeps its current label.
        setBtnCaptchaSendEnable(false)
        phoneVerificationDialog?.disableCustomerService()
    }

    fun onFailAndResetBtnCaptcha() {
        // The button comes back on only when the phone typed right now passes the check.
        setBtnCaptchaSendEnable(KuRegexUtil.checkPhoneNumber(getPhone()))
    }

    /** The captcha passed: the form is locked and the next page may open. */
    fun verifyCaptchaForgetPwd(captcha: String) {
        KuDialogHelper.dismissLoadingDialog()
        submitCaptchaCode = captcha
        // This call runs before the check mark is shown, so it still locks the fields; after that,
        // setRowsEnable returns early.
        setRowsEnable(false)
        btnCaptchaSend?.visibility = View.GONE
        imgCheckCaptcha?.visibility = View.VISIBLE
        phoneVerificationDialog?.captchaSuccess(this)
        btnSubmit?.isEnabled = true
    }

    fun verifyCaptchaForgetError() {
        KuDialogHelper.dismissLoadingDialog()
        phoneVerificationDialog?.captchaError()
        // The fields reopen and submit turns off, so a rejected captcha cannot be carried forward.
        setRowsEnable(true)
        btnSubmit?.isEnabled = false
    }

    /**
     * Sender callback for a failed send: it reopens the rows that sendCaptcha locked.
     */
    override fun captchaSendFail() = setRowsEnable(true)
}
