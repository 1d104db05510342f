package net.ku.ku.activity.member.memberProfile.fragment

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import java.util.Locale

import kotlin.jvm.JvmStatic

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberProfile.ModifyPsdPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp
import net.ku.ku.data.api.response.VerifyWithdrawPwdResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.VerifyWithdrawalDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.android.KeyboardShowListener

/**
 * Acts as its own click, global layout and focus listener: onClick serves the submit button, the
 * withdrawal toggle image and btnConfirm, onGlobalLayout resizes spacer views while the keyboard
 * is judged open, and onFocusChange re-checks the confirm fields when rootView gains focus.
 */
class ModifyPsdFragment : BaseFragment(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnFocusChangeListener {
    /**
     * Set in onCreate only when the hosting activity implements
     * LocateProvider.OnMemberFragmentInteractionListener and cleared in onDetach, so every use
     * goes through ?. and does nothing without such a host.
     */
    private var mListener: LocateProvider.OnMemberFragmentInteractionListener? = null
    private lateinit var rootView: View
    /**
     * Spacer that onGlobalLayout shows with the keyboard height plus a third of the submit button
     * height while the keyboard is judged open, and hides otherwise.
     */
    private lateinit var vFilling: View
    private lateinit var scrollView: androidx.core.widget.NestedScrollView
    private lateinit var btnSubmit: androidx.appcompat.widget.AppCompatButton
    private lateinit var imgWithdrawalPassword: androidx.appcompat.widget.AppCompatImageView
    private lateinit var edtNewPassword: android.widget.EditText
    private lateinit var edtCheckNewPassword: android.widget.EditText
    private lateinit var edtUsingWithdrawalPassword: android.widget.EditText
    private lateinit var edtCheckUsingWithdrawalPassword: android.widget.EditText
    private lateinit var llPassword: android.widget.LinearLayout
    private lateinit var llCheckPassword: android.widget.LinearLayout
    private lateinit var llWithdrawalPassword: android.widget.LinearLayout
    private lateinit var llWithdrawalPWDError: android.widget.LinearLayout
    private lateinit var llCheckWithdrawalPassword: android.widget.LinearLayout
    private lateinit var llCheckWithdrawalPWDError: android.widget.LinearLayout
    private lateinit var llPWDError: android.widget.LinearLayout
    private lateinit var llCheckPWDError: android.widget.LinearLayout
    private lateinit var vPWDTopLine: View
    private lateinit var vCheckPWDTopLine: View
    private lateinit var vWithdrawalPWDTopLine: View
    private lateinit var vCheckWithdrawalPWDTopLine: View
    private lateinit var tvWithdrawalPWDError: android.widget.TextView
    private lateinit var tvCheckWithdrawalPWDError: android.widget.TextView
    private lateinit var tvPWDError: android.widget.TextView
    private lateinit var line2: View
    private lateinit var line3: View

    /**
     * Last data block from a member info response; set to null when a response arrives without
     * data, and read only inside updateView.
     */
    private var data: GetMemberFrontendInfoResp? = null

    /**
     * While true, updateView does not show VerifyWithdrawalDialog; it is set when the dialog is
     * shown and when the update success dialog is dismissed, and cleared before opening the forget
     * password screen so a later updateView can show it again.
     */
    private var hadVerifyPSecDialog = false
    /**
     * True from a submit that included a new withdrawal password until the next full updateView;
     * updateSucceed uses it to drop verifyWithdrawSECMessage after such an update.
     */
    private var hasModifyWPWD = false

    private lateinit var rlWithdrawalDialog: View
    private lateinit var withdrawalDialog: View

    /**
     * 上方留空，解決dialog在修改密碼版面正中間問題。
     */
    private lateinit var vWithdrawalDialogMargin: View
    /**
     * 驗證取款密碼dialog
     */
    private var verifyWithdrawalDialog: VerifyWithdrawalDialog? = null
    /**
     * 驗證取款密碼後，會回傳驗證碼
     */
    private var verifyWithdrawSECMessage = ""
    /**
     * 一般密碼是否相同提示
     */
    private var checkSecEnable = false
    /**
     * 提款密碼是否相同提示
     */
    private var checkWsecEnable = false
    /**
     * 更新成功dialog
     */
    private var updateDialog: SimpleMessageDialog? = null
    /**
     * 安全密碼設定dialog
     */
    private var setProtectPasswordDialog: SimpleMessageDialog? = null
    /**
     * lateinit and assigned in onActivityCreated, so updateView(null) and submitModify must not
     * read it before that point.
     */
    private lateinit var cache: KuCache

    private var isMaskNewPassword = true
    private var isMaskCheckNewPassword = true
    private var isMaskUsingWithdrawalPassword = true
    private var isMaskCheckUsingWithdrawalPassword = true
    /**
     * Created in initView with the no-argument constructor, which binds to the looper of the
     * thread building the view, so the delayed clearing runnables touch the views on that same
     * thread.
     */
    private var handler: Handler? = null
    // 錯誤提示顯示一段時間後清空密碼欄位
    private val runSecEasyTip = Runnable { resetSec(true) }

    // 錯誤提示顯示一段時間後清空提款密碼欄位
    private val runWsecEasyTip = Runnable { resetWsec(true) }

    /**
     * The toggle state now on screen; tapping imgUsingWithdrawalPassword flips it, and updateView
     * copies beforeIsUseWithdrawalPWD into it.
     */
    private var afterIsUseWithdrawalPWD = false
    /**
     * The toggle state loaded from KuCache or the last response; submitModify adds a
     * modifyIsUseWithdrawalPWD entry only when it differs from afterIsUseWithdrawalPWD, and treats
     * equal states with both main fields empty as no change.
     */
    private var beforeIsUseWithdrawalPWD = false

    /**
     * Returns the same array on every call, built once at construction by
     * initLifecycleDelegates(presenter).
     */
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    private val presenter = ModifyPsdPresenter(this)

    /**
     * Declared after presenter because Kotlin runs property initializers in declaration order;
     * above it, initLifecycleDelegates would receive a presenter that is not yet assigned.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragment?.let { it.onAttachFragment(it) }
        // A safe cast, so an activity without the interface leaves mListener null instead of
        // throwing.
        mListener = activity as? LocateProvider.OnMemberFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_member_modify_psd, container, false)
        initView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both requests are queued under this class so onDestroyView can remove them with
        // removeQueue(javaClass).
        KuAppStateUtilKt.instance.addQueue({
            presenter.getMemberCenterSwitch()
            presenter.getMemberFrontendInfo()
        }, javaClass, "onActivityCreated")
        cache = KuCache.getInstance()
        // Must follow the cache assignment above, because the null branch of updateView reads
        // cache for the toggle state and the withdrawal flag.
        updateView(null)
        if (cache.isSpecialAccount()) {
            specialAccountEnable()
        }
    }

    /**
     * Greys out the withdrawal toggle and stops its clicks; it runs after initView called
     * setOnClickListener, which makes a view clickable, so the false set here is not undone.
     */
    private fun specialAccountEnable() {
        imgWithdrawalPassword.setBackgroundResource(R.drawable.bg_circle_bbbbbb)
        imgWithdrawalPassword.isClickable = false
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.main_modify_psd)
    }

    /**
     * One listener shared by the four password fields; the callback set at the end of initView
     * decides when mismatch checking of the confirm fields turns on.
     */
    private val keyboardShowListener = KeyboardShowListener()
    /**
     * Binds every lateinit view and wires all listeners, watchers and both dialogs, so it must
     * run, as onCreateView does, before any other method touches those views.
     */
    private fun initView(view: View) {
        handler = Handler()
        rootView = view.findViewById(R.id.rootView)
        vFilling = view.findViewById(R.id.vFilling)
        scrollView = view.findViewById(R.id.scrollView)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        imgWithdrawalPassword = view.findViewById(R.id.imgUsingWithdrawalPassword)
        edtNewPassword = view.findViewById(R.id.edtNewPassword)
        edtCheckNewPassword = view.findViewById(R.id.edtCheckNewPassword)
        edtUsingWithdrawalPassword = view.findViewById(R.id.editUsingWithdrawalPassword)
        edtCheckUsingWithdrawalPassword = view.findViewById(R.id.edtCheckUsingWithdrawalPassword)
        llPassword = view.findViewById(R.id.llPassword)
        llCheckPassword = view.findViewById(R.id.llCheckPassword)
        llWithdrawalPassword = view.findViewById(R.id.llWithdrawalPassword)
        llWithdrawalPWDError = view.findViewById(R.id.llWithdrawalPWDError)
        llCheckWithdrawalPassword = view.findViewById(R.id.llCheckWithdrawalPassword)
        llCheckWithdrawalPWDError = view.findViewById(R.id.llCheckWithdrawalPWDError)
        llPWDError = view.findViewById(R.id.llPWDError)
        llCheckPWDError = view.findViewById(R.id.llCheckPWDError)
        vPWDTopLine = view.findViewById(R.id.vPWDTopLine)
        vCheckPWDTopLine = view.findViewById(R.id.vCheckPWDTopLine)
        vWithdrawalPWDTopLine = view.findViewById(R.id.vWithdrawalPWDTopLine)
        vCheckWithdrawalPWDTopLine = view.findViewById(R.id.vCheckWithdrawalPWDTopLine)
        tvWithdrawalPWDError = view.findViewById(R.id.tvWithdrawalPWDError)
        tvCheckWithdrawalPWDError = view.findViewById(R.id.tvCheckWithdrawalPWDError)
        tvPWDError = view.findViewById(R.id.tvPWDError)
        line2 = view.findViewById(R.id.viewLine2)
        line3 = view.findViewById(R.id.viewLine3)
        imgWithdrawalPassword.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        rootView.onFocusChangeListener = this
        // Removed again in onDestroyView so a destroyed view tree no longer calls onGlobalLayout
        // on this fragment.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(this)
        edtUsingWithdrawalPassword.onFocusChangeListener = keyboardShowListener
        edtNewPassword.onFocusChangeListener = keyboardShowListener
        edtCheckUsingWithdrawalPassword.onFocusChangeListener = keyboardShowListener
        edtCheckNewPassword.onFocusChangeListener = keyboardShowListener
        initVerifyWithdrawalDialog(view) //初始化
        val context = context
        if (context != null) {
            // This fragment, a View.OnClickListener, is passed in; onClick dismisses updateDialog
            // when R.id.btnConfirm is clicked, which runs the dismiss listener below.
            updateDialog = SimpleMessageDialog(context,
                    getString(R.string.dialog_update_successfully),
                    true, this)
            updateDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                //如果密碼更新成功需要重新呼叫memberIndex確認使用者的驗證狀態
                hadVerifyPSecDialog = true
                presenter.getMemberFrontendInfo()
            })
        }

        // Each keystroke cancels a pending clear of the withdrawal pair, re-checks the confirm
        // field only once checkWsecEnable is on, then re-validates the text with showWsecTip,
        // which may post a new clear. Example: confirm holds abc123 and the field becomes abc12,
        // so the mismatch tip shows; an empty confirm field never shows it.
        edtUsingWithdrawalPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handler?.removeCallbacks(runWsecEasyTip)
                if (checkWsecEnable) {
                    // Comparison ignores case, so Abc123 and abc123 count as matching here and in
                    // every other pair check of this file.
                    if (!edtCheckUsingWithdrawalPassword.text.toString().equals(s.toString(), ignoreCase = true)) {
                        if (edtCheckUsingWithdrawalPassword.text.length > 0) {
                            showTipWithdrawalPwdTheSame(true)
                        } else {
                            showTipWithdrawalPwdTheSame(false)
                        }
                    } else {
                        showTipWithdrawalPwdTheSame(false)
                    }
                }
                showWsecTip(s.toString())
            }
        })
        // Unlike the main-field watcher, this runs on every keystroke without waiting for
        // checkSecEnable; the early return leaves the tip shown, so the reset below runs only for
        // a match or an empty confirm field.
        edtCheckNewPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!edtNewPassword.text.toString().equals(s.toString(), ignoreCase = true)) {
                    if (edtCheckNewPassword.length() > 0) {
                        showTipPwdTheSame(true)
                        return
                    }
                }
                showTipPwdTheSame(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Same rule as the login confirm watcher above, applied to the withdrawal pair.
        edtCheckUsingWithdrawalPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!edtUsingWithdrawalPassword.text.toString().equals(s.toString(), ignoreCase = true)) {
                    if (edtCheckUsingWithdrawalPassword.length() > 0) {
                        showTipWithdrawalPwdTheSame(true)
                        return
                    }
                }
                showTipWithdrawalPwdTheSame(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Mirrors the withdrawal watcher above for the login pair, using runSecEasyTip,
        // checkSecEnable and showSecTip.
        edtNewPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handler?.removeCallbacks(runSecEasyTip)
                if (checkSecEnable) {
                    if (!edtCheckNewPassword.text.toString().equals(s.toString(), ignoreCase = true)) {
                        if (edtCheckNewPassword.text.length > 0) {
                            showTipPwdTheSame(true)
                        } else {
                            showTipPwdTheSame(false)
                        }
                    } else {
                        showTipPwdTheSame(false)
                    }
                }
                showSecTip(s.toString())
            }
        })
        rlWithdrawalDialog = view.findViewById(R.id.rlWithdrawalDialog)
        withdrawalDialog = view.findViewById(R.id.withdrawalDialog)
        vWithdrawalDialogMargin = view.findViewById(R.id.vWithdrawalDialogMargin)
        llWithdrawalPassword.requestFocus()
        // Turns on mismatch checking for a pair when its main field loses focus with both fields
        // filled, or when any of the four fields gains focus while that pair's confirm field has
        // text; updateView sets both flags back to false.
        keyboardShowListener.setOnKeyboardfocusChangeListener { v, hasFocus ->
            if (!checkSecEnable) {
                if (v == edtNewPassword) {
                    if (!hasFocus && edtNewPassword.text.length > 0 && edtCheckNewPassword.text.length > 0) {
                        checkSecEnable = true
                        showTipPwdTheSame(!secIsTheSame())
                    }
                }
            }
            // Runs for whichever field gained focus, so focusing edtNewPassword with a filled
            // confirm field also shows the login result at once.
            if (hasFocus) {
                if (edtCheckNewPassword.text.length > 0) {
                    checkSecEnable = true
                    showTipPwdTheSame(!secIsTheSame())
                }
            }
            if (!checkWsecEnable) {
                if (v == edtUsingWithdrawalPassword) {
                    if (!hasFocus && edtUsingWithdrawalPassword.text.length > 0 && edtCheckUsingWithdrawalPassword.text.length > 0) {
                        checkWsecEnable = true
                        showTipWithdrawalPwdTheSame(!wSecIsTheSame())
                    }
                }
            }
            if (hasFocus) {
                if (edtCheckUsingWithdrawalPassword.text.length > 0) {
                    checkWsecEnable = true
                    showTipWithdrawalPwdTheSame(!wSecIsTheSame())
                }
            }
        }
    }

    /**
     * Builds the dialog only when a Context is attached; otherwise verifyWithdrawalDialog stays
     * null and every ?. call on it does nothing.
     */
    private fun initVerifyWithdrawalDialog(view: View) {
        val context = context
        if (context != null) {
            verifyWithdrawalDialog = VerifyWithdrawalDialog(context)
            verifyWithdrawalDialog?.setListener(object : VerifyWithdrawalDialog.OnDialogListener {
                // Closing the verify dialog without verifying leaves this screen through
                // popFragmentWithList.
                override fun imgCloseOnclick() {
                    popFragmentWithList()
                }

                override fun btnSubmitOnclick() {
                    KuNetworkUtil.getInstance().run(this@ModifyPsdFragment.context) {
                        // Sends only when the dialog reports no input error; btnSubmitSending
                        // marks the dialog button before the request, and verifyWithdrawPWDSuccess
                        // later calls btnSubmitInit.
                        if (verifyWithdrawalDialog != null && !verifyWithdrawalDialog!!.isError()) {
                            verifyWithdrawalDialog?.btnSubmitSending()
                            val pwd = verifyWithdrawalDialog?.edtPwd
                            if (pwd != null) {
                                presenter.verifyWithdrawPWD(pwd)
                            }
                        }
                    }
                }

                override fun btnForgetPwdOnclick() {
                    // Cleared so the next updateView with a set withdrawal password shows the
                    // verify dialog again.
                    hadVerifyPSecDialog = false
                    changeFragment(true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(2, this@ModifyPsdFragment.javaClass.simpleName), "KU_INDEX_FORGET_PASSWORD")
                }
            })
        }
    }

    /**
     * Removes this class's queued requests, drops the stored verify message and dismisses every
     * dialog this fragment holds; the SDK check uses removeOnGlobalLayoutListener from API 16 and
     * the older removeGlobalOnLayoutListener below it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KuAppStateUtilKt.instance.removeQueue(javaClass)
        verifyWithdrawSECMessage = ""
        dismissDialog()
        setProtectPasswordDialog?.dismiss()
        mListener?.hideContentDialogAndClear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else {
            scrollView.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Measures the hidden part of the window: with a decor height of 2000 and a visible frame of
     * 1200, keypadHeight is 800, above 300, so vFilling becomes 800 plus a third of the button
     * height, e.g. 800 + 150 / 3 = 850.
     */
    override fun onGlobalLayout() {
        val activity = activity ?: return
        val rectangle = Rect()
        val window = activity.window
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        val screenHeight = activity.window.decorView.height
        val keypadHeight = screenHeight - rectangle.height()
        // A hidden part up to 15% of the decor height counts as no keyboard and hides both spacer
        // views.
        if (keypadHeight > screenHeight * 0.15) {
            vFilling.layoutParams.height = keypadHeight + btnSubmit.height / 3
            vFilling.visibility = View.VISIBLE
            if (rlWithdrawalDialog.visibility == View.VISIBLE) {
                val totalView = rlWithdrawalDialog.measuredHeight
                val dialogView = withdrawalDialog.measuredHeight
                // The dialog margin is raised only when the keyboard is taller than the free space
                // on one side of withdrawalDialog; e.g. 1500 total and 700 dialog leave 400, so
                // 800 passes and the margin becomes 800 minus 61 dp in pixels. When the check
                // fails, this branch leaves the margin as it was.
                if (keypadHeight - (totalView - dialogView) / 2 > 0) {
                    vWithdrawalDialogMargin.layoutParams.height = keypadHeight - AppApplication.convertDpToPixel(context, 61)
                    vWithdrawalDialogMargin.visibility = View.VISIBLE
                }
            }
        } else {
            vFilling.visibility = View.GONE
            vWithdrawalDialogMargin.visibility = View.GONE
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // rootView gains focus from updateSucceed and updateSecFail, so this re-paints any enabled
        // mismatch tip after a request finishes.
        if (v === rootView && hasFocus) {
            if (checkSecEnable) showTipPwdTheSame(!secIsTheSame())
            if (checkWsecEnable) showTipWithdrawalPwdTheSame(!wSecIsTheSame())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> {
                // A false result from ClickUtil.isFastRequest(1000) drops the tap; otherwise the
                // submit runs through KuNetworkUtil.run with this fragment's context.
                if (!ClickUtil.isFastRequest(1000)) return
                KuNetworkUtil.getInstance().run(context) { submitModify() }
            }
            R.id.imgUsingWithdrawalPassword -> {
                // Only the local after-state flips and the icon is redrawn; nothing is sent until
                // submit.
                afterIsUseWithdrawalPWD = !afterIsUseWithdrawalPWD
                setEditUsingWithdrawalPWD(afterIsUseWithdrawalPWD)
            }
            R.id.btnConfirm -> updateDialog?.dismiss()
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure: visible error rows, a confirm field
     * filled with an empty main field, no change, a missing required withdrawal password, login
     * length, login mismatch, withdrawal length, withdrawal mismatch and equal passwords; only
     * then is the request sent.
     */
    private fun submitModify() {
        // An error row left visible by showSecTip or showWsecTip blocks submit without any
        // message.
        if (llPWDError.visibility == View.VISIBLE || llWithdrawalPWDError.visibility == View.VISIBLE) return
        // sb produces one ModifyContent per kind of change into contents, which goes to the
        // presenter with the encoded passwords.
        val sb = ModifyContent.Builder(context)
        val secret = edtNewPassword.text.toString() // 新密碼
        val withdrawalPassword = edtUsingWithdrawalPassword.text.toString() //新的提款密碼
        val contents: MutableList<ModifyContent> = ArrayList()

        // 一密和確認一密有一則是空值，就無效
        if (secret.isEmpty() && edtCheckNewPassword.text.length > 0) return
        // 提款密碼和確認提款密碼有一則是空值，就無效
        if (withdrawalPassword.isEmpty() && edtCheckUsingWithdrawalPassword.text.length > 0) return
        // 資料和原先未改變時
        if ((beforeIsUseWithdrawalPWD == afterIsUseWithdrawalPWD) && (withdrawalPassword.isEmpty() && secret.isEmpty())) {
            // Equal toggle states with both main fields empty stop here; a confirm field with text
            // but an empty main field already returned above without a message.
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_warning_nothingChange))
            return
        }

        // 如果只有使用提款密碼 未設定提款密碼
        if ((cache.memberStatus == 0 || cache.memberStatus == 4) && !(cache.isSetWithdrawalSecretCode) &&
                withdrawalPassword.isEmpty()) {
            // Applies only when memberStatus is 0 or 4, the cache says no withdrawal password is
            // set and none was typed; any typed withdrawal password lets submit continue.
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_need_set_protect_password_tip))
            return
        }
        // These two lines only paint mismatch tips and never stop the submit; the returns below
        // decide that.
        if (secret.isNotEmpty() && !secIsTheSame()) showTipPwdTheSame(true)
        if (withdrawalPassword.isNotEmpty() && !wSecIsTheSame()) showTipWithdrawalPwdTheSame(true)

        // 一密長度不符
        if ((1 <= secret.length && secret.length <= 5) || secret.length > 10) {
            // Lengths 1 to 5 or above 10 fail; 0 passes as no login change and 6 to 10 pass, so an
            // 11-character password stops here.
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_new_PWD_error))
            return
        }
        // A mismatch returns without a message and turns on checkSecEnable, so later typing in
        // edtNewPassword keeps the tip current.
        if (secret.isNotEmpty()) {
            if (!secIsTheSame()) {
                checkSecEnable = true
                return
            }
            contents.add(sb.modifyPWD())
        }
        // 提款密碼長度符合
        if (!(1 <= withdrawalPassword.length && withdrawalPassword.length <= 5) && withdrawalPassword.length <= 10) {
            // The enclosing check passes for length 0 or 6 to 10; a length of 3 or 11 skips to the
            // withdrawal error at the end, while an empty value still sends a login or toggle
            // change.
            if (withdrawalPassword.isNotEmpty()) {
                if (!wSecIsTheSame()) {
                    checkWsecEnable = true
                    return
                }
                contents.add(sb.modifyWithdrawalPWD())
                // The cache flag and hasModifyWPWD are set here when the request is built, before
                // any reply; updateSucceed later reads hasModifyWPWD.
                cache.setWithdrawalSecretCode(true)
                hasModifyWPWD = true
            }
            // 檢查提款密碼及密碼是否相同
            if (secret.equals(withdrawalPassword, ignoreCase = true) &&
                    (secret.isNotEmpty() && withdrawalPassword.isNotEmpty())) {
                // Equal passwords, ignoring case, show an error, restore the button, clear all
                // four fields through cleanPassword(0) and send nothing; contents built so far are
                // dropped.
                KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_not_the_same_error))
                resetBtnSubmit()
                cleanPassword(0)
                return
            }
            if (beforeIsUseWithdrawalPWD != afterIsUseWithdrawalPWD) {
                // The entry carries both the loaded and the chosen state of the toggle.
                val useWithdrawalPwdContent = sb.modifyIsUseWithdrawalPWD(beforeIsUseWithdrawalPWD, afterIsUseWithdrawalPWD)
                contents.add(useWithdrawalPwdContent)
            }
            // The button stays disabled until updateSucceed, updateSecFail or resetBtnSubmit
            // restores it.
            btnSubmit.setText(R.string.member_profile_modifying)
            btnSubmit.isEnabled = false
            // Both values are encoded with NO_WRAP from the UTF-8 bytes Kotlin's toByteArray uses
            // by default; the withdrawal value is encoded even when empty, and the toggle is sent
            // as the text true or false.
            val newPwd = Base64.encodeToString(secret.toByteArray(), Base64.NO_WRAP)
            val newWithdrawalPwd = Base64.encodeToString(withdrawalPassword.toByteArray(), Base64.NO_WRAP)
            // verifyWithdrawSECMessage carries what verifyWithdrawPWDSuccess stored from the
            // verify dialog.
            presenter.updateMemberPWD(newPwd, newWithdrawalPwd, afterIsUseWithdrawalPWD.toString(), verifyWithdrawSECMessage, contents)
            return
        }
        // Reached only when the withdrawal length check above fails.
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_new_WPWD_error))
    }

    /**
     * Paints the login row red and shows the given text; a visible llPWDError also makes
     * submitModify refuse to send.
     */
    private fun setSecError(stringId: Int) {
        vPWDTopLine.setBackgroundResource(R.color.color_FF3B32)
        llPassword.setBackgroundResource(R.color.color_FFD7D5)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvPWDError.setText(stringId)
        llPWDError.visibility = View.VISIBLE
    }

    /**
     * Clearing the text fires the edtNewPassword watcher, which cancels runSecEasyTip and runs
     * showSecTip on the empty text, calling resetSec(false).
     */
    private fun resetSec(clearText: Boolean) {
        vPWDTopLine.setBackgroundResource(R.color.color_E4E4E4)
        llPassword.setBackgroundResource(R.color.colorWhite)
        edtNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        llPWDError.visibility = View.GONE
        if (clearText) {
            edtNewPassword.setText("")
            edtCheckNewPassword.setText("")
        }
    }

    /**
     * line2 turns translucent while the error row shows; resetCheckSec restores it.
     */
    private fun setCheckSecError() {
        vCheckPWDTopLine.setBackgroundResource(R.color.color_FF3B32)
        llCheckPassword.setBackgroundResource(R.color.color_FFD7D5)
        line2.setBackgroundResource(R.color.colorTranslucent)
        edtCheckNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        llCheckPWDError.visibility = View.VISIBLE
    }

    private fun resetCheckSec() {
        vCheckPWDTopLine.setBackgroundResource(R.color.color_E4E4E4)
        llCheckPassword.setBackgroundResource(R.color.colorWhite)
        line2.setBackgroundResource(R.color.color_E4E4E4)
        edtCheckNewPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        llCheckPWDError.visibility = View.GONE
        checkWsecEnable = false
    }

    /**
     * Withdrawal counterpart of setSecError; a visible llWithdrawalPWDError also blocks
     * submitModify.
     */
    private fun setWsecError(stringId: Int) {
        vWithdrawalPWDTopLine.setBackgroundResource(R.color.color_FF3B32)
        llWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5)
        edtUsingWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        tvWithdrawalPWDError.setText(stringId)
        llWithdrawalPWDError.visibility = View.VISIBLE
    }

    /**
     * Clearing the text fires the withdrawal watcher, which cancels runWsecEasyTip and resets the
     * row again.
     */
    private fun resetWsec(clearText: Boolean) {
        vWithdrawalPWDTopLine.setBackgroundResource(R.color.color_E4E4E4)
        llWithdrawalPassword.setBackgroundResource(R.color.colorWhite)
        edtUsingWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        llWithdrawalPWDError.visibility = View.GONE
        if (clearText) {
            edtUsingWithdrawalPassword.setText("")
            edtCheckUsingWithdrawalPassword.setText("")
        }
    }

    /**
     * line3 turns translucent while the withdrawal mismatch row shows; resetCheckWsec restores it.
     */
    private fun setCheckWsecError() {
        vCheckWithdrawalPWDTopLine.setBackgroundResource(R.color.color_FF3B32)
        llCheckWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5)
        line3.setBackgroundResource(R.color.colorTranslucent)
        edtCheckUsingWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
        llCheckWithdrawalPWDError.visibility = View.VISIBLE
    }

    private fun resetCheckWsec() {
        vCheckWithdrawalPWDTopLine.setBackgroundResource(R.color.color_E4E4E4)
        llCheckWithdrawalPassword.setBackgroundResource(R.color.colorWhite)
        line3.setBackgroundResource(R.color.color_E4E4E4)
        edtCheckUsingWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        llCheckWithdrawalPWDError.visibility = View.GONE
    }

    /**
     * 密碼中不可使用您的會員帳號。
     */
    private fun showTipSecSameAsAccId() {
        setSecError(R.string.member_profile_member_sec_same_as_account_id)
    }

    /**
     * 密碼中不可使用您的會員帳號。
     */
    private fun showTipWsecSameAsAccId() {
        setWsecError(R.string.member_profile_member_withdrawal_sec_same_as_account_id)
    }

    /**
     * Applies the first matching rule: empty resets; length 1 to 5 warns without a timer; a true
     * KuRegexUtil.checkSecret, then checkSecIllegal, or equality with accountID ignoring case
     * shows an error and restarts the three-second clear; otherwise the row resets. Lengths above
     * 10 get no tip here and are rejected in submitModify.
     */
    private fun showSecTip(secret: String) {
        if (secret.isEmpty()) {
            resetSec(false)
        } else {
            if (1 <= secret.length && secret.length <= 5) {
                setSecError(R.string.member_profile_member_ppwd_waring)
            } else if (KuRegexUtil.checkSecret(secret)) {
                setSecError(R.string.register_alert_easy_password)
                handler?.removeCallbacks(runSecEasyTip)
                handler?.postDelayed(runSecEasyTip, 3000L)
            } else if (KuRegexUtil.checkSecIllegal(secret)) {
                setSecError(R.string.register_alert_illegal)
                handler?.removeCallbacks(runSecEasyTip)
                handler?.postDelayed(runSecEasyTip, 3000L)
            } else if (KuCache.getInstance().accountID.equals(secret, ignoreCase = true)) {
                showTipSecSameAsAccId()
                handler?.removeCallbacks(runSecEasyTip)
                handler?.postDelayed(runSecEasyTip, 3000L)
            } else {
                resetSec(false)
            }
        }
    }

    /**
     * Callers pass true for a mismatch; false hides the row and restores its colours.
     */
    private fun showTipPwdTheSame(isNotTheSame: Boolean) {
        if (isNotTheSame) {
            setCheckSecError()
        } else {
            resetCheckSec()
        }
    }

    private fun showTipWithdrawalPwdTheSame(isNotTheSame: Boolean) {
        if (isNotTheSame) {
            setCheckWsecError()
        } else {
            resetCheckWsec()
        }
    }

    /**
     * 提款密碼輸入後，會有錯誤提示，並無法提交
     * 輸入文字同時，會判斷是否有錯誤，有就會提示
     *
     * @param secret
     */
    private fun showWsecTip(secret: String) {
        // Same rule order as showSecTip, using the withdrawal rows and runWsecEasyTip; only the
        // illegal-character message differs.
        if (secret.isEmpty()) {
            resetWsec(false)
        } else {
            if (1 <= secret.length && secret.length <= 5) {
                setWsecError(R.string.member_profile_member_ppwd_waring)
            } else if (KuRegexUtil.checkSecret(secret)) {
                setWsecError(R.string.register_alert_easy_password)
                handler?.removeCallbacks(runWsecEasyTip)
                handler?.postDelayed(runWsecEasyTip, 3000L)
            } else if (KuRegexUtil.checkSecIllegal(secret)) {
                setWsecError(R.string.register_alert_illegal_protect)
                handler?.removeCallbacks(runWsecEasyTip)
                handler?.postDelayed(runWsecEasyTip, 3000L)
            } else if (KuCache.getInstance().accountID.equals(secret, ignoreCase = true)) {
                showTipWsecSameAsAccId()
                handler?.removeCallbacks(runWsecEasyTip)
                handler?.postDelayed(runWsecEasyTip, 3000L)
            } else {
                resetWsec(false)
            }
        }
    }

    /**
     * Restores the button and shows updateDialog; focusing rootView makes onFocusChange re-check
     * any enabled tip. The verify message is dropped only when this update included a withdrawal
     * password.
     */
    fun updateSucceed() {
        if (hasModifyWPWD) {
            verifyWithdrawSECMessage = ""
        }
        rootView.requestFocus()
        btnSubmit.text = getString(R.string.member_profile_confirm_edit)
        btnSubmit.isEnabled = true
        updateDialog?.show()
    }

    /**
     * Takes the toggle state and whether a withdrawal password is set from one of three sources:
     * cache when resp is null, resp.data when present, or, with no data, clears data and treats it
     * as set. It may then show the protect-password dialog and return, lock withdrawal fields for
     * memberStatus 5, show the verify dialog once and clear the per-submit flags.
     */
    fun updateView(resp: GetMemberFrontendInfoResp?) {
        var setWithdrawal = false
        if (resp == null) {
            beforeIsUseWithdrawalPWD = cache.isUseWithdrawalSecretCode
            afterIsUseWithdrawalPWD = cache.isUseWithdrawalSecretCode
            setEditUsingWithdrawalPWD(beforeIsUseWithdrawalPWD)
            setWithdrawal = cache.isSetWithdrawalSecretCode
        } else if (resp.data != null) {
            data = resp.data
            beforeIsUseWithdrawalPWD = data!!.isUseWithdrawalSecretCode.toBoolean()
            afterIsUseWithdrawalPWD = beforeIsUseWithdrawalPWD
            // 修改是否使用提款功能UI控制
            setEditUsingWithdrawalPWD(beforeIsUseWithdrawalPWD)
            // Only responses that carry data send this status request.
            presenter.memberIndexCheckVerifyStatusByVerifyType(data!!.accountID, 3)
            setWithdrawal = data!!.isSetWithdrawal
        } else {
            data = null
            setWithdrawal = true
        }
        // 分別檢查安全密碼或取款密碼是否有設定
        if (setProtectPasswordDialog != null && setProtectPasswordDialog!!.isShowing) return
        // The guard above returns while the protect-password dialog is still showing, so repeated
        // calls neither stack dialogs nor reach the verify dialog.
        if (!setWithdrawal) { // 安全密碼沒設定
            // Only memberStatus 1 to 3 get the dialog, whose listener asks MainActivityKt to
            // switch to KU_INDEX_SET_PROTECT_PASSWORD; returning skips the verify dialog and
            // leaves the check flags unchanged.
            if ((KuCache.getInstance().memberStatus in 1..3)) {
                setProtectPasswordDialog = SimpleMessageDialog(context)
                setProtectPasswordDialog!!.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_sysInfo_no_protect_sec_msg1), true)
                setProtectPasswordDialog!!.setListener {
                    val activity = activity
                    if (activity != null && activity is MainActivityKt) {
                        activity.changeFragment("KU_INDEX_SET_PROTECT_PASSWORD")
                    }
                }
                setProtectPasswordDialog!!.show()
                return
            }
        }
        val memberStatus = KuCache.getInstance().memberStatus

        // 帳戶狀態 5 特殊帳號
        if (memberStatus == 5) {
            // Clearing the text before disabling fires the withdrawal watchers, which reset both
            // withdrawal rows.
            specialAccountEnable()
            edtUsingWithdrawalPassword.setText("")
            edtCheckUsingWithdrawalPassword.setText("")
            edtUsingWithdrawalPassword.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_E8E8E8))
            edtCheckUsingWithdrawalPassword.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_E8E8E8))
            edtUsingWithdrawalPassword.isEnabled = false
            edtCheckUsingWithdrawalPassword.isEnabled = false
        }
        if (!hadVerifyPSecDialog && setWithdrawal) { // 已設定提款密碼
            hadVerifyPSecDialog = true // 只呼叫一次
            // Input is cleared before showing so an earlier attempt does not reappear.
            verifyWithdrawalDialog?.pwdClear()
            verifyWithdrawalDialog?.show()
        }
        // Runs on every full pass, so each new response turns mismatch checking off until the
        // focus callback or submit turns it on again.
        hasModifyWPWD = false
        checkSecEnable = false
        checkWsecEnable = false
    }

    /**
     * 驗證取款密碼錯誤
     */
    fun verifyWithdrawPWDWronging() {
        // Clears the typed password and shows the dialog's wrong-password state while the dialog
        // stays open.
        verifyWithdrawalDialog?.pwdClear()
        verifyWithdrawalDialog?.showSecWronging()
    }

    /**
     * 顯示錯誤訊息
     *
     * @param msg
     */
    fun showErrorMsgBackPage(msg: String) {
        // The lambda builds the SimpleMessageDialog that shows msg, ignores taps outside, and on
        // confirm clears the verify dialog input before dismissing itself.
        KuDialogHelper.showAndBlock(DialogMessage(msg)) { activity ->
            val dialog = SimpleMessageDialog(activity)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setListener { // 完成後清空取款密碼及Dissmiss
                verifyWithdrawalDialog?.pwdClear()
                dialog.dismiss()
            }
            dialog
        }
    }

    /**
     * 將回傳的驗證取款密碼SEC儲存起來
     * 並將驗證取款密碼的dialog dissmiss，再將按鈕設定為可提交
     * @param resp
     */
    fun verifyWithdrawPWDSuccess(resp: VerifyWithdrawPwdResp) {
        // The stored message goes with the next updateMemberPWD call; btnSubmitInit restores the
        // dialog's button for a later use.
        verifyWithdrawSECMessage = resp.data.message
        verifyWithdrawalDialog?.dismiss()
        verifyWithdrawalDialog?.btnSubmitInit()
    }

    /**
     * 修改按鈕回復原狀
     */
    fun resetBtnSubmit() {
        btnSubmit.text = getString(R.string.member_profile_confirm_edit)
        btnSubmit.isEnabled = true
    }

    /**
     * 清空欄位及錯誤提示
     *
     * @param cleanEdtVerify 0 全部, 1 一般密碼, 2 提款密碼
     */
    fun cleanPassword(cleanEdtVerify: Int) {
        // Any value other than 0, 1 or 2 does nothing; each clearing reset also fires the field
        // watchers with empty text.
        when (cleanEdtVerify) {
            0 -> {
                resetSec(true)
                resetCheckSec()
                resetWsec(true)
                resetCheckWsec()
            }
            1 -> {
                resetSec(true)
                resetCheckSec()
            }
            2 -> {
                resetWsec(true)
                resetCheckWsec()
            }
        }
    }

    /**
     * Refreshes the footer from the cached app config, then picks a tip: incomplete registration
     * wins; otherwise any isMemberCenter other than true in any letter case, e.g. false, shows the
     * member center tip, while True shows nothing.
     */
    fun getMemberCenterSwitch(resp: GetMemberCenterSwitchResp) {
        mListener?.updateFooterBar(KuCache.getInstance().competenceAppConfigResp)
        var tip: String? = null

        if (KuCache.getInstance().isRegisteredAdditionally) {
            tip = getString(R.string.registered_not_complete)
        } else {
            tip = if (resp.isMemberCenter.uppercase(Locale.getDefault()) == "TRUE") {
                null
            } else {
                getString(R.string.main_memberCenter_tip_message)
            }
        }
        if (tip != null) showMaintainDialog(tip)
    }

    /**
     * Hides the content dialog, then switches to the fragment the host registers for the cached
     * index, or pops back when there is no host or it returns none.
     */
    private fun closeMaintainView() {
        mListener?.hideContentDialogAndClear()
        val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
        val fragment = mListener?.whichRegisteredFragment(fragmentIndex)
        if (fragment != null) changeFragment(false, fragment, fragmentIndex)
        else popFragmentWithList()
    }

    /**
     * The view is always inflated but shown through the host only while this fragment is visible;
     * other dialogs and the loading dialog are dismissed first.
     */
    fun showMaintainDialog(tip: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_main_tain, null, false)
        view.findViewById<View>(R.id.llDialogClose).setOnClickListener { v: View? -> closeMaintainView() }
        view.findViewById<View>(R.id.btnConfirm).setOnClickListener { v: View? -> closeMaintainView() }
        val tvTip = view.findViewById<TextView>(R.id.tvTip)
        tvTip.text = tip
        if (isVisible) {
            dismissDialog()
            KuDialogHelper.dismissLoadingDialog()
            mListener?.showContentDialogWithView(view)
        }
    }

    /**
     * Redraws the toggle from the after-state, keeping the user's unsent choice, and focuses
     * rootView so onFocusChange re-checks enabled tips before the message shows.
     */
    fun updateSecFail(message: String) {
        resetBtnSubmit()
        setEditUsingWithdrawalPWD(afterIsUseWithdrawalPWD)
        rootView.requestFocus()
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    private fun dismissDialog() {
        if (updateDialog != null) updateDialog!!.dismiss()
        if (verifyWithdrawalDialog != null) verifyWithdrawalDialog!!.dismiss()
    }

    /**
     * 修改是否使用提款功能UI控制
     *
     * @param usingWithdrawalPWDFlag true 使用, false 不使用
     */
    private fun setEditUsingWithdrawalPWD(usingWithdrawalPWDFlag: Boolean) {
        // True loads the confirm icon through Glide when a Context is attached; false clears the
        // image with resource 0, so an empty image means not in use.
        if (usingWithdrawalPWDFlag) {
            val context = context
            if (context != null) Glide.with(context).load(R.drawable.svg_ic_btn_confirm_blue).into(imgWithdrawalPassword)
        } else {
            imgWithdrawalPassword.setImageResource(0)
        }
    }

    /**
     * 判斷一般密碼是否相同
     */
    private fun secIsTheSame(): Boolean {
        // Case-insensitive, and two empty fields also count as the same.
        val secret = edtCheckNewPassword.text.toString()
        return secret.equals(edtNewPassword.text.toString(), ignoreCase = true)
    }

    /**
     * 判斷提款密碼是否相同
     */
    private fun wSecIsTheSame(): Boolean {
        val secret = edtCheckUsingWithdrawalPassword.text.toString()
        return secret.equals(edtUsingWithdrawalPassword.text.toString(), ignoreCase = true)
    }

    interface OnFragmentInteractionListener {
        fun updateFooterBar(competenceAppConfigResp: GetCompetenceAppConfigResp)
        fun whichRegisteredFragment(index: String): BaseFragment
        fun replaceFragment(fragment: Fragment)
        fun hideContentDialogAndClear()
        fun showContentDialogWithView(view: View)
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments Bundle; nothing in this class reads
         * arguments.
         */
        @JvmStatic
        fun newInstance(): ModifyPsdFragment {
            val args = Bundle()
            val fragment = ModifyPsdFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
