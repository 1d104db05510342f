package net.ku.ku.activity.main

import android.graphics.Typeface
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.GestureDetector
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.BlackListResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp
import net.ku.ku.data.bean.Banner
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class MainActivityKt : BaseActivity(), View.OnClickListener,
    IndexFragmentKt.OnFragmentInteractionListener,
    DepositFragment.OnFragmentInteractionListener,
    BaseFragment.OnFragmentInteractionListener,
    AdditionalPhoneVerificationFragment.OnFragmentInteractionListener,
    ForceVerifyIDFragment.OnFragmentInteractionListener,
    NewPlatformTransferFragment.OnFragmentInteractionListener,
    TransferVerifyFragment.OnFragmentInteractionListener,
    MemberTransferFragment.OnFragmentInteractionListener,
    DepositRecordFragment.OnFragmentInteractionListener,
    DepositAlipayTransferAccountFragment.OnFragmentInteractionListener,
    BaseWithdrawalsFragmentKt.OnFragmentInteractionListener,
    LocateProvider.OnMemberFragmentInteractionListener,
    LocateProvider.OnRegisteredFragmentInteractionListener,
    KuAppStateUtilKt.AppStateEventListener,
    GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener,
    MemberFragment.OnFragmentInteractionListener {

    private lateinit var mainActivityPresenter: MainActivityPresenterKt
    private val mxAliveGameParse = MxAliveGameParse.getInstance(lifecycleScope, supportFragmentManager)
    private var mKURs: KURs? = null
    private var scheduledFuture: ScheduledFuture<*>? = null
    /**
     * A single thread, so poll runs never overlap each other. Each run only posts its work to the
     * UI thread.
     */
    private val mExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    private lateinit var mainTimer: MainTimer
    private var rlMainLoading: RelativeLayout? = null
    private var setProtectDialog: SimpleMessageDialog? = null

    companion object {
        var lastWithdrawalNewsID = ""
    }

    override fun onResume() {
        super.onResume()
        Constant.LOGGER.debug("KU MA onResume")
        // Sent on every resume, before the logout check, so message 101 reaches the service even
        // while logging out.
        mKURs?.sendToServiceMessage(Message.obtain(null, 101))

        // While logging out, no alive-check timer is registered and no login or polling work
        // starts.
        if (isLogOutFlag) {
            Constant.LOGGER.debug("KU MA onResume: isLogOutFlag")
            return
        }

        if (!ClickUtil.canGoActivity) {
            ClickUtil.canGoActivity = true
        }

        val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)

        kuAppStateUtil.registerTimer(object : KuAppStateUtilKt.AppTimerListener {
            override fun memberIsAliveError(resp: ErrorResp?) {
                // Dialogs are shown on the UI thread, because the timer callback may arrive on
                // another thread.
                runOnUiThread {
                    KuHelper.onApiStatusCode(resp, this@MainActivityKt) { errorResp ->
                        when (StatusCode.getEnum(errorResp.error.code)) {
                            StatusCode.SC4007, StatusCode.SC4008 -> {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(errorResp.error.message)
                                )
                                // Returning true marks these codes as handled here. false leaves
                                // the error to the default handling in onApiStatusCode.
                                true
                            }

                            StatusCode.SC4010 -> {
                                showLockedDialog((errorResp.error.message))
                                true
                            }

                            StatusCode.SC4012 -> {
                                showMaintainDialog()
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }
                }
            }
        })

        // While the protect dialog is visible, the background and login checks are held back, and
        // no timers start.
        if (setProtectDialog != null && setProtectDialog!!.isShowing) return

        if (!kuAppStateUtil.onBackgroundTime("MA onResume")) {
            kuAppStateUtil.checkLoginRequireData {
                Constant.LOGGER.debug("checkLoginRequireData: call")
                // Background time is checked again inside the callback, because the app state can
                // change while the login data is loading.
                if (!kuAppStateUtil.onBackgroundTime("MA onResume inner")) {
                    kuAppStateUtil.startMemberIsAlive()
                    startTimer()
                }
            }
        } else {
            // Past the background limit, auto-login is used instead of resuming the timers.
            kuAppStateUtil.startAutoLogin()
        }
    }

    private var isScheduledFutureStart: Boolean = false

    // this is for get api data that cached or not;
    // returns false only when both the member info and the app config are cached
    fun checkInfoCache(): Boolean {
        val kuCache = KuCache.getInstance()
        var isErrorOrReLogin = true
        val isLoggedInInfoMissing: Boolean
        // check member info has fetched or not
        if (kuCache.checkHasLoggedInInfo()) {
            updateView(kuCache.loggedInInfo.`object`)
            isLoggedInInfoMissing = false
        } else {
            // first time open... waiting the cache response
            if (Config.isConnected())
                mainActivityPresenter.getLoggedInInfo()
            isLoggedInInfoMissing = true
        }

        // check competence app config has fetched or not
        if (kuCache.checkHasCompetenceAppConfig()) {
            updateCompetenceAppConfig(kuCache.competenceAppConfigResp)
            // The result is false only when the app config and the member info are both cached.
            // Until then polling continues.
            isErrorOrReLogin = isLoggedInInfoMissing
        } else {
            // first time open... waiting the cache response
            if (Config.isConnected())
                mainActivityPresenter.getCompetenceAppConfig()
        }

        return isErrorOrReLogin
    }

    @Synchronized
    fun startCheckInfoTimer() {
        // The flag stops a second schedule from being stacked while one is already polling. Both
        // methods are synchronized, so start and close never interleave on the flag.
        if (isScheduledFutureStart) {
            return
        }

        // Runs first with no delay and then again one second after each run ends. Each run
        // re-checks the cache and asks the presenter again for whatever is still missing, until
        // checkInfoCache reports both parts cached.
        scheduledFuture = mExecutor.scheduleWithFixedDelay({
            runOnUiThread {
                rlMainLoading?.visibility = View.VISIBLE
                if (!checkInfoCache()) {
                    Constant.LOGGER.debug("checkInfoCache false")
                    closeCheckInfoTimer()
                }
            }
        }, 0, 1, TimeUnit.SECONDS)

        isScheduledFutureStart = true
    }

    @Synchronized
    fun closeCheckInfoTimer() {
        // cancel(true) may interrupt a run in progress. Clearing the flag afterwards lets
        // startCheckInfoTimer schedule a fresh poll later.
        scheduledFuture?.cancel(true)
        rlMainLoading?.visibility = View.GONE
        isScheduledFutureStart = false
    }

    fun startTimer() {
        startCheckInfoTimer()
        mainTimer.start()
        mainTimer.startSignalR(
            MxSharedPreferences.getSpString(
                this, Key.AID.toString()
            )
        )
    }

    override fun getNotifyMessageUnreadCount() {
        // Waits 300 ms before asking the presenter for the unread count, rather than calling it at
        // once.
        mHandler.postDelayed({
            mainActivityPresenter.getNotifyMessageUnreadCount()
        }, 300L)
    }

    fun getBlackList(blackListResp: List<BlackListResp>) {
        mxAliveGameParse.updateBlackList(blackListResp)
    }

    fun updateAccessRule(ruleResp: MutableList<GetAllPlatformAccessRuleResp?>?) {
        if (ruleResp == null) return
        // Null rules are dropped first. The index view is refreshed only when the sport entrance
        // status reports a change and the index fragment is the current one.
        if (mxAliveGameParse.updateSportEntranceStatus(ruleResp.filterNotNull())) {
            if (currentFragment is IndexFragmentKt) {
                (currentFragment as IndexFragmentKt?)?.updateSportStatus()
            }
        }
    }

    private var rlTransferDialog: RelativeLayout? = null
    private var tvDialogAmount: TextView? = null
    private var tvDialogAccountName: TextView? = null
    private var btnDialogSubmit: Button? = null
    private var typeface: Typeface? = null

    override fun showAlipayDepositDialog(amount: String?) {
        // A null amount is logged and no dialog is shown.
        if (amount == null) {
            Constant.LOGGER.error("showAlipayDepositDialog amount is null!")
            return
        }

        showTransferAccountDialog(amount)
    }

    override fun showWebDepositDialog(amount: String?) {
        if (amount == null) {
            Constant.LOGGER.error("showAlipayDepositDialog amount is null!")
            return
        }

        showTransferAccountDialog(amount)
    }

    private fun showTransferAccountDialog(amount: String) {
        tvDialogAmount?.text = amount
        tvDialogAmount?.typeface = typeface

        val name = KuCache.getInstance().depositAccountName

        val accountName = simplifyAccountName(name)
        val text = getString(R.string.deposit_alipay_transfer_dialog_content)

        val cs = String.format(text, accountName)

        val ss = SpannableString(cs)

        // The span runs from one character before the masked name to one character after it, so
        // whatever wraps the name in the format string is styled too. With name "Wang", the masked
        // name is "W***" (length 4). If it sits at index 7, the span covers indices 6 through 12,
        // exclusive of 12.
        val startIndex = cs.indexOf(accountName) - 1
        val endIndex = accountName.length + startIndex + 2

        ss.setSpan(RelativeSizeSpan(1.3f), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_2782d7)),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvDialogAccountName?.text = ss
        // The listener is replaced on each show, so one tap shows one message and then hides the
        // dialog.
        btnDialogSubmit?.setOnClickListener {
            KuDialogHelper.showAndBlock(
                DialogMessage(
                    R.string.deposit_submit_message
                )
            )
            rlTransferDialog?.visibility = View.GONE
        }

        rlTransferDialog?.visibility = View.VISIBLE
    }

    // keeps the first character and masks the rest with '*'
    private fun simplifyAccountName(fullAccountName: String): String {
        // Only the first character is kept, and each remaining character becomes one '*'.
        var accountName = fullAccountName.substring(0, 1)
        var i = 0
        val length = fullAccountName.length - 1
        while (i < length) {
            accountName += "*"
            i++
        }
        return accountName
    }

    fun goNewsWebFragment(banner: Banner) {
        if (banner.url != null) {
            KuNetworkUtil.getInstance().run(
                this
            ) { }
        }
    }

}
