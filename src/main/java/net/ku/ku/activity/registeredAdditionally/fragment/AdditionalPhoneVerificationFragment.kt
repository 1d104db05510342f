/*
 * Adds a cell phone to the member and verifies it. When the view opens, the field is filled from
 * the registration status. Sending first checks the number locally and then with the server. After
 * that, the captcha goes out through KURs or customer service is offered. The code entered in
 * PhoneVerificationDialog is checked, the phone is marked verified, the host refreshes its
 * logged-in info and the page pops. The presenter reports each result back through the public
 * methods below. The Messenger is registered with KURs only between onCreateView and
 * onDestroyView.
 */
package net.ku.ku.activity.registeredAdditionally.fragment

import android.content.Context
import android.os.Bundle
import android.os.Messenger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.registeredAdditionally.AdditionalPhoneVerificationFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.UpdateMemberInfoCellPhoneVerifiedReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.CaptchaReplyHandler
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.value.LocationName
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.VerifyUsage

/**
 * Adds and verifies the member's cell phone (KU_INDEX_ADDPHONE): the number is checked, a captcha
 * is sent (SMS or voice, or customer service calls back when sending is closed) and entered in the
 * verification dialog; then the phone is marked verified and the logged-in info refreshed.
 */
class AdditionalPhoneVerificationFragment : BaseFragment(), CaptchaReplyHandler.Sender {

    /**
     * The host activity implements this to refresh the logged-in info after verification; a host
     * that does not implement it simply gets no refresh.
     */
    interface OnFragmentInteractionListener {
        fun getLoggedInInfo()
    }

    companion object {
        @JvmStatic
        fun newInstance(): BaseFragment = AdditionalPhoneVerificationFragment()
    }

    /**
     * The presenter is built with this fragment and calls back into its public methods, so each
     * request it starts ends in one of them.
     */
    internal val presenter = AdditionalPhoneVerificationFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    private var mListener: OnFragmentInteractionListener? = null
    /**
     * These are overrides, so code outside this class reads and sets the dialog, the mode and
     * lastSN through the same fields used here.
     */
    override var phoneVerificationDialog: PhoneVerificationDialog? = null
    internal var tvPhoneNumber: EditText? = null
    private var tvPhoneError: TextView? = null
    /**
     * Starts in message mode; changeModeAndUpdateView keeps this field and the dialog on the same
     * mode.
     */
    override var verifyMode = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE
    /**
     * One Messenger for the fragment's life, so the instance unregistered in onDestroyView is the
     * same one registered in onCreateView.
     */
    private val mMessenger = Messenger(CaptchaReplyHandler(this))
    override var lastSN = -1
    /**
     * Read fresh on every call, trimmed, and "" when the view is gone. Each request uses whatever
     * the field holds at that moment, so editing it after sending changes the number that is
     * verified.
     */
    internal val phoneNumber: String
        get() = tvPhoneNumber?.text?.toString()?.trim() ?: ""

