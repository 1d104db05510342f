/*
 * Drives the login into the embedded SM module for one game. initUtil must run first to build the
 * loading dialog and the exit confirmation. doLogin then checks the cached deposit state and asks
 * the server whether this client may connect, and only after that fetches forward-game info, whose
 * result goes to activity-side closures. getAccountInfo merges that response with cached member
 * data. onEvent2Master answers events sent back from the module, throttling two of them through
 * timestamps held in the companion object and so shared by every instance.
 */
package net.ku.ku.module.sm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.update.StartActivity
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.base.CrashHandlerKt
import net.ku.ku.data.api.request.GetForwardGameInfoReq
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.appstate.AppStateObserver
import net.ku.ku.module.lg.data.GetForwardGameInfoResp
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDragFloatButton
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.RsAction
import net.ku.ku.value.StatusCode
import net.ku.sm.data.AccountInfo
import net.ku.sm.data.ProjectSite
import net.ku.sm.data.SmHosts
import net.ku.sm.util.login.BaseSMLoginUtil
import net.ku.sm.util.login.SmMasterEvent

class SMLoginUtil(val currentGame: Game) : BaseSMLoginUtil() {

    /**
     * Forward-game response; while it is null, getAccountInfo falls back to KuCache for member,
     * nickname and level.
     */
    internal var data: GetForwardGameInfoResp? = null
    /**
     * Set only by initUtil; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    private val apiGame: BasePresenter.ApiGame by lazy { BasePresenter.ApiGame(BaseModel(MxOkHttp.getClientByLong())) }
    private val apiCommon: BasePresenter.ApiCommon by lazy { BasePresenter.ApiCommon(BaseModel()) }
    /**
     * Swapped atomically; the default holder has no callback and hasDone true, so notifySmHostCb
     * ignores it.
     */
    private val smHostsCb = AtomicReference(SmHostCb())
    /**
     * Built in initUtil; leaveMsgIsShow and the floating exit button both need it to exist.
     */
    private lateinit var checkExitDialog: ConfirmDialog

    override fun getAccountInfo(): AccountInfo {
        // Maps the cached status to the account flag: 4 gives 1, 5 gives 2, any other value gives
        // 0.
        val isTestAccount = KuCache.getInstance().memberStatus.let { ms ->
            if (ms == 4) 1 else if (ms == 5) 2 else 0
        }
        // getSite() is passed positionally, as the third constructor argument.
        return AccountInfo(
            member = data?.gameAccountID ?: KuCache.getInstance().accountID,
            nickName = data?.nickName ?: KuCache.getInstance().nickName,
            getSite(),
            level = data?.memberLevel ?: KuCache.getInstance().levelType,
            showFreePoint = true,
            memberStatus = isTestAccount,
            projectSite = ProjectSite.Product,
            freeCoinType = 2
        )
    }

    private fun getSite(): Int {
        return 20
    }

    override fun isProduction(): Boolean {
        return true
    }

    override fun initUtil(context: Context) {
        mContext = context
        this.isLoginDone = false
        // The exit button's listener reads checkExitDialog, which is assigned below; this works
        // because it is only read when the button is clicked.
        this.dialog = SMLoginUtilInitUtilClosure(context).apply {
            setContentView(R.layout.sm_layout_smart_line)

            // load loading
            val assetUrl = Uri.Builder()
                .scheme("file")
                .appendPath("android_asset")
                .appendPath("smart_loading")
                .appendPath("k_loading.html")
                .toString()
            // The URL points into the app's bundled android_asset folder.
            findViewById<KWebView>(R.id.kWebLoading)?.loadUrl(assetUrl)

            findViewById<KuDragFloatButton>(R.id.btnFloatExit)?.apply {
                setOnClickListener {
                    checkExitDialog.show()
                }
            }
        }

        checkExitDialog = ConfirmDialog(mContext, mContext.getString(R.string.dialog_check_exit)) {
            // The dismiss listener is cleared first, so confirming exit skips it; it runs only
            // when the dialog is dismissed some other way.
            checkExitDialog.setDismissListener(null)
            checkExitDialog.dismiss()
            L.closeSM()
        }.apply {
            setDismissListener {
                L.checkAndShowMessage()
            }
        }
    }

    override fun leaveMsgIsShow(): Boolean {
        // Throws if initUtil has not run, because checkExitDialog is lateinit.
        return checkExitDialog.dialog.isShowing
    }

    override fun <T : Activity> doLogin(presenter: ActivityPresenter<T>) {
        // A null value means the cache is missing, so login stops and the app is restarted
        // instead.
        val isFirstDeposit = KuCache.getInstance().isDepositSuccessedOrNull

        // 0.檢查
        if (isFirstDeposit == null) {
            with(SimpleMessageDialog(mContext)) {
                setDialogValue(mContext.getString(R.string.system_error_by_no_cache), true)
                setListener {
                    val intent = Intent(AppApplication.applicationContext, StartActivity::class.java)
                    // NEW_TASK is required when starting from the application context, and
                    // CLEAR_TASK drops the existing back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    AppApplication.applicationContext.startActivity(intent)
                }
                this.show()
            }
            return
        }

        // 1. 檢測是否允許訪問
        apiCommon.ApiCheckClientIPAddressIsAllowAccess().done {
            // 2.根據API資訊發送API
            if (it.first != null && (StatusCode.getEnum(it.first!!.error.code) == StatusCode.SC4000 ||
                        StatusCode.getEnum(it.first!!.error.code) == StatusCode.SC4002 ||
                        StatusCode.getEnum(it.first!!.error.code) == StatusCode.SC4001 ||
                        StatusCode.getEnum(it.first!!.error.code) == StatusCode.SC4014)
            ) {
                // Only these four status codes stop the login here; a null first element, or any
                // other code, goes on to callLoginApi.
                KuHelper.onApiStatusCode(it.first, presenter.activity())
            } else {
                callLoginApi(presenter, isFirstDeposit)
            }
        }.fail {
            // If the access check itself fails, that is handled on the activity side, and no login
            // call is made.
            presenter.activityCall(SMLoginUtilDoLoginClosure3x1(presenter, this))
        }
    }

