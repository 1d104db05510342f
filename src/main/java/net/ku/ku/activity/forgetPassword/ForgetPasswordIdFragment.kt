/*
 * Runs the forgot-password flow. The user picks which password to reset, enters an account and a
 * phone number, and asks for a captcha. The fragment sends the request as a `Message` to the
 * `KURs` service and gets the reply back through `IncomingHandler`. It then opens
 * `PhoneVerificationDialog` so the code can be typed and verified through the presenter. Once the
 * code is accepted, the submit button opens `UpdatePasswordIdFragment` with the values saved in
 * the `submit*` fields. `lastSN` ties each reply to the newest request, and a 30-second timer
 * unlocks the screen if no reply comes. The messenger must be registered in `onActivityCreated`
 * before replies arrive, and it is unregistered in `onDestroyView`.
 */
package net.ku.ku.activity.forgetPassword

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq
import net.ku.ku.data.bean.PasswordType
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.FragmentTouchListener
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.SMSReceiver
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.LocationName
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.RsAction
import net.ku.ku.value.VerifyUsage
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Registers with `LoginActivity` as a touch listener in `onCreate` and unregisters in `onDestroy`,
 * so `onTouchEvent` receives the activity's touches in between.
 */
class ForgetPasswordIdFragment : BaseFragment(), FragmentTouchListener {
    private var tvPasswordType: TextView? = null
    private var tvHint: TextView? = null
    private var tvAccount: TextView? = null
    private var tvAccountError: TextView? = null
    private var edtAccount: EditText? = null
    private var edtPhone: KuKeyboardTextView? = null
    private var tvPhone: TextView? = null
    private var tvPhoneError: TextView? = null
    private var llPhone: LinearLayout? = null
    private var dialog: Dialog? = null
    private var btnCaptchaSend: LinearLayout? = null
    private var btnSubmit: AppCompatButton? = null
    private var keyboardPhone: KeyboardVIew? = null
    private var imgCheckCaptcha: AppCompatImageView? = null
    private var imgVoice: AppCompatImageView? = null
    /**
     * Index into `passwordTypes`, read from the `FORGET_TYPE` argument. The list has four entries,
     * so only 0..3 are valid; 0 is the "choose a type" placeholder.
     */
    private var defaultSelectIndex = 0
    private var tvCaptchaSend: AppCompatTextView? = null

    internal val presenter = ForgetPasswordIdFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates
    /**
     * Rebuilt by `initPasswordTypeDialog`. Entry 0 is the placeholder, and `doBeforeNetwork`
     * compares its name with the label to detect that no type was chosen.
     */
    private var passwordTypes: List<PasswordType> = passwordType
    private val keyboardShowListener = KeyboardShowListener()
    /**
     * Holds one of `NONE`, `SEC`, `WSEC` or `SEC_AND_WSEC`. It is set by the default selection,
     * the type dialog, or forced to "2" for the origins listed in `initView`.
     */
    private var forgetTypeNo: String = NONE
    /**
     * Name of the screen that opened this one. `initView` uses it to decide between the
     * withdrawal-only layout and the full layout.
     */
    private var from: String? = ""

    private var mMessenger: Messenger? = null
    private var mKURs: KURs? = null
    /**
     * Holds at most one pending 30-second unlock. Each new send cancels the previous timer before
     * scheduling another.
     */
    private var sendingCaptchaTimer: Timer? = null
    /**
     * Becomes true after the first reply with code 200. It decides whether codes 1338/1339 unlock
     * the inputs again.
     */
    private var hadSendVerify = false
    /**
     * `sendSN` of the request still waiting for a reply, or -1 when none is outstanding. Replies
     * with any other number are ignored.
     */
    private var lastSN = -1

    //驗證碼區
    internal var phoneVerificationDialog: PhoneVerificationDialog? = null
    /**
     * Created together with the verification dialog; both stay null when the fragment has no
     * context at that point.
     */
    private var smsReceiver: SMSReceiver? = null

    /**
     * When false, `phone` reads the number from `KuCache` instead of `edtPhone`.
     */
    private var isShowPhone = true
    /**
     * Set to false for the withdrawal-only origins. `account` and the checks then use
     * `KuCache.accountID` instead of `edtAccount`.
     */
    private var isShowAccount = true
    /**
     * Chooses the captcha button label and colour in `setBtnCaptchaSendEnable`, and is passed to
     * the dialog when the countdown starts.
     */
    private var verifyMode = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE
    /**
     * While true, the captcha button shows the contact-customer-service label, whatever
     * `verifyMode` is.
     */
    private var isConnectCustomerService = false

