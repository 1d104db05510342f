/*
 * Collects an account name and a six-plus character withdrawal password for additional member
 * registration, checks both as the user types and on focus loss, and submits them through
 * RegisteredAdditionallyFragmentPresenter after a confirmation dialog. The account field is
 * restyled by updateAccount and updateAccountError, and the password field by
 * checkInputWithdrawalPWD, updatePWDErrorMsg and updatePWDStatue; both can be wiped three seconds
 * after certain errors by posted Runnables. A remote password check is matched to its reply
 * through hadCheckWithdrawalPWD so stale answers are dropped. The presenter reports back through
 * the public methods near the end, which show dialogs that refresh host data via the listener and
 * pop the fragment.
 */
package net.ku.ku.activity.registeredAdditionally.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.PopupWindowCompat

import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.registeredAdditionally.RegisteredAdditionallyFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.ModifyContentReq
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.LengthFilter
import net.ku.ku.util.SecMaskEditText
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.value.StatusCode

class RegisteredAdditionallyFragment : BaseFragment(), View.OnClickListener {

    private var clView: ConstraintLayout? = null
    private var tvError: TextView? = null

    private var tvPWDError: TextView? = null

    private var editAccount: EditText? = null
    private var editWithdrawalPWD: SecMaskEditText? = null

    private var imgCheckBoxTrue: AppCompatImageView? = null
    private var btnSubmit: Button? = null

    private var mListener: LocateProvider.OnRegisteredFragmentInteractionListener? = null

    /**
     * The presenter takes this fragment as its view; initLifecycleDelegates wraps it so
     * BaseFragment can forward lifecycle events through getFragmentPresenterDelegates.
     */
    private val presenter = RegisteredAdditionallyFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    private var confirmDialog: ConfirmDialog? = null
    private var messageDialog: SimpleMessageDialog? = null
    private var successDialog: SimpleMessageDialog? = null
    private var secTipWindow: PopupWindow? = null //副密碼輸入錯誤彈窗
    private var accountName: String? = null
    /**
     * Holds the exact text last sent for the remote password check; pwdAndWithdrawalPWDNoSame
     * compares the field against it, and resets it to "" once a matching reply is applied.
     */
    private var hadCheckWithdrawalPWD = ""
    private var withdrawalPWD: String? = ""
    private var isUsePWD = true
    private var isMask = true
    /**
     * Latches true the first time a non-empty password shorter than six characters is seen, so
     * clearing the field afterwards still shows an error instead of staying silent.
     */
    private var isCheckPWD = false
    private var accountNameClear: Runnable? = null
    private var pwdClear: Runnable? = null
    private var isAccountPass = false
    /**
     * Starts true and is set false by updatePWDErrorMsg; only updatePWDStatue and reSet set it
     * back, and onClick refuses to open the confirmation while it is false.
     */
    private var isPWDPass = true //密碼格式是否通過
    /**
     * Every confirmation dialog created by showCheckDialog is kept here so onDestroyView can
     * dismiss them all, not just the latest one held in confirmDialog.
     */
    private val dialogList: MutableList<ConfirmDialog> = ArrayList()
    private val tipDelayTime = 3000L //副密碼Tip消失的時間
    /**
     * Lazy so the same Runnable instance is posted and later removed in showTipWindow; a fresh
     * lambda each time could not be cancelled by removeCallbacks.
     */
    private val tipRunnable: Runnable by lazy {
        Runnable { secTipWindow?.dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments (the no-arg newInstance), the defaults stay: accountName null,
        // withdrawalPWD "" and isUsePWD true.
        arguments?.let {
            accountName = it.getString(ARG_AccountName)
            withdrawalPWD = it.getString(ARG_WithdrawalSEC)
            isUsePWD = it.getBoolean(ARG_IsUseSEC)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_registered_additionally,
            container,
            false
        ).apply {
            initView(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Queues the status request through KuAppStateUtilKt, keyed by this class so onDestroyView
        // can drop it with removeQueue using the same key.
        KuAppStateUtilKt.getInstance().addQueue(
            { presenter.getRegisterMemberAdditionallyStatus() },
            javaClass,
            "onActivityCreated"
        )
        initSuccessDialog()
        // Assigned here, after initView, and it replaces the whole input type with the
        // no-suggestions flag and the email-address variation.
        editAccount?.inputType =
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or //取消自動提示功能
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    private fun initView(rootView: View) {
        clView = rootView.findViewById(R.id.clView)
        tvError = rootView.findViewById(R.id.tvError)
        tvPWDError = rootView.findViewById(R.id.tvPWDError)
        editAccount = rootView.findViewById(R.id.editAccount)
        editWithdrawalPWD = rootView.findViewById(R.id.editWithdrawalPWD)
        imgCheckBoxTrue = rootView.findViewById(R.id.imgCheckBoxTrue)
        btnSubmit = rootView.findViewById(R.id.btnSubmit)
        btnSubmit?.background = KResourceUtil.getSimpleBackground(
            R.color.color_2782d7, null, 10f
        )
        btnSubmit?.setOnClickListener(this)
        imgCheckBoxTrue?.setOnClickListener(this)
        editAccount?.apply {
            // Caps the account name at 60 characters; when KuRegexUtil.checkAccountNameInput
            // passes for the inserted text, the replacement returned is that text minus its last
            // character, while null leaves the insertion as typed.
            filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(60),
                InputFilter { src, _, end, _, _, _ ->
                    return@InputFilter if (KuRegexUtil.checkAccountNameInput(src.toString())) {
                        src.toString().substring(0, end - 1)
                    } else {
                        null
                    }
                }
            )
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // While typing, any non-empty text clears the error styling; the regex check
                    // and error message only appear on focus loss through updateAccountError.
                    updateAccount(s.isNotEmpty())
                }
            })
            onFocusChangeListener = View.OnFocusChangeListener{ v, hasFocus ->
                if (!hasFocus){
                    // Uppercasing on focus loss rewrites the text, which fires the TextWatcher
                    // again before updateAccountError validates the final value.
                    setText(text.toString().uppercase(Locale.getDefault()))
                    updateAccountError()
                    KeyboardShowListener.hideSoftKeyboard(v.context, v)
                }else{
                    KeyboardShowListener.openSoftKeyboard(v.context, v)
                }
            }
        }

        // Tooltip shown above the password field; it is not focusable so the field keeps the
        // keyboard while it is visible, and touching outside closes it.
        secTipWindow = PopupWindow(context).apply {
            contentView = View.inflate(context, R.layout.window_alert_popup_v4, null)
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = false

            contentView.findViewById<LinearLayout>(R.id.linearAlertContent)
                .background = KResourceUtil.getSimpleBackground(R.color.color_f3f3f3, null, null)

            ViewCompat.setBackgroundTintList(
                contentView.findViewById<View>(R.id.imgPopArrow),
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_f3f3f3
                    )
                )
            )

