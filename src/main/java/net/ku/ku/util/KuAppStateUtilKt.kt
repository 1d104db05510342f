/*
 * Tracks whether the signed-in session needs a new token and re-signs the member in without user
 * input. When the app returns from the background, onBackgroundTime compares the saved pause time
 * and token start time against the 30-minute and 11h55m limits, and either flags a re-login or
 * runs the queued UI events. A re-login goes through netWorkCheck, then a promise chain on
 * JobManager.service: an optional member-alive call, then sign-in, then success or failure
 * routing. Three periodic tasks share one scheduled executor: an online-time check, and one of
 * member-alive or KPTK polling, which cancel each other. The static context set by
 * getInstance(context) must be in place before startAutoLogin, because dialogs and loading masks
 * depend on it.
 */
package net.ku.ku.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.MemberSignInResp
import net.ku.ku.dialog.NetworkChangeDialog
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.fail
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.impl.DeferredObject

/**
 * Singleton held in the companion object; reset() drops it so the next getInstance() builds a
 * fresh instance with a new executor and empty queues.
 */
class KuAppStateUtilKt {
    /**
     * 用來做背景逾時判斷 , true : 進入背景回來需要更新 token , false: 不需要更新 token
     * 異常階段變為 true , 通常都有 log 紀錄 , 必須盡快檢查確認 !!!
     */
    val isDoAutoLogin = AutoLoginAtomicBoolean(false)

    /**
     * 背景定時檢查
     */
    private val mExecutor: ScheduledExecutorService = ExecutorsUtil.newScheduledThreadPool(4)

    /**
     * Single receiver for failures reported by the member-alive and KPTK polls; registering
     * replaces the previous listener, and while it is null those failures only stop the timers.
     */
    private var timerListener: AppTimerListener? = null

    /**
     * True while a network-wait dialog or closure is active; netWorkCheck returns early while it
     * is set. Within this file only the dialog's dismiss listener clears it, and the field is
     * internal, so other code in the module can reset it too.
     */
    internal var hasCheck: Boolean = false

    /**
     * KuAPP 標記情況 , 產生特殊操作時需要參考這個值確認
     */
    var isAppOnRestoring: Boolean = false

    /**
     * Handle of the 5-minute KPTK poll; startMemberIsAlive cancels it, so at most one of the two
     * polls runs at a time.
     */
    private var KPTKFuture: ScheduledFuture<*>? = null

    /**
     * Handle of the 30-second member-alive poll; startKTPK cancels it.
     */
    private var memberIsAliveFuture: ScheduledFuture<*>? = null

    /**
     * Handle of the 60-second online-time check started by startBackgroundCheck.
     */
    private var onlineCheckFuture: ScheduledFuture<*>? = null

    /**
     * Holds an auto-login failure when the current activity is not an AppStateEventListener, so a
     * later screen can fetch it once through getUpdateTokenErrorResp; a successful re-login clears
     * it.
     */
    private val updateTokenErrorResp = AtomicReference<ErrorResp?>(null)

    /**
     * Pending event keys in arrival order; addQueue removes a key before adding it, so each key
     * appears at most once and a re-added key moves to the tail.
     */
    private val keyQueue: Queue<String> = LinkedList()

    /**
     * Runnable for each key in keyQueue; doEvent runs and removes entries in keyQueue order.
     */
    private val queueMap = HashMap<String, Runnable?>()

