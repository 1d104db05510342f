/*
 * Lets a member change the login password and the withdrawal password, and switch whether the
 * withdrawal password is used, all from one form. When the member has a withdrawal password set,
 * updateView first shows a VerifyWithdrawalDialog. A successful check stores the server message in
 * verifyWithdrawSECMessage, and the submit branch of onClick later sends that message with the
 * change. Text watchers feed getSecError into showError to give live field errors. The submit
 * branch runs ordered checks, builds a ModifyContent list and calls presenter.updateMemberPWD; the
 * public methods such as updateSucceed, updateSecFail and verifyWithdrawPWDSuccess take results
 * back into the view. onGlobalLayout adds padding while the soft keyboard covers part of the
 * window.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Build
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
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
 * 個人資料>個人資料 > 會員碼修改密碼(USER)
 */
class ModifyPsdFragmentId : BaseFragment(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnFocusChangeListener {
    /**
     * Holds the inner view with id rootView, not the inflated layout itself. updateSucceed and
     * updateSecFail request focus on it to pull focus off the password fields.
     */
    private lateinit var rootView: View
    private lateinit var scrollView: NestedScrollView
    /**
     * Spacer that onGlobalLayout shows and sizes while the keyboard is up, so the form can scroll
     * clear of the keyboard.
     */
    private lateinit var vFilling: View
    private lateinit var btnSubmit: AppCompatButton
    /**
     * Toggle for afterIsUseWithdrawalPWD. setEditUsingWithdrawalPWD shows a check icon when the
     * value is true and no image when it is false. specialAccountEnable makes it unclickable.
     */
    private lateinit var imgWithdrawalPassword: AppCompatImageView
    private lateinit var edtNewPassword: EditText
    private lateinit var edtCheckNewPassword: EditText
    private lateinit var edtUsingWithdrawalPassword: EditText
    private lateinit var edtCheckUsingWithdrawalPassword: EditText
    private lateinit var imgNewPasswordMask: ImageView
    private lateinit var imgCheckNewPasswordMask: ImageView
    private lateinit var imgUsingWithdrawalPasswordMask: ImageView
    private lateinit var imgCheckUsingWithdrawalPasswordMask: ImageView
    private lateinit var tvWithdrawalPWDError: TextView //提款密碼error
    private lateinit var tvCheckWithdrawalPWDError: TextView //提款密碼error
    private lateinit var tvPWDError: TextView //密碼error
    private lateinit var tvCheckPWDError: TextView //密碼error
    private lateinit var rlWithdrawalDialog: View //提款密碼輸入視窗
    private lateinit var withdrawalDialog: View //提款密碼輸入視窗
    /**
     * onGlobalLayout sets its height while both the keyboard and the verification layout are
     * visible, which pushes the dialog content upward.
     */
    private lateinit var vWithdrawalDialogMargin: View //提款密碼輸入視窗

    /**
     * Success dialog. Its dismiss listener in initView marks verification as passed and reloads
     * member info.
     */
    private var updateDialog: SimpleMessageDialog? = null
    private var verifyWithdrawalDialog: VerifyWithdrawalDialog? = null
    /**
     * Created only in updateView, when no withdrawal password is set and memberStatus is 1 to 3.
     * While it is showing, updateView returns before doing anything else.
     */
    private var setProtectPasswordDialog: SimpleMessageDialog? = null

    private var data: GetMemberFrontendInfoResp? = null
    /**
     * Loaded from the cache or from the response in updateView. afterIsUseWithdrawalPWD starts
     * equal to it and flips on each toggle tap. Submit adds a modifyIsUseWithdrawalPWD entry only
     * when the two differ.
     */
    private var beforeIsUseWithdrawalPWD = false
    private var afterIsUseWithdrawalPWD = false
    /**
     * Set to true when updateView shows the verification dialog or when the success dialog is
     * dismissed, so updateView shows the dialog at most once. Only btnForgetPwdOnclick sets it
     * back to false.
     */
    private var hadVerifyPSecDialog = false //是否已過提款密碼驗證視窗
    /**
     * Set to true when a submission includes a new withdrawal password. updateSucceed then empties
     * verifyWithdrawSECMessage, and updateView resets this flag to false.
     */
    private var hasModifyWPWD = false
    private val presenter = ModifyPsdIdPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates
    /**
     * Set in onCreate from the activity through a safe cast, so it is null when the activity does
     * not implement the interface. Every use goes through ?. and onDetach clears it.
     */
    private var mListener: LocateProvider.OnMemberFragmentInteractionListener? = null
    private lateinit var cache: KuCache
    /**
     * Message from the last successful withdrawal-password verification. It is passed unchanged to
     * every updateMemberPWD call, and it is emptied in onDestroyView and after a successful
     * withdrawal-password change.
     */
    private var verifyWithdrawSECMessage = ""
    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: Fragment)
        fun updateFooterBar(competenceAppConfigResp: GetCompetenceAppConfigResp)
        fun showContentDialogWithView(view: View)
        fun hideContentDialogAndClear()
        fun whichRegisteredFragment(index: String): BaseFragment
    }

    /**
     * Focus listener for the password fields
     */
    private val keyboardShowListener = KeyboardShowListener()

    /**
     * Clears the password fields 3 seconds after certain errors
     */
    private var secRunnable: Runnable? = null

    /**
     * Clears the withdrawal password fields 3 seconds after certain errors
     */
    private var wSecRunnable: Runnable? = null

    //密碼顯示 show or hide
    private var isMaskNewPassword = true
    /**
     * For each of these flags, true means the field shows dots. Each tap in onClick flips one flag
     * and passes it to passwordMask.
     */
    private var isMaskCheckNewPassword = true
    private var isMaskUsingWithdrawalPassword = true
    private var isMaskCheckUsingWithdrawalPassword = true


    /**
     * Forwards the parent fragment, if there is one, to onAttachFragment before the activity
     * listener is looked up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragment?.let {
            onAttachFragment(it)
        }
        mListener = activity as? LocateProvider.OnMemberFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // initView must run here, before onActivityCreated, because updateView and
        // specialAccountEnable use the lateinit views it assigns.
        val contentView = inflater.inflate(R.layout.fragment_member_modify_psd_id, container, false)
        initView(contentView)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hands both presenter requests to the KuAppStateUtilKt queue, keyed by this class.
        // onDestroyView removes the entries for the same class.
        KuAppStateUtilKt.getInstance().addQueue({
            presenter.getMemberCenterSwitch()
            presenter.getMemberFrontendInfo()
        }, this.javaClass, "onActivityCreated")


        // The cache has to be assigned before updateView(null), which reads it for its initial
        // state.
        cache = KuCache.getInstance()
        updateView(null)
        // Setting isClickable to false only holds because initView already called
        // setOnClickListener, which makes a view clickable again.
        if(cache.isSpecialAccount()){
            specialAccountEnable()
        }
    }


    /**
     * Greys out the withdrawal toggle and stops taps on it, so afterIsUseWithdrawalPWD cannot
     * change. Used for special accounts and for memberStatus 5.
     */
    private fun specialAccountEnable(){
        imgWithdrawalPassword.setBackgroundResource(R.drawable.bg_circle_bbbbbb)
        imgWithdrawalPassword.isClickable = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Sets the action bar title each time the fragment resumes, but only when baseListener is
        // present.
        if (baseListener != null) baseListener!!.updateActionBar(R.string.main_modify_psd_2)
    }


    /**
     * Binds views, routes every mask image, the toggle and submit to onClick, and attaches the
     * text watchers that drive live errors. The dialogs are also created here, so their fields
     * stay null when there is no context.
     */
    private fun initView(rootView: View) {
        this.rootView = rootView.findViewById(R.id.rootView)
        scrollView = rootView.findViewById(R.id.scrollView)
        vFilling = rootView.findViewById(R.id.vFilling)
        btnSubmit = rootView.findViewById(R.id.btnSubmit)
        imgWithdrawalPassword = rootView.findViewById(R.id.imgUsingWithdrawalPassword)
        edtNewPassword = rootView.findViewById(R.id.edtNewPassword)
        edtCheckNewPassword = rootView.findViewById(R.id.edtCheckNewPassword)
        edtUsingWithdrawalPassword = rootView.findViewById(R.id.edtUsingWithdrawalPassword)
        edtCheckUsingWithdrawalPassword = rootView.findViewById(R.id.edtCheckUsingWithdrawalPassword)
        imgNewPasswordMask = rootView.findViewById(R.id.imgNewPasswordMask)
        imgCheckNewPasswordMask = rootView.findViewById(R.id.imgCheckNewPasswordMask)
        imgUsingWithdrawalPasswordMask = rootView.findViewById(R.id.imgUsingWithdrawalPasswordMask)
        imgCheckUsingWithdrawalPasswordMask = rootView.findViewById(R.id.imgCheckUsingWithdrawalPasswordMask)
        tvWithdrawalPWDError = rootView.findViewById(R.id.tvWithdrawalPWDError)
        tvCheckWithdrawalPWDError = rootView.findViewById(R.id.tvCheckWithdrawalPWDError)
        tvPWDError = rootView.findViewById(R.id.tvPWDError)
        tvCheckPWDError = rootView.findViewById(R.id.tvCheckPWDError)
        imgNewPasswordMask.setOnClickListener(this)
        imgCheckNewPasswordMask.setOnClickListener(this)
        imgUsingWithdrawalPasswordMask.setOnClickListener(this)
        imgCheckUsingWithdrawalPasswordMask.setOnClickListener(this)
        imgWithdrawalPassword.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        this.rootView.onFocusChangeListener = this
        // The listener is removed again in onDestroyView. Until then, every layout pass of the
        // window calls onGlobalLayout.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // All four password fields share one KeyboardShowListener instance.
        edtUsingWithdrawalPassword.onFocusChangeListener = keyboardShowListener
        edtNewPassword.onFocusChangeListener = keyboardShowListener
        edtCheckUsingWithdrawalPassword.onFocusChangeListener = keyboardShowListener
        edtCheckNewPassword.onFocusChangeListener = keyboardShowListener

        //提款密碼輸入視窗
        initVerifyWithdrawalDialog(rootView)
        //修改成功 Dialog
        if (context != null) {
            // Built only when a context exists; otherwise updateDialog stays null and every ?.
            // call on it does nothing.
            updateDialog = SimpleMessageDialog(context,
                    AppApplication.applicationContext.getString(R.string.dialog_update_successfully),
                    true, this)
            // After a successful update is acknowledged, hadVerifyPSecDialog is set so the
            // refreshed info does not bring the verification dialog back.
            updateDialog!!.setOnDismissListener {
                hadVerifyPSecDialog = true
                presenter.getMemberFrontendInfo()
            }
        }
        // Rechecks the field's own rules on each edit. It also rechecks the confirm field, because
        // changing the first value can make a confirm value match or stop matching.
        edtNewPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                showError(edtNewPassword, tvPWDError, getSecError(charSequence.toString(), edtNewPassword))
                // The mismatch error shows only when the confirm field has text. For example,
                // typing "abc123" with the confirm field empty shows no confirm error.
                if (!secIsTheSame() && edtCheckNewPassword.length() > 0) {
                    showError(edtCheckNewPassword, tvCheckPWDError, AppApplication.applicationContext.getString(R.string.member_profile_new_password_not_the_same))
                } else {
                    showError(edtCheckNewPassword, tvCheckPWDError, "")
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })
        // The confirm field has no rule check of its own; it is only compared, ignoring case,
        // against the first field.
        edtCheckNewPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(checkString: CharSequence, start: Int, before: Int, count: Int) {
                if (!secIsTheSame() && edtCheckNewPassword.length() > 0) {
                    showError(edtCheckNewPassword, tvCheckPWDError, AppApplication.applicationContext.getString(R.string.member_profile_new_password_not_the_same))
                } else {
                    showError(edtCheckNewPassword, tvCheckPWDError, "")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // Same pattern as the login-password watcher, with the withdrawal-password messages.
        edtUsingWithdrawalPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                showError(edtUsingWithdrawalPassword, tvWithdrawalPWDError, getSecError(charSequence.toString(), edtUsingWithdrawalPassword))
                if (!wSecIsTheSame() && edtCheckUsingWithdrawalPassword.length() > 0) {
                    showError(edtCheckUsingWithdrawalPassword, tvCheckWithdrawalPWDError, AppApplication.applicationContext.getString(R.string.member_profile_new_withdrawal_password_not_the_same))
                } else {
                    showError(edtCheckUsingWithdrawalPassword, tvCheckWithdrawalPWDError, "")
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })
        edtCheckUsingWithdrawalPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(checkString: CharSequence, start: Int, before: Int, count: Int) {
                if (!wSecIsTheSame() && edtCheckUsingWithdrawalPassword.length() > 0) {
                    showError(edtCheckUsingWithdrawalPassword, tvCheckWithdrawalPWDError, AppApplication.applicationContext.getString(R.string.member_profile_new_withdrawal_password_not_the_same))
                } else {
                    showError(edtCheckUsingWithdrawalPassword, tvCheckWithdrawalPWDError, "")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // These three lookups come after the layout listener is registered, but onGlobalLayout
        // runs on a later layout pass, after initView has returned.
        rlWithdrawalDialog = rootView.findViewById(R.id.rlWithdrawalDialog)
        withdrawalDialog = rootView.findViewById(R.id.withdrawalDialog)
        vWithdrawalDialogMargin=rootView.findViewById(R.id.vWithdrawalDialogMargin)
        keyboardShowListener.setOnKeyboardfocusChangeListener { _: View, _: Boolean -> }
    }

    /**
     * 驗證< - > 重新輸入 切換
     */
    private fun initVerifyWithdrawalDialog(rootView: View) {
        // Without a context the dialog is never created, and every later ?. call on it does
        // nothing.
        context?.let {
            verifyWithdrawalDialog = VerifyWithdrawalDialog(it)
            verifyWithdrawalDialog!!.setListener(object : VerifyWithdrawalDialog.OnDialogListener {
                override fun imgCloseOnclick() {
                    // Closing the verification dialog leaves this page rather than showing the
                    // form unverified.
                    popFragmentWithList()
                }
                override fun btnSubmitOnclick() {
                    KuNetworkUtil.getInstance().run(context) {
                        verifyWithdrawalDialog?.let {
                            // A request is sent only when the dialog reports no input error.
                            // btnSubmitSending comes first, then the entered password goes to
                            // presenter.verifyWithdrawPWD; a null password sends nothing.
                            if (!it.isError()) {
                                it.btnSubmitSending()
                                val withdrawPassword = it.edtPwd
                                if(withdrawPassword!=null){
                                    presenter.verifyWithdrawPWD(withdrawPassword)
                                }
                            }
                        }
                    }
                }
                override fun btnForgetPwdOnclick() {
                    // Clearing the flag lets a later updateView call show the verification dialog
                    // again when the member returns from the forgot-password page.
                    hadVerifyPSecDialog=false
                    changeFragment(true,
                            LocateProvider.forgetPasswordDelegate
                                    .forgetPasswordFragmentNewInstance(2,
                                            ModifyPsdFragmentId::class.java.simpleName),
                            "KU_INDEX_FORGET_PASSWORD")
                }

            })
        }

    }



    /**
     * Treats a covered part of the window larger than 15% of its height as an open keyboard. For
     * example, with a decor height of 2000 and a visible frame of 1200, heightDiff is 800, which
     * is more than 300, so vFilling becomes 800 plus a third of the submit button height.
     */
    override fun onGlobalLayout() {
        val activity: FragmentActivity = activity ?: return
        val r = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(r)
        val heightDiff = activity.window.decorView.height - r.height()
        if (heightDiff > activity.window.decorView.height * 0.15) {
            vFilling.layoutParams.height = heightDiff + btnSubmit.height / 3
            vFilling.visibility = View.VISIBLE
            if ( rlWithdrawalDialog.visibility == View.VISIBLE) {
                val verifyWithdrawSecHeight = rlWithdrawalDialog.measuredHeight
                // Continuing the example, with rlWithdrawalDialog at 1800 and withdrawalDialog at
                // 600, the value is 800 - (1800 - 600) / 2 = 200. Because that is positive, the
                // margin becomes 800 minus 61dp in pixels.
                val withdrawalDialogTopToScreenTop = heightDiff - (verifyWithdrawSecHeight - withdrawalDialog.measuredHeight) / 2
                if (withdrawalDialogTopToScreenTop > 0) {
                    vWithdrawalDialogMargin.layoutParams.height = heightDiff - AppApplication.convertDpToPixel(activity, 61)
                    vWithdrawalDialogMargin.visibility = View.VISIBLE
                }
            }
        } else {
            // Once the keyboard is gone, both spacers are hidden. Their heights are kept until the
            // next time the keyboard opens.
            vFilling.visibility = View.GONE
            vWithdrawalDialogMargin.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Teardown order: drop queued presenter work, forget the verification message, close every
        // dialog this fragment owns, then detach the layout listener.
        KuAppStateUtilKt.getInstance().removeQueue(this.javaClass)
        verifyWithdrawSECMessage = ""
        dismissDialog()
        setProtectPasswordDialog?.dismiss()
        mListener?.hideContentDialogAndClear()
        // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
        // removeGlobalOnLayoutListener.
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
     * Handles the four mask toggles, the success-dialog confirm, submit and the withdrawal-use
     * toggle.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgCheckNewPasswordMask -> {
                isMaskCheckNewPassword=!isMaskCheckNewPassword
                passwordMask(isMaskCheckNewPassword,edtCheckNewPassword,imgCheckNewPasswordMask)
            }
            R.id.imgCheckUsingWithdrawalPasswordMask->{
                isMaskCheckUsingWithdrawalPassword=!isMaskCheckUsingWithdrawalPassword
                passwordMask(isMaskCheckUsingWithdrawalPassword,edtCheckUsingWithdrawalPassword,imgCheckUsingWithdrawalPasswordMask)
            }
            R.id.imgNewPasswordMask->{
                isMaskNewPassword=!isMaskNewPassword
                passwordMask(isMaskNewPassword,edtNewPassword,imgNewPasswordMask)
            }
            R.id.imgUsingWithdrawalPasswordMask->{
                isMaskUsingWithdrawalPassword=!isMaskUsingWithdrawalPassword
                passwordMask(isMaskUsingWithdrawalPassword,edtUsingWithdrawalPassword,imgUsingWithdrawalPasswordMask)
            }
            R.id.btnConfirm -> {
                // updateDialog receives this fragment when it is built, so its confirm button can
                // reach this branch.
                updateDialog?.dismiss()
            }
            R.id.btnSubmit -> {
                //避免連續觸發
                if (!ClickUtil.isFastRequest(1000)) {
                    // Returns without doing anything when ClickUtil.isFastRequest(1000) is false,
                    // which stops repeated taps from sending duplicate requests.
                    return
                }
                KuNetworkUtil.getInstance().run(context) {
                    // A visible rule error on either first field stops submit silently, because
                    // the error text already tells the member what is wrong.
                    if (tvPWDError.visibility == View.VISIBLE || tvWithdrawalPWDError.visibility == View.VISIBLE) {
                        return@run
                    }
                    // This checks the confirm field of the login password and the first withdrawal
                    // field. A simple-password match shows a blocking dialog.
                    if (KuRegexUtil.checkSecret(edtCheckNewPassword.text.toString()) || KuRegexUtil.checkSecret(edtUsingWithdrawalPassword.text.toString())) {
                        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.register_alert_easy_password))
                        return@run
                    }
                    val modifyContentBuilder = ModifyContent.Builder(context)
                    val newPassword = edtNewPassword.text.toString()
                    val newWithdrawalPassword = edtUsingWithdrawalPassword.text.toString()
                    val list: MutableList<ModifyContent> = ArrayList()

                    // A filled confirm field with an empty new password returns silently; the
                    // confirm field's watcher has already shown a mismatch.
                    if (newPassword.isEmpty() && edtCheckNewPassword.text.isNotEmpty()) {
                        return@run
                    }
                    if (newWithdrawalPassword.isEmpty() && edtCheckUsingWithdrawalPassword.text.isNotEmpty()) {
                        return@run
                    }
                    //密碼都是空的,檢查更換與否
                    if (beforeIsUseWithdrawalPWD == afterIsUseWithdrawalPWD && newWithdrawalPassword == "") {//提款密碼有無更換
                        // Reached when the use flag is unchanged and the withdrawal field is
                        // empty. If the login field is also empty, there is nothing to send.
                        if (edtNewPassword.text.isEmpty()) {//密碼是空的，也沒有提款密碼
                            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_warning_nothingChange))
                            return@run
                        }
                    }

                    if (cache.memberStatus == 0 || cache.memberStatus == 4) {
                        //沒有提款密碼
                        if (!cache.isSetWithdrawalSecretCode) {
                            // For memberStatus 0 or 4 without a withdrawal password on record,
                            // submitting only a login password is refused until a withdrawal
                            // password is entered too.
                            if (newWithdrawalPassword == "") {
                                KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_need_set_protect_password_tip))
                                return@run
                            }
                        }
                    }

                    // Refreshes the mismatch errors for the fields that are filled, even when the
                    // confirm field is empty, which the watchers skip.
                    if (newPassword != "") {
                        if (!secIsTheSame()) {
                            showError(edtCheckNewPassword, tvCheckPWDError, AppApplication.applicationContext.getString(R.string.member_profile_new_password_not_the_same))
                        } else {
                            showError(edtCheckNewPassword, tvCheckPWDError, "")
                        }
                    }
                    if (newWithdrawalPassword != "") {
                        if (!wSecIsTheSame()) {
                            showError(edtCheckUsingWithdrawalPassword, tvCheckWithdrawalPWDError, AppApplication.applicationContext.getString(R.string.member_profile_new_withdrawal_password_not_the_same))
                        } else {
                            showError(edtCheckUsingWithdrawalPassword, tvCheckWithdrawalPWDError, "")
                        }
                    }

                    // 密碼及提款密碼檢查
                    if (newPassword.length in 1..5 || newPassword.length > 10) {
                        // Length must be 0 or 6 to 10. For example, "abc12" has length 5 and shows
                        // this error, and an 11-character value is also refused.
                        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_new_PWD_error))
                        return@run
                    } else if (newPassword != "") {  //密碼欄位有數值才向前資料
                        // A mismatch returns silently because the error was just shown above. Only
                        // a value that matches its confirm field is added to the list.
                        if (!secIsTheSame()) {
                            return@run
                        }
                        list.add(modifyContentBuilder.modifyPWD())
                    }
                    if (newWithdrawalPassword.length in 1..5 || newWithdrawalPassword.length > 10) {
                        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_new_WPWD_error))
                        return@run
                    } else if (newWithdrawalPassword != "") { //提款密碼欄位有數值才向前資料
                        if (!wSecIsTheSame()) {
                            return@run
                        }
                        list.add(modifyContentBuilder.modifyWithdrawalPWD())
                        // The cache records a withdrawal password as set here, before
                        // updateMemberPWD is called. hasModifyWPWD then lets updateSucceed clear
                        // the verification message.
                        cache.setWithdrawalSecretCode( true)
                        hasModifyWPWD=true
                    }

                    //密碼與提款密碼相同
                    if (newPassword.equals(newWithdrawalPassword, ignoreCase = true) && newPassword.isNotEmpty() && newWithdrawalPassword.isNotEmpty()) {
                        // Identical passwords are compared ignoring case, so "Abc123" and "aBC123"
                        // also count as the same. All four fields are wiped and the button is
                        // restored.
                        cleanPassword(0)
                        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_not_the_same_error))
                        resetBtnSubmit()
                        return@run
                    }
                    //使用提款密碼, 是否新舊不同?
                    if (beforeIsUseWithdrawalPWD != afterIsUseWithdrawalPWD) {
                        // The toggle change goes in as its own entry, with both the old and the
                        // new value.
                        list.add(modifyContentBuilder.modifyIsUseWithdrawalPWD(beforeIsUseWithdrawalPWD, afterIsUseWithdrawalPWD))
                    }

                    // Disables the button until updateSucceed or updateSecFail calls
                    // resetBtnSubmit or re-enables it.
                    btnSubmit.setText(R.string.member_profile_modifying)
                    btnSubmit.isEnabled = false
                    // NO_WRAP keeps line breaks out of the Base64 text. An empty field encodes to
                    // an empty string.
                    val enNewPassword = Base64.encodeToString(newPassword.toByteArray(), Base64.NO_WRAP)
                    val enNewWithdrawalPassword = Base64.encodeToString(newWithdrawalPassword.toByteArray(), Base64.NO_WRAP)
                    presenter.updateMemberPWD(enNewPassword, enNewWithdrawalPassword, afterIsUseWithdrawalPWD.toString(),verifyWithdrawSECMessage, list)
                }
            }

            R.id.imgUsingWithdrawalPassword -> {
                // Only the UI and the after value change here. The server learns about the change
                // on submit through the before/after comparison.
                afterIsUseWithdrawalPWD = !afterIsUseWithdrawalPWD
                setEditUsingWithdrawalPWD(afterIsUseWithdrawalPWD)
            }
        }
    }

    /**
     * Swaps the field between dots and plain text, updating the icon to match. Setting the
     * selection to the text length keeps the cursor at the end after the swap, and the keyboard is
     * closed.
     */
    private fun passwordMask(isMask: Boolean, editText: EditText, imgMask: ImageView) {
        if (isMask) {
            imgMask.setImageResource(R.drawable.svg_icon_pwoff)
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            imgMask.setImageResource(R.drawable.svg_icon_pwon)
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        //移動游標
        editText.setSelection(editText.length())
        //收軟鍵盤
        KeyboardShowListener.hideSoftKeyboard(editText.context, editText)
    }
    //密碼3秒檢查
    private fun checkSec3s(string: String) {
        // Cancels any pending clear first, so at most one delayed clear is pending for this field.
        // Other messages, including an empty one, leave nothing scheduled.
        edtNewPassword.removeCallbacks(secRunnable)
        // these errors clear the password fields after 3 seconds
        if (string == AppApplication.applicationContext.getString(R.string.register_alert_illegal) || string == AppApplication.applicationContext.getString(R.string.register_alert_easy_password) || string == AppApplication.applicationContext.getString(R.string.member_profile_member_sec_same_as_account_id)) {
            // After 3 seconds, resets the field look and wipes both login fields. The resulting
            // text changes run the watchers, which clear the remaining errors.
            val runnable = Runnable {
                edtNewPassword.setBackgroundResource(R.drawable.btn_service_normal_background_no_stroke)
                tvPWDError.visibility = View.INVISIBLE
                tvPWDError.text = ""
                cleanPassword(1)
            }
            secRunnable = runnable
            edtNewPassword.postDelayed(runnable, 3000)
        }
    }

    //提款密碼3秒檢查
    private fun checkWSec3s(string: String) {
        // Same scheme as checkSec3s, for the withdrawal fields, with its own runnable and its own
        // set of messages.
        edtUsingWithdrawalPassword.removeCallbacks(wSecRunnable)
        // these errors clear the withdrawal password fields after 3 seconds
        if (string == AppApplication.applicationContext.getString(R.string.register_alert_easy_password) || string == AppApplication.applicationContext.getString(R.string.register_alert_illegal_protect) || string == AppApplication.applicationContext.getString(R.string.member_profile_member_withdrawal_sec_same_as_account_id)) {
            val runnable = Runnable {
                edtUsingWithdrawalPassword.setBackgroundResource(R.drawable.btn_service_normal_background_no_stroke)
                tvWithdrawalPWDError.visibility = View.INVISIBLE
                tvWithdrawalPWDError.text = ""
                cleanPassword(2)
            }
            wSecRunnable = runnable
            edtUsingWithdrawalPassword.postDelayed(runnable, 3000)
        }
    }

    /**
     * An empty message clears the error: the text goes back to black and the border to normal. Any
     * other message is shown in red with an error border. Only the two first fields go on to the
     * 3-second check.
     */
    private fun showError(edt: EditText, tvError: TextView, string: String) {
        if (string.isEmpty()) {
            tvError.visibility = View.INVISIBLE
            edt.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
            edt.setBackgroundResource(R.drawable.btn_service_normal_background_no_stroke)
        } else {
            tvError.text = string
            tvError.visibility = View.VISIBLE
            edt.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30))
            edt.setBackgroundResource(R.drawable.btn_border_error_background)
        }
        if (edt === edtNewPassword) {//多久後這些訊息通通不見
            checkSec3s(string)
        } else if (edt === edtUsingWithdrawalPassword) {
            checkWSec3s(string)
        }

    }

    /**
     * Checks run in order and the first hit wins: length 1 to 5, equal to the account ID ignoring
     * case, a simple password, then illegal characters. For example, "abc" returns the length
     * warning before any other check runs.
     */
    private fun getSecError(secKey: String, edt: EditText): String {
        return if (secKey.length in 1..5) {
            AppApplication.applicationContext.getString(R.string.member_profile_member_ppwd_waring)
        } else if (KuCache.getInstance().accountID.equals(secKey, ignoreCase = true)) {
            // The same account-ID match gives a different message for the login field than for the
            // withdrawal field.
            if(edt==edtNewPassword){
                AppApplication.applicationContext.getString(R.string.member_profile_member_sec_same_as_account_id)
            }else{
                AppApplication.applicationContext.getString(R.string.member_profile_member_withdrawal_sec_same_as_account_id)
            }
        } else if (KuRegexUtil.checkSecret(secKey)) {
            AppApplication.applicationContext.getString(R.string.register_alert_easy_password)
        } else if (KuRegexUtil.checkSecIllegal(secKey)) {
            if (edt === edtNewPassword) {
                AppApplication.applicationContext.getString(R.string.register_alert_illegal)
            }else{
                AppApplication.applicationContext.getString(R.string.register_alert_illegal_protect)
            }
        } else {
            ""
        }
    }

    /**
     * 更新成功
     */
    fun updateSucceed() {
        // A withdrawal-password change uses up the verification message, so the next submit sends
        // an empty one.
        if(hasModifyWPWD){
            verifyWithdrawSECMessage=""
        }
        rootView.requestFocus()
        btnSubmit.text = AppApplication.applicationContext.getString(R.string.member_profile_confirm_edit)
        btnSubmit.isEnabled = true
        updateDialog?.show()
    }

    /**
     * 更新view
     */
    fun updateView(resp: GetMemberFrontendInfoResp?) {
        // With a null response the state comes from the cache. With a response, it comes from
        // resp.data, and a null data counts as a withdrawal password being set, with the use flags
        // left unchanged.
        val isSetWithdrawal: Boolean
        if(resp==null){
            beforeIsUseWithdrawalPWD = cache.isUseWithdrawalSecretCode
            afterIsUseWithdrawalPWD = cache.isUseWithdrawalSecretCode
            setEditUsingWithdrawalPWD(beforeIsUseWithdrawalPWD)
            isSetWithdrawal = cache.isSetWithdrawalSecretCode
        }else{
            val data = resp.data
            if (data == null) {
                isSetWithdrawal = true
            } else {
                beforeIsUseWithdrawalPWD = java.lang.Boolean.valueOf(data.isUseWithdrawalSecretCode)
                afterIsUseWithdrawalPWD = java.lang.Boolean.valueOf(data.isUseWithdrawalSecretCode)
                setEditUsingWithdrawalPWD(beforeIsUseWithdrawalPWD)
                // Sends the response's account ID and the value 3 to the presenter.
                presenter.memberIndexCheckVerifyStatusByVerifyType(data.accountID,3)
                isSetWithdrawal = data.isSetWithdrawal
            }
            this.data = data
        }

        // 設定提款密碼視窗已顯示時不再處理
        if(setProtectPasswordDialog?.isShowing==true){
            // While the set-protect-password dialog is open, repeated calls do nothing, so the
            // prompt does not stack.
            return
        }

        //沒設提款密碼彈窗
        if(!isSetWithdrawal){
            // For memberStatus 1 to 3 without a withdrawal password, the member is sent to set
            // one, and the verification dialog is skipped.
            if(KuCache.getInstance().memberStatus in 1..3){
                setProtectPasswordDialog= SimpleMessageDialog(context)
                setProtectPasswordDialog!!.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_sysInfo_no_protect_sec_msg1), true)
                setProtectPasswordDialog?.setListener {
                    val activity = activity
                    if (activity is MainActivityKt) {
                        activity.changeFragment("KU_INDEX_SET_PROTECT_PASSWORD")
                    }
                }
                setProtectPasswordDialog?.show()
                return
            }
        }

        // memberStatus 5 locks the withdrawal fields: it wipes them, greys them and disables them,
        // and also disables the toggle.
        if(KuCache.getInstance().memberStatus==5){
            specialAccountEnable()
            cleanPassword(2)
            edtUsingWithdrawalPassword.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_E8E8E8))
            edtCheckUsingWithdrawalPassword.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_E8E8E8))
            edtUsingWithdrawalPassword.isEnabled=false
            edtCheckUsingWithdrawalPassword.isEnabled=false
        }


        // Shows the verification dialog only once, and only when a withdrawal password exists.
        // pwdClear removes any earlier input first.
        if (!hadVerifyPSecDialog && isSetWithdrawal) {
            hadVerifyPSecDialog = true
            verifyWithdrawalDialog?.pwdClear()
            verifyWithdrawalDialog?.show()
        }
        // Runs on every call that gets past the early returns, so a withdrawal change only affects
        // the updateSucceed that follows it.
        hasModifyWPWD=false

    }

    /**
     * 驗證密碼錯誤
     */
    fun verifyWithdrawPWDWronging() {
        // Clears the entered password and shows the wrong-password state inside the dialog, which
        // stays open for another try.
        verifyWithdrawalDialog?.pwdClear()
        verifyWithdrawalDialog?.showSecWronging()
    }

    /**
     * 驗證提款密碼失敗
     */
    fun  showErrorMsgBackPage(msg:String) {
        // The dialog cannot be closed by tapping outside. Confirming clears the verification input
        // and closes the message; it does not navigate away.
        KuDialogHelper.showAndBlock(DialogMessage(msg)) {
            SimpleMessageDialog(it).apply {
                setCanceledOnTouchOutside(false)
                setListener {
                    verifyWithdrawalDialog?.pwdClear()
                    this.dismiss()
                }
            }
        }
    }

    /**
     * 驗證密碼成功
     */
    fun verifyWithdrawPWDSuccess(resp: VerifyWithdrawPwdResp) {
        // Keeps the server message for the next updateMemberPWD call, then closes the dialog so
        // the form can be used.
        verifyWithdrawSECMessage =resp.data.message
        verifyWithdrawalDialog?.dismiss()
    }

    /**
     * 更新失敗復原
     */
    fun resetBtnSubmit() {
        // Restores the submit button's label and enabled state after a refused or failed request.
        btnSubmit.text = AppApplication.applicationContext.getString(R.string.member_profile_confirm_edit)
        btnSubmit.isEnabled = true
    }

    /**
     * Takes 1 for the login fields, 2 for the withdrawal fields and 0 for all four; any other
     * value does nothing. Each setText runs the field watchers, which clear the matching errors.
     */
    fun cleanPassword(cleanEdtVerify: Int) {
        when (cleanEdtVerify) {
            1 -> {
                edtNewPassword.setText("")
                edtCheckNewPassword.setText("")
            }
            2 -> {
                edtUsingWithdrawalPassword.setText("")
                edtCheckUsingWithdrawalPassword.setText("")
            }
            0 -> {
                edtNewPassword.setText("")
                edtCheckNewPassword.setText("")
                edtUsingWithdrawalPassword.setText("")
                edtCheckUsingWithdrawalPassword.setText("")
            }
        }
    }

    fun getMemberCenterSwitch(resp: GetMemberCenterSwitchResp) {
        // The footer is refreshed from the cached config, not from resp.
        mListener?.updateFooterBar(KuCache.getInstance().competenceAppConfigResp)

        var msg: String? = null
        when {
            // An incomplete registration takes priority over the member-center switch. The switch
            // counts as on only when it reads "TRUE" ignoring case.
            KuCache.getInstance().isRegisteredAdditionally -> {//會員註冊尚未完成
                msg=getString(R.string.registered_not_complete)
            }
            resp.isMemberCenter.uppercase(Locale.getDefault()) != "TRUE" -> {//會員中心
                msg=getString(R.string.main_memberCenter_tip_message)
            }
        }
        msg?.let {
            showMaintainDialog(it)
        }
    }

    private fun closeMaintainView() {
        mListener?.hideContentDialogAndClear()
        // Navigates to the fragment registered for the cached index. If none is found, this
        // fragment is popped instead.
        val indexName=KuCache.getInstance().getFragmentIndex(true)
        val fragment=mListener?.whichRegisteredFragment(indexName)
        fragment?.let {
            changeFragment(false,fragment,indexName)
        }?: run {
            popFragmentWithList()
        }
    }

    /**
     * 會員中心彈窗
     */
    fun showMaintainDialog(tip:String) {
        // The view is built even when the fragment is not visible, but it is only shown when the
        // fragment is visible.
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.dialog_main_tain, null, false)
        v.findViewById<View>(R.id.llDialogClose).setOnClickListener{closeMaintainView()}
        v.findViewById<View>(R.id.btnConfirm).setOnClickListener{closeMaintainView()}
        v.findViewById<TextView>(R.id.tvTip).text = tip
        // 畫面沒在上面return
        if(isVisible){
            // Closes this fragment's dialogs and the loading dialog first, so the maintenance view
            // is the only thing on top.
            dismissDialog()
            KuDialogHelper.dismissLoadingDialog()
            mListener?.showContentDialogWithView(v)
        }
    }

    /**
     * 更新失敗
     */
    fun updateSecFail(message: String) {
        resetBtnSubmit()
        // Redraws the toggle from afterIsUseWithdrawalPWD, which keeps the member's unsent choice.
        setEditUsingWithdrawalPWD(afterIsUseWithdrawalPWD)
        rootView.requestFocus()
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    /**
     * Closes the success and verification dialogs. setProtectPasswordDialog is closed separately
     * in onDestroyView.
     */
    private fun dismissDialog() {
        updateDialog?.dismiss()
        verifyWithdrawalDialog?.dismiss()
    }

    /**
     * Glide needs a context, so with no context the icon is left unchanged. Resource 0 removes the
     * image.
     */
    private fun setEditUsingWithdrawalPWD(usingWithdrawalPWDFlag: Boolean) {
        if (usingWithdrawalPWDFlag) {
            context?.let {
                Glide.with(it).load(R.drawable.svg_ic_btn_confirm_blue).into(imgWithdrawalPassword)
            }
        } else {
            imgWithdrawalPassword.setImageResource(0)
        }
    }

    /**
     * Compares ignoring case, so "Abc123" and "aBC123" count as matching. Two empty fields also
     * match.
     */
    private fun secIsTheSame(): Boolean {
        val string = edtCheckNewPassword.text.toString()
        return string.equals(edtNewPassword.text.toString(), ignoreCase = true)
    }

    private fun wSecIsTheSame(): Boolean {
        val string = edtCheckUsingWithdrawalPassword.text.toString()
        return string.equals(edtUsingWithdrawalPassword.text.toString(), ignoreCase = true)
    }

    companion object {
        @JvmStatic
        fun newInstance(): ModifyPsdFragmentId {
            // Gives the fragment an empty argument Bundle; nothing is read from it in the code
            // shown.
            return ModifyPsdFragmentId().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {

    }
}