    /**
     * These four values are captured in `sendCaptcha` and again on successful verification. They
     * feed the verification request and the arguments of the next fragment, so edits made to the
     * fields afterwards do not change what is submitted.
     */
    private var submitAccount: String = ""
    private var submitPhone: String = ""
    private var submitTypeNo: String = ""
    private var submitCaptchaCode: String = ""

    /**
     * Arguments are read only when `Config.KU_LOGIN` is set. Otherwise `defaultSelectIndex` stays
     * 0 (placeholder) and `from` stays "", which selects the non-withdrawal layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Config.KU_LOGIN && arguments != null) {
            val arguments: Bundle? = arguments
            if (arguments != null) {
                // A missing key yields 0, which selects the placeholder type.
                defaultSelectIndex = arguments.getInt(FORGET_TYPE)
                from = arguments.getString("from")
            }
        } else {
            Constant.LOGGER.info("getArguments is null")
        }
        val activity = activity
        if (activity is LoginActivity) {
            activity.registerFragmentTouchListener(this)
        }
    }

    /**
     * Cancels any earlier timer and starts a daemon `Timer`. If no reply has cleared it after
     * 30000 ms, it clears `lastSN` so a late reply is dropped, and re-enables the inputs on the UI
     * thread. `yourCaptcha`, the failure branch of `IncomingHandler` and `onDestroyView` cancel it
     * first.
     */
    private fun sendingCaptchaTimer() {
        sendingCaptchaTimer?.cancel()
        sendingCaptchaTimer = Timer(true)
        sendingCaptchaTimer?.schedule(object : TimerTask() {
            override fun run() {
                val activity = context as Activity
                activity.runOnUiThread {
                    lastSN = -1
                    try {
                        // Exceptions thrown while re-enabling views are printed instead of
                        // reaching the UI thread.
                        setScreenEnable(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }, 30000)
    }

    /**
     * Marks the entry at `defaultSelectIndex` as checked and copies its name and code into the
     * label and `forgetTypeNo`. For example, index 2 shows the withdrawal label and sets
     * `forgetTypeNo` to "2".
     */
    private fun setDefaultSelectPasswordType() {
        val defaultSelectPasswordType = passwordTypes[defaultSelectIndex]
        defaultSelectPasswordType.isTypeChecked = true

        tvPasswordType?.text = defaultSelectPasswordType.typeName
        forgetTypeNo = defaultSelectPasswordType.typeNo
    }

    /**
     * Builds a fresh list on every read, all entries unchecked, in the order `NONE`, `SEC`,
     * `WSEC`, `SEC_AND_WSEC`. Each position equals its code, so a `FORGET_TYPE` of 3 selects code
     * "3".
     */
    private val passwordType : ArrayList<PasswordType>
        get() {
            val mTypeNo = ArrayList<PasswordType>()
            mTypeNo.add(PasswordType(NONE, AppApplication.applicationContext.getString(R.string.forget_type_choose_type), false))
            mTypeNo.add(PasswordType(SEC, AppApplication.applicationContext.getString(R.string.forget_type_account), false))
            mTypeNo.add(PasswordType(WSEC, AppApplication.applicationContext.getString(R.string.forget_type_withdrawal), false))
            mTypeNo.add(PasswordType(SEC_AND_WSEC, AppApplication.applicationContext.getString(R.string.forget_type_account_and_withdrawal), false))
            return mTypeNo
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root: View = inflater.inflate(R.layout.fragment_forget_password_id, container, false)
        initView(root)
        return root
    }

    /**
     * The `Messenger` wraps `IncomingHandler`. Registering it with `KURs` under this location name
     * lets the service's captcha replies reach `handleMessage`. The initial `getVerifyMode(0)`
     * call is queued through `KuAppStateUtilKt` rather than made directly.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mMessenger = Messenger(IncomingHandler(this))
        mKURs = KURs.getInstance(AppApplication.applicationContext)
        if (mKURs != null) {
            mKURs!!.registerClient(mMessenger, LocationName.ForgetPasswordFragment)
        }
        KuAppStateUtilKt.instance.addQueue({
            presenter.getVerifyMode(0)
        }, this::class.java, "onActivityCreated")

    }

    /**
     * Views must be found before the dialogs are built, because `setDefaultSelectPasswordType`
     * writes into `tvPasswordType`. Both buttons start disabled. The captcha button is enabled
     * later by a valid phone entry, and submit only after verification succeeds.
     */
    private fun initView(root: View) {
        edtAccount = root.findViewById<EditText>(R.id.edtAccount)
        edtAccount?.onFocusChangeListener = keyboardShowListener
        edtPhone = root.findViewById<KuKeyboardTextView>(R.id.edtPhone)
        keyboardPhone = root.findViewById<KeyboardVIew>(R.id.keyboardPhone)
        btnSubmit = root.findViewById<AppCompatButton>(R.id.btnSubmit)
        btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_AAAAAA, null, 2.5f)
        imgCheckCaptcha = root.findViewById<AppCompatImageView>(R.id.imgCheckCaptcha)
        tvHint = root.findViewById<TextView>(R.id.tvHint)
        tvPasswordType = root.findViewById<TextView>(R.id.tvPasswordType)
        tvAccount = root.findViewById<TextView>(R.id.tvAccount)
        llPhone = root.findViewById<LinearLayout>(R.id.llPhone)
        tvPhone = root.findViewById<TextView>(R.id.tvPhone)
        tvAccountError = root.findViewById<TextView>(R.id.tvAccountError)
        tvPhoneError = root.findViewById<TextView>(R.id.tvPhoneError)
        btnCaptchaSend = root.findViewById<LinearLayout>(R.id.btnCaptchaSend)
        tvCaptchaSend = root.findViewById<AppCompatTextView>(R.id.tvCaptchaSend)
        imgVoice = root.findViewById<AppCompatImageView>(R.id.imgVoice)

        // For the withdrawal-only origins this listener is removed further down, which locks the
        // type.
        tvPasswordType?.setOnClickListener {
            if (dialog != null) {
                dialog?.show()
            }
        }

        // `doBeforeNetwork` validates the form. `mainEvent` clears phone focus and then hands
        // `ForgetPasswordIdFragmentInitViewMainEventClosure2x1` to `smsReceiver.checkPermission`.
        // The permission result comes back through `onRequestPermissionsResult`.
        btnCaptchaSend?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                edtPhone?.clearFocus()

                // 先檢查相關權限
                smsReceiver?.checkPermission(ForgetPasswordIdFragmentInitViewMainEventClosure2x1(this@ForgetPasswordIdFragment))
            }

            override fun clickTooFast() {}

            override fun doBeforeNetwork(view: View): Boolean {

                // All checks run even after one fails, so every error is shown at once. For
                // example, no type chosen and account "abc" shows both the select hint and the
                // account error, and returns false.
                var checkRslt = true

                //判斷選擇忘記密碼類型是否沒選
                if (tvPasswordType?.text.toString() == passwordTypes[0].typeName) {
                    showSelectHint()
                    checkRslt = false
                }else{
                    hideSelectHint()
                }

                //判斷手機號碼格式或6SEC不綁手機
                if(isShowPhone){
                    if (!KuRegexUtil.checkPhoneNumber(edtPhone?.text.toString())) {
                        showPhoneError()
                        checkRslt = false
                    } else if (KuCache.getInstance().cellPhone != edtPhone?.text.toString() && Config.KU_LOGIN) {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.forget_captcha_phone_error))
                        checkRslt = false
                    }
                }

                //判斷帳號長度
                if(edtAccount != null){
                    // Only the minimum of 4 characters is enforced here, and only when the account
                    // field is shown.
                    val accLength =  edtAccount!!.text.length
                    if( isShowAccount && accLength < 4){
                        showAccountError()
                        checkRslt = false
                    }
                }
                return checkRslt
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))

