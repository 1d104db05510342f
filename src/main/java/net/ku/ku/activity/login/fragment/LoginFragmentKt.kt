/*
 * An Android sign-in screen that builds a MemberSignInReq from the typed form, from the stored
 * login info of a quick login, or from the security panel, and hands it to the presenter. Results
 * come back through the public methods at the end of the class, which switch panels, show captchas
 * or messages. The shared state is signMode, lastAccount, the typed code, the captcha key idyKey
 * and a held request waiting for a captcha. onViewCreated must read lastAccount and build the lock
 * helper before initSelection, because choosing a mode reads both.
 */
package net.ku.ku.activity.login.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.login.LoginFragmentPresenterKt
import net.ku.ku.activity.login.LoginFragmentPresenterKt.SignMode
import net.ku.ku.activity.login.adapter.MenuAdapter
import net.ku.ku.activity.login.adapter.MenuSelectionAdapter
import net.ku.ku.activity.member.EasyPasswordAdapter
import net.ku.ku.activity.memberRegister.MemberRegisterActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.data.bean.Menu
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

/**
 * The login form. Its sign-in kinds: account and password, the quick logins of the last account
 * (pattern and 4-digit code, offered once set in the member centre), and the security login
 * (account, password, phone and slider captcha) that the server asks for with SC5007. SC5006
 * asks for the slider captcha alone before the sign-in is sent again. Below the form the menu
 * opens news, about us, help and customer service; the latest announcement pops up over it.
 */
class LoginFragmentKt : BaseFragment() {

    /**
     * Implemented by the host activity; onAttach casts to it, so a host that does not implement it
     * leaves every listener call below skipped.
     */
    interface OnFragmentInteractionListener {
        fun changeActivity(intent: Intent)
        fun changeFragment(index: String)
        fun registerSwipeRefresh()
        fun unRegisterSwipeRefresh()
        /** The menu's entries, as the activity's menu lists them. */
        fun mainMenus(): List<Menu>
    }

    /**
     * Null until onAttach runs, or for good when the host does not implement the interface.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * The presenter is built with this fragment, and the fragment's public callback methods below
     * take its answers.
     */
    internal val presenter = LoginFragmentPresenterKt(this)
    /**
     * Handed to the base class through the override on the next line.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    /**
     * Set in onViewCreated; hasQuickLogin reads it, so it has to exist before initSelection runs.
     */
    private lateinit var quickLoginLockHelper: QuickLoginLockHelper
    /**
     * The view fields below are looked up in onViewCreated and are null before it.
     */
    private var rvLoginSelection: RecyclerView? = null
    private var llAccountLogin: LinearLayout? = null
    private var edtAccount: EditText? = null
    private var edtPassword: EditText? = null
    private var tvAccountError: TextView? = null
    private var tvPasswordError: TextView? = null
    private var llPatternLogin: LinearLayout? = null
    private var tvPatternAccount: TextView? = null
    private var patternLockView: PatternLockView? = null
    private var llSimpleLogin: LinearLayout? = null
    private var tvSimpleAccount: TextView? = null
    private var tvSimplePassword: TextView? = null
    /**
     * An in-layout panel, shown or hidden through its visibility rather than opened as a window.
     */
    private var securityLoginDialog: SecurityLoginDialog? = null
    private var vAnnouncement: View? = null
    /**
     * A separate dialog built in initSliderCaptchaDialog, used only for the SC5006 captcha.
     */
    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null

