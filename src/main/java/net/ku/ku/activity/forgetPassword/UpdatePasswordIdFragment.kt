/*
 * Lets a member set a new login password, a new withdrawal password or both after the
 * forget-password verification, depending on the forgetTypeNo argument. newInstance packs the
 * account, phone, captcha, type and origin into arguments, and onCreate reads them back. initView
 * then hides the unused field pair and wires text watchers, focus scrolling and click handlers.
 * Each keystroke hands the new passwords to UpdatePasswordFragmentIdPresenter, which is built with
 * this fragment; the public show/hide methods mark or clear errors, and checkBtnReceiveEnable
 * unlocks submit only when no error label is visible and the needed confirm fields match.
 * Submitting Base64-encodes the passwords and sends them through presenter.updateForgetPwd.
 */
package net.ku.ku.activity.forgetPassword

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseFragment
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.value.Constant

/**
 * Serves as the click listener for the four mask icons and the submit button, and as the global
 * layout listener on the scroll view that detects the soft keyboard.
 */
class UpdatePasswordIdFragment : BaseFragment(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private var forgetTypeNo: String? = null        // 忘記類型 1:忘記會員密碼,2:忘記會員提款密碼,3:全部忘記
    private var accountID: String? = null           // 會員帳號
    private var phoneNum: String? = null            // 手機號碼
    private var captchaCode: String? = null         // 驗證碼
    /**
     * Read from the arguments in onCreate like the other four values; nothing else in this class
     * reads it.
     */
    private var from: String? = null

    lateinit var tvNewPassword: TextView
    lateinit var tvCheckPassword: TextView
    lateinit var tvNewWithdrawalPassword: TextView
    lateinit var tvCheckWithdrawalPassword: TextView
    lateinit var tvNewPasswordError: TextView
    lateinit var tvCheckPasswordError: TextView
    lateinit var tvNewWithdrawalPasswordError: TextView
    lateinit var tvCheckWithdrawalPasswordError: TextView

    lateinit var imgNewPasswordMask: ImageView
    lateinit var imgCheckPasswordMask: ImageView
    lateinit var imgNewWithdrawalPasswordMask: ImageView
    lateinit var imgCheckWithdrawalPasswordMask: ImageView

    lateinit var edtNewPassword: EditText
    lateinit var edtCheckPassword: EditText
    lateinit var edtNewWithdrawalPassword: EditText
    lateinit var edtCheckWithdrawalPassword: EditText

    // ScrollView
    var scrollView: NestedScrollView? = null
    /**
     * Filler view below the form that onGlobalLayout sizes to the keyboard height, so the lower
     * fields can be scrolled above the keyboard.
     */
    var vFilling: View? = null

    // Button
    lateinit var btnReceive: Button

    /**
     * Both flags only ever change from false to true; clearing a field later does not reset them.
     * Once set, typing in the other new-password field also re-runs this field's check.
     */
    private var newPasswordHasInput = false              // 新登入密碼欄位有輸入
    private var newWithdrawalPasswordHasInput = false    // 新提款密碼欄位有輸入

    /**
     * Created with this fragment so it can call back into it; getFragmentPresenterDelegates hands
     * it to the base class lifecycle.
     */
    private val presenter = UpdatePasswordFragmentIdPresenter(this)

    /**
     * Shared focus listener for all four password fields; its focus callback is set in initView to
     * scroll the focused field into view.
     */
    val keyboardShowListener = KeyboardShowListener()

    /**
     * Posted with a 3000 ms delay by updatePasswordError, so a login-password error wipes the
     * login pair shortly after it is shown; held in a field so the same instance can be removed
     * again.
     */
    private val edtNewPasswordClear = Runnable { cleanPassword(1) }

    /**
     * Withdrawal counterpart of edtNewPasswordClear, posted by updateWithdrawalPasswordError to
     * clear the withdrawal pair.
     */
    private val edtWithdrawalPasswordClear = Runnable { cleanPassword(2) }

    // 各密碼欄位的遮罩狀態
    private var isMaskNewPassword: Boolean = true
    /**
     * true means the field shows dots; each mask icon click flips its flag and passwordMask
     * applies it.
     */
    private var isMaskCheckPassword: Boolean = true
    private var isMaskNewWithdrawalPassword: Boolean = true
    private var isMaskCheckWithdrawalPassword: Boolean = true

    companion object {
        private const val FORGET_TYPE_NO = "forgetTypeNo"
        private const val ACCOUNT_ID = "accountID"
        private const val PHONE_NUMBER = "phoneNum"
        private const val CAPTCHA_CODE = "captchaCode"
        private const val FROM = "from"

        @JvmStatic
        fun newInstance(forgetTypeNo: String?, accountID: String?, phoneNum: String?, captchaCode: String?, from: String?): UpdatePasswordIdFragment {
            val fragment = UpdatePasswordIdFragment()
            val args = Bundle()
            args.putString(ACCOUNT_ID, accountID)
            args.putString(PHONE_NUMBER, phoneNum)
            args.putString(FORGET_TYPE_NO, forgetTypeNo)
            args.putString(CAPTCHA_CODE, captchaCode)
            args.putString(FROM,from)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so initView can already branch on forgetTypeNo.
        arguments?.let {
            forgetTypeNo = it.getString(FORGET_TYPE_NO)
            accountID = it.getString(ACCOUNT_ID)
            phoneNum = it.getString(PHONE_NUMBER)
            captchaCode = it.getString(CAPTCHA_CODE)
            from = it.getString(FROM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_update_password_id, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        //添加辨認點
        if (forgetTypeNo == "" || forgetTypeNo == FORGET_TYPE_NO) {
            presenter.sendBugReport()
            Constant.LOGGER.debug("forgetTypeNo error:{}", forgetTypeNo)
        }
        //ScrollView
        scrollView = view.findViewById(R.id.scrollView)
        vFilling  = view.findViewById(R.id.vFilling)

        tvNewPassword = view.findViewById(R.id.tvNewPassword)
        tvCheckPassword = view.findViewById(R.id.tvCheckPassword)
        tvNewWithdrawalPassword = view.findViewById(R.id.tvNewWithdrawalPassword)
        tvCheckWithdrawalPassword = view.findViewById(R.id.tvCheckWithdrawalPassword)
        tvNewPasswordError = view.findViewById(R.id.tvNewPasswordError)
        tvCheckPasswordError = view.findViewById(R.id.tvCheckPasswordError)
        tvNewWithdrawalPasswordError = view.findViewById(R.id.tvNewWithdrawalPasswordError)
        tvCheckWithdrawalPasswordError = view.findViewById(R.id.tvCheckWithdrawalPasswordError)

        edtNewPassword = view.findViewById(R.id.edtNewPassword)
        edtCheckPassword = view.findViewById(R.id.edtCheckPassword)
        edtNewWithdrawalPassword = view.findViewById(R.id.edtNewWithdrawalPassword)
        edtCheckWithdrawalPassword = view.findViewById(R.id.edtCheckWithdrawalPassword)
        //Mask
        imgNewPasswordMask = view.findViewById(R.id.imgNewPasswordMask)
        imgCheckPasswordMask = view.findViewById(R.id.imgCheckPasswordMask)
        imgNewWithdrawalPasswordMask = view.findViewById(R.id.imgNewWithdrawalPasswordMask)
        imgCheckWithdrawalPasswordMask = view.findViewById(R.id.imgCheckWithdrawalPasswordMask)

        imgNewPasswordMask.setOnClickListener(this)
        imgCheckPasswordMask.setOnClickListener(this)
        imgNewWithdrawalPasswordMask.setOnClickListener(this)
        imgCheckWithdrawalPasswordMask.setOnClickListener(this)

        // 送出
        btnReceive = view.findViewById(R.id.btnReceive)
        btnReceive.setOnClickListener(this)
        // Submit starts disabled; only checkBtnReceiveEnable turns it on, once the confirm fields
        // match.
        btnReceive.isEnabled = false
        btnReceive.setBackgroundResource(R.drawable.btn_default_disable)

        // Type "1" removes the withdrawal pair and "2" removes the login pair with GONE, so their
        // error labels can never count as VISIBLE in checkBtnReceiveEnable. Type "3" keeps all
        // four fields and hides only the error labels, with INVISIBLE so they still take up space.
        // Any other value, including null, leaves this screen through popFragmentWithList.
        when (forgetTypeNo) {
            "1" -> {
                tvNewWithdrawalPassword.visibility = View.GONE
                edtNewWithdrawalPassword.visibility = View.GONE
                tvNewWithdrawalPasswordError.visibility = View.GONE
                imgNewWithdrawalPasswordMask.visibility = View.GONE

                tvCheckWithdrawalPassword.visibility = View.GONE
                edtCheckWithdrawalPassword.visibility = View.GONE
                tvCheckWithdrawalPasswordError.visibility = View.GONE
                imgCheckWithdrawalPasswordMask.visibility = View.GONE
            }
            "2" -> {
                tvNewPassword.visibility = View.GONE
                edtNewPassword.visibility = View.GONE
                tvNewPasswordError.visibility = View.GONE
                imgNewPasswordMask.visibility = View.GONE

                tvCheckPassword.visibility = View.GONE
                edtCheckPassword.visibility = View.GONE
                tvCheckPasswordError.visibility = View.GONE
                imgCheckPasswordMask.visibility = View.GONE
            }

            "3" -> {
                tvNewPasswordError.visibility = View.INVISIBLE
                tvCheckPasswordError.visibility = View.INVISIBLE
                tvNewWithdrawalPasswordError.visibility = View.INVISIBLE
                tvCheckWithdrawalPasswordError.visibility = View.INVISIBLE
            }
            else -> {
                Constant.LOGGER.debug("forgetTypeNo error")
                popFragmentWithList()
            }
        }

        // Registered here and removed in onDestroyView, so layout callbacks stop once the view is
        // torn down.
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        // getLayoutScrollUp
        keyboardShowListener.setOnKeyboardfocusChangeListener { v, hasFocus ->
            val location = IntArray(2)
            v.getLocationInWindow(location)
            val wantLayout = v.parent.parent as View
            val realHeight = wantLayout.top + v.top - v.measuredHeight
            scrollView?.scrollTo(0, realHeight)
        }

        edtNewPassword.onFocusChangeListener = keyboardShowListener
        edtCheckPassword.onFocusChangeListener = keyboardShowListener
        edtNewWithdrawalPassword.onFocusChangeListener = keyboardShowListener
        edtCheckWithdrawalPassword.onFocusChangeListener = keyboardShowListener

        edtNewPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty input never sets the flag, so deleting text keeps an earlier true.
                if (s.isNotEmpty()) {
                    newPasswordHasInput = true
                }

                if (newWithdrawalPasswordHasInput) {
                    // The elvis return leaves onTextChanged altogether when accountID is null,
                    // skipping the confirm-match update below as well.
                    presenter.checkNewWithdrawalPassword(s.toString(), edtNewWithdrawalPassword.text.toString(), false, accountID ?: return)
                }

                // call presenter function to check  new password.
                presenter.checkNewPassword(s.toString(), edtNewWithdrawalPassword.text.toString(), true, accountID ?: return)

                // Runs after the presenter checks, so checkBtnReceiveEnable sees any error label
                // already shown by then. A mismatch is only flagged once the confirm field has at
                // least one character.
                if (!secIsTheSame() && edtCheckPassword.length() >= 1) {
                    showTipPwdTheSame(true)
                } else {
                    showTipPwdTheSame(false)
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        // edtCheckPassword for re-check.
        edtCheckPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(checkString: CharSequence, start: Int, before: Int, count: Int) {
                // Editing the confirm field re-runs only the local match check, not the presenter
                // checks.
                if (!secIsTheSame() && edtCheckPassword.length() >= 1) {
                    showTipPwdTheSame(true)
                } else {
                    showTipPwdTheSame(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // edt new Withdrawal pwd.
        edtNewWithdrawalPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    newWithdrawalPasswordHasInput = true
                }

                // Mirror of the login watcher: re-checks the login password only after it has had
                // input, then checks the withdrawal password.
                if (newPasswordHasInput) {
                    presenter.checkNewPassword(edtNewPassword.text.toString(), s.toString(), false, accountID ?: return)
                }
                presenter.checkNewWithdrawalPassword(edtNewPassword.text.toString(), s.toString(), true, accountID ?: return)

                // Same rule as for the login pair: an empty confirm field shows no mismatch, but
                // still keeps submit disabled, because wSecIsTheSame is false when it is empty.
                if (!wSecIsTheSame() && edtCheckWithdrawalPassword.length() >= 1) {
                    showTipWithdrawalPwdTheSame(true)
                } else {
                    showTipWithdrawalPwdTheSame(false)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(editable: Editable) {}
        })

        // edtCheckWithdrawalPassword for re-check.
        edtCheckWithdrawalPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(checkString: CharSequence, start: Int, before: Int, count: Int) {
                if (!wSecIsTheSame() && edtCheckWithdrawalPassword.length() >= 1) {
                    showTipWithdrawalPwdTheSame(true)
                } else {
                    showTipWithdrawalPwdTheSame(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Every mismatch update ends in checkBtnReceiveEnable, so this is the path by which typing
     * re-evaluates the submit button.
     */
    private fun showTipPwdTheSame(isNotTheSame: Boolean) {
        if (isNotTheSame) {
            edtCheckPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
            edtCheckPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
            tvCheckPasswordError.visibility = View.VISIBLE
            tvCheckPasswordError.setText(R.string.forget_new_password_not_the_same)
        } else {
            edtCheckPassword.setBackgroundResource(R.color.colorWhite)
            edtCheckPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
            tvCheckPasswordError.visibility = View.INVISIBLE
        }
        checkBtnReceiveEnable()
    }

    private fun showTipWithdrawalPwdTheSame(isNotTheSame: Boolean) {
        if (isNotTheSame) {
            edtCheckWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
            edtCheckWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
            tvCheckWithdrawalPasswordError.visibility = View.VISIBLE
            tvCheckWithdrawalPasswordError.setText(R.string.forget_new_withdrawal_password_not_the_same)
        } else {
            edtCheckWithdrawalPassword.setBackgroundResource(R.color.colorWhite)
            edtCheckWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
            tvCheckWithdrawalPasswordError.visibility = View.INVISIBLE
        }
        checkBtnReceiveEnable()
    }

    private fun secIsTheSame(): Boolean {
        // Compares ignoring letter case, so "Abc123" and "abc123" count as the same; an empty
        // confirm field always gives false, even when the new password is empty too.
        return edtCheckPassword.text.toString().equals(edtNewPassword.text.toString(), true) && edtCheckPassword.length() > 0
    }

    private fun wSecIsTheSame(): Boolean {
        return edtCheckWithdrawalPassword.text.toString().equals(edtNewWithdrawalPassword.text.toString(), true) && edtCheckWithdrawalPassword.length() > 0
    }

    private fun checkBtnReceiveEnable() {
        // Any visible error label disables submit before the per-type checks. GONE and INVISIBLE
        // labels pass this test.
        if (tvNewPasswordError.visibility == View.VISIBLE || tvNewWithdrawalPasswordError.visibility == View.VISIBLE || tvCheckPasswordError.visibility == View.VISIBLE || tvCheckWithdrawalPasswordError.visibility == View.VISIBLE) {
            btnReceive.isEnabled = false
            btnReceive.setBackgroundResource(R.drawable.btn_default_disable)
            return
        }

        // Type "1" needs only the login pair to match, "2" only the withdrawal pair, and "3" both.
        // Other types leave the button as it is.
        when (forgetTypeNo) {
            "1" -> {
                if (secIsTheSame()) {
                    btnReceive.isEnabled = true
                    btnReceive.setBackgroundResource(R.drawable.btn_login_background)
                } else {
                    btnReceive.isEnabled = false
                    btnReceive.setBackgroundResource(R.drawable.btn_default_disable)
                }
            }
            "2" -> {
                if (wSecIsTheSame()) {
                    btnReceive.isEnabled = true
                    btnReceive.setBackgroundResource(R.drawable.btn_login_background)
                } else {
                    btnReceive.isEnabled = false
                    btnReceive.setBackgroundResource(R.drawable.btn_default_disable)
                }
            }
            "3" -> {
                if (secIsTheSame() && wSecIsTheSame()) {
                    btnReceive.isEnabled = true
                    btnReceive.setBackgroundResource(R.drawable.btn_login_background)
                } else {
                    btnReceive.isEnabled = false
                    btnReceive.setBackgroundResource(R.drawable.btn_default_disable)
                }
            }
        }

    }

    // 新登入密碼和帳號相同
    fun showTipSecSameAsAccId() {
        edtNewPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewPasswordError.visibility = View.VISIBLE
        tvNewPasswordError.setText(R.string.member_profile_member_sec_same_as_account_id)
        // Starts or restarts the 3 s timer that clears the login fields.
        updatePasswordError()
    }

    // 新提款密碼和帳號相同
    fun showTipWsecSameAsAccId() {
        edtNewWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewWithdrawalPasswordError.visibility = View.VISIBLE
        tvNewWithdrawalPasswordError.setText(R.string.member_profile_member_withdrawal_sec_same_as_account_id)
        updateWithdrawalPasswordError()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.forget_title)
    }

    /**
     * The super call comes first; afterwards the listener is removed from the scroll view's tree
     * observer, which needs the scrollView reference kept in the field.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return initLifecycleDelegates(presenter)
    }

    /**
     * 鍵盤頂起Layout區塊
     */
    override fun onGlobalLayout() {
        // Keyboard height is estimated as the decor view height minus the visible display frame
        // height. Example: decor height 2000 and visible frame 1200 give diff 800, which exceeds
        // 0.15 × 2000 = 300, so the filler becomes 800 tall and visible.
        if (scrollView == null) return
        var diff = 0
        var height = 0
        // The cast assumes the fragment's context is an Activity; without a context or a decor
        // view the method returns with no change.
        if (context != null) {
            val r = Rect()
            (context as Activity?)?.window?.decorView?.getWindowVisibleDisplayFrame(r)
            height = (context as Activity?)?.window?.decorView?.height ?: return
            diff = height - r.height()
        } else {
            return
        }

        // Differences at or below 15% of the height, such as a status or navigation bar, are
        // ignored.
        if (diff > height * 0.15) {
            vFilling?.layoutParams?.height = diff
            vFilling?.visibility = View.VISIBLE
        }
    }

    private fun updatePasswordError() {
        // Removing before posting keeps at most one pending clear, so repeated errors push the
        // wipe back to 3 s after the latest one.
        edtNewPassword.removeCallbacks(edtNewPasswordClear)
        edtNewPassword.postDelayed(edtNewPasswordClear, 3000)
    }

    private fun updateWithdrawalPasswordError() {
        edtNewWithdrawalPassword.removeCallbacks(edtWithdrawalPasswordClear)
        edtNewWithdrawalPassword.postDelayed(edtWithdrawalPasswordClear, 3000)
    }

    ////////////////////////////////////Fragment API////////////////////////////////////////

    fun hideNewPasswordError() {
        // Clears the error look and label, and cancels any pending clear so the typed text is
        // kept.
        edtNewPassword?.setBackgroundResource(R.color.colorWhite)
        edtNewPassword?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvNewPasswordError?.visibility = View.INVISIBLE
        edtNewPassword.removeCallbacks(edtNewPasswordClear)
    }

    fun hideNewWithdrawalPasswordError() {
        edtNewWithdrawalPassword?.setBackgroundResource(R.color.colorWhite)
        edtNewWithdrawalPassword?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvNewWithdrawalPasswordError?.visibility = View.INVISIBLE
        edtNewWithdrawalPassword.removeCallbacks(edtWithdrawalPasswordClear)
    }

    //新登入密碼等於新提款密碼
    fun showPasswordSameToNewWithdrawalPassword() {
        edtNewPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewPasswordError.visibility = View.VISIBLE
        tvNewPasswordError.setText(R.string.forget_password_cannot_same_as_withdrawal_password) // 新登入密碼不得與新提款密碼相同。
        updatePasswordError()
    }

    // 新登入密碼過於簡單請重新設定。
    fun showNewPasswordEasyError() {
        edtNewPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewPasswordError.visibility = View.VISIBLE
        tvNewPasswordError.setText(R.string.register_alert_easy_password)
        updatePasswordError()
    }

    //新登入密碼有不合法的字符。
    fun showNewPasswordIllegalError() {
        edtNewPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewPasswordError.visibility = View.VISIBLE
        tvNewPasswordError.setText(R.string.register_alert_illegal)
        updatePasswordError()
    }

    fun updateSuccess(message: String) {
        KuDialogHelper.showAndBlock(DialogMessage(this, message),
                UpdatePasswordIdFragmentUpdateSuccessClosure(message, this),
                0.46f)
    }

    /** 顯示 1310 訊息 */
    fun show1310Msg(message: String?) {
        // Shows the message in a plain dialog whose listener just dismisses it; nothing else on
        // the screen changes.
        val dialog = SimpleMessageDialog(context)
        dialog.setDialogValue(message, false)
        dialog.show()
        dialog.setListener { dialog.dismiss() }
    }

    /**
     * Unlike the other login-password errors, this one cancels the pending clear instead of
     * starting it, so a too-short entry stays in the field for the member to extend.
     */
    fun showNewPasswordNeed6() {
        edtNewPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewPasswordError.visibility = View.VISIBLE
        tvNewPasswordError.setText(R.string.forget_account_need_6to10)
        edtNewPassword.removeCallbacks(edtNewPasswordClear)
    }

    fun showNewWithdrawalPasswordNeed6() {
        edtNewWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewWithdrawalPasswordError.visibility = View.VISIBLE
        tvNewWithdrawalPasswordError.setText(R.string.forget_account_need_6to10)
        edtNewWithdrawalPassword.removeCallbacks(edtWithdrawalPasswordClear)
    }

    /**
     * Touches neither clear timer, so a pending clear for the withdrawal pair, if any, still runs.
     */
    fun showNewWithdrawalPasswordError() {
        edtNewWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewWithdrawalPasswordError.visibility = View.VISIBLE
        tvNewWithdrawalPasswordError.setText(R.string.forget_account_error)
    }

    // 新提款密碼過於簡單請重新設定。
    fun showNewWithdrawalPasswordEasyError() {
        edtNewWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewWithdrawalPasswordError.visibility = View.VISIBLE
        tvNewWithdrawalPasswordError.setText(R.string.register_alert_easy_password)
        updateWithdrawalPasswordError()
    }

    //新提款密碼有不合法的字符。
    fun showNewWithdrawalPasswordIllegalError() {
        edtNewWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewWithdrawalPasswordError.visibility = View.VISIBLE
        tvNewWithdrawalPasswordError.setText(R.string.register_alert_illegal_protect)
        updateWithdrawalPasswordError()
    }

    //新提款密碼等於新登入密碼
    fun showNewWithdrawalPasswordSameToPassword() {
        edtNewWithdrawalPassword.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvNewWithdrawalPasswordError.visibility = View.VISIBLE
        tvNewWithdrawalPasswordError.setText(R.string.forget_withdrawal_password_cannot_same_as_password) // 新提款密碼不得與新登入密碼相同。
        updateWithdrawalPasswordError()
    }

    //清空密碼欄位
    fun cleanPassword(cleanEdtVerify: Int) {
        // 0 clears all four fields, 1 the login pair and 2 the withdrawal pair; any other value
        // does nothing. Each setText fires the text watchers, so the cleared fields are checked
        // again and the button state is updated.
        when (cleanEdtVerify) {
            0 -> {
                edtNewPassword.setText("")
                edtCheckPassword.setText("")
                edtNewWithdrawalPassword.setText("")
                edtCheckWithdrawalPassword.setText("")
            }
            1 -> {
                edtNewPassword.setText("")
                edtCheckPassword.setText("")
            }
            2 -> {
                edtNewWithdrawalPassword.setText("")
                edtCheckWithdrawalPassword.setText("")
            }
        }
    }

    ////////////////////////////////////UI About////////////////////////////////////////

    private fun passwordMask(isMask: Boolean, editText: EditText, imgMask: ImageView) {
        // pwoff with PasswordTransformationMethod shows dots; pwon with
        // HideReturnsTransformationMethod shows the plain text.
        if (isMask) {
            imgMask.setImageResource(R.drawable.svg_icon_pwoff)
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            imgMask.setImageResource(R.drawable.svg_icon_pwon)
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Puts the cursor back at the end of the text after the display change, then hides the
        // soft keyboard.
        editText.setSelection(editText.length())
        KeyboardShowListener.hideSoftKeyboard(editText.context, editText)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgNewPasswordMask -> {
                isMaskNewPassword = !isMaskNewPassword
                passwordMask(isMaskNewPassword, edtNewPassword, imgNewPasswordMask)
            }
            R.id.imgCheckPasswordMask -> {
                isMaskCheckPassword = !isMaskCheckPassword
                passwordMask(isMaskCheckPassword, edtCheckPassword, imgCheckPasswordMask)
            }
            R.id.imgNewWithdrawalPasswordMask -> {
                isMaskNewWithdrawalPassword = !isMaskNewWithdrawalPassword
                passwordMask(isMaskNewWithdrawalPassword, edtNewWithdrawalPassword, imgNewWithdrawalPasswordMask)
            }
            R.id.imgCheckWithdrawalPasswordMask -> {
                isMaskCheckWithdrawalPassword = !isMaskCheckWithdrawalPassword
                passwordMask(isMaskCheckWithdrawalPassword, edtCheckWithdrawalPassword, imgCheckWithdrawalPasswordMask)
            }
            R.id.btnReceive -> {
                // ClickUtil.isFastClick drops rapid repeat taps, so one tap does not send the
                // request twice.
                if (ClickUtil.isFastClick) return
                // If accountID, captchaCode or forgetTypeNo is null, the tap is ignored.
                val accountID = this.accountID ?: return
                val captchaCode = this.captchaCode ?: return
                val forgetTypeNo = this.forgetTypeNo ?: return
                // The encoding and the update request run inside the block handed to
                // KuNetworkUtil.getInstance().run.
                KuNetworkUtil.getInstance().run(context){
                    // Both passwords are encoded as Base64 of the string's UTF-8 bytes, with
                    // NO_WRAP so no line breaks are inserted. A password the chosen type does not
                    // use is sent as "".
                    val newWithdrawalPasswordEncode = Base64.encodeToString(edtNewWithdrawalPassword.text.toString().toByteArray(), Base64.NO_WRAP)
                    val newPasswordEncode = Base64.encodeToString(edtNewPassword.text.toString().toByteArray(), Base64.NO_WRAP)

                    when (this.forgetTypeNo) {
                        "1" -> //會員登入密碼
                            presenter.updateForgetPwd(accountID, captchaCode, forgetTypeNo, newPasswordEncode, "")
                        "2" -> //會員提款密碼
                            presenter.updateForgetPwd(accountID, captchaCode, forgetTypeNo, "", newWithdrawalPasswordEncode)
                        "3" -> //會員登入與提款密碼
                            presenter.updateForgetPwd(accountID, captchaCode, forgetTypeNo, newPasswordEncode, newWithdrawalPasswordEncode)
                    }
                }
            }
        }
    }

}