        btnSubmit?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                // Uses the `submit*` values captured at verification time, not the current field
                // contents.
                changeFragment(false,UpdatePasswordIdFragment.newInstance(submitTypeNo, submitAccount,submitPhone, submitCaptchaCode,from), "KU_INDEX_UPDATE_PASSWORD")
            }

            override fun clickTooFast() {}

            override fun doBeforeNetwork(view: View): Boolean {
                return true
            }
        }))

        edtAccount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Four or more characters hide the error, including lengths above 10.
                if (s.length < 4) {
                    showAccountError()
                } else {
                    hideAccountError()
                }
            }
        })

        keyboardPhone?.bindView(edtPhone)

        edtPhone?.setTextType(0)

        edtPhone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Through `showPhoneError` and `hidePhoneError`, this watcher also disables or
                // enables the captcha button with every edit.
                if (!KuRegexUtil.checkPhoneNumber(s.toString())) {
                    showPhoneError()
                } else {
                    hidePhoneError()
                }
            }
        })

        edtPhone?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (v != null) {
                keyboardPhone?.setOnFocusChange(v, hasFocus)
            }
        }

        if (Config.KU_LOGIN) {
            // The listed origins get a withdrawal-only form. The type is fixed to "2" (`WSEC`),
            // its click listener is removed, and the account field and header views are hidden.
            // `isShowAccount` is set to false so the account comes from `KuCache`. All other
            // origins show both the phone and account fields.
            when (from) {
                "RCoinFragment",
                "UsdtFragment",
                "MemberTransferFragmentKt",
                "ContactInformationFragmentId",
                "ContactInformationFragmentTh",
                "ContactInformationFragmentVi",
                "ContactInformationFragment",
                "ModifyPsdFragmentId",
                "ModifyPsdFragmentTh",
                "ModifyPsdFragmentVi",
                "WithdrawalsFragmentKt",
                "MemberTransferFragment",
                "ModifyPsdFragment" -> {
                    tvPasswordType?.setOnClickListener(null)
                    tvPasswordType?.text = AppApplication.applicationContext.getString(R.string.forget_type_withdrawal)
                    forgetTypeNo = "2"
                    (root.findViewById<View>(R.id.tvSecType) as TextView).text = AppApplication.applicationContext.getString(R.string.forget_choose_type)
                    root.findViewById<View>(R.id.imgTop).visibility = View.GONE
                    root.findViewById<View>(R.id.tvTitle).visibility = View.GONE
                    tvHint?.visibility = View.GONE
                    root.findViewById<View>(R.id.imgTriangle).visibility = View.GONE
                    edtAccount?.visibility = View.GONE
                    tvAccount?.visibility = View.GONE
                    tvAccountError?.visibility = View.GONE
                    isShowAccount = false
                }

                else -> {
                    llPhone?.visibility = View.VISIBLE
                    btnCaptchaSend?.visibility = View.VISIBLE
                    isShowPhone = true

                    edtAccount?.visibility = View.VISIBLE
                    tvAccount?.visibility = View.VISIBLE
                    isShowAccount = true
                }
            }
        }

        // `setBtnSubmitEnable(false)` replaces the 2.5f-radius background set on the submit button
        // above.
        setBtnCaptchaSendEnable(false)
        setBtnSubmitEnable(false)

        initPasswordTypeDialog()
        initPhoneVerificationDialog()
    }


    /**
     * Rebuilds `passwordTypes` so the checked flags start fresh, then applies the default
     * selection. The dialog is null when there is no context. Picking an entry updates the label
     * and code, closes the dialog, and shows the select hint again only if the placeholder was
     * picked.
     */
    private fun initPasswordTypeDialog() {
        passwordTypes = passwordType

        dialog = context?.let { Dialog(it) }
        dialog?.setContentView(R.layout.dialog_password_type)
        val rvPasswordType = dialog?.findViewById<RecyclerView>(R.id.rvPasswordType)

        rvPasswordType?.setHasFixedSize(true)
        rvPasswordType?.layoutManager = LinearLayoutManager(context)
        setDefaultSelectPasswordType()
        val adapter = PasswordTypeAdapter(passwordTypes) { passwordType: PasswordType ->
            tvPasswordType?.text = passwordType.typeName
            forgetTypeNo = passwordType.typeNo
            dialog?.dismiss()
            if (forgetTypeNo == NONE) {
                showSelectHint()
            } else {
                hideSelectHint()
            }
        }
        rvPasswordType?.adapter = adapter
    }

    /**
     * The listener connects dialog events to this fragment. The countdown and resend events call
     * `getVerifyMode` with 0 and 1 plus the current account and phone, and an entered code is sent
     * for verification. Nothing is created when there is no context.
     */
    private fun initPhoneVerificationDialog(){
        context?.let {
            phoneVerificationDialog = PhoneVerificationDialog(it, object : PhoneVerificationDialog.OnPhoneVerificationListener{
                override fun onCaptchaSending() {
                    disablePhoneNumber()
                }
                override fun onCountDown() {
                    presenter.getVerifyMode(0,account,phone)
                }
                override fun resendCaptcha() {
                    presenter.getVerifyMode(1,account,phone)
                }
                override fun onCaptcha(captcha: String) {
                    submitCaptchaCode = captcha

                    // `submitTypeNo` is empty only before any `sendCaptcha`, and then the type is
                    // sent as null. Otherwise the code string is parsed, so "3" becomes 3.
                    val verifyCaptchaForgetPwdReq =
                        if(submitTypeNo.isEmpty()) {
                            VerifyCaptchaForgetPwdReq(
                                submitAccount,
                                submitCaptchaCode,
                                null,
                                true)
                        }else {
                            VerifyCaptchaForgetPwdReq(
                                submitAccount,
                                submitCaptchaCode,
                                submitTypeNo.toInt(),
                                true)
                        }

                    presenter.verifyCaptchaForgetPwd(verifyCaptchaForgetPwdReq)
                }
            })

            //為了監聽使用
            smsReceiver = SMSReceiver(this@ForgetPasswordIdFragment, it)

            //設定監聽簡訊來源
            smsReceiver?.setOnReceivedMessageListener(object : SMSReceiver.MessageListener {
                override fun onReceived(message: String) {
                    phoneVerificationDialog?.setSmsCode(message)
                }
            })
        }
    }



    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.forget_title)
    }

    /**
     * Unregistering the messenger stops service replies from reaching a fragment without views.
     * Cancelling the timer stops its 30-second task from touching them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mKURs?.unregisterClient(mMessenger, LocationName.ForgetPasswordFragment)
        cancelTimer()
        phoneVerificationDialog?.dismiss()
        smsReceiver?.unregisterReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()

        val activity = activity
        if (activity is LoginActivity) {
            activity.unRegisterFragmentTouchListener()
        }
    }

    /**
     * Cancels without clearing the reference. `java.util.Timer.cancel` has no effect when called
     * again, so the next `sendingCaptchaTimer()` can cancel it once more.
     */
    private fun cancelTimer() {
        if (sendingCaptchaTimer != null && null != sendingCaptchaTimer) {
            sendingCaptchaTimer!!.cancel()
        }
    }

    /**
     * With the phone field shown, returns its text. Otherwise returns the object stored in the
     * `KuCache` tag under `CellPhoneKey`.
     */
    internal val phone: String
        get() {
            return if(isShowPhone){
                edtPhone?.text.toString()
            }else{
                KuCache.getInstance().tag().get<Any>(R.string.CellPhoneKey).`object`.toString()
            }
        }

    /**
     * With the account field hidden, uses `KuCache.accountID`.
     */
    internal val account: String
        get() {
            return if(isShowAccount){
                edtAccount?.text.toString()
            }else{
                KuCache.getInstance().accountID
            }
        }

    /**
     * Turns the field red and picks the message. An empty field gives the "account" message,
     * lengths under 4 or over 10 give the 4-to-10 message, and any other length leaves the
     * previous message text. For example, "ab" shows the 4-to-10 message.
     */
    fun showAccountError() {
        if(edtAccount != null){
            edtAccount!!.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
            edtAccount!!.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
            if (edtAccount!!.text.toString().equals("")) {
                tvAccountError?.setText(R.string.forget_account_error)
            } else if (edtAccount!!.text.length < 4 || edtAccount!!.text.length > 10) {
                tvAccountError?.setText(R.string.forget_passwordr_need_4to10)
            }
        }
        tvAccountError?.visibility = View.VISIBLE
    }

    // 顯示手機號碼格式錯誤
    private fun showPhoneError() {
        llPhone?.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        if(edtPhone != null){
            edtPhone!!.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FFD5D5))
            edtPhone!!.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))

            if (edtPhone!!.text.isNotEmpty()) {
                tvPhoneError?.setText(R.string.forget_phone_error)
            } else {
                tvPhoneError?.setText(R.string.ku_common_field_noEmpty)
            }
        }

        tvPhoneError?.visibility = View.VISIBLE

        //位置須下移
        val params = keyboardPhone?.layoutParams
        (params as ConstraintLayout.LayoutParams).topMargin = AppApplication.convertDpToPixel(AppApplication.applicationContext, 5)

        //取消驗證按鈕與背景
        setBtnCaptchaSendEnable(false)
    }

    /**
     * The hint stays visible until a real type is picked or `doBeforeNetwork` passes the type
     * check.
     */
    fun showSelectHint(){
        tvPasswordType?.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        tvHint?.visibility = View.VISIBLE
    }

    /**
     * Resets the text colour to black along with the background.
     */
    fun hideSelectHint(){
        tvPasswordType?.setBackgroundResource(R.color.colorWhite)
        tvPasswordType?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvHint?.visibility = View.INVISIBLE
    }

    fun hideAccountError() {
        edtAccount?.setBackgroundResource(R.color.colorWhite)
        edtAccount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvAccountError?.visibility = View.INVISIBLE
    }

    /**
     * Re-enables the captcha button, so every edit that makes the number valid makes the button
     * clickable again.
     */
    private fun hidePhoneError() {
        llPhone?.setBackgroundResource(R.color.colorWhite)
        edtPhone?.setBackgroundResource(R.color.colorWhite)
        edtPhone?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvPhoneError?.visibility = View.INVISIBLE

        setBtnCaptchaSendEnable(true)
    }

    //驗證碼送出
    fun sendCaptcha() {
        KuDialogHelper.showLoadingDialog()

        val req = CaptchaReq()
        req.action = RsAction.Captcha.action

        submitAccount = account
        submitPhone = phone
        submitTypeNo = forgetTypeNo

        req.cellPhone = submitPhone
        req.uid = submitAccount
        when (forgetTypeNo) {
            SEC -> req.verifyUsage = VerifyUsage.ForgetPassword.value
            WSEC -> req.verifyUsage = VerifyUsage.ForgetWithdrawalPassword.value
            SEC_AND_WSEC -> req.verifyUsage = VerifyUsage.ForgetPasswordAndWithdrawalPassword.value
        }
        req.t = mKURs?.getT()
        req.random = false
        lastSN = ++KURs.sendSN //for grab the last send
        req.sendSN = lastSN

        req.lang = 1

        //開始計數倒數(送出資訊之後)
        phoneVerificationDialog?.captchaSending(submitPhone)

        sendingCaptchaTimer()
        setScreenEnable(false)
        mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_CAPTCHA, req))
    }

    /**
     * Does nothing once `imgCheckCaptcha` is visible, which happens only after verification
     * succeeds. Late timers or replies therefore cannot unlock a verified form. The button state
     * defaults to the row state, but a 200 reply passes (false, true) to lock the rows while
     * keeping the button enabled.
     */
    private fun setScreenEnable(screenEnable: Boolean, btnCaptchaEnable: Boolean = screenEnable) {
        if (imgCheckCaptcha != null && imgCheckCaptcha!!.visibility == View.VISIBLE) {
            return
        }

        setRowsEnable(screenEnable)
        setBtnCaptchaSendEnable(btnCaptchaEnable)
    }

    /**
     * Enables or disables the type label, the account field and the phone field together; the
     * phone also changes colour.
     */
    fun setRowsEnable(screenEnable: Boolean) {
        if (screenEnable) {
            edtAccount?.isEnabled = true
            tvPasswordType?.isEnabled = true
            enablePhoneNumber()
        } else {
            edtAccount?.isEnabled = false
            tvPasswordType?.isEnabled = false
            disablePhoneNumber()
        }
    }

    /**
     * Passes permission results to `smsReceiver`, completing the `checkPermission` call made from
     * the captcha button.
     */
    override fun onRequestPermissionsResult( requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        smsReceiver?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Holds the fragment through a `WeakReference`, so the messenger registered with the service
     * does not keep it reachable. After collection, `get()` returns null and the safe calls do
     * nothing, although the failure dialog is still shown.
     */
    class IncomingHandler(fragment: ForgetPasswordIdFragment) : Handler() {
        
        private val weakReference: WeakReference<ForgetPasswordIdFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val forgetPasswordFragment: ForgetPasswordIdFragment? = weakReference.get()
            when (msg.what) {
                // On failure, the pending request is dropped: the timer is cancelled, `lastSN` is
                // cleared and the inputs are unlocked. Otherwise `obj` is expected to be a
                // `YourCaptchaResp`.
                KURs.KU_ACTION_YOUR_CAPTCHA -> if ((msg.arg1 == KURs.KU_ACTION_FAIL)) {
                    forgetPasswordFragment?.cancelTimer()
                    forgetPasswordFragment?.lastSN = -1
                    forgetPasswordFragment?.setScreenEnable(true)
                    KuDialogHelper.showAndBlock(DialogMessage(forgetPasswordFragment, R.string.sms_sending_fail))
                } else {
                    forgetPasswordFragment?.yourCaptcha(msg.obj as YourCaptchaResp)
                }

                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Only restyles the button; its enabled state is left as it is.
     */
    fun connectCustomerService(){
        isConnectCustomerService = true
        setBtnCaptchaSendEnable()
    }

    /**
     * Leaving customer-service mode here lets the new mode's label and colour apply again.
     */
    fun changeModeAndUpdateView(mode: Int){
        isConnectCustomerService = false
        verifyMode = mode
        phoneVerificationDialog?.changeVerifyMode(verifyMode)

        setBtnCaptchaSendEnable()
    }

    /**
     * A null `enable` keeps the current enabled state and only restyles the button. The label is
     * chosen with customer service first, then the voice label for `VERIFICATION_MODE_CELL`, then
     * the message label. The coloured background appears only while the button is enabled;
     * otherwise it is grey.
     */
    private fun setBtnCaptchaSendEnable(enable: Boolean? = null) {
        enable?.let { btnCaptchaSend?.isEnabled = it }
        val buttonCornerRadius = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.phone_verification_btn_radius).toFloat()
        var newText: Int
        var newBackground: Drawable?

        imgVoice?.visibility = View.GONE

        if (!isConnectCustomerService) {
            if (verifyMode == PhoneVerificationDialog.VERIFICATION_MODE_CELL){
                newText = R.string.phone_verification_button_voice
                newBackground = KResourceUtil.getSimpleBackground(R.color.color_e33c40, null, buttonCornerRadius)
            }else{
                newText = R.string.phone_verification_button_message
                newBackground = KResourceUtil.getSimpleBackground(R.color.color_ff9401, null, buttonCornerRadius)
            }
        }else{
            newText = R.string.phone_verification_contact_customer_service
            newBackground = KResourceUtil.getSimpleBackground(R.color.color_149300, null, buttonCornerRadius)
        }

        tvCaptchaSend?.setText(newText)

        if (btnCaptchaSend?.isEnabled == true) {
            btnCaptchaSend?.background = newBackground
        } else {
            btnCaptchaSend?.background = KResourceUtil.getSimpleBackground(R.color.color_AAAAAA, null, buttonCornerRadius)
        }
    }

    /**
     * Tells the dialog to show the customer-service state for the typed phone. The request gets
     * the phone only when that field is shown, and the account from the field or from `KuCache`.
     * The question type follows `forgetTypeNo`, and `NONE` sets none.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCode() {
        phoneVerificationDialog?.contactCustomerService(edtPhone?.text.toString())

        val req = CheckDisposableServiceCallBackReturnCaptchaCodeReq()
        // 電話號碼
        if(isShowPhone){
            req.cellPhone = edtPhone?.text.toString()
        }
        // 帳號
        if(isShowAccount){
            req.accountID =  edtAccount?.text.toString()
        }else{
            req.accountID = KuCache.getInstance().accountID
        }
        // 類型
        when (forgetTypeNo) {
            SEC -> req.questionTypeID = QuestionTypeID.ForgetPassword.value
            WSEC -> req.questionTypeID = QuestionTypeID.ForgetWithdrawalPassword.value
            SEC_AND_WSEC -> req.questionTypeID = QuestionTypeID.ForgetPasswordAndWithdrawalPassword.value
        }
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req)
    }

    /**
     * A failed customer-service check hides the verification dialog.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCodeFail() = phoneVerificationDialog?.hide()
    /**
     * Shows the message and locks the phone field.
     */
    fun serviceCenterCallback(dataMsg: String = "") {
        KuDialogHelper.showAndBlock(DialogMessage(dataMsg))
        disablePhoneNumber()
    }

    /**
     * Shows the contact message, locks the phone, and switches the captcha button to the
     * customer-service label.
     */
    fun willContactYou() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        disablePhoneNumber()
        connectCustomerService()
    }

    /**
     * Same message as `willContactYou`, but it disables the captcha button and tells the dialog
     * that customer service is unavailable.
     */
    fun disableCustomService() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_contact_message_1))
        setBtnCaptchaSendEnable(false)
        phoneVerificationDialog?.disableCustomerService()
    }

    /**
     * Grey text marks the number as locked; `enablePhoneNumber` restores black.
     */
    fun disablePhoneNumber(){
        edtPhone?.isEnabled = false
        edtPhone?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
    }
    fun enablePhoneNumber(){
        edtPhone?.isEnabled = true
        edtPhone?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
    }

    /**
     * A null text is treated as "", which fails the check and leaves the button disabled.
     */
    fun onFailAndResetBtnCaptcha(){
        if(KuRegexUtil.checkPhoneNumber(edtPhone?.text?.toString() ?: "")) {
            setBtnCaptchaSendEnable(true)
        }else {
            setBtnCaptchaSendEnable(false)
        }
    }


    /**
     * Success path. It captures the verified values again, locks every input, hides the captcha
     * button and shows the check image. From then on `setScreenEnable` does nothing, and submit
     * becomes enabled.
     */
    fun verifyCaptchaForgetPwd(captcha: String) {
        KuDialogHelper.dismissLoadingDialog()

        submitCaptchaCode = captcha
        submitTypeNo = forgetTypeNo
        submitAccount = account
        submitPhone = phone

        edtAccount?.isEnabled = false
        tvPasswordType?.isEnabled = false
        edtPhone?.isEnabled = false
        // The locked number is kept black instead of the grey used by `disablePhoneNumber`.
        edtPhone?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        btnCaptchaSend?.isEnabled = false
        btnCaptchaSend?.visibility = View.GONE
        imgCheckCaptcha?.visibility = View.VISIBLE
        phoneVerificationDialog?.captchaSuccess(this)

        setBtnSubmitEnable(true)
    }

    /**
     * The dialog shows its error, the inputs unlock so a new code can be requested, and submit
     * stays disabled.
     */
    fun verifyCaptchaForgetError() {
        KuDialogHelper.dismissLoadingDialog()
        phoneVerificationDialog?.captchaError()

        setScreenEnable(true)
        setBtnSubmitEnable(false)
    }

    /**
     * Dismisses the loading dialog even for stale replies. Replies without a number or with a
     * number other than `lastSN` are dropped; a matching reply clears `lastSN` and stops the
     * timer. Code 200 starts the dialog countdown and locks the rows but not the button. Codes
     * 1338/1339 unlock the rows only if no send has succeeded before: after an earlier 200,
     * `setScreenEnable(false, false)` locks everything. Code 1319 locks everything, and 2001 shows
     * the local captcha-error text. Any non-200 code hides the verification dialog.
     */
    private fun yourCaptcha(resp: YourCaptchaResp) {
        KuDialogHelper.dismissLoadingDialog()

        if (resp.sendSN == null || resp.sendSN != lastSN) {
            return
        }

        lastSN = -1
        cancelTimer()

        when (resp.code) {
            200 -> {
                hadSendVerify = true
                phoneVerificationDialog?.showAndCountDown(verifyMode)
                setScreenEnable(false, true)
            }
            1002 -> {
                val dialog = SimpleMessageDialog(context)
                dialog.setDialogValue(Html.fromHtml(resp.reason), false)
                dialog.show()
                dialog.setListener {
                    dialog.dismiss()
                }
                setScreenEnable(true)
            }
            1338, 1339 -> {
                val message: CharSequence = Html.fromHtml(resp.reason)
                KuDialogHelper.showAndBlock(DialogMessage(message))
                setScreenEnable(!hadSendVerify, false)
            }

            1319 -> {
                val message: CharSequence = Html.fromHtml(resp.reason)

                KuDialogHelper.showAndBlock(DialogMessage(message))
                setScreenEnable(false)
            }
            2001 -> {
                val message: CharSequence = Html.fromHtml(AppApplication.applicationContext.getString(R.string.forget_captcha_error))
                KuDialogHelper.showAndBlock(DialogMessage(this, message))
                setScreenEnable(true)
            }
            else -> {
                val message: CharSequence = Html.fromHtml(resp.reason)
                KuDialogHelper.showAndBlock(DialogMessage(this, message))
                setScreenEnable(true)
            }
        }

        if( resp.code != 200 ){
            phoneVerificationDialog?.hide()
        }

    }

    // 常數
    companion object {
        /**
         * Type codes are kept as strings, compared against `PasswordType.typeNo`, and parsed to
         * int only for the verification request.
         */
        const val NONE = "0"
        const val SEC = "1"
        const val WSEC = "2"
        const val SEC_AND_WSEC = "3"
        private const val FORGET_TYPE = "forgetTypes"

        /**
         * `forgetTypes` is read back in `onCreate` as the index into the four-entry type list, but
         * only when `Config.KU_LOGIN` is set.
         */
        fun newInstance(forgetTypes:Int,from: String?): ForgetPasswordIdFragment {

            val fragment = ForgetPasswordIdFragment()

            val args = Bundle()
            args.putInt(FORGET_TYPE, forgetTypes)
            args.putString("from", from)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The background colour and the enabled flag always change together: blue when enabled, grey
     * when disabled.
     */
    private fun setBtnSubmitEnable( valid: Boolean){
        val buttonCornerRadius = 10.0f

        if( valid ) {
            btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_45b5d9, null, buttonCornerRadius)
            btnSubmit?.isEnabled = true
        }else {
            btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_AAAAAA, null, buttonCornerRadius)
            btnSubmit?.isEnabled = false
        }
    }

    /**
     * Returns true only for `ACTION_POINTER_DOWN`, when an extra finger touches the screen, and
     * logs the event details. Every other event, including a null event, returns false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val pointerCount: Int? = event?.pointerCount //判斷螢幕被按的點數

        val maskAct: Int? = event?.actionMasked  //判斷滑動動作
        val actIdx = event?.actionIndex  //第N 個按壓點
        val action = event?.action

        val content = "action: $action, maskAct: $maskAct, index: $actIdx, pointerCount:$pointerCount"

        //超過一根手指功能啟用中
        if (maskAct == MotionEvent.ACTION_POINTER_DOWN) {
            Constant.LOGGER.debug("touch:{} ", "超過一根手指了,$content")
            return true
        }
        return false
    }
}
