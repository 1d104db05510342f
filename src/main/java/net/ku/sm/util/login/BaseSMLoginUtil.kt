/*
 * Base for a login helper that owns a dialog and a listener and reacts to events passed to
 * onEvent2Sm. showSmartLine and hideSmartLine share the smartLineHide flag, so the dismiss
 * listener can tell a hide through hideSmartLine from any other dismissal and calls closeSM only
 * for the latter. dialog and L are lateinit, so the dialog must be set and setListener called
 * before the dialog is shown and dismissed. On SmHost2S, onEvent2Sm caches the hosts, starts the
 * speed tests, notifies the registered speed-test listeners and resets Repo settings.
 */
package net.ku.sm.util.login

import android.app.Activity
import android.app.Dialog
import android.content.Context

import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.api.SmApi
import net.ku.sm.data.AccountInfo
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseSMLoginUtil {
    protected lateinit var dialog: Dialog
    lateinit var L: OnSmLoginListener
        protected set
    private var smartLineHide: Boolean = false

    var isLoginDone = false

    val logger: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * Keyed by a caller-chosen string; registering again with the same key replaces the earlier
     * listener.
     */
    private val speedTestListeners: MutableMap<String, OnSpeedTestListener> = mutableMapOf()

    fun showSmartLine(){
        dialog.setOnDismissListener {
            if (!smartLineHide) {
                L.closeSM()
            }
        }
        smartLineHide = false
        dialog.show()
    }

    fun hideSmartLine() {
        // Set before dismiss so the dismiss listener sees true and skips closeSM.
        smartLineHide = true
        dialog.dismiss()
    }

    fun setListener(listener: OnSmLoginListener){
        L = listener
    }

    fun setOnSpeedTestListener(key: String, listener: OnSpeedTestListener) {
        speedTestListeners[key] = listener
    }

    fun removeOnSpeedTestListener(key: String) {
        speedTestListeners.remove(key)
    }

    abstract fun initUtil(context: Context)
    abstract fun leaveMsgIsShow(): Boolean
    abstract fun getAccountInfo(): AccountInfo
    abstract fun onEvent2Master(smMasterEvent: SmMasterEvent)
    abstract fun isProduction(): Boolean
    abstract fun <T : Activity> doLogin(presenter: ActivityPresenter<T>)

    /**
     * Synchronized on this instance, so concurrent calls run one at a time; only SmHost2S is
     * handled, and other events are just logged.
     */
    @Synchronized
    fun onEvent2Sm(smMasterEvent: SmMasterEvent) {
        logger.debug("smMasterEvent:$smMasterEvent")
        when (smMasterEvent) {
            is SmMasterEvent.SmHost2S -> {
                SmCache.smHosts(smMasterEvent.smHosts)
                SmApi.speedTest()
                SmApi.speedTestMemberAPI().then {
                    for ((_, value) in speedTestListeners) {
                        value.onMemberApiSpeedTestFinished()
                    }
                }
                SmApi.speedTestImgAPI().then { result ->
                    // no usable image API found: show an error outside production
                    if (result == null && !isProduction()) {
                        val presenter = SmApp.getInstance().liveActivityPresenter()
                        presenter?.let {
                            it.activityCall({
                                presenter.activity()?.showMsg(R.string.sm_error_noImgApi, false)
                            })
                        }
                    }
                }
                // SM-State Machine
                // lib-sm啟動pR且remote未設定, pR => false change(通知uR)
                if (Repo.pRsCanStart() && Repo.pRsConnectionCount() == 0) {
                    // Reached only when pRs can start and have zero connections; with any
                    // connection, the settings stay as they are.
                    Repo.resetPRsSetting(false)
                }
                // lib-sm啟動cR且remote未設定, cR => false change(通知uR)
                if (Repo.cRsCanStart() && Repo.cRsConnectionCount() == 0) {
                    Repo.resetCRsSetting(false)
                }
            }
            else -> {
            }
        }
    }

}
