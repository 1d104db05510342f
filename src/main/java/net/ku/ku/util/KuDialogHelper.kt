/*
 * Shows message dialogs, alert dialogs and a loading dialog on whichever activity is current, and
 * holds them back while the app is in the background. onAppForeground2Background sets
 * applicationStates to 500; while it is 500, showAndBlock and showAlertDialog store their latest
 * request instead of showing it. onAppOnBack2Resume sets 400 and replays that request.
 * Force-logout messages raised in NewWebViewActivity wait until MainActivityKt becomes current. A
 * message dialog is checked twice, once when requested and again inside a main-thread post, and it
 * is reused while bound to the same activity. Loading-dialog requests go through a SingleLiveEvent
 * that each new AppCompatActivity observes.
 */
package net.ku.ku.util

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.data.newrs.request.GameSiteReq
import net.ku.ku.dialog.LoadingDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.AppStateListener
import net.ku.ku.module.sm.SMLoginUtil
import net.ku.ku.module.sm.SMTransferDialog
import net.ku.ku.module.ts.TSMainActivity
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.android.livedata.SingleLiveEvent
import net.ku.ku.util.common.Function
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.RsAction
import net.ku.sm.SmApp
import net.ku.sm.ui.transferDialog.BaseSMTransferData

object KuDialogHelper : AppStateListener {

    /**
     * Held weakly so a dialog whose activity is gone can be collected; callers must handle get()
     * returning null.
     */
    internal var wrLoadingDialog = WeakReference<LoadingDialog?>(null)
    /**
     * The message dialog currently tracked for reuse. It is cleared only by its own detach
     * listener, or replaced when a dialog is created for another context.
     */
    private var wrSimpleMessageDialog = WeakReference<SimpleMessageDialog?>(null)
    /**
     * The last message handed to a dialog; its blocking flag decides whether a later message may
     * replace a dialog that is still showing.
     */
    private var lastShowMessage: DialogMessage? = null
    /**
     * One slot shared by storeMessageType 1000 (held while in background) and 2000 (held until
     * MainActivityKt is current), so a newer store overwrites an older one of either type.
     */
    private var backgroundReceivedMessage: DialogWapper? = null
    /**
     * Only the latest background alert is kept; each new one stored at state 500 replaces the
     * previous one.
     */
    private var backgroundReceivedAlertMessage: AlertDialogWrapper? = null
    /**
     * Starts at 400 and is set to 500 by onAppForeground2Background and back to 400 by
     * onAppOnBack2Resume; only the value 500 is tested.
     */
    private val applicationStates = AtomicInteger(400)

