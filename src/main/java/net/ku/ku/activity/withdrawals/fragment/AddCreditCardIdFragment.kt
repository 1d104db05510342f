/*
 * Collects a bank account number and bank choice, checks the member's phone with a captcha, and
 * submits a new withdrawal bank card. When the account field loses focus, it checks length and
 * duplicates and then asks the presenter whether the account exists. updateBankAccountExistResult
 * and updateIndentityResult carry the result forward, and the identity step can pick the bank
 * itself. Captcha sends go to the KURs service as Messages, and replies come back through
 * IncomingHandler into yourCaptcha; a 4-character code typed in the phone dialog is verified
 * through the presenter. checkSubmitData combines the shared state (verifyAccNo, the account
 * length rule, the verified-phone icon, bankNameID and captchaCode) to enable submit, and the
 * confirm dialog builds the create request.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlin.jvm.JvmStatic
import kotlin.math.min

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.AddCreditCardFragmentPresenter
import net.ku.ku.activity.withdrawals.adapter.SupportBankAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalBankInfoReq
import net.ku.ku.data.api.request.VerifyBankAccountExistReq
import net.ku.ku.data.api.request.VerifyIdentityReq
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.GetBankAccountLengthSettingResp
import net.ku.ku.data.api.response.VerifyIdentityResp
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.dialog.SearchBankDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.SMSReceiver
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant
import net.ku.ku.value.LocationName
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.RsAction
import net.ku.ku.value.VerifyUsage

/**
 * Fragment that adds a withdrawal bank card. The presenter calls its public methods back, and the
 * KURs service reaches it through the Messenger registered in onActivityCreated.
 */
class AddCreditCardIdFragment : BaseFragment() {
    private var clView: ConstraintLayout? = null
    private var btnCaptchaSend: LinearLayout? = null
    private var alertPopupWindow: PopupWindow? = null
    private var tvCaptchaSend: AppCompatTextView? = null
    private var tvAlertPopupContent: TextView? = null
    private var tvBankName: TextView? = null
    private var tvCellphoneNumber: TextView? = null
    private var tvAccountName: TextView? = null
    private var tvBankAccount: KuKeyboardTextView? = null
    private var tvBankAccountError: TextView? = null
    private var btnSubmit: TextView? = null
    private var tvErrorMessage: TextView? = null
    private var llSupportBank: LinearLayout? = null
    private var scrollView: NestedScrollView? = null
    private var softKeyboardBankAccount: KeyboardVIew? = null
    private var supportBankDialog: Dialog? = null
    private var addErrorDialog: Dialog? = null
    private var checkDialog: Dialog? = null
    private var imgCellphoneNumberVerifySuccess: AppCompatImageView? = null
    private var imgVoice: AppCompatImageView? = null
    private var phoneVerificationDialog: PhoneVerificationDialog? = null
    /**
     * Set by changeModeAndUpdateView. It is compared with
     * PhoneVerificationDialog.VERIFICATION_MODE_CELL to pick the button label and is passed to
     * showAndCountDown.
     */
    private var verifyMode = 0
    /**
     * The last captcha typed into the phone dialog, stored once it is 4 characters long.
     * checkSubmitData requires length 4, and the create request sends it.
     */
    private var captchaCode = ""
    /**
     * While true, the captcha button uses the customer-service label and colour, and verifyCaptcha
     * receives this flag.
     */
    private var isConnectCustomerService = false
    /**
     * The first phoneNumIsError call sets this and switches to customer-service mode; later calls
     * show the phone-number error dialog instead.
     */
    private var phoneNumIsError = false

    /**
     * Filled from the identity response when it carries bank card info.
     */
    private var selectedBankCardInfo: VerifyIdentityResp.BankCardInfoResultModel? = null

    /**
     * 選擇的銀行代碼
     */
    private var bankNameID: String = ""

    /**
     * 選擇的銀行縮寫代碼
     */
    private var bankAbbreviation: String = ""

    /**
     * 省份id
     */
    private var provincesID = 0

    /**
     * 城市id
     */
    private var cityID = 0

    // 此銀行卡帳號格式驗證資料
    private var bankAccountLengthSetting: GetBankAccountLengthSettingResp? = null

    /**
     * 銀行帳號是否驗證通過
     */
    private var verifyAccNo = false

    /**
     * 是否點擊提交btn
     */
    private var isClickSubmit = false

    // delegate
    private val presenter: AddCreditCardFragmentPresenter = AddCreditCardFragmentPresenter(this)
    /**
     * Built once from the presenter and handed to BaseFragment through
     * getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)

    // SMS
    private var smsReceiver: SMSReceiver? = null
    // KURs
    private var mKURs: KURs? = null
    /**
     * Wraps IncomingHandler. It is registered with KURs under LocationName.AddCreditCardFragment
     * in onActivityCreated and unregistered with the same key in onDestroyView.
     */
    private var mMessenger: Messenger? = null
    /**
     * Sequence number of the latest captcha request, or -1 when none is pending. yourCaptcha drops
     * any reply whose sendSN differs, so replies to older sends are ignored.
     */
    private var lastSN = -1

    /**
     * Title resource read from the arguments (0 when newInstance got null). It picks the action
     * bar title, and after a successful add it chooses between replacing with the withdrawals
     * screen (0) and popping with a list refresh.
     */
    private var mTitle = 0

    /**
     * Receives replaceFragment after a successful add. It is set by onAttachFragment and cleared
     * in onDetach.
     */
    private var mListener: LocateProvider.OnFragmentInteractionListener? = null

