/*
 * Performs the automatic sign-in with a stored account and hands each outcome to the UI as an
 * AutoLoginState. Credentials come from checkDoAutoLogin, and apiMemberSignIn runs the request
 * through a jdeferred promise chain. On success that chain caches the account ID and, for security
 * logins, refreshes lock profiles; on failure it maps the status code to a state. Every state
 * change goes through setAutoLoginState, which stores it in the companion's shared autoLoginState
 * and marks it pending. The state is delivered once to MainActivityKt, either at once or later
 * through onCurrentActivityChange.
 */
package net.ku.ku.util

import android.app.Activity

import androidx.core.util.Pair

import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.MemberSignInResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.AppStateListener
import net.ku.ku.module.common.appstate.AppStateObserver
import net.ku.ku.module.common.crypto.DecryptException
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.fail
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.impl.DeferredObject

/**
 * 自動登入
 */

class AutoLoginUtil : AppStateListener {


    private val baseModel = BaseModel()
    private val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())
    /**
     * Both models and the language code read from resources are handed to ApiAuthorize, which
     * performs the actual ApiMemberSignIn call.
     */
    private var apiAuthorize = BasePresenter.ApiAuthorize(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)
    /**
     * Raised by every setAutoLoginState call and cleared only when a MainActivityKt receives the
     * state, so each stored state is delivered at most once.
     */
    private val isAutoLoginResultPending = AtomicBoolean(false)

    /**
     * 尋找可自動登入的帳號，有的話以該帳號登入
     */
    @Synchronized
    fun autoLoginFromUpdateActivity() {
        // Doing is published first, so a current MainActivityKt learns that auto login started; if
        // no account is found the state stays Doing and only a warning is logged.
        setAutoLoginState(AutoLoginState.Doing)
        val info = checkDoAutoLogin()
        if (info != null) {
            setAutoLoginState(AutoLoginState.CanAutoLogin)
            // The result arrives later through the promise chain, so this synchronized method
            // returns before the sign-in finishes.
            memberSignIn(info.acc, info.pwd)
        }
        if (info == null) Constant.LOGGER.warn("autoLogin info null")
    }

    private fun memberSignIn(account: String, password: String) {
        // Automatic sign-in uses LOGIN_STATUS_DEFAULT with an empty IP and the stored GUID, so
        // apiMemberSignIn treats it as a non-security login and remaps some error codes.
        val memberSignIn_Req = MemberSignInReq(
                account,//帳號
                password,//密碼
                "",//使用者IP
                MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                LOGIN_STATUS_DEFAULT
        )
        apiMemberSignIn(memberSignIn_Req, "autoLoginFromUpdateActivity")
    }

    /**
     * from is used only as a label for the isDoAutoLogin flag, which is set here and cleared in
     * the always step on both success and failure.
     */
    fun apiMemberSignIn(memberSignInReq: MemberSignInReq, from: String) {
        KuAppStateUtilKt.instance.isDoAutoLogin.set(true, from)
        // A LOGIN_STATUS_SECURITY request changes both outcomes: on success the lock profiles are
        // refreshed, and on failure codes are kept unmapped and unlisted codes become
        // AutoLoginSecurity.
        val finalIsPhoneReturn = memberSignInReq.loginStatus == LOGIN_STATUS_SECURITY
        // The chain starts from a callable that resolves at once, so the sign-in call itself runs
        // as the first pipe step of the deferred chain built on JobManager.getService().
        DefaultDeferredManager(JobManager.getService())
                .`when`<Promise.State>(Callable { Promise.State.RESOLVED })
                .then(DonePipe<Promise.State, Any, Any, Any> { state -> apiAuthorize.ApiMemberSignIn(memberSignInReq) as Promise<Any, Any, Any> })
                .then(DonePipe<Pair<*, *>, Any, Any, Any> onDone@{ resp ->
                    if (resp.first == null) {
                        // first is null here, so second should hold a MemberSignInResp; any
                        // exception while reading it, such as a failed cast, becomes a rejection
                        // with DEF_6000.
                        try {
                            val memberSignInResp = resp.second as MemberSignInResp?
                            if (memberSignInResp != null) {
                                // The account ID is lowercased before caching and lock lookups,
                                // matching the lowercased RealAccount that checkDoAutoLogin reads.
                                val accountId = memberSignInResp.data.accountID.lowercase(Locale.getDefault())
                                val cellPhone = memberSignInResp.data.cellPhone
                                KuCache.getInstance().tag().put(R.string.AccountIDKey, accountId)
                                //儲存成功登入過帳號
                                if (finalIsPhoneReturn) {
                                    // 兩面鎖與單面鎖密碼更動自動更新登入帳號資訊
                                    val quickLoginLockHelper = QuickLoginLockHelper(AppApplication.applicationContext)
                                    // Each quick-login lock is updated only if a profile already
                                    // exists for this account, so a new password replaces the
                                    // stored one without creating a lock.
                                    if (quickLoginLockHelper.haveLockProfileByAcc(accountId, "_pLock")) {
                                        quickLoginLockHelper.updateLoinInfo(AppApplication.applicationContext, "_pLock", accountId, memberSignInReq.accountPWD, cellPhone)
                                    }
                                    if (quickLoginLockHelper.haveLockProfileByAcc(accountId, "_sLock")) {
                                        quickLoginLockHelper.updateLoinInfo(AppApplication.applicationContext, "_sLock", accountId, memberSignInReq.accountPWD, cellPhone)
                                    }

                                    // The auto-login profile, unlike the quick-login locks, is
                                    // saved unconditionally under the SHA-1 of the account ID, and
                                    // then its stored password is updated.
                                    val autoLoginLockHelper = AutoLoginLockHelper(AppApplication.applicationContext)
                                    autoLoginLockHelper.saveLockProfile(accountId, KeyStoreHelper.toSha1(accountId))
                                    autoLoginLockHelper.updateLoinInfo(AppApplication.applicationContext, accountId, memberSignInReq.accountPWD)
                                    Constant.LOGGER.info("saveLockProfile")
                                }
                            } else {
                                // A successful call without a body rejects with DEF_5999; the fail
                                // step discards the code of DEF_5999 and DEF_6000, so both end as
                                // a generic failure.
                                return@onDone DeferredObject<Any, Any, Any>().reject(ApiResponseException("Response is not as expected!", ErrorResp.DEF_5999))
                            }
                        } catch (e: Throwable) {
                            return@onDone DeferredObject<Any, Any, Any>().reject(ApiResponseException("Response handle occurs error!", ErrorResp.DEF_6000))
                        }
                    } else {
                        // A server error keeps its own ErrorResp so the fail step can map its
                        // status code.
                        return@onDone DeferredObject<Any, Any, Any>().reject(ApiResponseException((resp.first as ErrorResp).error.message, resp.first as ErrorResp))
                    }
                    // Resolving with null marks success, which the always step turns into KU_LOGIN
                    // and the Success state.
                    DeferredObject<Any, Any, Any>().resolve(null)
                })
                .fail { result: Throwable ->
                    Constant.LOGGER.error("autoLogin onFail")
                    Report.addApiFailureLog("auto:" + ApiFailure.ApiMemberSignIn.getName(), result)
                    var errorMsg = ""
                    var errorCode: StatusCode? = null

                    // Only real server errors supply a code and message; for DEF_5999, DEF_6000 or
                    // any other throwable, errorCode stays null and errorMsg stays empty, which
                    // leads to the else branch below.
                    if (result is ApiResponseException && result.errorResp != null && ErrorResp.DEF_5999 != result.errorResp && ErrorResp.DEF_6000 != result.errorResp) {
                        errorCode = StatusCode.getEnum(result.errorResp!!.error.code)
                        errorMsg = result.errorResp!!.error.message

                        // Example for a default login: SC4007 becomes null and reaches
                        // autoLoginFail, which shows the default failure text; SC4016 keeps its
                        // code but shows the password-error text.
                        if (finalIsPhoneReturn.not()) { // 非 security 登入方式才調整錯誤代碼與訊息
                            if (errorCode == StatusCode.SC4007 ||
                                    errorCode == StatusCode.SC5999) {
                                errorCode = null
                            } else if (errorCode == StatusCode.SC4009 || errorCode == StatusCode.SC4016 || errorCode == StatusCode.SC5005) {
                                errorMsg = AppApplication.applicationContext.getString(R.string.ku_main_auto_login_pwdError)
                            }
                        }

                    }
                    // SC5006 keeps the original request so it can be resent with a captcha; SC1325
                    // and SC5007 pass the code and message through unchanged.
                    when (errorCode) {
                        StatusCode.SC5006 -> {
                            //let user key in captcha
                            setAutoLoginState(AutoLoginState.AutoLoginCaptcha(memberSignInReq))
                        }
                        StatusCode.SC1325 -> {
                            //show reason do not auto login
                            setAutoLoginState(AutoLoginState.AutoLoginFail(ErrorResp(errorCode.code, errorMsg)))
                        }
                        StatusCode.SC5007 -> {
                            setAutoLoginState(AutoLoginState.AutoLoginSecurity(ErrorResp(errorCode.code, errorMsg)))
                        }

                        else -> {
                            // For a security login any other code, null included, still becomes
                            // AutoLoginSecurity; for a default login it goes through
                            // autoLoginFail.
                            if (finalIsPhoneReturn) {
                                setAutoLoginState(AutoLoginState.AutoLoginSecurity(ErrorResp(errorCode?.code, errorMsg)))
                            } else {
                                autoLoginFail(errorCode, errorMsg)
                            }
                        }
                    }
                }
                .always { state, resp, result ->
                    Constant.LOGGER.debug("state name:{} value:{}", state.name, state.ordinal)
                    // Only settled promises are handled; the flag set at the start is cleared
                    // after both success and failure.
                    if (state == Promise.State.PENDING) return@always
                    when (state) {
                        Promise.State.RESOLVED -> {
                            Constant.LOGGER.info("auto login finish")
                            KuAppStateUtilKt.instance.isDoAutoLogin.set(false, "apiMemberSignIn always")

                            //登入成功 登入狀態設為true
                            Config.KU_LOGIN = true
                            // If a LoginActivity became current meanwhile, the state was reset to
                            // UnDefine, and Success is then not published, although KU_LOGIN is
                            // still set.
                            if (autoLoginState != AutoLoginState.UnDefine) {
                                setAutoLoginState(AutoLoginState.Success)
                            }
                        }
                        else -> {
                            KuAppStateUtilKt.instance.isDoAutoLogin.set(false, "apiMemberSignIn always")
                        }
                    }
                }
    }

    // 自動登入失敗，沒有代碼或訊息時使用預設的失敗訊息
    private fun autoLoginFail(statusCode: StatusCode?, message: String?) {
        // Example: a null statusCode or an empty message both yield the ku_main_auto_login_fail
        // text, while the code is kept as given, possibly null.
        val code = statusCode?.code
        Constant.LOGGER.error("autoLoginFail: code: {} msg: {}", code, message)
        var msg = message
        if (statusCode == null || message.isNullOrEmpty()) {
            msg = AppApplication.applicationContext.getString(R.string.ku_main_auto_login_fail)
        }
        setAutoLoginState(AutoLoginState.AutoLoginFail(ErrorResp(code, msg)))
    }

    @Synchronized
    fun setAutoLoginState(state: AutoLoginState) {
        // The flag is raised before the state is stored, so a later activity change can still
        // deliver this state when the current activity is not MainActivityKt.
        isAutoLoginResultPending.set(true)
        autoLoginState = state
        // When the current activity is null or another screen, nothing is delivered now; the
        // pending state waits for onCurrentActivityChange.
        onAutoLoginResultPendingChange(AppApplication.currentActivity().get())
    }

    @Synchronized
    private fun onAutoLoginResultPendingChange(newCurrentActivity: Activity?) {
        Constant.LOGGER.info("newCurrentActivity:{} , autoLoginState:{},isAutoLoginResultPending:{} ", newCurrentActivity, autoLoginState, isAutoLoginResultPending.get())
        // compareAndSet makes delivery one-shot: only a MainActivityKt clears the flag, and a
        // later activity change then finds nothing pending.
        if (newCurrentActivity is MainActivityKt && isAutoLoginResultPending.compareAndSet(true, false)) {
            newCurrentActivity.onAutoLoginState(autoLoginState)
        } else if (newCurrentActivity is LoginActivity) {
            // Reaching LoginActivity discards the stored state but leaves the flag, so if a result
            // was still pending, the next MainActivityKt receives UnDefine.
            autoLoginState = AutoLoginState.UnDefine
        }
    }


    override fun onAppForeground2Background() {
    }

    override fun onAppOnBack2Resume() {
    }

    override fun onAppOnRestore(activity: Activity) {
    }

    /**
     * Called by AppStateObserver after registration in getInstance; this is where a state set
     * while another screen was showing is delivered.
     */
    override fun onCurrentActivityChange(newCurrentActivity: Activity) {
        onAutoLoginResultPendingChange(newCurrentActivity)
    }

    override fun onAppStateChange(oldState: Int, newState: Int) {
    }

    companion object {

        /**
         * Created lazily by getInstance, which also registers it with AppStateObserver so it
         * receives activity changes.
         */
        private var autoLoginUtil: AutoLoginUtil? = null

        @JvmStatic
        fun getInstance(): AutoLoginUtil {
            if (autoLoginUtil == null) {
                val util = AutoLoginUtil()
                AppStateObserver.registerAppStateListener(util)
                autoLoginUtil = util
            }
            return autoLoginUtil ?: AutoLoginUtil()
        }

        // Property form of getInstance() for Kotlin callers; the JVM name keeps it from clashing
        // with getInstance().
        @get:JvmName("instance")
        val instance: AutoLoginUtil get() = getInstance()

        //登入方式
        const val LOGIN_STATUS_SECURITY = 1
        const val LOGIN_STATUS_DEFAULT = 2


        /**
         * Kept in the companion, so the state is shared by every AutoLoginUtil and readable
         * through getAutoLoginState without an instance.
         */
        internal var autoLoginState: AutoLoginState = AutoLoginState.UnDefine

        @JvmStatic
        fun getAutoLoginState(): AutoLoginState {
            return autoLoginState
        }


    }

    /**
     * Returns the decrypted account and password for the stored RealAccount, or null when that
     * value is empty, no auto-login profile exists for it, or decryption throws DecryptException.
     */
    fun checkDoAutoLogin(): AutoLoginLockHelper.Info? {
        val autoLoginLockHelper = AutoLoginLockHelper(AppApplication.applicationContext)
        Constant.LOGGER.info("autoLogin")
        //目前登入 AC帳號 (小寫)
        val acc = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString()).lowercase(Locale.getDefault())
        //確認有沒有可自動登入的帳號
        if (acc != "") {
            if (autoLoginLockHelper.haveLockProfileByAcc(acc)) {
                try {
                    val info = autoLoginLockHelper.getDecryptInfo(AppApplication.applicationContext, acc)
                    //info 包含 帳號/密碼
                    return info

                } catch (e: DecryptException) {
                    e.printStackTrace()
                    Constant.LOGGER.warn("Key not found.")
                    Constant.LOGGER.warn("PatternLock decrypt wrong.")
                }
            }
        }
        return null
    }
}
