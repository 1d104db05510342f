package net.ku.ku.activity.main

import android.view.GestureDetector
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.module.common.value.GameSiteCode
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.FragmentOnBack
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.value.Constant
import net.ku.ku.value.Game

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
    SwipeRefreshLayout.OnRefreshListener,
    MemberFragment.OnFragmentInteractionListener {
    private var rlMainLoading: RelativeLayout? = null
    private var mainFooter: KuMainFooter? = null
    private var tvAccountID: AppCompatTextView? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var mKURs: KURs? = null
    private lateinit var mainActivityPresenter: MainActivityPresenterKt
    private val mxAliveGameParse = MxAliveGameParse()
    private var PlatformTransferString: String? = null
    private var DepositTipString: String? = null
    private var WithdrawalTipString: String? = null
    private var MemberCenterString: String? = null
    private var DWString: String? = null
    private var isCheckWithdrawalsGateway = false


    fun doOnBackPressed() {
        hideContentDialogAndClear()
        fastTransferDialogView?.visibility = View.GONE
        setFooterBottomMaskVisibility(View.GONE)
        setActionBarMaskVisibility(View.GONE)

        val currentFragment: Fragment? = getCurrentFragment()
        // A back press that arrives too soon after a fragment change is dropped here, but only
        // after the overlays above have been hidden.
        if (ClickUtil.isFastChangeFragment()) {
            return
        }
        hideKeyboard()
        // the current fragment may consume the back press itself
        val handledByFragment = currentFragment is FragmentOnBack && currentFragment.onBackPressed()
        if (!handledByFragment) {
            // With one fragment or fewer left, the back press falls through to the activity, which
            // closes it and stops KURs and the app state util.
            if (fragmentHelper.backStackSize() > 1) {
                if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
                    // Leaving a game screen runs through KuNetworkUtil so that the site code is
                    // reset to KU, the selected game cleared and the balance reloaded together;
                    // the early return skips the footer update below.
                    KuNetworkUtil.getInstance().run(this) {
                        sendGameSite(GameSiteCode.KU.getCode())
                        popFragmentWithList()
                        nowSelectedGame = Game.None
                        mainActivityPresenter.getMemberBalanceInfo()
                    }
                    return
                }
                // SetProtectPasswordFragment is never popped by back; it only shows its own
                // dialog, and the footer is left unchanged.
                if (getCurrentFragment() is SetProtectPasswordFragment) {
                    val fragmentt = getCurrentFragment() as SetProtectPasswordFragment?
                    fragmentt?.showProtectSecDialogMessageDialogForMain()
                    return
                }
                popFragmentWithList()
            } else {
                super.onBackPressed()
                mKURs?.stop()
                KuAppStateUtilKt.getInstance(this).reset()
            }
        }
        // This runs after any pop, so the footer reflects the fragment now on top, not the one
        // that was current at the start.
        mainFooter?.updateFooterItem(getCurrentFragment(), currentFragmentTag)
    }


    /**
     * 更新競網相關en數據
     */
    fun updateCompetenceAppConfig(data: GetCompetenceAppConfigResp?) {
        dismissLoggedInLoading()
        updateFooterBar(data)
        // A withdrawals request that waited for the config is replayed here; resetting
        // lastFragmentChangeTime stops the fast-change guard from dropping it.
        if (isCheckWithdrawalsGateway) {
            ClickUtil.lastFragmentChangeTime = 0L
            changeFragment("KU_INDEX_WITHDRAWALS", true)
            isCheckWithdrawalsGateway = false
        }
    }

    /**
     * Synchronized because both the config and logged-in info callbacks may call this. The loading
     * view only hides once both are cached, whichever arrives last.
     */
    @Synchronized
    fun dismissLoggedInLoading() {
        val instance = KuCache.getInstance()
        if (instance.checkHasCompetenceAppConfig() && instance.checkHasLoggedInInfo()) {
            rlMainLoading?.visibility = View.GONE
            closeCheckInfoTimer()
        }
    }


    fun updateView(userInfo: GetLoggedInInfoResp) {
        val preferences = KuCache.getInstance()
        preferences.tag().put(R.string.CellPhoneKey, userInfo.cellPhone)
        tvAccountID?.text = userInfo.accountID
        // Runs the footer update from the cached config again, so that a config that arrived
        // before the login info is applied too.
        updateCompetenceAppConfig(KuCache.getInstance().competenceAppConfigResp)
        mxAliveGameParse.updateBlackList(userInfo.memberPlatformBlackList)
        Constant.LOGGER.error("tvAccountBalance:{}", userInfo.mainAccountBalance)
        updateDisplayPoint("updateView", userInfo.mainAccountBalance, true)
    }

    /**
     * Skipped when menuSwitch is null, leaving the tip strings as they were.
     */
    override fun updateFooterBar(menuSwitch: GetCompetenceAppConfigResp?) {
        if (menuSwitch == null) {
            return
        }
        val isDepositMaintainMember =
            KuCache.getInstance().isRegisteredAdditionallyForMaintain //維護中會員
        // && binds tighter than ||, so a maintenance member always counts as having the full
        // deposit menu, whatever the flags say.
        val fullMenu = menuSwitch.isDeposit && menuSwitch.isDeposit_P || isDepositMaintainMember
        val withdrawalsMenu = menuSwitch.isWithdrawal && menuSwitch.isWithdrawal_P || isDepositMaintainMember
        val closeWeb = menuSwitch.isDeposit && menuSwitch.isWithdrawal && menuSwitch.isEnable
        PlatformTransferString = getString(R.string.main_platfromTransfe_tip_message)
        MemberCenterString = getString(R.string.main_memberCenter_tip_message)

        // closeWeb needs deposit, withdrawal and isEnable all true; if any one is false, the
        // closed message is used.
        if (!closeWeb) {
            //兩個都關閉 或 進貨關閉
            DWString = getString(R.string.main_dw_tip_message_2)
        } else {
            //兩個一開一關
            if (!menuSwitch.isDeposit_P || !menuSwitch.isWithdrawal_P) {
                DWString = getString(R.string.main_dw_tip_message_1)
            }
        }
        if (!fullMenu) {
            //進貨關閉
            DepositTipString = if (!menuSwitch.isDeposit) {
                menuSwitch.tipString_Deposit
            } else {
                if (menuSwitch.memberStatus == 3) {
                    getString(R.string.main_deposit_tip_message_statue3)
                } else {
                    getString(R.string.main_deposit_tip_message)
                }
            }
        }
        // The tip strings are only set when a menu is closed; they are never cleared when it
        // reopens.
        if (!withdrawalsMenu) {
            //出貨關閉
            WithdrawalTipString = if (!menuSwitch.isWithdrawal) {
                menuSwitch.tipString
            } else {
                getString(R.string.main_withdrawal_tip_message)
            }
        }
        mainFooter?.updateFooterItem()
    }

    override fun goHome() {
        super.goHome()
        mainFooter?.updateFooterItem(getCurrentFragment(), currentFragmentTag)
    }

}
