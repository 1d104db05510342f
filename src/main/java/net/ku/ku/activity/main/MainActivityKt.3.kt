package net.ku.ku.activity.main

import android.os.Bundle
import android.os.Messenger
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.ku.ku.LocateProvider
import net.ku.ku.activity.deposit.dialogFragment.BankOTPDialogFragment
import net.ku.ku.activity.deposit.dialogFragment.DepositThBankOTPDialogFragment
import net.ku.ku.activity.deposit.dialogFragment.RebatePollingDialogFragment
import net.ku.ku.activity.deposit.dialogFragment.WithdrawalRebatePollingDialogFragment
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
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.value.Constant
import net.ku.ku.value.LocationName

class MainActivityKt : BaseActivity(),
        View.OnClickListener,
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
        GestureDetector.OnGestureListener,
        SwipeRefreshLayout.OnRefreshListener, MemberFragment.OnFragmentInteractionListener {

    private var mKURs: KURs? = null
    private var mMessenger: Messenger? = null
    private var mainFooter: KuMainFooter? = null
    private var setProtectDialog: SimpleMessageDialog? = null
    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var balanceWindow: BalanceWindow? = null
    private var swipeLayout: MainSwipeRefreshLayout? = null
    private var imgFooterGiftBadge: AppCompatImageView? = null
    private lateinit var mainTimer: MainTimer
    private lateinit var mainActivityPresenter: MainActivityPresenterKt

    private fun updateTokenFail(activity: MainActivityKt, resp: ErrorResp?) {
        // Dialogs are not shown for an activity that is finishing or already destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val error = resp?.error
            // A server error message is shown as HTML and blocks the user; without one the status
            // code decides the handling.
            if (error != null) {
                KuDialogHelper.showAndBlock(DialogMessage(AppCompatTextViewExtensions.toHtml(error.message), true))
            } else {
                KuHelper.onApiStatusCode(resp, activity)
            }
        }
    }

    override fun checkOnBackgroundTime() {
        // Nothing is restarted once a logout has begun.
        if (!isLogOutFlag) {
            if (!isFinishing && !isDestroyed) {
                val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
                // When too long has passed in the background the session is re-established by auto
                // login instead of restarting the timers.
                if (kuAppStateUtil.onBackgroundTime("MA checkOnBackgroundTime")) {
                    kuAppStateUtil.startAutoLogin()
                } else {
                    kuAppStateUtil.startBackgroundCheck()
                    kuAppStateUtil.startMemberIsAlive()
                    startTimer()
                }
            }
        }
    }

    fun showReceive() {
        // The receive-status flag takes priority; when it is set the badge stays visible whatever
        // the gift events say.
        if (this.showRightReceive()) {
            return
        }
        // With no cached gift settings the badge keeps the GONE state set by showRightReceive.
        val giftEventSetting = KuCache.getInstance().giftEventSetting ?: return
        // Returns with the badge already hidden while the news web page is showing.
        if (currentFragment is NewsWebFragmentKt) {
            return
        }
        val dataList = giftEventSetting.dataList
        val size = dataList.size
        var mttID = 0
        val iterator: Iterator<*> = dataList.iterator()

        while (iterator.hasNext()) {
            val data = iterator.next() as GetGiftEventSettingByAccountIDResp
            val giftEvnetId = data.giftEventID.toString()
            // A gift event with no stored entry has never been seen, so the badge shows at once
            // and the rest of the list is skipped.
            if (MxSharedPreferences.getSpString(this, giftEvnetId) == "") {
                imgFooterGiftBadge?.visibility = View.VISIBLE
                return
            }

            // An entry equal to its own event ID marks the event as already seen; any other stored
            // value counts as not seen.
            if (MxSharedPreferences.getSpString(this, giftEvnetId) == giftEvnetId) {
                ++mttID
            }
        }

        // The badge hides only when every event is marked seen; an empty list gives 0 == 0 and
        // also hides it.
        if (mttID == size) {
            imgFooterGiftBadge?.visibility = View.GONE
        } else {
            imgFooterGiftBadge?.visibility = View.VISIBLE
        }
    }

    private fun showRightReceive(): Boolean {
        val rightReceive = KuCache.getInstance().receiveStatus
        return if (rightReceive) {
            imgFooterGiftBadge?.visibility = View.VISIBLE
            true
        } else {
            imgFooterGiftBadge?.visibility = View.GONE
            false
        }
    }

    fun updateAnchorBalance(data: GetAnchorBalanceResp?) {
        fastTransferDialogView?.updateAnchorBalance(data)
    }

    fun showDialogAndCloseRlFastTrans(message: String?) {
        val dialog = SimpleMessageDialog(this)
        dialog.setDialogValue(message, true)
        // Closing the dialog also hides the fast transfer panel and both masks, then reloads the
        // app configuration.
        dialog.setListener {
            dialog.dismiss()
            fastTransferDialogView?.visibility = View.GONE
            setFooterBottomMaskVisibility(View.GONE)
            setActionBarMaskVisibility(View.GONE)
            mainActivityPresenter.getCompetenceAppConfig()
        }
        // The loading dialog is dismissed first so it does not cover this message.
        KuDialogHelper.dismissLoadingDialog()
        dialog.show()
    }

    fun balanceWindowGetBalanceError(gameType: String?, subGameType: String?, errorResp: ErrorResp?) {
        balanceWindow?.getBalanceError(gameType, subGameType, errorResp)
    }

    fun memberWindowshowMaintainStatus(data: GetMemberPlatfromTransferSwitchResp?, isAllMaintain: Boolean?) {
        // The enable flag is parsed from text; a null response or null flag passes null through.
        balanceWindow?.showMaintainStatus(data?.let { it.isEnable?.toBoolean() }, isAllMaintain)
        mainFooter?.updateFooterItem()
    }

    // A horizontal swipe to the right that starts near the left edge goes back one page
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false
        if (e2 == null) return false
        try {
            return when {
                // The start must lie within 80 px of the left edge, travel more than 120 px
                // rightward and drift under 80 px vertically; e.g. from x=50 to x=200 with 30 px
                // vertical change goes back, from x=100 does not.
                e1.x < 80 && (e1.x - e2.x) < -120 && Math.abs(e1.y - e2.y) < 80 -> {
                    val fragment = currentFragment
                    // The index page is the root of the back stack, so a right swipe there is
                    // consumed without popping.
                    if (fragment !is IndexFragmentKt) {
                        flingRight()
                    }
                    true
                }

                (e1.x - e2.x) > 120 && Math.abs(e1.y - e2.y) < 80 -> true
                else -> false
            }
        } catch (e: Exception) {
        }
        // Reached when the when block throws; the gesture is then treated as not handled.
        return false
    }

    fun flingRight() {
        Constant.LOGGER.debug("flingRight")
        popFragmentWithList()
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
    }

    override fun onRefresh() {
        // A custom refresh listener, when present, handles the pull instead of the page-specific
        // reloads below.
        if (!MainSwipeRefreshLayout.runCustomRefreshListener()) {
            val fragment = currentFragment
            if (fragment is BaseWithdrawalsFragmentKt) {
                (currentFragment as BaseWithdrawalsFragmentKt?)?.reload()
                return
            } else if (fragment is DepositFragment) {
                // Deposit, member and index pages refresh by being re-attached; they return early
                // because the spinner is stopped later through reloadFinish.
                fragmentHelper.reAttachCurrentFragment(false)
                return
            } else if (fragment is NewPlatformTransferFragment) {
                (currentFragment as NewPlatformTransferFragment?)?.reload()
                return
            } else if (fragment is MemberFragment) {
                fragmentHelper.reAttachCurrentFragment(false)
                return
            } else if (fragment is IndexFragmentKt) {
                fragmentHelper.reAttachCurrentFragment(false)
                return
            }
        }
        // Reached only for pages without their own reload, so the spinner is stopped straight
        // away.
        swipeLayout?.setRefreshing(false)
    }

    override fun reloadFinish() {
        swipeLayout?.setRefreshing(false)
    }

    fun setReloadEnabled(isEnabled: Boolean) {
        swipeLayout?.isEnabled = isEnabled
    }

    fun goBankOptPage(data: Bundle?) {
        // Each of these dialog openers shows nothing and only logs when the bundle is null.
        if (data != null) {
            BankOTPDialogFragment
                    .getInstance(data)
                    .show(fragmentManager, "depositTranscationPage")
        }
        if (data == null) {
            Constant.LOGGER.error("goBankOptPage data is null!")
        }
    }

    fun goBankOptPageTh(data: Bundle?) {
        if (data != null) {
            DepositThBankOTPDialogFragment
                    .newInstance(data)
                    .show(fragmentManager, "depositTranscationPage")
        }
        if (data == null) {
            Constant.LOGGER.error("goBankOptPageTh data is null!")
        }
    }

    fun goRebatePage(data: Bundle?) {
        if (data != null) {
            RebatePollingDialogFragment
                    .getInstance(data)
                    .show(fragmentManager, "goRebatePage")
        }
        if (data == null) {
            Constant.LOGGER.error("goRebatePage data is null!")
        }
    }

    fun goWithdrawalRebatePage(data: Bundle?) {
        if (data != null) {
            WithdrawalRebatePollingDialogFragment
                    .getInstance(data)
                    .show(fragmentManager, "goWithdrawalRebatePage")
        }
        if (data == null) {
            Constant.LOGGER.error("goWithdrawalRebatePage data is null!")
        }
    }

    override fun refreshBalanceWindow(gameType: String, subGameType: String, data: GetBalanceResp?, errorResp: ErrorResp?) {
        // Data wins over an error when both are present; with neither, the window is left
        // unchanged.
        if (data != null) {
            balanceWindow?.updateServiceList(gameType, subGameType, data)
        } else if (errorResp != null) {
            balanceWindow?.getBalanceError(gameType, subGameType, errorResp)
        }
    }

    override fun onPause() {
        super.onPause()
        Constant.LOGGER.debug("KU MA onPause")
        // Timers and the SignalR connection stop whenever the activity leaves the foreground;
        // checkOnBackgroundTime restarts them on return.
        KuAppStateUtilKt.getInstance(this).unregisterTimer()
        closeCheckInfoTimer()
        closeTimer()
        mainTimer.stopSignalR()
    }

    override fun onDestroy() {
        super.onDestroy()
        // SignalR is stopped again here in case the connection was started after the last pause.
        mainTimer.stopSignalR()
        KuAppStateUtilKt.getInstance().clearQueue()
        // The messenger is unregistered so the service stops delivering messages to a destroyed
        // activity.
        mKURs?.unregisterClient(mMessenger, LocationName.MainActivity)
        balanceWindow?.onDismiss()
        setProtectDialog?.dismiss()
        sliderCaptchaVerifyDialog?.dismiss()
    }

    companion object {
        /**
         * Shared across activity instances because it lives in the companion object; starts as an
         * empty string.
         */
        var lastWithdrawalNewsID: String = ""
    }
}