    /**
     * BaseFragment reads this array to drive the presenter's lifecycle.
     */
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    /**
     * The parent fragment is fed to onAttachFragment, so a parent that does not implement
     * OnFragmentInteractionListener makes creation throw. Without a parent, mListener stays null
     * and the success path's replaceFragment call does nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parentFragment != null) {
            onAttachFragment(parentFragment!!)
        }
        // Read only when arguments exist; otherwise mTitle keeps 0.
        if (arguments != null) mTitle = requireArguments().getInt(TITLE)
    }

    /**
     * The views are looked up right after inflation. The dialogs that depend on context are built
     * later, in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_credit_card_v2, container, false)
        initView(view)
        return view
    }

    /**
     * Binds the views, shows masked name and phone, and wires the account field's custom keyboard,
     * focus validation and four-digit spacing. Each lookup is null-checked, so a layout without a
     * view just skips its wiring.
     */
    private fun initView(view: View) {
        scrollView = view.findViewById(R.id.scrollView)
        clView = view.findViewById(R.id.clView)
        btnCaptchaSend = view.findViewById(R.id.btnCaptchaSend)
        tvCaptchaSend = view.findViewById(R.id.tvCaptchaSend)
        imgVoice = view.findViewById(R.id.imgVoice)
        // The parameterless call keeps the button's enabled state and only restyles it for the
        // current mode.
        if (btnCaptchaSend != null) setOnCustomClick(btnCaptchaSend!!)
        setBtnCaptchaSendEnable()
        btnSubmit = view.findViewById(R.id.btnSubmit)
        // Submit starts disabled and is turned on only by checkSubmitData.
        setBtnSubmitEnable(false)
        if (btnSubmit != null) setOnCustomClick(btnSubmit!!)
        tvBankName = view.findViewById(R.id.tvBankName)
        if (tvBankName != null) setOnCustomClick(tvBankName!!)
        tvAccountName = view.findViewById(R.id.tvAccountName)
        //帳戶名稱安遮蔽顯示
        if (tvAccountName != null) {
            // The account name is shown masked here; the confirm dialog later shows it in full.
            val accountName = KuCache.getInstance().accountName
            tvAccountName!!.text = setAccountNameMask(accountName)
        }
        tvCellphoneNumber = view.findViewById(R.id.tvCellphoneNumber)
        //顯示遮蔽手機碼
        if (tvCellphoneNumber != null) {
            val cellPhone = KuCache.getInstance().cellPhone
            tvCellphoneNumber!!.text = setCellPhoneMask(cellPhone)
        }
        tvBankAccount = view.findViewById(R.id.tvBankAccount)
        if (tvBankAccount != null) tvBankAccount!!.setTextType(0)
        tvBankAccountError = view.findViewById(R.id.tvBankAccountError)
        softKeyboardBankAccount = view.findViewById(R.id.softKeyboardBankAccount)
        // The soft keyboard types into tvBankAccount instead of the system keyboard.
        softKeyboardBankAccount?.bindView(tvBankAccount)
        // Forwards focus changes to the soft keyboard first, then validates the account when focus
        // leaves. requestFocus moves focus to clView, which fires this listener on every button
        // click.
        tvBankAccount?.onFocusChangeListener = View.OnFocusChangeListener { focusView, hasFocus ->
            if (softKeyboardBankAccount != null) softKeyboardBankAccount!!.setOnFocusChange(
                focusView, hasFocus
            )
            // 點擊送出按鈕不需要在受focus行為限制欄位相關顯示行為
            if (isClickSubmit) {
                // The focus change that follows a confirm tap is consumed once, so it does not
                // disable submit or re-verify while the create request runs.
                isClickSubmit = false
                return@OnFocusChangeListener
            }
            // Spaces added by the formatter are stripped first: "1234 5678 90" becomes
            // "1234567890", length 10.
            if (!hasFocus) {
                val bankAccount =
                    tvBankAccount?.text.toString().replace(" ", "")
                // Submit stays off until the asynchronous verification below calls checkSubmitData
                // again.
                setBtnSubmitEnable(false)
                if (bankAccount.isEmpty()) {
                    //未輸入銀行帳號
                    verifyAccNo = false
                    return@OnFocusChangeListener
                }
                if (bankAccount.isEmpty()) {
                    tvBankAccountError?.visibility = View.GONE
                    tvBankAccount?.setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_DDDDDD
                        )
                    )
                    tvBankAccount?.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, R.drawable.btn_under_line_dddddd_background
                    )
                    verifyAccNo = false
                    return@OnFocusChangeListener
                }
                //銀行帳號必須大於等於五碼且小於等於十六碼
                if (bankAccount.length in 5..16) {
                    // Lengths 5 to 16 pass with black text. For example, 4 digits gives red text,
                    // a red underline, the error line and verifyAccNo false, and no API call is
                    // made.
                    tvBankAccountError?.visibility = View.GONE
                    tvBankAccount?.setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.colorBlack
                        )
                    )
                    tvBankAccount?.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, R.drawable.btn_under_line_dddddd_background
                    )
                } else {
                    tvBankAccountError?.visibility = View.VISIBLE
                    tvBankAccount?.setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_FF0000
                        )
                    )
                    tvBankAccount?.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, R.drawable.btn_under_line_ff0000_background
                    )
                    verifyAccNo = false
                    return@OnFocusChangeListener
                }
                //判斷是否有增加重覆的卡號
                val bankInfoList = KuCache.getInstance().getWithdrawalBankInfoList()
                for (bankInfo in bankInfoList!!){
                    if (bankInfo != null && bankInfo.getPayeeAccountNo() != null && bankInfo.getPayeeAccountNo() == tvBankAccount?.text.toString()) {
                        //銀行帳號重複提示
                        KuDialogHelper.showAndBlock(DialogMessage(this,R.string.dialog_bank_credit_card_already_exist))
                        tvBankAccount?.setText("")
                        return@OnFocusChangeListener
                    }
                }

                //呼叫API，要判斷這張存不存在
                val verifyBankAccountExistReq = VerifyBankAccountExistReq(
                    bankAccount, AppApplication.applicationContext.getString(R.string.LanguageCode)
                )
                // The account is checked against the bank chosen so far. The loading dialog shown
                // next is dismissed by the result methods further down.
                verifyBankAccountExistReq.setBankCodeID(bankNameID)
                KuDialogHelper.showLoadingDialog()
                presenter.verifyBankAccountExist(verifyBankAccountExistReq)
            }
        }
        imgCellphoneNumberVerifySuccess = view.findViewById(R.id.imgCellphoneNumberVerifySuccess)
        // The bank name starts grey. For account-attribution members it stays grey and is not
        // clickable, because their bank is filled from the identity result.
        tvBankName?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_BBB))
        // 會員歸戶的會員無法修改銀行資料
        if (KuCache.getInstance().isBankAccountAttribution()) {
            tvBankName?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_BBB))
            tvBankName?.isClickable = false
        } else {
            tvBankName?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
            tvBankName?.isClickable = true
        }
        // The custom keyboard receives a list containing only itself.
        val kv = ArrayList<KeyboardVIew>()
        softKeyboardBankAccount?.let { kv.add(it) }
        softKeyboardBankAccount?.addKeyboardViewList(kv)
        // Adds spacing every four digits and live length checks to the account field.
        bankCardNumAddSpace(tvBankAccount)
    }

    /**
     * Builds the phone verification dialog and maps its events to the presenter. Resend uses the
     * same getVerifyMode(1) as the captcha button, and the countdown uses getVerifyMode(0).
     * Nothing is built while the fragment has no context.
     */
    private fun initPhoneVerificationDialog() {
        context?.let {
            phoneVerificationDialog = PhoneVerificationDialog(
                it,
                object : PhoneVerificationDialog.OnPhoneVerificationListener {
                    override fun onDialogClose() {
                    }

                    override fun resendCaptcha() {
                        presenter.getVerifyMode(1)
                    }

                    override fun onCaptcha(captcha: String) {
                        // Shorter or longer input is ignored, so verification starts only at
                        // exactly 4 characters.
                        if (captcha.length == 4) {
                            captchaCode = captcha
                            KuDialogHelper.showLoadingDialog()
                            presenter.verifyCaptcha(captcha, isConnectCustomerService)
                        }
                    }

                    override fun onCountDown() {
                        presenter.getVerifyMode(0)
                    }
                })
            // A received SMS text is pushed into the open dialog as the code.
            smsReceiver = SMSReceiver(this, it)
            smsReceiver!!.setOnReceivedMessageListener(object : SMSReceiver.MessageListener {
                override fun onReceived(message: String) {
                    phoneVerificationDialog?.setSmsCode(message)
                }
            })
        }
    }

    /**
     * The dialogs and the popup need a context, so they are built here after the view exists. When
     * context is null, they stay null and every later ?. call on them does nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSupportBank()
        initAddErrorDialog()
        initAlertPopupWindow()
        initPhoneVerificationDialog()
        initCheckDialog()
    }

    /**
     * The popup has a transparent background and is not dismissed by touches outside it; onPause
     * and the bank selection close it.
     */
    private fun initAlertPopupWindow() {
        val view = View.inflate(context, R.layout.window_alert_popup, null)
        alertPopupWindow = PopupWindow(context)
        alertPopupWindow!!.contentView = view
        tvAlertPopupContent = view.findViewById(R.id.tvAlertPopupContent)
        alertPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertPopupWindow!!.isOutsideTouchable = false
    }

    /**
     * Registration must happen before any captcha is sent, or replies have no client to reach. The
     * first verify-mode request is queued through KuAppStateUtilKt.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mMessenger = Messenger(IncomingHandler(this))
        mKURs = KURs.getInstance(AppApplication.applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.AddCreditCardFragment)

        //開啟Fragment時取得一次驗證模式
        KuAppStateUtilKt.getInstance().addQueue(
            {
                presenter.getVerifyMode(0)
            }, javaClass, "onActivityCreated"
        )
    }

    /**
     * The dialog width is the smaller of 340dp and 90% of the screen width. For example, if 340dp
     * converts to 1020px on a 1080px screen, 90% gives 972px, so 972 is used.
     */
    private fun initSupportBank() {
        context?.let { context ->
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // 以螢幕寬度作為dialog寬度的基準，最大340dp。
            layoutParams.width = min(
                AppApplication.convertDpToPixel(
                    context, 340
                ).toFloat(),
                (AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.9f)
            ).toInt()

            // The support-bank dialog is built once and reopened from the add-error dialog's link.
            val customView: View = View.inflate(context, R.layout.dialog_support_bank, null)
            supportBankDialog = Dialog(context, R.style.defaultDialogStyle)
            supportBankDialog?.setContentView(customView, layoutParams)
            supportBankDialog?.window?.let {
                it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.setDimAmount(0.5f)
            }
            val llDialogClose = supportBankDialog?.findViewById<LinearLayout>(
                R.id.llDialogClose
            )
            val rvSupportBank = supportBankDialog?.findViewById<RecyclerView>(
                R.id.rvSupportBank
            )
            llDialogClose?.setOnClickListener { supportBankDialog?.dismiss() }
            rvSupportBank?.setHasFixedSize(true)
            // Bank names are laid out in two columns.
            rvSupportBank?.layoutManager = GridLayoutManager(context, 2)
            val supportBanks = context.resources.getStringArray(R.array.withdrawals_support_bank)
            val bankNameList = listOf(*supportBanks)
            val layoutParams1 = rvSupportBank?.layoutParams
            // The list height is capped at 7 rows of 56dp (392dp); a shorter list uses 57dp per
            // entry, so 4 banks give 228dp.
            layoutParams1?.height = AppApplication.convertDpToPixel(
                AppApplication.applicationContext, if (bankNameList.size >= 7) {
                    56 * 7
                } else {
                    bankNameList.size * 57
                }
            )
            rvSupportBank?.layoutParams = layoutParams1
            val supportBankAdapter = SupportBankAdapter(bankNameList)
            rvSupportBank?.adapter = supportBankAdapter
        }
    }

    /**
     * 顯示泰國或者越南的銀行跳出視窗
     */
    private fun showBankNameDialogForVNAndTH() {
        // Lists the open bank codes from KuCache, and a selection goes through updateBankName.
        context?.let {
            val dialog = SearchBankDialog(it,
                object: SearchBankDialog.OnDialogListener {
                    override fun selectBankName(item: BankCodeInfoListResp) {
                        updateBankName(item)
                    }
                }
            )
            val withdrawalBankCodeInfoOpenList = KuCache.getInstance().getWithdrawalBankCodeInfoOpenList()
            dialog.updateBankList(withdrawalBankCodeInfoOpenList)
            dialog.show()
        }
    }

    /**
     * Stores the chosen bank's id and abbreviation. updateThBankSelectUI then loads that bank's
     * length rule and clears the account. The empty account fails checkBankAccountLength, so
     * checkSubmitData leaves submit off until a new account is entered.
     */
    private fun updateBankName(item: BankCodeInfoListResp) {
        tvBankName?.text = item.getBankCodeName()
        if (!KuCache.getInstance().isBankAccountAttribution()) {
            tvBankName?.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.colorBlack
                )
            )
        }
        bankNameID = item.getBankCodeID()
        bankAbbreviation = item.getAbbreviation()
        Constant.LOGGER.debug("bankNameID :$bankNameID")
        // 更新所選銀行的帳號長度設定並清空帳號
        updateThBankSelectUI()
        checkSubmitData()
    }

    /**
     * The width is the smaller of 288dp and 70% of the screen. The dialog cannot be cancelled by
     * back or outside taps; only its buttons close it.
     */
    private fun initAddErrorDialog() {
        context?.let { context ->
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.width = min(
                AppApplication.convertDpToPixel(
                    context, 288
                ).toFloat(),
                (AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.7f)
            ).toInt()

            val customView: View = View.inflate(context, R.layout.dialog_add_credit_card_error, null)
            addErrorDialog = Dialog(context, R.style.defaultDialogStyle)
            addErrorDialog?.setContentView(customView, layoutParams)
            addErrorDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            addErrorDialog?.window?.setDimAmount(0.5f)
            addErrorDialog?.setCanceledOnTouchOutside(false)
            addErrorDialog?.setCancelable(false)
            val tvSupportBank = addErrorDialog?.findViewById<TextView>(
                R.id.tvSupportBank
            )
            tvErrorMessage = addErrorDialog?.findViewById(R.id.tvErrorMessage)
            llSupportBank = addErrorDialog?.findViewById(R.id.llSupportBank)
            val btnDetermine = addErrorDialog?.findViewById<Button>(R.id.btnDetermine)
            tvSupportBank?.setOnClickListener {
                addErrorDialog?.dismiss()
                // The support-bank link swaps this dialog for the support-bank list.
                supportBankDialog?.show()
            }
            btnDetermine?.setOnClickListener { addErrorDialog?.dismiss() }
        }
    }

    /**
     * Shows a server error in the add-error dialog, built on demand if it is missing. An empty
     * message shows the default HTML content with the support-bank row visible.
     */
    private fun showAddErrorMsg(message: String) {
        if (addErrorDialog == null) {
            initAddErrorDialog()
        }
        var sampleHTMLString =
            AppApplication.applicationContext.getString(R.string.withdrawals_dialog_add_error_content)
        llSupportBank?.visibility = View.VISIBLE
        val index = message.indexOf("size=")
        if (index != -1) { // 若存在 <font style="" size=" 格式的字串出來
            val index1 = index + 6
            val index2 = index + 7
            val word = message.substring(index1, index2)
            val fontTypeString: String = if (word == ">") {
                message.substring(index, index2)
            } else {
                val index3 = index + 8
                message.substring(index, index3)
            }
            message.replace(
                fontTypeString,
                "><big><big>"
            ).replace(
                "</font>",
                "</big></big></font>"
            ).replace("<br>", "<br />").replace("</br>", "<br />")
                .replace(" ", " ")
            llSupportBank?.visibility = View.GONE
        }

        // A non-empty message replaces the default content, with <br> and </br> turned into <br
        // />, and hides the support-bank row. For example, "A<br>B" becomes "A<br />B".
        if (message != "") {
            sampleHTMLString =
                message.replace("<br>", "<br />").replace("</br>", "<br />").replace(" ", " ")
            llSupportBank?.visibility = View.GONE
        }
        val compareWithdrawalsDialog =
            AppApplication.applicationContext.getString(R.string.withdrawals_dialog_add_error_content_compare)
        // Messages that contain the comparison string get the support-bank link back.
        if (message.contains(compareWithdrawalsDialog)) {
            llSupportBank?.visibility = View.VISIBLE
        }

        // The chosen string is rendered as HTML through the extension's toHtml.
        tvErrorMessage?.text = with(AppCompatTextViewExtensions) { sampleHTMLString.toHtml() }
        addErrorDialog?.show()
    }

    /**
     * 帳戶名為姓名(遮蔽顯示)
     *
     * @param accountName string
     */
    private fun setAccountNameMask(accountName: String): String {
        // Keeps the first character and stars the rest, so "abcd" becomes "a***"; an empty name
        // stays empty.
        return if (accountName.isEmpty()) {
            ""
        } else {
            accountName.substring(0, 1) + "*".repeat(accountName.length - 1)
        }
    }

    /**
     * Re-enables the captcha button first. With true, the dialog opens and starts its countdown in
     * the current verifyMode; with false, it only refreshes its buttons.
     */
    private fun showCaptchaSend(showCaptchaSend: Boolean) {
        setBtnCaptchaSendEnable(true)
        if (showCaptchaSend) {
            phoneVerificationDialog?.showAndCountDown(verifyMode)
        } else {
            phoneVerificationDialog?.refreshBtnByVerifyMode()
        }
    }

    /**
     * 設定銀行名稱
     */
    private fun setBankName(bankCardInfo: VerifyIdentityResp.BankCardInfoResultModel) {
        // Matches the identity result's bank code (null becomes "") against the open bank list and
        // applies the first match. With no match, the bank field is left unchanged.
        val bankCodeID = bankCardInfo.getBankCodeID() ?: ""
        val openBankCodeInfoList = KuCache.getInstance().getWithdrawalBankCodeInfoOpenList()
        for (openBankCodeInfo: BankCodeInfoListResp in openBankCodeInfoList) {
            if (openBankCodeInfo.getBankCodeID() == bankCodeID) {
                updateBankName(openBankCodeInfo)
                return
            }
        }
    }

    /**
     * 設定確定按鈕狀態
     */
    private fun setBtnSubmitEnable(submit: Boolean) {
        // Both states use a 10dp corner radius taken from the system display metrics: blue when
        // enabled, grey when disabled.
        if (submit) {
            btnSubmit?.isEnabled = true
            btnSubmit?.let {
                val convertRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10F, Resources.getSystem().displayMetrics)
                it.background = KResourceUtil.getSimpleBackground(R.color.color_2782d7,
                    null, convertRadius)
            }
        } else {
            btnSubmit?.isEnabled = false
            btnSubmit?.let {
                val convertRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10F, Resources.getSystem().displayMetrics)
                it.background = KResourceUtil.getSimpleBackground(R.color.color_a7aebb,
                    null, convertRadius)
            }
        }
    }

    /**
     * 確定按鈕狀態
     */
    private fun checkSubmitData(): Boolean {
        // Submit needs a verified account, a valid length, the visible phone-verified icon, a bank
        // id that is non-empty and not "000", and a 4-character captcha. The method sets the
        // button to match and returns the same result.
        if (verifyAccNo && checkBankAccountLength()) {
            if (imgCellphoneNumberVerifySuccess != null && imgCellphoneNumberVerifySuccess!!.visibility == View.VISIBLE
                && bankNameID.isNotEmpty() && captchaCode.length == 4
                && "000" != bankNameID
            ) {
                setBtnSubmitEnable(true)
                return true
            }
        }
        setBtnSubmitEnable(false)
        return false
    }

    /**
     * 檢查銀行帳號長度
     */
    private fun checkBankAccountLength(): Boolean {
        // With a length rule, the stripped account must equal bankAccountMaxLength exactly (max
        // 10: 10 digits pass, 9 fail); without one, 5 or more digits pass.
        val bankAccount = tvBankAccount?.text.toString().replace(" ", "")
        if (bankAccountLengthSetting != null) {
            if (bankAccount.length == bankAccountLengthSetting!!.bankAccountMaxLength) {
                return true
            }
        } else {
            if (bankAccount.length >= 5) {
                return true
            }
        }
        return false
    }

    /**
     * 更新所選銀行的帳號長度設定，清空帳號並關閉提示視窗
     */
    private fun updateThBankSelectUI() {
        // The lookup is keyed by bankNameID. A bank with no entry gives null, so the fallback
        // length rules apply.
        bankAccountLengthSetting = KuCache.getInstance()
            .getBankAccountLengthSetting().get(bankNameID)
        tvBankAccount?.text = ""
        if (alertPopupWindow?.isShowing == true) {
            alertPopupWindow?.dismiss()
        }
    }

    /**
     * Also receives the parent from onCreate. The framework calls it as well for fragments
     * attached as children of this one, and any of them that does not implement the interface
     * triggers the same exception.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is LocateProvider.OnFragmentInteractionListener) {
            mListener = childFragment
        } else {
            throw RuntimeException("$childFragment must implement OnFragmentInteractionListener")
        }
    }

    /**
     * A positive mTitle is reused as the action bar title; otherwise the default add-card title is
     * shown. Nothing changes without a baseListener or arguments.
     */
    override fun onResume() {
        super.onResume()
        if (baseListener != null && arguments != null) if (mTitle > 0) baseListener?.updateActionBar(
            requireArguments().getInt(TITLE)
        ) else baseListener?.updateActionBar(
            R.string.withdrawals_add_card
        )
    }


    /**
     * Unregisters with the same messenger and location key used at registration, and drops the SMS
     * receiver and the loading spinner so none outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mKURs?.unregisterClient(mMessenger, LocationName.AddCreditCardFragment)
        phoneVerificationDialog?.dismiss()
        smsReceiver?.unregisterReceiver()
        //ProgressDialog dismiss
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Cleared so the success path cannot call into a detached host.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * 畫面暫停時關閉提示視窗
     */
    override fun onPause() {
        // Closes the popup so it does not stay on screen over another page.
        super.onPause()
        alertPopupWindow?.dismiss()
    }

    /**
     * Moving focus to the container takes it from the account field, which runs that field's
     * focus-loss validation. Each click handler calls this first.
     */
    fun requestFocus() {
        clView?.requestFocus()
    }

    /**
     * Clicks go through ClickUtil with its default network check before reaching onClick.
     */
    private fun setOnCustomClick(view: View) {
        view.setCustomClickListener(
            ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                override fun mainEvent(view: View) {
                    onClick(view)
                }
            }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))
    }

    private fun onClick(v : View){
        when (v.id) {
            // Runs only after the SMS permission check. A running countdown just reopens the
            // dialog instead of requesting a new verify mode.
            R.id.btnCaptchaSend -> {
                requestFocus()
                smsReceiver?.checkPermission {
                    if (phoneVerificationDialog?.isCountDown == true) {
                        phoneVerificationDialog?.show()
                    } else {
                        presenter.getVerifyMode(1)
                    }
                }
            }
            // Re-checks the submit conditions, then fills the confirm dialog with the unmasked
            // account name, the spaced card number and the bank name.
            R.id.btnSubmit -> {
                requestFocus()
                if (!checkSubmitData()) return
                val tvRealName = checkDialog?.findViewById<AppCompatTextView>(
                    R.id.tvDialogRealName
                )
                tvRealName?.text = KuCache.getInstance().accountName
                val tvCardNumber = checkDialog?.findViewById<AppCompatTextView>(
                    R.id.tvDialogCardNumber
                )
                tvCardNumber?.text = tvBankAccount?.text?.toString() ?: ""
                val tvBankName = checkDialog?.findViewById<AppCompatTextView>(
                    R.id.tvDialogBankName
                )
                tvBankName?.text = this@AddCreditCardIdFragment.tvBankName?.text?.toString() ?: ""
                checkDialog?.show()
            }
            // Only non-attribution members can open the bank selector.
            R.id.tvBankName -> {
                requestFocus()
                alertPopupWindow?.dismiss()
                if (!KuCache.getInstance().isBankAccountAttribution()) {
                    showBankNameDialogForVNAndTH()
                }
            }
            else -> {
            }
        }
    }

    /**
     * 發送驗證碼
     */
    fun sendCaptcha() {
        // ProgressDialog Show
        KuDialogHelper.showLoadingDialog()
        // Hides the custom keyboard while the captcha request is in flight.
        softKeyboardBankAccount?.visibility = View.GONE
        val captchaReq = CaptchaReq()
        captchaReq.action = RsAction.Captcha.action
        // The shared counter is bumped and copied into lastSN so the reply can be matched. For
        // example, sendSN 7 becomes 8, and a late reply still tagged 7 is ignored by yourCaptcha.
        KURs.sendSN++
        lastSN = KURs.sendSN
        captchaReq.sendSN = lastSN
        captchaReq.uid = ""
        captchaReq.cellPhone = KuCache.getInstance().cellPhone
        captchaReq.verifyUsage = VerifyUsage.BankCardAdd.value
        captchaReq.lang = 1
        captchaReq.t = mKURs?.getT()
        captchaReq.random = false
        val msg = Message.obtain(null, KURs.KU_ACTION_CAPTCHA, captchaReq)
        // The request goes to the KURs service as a KU_ACTION_CAPTCHA Message; the answer arrives
        // in IncomingHandler.
        mKURs?.sendToServiceMessage(msg)
        val cellPhone = KuCache.getInstance().cellPhone
        // The dialog shows the sending state with the masked phone number.
        phoneVerificationDialog?.captchaSending(setCellPhoneMask(cellPhone))
    }

    /**
     * 新增銀行卡後的回傳
     */
    fun updateCreateResponse() {
        //ProgressDialog dismiss
        KuDialogHelper.dismissLoadingDialog()
        // The success message closes itself after 2000 ms or on a tap. Its listener then either
        // replaces this screen with the withdrawals fragment (mTitle 0) or refreshes the card list
        // and pops back.
        KuDialogHelper.showAndBlock(
            DialogMessage(this, R.string.withdrawals_dialog_add_wallet_success_content),
            {
                SimpleMessageDialog(it).apply {
                    setAutoFrameVisible(R.string.withdrawals_dialog_add_wallet_success_content)
                    setAutoDismissTime(2000L)
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)
                    setListener {
                        if(mTitle == 0){
                            mListener?.replaceFragment(WithdrawalsFragmentKt.newInstance(true))
                        }else{
                            //重設 銀行卡List
                            LocateProvider.addCardDelegate.updateCardList(this@AddCreditCardIdFragment.requireContext())
                            popFragmentWithList()
                        }
                    }
                }
            },
            0.46f
        )
    }

    /**
     * 新增銀行卡失敗的回傳
     */
    fun updateCreateResponseFail(message: String) {
        // The loading dialog is closed before the error dialog appears.
        KuDialogHelper.dismissLoadingDialog()
        showAddErrorMsg(message)
    }

    /**
     * 銀行帳號發API回傳會要驗證銀行帳號Response
     */
    fun updateBankAccountExistResult() {
        //顯示Dialog ProgressBar
        KuDialogHelper.showLoadingDialog()
        // Marks the account as verified. Attribution members then go through identity verification
        // with the stripped account, with loading kept up; other members close loading and
        // re-evaluate submit at once.
        val verifyIdentityReq =
            VerifyIdentityReq.Builder(10).setBankAccount(
                tvBankAccount?.text.toString().replace(" ", "")
            ).build()
        verifyAccNo = true
        if (KuCache.getInstance().isBankAccountAttribution()) {
            presenter.verifyIndentity(verifyIdentityReq)
        } else {
            KuDialogHelper.dismissLoadingDialog()
            checkSubmitData()
        }
    }

    /**
     * 銀行帳號發API回傳是否正確
     */
    fun updateIndentityResult(getResp: VerifyIdentityResp) {
        // A status of 0 accepts the result and may pick the bank from the returned card info. Any
        // other or missing status shows the response message, if there is one, in the add-error
        // dialog. Loading is dismissed either way.
        val bankCardInfoResp = getResp.getBankCardInfo()
        val errorCode = getResp.getVerifyIdentityStatus()
        if (errorCode != null && errorCode.toInt() == 0) {
            //檢查getResp 中 Bankcardinfo 的BankCodeID 有沒有在open bank 內
            if (bankCardInfoResp != null) {
                selectedBankCardInfo = bankCardInfoResp
                setBankName(bankCardInfoResp)
            }
            checkSubmitData()
        } else {
            getResp.getMessage()?.let { showAddErrorMsg(it) }
        }
        //ProgressDialog dismiss
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Resets verifyAccNo and clears the account and bank name, so submit stays off until both are
     * entered again. When isOver is true, the message is shown as a blocking HTML dialog;
     * otherwise it goes to the add-error dialog.
     */
    fun updateIndentityResultFail(message: String, isOver: Boolean) {
        //ProgressDialog dismiss
        KuDialogHelper.dismissLoadingDialog()
        verifyAccNo = false
        if (isOver) {
            val dialogMessage = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
            KuDialogHelper.showAndBlock(DialogMessage(this, dialogMessage))
        } else {
            showAddErrorMsg(message)
        }
        tvBankAccount?.text = ""
        tvBankName?.text = ""
    }

    /**
     * The dialog shows the captcha error, and submit is re-evaluated.
     */
    fun notifyVerifyCaptchaFail() {
        phoneVerificationDialog?.captchaError()
        checkSubmitData()
    }

    /**
     * The visible check icon is one of checkSubmitData's conditions. The send button is hidden
     * because the phone is now verified.
     */
    fun notifyVerifyCaptchaSuccess(captcha: String) {
        //ProgressDialog dismiss
        KuDialogHelper.dismissLoadingDialog()
        // 手機驗證成功
        captchaCode = captcha
        imgCellphoneNumberVerifySuccess?.visibility = View.VISIBLE
        btnCaptchaSend?.visibility = View.GONE
        phoneVerificationDialog?.captchaSuccess(this)
        checkSubmitData()
    }

    /**
     * Shows the message in a blocking dialog.
     */
    fun show1310Msg(message: String) {
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    /**
     * 輸入帳號格式(加入空格)
     *
     * @param mEditText edittext
     */
    fun bankCardNumAddSpace(mEditText: TextView?) {
        // Strips spaces, regroups the digits by four and writes the result back only when it
        // changed. For example, "12345678901" becomes "1234 5678 901". The isFormatting flag stops
        // the write from re-entering this watcher.
        if (mEditText != null) {
            mEditText.addTextChangedListener(object : TextWatcher {
                private var isFormatting = false

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (isFormatting || s == null) return
                    isFormatting = true
                    // 每四碼插入一個空格
                    val formatted = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                    if (formatted != s.toString()) {
                        mEditText.text = formatted
                    }
                    isFormatting = false
                    // Each edit, including clearing the field, re-runs the live length check.
                    checkBankAccount(mEditText.text)
                }
            })
        }
    }

    /**
     * 判斷輸入帳號長度決定是否顯示錯誤訊息
     */
    fun checkBankAccount(s: CharSequence) {
        //去除字串空格
        val account_tmp = s.toString().replace(" ", "")
        // With a length rule, an exact-length or empty account re-checks submit and closes the
        // popup; other lengths pass the rule's alertMessage to showAlertPopupWindow. Without a
        // rule, the threshold here is 10 digits, and below it submit is left as it was.
        if (bankAccountLengthSetting != null) {
            if (account_tmp.length == bankAccountLengthSetting!!.bankAccountMaxLength || account_tmp.isEmpty()) {
                checkSubmitData()
                alertPopupWindow?.dismiss()
                return
            }
            val tip_str = bankAccountLengthSetting!!.alertMessage
            showAlertPopupWindow(tip_str)
        } else {
            if (account_tmp.length >= 10) {
                checkSubmitData()
                alertPopupWindow?.dismiss()
                return
            }
            val tip_str = AppApplication.applicationContext.getString(R.string.withdrawals_bank_account_hint)
            showAlertPopupWindow(tip_str)
        }
    }

    private fun showAlertPopupWindow(strTip: String) {
    }

    /**
     * The first report switches to customer-service mode and enables the captcha button; any later
     * report shows the phone-number error dialog.
     */
    fun phoneNumIsError() {
        if (phoneNumIsError) {
            KuDialogHelper.showAndBlock(DialogMessage(R.string.register_phone_number_error_d))
        } else {
            phoneNumIsError = true
            isConnectCustomerService = true
            setBtnCaptchaSendEnable(true)
        }
    }

    /**
     * Switches the captcha button to the customer-service style and keeps its enabled state.
     */
    fun connectCustomerService() {
        isConnectCustomerService = true
        setBtnCaptchaSendEnable()
    }

    /**
     * A new verify mode leaves customer-service mode; the mode is stored, passed to the dialog and
     * the button is restyled.
     */
    fun changeModeAndUpdateView(mode: Int) {
        isConnectCustomerService = false
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(mode)
        setBtnCaptchaSendEnable()
    }

    /**
     * A null argument keeps the current enabled state. A disabled button is always grey, whatever
     * label the mode chooses, and imgVoice is hidden on every call.
     */
    private fun setBtnCaptchaSendEnable(enable: Boolean? = null) {
        if (enable != null) {
            btnCaptchaSend?.isEnabled = enable
        }
        // The corner radius comes from the phone_verification_btn_radius dimension.
        val convertRadius = AppApplication.applicationContext.resources.getDimensionPixelSize(
            R.dimen.phone_verification_btn_radius
        ).toFloat()
        val resid: Drawable
        val resText: Int
        imgVoice?.visibility = View.GONE
        // VERIFICATION_MODE_CELL uses the voice label and colour, and any other mode uses SMS; in
        // customer-service mode, the customer-service style always takes priority.
        if (!isConnectCustomerService) {
            if (verifyMode == PhoneVerificationDialog.VERIFICATION_MODE_CELL) {
                resText = R.string.phone_verification_button_voice
                resid = KResourceUtil.getSimpleBackground(R.color.color_e33c40, null, convertRadius)
                imgVoice?.visibility = View.GONE
            } else {
                resText =
                    R.string.phone_verification_button_message
                resid = KResourceUtil.getSimpleBackground(R.color.color_ff9401, null, convertRadius)
            }
        } else {
            resText =
                R.string.phone_verification_contact_customer_service
            resid =
                KResourceUtil.getSimpleBackground(R.color.color_149300, null, convertRadius)
        }
        tvCaptchaSend?.setText(resText)
        // The mode colour is applied only while the button is enabled.
        if (btnCaptchaSend?.isEnabled == true) {
            btnCaptchaSend?.background = resid
        } else {
            val no_focus_drawable = KResourceUtil.getSimpleBackground(
                R.color.color_a7aebb,
                null, convertRadius
            )
            btnCaptchaSend?.background = no_focus_drawable
        }
    }

    // 聯絡客服
    fun checkDisposableServiceCallBackReturnCaptchaCode() {
        // The dialog shows the masked number from the screen, while the request carries the cached
        // account id and full phone number with the BankCardAdd question type.
        phoneVerificationDialog?.contactCustomerService(tvCellphoneNumber?.text.toString())
        val req = CheckDisposableServiceCallBackReturnCaptchaCodeReq()
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        req.questionTypeID = QuestionTypeID.BankCardAdd.value
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req)
    }

    /**
     * Hides the phone dialog.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCodeFail() {
        phoneVerificationDialog?.hide()
    }

    /**
     * Shows a blocking message, then disables both the captcha button and the dialog's
     * customer-service option.
     */
    fun disableCustomService() {
        KuDialogHelper.showAndBlock(DialogMessage(this,R.string.register_contact_message_1))
        setBtnCaptchaSendEnable(false)
        phoneVerificationDialog?.disableCustomerService()
    }

    /**
     * Shows the same message as disableCustomService, locks the phone field and restyles the
     * captcha button for customer service.
     */
    fun willContactYou() {
        KuDialogHelper.showAndBlock(DialogMessage(this,R.string.register_contact_message_1))
        disablePhoneNumber()
        connectCustomerService()
    }

    /**
     * Greys out and disables the phone number view.
     */
    fun disablePhoneNumber() {
        tvCellphoneNumber?.isEnabled = false
        tvCellphoneNumber?.setTextColor(
            ContextCompat.getColor(
                AppApplication.applicationContext,
                R.color.color_999
            )
        )
    }

    /**
     * Shows the server text in a blocking dialog before locking the phone field.
     */
    fun serviceCenterCallback(dataMsg: String) {
        KuDialogHelper.showAndBlock(DialogMessage(dataMsg))
        // 取消電話號碼編輯功能
        disablePhoneNumber()
    }

    /***ReceiveYourCaptcha_304
     * 處理驗證碼發送結果
     */
    private fun yourCaptcha(resp: YourCaptchaResp) {
        //ProgressDialog dismiss
        KuDialogHelper.dismissLoadingDialog()
        //驗證收發值
        val sn = resp.getSendSN()
        // Loading is dismissed even for stale replies. A null or mismatched sendSN ends handling
        // here.
        if (sn == null || sn.toInt() != lastSN) {
            return
        }
        val code = resp.getCode()
        // 200：直接顯示發送成功畫面
        if (code == null || code.toInt() != 200) {
            // A null code falls through to the plain reason dialog. Code 1002 shows a
            // non-cancellable HTML dialog whose close refreshes the dialog buttons. Code 1319
            // disables the captcha button and shows the reason as HTML.
            if (code ==  null || code.toInt() != 1002) {
                if (code ==  null || code.toInt() != 1319) {
                    val reMessage = resp.getReason()
                    KuDialogHelper.showAndBlock(DialogMessage(this,reMessage))
                } else {
                    setBtnCaptchaSendEnable(false)
                    val reMessage = HtmlCompat.fromHtml(resp.getReason(), HtmlCompat.FROM_HTML_MODE_COMPACT)
                    KuDialogHelper.showAndBlock(DialogMessage(this,reMessage))
                }
            } else {
                val dialogMessage = HtmlCompat.fromHtml(resp.getReason(), HtmlCompat.FROM_HTML_MODE_COMPACT)
                KuDialogHelper.showAndBlock(DialogMessage(this,dialogMessage),
                    {
                        SimpleMessageDialog(it).apply {
                            setCanceledOnTouchOutside(false)
                            setCancelable(false)
                            setListener {
                                showCaptchaSend(false)
                            }
                        }
                    }
                )
            }
        } else {
            showCaptchaSend(true)
        }
        // Every reply other than 200, including a null code, also hides the phone dialog.
        if (code == null || code.toInt() != 200) {
            phoneVerificationDialog?.hide()
        }
    }

    /**
     * The width is the screen width minus 20dp, capped at 363dp. For example, if 363dp is 1089px
     * and 20dp is 60px on a 1080px screen, 1020px is used.
     */
    private fun initCheckDialog() {
        context?.let {
            checkDialog = Dialog(it, R.style.defaultDialogStyle)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val width = AppApplication.applicationContext.resources.displayMetrics.widthPixels -
                AppApplication.convertDpToPixel(it, 20)
            val maxWidth = AppApplication.convertDpToPixel(it, 363)
            layoutParams.width = if (width > maxWidth) {
                maxWidth
            } else {
                width
            }

            val customView: View = View.inflate(it, R.layout.dialog_bind_bank_card_check, null)
            checkDialog?.setContentView(customView, layoutParams)
            checkDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            checkDialog?.window?.setDimAmount(0.5f)
            checkDialog?.setCanceledOnTouchOutside(false)
            // Both dialog buttons share the selector background. Cancel only dismisses the dialog.
            checkDialog?.findViewById<View>(
                R.id.btnDialogCancel
            )?.setBackgroundResource(R.drawable.btn_dialog_selector)
            checkDialog?.findViewById<View>(
                R.id.btnDialogCancel
            )?.setOnClickListener { checkDialog?.dismiss() }
            checkDialog?.findViewById<View>(
                R.id.btnDialogConfirm
            )?.setBackgroundResource(R.drawable.btn_dialog_selector)
            // Confirm closes the dialog and sends the create request with the stripped account,
            // bank id, and province and city ids. provincesID and cityID keep their initial 0 in
            // this class. The outcome comes back as updateCreateResponse or
            // updateCreateResponseFail.
            checkDialog?.findViewById<View>(R.id.btnDialogConfirm)?.let { view ->
                view.setCustomClickListener(
                    ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                        override fun mainEvent(view: View) {
                            checkDialog?.dismiss()
                            bankAbbreviation = ""
                            val req = CreateMemberWithdrawalBankInfoReq(
                                tvBankAccount?.text.toString().replace(" ", ""),
                                bankNameID,
                                provincesID,
                                cityID,
                                "",
                                AppApplication.applicationContext.getString(R.string.LanguageCode),
                                captchaCode, "", bankAbbreviation
                            )
                            presenter.createMemberWithdrawalBankInfo(req)
                            //用來過濾輸入帳號取得焦點行為
                            isClickSubmit = true
                            //顯示Dialog ProgressBar
                            KuDialogHelper.showLoadingDialog()
                        }
                    }).setNetWorkCheck  (ClickUtil.NetWorkMode.Default)
                )
            }

        }
    }

    /**
     * Holds the fragment weakly, so the messenger held by the service does not keep a destroyed
     * fragment alive. The no-argument Handler binds to the looper of the thread that creates it,
     * here the one running onActivityCreated.
     */
    class IncomingHandler(fragment: AddCreditCardIdFragment) : Handler() {
        private val weakReference: WeakReference<AddCreditCardIdFragment> = WeakReference<AddCreditCardIdFragment>(fragment)
        /**
         * Only KU_ACTION_YOUR_CAPTCHA is handled here; every other message goes to the base
         * Handler.
         */
        override fun handleMessage(msg: Message) {
            val fragment = weakReference.get()
            if (msg.what == KURs.KU_ACTION_YOUR_CAPTCHA) {
                // On failure, lastSN is reset to -1 so any late reply is dropped, a failure dialog
                // is shown and the dialog buttons are refreshed.
                if (msg.arg1 == KURs.KU_ACTION_FAIL) {
                    fragment?.lastSN = -1
                    KuDialogHelper.showAndBlock(DialogMessage(fragment,R.string.sms_sending_fail))
                    fragment?.showCaptchaSend(false)
                } else {
                    // A successful message carries a YourCaptchaResp, which yourCaptcha matches
                    // against lastSN.
                    val resp = msg.obj as YourCaptchaResp
                    fragment?.yourCaptcha(resp)
                }
            } else {
                super.handleMessage(msg)
            }
        }
    }

    /**
     * TITLE is the argument key that newInstance writes and onCreate and onResume read.
     */
    companion object {
        const val TITLE = "title"

        /**
         * 遮蔽顯示
         */
        fun setCellPhoneMask(cellphone: String): String {
            // Numbers of 7 characters or fewer are returned unchanged. Longer ones keep the first
            // 3 and last 4 characters and star the rest, so "0123456789" becomes "012***6789". Any
            // error is logged and "" is returned.
            return try {
                val string: String
                if (cellphone.length <= 7) {
                    string = cellphone
                } else {
                    val bf = StringBuilder()
                    bf.append(cellphone.substring(0, 3))
                    bf.append("*".repeat(cellphone.length - 7))
                    bf.append(cellphone.substring(cellphone.length - 4))
                    string = bf.toString()
                }
                string
            } catch (e: Throwable) {
                Constant.LOGGER.error("error", e)
                ""
            }
        }

        /**
         * A null title is stored as 0, which selects the default action bar title and the
         * replace-with-withdrawals path after success.
         */
        @JvmStatic
        fun newInstance(title: Int? = null): AddCreditCardIdFragment {
            val bundle = Bundle()
            bundle.putInt(TITLE, title ?: 0)
            val fragment = AddCreditCardIdFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