    /** Refreshes the logged-in info once the phone is verified. */
    val loggedInInfo: Unit
        get() = presenter.getLoggedInInfo()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves mListener null instead of throwing when the host does not implement
        // the listener.
        mListener = context as? OnFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_additional_phone_verification, container, false)
        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber)
        tvPhoneError = view.findViewById(R.id.tvPhoneError)
        view.findViewById<View>(R.id.btnSendCaptcha).setOnClickListener {
            // The loading dialog is raised before the send flow starts; checkPhoneNumber and the
            // later result callbacks dismiss it.
            KuDialogHelper.showLoadingDialog()
            AdditionalPhoneVerificationFragmentInitViewMainEventClosure1x1(this)()
        }
        // Resend asks the presenter for the verify mode with event 1 and the current account and
        // number. A code entered in the dialog goes to verifyCaptcha.
        phoneVerificationDialog = PhoneVerificationDialog(requireContext(), object : PhoneVerificationDialog.OnPhoneVerificationListener {
            override fun resendCaptcha() {
                presenter.getVerifyMode(1, KuCache.getInstance().accountID, phoneNumber)
            }

            override fun onCaptcha(captcha: String) {
                verifyCaptcha(captcha)
            }
        })
        // From here on, replies to captcha requests made under this location reach
        // CaptchaReplyHandler through mMessenger.
        KURs.getInstance(AppApplication.applicationContext).registerClient(mMessenger, LocationName.AdditionalPhoneVerificationFragment)
        // The result arrives in getRegisterMemberAdditionallyStatus, which pre-fills the number
        // field.
        presenter.getRegisterMemberAdditionallyStatus()
        return view
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.main_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters with the same Messenger and location used at registration; otherwise replies
        // would keep arriving for a destroyed view.
        KURs.getInstance(AppApplication.applicationContext).unregisterClient(mMessenger, LocationName.AdditionalPhoneVerificationFragment)
        // Dismissed so the dialog does not outlive the view it was created for.
        phoneVerificationDialog?.dismiss()
    }

    fun getRegisterMemberAdditionallyStatus(resp: GetRegisterMemberAdditionallyStatusResp) {
        // Replaces anything the member has already typed.
        tvPhoneNumber?.setText(resp.cellPhone)
    }

    fun getDataError(errorResp: ErrorResp?) {
        // Falls back to the API timeout text when errorResp, its error or its message is null.
        KuDialogHelper.showAndBlock(DialogMessage(this, errorResp?.error?.message ?: getString(R.string.dialog_api_timeout)))
    }

    fun changeModeAndUpdateView(mode: Int) {
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(mode)
    }

    /**
     * The number must be a valid phone number before it is checked against the registered ones.
     */
    fun getCaptcha() {
        if (!checkPhoneNumber()) return
        presenter.checkCellPhoneIsExist(CheckCellPhoneIsExistReq(phoneNumber, KuCache.getInstance().accountID))
    }

    fun checkPhoneNumber(): Boolean {
        // Dismissing comes first, so a number that fails the check leaves no spinner. A valid one
        // also closes it before checkCellPhoneIsExist starts.
        KuDialogHelper.dismissLoadingDialog()
        val valid = KuRegexUtil.checkPhoneNumber(phoneNumber)
        // A valid number hides the error line; an invalid one shows it with the format-error text.
        tvPhoneError?.visibility = if (valid) View.GONE else View.VISIBLE
        if (!valid) tvPhoneError?.setText(R.string.register_phone_number_error_a)
        return valid
    }

    fun phoneNumIsError(message: String) {
        KuDialogHelper.dismissLoadingDialog()
        tvPhoneError?.visibility = View.VISIBLE
        tvPhoneError?.text = message
    }

    fun phoneIsRegistered() {
        KuDialogHelper.dismissLoadingDialog()
        tvPhoneError?.visibility = View.VISIBLE
        tvPhoneError?.setText(R.string.register_phone_registered)
    }

    fun verifiedOrOverLimit(errorResp: ErrorResp) {
        KuDialogHelper.dismissLoadingDialog()
        // The server's own message is shown and blocks until closed.
        KuDialogHelper.showAndBlock(DialogMessage(this, errorResp.error.message))
    }

    /**
     * The captcha goes out through the realtime channel (message 200); once its reply (304)
     * says it was sent, the dialog counts down.
     */
    fun sendCaptcha() {
        // The loading dialog is closed here because the verification dialog shows the sending
        // state instead.
        KuDialogHelper.dismissLoadingDialog()
        val req = CaptchaReq().apply {
            setCellPhone(phoneNumber)
            setUid(KuCache.getInstance().accountID)
            setVerifyUsage(VerifyUsage.ChangePhoneNumber.value)
        }
        // The dialog enters its sending state before the request goes out, so the reply always
        // finds it ready.
        phoneVerificationDialog?.captchaSending(phoneNumber)
        sendCaptchaReq(KURs.getInstance(AppApplication.applicationContext), req)
    }

    fun connectCustomerService() {
        KuDialogHelper.dismissLoadingDialog()
        phoneVerificationDialog?.contactCustomerService(phoneNumber)
    }

    fun checkDisposableServiceCallBackReturnCaptchaCode() {
        // Asks whether customer service may call back to give a code for this account, number and
        // question type.
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(
            CheckDisposableServiceCallBackReturnCaptchaCodeReq(KuCache.getInstance().accountID, phoneNumber, QuestionTypeID.RegisteredAdditionally.value)
        )
    }

    fun checkDisposableServiceCallBackReturnCaptchaCodeFail() {
        // Hidden, not dismissed, so the same dialog can be shown again later.
        phoneVerificationDialog?.hide()
    }

    fun disableCustomService() {
        KuDialogHelper.dismissLoadingDialog()
        // The customer-service option is disabled before showing, so the member can only use the
        // sent code.
        phoneVerificationDialog?.disableCustomerService()
        phoneVerificationDialog?.show()
    }

    fun willContactYou() {
        KuDialogHelper.dismissLoadingDialog()
        // The true flag tells the dialog that customer service will call this number.
        phoneVerificationDialog?.contactCustomerService(phoneNumber, true)
        phoneVerificationDialog?.show()
    }

    fun serviceCenterCallback(message: String) {
        KuDialogHelper.dismissLoadingDialog()
        // The dialog is hidden first so the blocking message is not covered by it.
        phoneVerificationDialog?.hide()
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    fun verifyCaptcha(captcha: String) {
        // verifyCaptchaError, show1310Msg and updateLoggedInInfo each dismiss this spinner.
        // verifyCaptchaSuccess leaves it up while the phone is marked verified.
        KuDialogHelper.showLoadingDialog()
        presenter.verifyCaptcha(VerifyCaptchaReq(KuCache.getInstance().accountID, phoneNumber, captcha, VerifyUsage.ChangePhoneNumber.value))
    }

    fun show1310Msg(message: String) {
        KuDialogHelper.dismissLoadingDialog()
        // The dialog is put into its error state as well as showing the server message.
        phoneVerificationDialog?.captchaError()
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    fun verifyCaptchaError() {
        KuDialogHelper.dismissLoadingDialog()
        phoneVerificationDialog?.captchaError()
    }

    fun verifyCaptchaSuccess(captcha: String) {
        // The verified code and the current number are sent together to mark the phone verified.
        presenter.updateMemberInfoCellPhoneVerified(UpdateMemberInfoCellPhoneVerifiedReq(captcha, phoneNumber))
    }

    /**
     * The phone is verified: the shell refreshes its logged-in info and the page closes.
     */
    fun updateLoggedInInfo() {
        KuDialogHelper.dismissLoadingDialog()
        // The order is: the dialog shows success, the host refreshes, then the page pops. Popping
        // first would leave the dialog and listener calls on a removed fragment.
        phoneVerificationDialog?.captchaSuccess(this)
        mListener?.getLoggedInInfo()
        popFragmentWithList()
    }
}
