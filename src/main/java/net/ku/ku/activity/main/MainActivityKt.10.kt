package net.ku.ku.activity.main

import android.view.GestureDetector
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.ArrayList
import net.ku.ku.LocateProvider
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.QuickLoginSettingFragment
import net.ku.ku.activity.member.bonus.fragment.BonusFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.activity.sub.fragment.AboutUsFragment
import net.ku.ku.activity.sub.fragment.NewHelpCenterFragment
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.sub.fragment.ServiceFragment
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.window.MaintainWindow
import net.ku.ku.value.Game
import net.ku.ku.value.Key

class MainActivityKt : BaseActivity(),
        LocateProvider.OnMemberFragmentInteractionListener,
        LocateProvider.OnRegisteredFragmentInteractionListener,
        KuAppStateUtilKt.AppStateEventListener,
        GestureDetector.OnGestureListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        IndexFragmentKt.OnFragmentInteractionListener,
        DepositRecordFragment.OnFragmentInteractionListener,
        DepositFragment.OnFragmentInteractionListener,
        DepositAlipayTransferAccountFragment.OnFragmentInteractionListener,
        BaseWithdrawalsFragmentKt.OnFragmentInteractionListener,
        TransferVerifyFragment.OnFragmentInteractionListener,
        MemberFragment.OnFragmentInteractionListener,
        MemberTransferFragment.OnFragmentInteractionListener,
        AdditionalPhoneVerificationFragment.OnFragmentInteractionListener,
        ForceVerifyIDFragment.OnFragmentInteractionListener,
        NewPlatformTransferFragment.OnFragmentInteractionListener,
        BaseFragment.OnFragmentInteractionListener {
    private lateinit var mainActivityPresenter: MainActivityPresenterKt
    private var isCheckWithdrawalsGateway = false
    private var maintainWindow: MaintainWindow? = null
    private var idyKey: String? = null
    private var rlMainLoading: RelativeLayout? = null
    private var hasNewMessage = false
    private var nowSelectedGame: Game? = null
    private var imgFooterMemberBadge: AppCompatImageView? = null

    override fun updateFooter() {
        // The member badge stays visible while either hint flag is still true; both default to
        // true when the preference is unset, so a fresh install shows it.
        imgFooterMemberBadge?.visibility =
                if (
                        MxSharedPreferences.getSpBoolean(
                                applicationContext,
                                Key.isShowMemberAutoTransferHint.toString(), true
                        ) ||
                        MxSharedPreferences.getSpBoolean(
                                applicationContext,
                                Key.isShowMemberAppShareHint.toString(), true
                        )
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    /**
     * Convenience overload that never keeps the index fragment.
     */
    fun changeFragment(index: String) {
        changeFragment(index, false)
    }

    override fun changeFragment(index: String, keepIndexFrg: Boolean) {
        var tempindex = index
        hideContentDialogAndClear()
        maintainWindow?.initCurrentShowingId() //清掉maintainWindow
        // The dialog and maintain window are cleared before the fast-change guard, so even a
        // throttled tap dismisses them.
        if (ClickUtil.isFastChangeFragment()) {
            return
        }
        // Selecting the page already shown only re-attaches it; no new instance is created and
        // KU_INDEX is left unchanged.
        if (fragmentHelper.equal2CurrentFragment(tempindex)) {
            fragmentHelper.reAttachCurrentFragment()
            return
        }
        var f: Fragment? = null

        // 尚未完成註冊時，改導向註冊頁並以註冊頁的索引記錄
        when (tempindex) {
            // 客服
            "KU_INDEX_SERVICE" -> f = ServiceFragment.getInstance(
                    MxSharedPreferences.getSpString(
                            this@MainActivityKt,
                            Key.Token.toString()
                    )
            )
            // 公告
            "KU_INDEX_MAIL", "KU_INDEX_BULLET" -> {
                run {
                    // Opens the bulletin list unless an announcement page is already showing or a
                    // new message is pending, in which case the message tab opens. Both mail and
                    // bullet entries are recorded under "KU_INDEX_ANNOUNCEMENT".
                    if (currentFragment !is AnnouncementFragmentKt && !hasNewMessage) {
                        f = AnnouncementFragmentKt.newBulletinInstance(ArrayList(0))
                    } else {
                        f = AnnouncementFragmentKt.newMessageInstance("")
                    }
                    tempindex = "KU_INDEX_ANNOUNCEMENT"
                }
            }
            // 會員
            "KU_INDEX_MEMBER" -> f = MemberFragment.newInstance()
            // 快速登入設定
            "KU_INDEX_QUICKLOGIN" -> f = QuickLoginSettingFragment.newInstance()
            // 會員 > 交易紀錄
            "KU_INDEX_RECORD" -> f = TradeFragment.newInstance(2)
            // 會員 > 紅利
            "KU_INDEX_POINTS" -> f = BonusFragment.newInstance()
            // 關於我們
            "KU_INDEX_ABOUT" -> f = AboutUsFragment.getInstance()
            // 會員 > 使用說明
            "KU_INDEX_HELP" -> f = NewHelpCenterFragment.newInstance()
            // 存款
            "KU_INDEX_DEPOSIT" -> {
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                // Any value other than "KU_NO_NEED_REGISTER" names the registration step still
                // owed; the user is sent there and tempindex becomes that step so the footer and
                // KU_INDEX follow the redirect.
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    f = DepositFragment.newInstance()
                    // The logged-in info refresh is throttled by isFastRequest, so rapid repeat
                    // taps still open the deposit page but skip the extra request.
                    if (ClickUtil.isFastRequest())
                        mainActivityPresenter.getLoggedInInfo()
                }
            }
            // 取款
            "KU_INDEX_WITHDRAWALS" -> {
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    if (KuCache.getInstance().checkHasCompetenceAppConfig()) {
                        f = BaseWithdrawalsFragmentKt.newInstance()
                        if (ClickUtil.isFastRequest()) {
                            mainActivityPresenter.getLoggedInInfo()
                            mainActivityPresenter.getRebateWithdrawalSetting()
                        }
                    } else {
                        // No fragment is opened on this path. The loading overlay stays up and
                        // isCheckWithdrawalsGateway marks that the competence config response
                        // should resume the withdrawals entry.
                        rlMainLoading?.visibility = View.VISIBLE
                        isCheckWithdrawalsGateway = true
                        mainActivityPresenter.getCompetenceAppConfig()
                        mainActivityPresenter.getRebateWithdrawalSetting()
                    }
                }
            }
            // 遊戲轉帳
            "KU_INDEX_TRANSFER" -> {
                // The three transfer entries share one fragment, and the index passed in picks
                // which tab it shows.
                f = NewPlatformTransferFragment.getInstance(tempindex)
            }
            // 轉帳紀錄
            "KU_INDEX_TRANSFER_RECORD" -> {
                f = NewPlatformTransferFragment.getInstance(tempindex)
            }
            // 轉帳設定
            "KU_INDEX_TRANSFER_SETTING" -> {
                f = NewPlatformTransferFragment.getInstance(tempindex)
            }
            // KU接球
            "KU_INDEX_KU_BALL" -> {
                if (ClickUtil.canGoActivity) {
                    val isSerialNoBB_Ball =
                            KuCache.getInstance().platformTransferSetting.gameIII
                    val isMaintainBB_Ball =
                            KuCache.getInstance().platformTransferMainSetting.gameIII
                    // Both flags must be true to jump straight to the game. Otherwise the member
                    // balance for transfer is fetched first and nowSelectedGame remembers which
                    // game to open when that result arrives.
                    if (isSerialNoBB_Ball && isMaintainBB_Ball) {
                        // canGoActivity is cleared before navigating so a second tap cannot launch
                        // the game page twice; the launch branches here check it before using it.
                        ClickUtil.canGoActivity = false
                        goNextPage(Game.BB_Ball, null)
                    } else {
                        KuDialogHelper.showLoadingDialog()
                        nowSelectedGame = Game.BB_Ball
                        mainActivityPresenter.getMemberBalanceInfoForTransfer(Game.BB_Ball)
                    }
                }
            }
            "KU_INDEX_KUPEOPLE" -> {
                if (ClickUtil.canGoActivity) {
                    val isSerialNoBB_Live =
                            KuCache.getInstance().platformTransferSetting.gameII
                    val isMaintainBB_Live =
                            KuCache.getInstance().platformTransferMainSetting.gameII
                    if (isSerialNoBB_Live && isMaintainBB_Live) {
                        ClickUtil.canGoActivity = false
                        goNextPage(Game.BB_LiveGame, null)
                    } else {
                        KuDialogHelper.showLoadingDialog()
                        nowSelectedGame = Game.BB_LiveGame
                        mainActivityPresenter.getMemberBalanceInfoForTransfer(Game.BB_LiveGame)
                    }
                }
            }
            "KU_INDEX_DDD" -> {
                // This game has no direct path; it always goes through the balance request.
                if (ClickUtil.canGoActivity) {
                    KuDialogHelper.showLoadingDialog()
                    nowSelectedGame = Game.DDD
                    mainActivityPresenter.getMemberBalanceInfoForTransfer(Game.DDD)
                }
            }
            // KU運動
            "KU_INDEX_KUSPORT" -> {
                if (ClickUtil.canGoActivity) {
                    val isSerialNoNBBsport =
                            KuCache.getInstance().platformTransferSetting.gameIV
                    val isMaintainNBBsport =
                            KuCache.getInstance().platformTransferMainSetting.gameIV
                    if (isSerialNoNBBsport && isMaintainNBBsport) {
                        ClickUtil.canGoActivity = false
                        goNextPage(Game.NBBSport, null)
                    } else {
                        KuDialogHelper.showLoadingDialog()
                        nowSelectedGame = Game.NBBSport
                        mainActivityPresenter.getMemberBalanceInfoForTransfer(Game.NBBSport)
                    }
                }
            }
            // 真人娛樂場
            "KU_INDEX_LIVE" -> {
                val game = Game.CoolInLive
                // KU_INDEX is set to the game's page type before the network check, but line 362
                // later overwrites it with tempindex once this method finishes.
                KU_INDEX = game.pageType
                // The launch runs inside KuNetworkUtil.run, and canGoActivity is checked again
                // inside the block, not beforehand.
                KuNetworkUtil.getInstance().run(this@MainActivityKt) {
                    if (ClickUtil.canGoActivity) {
                        ClickUtil.canGoActivity = false
                        goNextPage(game, null)
                    }
                }
            }
            // 攝影棚
            "KU_INDEX_STUDIO" -> {
                // Special accounts go straight to TSCinemas. Other accounts must finish
                // registration first and then open JLGames instead; that path does not check
                // canGoActivity.
                if (KuCache.getInstance().isSpecialAccount) {
                    KuNetworkUtil.getInstance().run(this@MainActivityKt) {
                        if (ClickUtil.canGoActivity) {
                            ClickUtil.canGoActivity = false
                            goNextPage(Game.TSCinemas, null)
                        }
                    }
                } else {
                    val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                    if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                        f = whichRegisteredFragment(fragmentIndex)
                        tempindex = fragmentIndex
                    } else {
                        KuNetworkUtil.getInstance().run(this@MainActivityKt) {
                            KU_INDEX = Game.JLGames.pageType
                            goNextPage(Game.JLGames, null)
                        }
                    }
                }
            }
            // 申訴
            "KU_INDEX_COMPLAINT" -> {
                KuNetworkUtil.getInstance().run(this@MainActivityKt) {
                    // Uses the fragment-taking overload with its own tag, so f stays null and the
                    // common switch at the end is skipped.
                    changeFragment(
                            true,
                            LocateProvider.getMemberDelegate().ComplainFragmentNewInstance(),
                            "KU_INDEX_COMPLAINT"
                    )
                }
            }
            // 註冊
            "KU_INDEX_REGISTER" -> {
                // Unlike the other register redirects, this one always takes the cached index,
                // even when it is "KU_NO_NEED_REGISTER", and passes it to whichRegisteredFragment
                // as is.
                tempindex = KuCache.getInstance().getFragmentIndex(true)
                f = whichRegisteredFragment(tempindex)
            }
            // 會員資訊
            "KU_INDEX_MEMINFO" -> {
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    f = LocateProvider.getMemberDelegate().ContactInformationFragmentNewInstance()
                }
            }
            // 修改密碼
            "KU_INDEX_MODIFY_PSD" -> {
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    f = LocateProvider.getMemberDelegate().ModifyPsdFragmentNewInstance()
                }
            }
            // 設定保護密碼
            "KU_INDEX_SET_PROTECT_PASSWORD" -> {
                // The second argument is always passed as an empty string, and idyKey may still be
                // null at this point.
                val account = KuCache.getInstance().accountID
                val cellphone = KuCache.getInstance().cellPhone
                f =
                        SetProtectPasswordFragment.newInstance(
                                account,
                                "",
                                cellphone,
                                idyKey,
                                false
                        )
            }
            // 轉帳驗證
            "KU_INDEX_TURN" -> {
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    f = TransferVerifyFragment.newInstance()
                }
            }
            // 最新消息
            "KU_INDEX_GIFT" -> f = NewsWebFragmentKt.getInstance()
            // 贊助活動
            "KU_INDEX_SPONSOR_EVENTS" -> {
                val dynamicSwitch = KuCache.getInstance().dynamicSwitch
                // With no dynamicSwitch cached, f stays null and nothing opens, although KU_INDEX
                // is still updated.
                if (dynamicSwitch != null) {
                    val donateZone = dynamicSwitch.donateZone
                    f =
                            NewsWebFragmentKt.getInstance(
                                    donateZone.url,
                                    true,
                                    false,
                                    donateZone.title,
                                    "WEB_SPONSOR"
                            )
                }
            }
            // 登出
            "KU_INDEX_LOGOUT" -> {
                KuNetworkUtil.getInstance().run(this@MainActivityKt) {
                    // The dialog is shown and the balance is requested only through
                    // KuNetworkUtil.run; logout opens no fragment here.
                    alertDialog?.show()
                    mainActivityPresenter.getMemberBalanceInfo()
                }
            }
        }
        // Leaving a game lobby or web game clears the selected game and refreshes the balance.
        // This runs after the switch, so it also applies when the new entry opened no fragment.
        if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
            nowSelectedGame = Game.None
            mainActivityPresenter.getMemberBalanceInfo()
        }
        // KU_INDEX is set here even when f stays null (game launches, logout, withdrawals waiting
        // on config), so it records the requested or redirected index, not necessarily the
        // fragment on screen.
        KU_INDEX = tempindex
        if (f != null) {
            // The sponsor page is the only entry switched without animation.
            if (tempindex == "KU_INDEX_SPONSOR_EVENTS") {
                changeFragmentWithoutAnim(
                        true,
                        f,
                        resetFrgTagIsFromMemberOrDW(tempindex, keepIndexFrg)
                )
            } else {
                changeFragment(
                        true,
                        f,
                        resetFrgTagIsFromMemberOrDW(tempindex, keepIndexFrg)
                )
            }
        }
    }
}
