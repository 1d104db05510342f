package net.ku.ku.activity.withdrawals.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.widget.doAfterTextChanged
import java.lang.ref.WeakReference
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.AddWalletFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.LocationName
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.RsAction
import net.ku.ku.value.VerifyUsage

/**
 * 新增USDT錢包: protocol, wallet address and the SMS code of the member's phone, like
 * AddCreditCardIdFragment. Submit checks the address with the server, then creates the wallet.
 */
class AddWalletFragment : BaseFragment() {
    private val presenter = AddWalletFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    private var mListener: OnFragmentInteractionListener? = null
    private var rgProtocol: RadioGroup? = null
    private var edtWalletAddress: EditText? = null
    private var tvCellphoneNumber: TextView? = null
    private var btnCaptchaSend: TextView? = null
    private var imgCellphoneNumberVerifySuccess: View? = null
    private var btnSubmit: TextView? = null
    private var phoneVerificationDialog: PhoneVerificationDialog? = null
    private var verifyMode = 0
    private var captchaCode = ""
    private var isConnectCustomerService = false
    private var phoneNumIsError = false
    private var mKURs: KURs? = null
    private var mMessenger: Messenger? = null
    private var lastSN = -1

    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: BaseFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListener = parentFragment as? OnFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_wallet, container, false)
        rgProtocol = view.findViewById(R.id.rgProtocol)
        // Only the protocols the wallet setting enables (ParamValue 1) can be chosen.
        KuCache.getInstance().getCryptoCurrencyWalletSetting().filter { it.paramValue == 1 }.forEach { setting ->
            rgProtocol?.addView(RadioButton(context).apply { text = setting.paramCName; tag = setting.paramName })
        }
        rgProtocol?.setOnCheckedChangeListener { _, _ -> checkSubmitData() }
        edtWalletAddress = view.findViewById(R.id.edtWalletAddress)
        edtWalletAddress?.doAfterTextChanged { checkSubmitData() }
        tvCellphoneNumber = view.findViewById(R.id.tvCellphoneNumber)
        tvCellphoneNumber?.text = maskCellPhone(KuCache.getInstance().cellPhone)
        imgCellphoneNumberVerifySuccess = view.findViewById(R.id.imgCellphoneNumberVerifySuccess)
        btnCaptchaSend = view.findViewById(R.id.btnCaptchaSend)
        btnCaptchaSend?.setOnClickListener {
            if (phoneVerificationDialog?.isCountDown == true) phoneVerificationDialog?.show() else presenter.getVerifyMode(1)
        }
        btnSubmit = view.findViewById(R.id.btnSubmit)
        btnSubmit?.setOnClickListener { submit() }
        checkSubmitData()
        phoneVerificationDialog = PhoneVerificationDialog(requireContext(), object : PhoneVerificationDialog.OnPhoneVerificationListener {
            override fun resendCaptcha() {
                presenter.getVerifyMode(1)
            }

            override fun onCaptcha(captcha: String) {
                if (captcha.length == 4) {
                    KuDialogHelper.showLoadingDialog()
                    presenter.verifyCaptcha(captcha, isConnectCustomerService)
                }
            }

            override fun onCountDown() {
                presenter.getVerifyMode(0)
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mMessenger = Messenger(IncomingHandler(this))
        mKURs = KURs.getInstance(AppApplication.applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.AddCreditCardFragment)
        KuAppStateUtilKt.getInstance().addQueue({ presenter.getVerifyMode(0) }, javaClass, "onActivityCreated")
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.withdrawals_add_wallet)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mKURs?.unregisterClient(mMessenger, LocationName.AddCreditCardFragment)
        phoneVerificationDialog?.dismiss()
        KuDialogHelper.dismissLoadingDialog()
    }

    private fun selectedProtocol(): String? =
        rgProtocol?.findViewById<RadioButton>(rgProtocol?.checkedRadioButtonId ?: View.NO_ID)?.tag as String?

    /**
     * Submit needs a protocol, an address and the 4-digit code the server accepted.
     */
    private fun checkSubmitData(): Boolean {
        val ok = selectedProtocol() != null && !edtWalletAddress?.text.isNullOrBlank() && captchaCode.length == 4
        btnSubmit?.isEnabled = ok
        return ok
    }

    private fun submit() {
        if (!checkSubmitData()) return
        val address = edtWalletAddress?.text.toString().trim()
        KuDialogHelper.showLoadingDialog()
        presenter.verifyCryptoCurrencyWalletExist(
            VerifyCryptoCurrencyWalletExistReq(address),
            CreateMemberWithdrawalCryptoInfoReq(KuCache.getInstance().accountID, "USDT", selectedProtocol()!!, address, captchaCode, 0)
        )
    }

    private fun maskCellPhone(cellphone: String): String =
        if (cellphone.length <= 7) cellphone
        else cellphone.substring(0, 3) + "*".repeat(cellphone.length - 7) + cellphone.substring(cellphone.length - 4)

    /**
     * 發送驗證碼 through the realtime channel; its answer comes back as message 304.
     */
    fun sendCaptcha() {
        KuDialogHelper.showLoadingDialog()
        val captchaReq = CaptchaReq()
        captchaReq.action = RsAction.Captcha.action
        KURs.sendSN++
        lastSN = KURs.sendSN
        captchaReq.sendSN = lastSN
        captchaReq.uid = ""
        captchaReq.cellPhone = KuCache.getInstance().cellPhone
        captchaReq.verifyUsage = VerifyUsage.CryptoWallet.value
        captchaReq.lang = 1
        captchaReq.t = mKURs?.getT()
        captchaReq.random = false
        mKURs?.sendToServiceMessage(Message.obtain(null, 200, captchaReq))
        phoneVerificationDialog?.captchaSending(maskCellPhone(KuCache.getInstance().cellPhone))
    }

    private fun yourCaptcha(resp: YourCaptchaResp) {
        KuDialogHelper.dismissLoadingDialog()
        if (resp.getSendSN()?.toInt() != lastSN) return
        if (resp.getCode()?.toInt() == 200) {
            phoneVerificationDialog?.showAndCountDown(verifyMode)
        } else {
            KuDialogHelper.showAndBlock(DialogMessage(this, HtmlCompat.fromHtml(resp.getReason() ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)))
            phoneVerificationDialog?.hide()
        }
    }

    fun changeModeAndUpdateView(mode: Int) {
        isConnectCustomerService = false
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(mode)
        btnCaptchaSend?.setText(if (mode == 2) R.string.phone_verification_button_voice else R.string.phone_verification_button_message)
    }

    fun connectCustomerService() {
        isConnectCustomerService = true
        btnCaptchaSend?.setText(R.string.phone_verification_contact_customer_service)
    }

    fun phoneNumIsError() {
        // The first error switches the send button to customer service; later ones only tell.
        if (phoneNumIsError) {
            KuDialogHelper.showAndBlock(DialogMessage(R.string.register_phone_number_error_d))
        } else {
            phoneNumIsError = true
            connectCustomerService()
        }
    }

    // 聯絡客服
    fun checkDisposableServiceCallBackReturnCaptchaCode() {
        phoneVerificationDialog?.contactCustomerService(tvCellphoneNumber?.text.toString())
        val req = CheckDisposableServiceCallBackReturnCaptchaCodeReq()
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        req.questionTypeID = QuestionTypeID.CryptoWallet.value
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req)
    }

    fun checkDisposableServiceCallBackReturnCaptchaCodeFail() {
        phoneVerificationDialog?.hide()
    }

    fun disableCustomService() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        btnCaptchaSend?.isEnabled = false
        phoneVerificationDialog?.disableCustomerService()
    }

    fun willContactYou() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        connectCustomerService()
    }

    fun notifyVerifyCaptchaFail() {
        phoneVerificationDialog?.captchaError()
        checkSubmitData()
    }

    fun notifyVerifyCaptchaSuccess(captcha: String) {
        KuDialogHelper.dismissLoadingDialog()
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
     * 新增錢包成功: back to the USDT withdrawal page, which lists the new wallet.
     */
    fun updateCreateResponse() {
        KuDialogHelper.dismissLoadingDialog()
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.withdrawals_dialog_add_wallet_success_content)) {
            SimpleMessageDialog(it).apply {
                setListener { mListener?.replaceFragment(UsdtFragment.newInstance()) }
            }
        }
    }

    class IncomingHandler(fragment: AddWalletFragment) : Handler() {
        private val weakReference = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = weakReference.get()
            if (msg.what == 304) {
                if (msg.arg1 == -1) {
                    fragment?.lastSN = -1
                    KuDialogHelper.showAndBlock(DialogMessage(fragment, R.string.sms_sending_fail))
                } else {
                    fragment?.yourCaptcha(msg.obj as YourCaptchaResp)
                }
            } else {
                super.handleMessage(msg)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AddWalletFragment = AddWalletFragment().apply { arguments = Bundle() }
    }
}