            contentView.findViewById<TextView>(R.id.tvMessage).setText(R.string.register_password_tip)

        }

        editWithdrawalPWD?.apply {
            // LengthFilter allows 10 characters; its overLength callback shows the tip and
            // notOverLength hides it.
            filters = arrayOf<InputFilter>(
                LengthFilter(
                    10,
                    object:LengthFilter.OverLength{
                        override fun overLength() {
                            showTipWindow()
                        }

                        override fun notOverLength() {
                            secTipWindow?.dismiss()
                        }
                    }
                ),
            )
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    checkInputWithdrawalPWD(s.toString())
                }
            })
            // On focus loss the tooltip is closed and the full password validation is run again,
            // which is how a submit click (that moves focus to clView) triggers the check.
            onFocusChangeListener = View.OnFocusChangeListener{ v, hasFocus ->
                if (hasFocus){
                    KeyboardShowListener.openSoftKeyboard(v.context, v)
                }else {
                    secTipWindow?.dismiss()
                    KeyboardShowListener.hideSoftKeyboard(v.context, v)
                    checkInputWithdrawalPWD(text.toString())
                }
            }

        }

        messageDialog = SimpleMessageDialog(context)
        // Dismissing the general message dialog refreshes logged-in info and app config from the
        // host and then pops this fragment.
        messageDialog?.setListener {
            mListener?.getLoggedInInfo()
            mListener?.getCompetenceAppConfig()
            popFragmentWithList()
        }
    }

    private fun showTipWindow(){
        // Does nothing if the popup or the anchor field is not created yet.
        val popupWindow = secTipWindow ?: return
        val attachEditText = editWithdrawalPWD ?: return // 副密碼輸入框當彈窗錨點
        popupWindow.contentView.requestFocus()
        // Measuring the content first gives measuredWidth, which the horizontal offset below needs
        // before the window is on screen.
        popupWindow.contentView.measure(
            KResourceUtil.makeDropDownMeasureSpec(popupWindow.width),
            KResourceUtil.makeDropDownMeasureSpec(popupWindow.height)
        )
        // x = anchor width minus (popup width minus 8dp), so the popup's right edge sits 8dp past
        // the field's right edge; y = -(anchor height + 42dp) lifts it above the field. Example
        // with 8dp = 24px: field 600px, popup 400px gives x = 600 - 376 = 224.
        PopupWindowCompat.showAsDropDown(
            popupWindow,
            attachEditText,
            attachEditText.width - (popupWindow.contentView.measuredWidth - AppApplication.convertDpToPixel(
                context,
                8
            )),
            -(attachEditText.height + AppApplication.convertDpToPixel(context, 42)),
            Gravity.START
        )
        // Cancelling before posting restarts the three-second timer, so repeated over-length input
        // keeps the tip up until three seconds after the last one.
        attachEditText.removeCallbacks(tipRunnable)
        attachEditText.postDelayed(tipRunnable, tipDelayTime)
    }

    /**
     * Runs on each text change and on focus loss. Example: "abc" sets isCheckPWD and shows the
     * length error; deleting back to "" then shows the required-field message, because
     * updatePWDErrorMsg swaps in that text when the field is empty.
     */
    private fun checkInputWithdrawalPWD(inputString: String){
        when {
            // Six or more characters: local rules first, and only if they all pass is the remote
            // check sent.
            inputString.length >= 6  -> {

                //檢查是否為易猜測密碼及非法字元
                val secErrMsg = getSecErrorMsg(inputString)
                if (secErrMsg.isNotEmpty()) {
                    updatePWDErrorMsg(secErrMsg)
                    return
                }
                // A pending three-second wipe from an earlier error is cancelled so the now-valid
                // input is not cleared.
                pwdClear?.let {
                    editWithdrawalPWD?.removeCallbacks(it)
                }

                hadCheckWithdrawalPWD = inputString
                // The password is sent Base64-encoded with NO_WRAP, so no line breaks appear in
                // the value; the reply arrives in pwdAndWithdrawalPWDNoSame.
                presenter.checkPwdAndWithdrawalPWD(Base64.encodeToString(inputString.toByteArray(), Base64.NO_WRAP))
            }

            else -> {
                // 輸入字串長度小於6
                if (inputString.isNotEmpty()) isCheckPWD = true
                if (!isCheckPWD) return
                val pwdError = AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_error_msg)
                updatePWDErrorMsg(pwdError)
            }
        }
    }

    private fun initSuccessDialog() {
        successDialog = SimpleMessageDialog(context)
        val successfulMsg = AppApplication.applicationContext.getString(R.string.bind_bank_card_dialog_successful_msg)
        // Dims the area behind the success dialog at half strength when the dialog has a window.
        val window = successDialog?.window
        successDialog?.setDialogValue(successfulMsg, true)
        // Refreshes app config and logged-in info from the host, when attached, before popping the
        // fragment.
        successDialog?.setListener { _ ->
            if (mListener != null) {
                mListener?.getCompetenceAppConfig()
                mListener?.getLoggedInInfo()
            }
            popFragmentWithList()
        }
        window?.let { dialogWindow ->
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.setDimAmount(0.5f)
        }
    }

    /**
     * isPass only picks the styling; isAccountPass is always recomputed from the regex at the end,
     * whatever the caller passed.
     */
    private fun updateAccount(isPass:Boolean){
        if (isPass){
            accountNameClear?.let { editAccount?.removeCallbacks(it) }
            editAccount?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.btn_under_line_dddddd_background)
            tvError?.visibility = View.GONE
            editAccount?.setTextColor(
                ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack)
            )
        }else{
            // The red state shows the format error when there is text and the required-field
            // message when the field is empty.
            if (editAccount?.text?.isNotEmpty() == true) {
                tvError?.setText(R.string.registered_additionally_account_error)
            }else{
                tvError?.setText(R.string.ku_login_required)
            }
            editAccount?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_ff0000_background)
            tvError?.visibility = View.VISIBLE
            editAccount?.setTextColor(
                ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30)
            )
        }
        isAccountPass = KuRegexUtil.checkAccountName(editAccount?.text.toString())
    }

    /**
     * Validates the account on focus loss or submit. An invalid non-empty name is shown in red and
     * wiped three seconds later by accountNameClear; an empty field just shows the required
     * message with nothing scheduled.
     */
    private fun updateAccountError(){
        if (accountNameClear == null) {
            accountNameClear = createAccountNameClear()
        }
        // Removing any pending wipe first means only the newest failure's timer is live.
        editAccount?.removeCallbacks(accountNameClear)
        val isPass = KuRegexUtil.checkAccountName(editAccount?.text.toString())
        if (isPass) {
            updateAccount(true)
        } else {
            updateAccount(false)
            if (editAccount?.text?.isEmpty() == true) {
                return
            } else {
                editAccount?.postDelayed(accountNameClear, 3000)
            }
        }
    }

    private fun createAccountNameClear(): Runnable {
        return Runnable {
            // Clearing the text fires the TextWatcher with an empty value, and the explicit
            // updateAccount(false) then leaves the field in the required-field error state.
            editAccount?.setText("")
            updateAccount(false)
        }
    }

    /**
     * 獲取Sec錯誤的訊息
     */
    private fun getSecErrorMsg(inputString: String): String {
        // Checks run in order and the first match wins: easy-to-guess, then illegal characters,
        // then equal to the cached account ID ignoring case; "" means none of them matched.
        val messageRes = when {
            KuRegexUtil.checkSecret(inputString) -> {
                R.string.register_alert_easy_password
            }

            KuRegexUtil.checkSecIllegal(inputString)  -> {
                R.string.register_alert_illegal_protect
            }

            inputString.equals(KuCache.getInstance().accountID, true)
                    || KuCache.getInstance().accountID.equals(inputString, true) -> {
                R.string.registered_addition_withdrawal_password_cannot_same_as_account
            }
            else -> {
                return ""
            }
        }
        return AppApplication.applicationContext.getString(messageRes)
    }

    /**
     * Shows the password error in red and marks isPWDPass false. Only the four rule-based messages
     * (easy, same as login password, illegal, same as account) schedule the three-second wipe;
     * other messages do not, and on an empty field they are replaced by the required-field text.
     */
    private fun updatePWDErrorMsg(message: String) {

        if (pwdClear == null) pwdClear = createPwdClear()
        // Any earlier pending wipe is cancelled so at most one is outstanding.
        editWithdrawalPWD?.removeCallbacks(pwdClear)

        var msg = message

        if (msg == AppApplication.applicationContext.getString(R.string.register_alert_easy_password)
            || msg == AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_same_to_withdrawals_pwd)
            || msg == AppApplication.applicationContext.getString(R.string.register_alert_illegal_protect)
            || msg == AppApplication.applicationContext.getString(R.string.registered_addition_withdrawal_password_cannot_same_as_account)){
            editWithdrawalPWD?.postDelayed(pwdClear, 3000)
        }else if(editWithdrawalPWD?.text?.isEmpty() == true){
            msg = AppApplication.applicationContext.getString(R.string.ku_login_required)
        }
        editWithdrawalPWD?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_ff0000_background)
        // Re-applies the mask icon on the right while keeping the bottom underline just set by the
        // previous call.
        editWithdrawalPWD?.setCompoundDrawables(
            null,
            null,
            editWithdrawalPWD!!.maskIcon,
            editWithdrawalPWD!!.compoundDrawables[3]
        )
        tvPWDError?.text = msg
        tvPWDError?.visibility = View.VISIBLE
        editWithdrawalPWD?.setTextColor(
            ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30)
        )
        isPWDPass = false
    }

    /**
     * Empties the password field and returns it to the neutral state; any exception is printed and
     * swallowed so the posted callback does not crash.
     */
    private fun createPwdClear() = Runnable {
        try {
            editWithdrawalPWD?.setText("")
            updatePWDStatue()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing the texts fires both TextWatchers before the flags below are reset, so they run
     * against the old flag values.
     */
    private fun reSet(){
        editAccount?.setText("")
        editWithdrawalPWD?.setText("")
        isUsePWD = true
        isMask = true
        isCheckPWD = false
        isAccountPass = false
        isPWDPass = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context must implement BaseFragment.OnFragmentInteractionListener or a
        // RuntimeException is thrown; it is then cast to the registered-fragment listener.
        if (context is BaseFragment.OnFragmentInteractionListener) {
            this.mListener = context as LocateProvider.OnRegisteredFragmentInteractionListener
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.force_verify_id_title)
    }

    override fun onDestroyView() {
        // Drops the queued status request and closes every popup and dialog before the views go
        // away, so none outlive this fragment's views.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        reSet()
        messageDialog?.dismiss()
        successDialog?.dismiss()
        secTipWindow?.dismiss()
        dialogList.forEach {
            it.dismiss()
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSubmit -> {
                // Moving focus to the root layout triggers the fields' focus-lost handlers, so the
                // account is uppercased and the password rechecked before the checks below.
                clView?.requestFocus()
                // The submit proceeds only when ClickUtil.isFastRequest(1000) returns true.
                if (!ClickUtil.isFastRequest(1000)){
                    return
                }
                // Both values are read as text; if a field is missing the string becomes "null".
                accountName = editAccount?.text.toString()
                withdrawalPWD = editWithdrawalPWD?.text.toString()
                var checkStatus = true
                // Both checks run even if the first fails, so both fields show their errors at
                // once.
                if (!KuRegexUtil.checkAccountName(editAccount?.text.toString())) {
                    updateAccountError()
                    checkStatus = false
                }

                if ((editWithdrawalPWD?.text?.length ?: 0) < 6) {
                    val pwdError = AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_error_msg)
                    updatePWDErrorMsg(pwdError)
                    checkStatus = false
                }

                // Needs the local checks and isPWDPass together; a wrong remote or rule result
                // leaves isPWDPass false and blocks the dialog here.
                if (checkStatus && isPWDPass) {
                    if (isUsePWD) {
                        if (withdrawalPWD?.isEmpty() == true){
                            return
                        }
                    }
                    showCheckDialog()
                }
            }
            R.id.imgCheckBoxTrue -> {
                changeCheck()
                clView?.requestFocus()
            }
        }
    }

    /**
     * Toggles whether the withdrawal password is used and swaps the checkbox between a filled
     * circle with a check mark and an empty outlined circle.
     */
    private fun changeCheck() {
        isUsePWD = !isUsePWD
        if (isUsePWD) {
            imgCheckBoxTrue?.setImageResource(R.drawable.svg_ic_btn_confirm)
            imgCheckBoxTrue?.setBackgroundResource(R.drawable.bg_circle_1589ff)
        } else {
            imgCheckBoxTrue?.setImageResource(0)
            imgCheckBoxTrue?.setBackgroundResource(R.drawable.bg_circle_stroke)
        }
    }

    /**
     * Neutral state for the password field: passing flag, black text, grey underline, mask icon
     * kept, error text hidden.
     */
    private fun updatePWDStatue() {
        isPWDPass = true
        editWithdrawalPWD?.setTextColor(
            ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack)
        )
        editWithdrawalPWD?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_dddddd_background)
        editWithdrawalPWD?.setCompoundDrawables(
            null,
            null,
            editWithdrawalPWD!!.maskIcon,
            editWithdrawalPWD!!.compoundDrawables[3]
        )
        tvPWDError?.visibility = View.GONE
    }

    /**
     * When the cached account name is non-empty, the server message is shown left-aligned in
     * messageDialog; otherwise the prepared success dialog is shown. Both dismiss listeners
     * refresh host data and pop the fragment.
     */
    fun updateSuccessful(msg: String?) {
        KuDialogHelper.dismissLoadingDialog()
        if (KuCache.getInstance().accountName != "") {
            messageDialog?.setDialogValue(msg, true)
            messageDialog?.setMultiLineGravity(Gravity.START)
            messageDialog?.show()
        } else {
            successDialog?.show()
        }
    }

    fun dataAlreadyExist(msg: String?) {
        KuDialogHelper.dismissLoadingDialog()
        messageDialog?.setDialogValue(msg, true)
        messageDialog?.show()
    }

    fun pwdAndWithdrawalPWDNoSame(pass: Boolean){
        // If the field changed after the request was sent, the reply is stale: the current text is
        // validated again, which may send a new request.
        if (hadCheckWithdrawalPWD != editWithdrawalPWD?.text.toString()) {
            // 檢查其他錯誤訊息
            checkInputWithdrawalPWD(editWithdrawalPWD?.text.toString())
                return
        } else {
            hadCheckWithdrawalPWD = ""
            // pass true clears the error; false shows the same-as-withdrawal-password message,
            // which also schedules the three-second wipe.
            if (pass) {
                updatePWDStatue()
            } else {
                updatePWDErrorMsg(AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_same_to_withdrawals_pwd))
            }
        }
    }

    /**
     * The text is read once here, and the dialog callback sends those captured values even if the
     * fields change while it is open.
     */
    private fun showCheckDialog() {
        val account = editAccount?.text.toString()
        val withdrawal = editWithdrawalPWD?.text.toString()
        val msg =
            String.format(
                AppApplication.applicationContext.getString(R.string.registered_additionally_check_msg),
                account
            )


        confirmDialog = ConfirmDialog(context, "") {
            // The request is built and sent only when ClickUtil.isFastRequest(1000) returns true,
            // so the dialog stays open otherwise.
            if (ClickUtil.isFastRequest(1000)) {
                KuDialogHelper.showLoadingDialog()
                val list: MutableList<ModifyContentReq> = mutableListOf()
                // The account-name change record is added only when the cache has no account name
                // yet, with the cached (empty) value as the old value.
                if (KuCache.getInstance().accountName.isEmpty()) {
                    list.add(
                        ModifyContentReq(
                            account, account,
                            KuCache.getInstance().accountName, KuCache.getInstance().accountName, "匯款帳號", "AccountName"
                        )
                    )
                }

                // Cached logged-in info must hold a GetLoggedInInfoResp, since its
                // AdditionalStatus is read through a cast.
                val req = RegisterMemberAdditionallyReq(
                    account,
                    Base64.encodeToString(withdrawal.toByteArray(), Base64.NO_WRAP),
                    isUsePWD,
                    false,
                    (KuCache.getInstance().loggedInInfo
                        .`object` as GetLoggedInInfoResp).AdditionalStatus,
                    list
                )
                presenter.registerMemberAdditionally(req, 1)
                confirmDialog?.dismiss()
            }
        }.apply {
            setMessage(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT))
        }
        // Any loading dialog is closed before the confirmation is shown.
        KuDialogHelper.dismissLoadingDialog()
        confirmDialog?.show()
        confirmDialog?.let { dialogList.add(it) }
    }

    /**
     * The response is not read; the decision comes from the cached fragment index. For
     * KU_INDEX_REGISTER the fragment stays open; otherwise a failure dialog, or the
     * phone-not-added message for KU_INDEX_ADDPHONE, is shown and pops the fragment when closed.
     */
    fun getRegisterMemberAdditionallyStatus(resp: GetRegisterMemberAdditionallyStatusResp?) {
        val index = KuCache.getInstance().getFragmentIndex(true)
        if (index == "KU_INDEX_REGISTER") {
            return
        }

        KuDialogHelper.dismissLoadingDialog()
        val dialog = SimpleMessageDialog(context)
        var msg = AppApplication.applicationContext.getString(R.string.registered_fail)
        if (index == "KU_INDEX_ADDPHONE") {
            msg = AppApplication.applicationContext.getString(R.string.registered_addition_phone_not_yet)
        }

        dialog.setDialogValue(msg, true)
        dialog.setListener {
            dialog.dismiss()
            popFragmentWithList()
        }
        mListener?.getCompetenceAppConfig()
        dialog.show()
    }

    /**
     * A null response or unknown code shows the timeout dialog; SC1002 shows only that dialog,
     * SC5999 shows it and also passes the error to KuHelper, and any other code goes only to
     * KuHelper.
     */
    fun getDataError(errorResp: ErrorResp?) {
        if (errorResp == null) {
            showMessage()
            return
        }
        val statusCode = StatusCode.getEnum(errorResp.error.code)
        if (statusCode == null) {
            showMessage()
            return
        }
        when (statusCode) {
            StatusCode.SC1002 -> {
                showMessage()
            }
            StatusCode.SC5999 -> {
                showMessage()
                KuHelper.onApiStatusCode(errorResp)
            }
            else -> {
                KuHelper.onApiStatusCode(errorResp)
            }
        }
    }

    /**
     * Timeout message dialog whose dismissal closes it and pops this fragment.
     */
    private fun showMessage() {
        KuDialogHelper.dismissLoadingDialog()
        val dialog = SimpleMessageDialog(context)
        dialog.setListener {
            dialog.dismiss()
            popFragmentWithList()
        }
        dialog.setDialogValue(
            AppApplication.applicationContext.getString(R.string.dialog_api_timeout),
            true
        )
        dialog.show()
    }

    companion object {
        private const val ARG_AccountName = "accountNameKey"
        private const val ARG_WithdrawalSEC = "withdrawalSECKey"
        private const val ARG_IsUseSEC = "isUseSECKey"

        fun newInstance() =
            RegisteredAdditionallyFragment()

        /**
         * Bundles the three values under the keys that onCreate reads back.
         */
        fun newInstance(accountName: String?, withdrawalPWD: String?, isUsePWD: Boolean) =
            RegisteredAdditionallyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AccountName, accountName)
                    putString(ARG_WithdrawalSEC, withdrawalPWD)
                    putBoolean(ARG_IsUseSEC, isUsePWD)
                }
            }
    }
}