    /**
     * Posts doEvent's drain to the main thread, so queued runnables run on the UI thread whatever
     * thread called doEvent.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val baseModel = BaseModel()

    /**
     * Second model built on the client from MxOkHttp.getClientByLong(); both models are passed to
     * ApiAuthorize below.
     */
    private val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())

    /**
     * The language code is read from resources once, when the instance is built, so it does not
     * follow a later locale change until reset() creates a new instance.
     */
    private var apiAuthorize = BasePresenter.ApiAuthorize(
        baseModel,
        AppApplication.applicationContext.getString(R.string.LanguageCode),
        baseModel4TP,
    )

    /**
     * Guards against running two re-login chains at once; both auto-login methods set it on entry,
     * their fail handler clears it, and their always handler clears it on RESOLVED.
     */
    val loginLock = AtomicBoolean(false)

    fun registerTimer(listener: AppTimerListener) {
        timerListener = listener
    }

    fun unregisterTimer() {
        timerListener = null
    }

    /**
     * 驗證背景時間 : 需要更新 token 時 return true , 反之 return false
     */
    fun onBackgroundTime(comeFrom: String): Boolean {
        // A stored value of 0 means no pause was recorded; the time is zeroed at the end of this
        // method, so a second call for the same return from background cannot trigger the
        // 30-minute rule again.
        val checkBackTime =
            MxSharedPreferences.getSpLong(AppApplication.applicationContext, Key.PauseTime.toString())
        val checkTime = System.currentTimeMillis()
        // Milliseconds spent in the background; 0.001 times this value converts it to seconds for
        // the 1800-second comparison.
        val checkOverTime = checkTime - checkBackTime
        Constant.LOGGER.info("checkBackTime:{} ,comeFrom:{} ", isDoAutoLogin.get(), comeFrom)
        // The branch order sets priority: an already pending re-login wins, then the 30-minute
        // pause, then the token age, and only when none applies are the queued events run.
        // Example: paused 31 minutes ago gives 1,860,000 ms, so 1860 s > 1800 flags a re-login.
        if (isDoAutoLogin.get()) {
            Constant.LOGGER.info("do update token or already do update token")
        } else if (checkBackTime != 0L && 1800 < (0.001 * checkOverTime)) {
            // 30 分鐘前進入背景 , 離開背景需更新 token
            Constant.LOGGER.info("30 minutes background update token")
            // Setting the flag also shows the loading mask when the stored context is an
            // AppStateEventListener.
            isDoAutoLogin.set(true, "30 minutes background update token")
        } else if (checkOnlineOver12(checkTime)) {
            Constant.LOGGER.info("onCheckOnlineOver12")
            isDoAutoLogin.set(true, "onCheckOnlineOver12")
        } else if (!isDoAutoLogin.get()) {
            // 不需更新 token , 直接執行佇列中的事件
            Constant.LOGGER.info("xxxxxxxx")
            // No re-login needed, so the queue is drained now; doEvent posts the work to the main
            // thread.
            doEvent()
        }

        // Pause Time 歸零
        MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.PauseTime.toString(), 0L)

        // TOKEN_STATUS is cleared on every call, so hasCheckBackgroundTime then depends only on
        // isDoAutoLogin while logged in.
        Config.TOKEN_STATUS = false

        // Callers such as checkOnBackgroundTime use the result to choose between startAutoLogin
        // and restarting the timers.
        return isDoAutoLogin.get()
    }


    /**
     * 在線時間超過 12 小時需 update token , 跳回背景當下會需要去判斷在線時間 , 其餘時間背景定時檢查
     */
    private fun checkOnlineOver12(checkTime: Long): Boolean {
        // Example: a token started 12 hours ago gives 43,200,000 ms, which is at least 42,900,000,
        // so a re-login is due; at 11 hours (39,600,000 ms) it is not.
        val tokenStartTime =
            MxSharedPreferences.getSpLong(AppApplication.applicationContext, Key.TokenStartTime.toString())

        // A missing or non-positive start time never counts as over the limit.
        if (tokenStartTime <= 0) {
            return false
        }
        // 42,900,000 毫秒 = 11 小時 55 分鐘
        return checkTime - tokenStartTime >= 42900000L

    }

    /**
     * Answers whether queued events may run right now. Logged in: only when neither TOKEN_STATUS
     * nor isDoAutoLogin is set. Logged out: false while AutoLoginUtil is in any state other than
     * UnDefine or the app is restoring; otherwise true.
     */
    fun hasCheckBackgroundTime(): Boolean {
        // 依登入狀態判斷是否可直接執行佇列中的事件
        Constant.LOGGER.error(
            "isLogin:{} isDoAutoLogin:{} TOKEN_STATUS:{}  isActivityOnRestore:{}  autoLoginState:{}",
            Config.KU_LOGIN,
            isDoAutoLogin.get(),
            Config.TOKEN_STATUS,
            isAppOnRestoring,
            AutoLoginUtil.autoLoginState,
        )
        return if (Config.KU_LOGIN) {
            !(Config.TOKEN_STATUS || isDoAutoLogin.get())
        } else {
            if (AutoLoginUtil.autoLoginState != AutoLoginState.UnDefine
                || isAppOnRestoring
            ) {
                false
            } else {
                // Side effect on the logged-out path: TOKEN_STATUS is cleared before events are
                // allowed to run.
                Config.TOKEN_STATUS = false
                true
            }
        }
    }

    /**
     * 用來監控所有背景的檢查 , 從這裡開始進入活動
     */
    fun startBackgroundCheck() {
        // Only a logged-in session is timed; a logged-out call schedules nothing.
        if (!Config.KU_LOGIN) return

        // stopBackgroundCheck cancels the future but keeps the reference, so the isCancelled test
        // lets a later call schedule a new task instead of skipping it.
        if (onlineCheckFuture == null || onlineCheckFuture!!.isCancelled()) {
            // The first run is immediate, then the task repeats 60 seconds after each run ends.
            onlineCheckFuture = mExecutor.scheduleWithFixedDelay({
                try {
                    if (Config.KU_LOGIN) {
                        val startCheckTime = System.currentTimeMillis()
                        if (checkOnlineOver12(startCheckTime)) {
                            // Login status is read again, since it can change between the two
                            // checks; if it dropped, the flag is cleared, which also hides the
                            // mask.
                            if (Config.KU_LOGIN) {
                                Constant.LOGGER.info("doOnline12ToUpdateToken")
                                isDoAutoLogin.set(true, "doOnline12ToUpdateToken")
                                // The re-login first calls stopBackgroundCheck, which cancels this
                                // task, and on success it calls startBackgroundCheck to schedule
                                // it again.
                                autoLoginForOver12Hr()
                            } else {
                                isDoAutoLogin.set(false, "doOnline12ToUpdateToken")
                            }
                        }
                    } else {
                        // Once logged out, all three periodic tasks are stopped from inside the
                        // running task.
                        stopBackgroundCheck()
                    }
                } catch (e: Exception) {
                    // Catching here matters because a periodic task that throws gets no further
                    // runs from a ScheduledExecutorService.
                    e.printStackTrace()
                }
            }, 0, 60, TimeUnit.SECONDS)
        }
    }

    /**
     * 每 30 秒檢查會員是否在線 , 並停止 KPTK 定時檢查
     */
    fun startMemberIsAlive() {
        // The member-alive poll and the KPTK poll replace each other; starting one cancels the
        // other.
        if (KPTKFuture != null) KPTKFuture!!.cancel(true)
        if (memberIsAliveFuture == null || memberIsAliveFuture!!.isCancelled()) {
            // Runs immediately, then 30 seconds after each run; offline runs skip the request but
            // keep the schedule.
            memberIsAliveFuture = mExecutor.scheduleWithFixedDelay({
                try {
                    if (Config.KU_LOGIN) {
                        if (Config.isConnected()) {
                            memberIsAliveForTimer()
                        }
                    } else {
                        stopBackgroundCheck()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 0, 30, TimeUnit.SECONDS)
        }
    }


    /**
     * Counterpart of startMemberIsAlive: it cancels the member-alive poll and runs KPTK
     * immediately, then 5 minutes after each run.
     */
    fun startKTPK() {
        if (memberIsAliveFuture != null) memberIsAliveFuture!!.cancel(true)
        if (KPTKFuture == null || KPTKFuture!!.isCancelled()) {
            KPTKFuture = mExecutor.scheduleWithFixedDelay(
                {
                    try {
                        if (Config.KU_LOGIN) {
                            if (Config.isConnected()) {
                                KPTK()
                            }
                        } else {
                            stopBackgroundCheck()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                0,
                5,
                TimeUnit.MINUTES
            )
        }
    }

    /**
     * Cancels with interrupt but keeps the references, which the start methods rely on through
     * isCancelled to reschedule later.
     */
    fun stopBackgroundCheck() {
        if (memberIsAliveFuture != null) {
            memberIsAliveFuture!!.cancel(true)
        }
        if (KPTKFuture != null) {
            KPTKFuture!!.cancel(true)
        }
        if (onlineCheckFuture != null) {
            onlineCheckFuture!!.cancel(true)
        }
    }

    /**
     * The flag is set before the network check, so the loading mask shows and
     * hasCheckBackgroundTime holds queued events back until the re-login ends.
     */
    fun startAutoLogin() {
        isDoAutoLogin.set(true, "startAutoLogin")
        netWorkCheck {
            if (Config.KU_LOGIN) {
                autoLoginForOneTask()
            } else {
                isDoAutoLogin.set(false, "startAutoLogin#1")
            }
        }
    }

    /**
     * Synchronized on the instance, so two callers cannot both pass the hasCheck test and open two
     * network-wait dialogs.
     */
    @Synchronized
    private fun netWorkCheck(listener: () -> Unit) {
        // Early exit when a check is already pending, when no context was given through
        // getInstance(context), or when logged out; the flag is cleared in every such case, hiding
        // the mask.
        if (hasCheck || mCtx == null || !Config.KU_LOGIN) {
            Constant.LOGGER.debug("hasCheck:" + hasCheck + " , mCtx:" + (mCtx == null) + " , !Config.KU_LOGIN:" + !Config.KU_LOGIN)
            isDoAutoLogin.set(false, "netWorkCheck A")

            return
        }

        // When connected, the listener runs right away on the caller's thread.
        if (Config.isConnected()) {
            listener()
        } else {
            // For the web view screen a closure handles the wait instead of a dialog; it receives
            // the listener and this instance, and hasCheck stays set to block further checks.
            if (mCtx is NewWebViewActivity) {
                val netWorkCheck = KuAppStateUtilNetWorkCheckClosure(listener, this)
                netWorkCheck.start()
                hasCheck = true
            } else {
                // listenerRan records that the dialog's own callback already ran the listener, so
                // dismissing the dialog will not run it a second time.
                val listenerRan = AtomicBoolean(false)

                mCtx ?: return

                // Pressing through the dialog runs the listener and records that it ran, so the
                // dismiss handler below does not run it again.
                val dialog = NetworkChangeDialog(mCtx!!, NetworkChangeDialog.DialogListener {
                    listenerRan.set(true)
                    listener()
                })

                // On dismissal: if connected and the listener has not run, it runs now; if still
                // offline, autoLoginFail(null, "") reports the generic auto-login failure text.
                dialog.setOnDismissListener { dialog1 ->
                    hasCheck = false
                    if (Config.isConnected()) {
                        if (listenerRan.get()) {
                            Constant.LOGGER.debug("netWorkEvent has been call in timer.")
                        } else listener()
                    } else autoLoginFail(null, "")
                }

                try {
                    // Shows the dialog only when no other check claimed hasCheck first; if show()
                    // throws, the flag is cleared so the mask hides and queued events are no
                    // longer held back.
                    if (!hasCheck) {
                        dialog.show()
                        hasCheck = true
                    }
                } catch (e: Exception) {
                    isDoAutoLogin.set(false, "netWorkCheck C")
                    Constant.LOGGER.error("error: {}", e.message)
                }
            }
        }
    }

    /**
     * 自動登入失敗時的錯誤處理管理
     */
    private fun autoLoginFail(statusCode: StatusCode?, message: String?) {

        // The flag is cleared first, which hides the loading mask before the error is shown.
        isDoAutoLogin.set(false, "autoLoginFail")

        Constant.LOGGER.error("autoLoginFail: code: {} msg: {}", statusCode?.code, message)
        // Example: autoLoginFail(SC4002, ban text) passes the ban text through, while a null code
        // or an empty message, as in autoLoginFail(null, ""), falls back to the
        // ku_main_auto_login_fail string.
        val temp: String =
            if (statusCode == null || message == null || "" == message) {
                AppApplication.applicationContext.getString(R.string.ku_main_auto_login_fail)
            } else {
                message
            }
        val activity = AppApplication.currentActivity().get()
        val errorResp = ErrorResp(statusCode?.code, temp)
        // The error goes straight to the foreground activity if it can take it; otherwise it is
        // stored for getUpdateTokenErrorResp.
        if (activity is AppStateEventListener) {
            activity.updateTokenFail(errorResp)
        } else {
            updateTokenErrorResp.set(errorResp)
        }

    }


    /**
     * 其他API 自動登入流程封裝用
     */
    private fun autoLoginForOneTask() {
        // The lock is checked and then set in two steps; a chain that is already running makes
        // this call return without doing anything.
        if (loginLock.get()) return

        loginLock.set(true)

        // Steps run on JobManager.service threads, off the main thread.
        val dm = DefaultDeferredManager(JobManager.service)

        // All timers stop before any network call, so the polls cannot report errors against the
        // old token during the re-login.
        dm.`when`<Promise.State> {
            stopBackgroundCheck()
            if (Config.KU_LOGIN) Promise.State.RESOLVED else Promise.State.REJECTED
        }.then<Promise.State?, ErrorResp?> {
            // memberIsAlive
            apiAuthorize.ApiMemberIsAlive()
        }.then<ErrorResp?, Any?, Any?> next@{ memberIsAliveErrorResp ->
            var token = false
            // token becomes true only when the alive check passed, with a null error or SC4000,
            // and the session is still marked logged in; SC4007, SC4010 and SC5999 are
            // additionally reported as API failures.
            var message: String? = null

            if (memberIsAliveErrorResp == null) {
                token = Config.KU_LOGIN
            } else {
                when (StatusCode.getEnum(memberIsAliveErrorResp.error.code)) {
                    StatusCode.SC4000 -> {
                        token = Config.KU_LOGIN
                    }

                    StatusCode.SC4007, StatusCode.SC4010, StatusCode.SC5999 -> {
                        val errMsg =
                            ApiFailure.ApiMemberIsAlive.getName()
                        Report.addApiFailureLog(
                            errMsg,
                            memberIsAliveErrorResp.error.message
                        )
                        message = memberIsAliveErrorResp.error.message
                    }

                    else -> {
                        message = memberIsAliveErrorResp.error.message
                    }
                }
            }

            // Sign-in needs both an alive session and saved credentials from checkDoAutoLogin;
            // otherwise the chain is rejected with the alive-check error, or with DEF_6004 when
            // there was none.
            if (token) {
                val info = AutoLoginUtil.instance.checkDoAutoLogin()
                if (info != null) {
                    // memberSignIn
                    return@next apiAuthorize
                        .ApiMemberSignIn(
                            MemberSignInReq(
                                info.acc,
                                info.pwd,
                                "",
                                MxSharedPreferences.getSpString(
                                    AppApplication.applicationContext,
                                    Key.GUID.toString()
                                ),
                                2
                            )
                        )
                }
            }

            // A null message becomes an empty string, and autoLoginFail later treats an empty
            // string as a request for the generic failure text.
            message = if (message == null || "" == message) "" else message

            return@next DeferredObject<Any?, Any?, Any?>()
                .reject(
                    ApiResponseException(
                        message, memberIsAliveErrorResp ?: ErrorResp.DEF_6004
                    )
                )
        }.then<MxResponse<ErrorResp?, MemberSignInResp?>, MemberSignInResp?> { t ->

            var apiResponseException: ApiResponseException? = null

            // The sign-in result pair carries a server error in first or a response in second. A
            // response resolves the chain with null. No error and no response gives DEF_5999. An
            // exception while reading gives DEF_6000. Every rejection is reported with an "auto:"
            // prefix.
            if (t.first != null) {
                apiResponseException =
                    ApiResponseException(t.first!!.error.message, t.first!!)
            } else {
                try {
                    if (null != t.second) {
                        return@then DeferredObject<MemberSignInResp?, Any?, Any?>()
                            .resolve(null)
                    }
                } catch (e: Throwable) {
                    apiResponseException = ApiResponseException(
                        "Response handle occurs error!",
                        ErrorResp.DEF_6000
                    )
                }
            }

            if (apiResponseException == null) {
                apiResponseException = ApiResponseException(
                    "Response is not as expected!",
                    ErrorResp.DEF_5999
                )
            }

            Report.addApiFailureLog(
                "auto:" + ApiFailure.ApiMemberSignIn.getName(),
                apiResponseException
            )

            return@then DeferredObject<MemberSignInResp?, Any?, Any?>()
                .reject(apiResponseException)
        }.fail<Throwable> { e ->
            Constant.LOGGER.error("MemberSignIn onFail")
            // Releasing the lock here allows a later retry; the always handler below releases it
            // only on success.
            loginLock.set(false)

            var statusCode: StatusCode? = null
            var message = ""

            // Only a real server error yields a status code; DEF_5999 and DEF_6000 leave the code
            // null and the message empty. SC4007 and SC5999 keep their message but no code, so the
            // error text shown is the server's message. Example: SC4009 keeps its code and has its
            // message replaced by the password-error string.
            if (e is ApiResponseException) {
                val errorResp = e.errorResp
                if (errorResp != null
                    && ErrorResp.DEF_5999 != errorResp
                    && ErrorResp.DEF_6000 != errorResp
                ) {
                    val code = StatusCode.getEnum(errorResp.error.code)
                    message = errorResp.error.message
                    if (code != StatusCode.SC4007 &&
                        code != StatusCode.SC5999
                    ) {
                        if (code == StatusCode.SC4009) {
                            message = AppApplication.applicationContext.getString(R.string.ku_main_auto_login_pwdError)
                        }
                        statusCode = code
                    }
                }
            }

            // Routing: SC4002 gets the ban text, SC5006 moves AutoLoginUtil to the captcha state
            // with a rebuilt sign-in request when credentials exist, SC1325 and SC5007 move it to
            // the fail and security states, and every other case, including a null code, goes to
            // autoLoginFail.
            val instance = AutoLoginUtil.instance
            when (statusCode) {
                StatusCode.SC4002 -> {
                    message = AppApplication.applicationContext.getString(R.string.ku_main_ban)
                    autoLoginFail(statusCode, message)
                }
                StatusCode.SC5006 -> {
                    val info = instance.checkDoAutoLogin()
                    if (info != null) {
                        instance.setAutoLoginState(AutoLoginState.AutoLoginCaptcha(
                            MemberSignInReq(
                                info.acc,
                                info.pwd,
                                "",
                                MxSharedPreferences.getSpString(
                                    AppApplication.applicationContext,
                                    Key.GUID.toString()
                                ),
                                2
                            )
                        ))
                    }
                }

                StatusCode.SC1325 -> {
                    instance.setAutoLoginState(AutoLoginState.AutoLoginFail(
                        ErrorResp(statusCode.code, message)
                    ))
                }

                StatusCode.SC5007 -> {
                    instance.setAutoLoginState(AutoLoginState.AutoLoginSecurity(
                        ErrorResp(statusCode.code, message)
                    ))
                }
                else -> {
                    autoLoginFail(statusCode, message)
                }
            }
        }
            .always { state, _, _ ->
                Constant.LOGGER.debug("state name:{} value:{}", state.name, state.ordinal)
                // Runs on both outcomes; only RESOLVED does the success work. The flag is cleared
                // before the activity is notified, because defaultSuccess starts KPTK only when
                // the flag is false.
                if (Promise.State.PENDING == state) return@always

                if (Promise.State.RESOLVED == state) {
                    Constant.LOGGER.info("auto login finish, timer Start")

                    isDoAutoLogin.set(false, "auto login finish, timer Start")

                    loginLock.set(false)

                    startBackgroundCheck()

                    Config.KU_LOGIN = true

                    updateTokenErrorResp.set(null)

                    AppApplication.currentActivity().get()?.let { a ->
                        (a as? AppStateEventListener)
                            ?.success()
                            ?: defaultSuccess()
                    }

                    // Events held back during the re-login run last, after the session state is
                    // restored.
                    doEvent()
                }
            }
    }

    /**
     * 其他API 自動登入流程封裝用 (在線時間12小時)
     */
    private fun autoLoginForOver12Hr() {

        // Shares loginLock with autoLoginForOneTask, so while either chain runs, a call to the
        // other returns at once.
        if (loginLock.get()) return

        loginLock.set(true)

        // Unlike autoLoginForOneTask, this chain skips the member-alive call and signs in
        // directly, and its fail handler has no SC4002 case, so a ban goes to autoLoginFail with
        // the server message.
        Constant.LOGGER.debug("autoLoginForOver12Hr...")

        val dm = DefaultDeferredManager(JobManager.service)
        dm.`when`<Promise.State> {
            stopBackgroundCheck()
            if (Config.KU_LOGIN) Promise.State.RESOLVED else Promise.State.REJECTED
        }
            .then<Promise.State?, MemberSignInResp?> { state ->
                val info = AutoLoginUtil.instance.checkDoAutoLogin()
                // Without saved credentials the chain is rejected with DEF_6004 and an empty
                // message, which the fail handler passes on to autoLoginFail.
                return@then if (info != null) {
                    // MemberSignIn
                    apiAuthorize.ApiMemberSignIn(
                        MemberSignInReq(
                            info.acc,
                            info.pwd,
                            "",
                            MxSharedPreferences.getSpString(
                                AppApplication.applicationContext,
                                Key.GUID.toString()
                            ),
                            2
                        )
                    )
                } else {
                    // reject
                    val errorResp = ApiResponseException(
                        "",
                        ErrorResp.DEF_6004
                    )
                    DeferredObject<MemberSignInResp?, Any?, Any?>()
                        .reject(errorResp)
                }
            }
            .then<MxResponse<ErrorResp?, MemberSignInResp?>, MemberSignInResp?> { t ->

                var apiResponseException: ApiResponseException? = null

                // Same result handling as the other chain: a server error, a resolved null on
                // response, DEF_6000 on a read exception, or DEF_5999 when the response is absent.
                if (t.first != null) {
                    apiResponseException =
                        ApiResponseException(t.first!!.error.message, t.first!!)
                } else {
                    try {
                        if (null != t.second) {
                            return@then DeferredObject<MemberSignInResp?, Any?, Any?>()
                                .resolve(null)
                        }
                    } catch (e: Throwable) {
                        // Response 資料處理發生例外
                        apiResponseException = ApiResponseException(
                            "Response handle occurs error!",
                            ErrorResp.DEF_6000
                        )
                    }
                }

                if (apiResponseException == null) {
                    apiResponseException = ApiResponseException(
                        "Response is not as expected!",
                        ErrorResp.DEF_5999
                    )
                }

                Report.addApiFailureLog(
                    "auto:" + ApiFailure.ApiMemberSignIn.getName(),
                    apiResponseException
                )

                return@then DeferredObject<MemberSignInResp?, Any?, Any?>()
                    .reject(apiResponseException)
            }
            .fail<Throwable> { e ->
                Constant.LOGGER.error("MemberSignIn onFail")
                loginLock.set(false)

                var statusCode: StatusCode? = null
                var message = ""

                // Same status filtering as autoLoginForOneTask: placeholder errors and
                // SC4007/SC5999 leave the code null, and SC4009 swaps in the password-error text.
                if (e is ApiResponseException) {
                    val errorResp = e.errorResp
                    if (errorResp != null
                        && ErrorResp.DEF_5999 != errorResp
                        && ErrorResp.DEF_6000 != errorResp
                    ) {
                        val code = StatusCode.getEnum(errorResp.error.code)
                        message = errorResp.error.message
                        if (code != StatusCode.SC4007 &&
                            code != StatusCode.SC5999
                        ) {
                            if (code == StatusCode.SC4009) {
                                message = AppApplication.applicationContext.getString(R.string.ku_main_auto_login_pwdError)
                            }
                            statusCode = code
                        }
                    }
                }
                val instance = AutoLoginUtil.instance
                when (statusCode) {
                    StatusCode.SC5006 -> {
                        val info = instance.checkDoAutoLogin()
                        if (info != null) {
                            instance.setAutoLoginState(AutoLoginState.AutoLoginCaptcha(
                                MemberSignInReq(
                                    info.acc,
                                    info.pwd,
                                    "",
                                    MxSharedPreferences.getSpString(
                                        AppApplication.applicationContext,
                                        Key.GUID.toString()
                                    ),
                                    2
                                )
                            ))
                        }
                    }

                    StatusCode.SC1325 -> {
                        instance.setAutoLoginState(AutoLoginState.AutoLoginFail(
                            ErrorResp(statusCode.code, message)
                        ))
                    }

                    StatusCode.SC5007 -> {
                        instance.setAutoLoginState(AutoLoginState.AutoLoginSecurity(
                            ErrorResp(statusCode.code, message)
                        ))
                    }

                    else -> {
                        autoLoginFail(statusCode, message)
                    }
                }
            }
            .always { state, _, _ ->
                Constant.LOGGER.debug("state name:{} value:{}", state.name, state.ordinal)
                // Success path identical to autoLoginForOneTask: clear the flag, release the lock,
                // restart the online check, mark the user logged in, drop any stored error, notify
                // and drain the queue.
                if (Promise.State.PENDING == state) return@always

                if (Promise.State.RESOLVED == state) {
                    Constant.LOGGER.info("auto login finish, timer Start")

                    isDoAutoLogin.set(false, "auto login finish, timer Start")

                    loginLock.set(false)

                    startBackgroundCheck()

                    Config.KU_LOGIN = true

                    updateTokenErrorResp.set(null)

                    AppApplication.currentActivity().get()?.let { a ->
                        (a as? AppStateEventListener)
                            ?.success()
                            ?: defaultSuccess()
                    }

                    doEvent()
                }
            }
    }


    /**
     * A null response means the member is still alive and nothing happens. Every non-null
     * response, whatever its code, stops all timers and is passed to timerListener. A transport
     * failure is only logged, and the poll keeps running.
     */
    private fun memberIsAliveForTimer() {
        apiAuthorize.ApiMemberIsAlive().done { resp ->
            if (resp != null) {
                when (StatusCode.getEnum(resp.error.code)) {
                    StatusCode.SC4007 -> {
                        Constant.LOGGER.error("memberIsAlive : closeTimer")
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4008 -> {
                        Constant.LOGGER.error("memberIsAlive : closeTimer")
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4010 -> {
                        Constant.LOGGER.error("memberIsAlive : closeTimer")
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4012 -> {
                        Constant.LOGGER.error("memberIsAlive : closeTimer")
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    else -> {
                        Constant.LOGGER.error("memberIsAlive : closeTimer")
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }
                }
            }
        }.fail { e: Throwable ->
            Report.addApiFailureLog(ApiFailure.ApiMemberIsAlive.getName(), e)
        }
    }


    /**
     * The listed codes stop all timers and notify timerListener; SC5999 is only logged, and
     * polling continues. Codes not listed are ignored, as is a null response.
     */
    private fun KPTK() {
        apiAuthorize.ApiKPTK().done { resp ->
            if (resp != null) {
                when (StatusCode.getEnum(resp.error.code)) {
                    StatusCode.SC4000 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4001 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4002 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4004 ->{
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }
                    StatusCode.SC4007 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4008 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4010 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4012 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC4014 -> {
                        stopBackgroundCheck()
                        timerListener?.memberIsAliveError(resp)
                    }

                    StatusCode.SC5999 -> {
                        val errMsg =
                            ApiFailure.ApiKPTK.getName()
                        Report.addApiFailureLog(
                            errMsg,
                            ApiResponseException(resp.error.message, resp)
                        )
                    }

                    else -> {}
                }
            }
        }.fail { e: Throwable ->
            val errMsg =
                ApiFailure.ApiKPTK.getName()
            Report.addApiFailureLog(errMsg, e)
        }
    }

    /**
     * Key is the class's simple name, an underscore and the action, so a class named MainActivity
     * with action "refresh" gives "MainActivity_refresh". Adding the same key again replaces the
     * runnable and moves the key to the back, and the queue is drained immediately when
     * hasCheckBackgroundTime allows.
     */
    @Synchronized
    fun addQueue(
        event: Runnable, cls: Class<*>,
        action: String
    ) {
        val key = cls.simpleName + "_" + action
        Constant.LOGGER.info("call addQueue key: {}", key)
        keyQueue.remove(key)
        // LinkedList.add returns true, so the map entry is always written.
        if (keyQueue.add(key)) {
            queueMap.put(key, event)
        }

        if (hasCheckBackgroundTime()) {
            Constant.LOGGER.error("doEvent")
            doEvent()
        }
    }

    /**
     * Drops every pending event without running it; doEvent also calls it after draining.
     */
    fun clearQueue() {
        Constant.LOGGER.info("call clearQueue: {}, {}", keyQueue.size, queueMap.size)

        keyQueue.clear()
        queueMap.clear()

        Constant.LOGGER.info("end clearQueue: {}, {}", keyQueue.size, queueMap.size)
    }

    fun removeQueue(cls: Class<*>) {
        val clsName = cls.simpleName
        Constant.LOGGER.info(
            "call removeQueue: {}, {}, {}",
            clsName,
            keyQueue.size,
            queueMap.size
        )
        // The loop walks a copy of the map, so removing from queueMap does not break the
        // iteration. The match is a substring test: removing class "Main" also removes
        // "MainActivity_refresh".
        for ((key) in HashMap(queueMap)) {
            if (key.contains(clsName)) {
                queueMap.remove(key)
                keyQueue.remove(key)
            }
        }

        Constant.LOGGER.info(
            "end removeQueue: {}, {}, {}",
            clsName,
            keyQueue.size,
            queueMap.size
        )
    }

    /**
     * The lock only covers posting; the drain runs later on the main thread. Keys with no map
     * entry are skipped. An exception from a runnable stops the loop, and the following clearQueue
     * drops the events still waiting.
     */
    @Synchronized
    fun doEvent() {
        mHandler.post {
            Constant.LOGGER.info("call doEvent: {}, {}", keyQueue.size, queueMap.size)
            try {
                while (keyQueue.size > 0) {
                    // poll returns null only on an empty queue; the break is a guard for that
                    // case.
                    val key = keyQueue.poll()
                    if (key != null) {
                        if (queueMap.containsKey(key)) {
                            val event = queueMap[key]
                            event?.run()
                            queueMap.remove(key)
                        }
                    } else {
                        break
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.error("doEvent Error: ", e)
            }
            Constant.LOGGER.info("end doEvent: {}, {}", keyQueue.size, queueMap.size)
            clearQueue()
        }
    }


    /**
     * Wraps an AtomicBoolean so each write is logged with its reason and mirrored in the loading
     * mask of the stored context. Because set is declared as an operator, index syntax such as
     * isDoAutoLogin[true] = "reason" also works.
     */
    open class AutoLoginAtomicBoolean(b: Boolean) {

        private val atomicBoolean = AtomicBoolean(false)

        init {
            atomicBoolean.set(b)
        }

        operator fun set(b: Boolean, from: String) {
            Constant.LOGGER.error("check AutoLoginAtomicBoolean $b, $from")
            // The mask is shown or hidden on every write, even when the value does not change, and
            // only when the stored context implements AppStateEventListener.
            if (mCtx is AppStateEventListener) {

                val listener = mCtx as AppStateEventListener

                if (b) {
                    listener.showAppStateEventLoadingMask()
                } else {
                    listener.hideAppStateEventLoadingMask()
                }
            }

            atomicBoolean.set(b)
        }

        fun get(): Boolean {
            return atomicBoolean.get()
        }
    }

    /**
     * Requires the login flag plus both cached pieces in KuCache: logged-in info and the app
     * competence config.
     */
    fun hasLoginRequireData() =
        Config.KU_LOGIN && KuCache.getInstance().checkHasLoggedInInfo() && KuCache.getInstance()
            .checkHasCompetenceAppConfig()

    /**
     * Runs onSuccess at once when the data is present. It returns without running it when the
     * force-logout dialog is showing, or when logged out and auto-login has not reached Success.
     * Otherwise it polls on JobManager.service until the data appears.
     */
    fun checkLoginRequireData(onSuccess: Runnable) {

        Constant.LOGGER.debug("checkLoginRequireData:{},Config.KU_LOGIN:{},autoLoginState:{}",hasLoginRequireData(),Config.KU_LOGIN,AutoLoginUtil.autoLoginState)

        if (hasLoginRequireData()) {
            try {
                onSuccess.run()
            } catch (error: Throwable) {
                Constant.LOGGER.warn("error.{}" , error.message)
            }
            return
        }

        if ( KuDialogHelper.isForceLogoutDialogShowing) {
            Constant.LOGGER.debug("forceLogoutDialogShowing")
            return
        }

        if( !Config.KU_LOGIN && AutoLoginUtil.autoLoginState != AutoLoginState.Success ){
            Constant.LOGGER.debug("AutoLoginState block")
            return
        }

        JobManager.service.execute {

            Constant.LOGGER.debug("checkLoginRequireData: do:" )

            // 每秒檢查一次 , 直到取得登入所需資料或強制登出視窗出現
            var i = 0

            // Do-while, so at least one pass. Each pass shows the mask and sets NoUserData while
            // data is missing, then sleeps one second. Example: data arriving 2.5 s in is seen
            // after the third sleep, ending with i = 3.
            do{
                if ( KuDialogHelper.isForceLogoutDialogShowing) {
                    Constant.LOGGER.debug("checkLoginRequireData: forceLogoutShowing")
                    break
                }
                i++

                (mCtx as? AppStateEventListener)?.showAppStateEventLoadingMask()

                if ( !hasLoginRequireData()) {
                    AutoLoginUtil.instance.setAutoLoginState(AutoLoginState.NoUserData)
                }

                try {
                    // An interrupted sleep is ignored and polling continues.
                    Thread.sleep(1000)
                } catch ( e: java.lang.Exception) {}
            }
            while ( !hasLoginRequireData())

            Constant.LOGGER.debug("checkLoginRequireData: done" )
            // The loading dialog is dismissed on both exits: data found, or force logout shown.
            KuDialogHelper.dismissLoadingDialog()

            // Checked again because the loop can also end through the force-logout break;
            // onSuccess then runs on the worker thread, not the main thread.
            val has = hasLoginRequireData()

            Constant.LOGGER.debug("checkLoginRequireData:{} i:{}", has, i)

            if (has) {
                try {
                    onSuccess.run()
                } catch (error: Throwable) {
                    Constant.LOGGER.warn("error.{}" , error.message)
                }
            }
        }
    }

    /**
     * Ignored when logged out or when the activity is finishing or destroyed. A due re-login
     * starts auto-login; otherwise the online check restarts and KPTK polling replaces the
     * member-alive poll.
     */
    fun checkOnBackgroundTime(a:Activity){

        if(!Config.KU_LOGIN || a.isFinishing || a.isDestroyed)return

        //判斷背景時間
        if (onBackgroundTime("KuAppStateUtilKt")) {
            startAutoLogin()
        } else {
            startBackgroundCheck()
            startKTPK()
        }

    }

    /**
     * Success fallback for activities that do not implement AppStateEventListener: it resumes KPTK
     * polling only when logged in and no re-login is pending.
     */
    private fun defaultSuccess(){
        if(Config.KU_LOGIN && !isDoAutoLogin.get()) {
            startKTPK()
        }
    }

    /**
     * getAndSet(null) hands out the stored error once; a second call returns null until another
     * failure is stored.
     */
    fun getUpdateTokenErrorResp() = updateTokenErrorResp.getAndSet(null)

    /**
     * Implemented by screens that react to re-login results; the two mask methods default to
     * no-ops, so an implementer may ignore the loading state.
     */
    interface AppStateEventListener {

        fun updateTokenFail(errorResp: ErrorResp?)

        fun showAppStateEventLoadingMask(){

        }

        fun hideAppStateEventLoadingMask(){

        }

        fun success()

        fun checkOnBackgroundTime()
    }

    /**
     * Receives the error response whenever a poll stops the timers.
     */
    interface AppTimerListener {
        fun memberIsAliveError(errorResp: ErrorResp)
    }

    companion object {

        /**
         * Created on the first getInstance call and set back to null by reset.
         */
        private var kuAppStateUtil: KuAppStateUtilKt? = null

        /**
         * Last context passed to getInstance(context); netWorkCheck builds its dialog on it and
         * the flag wrapper uses it for the mask, so it stays in effect until another context
         * replaces it.
         */
        private var mCtx: Context? = null

        @JvmStatic
        fun getInstance(context: Context): KuAppStateUtilKt {
            // Every call with a context replaces the stored one, even when the instance already
            // exists.
            mCtx = context
            return getInstance()
        }

        @JvmStatic
        fun getInstance(): KuAppStateUtilKt {
            if (kuAppStateUtil == null) {
                kuAppStateUtil = KuAppStateUtilKt()
            }
            return kuAppStateUtil!!
        }

        // Property form of getInstance() for Kotlin callers; the JVM name keeps it from clashing
        // with getInstance().
        @get:JvmName("instance")
        val instance: KuAppStateUtilKt get() = getInstance()
    }

    /**
     * Shuts down this instance's executor and clears the singleton; code that still holds this
     * instance cannot schedule new work, because a shut-down executor rejects new tasks.
     */
    fun reset(){
        mExecutor.shutdown()
        kuAppStateUtil = null
    }


}