    /** The sign-in kind shown, one of SignMode. */
    private var signMode = SignMode.TYPE_LOGIN
    /** The account the quick logins belong to: the last one that signed in here. */
    private var lastAccount = ""
    /**
     * Digits typed on the code keypad; emptied as soon as SIMPLE_LOCK_LENGTH is reached and on
     * every mode switch.
     */
    private val simplePassword = StringBuilder()
    /**
     * The sign-in that got SC5006, held until its captcha passes; cleared on success or when the
     * dialog closes, and while it is null a finished slider sends nothing.
     */
    private var sliderMemberSignInReq: MemberSignInReq? = null
    /**
     * Captcha key from checkSliderCaptcha, attached to the next security sign-in; it is dropped
     * after a failed security login so the next attempt needs a new captcha.
     */
    private var idyKey: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host of another type gives null instead of a crash.
        mListener = context as? OnFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    /**
     * Order matters: the saved account comes first, then the views, then the panels, and
     * initSelection runs last because choosing a mode shows and hides panels that must already be
     * found.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        quickLoginLockHelper = QuickLoginLockHelper(AppApplication.applicationContext)
        lastAccount = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.LoginAccount.toString())
        rvLoginSelection = view.findViewById(R.id.rvLoginSelection)
        llAccountLogin = view.findViewById(R.id.llAccountLogin)
        edtAccount = view.findViewById(R.id.edtAccount)
        edtPassword = view.findViewById(R.id.edtPassword)
        tvAccountError = view.findViewById(R.id.tvAccountError)
        tvPasswordError = view.findViewById(R.id.tvPasswordError)
        llPatternLogin = view.findViewById(R.id.llPatternLogin)
        tvPatternAccount = view.findViewById(R.id.tvPatternAccount)
        patternLockView = view.findViewById(R.id.patternLockView)
        llSimpleLogin = view.findViewById(R.id.llSimpleLogin)
        tvSimpleAccount = view.findViewById(R.id.tvSimpleAccount)
        tvSimplePassword = view.findViewById(R.id.tvSimplePassword)
        securityLoginDialog = view.findViewById(R.id.securityLoginDialogView)
        vAnnouncement = view.findViewById(R.id.vAnnouncement)

        // Prefills the form with the last account.
        edtAccount?.setText(lastAccount)
        view.findViewById<Button>(R.id.btnLogin).setOnClickListener { signInWithPassword() }
        view.findViewById<View>(R.id.tvForgetPassword).setOnClickListener { goForgetPassword() }
        view.findViewById<View>(R.id.tvRegister).setOnClickListener { startActivity(Intent(requireContext(), MemberRegisterActivity::class.java)) }
        view.findViewById<View>(R.id.llAnnouncementClose).setOnClickListener { vAnnouncement?.visibility = View.GONE }
        initPatternLock()
        initSimpleLock(view.findViewById(R.id.rvSimpleKey))
        initSecurityLogin()
        initSliderCaptchaDialog()
        initMenu(view.findViewById(R.id.rvLoginMenu))
        initSelection()
        // Asks the presenter for the latest news before sign-in.
        presenter.getImportantNewsWithoutLogin()
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed; onPause removes it again, so the two calls stay paired.
        mListener?.registerSwipeRefresh()
    }

    override fun onPause() {
        super.onPause()
        mListener?.unRegisterSwipeRefresh()
    }

    /**
     * Lists the sign-in kinds: account and password always, a quick login when the last account
     * has its profile and login info.
     */
    private fun initSelection() {
        // Each entry carries its SignMode value as text in noStr, which the click lambda parses
        // back. Example: with pattern and code both set there are three entries, the list shows,
        // and index 1 (pattern) is chosen.
        val menus = ArrayList<Menu>()
        menus.add(Menu(SignMode.TYPE_LOGIN.toString(), 0, getString(R.string.login_kind_password)))
        if (hasQuickLogin(QuickLoginLockHelper.Type.PATTERNLOCK)) {
            menus.add(Menu(SignMode.PATTERN_LOCK.toString(), 0, getString(R.string.login_kind_pattern)))
        }
        if (hasQuickLogin(QuickLoginLockHelper.Type.SIMPLELOCK)) {
            menus.add(Menu(SignMode.EASY_PASSWORD.toString(), 0, getString(R.string.login_kind_easy_password)))
        }
        rvLoginSelection?.layoutManager = LinearLayoutManager(context)
        rvLoginSelection?.adapter = MenuSelectionAdapter(menus) { menu -> onLoginSelectionSelect(menu.noStr.toInt()) }
        // With the password entry alone there is nothing to choose, so the list is hidden.
        rvLoginSelection?.visibility = if (menus.size > 1) View.VISIBLE else View.GONE
        // A quick login that is set is offered first.
        onLoginSelectionSelect(if (menus.size > 1) menus[1].noStr.toInt() else SignMode.TYPE_LOGIN)
        (rvLoginSelection?.adapter as MenuSelectionAdapter).setSelectedPos(if (menus.size > 1) 1 else 0)
    }