    private fun <T : Activity> callLoginApi(
        presenter: ActivityPresenter<T>, isFirstDeposit: Boolean
    ) {
        // The request always uses CoolInLive's game type and sub type, whatever currentGame is.
        apiGame.ApiGetForwardGameInfo(
            GetForwardGameInfoReq(
                Game.CoolInLive.platform.gameType, Game.CoolInLive.subGameType
            )
        ).done {
            presenter.activityCall(SMLoginUtilCallLoginApiClosure1x1(it, presenter, this, isFirstDeposit))
        }.fail {
            presenter.activityCall(SMLoginUtilCallLoginApiClosure2x1(presenter, this))
        }
    }

    fun smHosts(callback: (SmHosts) -> Unit) {
        val rs = KURs.getInstance(AppApplication.applicationContext)
        val request = rs.mAction.urlListReq
        // Logs the action name and the first element of the request pair at error level.
        Constant.LOGGER.error("call ws action: " + RsAction.UrlList.action + ", sn: " + request.first)
        rs.execute(
            request,
            SMLoginUtilSmHostsClosure(callback)
        )
    }

    @Synchronized
    fun notifySmHostCb(smHosts: SmHosts) {
        // A holder with hasDone true is skipped; a callback fires only through a holder whose
        // hasDone is false.
        if (smHostsCb.get().hasDone) {
            return
        }
        smHostsCb.get().callback?.let {
            try {
                it.invoke(smHosts)
            } catch (e: Throwable) {
                // An exception thrown by the callback is logged, so the holder below is still
                // reset.
                Constant.LOGGER.warn("error", e)
            }
        }
        // After a callback runs, the default holder is restored, so each registered callback fires
        // at most once.
        smHostsCb.set(SmHostCb())
    }

    /**
     * Whatever way the message dialog is acknowledged, its listener closes the module.
     */
    internal fun showCloseSMMsg(context: Context, msg: String?) {
        val view = SimpleMessageDialog(context)
        view.setDialogValue(msg, true)
        view.setListener {
            L.closeSM()
        }
        view.show()
    }

    @Synchronized
    override fun onEvent2Master(smMasterEvent: SmMasterEvent) {
        if (smMasterEvent == SmMasterEvent.SendYourUrlList2M) {
            // The timestamp starts at 0, so the first request always passes; after that, requests
            // must be at least 60000 ms apart.
            if (System.currentTimeMillis() - lastSendYourUrlListTime.get() >= 60000L) {
                smHosts {
                    onEvent2Sm(SmMasterEvent.SmHost2S(it))
                }
            }
        } else if (smMasterEvent == SmMasterEvent.OnResumeEvent) {
            val appState = KuAppStateUtilKt.instance
            // Skipped while auto-login is in progress or when KU_LOGIN is off.
            if (Config.KU_LOGIN && !appState.isDoAutoLogin.get()) {
                appState.startKTPK()
            }
        } else if (smMasterEvent is SmMasterEvent.SmWriteErrorLog2M) {
            Report.addApiFailureLog("SmReport", smMasterEvent.msg)
        } else if (smMasterEvent == SmMasterEvent.SendMemberErrorLog) {
            val now = System.currentTimeMillis()
            if (now - lastSendMemberErrorLogTime.get() >= 60000L) {
                CrashHandlerKt.writeMemberErrorLog()
                // The time is re-read after writing the log, so the next 60000 ms window starts
                // when the write ends.
                lastSendMemberErrorLogTime.set(System.currentTimeMillis())
            }
        } else if (smMasterEvent is SmMasterEvent.OpenEventUrl) {
            try {
                // If no current activity is available, nothing is started.
                AppStateObserver.currentActivity().get()?.apply {
                    val intent = Intent(this, MainActivityKt::class.java)
                    // CLEAR_TOP brings an existing MainActivityKt to the top instead of stacking a
                    // new one.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    val bundle = Bundle()
                    val url = smMasterEvent.url
                    bundle.putString(OpenEventUrl, url)
                    bundle.putParcelable(CurrentGame, currentGame)
                    intent.putExtras(bundle)
                    this.startActivity(intent)
                    this.finish()
                }
            } catch (e: Throwable) {
                Constant.LOGGER.error("OpenEventUrl error", e)
            }
        }
    }

    companion object {
        const val OpenEventUrl = "OpenEventUrl"
        const val CurrentGame = "CurrentGame"

        /**
         * Shared by all instances and starting at 0, so the first event of each throttled kind
         * always passes.
         */
        val lastSendYourUrlListTime: AtomicLong = AtomicLong(0)
        val lastSendMemberErrorLogTime: AtomicLong = AtomicLong(0)
    }

    /**
     * The default values describe an inactive holder: no callback, and hasDone already true.
     */
    data class SmHostCb(
        val callback: ((SmHosts) -> Unit)? = null,
        val hasDone: Boolean = true
    )
}