    /**
     * Every show, dismiss and replay is posted here, so dialog work runs on the main thread even
     * when a request comes from a worker thread.
     */
    val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Read once from preferences when the object initialises, then refreshed by showAndBlock
     * whenever it drops a message because the stored token changed.
     */
    @JvmStatic
    var appCurrentToken: String = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString())

    /**
     * Runs block on the UI thread of the current activity, if there is one, and logs any exception
     * it throws instead of rethrowing it. If there is no current activity, it only logs a warning
     * and block never runs.
     */
    private fun currentActivityCall(block: Activity.() -> Unit) {
        AppApplication.currentActivity().get()?.apply {
            Constant.LOGGER.debug("activity isFinishing:{} isDestroyed:{}", isFinishing, isDestroyed)
            runOnUiThread {
                try {
                    block()
                } catch (e: Throwable) {
                    Constant.LOGGER.error("{} occur error", localClassName, e)
                }
            }
        } ?: Constant.LOGGER.warn("Show dialog fail!")
    }

    /**
     * Shows at once with the default SimpleMessageDialog.
     */
    fun showAndBlock(dialogMessage: DialogMessage) {
        showAndBlock(dialogMessage, null, delayMillis = 0)
    }

    fun showAndBlock(dialogMessage: DialogMessage, delayMillis: Long) {
        showAndBlock(dialogMessage, null, delayMillis = delayMillis)
    }

    fun showAndBlock(dialogMessage: DialogMessage?, getDialogFun: ((Activity) -> SimpleMessageDialog)?) {
        showAndBlock(dialogMessage, getDialogFun, delayMillis = 0)
    }

    /**
     * Same as the delay-0 path, but passes a width scale that is applied to the dialog before
     * show().
     */
    fun showAndBlock(
        dialogMessage: DialogMessage,
        getDialogFun: ((Activity) -> SimpleMessageDialog)?,
        scale: Float,
    ) {
        showAndBlock(dialogMessage, getDialogFun, delayMillis = 0, scale)
    }

    /**
     * Returns early on a null message, a message whose token has expired, a request stored while
     * in background, or an ignored forceLogout. Otherwise it posts the display after delayMillis
     * and checks the state again inside the post, because the app state and the current activity
     * may change during the delay.
     */
    @Synchronized
    fun showAndBlock(
        dialogMessage: DialogMessage?,
        getDialogFun: ((Activity) -> SimpleMessageDialog)?,
        delayMillis: Long,
        scale: Float? = null,
    ) {
        if (dialogMessage == null) return
        Constant.LOGGER.debug("ref:{} {}", identityHashCode(dialogMessage), dialogMessage)
        val token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString())

        // Ignore expired token message.
        if (!dialogMessage.isTokenNotChange() && appCurrentToken != token) {
            appCurrentToken = token
            Constant.LOGGER.debug("Ignore expired token message.")
            return
        }

        Constant.LOGGER.debug(
            "ref:{} msg:{} forceLogout:{} isBlocking:{}",
            identityHashCode(dialogMessage),
            dialogMessage.msg,
            dialogMessage.forceLogout,
            dialogMessage.blocking,
        )

        // True only for the first forceLogout message that arrives while KU_LOGIN is true. The
        // next line clears KU_LOGIN, so every later forceLogout message sees false here.
        val firstTurnLogout = Config.KU_LOGIN and dialogMessage.forceLogout

        if (dialogMessage.forceLogout) {
            Config.KU_LOGIN = false
        }

        // 同步狀態，避免在activity instance改變時顯示。
        val activity = AppApplication.currentActivity().get()
        if (activity == null) {
            Constant.LOGGER.warn("Show dialog fail!")
            return
        }
        Constant.LOGGER.debug(
            "activity:{} isFinishing:{} isDestroyed:{}",
            activity.localClassName,
            activity.isFinishing,
            activity.isDestroyed,
        )
        Constant.LOGGER.debug(
            "isShowing:{} isLastShowMsgBlocking:{} applicationStates:{}",
            wrSimpleMessageDialog.get()?.isShowing,
            lastShowMessage?.blocking,
            applicationStates.get(),
        )
        // Stores the request and returns while state is 500, or drops or stores force-logout
        // messages for NewWebViewActivity and TSMainActivity; see checkIfStoreMessage.
        if (checkIfStoreMessage(activity, dialogMessage, getDialogFun)) return

        Constant.LOGGER.debug("firstTurnLogout:{} isValid():{}", firstTurnLogout, dialogMessage.isValid())
        // Example: after a first forceLogout has cleared KU_LOGIN, a second forceLogout message
        // whose isValid() is false is discarded unless the current activity is MainActivityKt.
        if (!firstTurnLogout && dialogMessage.forceLogout && !dialogMessage.isValid() && activity::class != MainActivityKt::class) {
            Constant.LOGGER.debug("Ignore invalid forceLogout message.")
            return
        }

        // The activity captured above is used only for logging and the store check. The dialog
        // itself is built on the activity that is current when the post runs.
        mainThreadHandler.postDelayed(
            {
                try {
                    Constant.LOGGER.debug(
                        "activity:{} isFinishing:{} isDestroyed:{}",
                        activity.localClassName,
                        activity.isFinishing,
                        activity.isDestroyed,
                    )
                    Constant.LOGGER.debug(
                        "isShowing:{} isLastShowMsgBlocking:{} applicationStates:{}",
                        wrSimpleMessageDialog.get()?.isShowing,
                        lastShowMessage?.blocking,
                        applicationStates.get(),
                    )
                    // 等待迴圈可能來不及同步application狀態，阻止在背景顯示訊息。
                    if (checkIfStoreMessage(activity, dialogMessage, getDialogFun)) return@postDelayed

                    // 現在有訊息需要顯示，且其他訊息正在顯示，且之前的訊息需要阻塞。
                    if (wrSimpleMessageDialog.get()?.isShowing == true && lastShowMessage?.blocking == true) {
                        return@postDelayed
                    }

                    // 同步狀態，避免在activity instance改變時顯示。
                    val currentActivity = AppApplication.currentActivity().get()
                    if (currentActivity == null) {
                        Constant.LOGGER.warn(
                            "Show dialog fail! {} {}",
                            identityHashCode(dialogMessage),
                            dialogMessage,
                        )
                        return@postDelayed
                    }

                    val kuCache = KuCache.getInstance()
                    // The loading dialog is dismissed when not logged in, or when both KuCache
                    // checks pass; otherwise it is left showing under the message dialog.
                    if (!Config.KU_LOGIN ||
                        kuCache.checkHasLoggedInInfo() &&
                        kuCache.checkHasCompetenceAppConfig()
                    ) {
                        dismissLoadingDialog() // 當顯示dialog時，解除loading dialog。
                    }

                    // 是否訊息有邊顯示時間需求。
                    if (!dialogMessage.isShowOnViewChange && !isSameAsNowView(dialogMessage, currentActivity)) return@postDelayed

                    // The tracked dialog is reused only when it is bound to the same activity. On
                    // reuse, getDialogFun is not called, and both cancel flags stay false for this
                    // show.
                    var alertDialog: SimpleMessageDialog? = wrSimpleMessageDialog.get()
                    var isContextNotEquals = (alertDialog == null || !alertDialog.isContextEquals(currentActivity))
                    var originConfirmListener: SimpleMessageDialog.OnDialogClickListener? = null
                    var originDetachedListener: Function<SimpleMessageDialog>? = null
                    var isCancelOnTouchOutside = false
                    var isCancelable = false
                    if (isContextNotEquals) {
                        alertDialog = null
                        if (getDialogFun != null) {
                            // If the custom factory throws, alertDialog stays null and
                            // the default SimpleMessageDialog below is used, with both cancel
                            // flags false.
                            try {
                                // Listeners and cancel flags are read from the custom dialog
                                // first, so the wrappers installed below can chain to them instead
                                // of losing them.
                                alertDialog = getDialogFun(currentActivity)
                                originConfirmListener = alertDialog.getConfirmListener()
                                originDetachedListener = alertDialog.onDetachedFromWindowListener
                                isCancelOnTouchOutside = alertDialog.isCancelOnTouchOutside()
                                isCancelable = alertDialog.isCancelable()
                                Constant.LOGGER.debug(
                                    "Create custom dialog cancelable: $isCancelable, cancelOnTouchOutside: $isCancelOnTouchOutside",
                                )
                            } catch (throwable: Throwable) {
                                throwable.printStackTrace()
                                Constant.LOGGER.warn("Create custom dialog error. Use default.")
                            }
                        }
                        if (alertDialog == null) alertDialog = SimpleMessageDialog(currentActivity)
                        // Wraps the confirm listener: a true click signs out first, then the
                        // original listener from a custom dialog, if any, is called.
                        alertDialog!!.setListener { isClickOk ->
                            // 如果被強制砍登，登出動作針對使用者客戶端。
                            if (isClickOk) {
                                memberSignOut(currentActivity)
                            }
                            originConfirmListener?.onDialogClick(isClickOk)
                        }
                        // Clears the tracked reference only if the detaching dialog is still the
                        // tracked one. This way an old dialog detaching late cannot drop a newer
                        // one, and the original detach listener still runs.
                        alertDialog!!.onDetachedFromWindowListener = Function {
                            Constant.LOGGER.debug("OnDetachedFromWindow...")
                            if (it == wrSimpleMessageDialog.get()) {
                                wrSimpleMessageDialog.clear()
                            }
                            originDetachedListener?.call(it)
                        }
                        wrSimpleMessageDialog = WeakReference(alertDialog)
                    }

                    // Recorded before show(), so a request posted right after sees this message's
                    // blocking flag.
                    lastShowMessage = dialogMessage

                    // setDialogValue also passes forceLogout, which isForceLogoutDialogShowing
                    // reads back later.
                    alertDialog!!.setDialogValue(dialogMessage.msg, dialogMessage.forceLogout)
                    alertDialog.setCanceledOnTouchOutside(isCancelOnTouchOutside)
                    scale?.let { alertDialog.setWidth(scale) }
                    alertDialog.setCancelable(isCancelable)
                    alertDialog.show()
                    Constant.LOGGER.error("showInActivity:{} {} {}", currentActivity, identityHashCode(dialogMessage), dialogMessage)
                } catch (throwable: Throwable) {
                    Constant.LOGGER.error("Occur error", throwable)
                }
            },
            delayMillis,
        )
    }

    /**
     * Builds and shows an AlertDialog on the activity that was current at call time. While in
     * background the builder is stored and replayed on resume, but only if that same activity is
     * still current.
     */
    @Synchronized
    fun showAlertDialog(getDialogFun: Activity.() -> AlertDialog.Builder) {
        val activity = AppApplication.currentActivity().get() ?: run {
            Constant.LOGGER.error("currentActivity is null")
            return
        }
        if (checkIfStoreMessage(activity, getDialogFun)) return
        mainThreadHandler.post {
            try {
                activity.getDialogFun().show()
            } catch (e: Exception) {
                Constant.LOGGER.error("Occur error", e)
            }
        }
    }

    @Throws(Throwable::class)
    private fun checkUiType(behave2UI: Behave2UI) {
        when {
            behave2UI.ui == null -> {
                Constant.LOGGER.debug("ui is null")
            }
            Fragment::class.java.isAssignableFrom(behave2UI.ui) -> {
                Constant.LOGGER.debug("ui is fragment")
            }
            Activity::class.java.isAssignableFrom(behave2UI.ui) -> {
                Constant.LOGGER.debug("ui is activity")
            }
            View::class.java.isAssignableFrom(behave2UI.ui) -> {
                Constant.LOGGER.debug("ui is view")
            }
            else -> {
                Constant.LOGGER.error("ui is not support")
                throw IllegalStateException("Not support now, please use view, fragment or activity")
            }
        }
    }

    /**
     * True only when the tracked message dialog is both showing and was last given a forceLogout
     * message.
     */
    val isForceLogoutDialogShowing: Boolean
        get() = wrSimpleMessageDialog.get()?.isShowing == true && wrSimpleMessageDialog.get()?.isForceLogout == true

    /**
     * Does not touch the dialog directly. It sets the live event on the main thread, and the
     * observer registered in onCurrentActivityChange then calls doShowLoadingDialog on the
     * observing activity.
     */
    @Synchronized
    fun showLoadingDialog() {
        mainThreadHandler.post {
            loadingDialogShow.value = true
        }
    }

    @Synchronized
    fun doShowLoadingDialog(useMask: Boolean = false) {
        currentActivityCall(KuDialogHelperDoShowLoadingDialogClosure(useMask))
    }

    /**
     * The counterpart of showLoadingDialog: it posts false to the live event, and the observer
     * calls doDismissLoadingDialog.
     */
    @Synchronized
    fun dismissLoadingDialog() {
        mainThreadHandler.post {
            loadingDialogShow.value = false
        }
    }

    @Synchronized
    fun doDismissLoadingDialog() {
        currentActivityCall(KuDialogHelperDoDismissLoadingDialogClosure)
    }

    /**
     * False when no loading dialog is tracked or it has been collected.
     */
    fun isLoadingDialogShowing() = wrLoadingDialog.get()?.isShowing == true

    // communicate with live data
    internal var loadingDialogShow = SingleLiveEvent<Boolean>()

    /**
     * Clears KuCache and the login flag, deletes the auto-login lock profile of the lower-cased
     * stored account, and restarts at LoginActivity. NEW_TASK plus CLEAR_TASK removes the existing
     * back stack before this activity finishes.
     */
    @Synchronized
    fun memberSignOut(activity: Activity) {
        val cache: KuCache = KuCache.getInstance()
        cache.clear()
        Config.KU_LOGIN = false

        val account = MxSharedPreferences.getSpString(
            activity,
            Key.RealAccount.toString(),
        ).lowercase(Locale.getDefault())

        AutoLoginLockHelper(activity).deleteLockProfileByAcc(account)

        val intent = Intent(activity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        dismissLoadingDialog()
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Dismisses the loading and message dialogs only when they are bound to the given activity;
     * dialogs on other activities are left alone.
     */
    @Synchronized
    fun dismissDialogOnNewActivityStart(activity: Activity) {
        wrLoadingDialog.get()?.let {
            if (it.isContextEquals(activity)) it.dismiss()
        }
        wrSimpleMessageDialog.get()?.let {
            if (it.isContextEquals(activity)) it.dismiss()
        }
    }

    /**
     * Decides whether the message's target screen is what the user sees now. It returns false when
     * ui is null, when the activity is not an AppCompatActivity, or when the message is not
     * cross-instance and its weak reference has been collected.
     */
    private fun isSameAsNowView(dialogMessage: DialogMessage, activity: Activity): Boolean {
        Constant.LOGGER.debug("ref:{} {}", identityHashCode(dialogMessage), dialogMessage)
        var showDialog = false
        if (dialogMessage.behave2UI.ui != null && activity is AppCompatActivity) {
            val wr = dialogMessage.behave2UI.wr.get()
            // This guard means the non-cross-instance branches below can cast wr without a null
            // check, since wr is known to be non-null there.
            if (dialogMessage.behave2UI.isCrossInstance || wr != null) {
                when {
                    Fragment::class.java.isAssignableFrom(dialogMessage.behave2UI.ui) -> {
                        Constant.LOGGER.debug("ui is fragment")
                        // lastIndex is -1 for an empty list, so with no fragments the result stays
                        // false.
                        if (activity.supportFragmentManager.fragments.lastIndex != -1) {
                            val currentFragment =
                                activity.supportFragmentManager.fragments.last() // 當前view是正在顯示的fragment
                            Constant.LOGGER.debug(
                                "currentFragment:{} where2Show:{}",
                                currentFragment.javaClass.simpleName,
                                dialogMessage.behave2UI.ui.simpleName,
                            )
                            // finally check fragment
                            val finalFragment: Fragment? =
                                if (dialogMessage.behave2UI.isCrossInstance) {
                                    // A cross-instance message matches by class at
                                    // behave2UI.embeddedLevel below the top fragment, not by a
                                    // specific instance; findFragment may return null, which
                                    // leaves showDialog false.
                                    findFragment(currentFragment, dialogMessage.behave2UI)
                                } else {
                                    wr as Fragment
                                }
                            // 若fragment不在當下isDetached會是true。
                            val windowToken = finalFragment?.view?.windowToken
                            Constant.LOGGER.debug(
                                "{} final fragment:{} isDetached:{} isResumed:{} windowToken:{}",
                                identityHashCode(dialogMessage),
                                finalFragment?.javaClass?.simpleName,
                                finalFragment?.isDetached,
                                finalFragment?.isRemoving,
                                windowToken,
                            )
                            // aosp: 如果不在display，不會有windowToken。
                            showDialog = windowToken != null
                            if (showDialog) {
                                return showDialog
                            }
                            Constant.LOGGER.debug("{} dialog not show", identityHashCode(dialogMessage))
                        }
                    }

                    Activity::class.java.isAssignableFrom(dialogMessage.behave2UI.ui) -> {
                        Constant.LOGGER.debug("ui is activity")
                        val checkClz =
                            if (dialogMessage.behave2UI.isCrossInstance) {
                                dialogMessage.behave2UI.ui
                            } else {
                                (wr as Activity?)?.javaClass
                            }
                        Constant.LOGGER.debug(
                            "currentActivity:{} checkClz:{} where2Show:{}",
                            activity.javaClass.simpleName,
                            checkClz?.simpleName,
                            dialogMessage.behave2UI.ui.simpleName,
                        )
                        // The match compares the current activity's class with behave2UI.ui, so
                        // for an activity target any instance of that class passes.
                        showDialog = activity.javaClass == dialogMessage.behave2UI.ui
                        if (showDialog) {
                            return showDialog
                        }
                        Constant.LOGGER.debug("{} dialog not show", identityHashCode(dialogMessage))
                    }

                    View::class.java.isAssignableFrom(dialogMessage.behave2UI.ui) -> {
                        Constant.LOGGER.debug("ui is view")
                        // A cross-instance View target cannot be matched by class, so it never
                        // shows through this path.
                        if (!dialogMessage.behave2UI.isCrossInstance && wr != null) {
                            val view = dialogMessage.behave2UI.wr.get() as View
                            Constant.LOGGER.debug("isAttachedToWindow:{}", view.isAttachedToWindow)
                            showDialog = view.isAttachedToWindow
                            if (showDialog) {
                                return showDialog
                            }
                            Constant.LOGGER.debug("{} dialog not show", identityHashCode(dialogMessage))
                        } else {
                            Constant.LOGGER.debug("{} dialog not show", identityHashCode(dialogMessage))
                        }
                    }

                    else -> {
                        Constant.LOGGER.warn("Not support now, please use view, fragment or activity")
                    }
                }
            }
        }
        return showDialog
    }

    // 從currentFragment往子層搜尋，找出類別符合ui且位於embeddedLevel層的fragment
    fun findFragment(
        currentFragment: Fragment,
        behave2UI: Behave2UI,
    ): Fragment? {
        Constant.LOGGER.debug("behave2UI ui:{} embeddedLevel:{}", behave2UI.ui?.simpleName, behave2UI.embeddedLevel)

        // 同一層
        if (currentFragment.javaClass == behave2UI.ui && behave2UI.embeddedLevel == 0) return currentFragment

        // 子層找child fragment
        var fragments =
            currentFragment.childFragmentManager.fragments // 把上層fragment的子層塞給同一層list
        Constant.LOGGER.debug("currentFragment isEmpty:{}", fragments.isEmpty())
        var levelCount = 0 // 目前搜尋的子層層數
        while (fragments.isNotEmpty()) { // 有需要被搜索的fragment 尋迴圈（等同遞迴）開始
            levelCount++

            val childFragments = mutableListOf<Fragment>() // currentLevel 收 childLevel的 fragment
            fragments.forEach {
                Constant.LOGGER.debug("childFragment:{} levelCount:{}", it.javaClass.simpleName, levelCount)
                if (it.javaClass == behave2UI.ui && levelCount == behave2UI.embeddedLevel) {
                    return it
                } // 往下一層搜尋 找child fragment
                // Only fragments that have children add to the next level; the loop ends when a
                // level yields none, so the result is null if nothing matched.
                if (it.childFragmentManager.fragments.lastIndex != -1) {
                    childFragments.addAll(it.childFragmentManager.fragments)
                }
            }
            fragments = childFragments
        }
        return null
    }

    /**
     * Alert-builder variant: it stores the request and reports true only while applicationStates
     * is 500.
     */
    private fun checkIfStoreMessage(
        activity: Activity,
        getDialogFun: Activity.() -> AlertDialog.Builder,
    ): Boolean {
        if (500 == applicationStates.get()) {
            Constant.LOGGER.debug("block background received alert message")
            backgroundReceivedAlertMessage = AlertDialogWrapper(activity, getDialogFun, 1000)
            return true
        }
        return false
    }

    /**
     * Returns true when the caller must not show now. At state 500 the request is stored as type
     * 1000. A forceLogout message on NewWebViewActivity, once isGetRedirectUrlCompleted is true,
     * is stored as type 2000. A forceLogout message on TSMainActivity returns true without being
     * stored.
     */
    private fun checkIfStoreMessage(
        activity: Activity,
        dialogMessage: DialogMessage?,
        getDialogFun: ((Activity) -> SimpleMessageDialog)?,
    ): Boolean {
        if (500 == applicationStates.get()) {
            Constant.LOGGER.debug(
                "block background received message.{}",
                dialogMessage?.let { identityHashCode(it) },
            )
            backgroundReceivedMessage =
                DialogWapper(dialogMessage, getDialogFun, 1000)
            return true
        }
        if (dialogMessage?.forceLogout == true) { // force signout
            // Before isGetRedirectUrlCompleted becomes true, a forceLogout message in
            // NewWebViewActivity falls through and is shown normally.
            if (activity is NewWebViewActivity) {
                if (activity.isGetRedirectUrlCompleted) {
                    Constant.LOGGER.debug("block forceLogout message in 3party.{}", dialogMessage?.let { identityHashCode(it) })
                    backgroundReceivedMessage =
                        DialogWapper(dialogMessage, getDialogFun, 2000)
                    return true
                }
            } else if (activity is TSMainActivity) {
                return true
            }
        }
        return false
    }

    private fun checkIsThirdActivity(clz: Class<*>): Boolean {
        return clz == NewWebViewActivity::class.java || clz == TSMainActivity::class.java
    }

    override fun onAppOnRestore(activity: Activity) {
    }

    /**
     * The state is reset to 400 before replaying, so the replayed showAndBlock passes its own
     * store check instead of being stored again. Type 2000 messages are not replayed here.
     */
    override fun onAppOnBack2Resume() {
        applicationStates.set(400)
        if (1000 == backgroundReceivedMessage?.storeMessageType) {
            Constant.LOGGER.debug("show background received message")
            // Replayed through the delay-0 overload, so any original delay and scale are not kept.
            showAndBlock(backgroundReceivedMessage?.dialogMessage, backgroundReceivedMessage?.getDialogFun)
            backgroundReceivedMessage = null
        }

        if (1000 == backgroundReceivedAlertMessage?.storeMessageType) {
            backgroundReceivedAlertMessage?.apply {
                // If another activity became current while in background, the stored alert is
                // discarded, and the return here ends the whole callback.
                if (activity != AppApplication.currentActivity().get()) {
                    Constant.LOGGER.debug("backgroundReceivedAlertMessage keepActivity is not currentActivity")
                    backgroundReceivedAlertMessage = null
                    return
                }
                Constant.LOGGER.debug("show background received Alert message")
                showAlertDialog(getDialogFun)
                backgroundReceivedAlertMessage = null
            } ?: Constant.LOGGER.debug("backgroundReceivedAlertMessage is null")
        }
    }

    override fun onAppForeground2Background() {
        applicationStates.set(500)
    }

    /**
     * When MainActivityKt becomes current, a force-logout message held as type 2000 is shown and
     * cleared. Every AppCompatActivity then observes the loading event, tied to its own lifecycle.
     */
    override fun onCurrentActivityChange(newCurrentActivity: Activity) {
        if (MainActivityKt::class == newCurrentActivity::class) {
            backgroundReceivedMessage?.let {
                if (2000 == it.storeMessageType) {
                    Constant.LOGGER.debug("show received forceLogout message when in 3party")
                    showAndBlock(it.dialogMessage, it.getDialogFun)
                    backgroundReceivedMessage = null
                }
            }
        }
        if (newCurrentActivity is AppCompatActivity) {
            loadingDialogShow.observe(
                newCurrentActivity,
            ) { isShow ->
                Constant.LOGGER.debug("show isShow:{}", isShow)
                if (isShow) {
                    doShowLoadingDialog()
                } else {
                    doDismissLoadingDialog()
                }
            }
        }
    }

    override fun onAppStateChange(oldState: Int, newState: Int) {
    }

    fun checkAndGoSM(
        activity: Activity,
        entranceType: Int,
        currentGame: Game,
        cancelFun: () -> Unit,
    ) {
        checkAndGoSM(activity, entranceType, null, currentGame, cancelFun)
    }

    /**
     * Only when the stored SmViewType is 0 (the default) is SmApp started; any other value calls
     * cancelFun instead. A null or empty url gives null roomData.
     */
    fun checkAndGoSM(
        activity: Activity,
        entranceType: Int,
        url: String?,
        currentGame: Game,
        cancelFun: () -> Unit,
    ) {
        val viewType: Int =
            MxSharedPreferences.getSpInt(
                activity,
                Key.SmViewType.toString(),
                0,
            )
        if (viewType == 0) {
            var roomData: SmApp.RoomData? = null
            if (!url.isNullOrEmpty()) {
                // The text after the first "?" is used, or the whole url if there is none. It is
                // decoded before being split on "&", so an encoded "&" inside a value also splits.
                // Example: "x?ta=1&tb=2&inAct=1" gives RoomData("1", "2", "", true, ""); missing
                // keys become "" and inAct is false.
                url.split("?").run {
                    val text =
                        URLDecoder.decode(
                            if (this.size == 1) this[0] else this[1],
                            "UTF-8",
                        )
                    val params =
                        text.split("&")
                    roomData =
                        SmApp.RoomData(
                            params.firstOrNull { it.startsWith("ta=") }?.replaceFirst("ta=", "") ?: "",
                            params.firstOrNull { it.startsWith("tb=") }?.replaceFirst("tb=", "") ?: "",
                            params.firstOrNull { it.startsWith("gt=") }?.replaceFirst("gt=", "") ?: "",
                            params.firstOrNull { it.startsWith("inAct=") }?.replaceFirst("inAct=", "") == "1",
                            params.firstOrNull { it.startsWith("sportId=") }?.replaceFirst("sportId=", "") ?: "",
                        )
                }
            }
            goToSMActivity(activity, entranceType, roomData, currentGame)
        } else {
            cancelFun.invoke()
        }
    }

    /**
     * Starts SmApp with a fresh SMLoginUtil for currentGame, the SM locale and the given entry
     * data; roomData may be null when no url was given.
     */
    private fun goToSMActivity(
        activity: Activity,
        entranceType: Int,
        roomData: SmApp.RoomData?,
        currentGame: Game,
    ) {
        SmApp.startSM(
            activity,
            SMLoginUtil(currentGame),
            BaseSMTransferData(SMTransferDialog::class.java),
            MxAliveGameParse.getSMLocale(),
            entranceType,
            roomData,
            101,
        )
        val req = GameSiteReq()
        // After SM starts, a game-site request for CoolInLive goes to the KURs service with
        // message code KU_ACTION_GAME_SITE.
        req.setAction(RsAction.GameSite.action)
        req.setVal(Game.CoolInLive.gameSiteCode)
        KURs.getInstance(activity).sendToServiceMessage(
            Message.obtain(
                null,
                KURs.KU_ACTION_GAME_SITE,
                req,
            ),
        )
    }
}