    /**
     * Accounts are lowercased for every lookup. A quick login needs a saved account, no lock, and
     * both a stored profile and stored login info.
     */
    private fun hasQuickLogin(type: String): Boolean {
        if (lastAccount.isEmpty() || isLocked(type)) return false
        val account = lastAccount.lowercase()
        return quickLoginLockHelper.haveLockProfileByAcc(account, type) && quickLoginLockHelper.haveLoginInfo(AppApplication.applicationContext, account, type)
    }

    /**
     * Shows one sign-in kind; any value that is not a quick login or the security login shows
     * the account and password form. A locked quick login is refused.
     */
    fun onLoginSelectionSelect(selection: Int) {
        // Only the two quick logins map to a lock type; every other value gives null and is never
        // refused.
        val lockType = when (selection) {
            SignMode.PATTERN_LOCK -> QuickLoginLockHelper.Type.PATTERNLOCK
            SignMode.EASY_PASSWORD -> QuickLoginLockHelper.Type.SIMPLELOCK
            else -> null
        }
        // refuseLocked itself calls back with TYPE_LOGIN, which maps to null here, so the call
        // cannot repeat.
        if (lockType != null && refuseLocked(lockType)) return
        signMode = when (selection) {
            SignMode.PATTERN_LOCK, SignMode.EASY_PASSWORD, SignMode.SECURITY_PHONE -> selection
            else -> SignMode.TYPE_LOGIN
        }
        llAccountLogin?.visibility = if (signMode == SignMode.TYPE_LOGIN) View.VISIBLE else View.GONE
        llPatternLogin?.visibility = if (signMode == SignMode.PATTERN_LOCK) View.VISIBLE else View.GONE
        llSimpleLogin?.visibility = if (signMode == SignMode.EASY_PASSWORD) View.VISIBLE else View.GONE
        // The security panel is only hidden here; for SECURITY_PHONE this method fetches its
        // captcha, and getSliderCaptchaImage shows it.
        if (signMode != SignMode.SECURITY_PHONE) securityLoginDialog?.visibility = View.GONE
        tvPatternAccount?.text = lastAccount
        tvSimpleAccount?.text = lastAccount
        // Each switch resets the pattern and any half-typed code, so input never carries over
        // between kinds.
        patternLockView?.clearPattern()
        simplePassword.clear()
        tvSimplePassword?.text = ""
        if (signMode == SignMode.SECURITY_PHONE) {
            // Dismissed again by getSliderCaptchaImage or getSliderCaptchaImageFailure.
            KuDialogHelper.showLoadingDialog()
            presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId()), false)
        }
    }

    /**
     * The stored GUID, sent in every sign-in and captcha request this class builds.
     */
    private fun deviceId(): String = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())

    /**
     * Base64 of the UTF-8 bytes with no line breaks; for example "abc123" becomes "YWJjMTIz".
     */
    private fun encode(password: String): String = Base64.encodeToString(password.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /**
     * The form's own check: both fields are required and the password has at least 6 characters.
     */
    private fun signInWithPassword() {
        // Only the account is trimmed; spaces in the password count toward its length.
        val account = edtAccount?.text?.toString()?.trim() ?: ""
        val password = edtPassword?.text?.toString() ?: ""
        val accountError = if (account.isEmpty()) R.string.ku_login_required else null
        val passwordError = when {
            password.isEmpty() -> R.string.ku_login_required
            // Example: "12345" gets the length error and "123456" passes.
            password.length < 6 -> R.string.ku_login_password_error
            else -> null
        }
        // Both labels are updated on every tap, so a corrected field loses its old error while the
        // other field keeps its own.
        tvAccountError?.apply {
            visibility = if (accountError == null) View.GONE else View.VISIBLE
            accountError?.let { setText(it) }
        }
        tvPasswordError?.apply {
            visibility = if (passwordError == null) View.GONE else View.VISIBLE
            passwordError?.let { setText(it) }
        }
        if (accountError != null || passwordError != null) return
        // A password sign-in sends an empty phone and no captcha key.
        val req = MemberSignInReq(account, encode(password), "", deviceId(), AutoLoginUtil.LOGIN_STATUS_DEFAULT)
        // The second argument is false here and true from signInWithQuickLogin.
        presenter.memberSignIn(req, false, SignMode.TYPE_LOGIN)
    }

    /**
     * Signs in with the login info stored for the quick login, once its lock matched.
     */
    private fun signInWithQuickLogin(type: String, mode: Int) {
        val account = lastAccount.lowercase()
        // Any throw while decrypting is treated the same as missing info.
        val info = try {
            quickLoginLockHelper.getDecryptInfo(AppApplication.applicationContext, account, type)
        } catch (t: Throwable) {
            null
        }
        // Without usable info the quick login cannot proceed, so the password form is shown
        // instead.
        if (info == null) {
            showSimpleMessageDialog(getString(R.string.ku_login_quickLogin_pwd_error))
            onLoginSelectionSelect(SignMode.TYPE_LOGIN)
            return
        }
        // The stored password is sent as it is stored, without going through encode.
        val req = MemberSignInReq(info.acc, info.pwd, info.cellPhone ?: "", deviceId(), AutoLoginUtil.LOGIN_STATUS_DEFAULT)
        presenter.memberSignIn(req, true, mode)
    }

    /**
     * A wrong lock counts down the tries left (kept per account); at none left the quick login
     * is locked (its error time is kept, the account listed for the next start to clear) and the
     * account form is shown. A successful sign-in clears both.
     */
    private fun onWrongLock(countKey: String, errorTimeKey: Key) {
        // The counter lives in preferences scoped to the lowercased account, so each account
        // counts on its own.
        val prefs = MxSharedPreferences.wrapper(AppApplication.applicationContext, lastAccount.lowercase())
        // A missing counter starts at MAX_LOCK_TRIES. Example: the first miss stores 4 and shows
        // 4; the fifth miss reaches 0 and locks.
        val left = prefs.sharedPreferences.getInt(countKey, MAX_LOCK_TRIES) - 1
        if (left > 0) {
            prefs.editor.putInt(countKey, left).apply()
            showSimpleMessageDialog(getString(R.string.login_lock_error, left))
        } else {
            // The counter is removed so that, once the lock is cleared, tries start again from 5;
            // the stored error time is what isLocked checks.
            prefs.editor.remove(countKey).putLong(errorTimeKey.toString(), System.currentTimeMillis()).apply()
            val banned = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.QuickLogin_Banned_List.toString())
            // A comma-joined list. Example: empty becomes "abc", then "abc" becomes "abc,xyz".
            MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.QuickLogin_Banned_List.toString(), if (banned.isEmpty()) lastAccount.lowercase() else "$banned,${lastAccount.lowercase()}")
            showSimpleMessageDialog(getString(R.string.ku_login_quickLogin_pwd_error))
            onLoginSelectionSelect(SignMode.TYPE_LOGIN)
        }
    }

    /** A quick login is locked while its error time is kept: until a password sign-in or the next start. */
    private fun isLocked(type: String): Boolean {
        // Any type other than PATTERNLOCK is checked against the code lock's key.
        val errorTimeKey = if (type == QuickLoginLockHelper.Type.PATTERNLOCK) Key.QuickLogin_PatternLock_ErrorTime else Key.QuickLogin_SimpleLock_ErrorTime
        // Only the presence of the time matters, not its value.
        return MxSharedPreferences.wrapper(AppApplication.applicationContext, lastAccount.lowercase()).sharedPreferences.contains(errorTimeKey.toString())
    }

    /** A locked quick login shows the lock message and the account form in its place. */
    private fun refuseLocked(type: String): Boolean {
        if (!isLocked(type)) return false
        showSimpleMessageDialog(getString(R.string.ku_login_quickLogin_pwd_error))
        onLoginSelectionSelect(SignMode.TYPE_LOGIN)
        (rvLoginSelection?.adapter as? MenuSelectionAdapter)?.apply { setSelectedPos(0); notifyDataSetChanged() }
        return true
    }

    private fun initPatternLock() {
        patternLockView?.addPatternLockListener(object : PatternLockViewListener {
            override fun onStarted() {}

            override fun onProgress(progressPattern: List<PatternLockView.Dot>?) {}

            // The lock is checked before comparing, so even a correct pattern is refused while
            // locked.
            override fun onComplete(pattern: List<PatternLockView.Dot>?) {
                // Hashed as the member centre stores it: the dot ids joined by "-".
                val patternSha1 = KeyStoreHelper.toSha1(pattern?.joinToString("-") { it.id.toString() } ?: "")
                if (refuseLocked(QuickLoginLockHelper.Type.PATTERNLOCK)) return
                if (quickLoginLockHelper.isLockPatternCorrect(lastAccount.lowercase(), QuickLoginLockHelper.Type.PATTERNLOCK, patternSha1)) {
                    signInWithQuickLogin(QuickLoginLockHelper.Type.PATTERNLOCK, SignMode.PATTERN_LOCK)
                } else {
                    // The wrong mark stays until the next mode switch clears the pattern.
                    patternLockView?.setViewMode(PatternLockView.PatternViewMode.WRONG)
                    // The counter key is a plain string, kept per account by onWrongLock.
                    onWrongLock("PATTERNLOCKCHECKCOUNTDOWN", Key.QuickLogin_PatternLock_ErrorTime)
                }
            }

            override fun onCleared() {}
        })
    }

    private fun initSimpleLock(rvSimpleKey: RecyclerView) {
        rvSimpleKey.layoutManager = LoginFragmentInitSimpleLockClosure(context)
        // The lambda gets the pressed key's text; an empty string is the delete key.
        val adapter = EasyPasswordAdapter(true) { item ->
            if (item.isEmpty()) {
                // The delete key
                if (simplePassword.isNotEmpty()) simplePassword.deleteCharAt(simplePassword.length - 1)
            } else if (simplePassword.length < SIMPLE_LOCK_LENGTH) {
                // Digits past the length are ignored, although a full code is checked and emptied
                // at once.
                simplePassword.append(item)
            }
            tvSimplePassword?.text = "●".repeat(simplePassword.length)
            // The code is emptied before checking, so after a wrong code the display is already
            // blank for the next try.
            if (simplePassword.length == SIMPLE_LOCK_LENGTH) {
                val code = simplePassword.toString()
                simplePassword.clear()
                tvSimplePassword?.text = ""
                if (refuseLocked(QuickLoginLockHelper.Type.SIMPLELOCK)) return@EasyPasswordAdapter
                // Hashed as the member centre stores it.
                if (quickLoginLockHelper.isLockPatternCorrect(lastAccount.lowercase(), QuickLoginLockHelper.Type.SIMPLELOCK, KeyStoreHelper.toSha1(code))) {
                    signInWithQuickLogin(QuickLoginLockHelper.Type.SIMPLELOCK, SignMode.EASY_PASSWORD)
                } else {
                    onWrongLock("SIMPLELOCKCHECKCOUNTDOWN", Key.QuickLogin_SimpleLock_ErrorTime)
                }
            }
        }
        adapter.setDeleteable(true)
        rvSimpleKey.adapter = adapter
    }

    private fun initSecurityLogin() {
        securityLoginDialog?.setListener(object : SecurityLoginDialog.OnDialogListener {
            // idyKey comes from checkSliderCaptcha and stays null until the captcha has passed.
            override fun doSecurityLogin(account: String, password: String, phoneNumber: String) {
                val req = MemberSignInReq(account, encode(password), phoneNumber, deviceId(), AutoLoginUtil.LOGIN_STATUS_SECURITY, idyKey)
                presenter.memberSignIn(req, false, SignMode.SECURITY_PHONE)
            }

            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                presenter.checkSliderCaptcha(CheckSliderCaptchaReq(deviceId(), sliderX, scalingRatio, movYList))
            }

            override fun onRefresh() {
                presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId()), false)
            }

            // Going back to the password mode hides the panel in onLoginSelectionSelect.
            override fun onClose() {
                onLoginSelectionSelect(SignMode.TYPE_LOGIN)
            }

            override fun goForgetPasswordFragment() {
                goForgetPassword()
            }
        })
    }

    private fun initSliderCaptchaDialog() {
        sliderCaptchaVerifyDialog = SliderCaptchaVerifyDialog(requireContext(), object : SliderCaptchaVerifyDialog.OnDialogListener {
            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                // Without a held request there is nothing to resend, so the slider result is
                // dropped.
                val req = sliderMemberSignInReq ?: return
                presenter.checkSliderCaptchaOnly(CheckSliderCaptchaReq(deviceId(), sliderX, scalingRatio, movYList), req)
            }

            override fun onSuccess() {}

            override fun refreshCaptchaBtn() {}

            override fun onRefresh() {
                presenter.getSliderCaptchaImageOnly(GetSliderCaptchaImageReq(deviceId()))
            }

            override fun closeDialog() {
                // Dropping the held request makes a later slider result do nothing.
                sliderMemberSignInReq = null
            }
        })
        sliderCaptchaVerifyDialog?.setTitleText(R.string.register_save_title)
    }

    private fun initMenu(rvLoginMenu: RecyclerView) {
        // Without a listener the menu is empty.
        val menus = mListener?.mainMenus().orEmpty()
        rvLoginMenu.layoutManager = LinearLayoutManager(context)
        rvLoginMenu.adapter = MenuAdapter(menus, object : MenuAdapter.OnItemClickListener {
            override fun onItemClick(item: Menu?) {
                // The entry's noStr is passed to the host as the fragment index.
                item?.let { mListener?.changeFragment(it.noStr) }
            }
        })
    }

    private fun goForgetPassword() {
        // Shared by the link under the form and the security panel's link.
        changeFragment(true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(0, javaClass.simpleName), "KU_INDEX_FORGET_PASSWORD")
    }

    private fun showSimpleMessageDialog(message: String) {
        KuDialogHelper.showAndBlock(DialogMessage(this, message), LoginFragmentShowSimpleMessageDialogClosure)
    }

    /**
     * The first announcement of the list pops up over the form.
     */
    fun showAnnouncementNews(resp: BulletinResp) {
        // A null or empty list shows nothing and leaves the popup as it was.
        val news = resp.data?.firstOrNull() ?: return
        view?.findViewById<TextView>(R.id.tvAnnouncementTitle)?.text = news.newsTitle
        // A null body is shown as empty text.
        view?.findViewById<AppCompatTextView>(R.id.tvAnnouncementContent)?.customTextOfHtml(str = news.newsContent ?: "", checkOtherStr = LoginFragmentShowAnnouncementNewsClosure2x2)
        vAnnouncement?.visibility = View.VISIBLE
    }

    /**
     * SC5006 asks for the slider captcha, SC5007 for the security login; other errors show the
     * server's message. After a failed security login its captcha starts again.
     */
    fun memberSignInError(t: Throwable, req: MemberSignInReq) {
        // The loading dialog is closed first, whichever branch follows.
        KuDialogHelper.dismissLoadingDialog()
        // Errors that are not API responses go to the shared failure handler.
        if (t !is ApiResponseException) {
            KuHelper.onTaskFailure(ApiFailure.ApiMemberSignIn, t, this)
            return
        }
        when (StatusCode.getEnum(t.errorResp.error.code)) {
            StatusCode.SC5006 -> {
                // Held so that checkSliderCaptchaOnly can resend the same request after the
                // captcha.
                sliderMemberSignInReq = req
                KuDialogHelper.showLoadingDialog()
                presenter.getSliderCaptchaImageOnly(GetSliderCaptchaImageReq(deviceId()))
            }
            // Switching to the security mode also starts loading its captcha.
            StatusCode.SC5007 -> onLoginSelectionSelect(SignMode.SECURITY_PHONE)
            else -> {
                KuDialogHelper.showAndBlock(DialogMessage(this, t.errorResp.error.message), LoginFragmentMemberSignInErrorClosure)
                // The used key is dropped and a new captcha is fetched with isLoginError true, so
                // the panel can show it after a failed attempt.
                if (signMode == SignMode.SECURITY_PHONE) {
                    idyKey = null
                    presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId()), true)
                }
            }
        }
    }

    fun getSliderCaptchaImage(data: GetSliderCaptchaImageResp, isLoginError: Boolean) {
        KuDialogHelper.dismissLoadingDialog()
        // isLoginError is passed through unchanged to the panel.
        securityLoginDialog?.showByRefresh(data, isLoginError)
    }

    fun getSliderCaptchaImageFailure() {
        KuDialogHelper.dismissLoadingDialog()
    }

    fun checkSliderCaptcha(key: String) {
        // Kept for doSecurityLogin, which puts it into the request.
        idyKey = key
        securityLoginDialog?.verifySuccess()
    }

    fun checkSliderCaptchaFailure() {
        securityLoginDialog?.verifyFailure()
        // A failed slider always gets a fresh image for the next try.
        presenter.getSliderCaptchaImage(GetSliderCaptchaImageReq(deviceId()), false)
    }

    fun getSliderCaptchaImageOnly(data: GetSliderCaptchaImageResp) {
        KuDialogHelper.dismissLoadingDialog()
        sliderCaptchaVerifyDialog?.showByRefresh(data)
    }

    fun getSliderCaptchaImageOnlyFailure() {
        KuDialogHelper.dismissLoadingDialog()
        // Without an image the captcha dialog cannot be solved, so it is closed.
        sliderCaptchaVerifyDialog?.dismiss()
    }

    /**
     * The captcha passed: the held sign-in is sent again with its key.
     */
    fun checkSliderCaptchaOnly(key: String, memberSignInReq: MemberSignInReq) {
        sliderCaptchaVerifyDialog?.verifySuccess()
        // The field is cleared, while the request passed in is the one that gets resent.
        sliderMemberSignInReq = null
        // The key is set on the held request itself before it is sent again.
        memberSignInReq.setIdyKey(key)
        // Sent with SLIDER_CAPTCHA as its mode.
        presenter.memberSignIn(memberSignInReq, presenter.hasQuicklogin, SignMode.SLIDER_CAPTCHA)
    }

    fun checkSliderCaptchaOnlyFailure() {
        sliderCaptchaVerifyDialog?.verifyFailure()
        // A new image for the next try, with the held request still kept.
        presenter.getSliderCaptchaImageOnly(GetSliderCaptchaImageReq(deviceId()))
    }

    companion object {
        /**
         * Digits in a quick-login code; reaching this count triggers the check.
         */
        private const val SIMPLE_LOCK_LENGTH = 4
        /**
         * Wrong tries allowed before a quick login locks.
         */
        private const val MAX_LOCK_TRIES = 5

        @JvmStatic
        fun newInstance(): LoginFragmentKt = LoginFragmentKt()
    }
}
