package net.ku.ku.activity.main

import android.view.GestureDetector
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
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
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.util.window.MaintainWindow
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

    private var llFooterMember: LinearLayout? = null
    private lateinit var mainActivityPresenter: MainActivityPresenterKt

    private var mainFooter: KuMainFooter? = null
    private var maintainWindow: MaintainWindow? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var rlFooterNewDWShadow: RelativeLayout? = null
    private var llFooterNewDW: ConstraintLayout? = null
    private var imgBalanceArrow: AppCompatImageView? = null
    private var balanceWindow: BalanceWindow? = null
    private var imgFooterTrade: AppCompatImageView? = null
    private var tvFooterTrade: AppCompatTextView? = null
    private var llFooterTrade: LinearLayout? = null

    private lateinit var mxAliveGameParse: MxAliveGameParse
    private lateinit var nowSelectedGame: Game

    private lateinit var PlatformTransferString: String
    private lateinit var DepositTipString: String
    private lateinit var WithdrawalTipString: String
    private lateinit var MemberCenterString: String
    private lateinit var DWString: String

    /**
     * Footer highlight is refreshed before dispatch, so it changes even when a branch below
     * returns early or only shows a maintenance tip.
     */
    override fun onClick(v: View) {
        mainFooter?.updateFooterForClick(currentFragment, v, currentFragmentTag)

        when (v.id) {
            R.id.llFooterTransfer -> {
                if (KuCache.getInstance().isPlatformTransfer()) {
                    changeFragment("KU_INDEX_TRANSFER", true)
                } else {
                    maintainWindow?.footerMaintainShowUp(findViewById<View>(R.id.llFooterTransfer), PlatformTransferString)
                }
            }
            R.id.llFooterNewDeposit -> {
                // Members who still have to complete registration are sent there first
                if (KuCache.getInstance().getFragmentIndex(true) != "KU_NO_NEED_REGISTER") {
                    changeFragment("KU_INDEX_REGISTER", true)
                } else if (KuCache.getInstance().isDeposit()) {
                    changeFragment("KU_INDEX_DEPOSIT", true)
                    // Opening the deposit page also closes the deposit/withdrawal popup and its
                    // shadow, so neither stays over the new fragment.
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE
                } else {
                    // The tip text is resolved lazily on first use; an empty string is treated as
                    // "not loaded yet", so a real tip that is blank would be re-fetched on every
                    // click.
                    if (DepositTipString == "") {
                        DepositTipString = getString(R.string.main_deposit_tip_message_1)
                    }
                    maintainWindow?.footerMaintainShowUp(findViewById<View>(R.id.llFooterNewDeposit), DepositTipString)
                }
            }
            R.id.llFooterNewWithdrawal -> {
                // Same registration gate as the deposit button: unfinished registration always
                // wins over the withdrawal page or its tip.
                if (KuCache.getInstance().getFragmentIndex(true) != "KU_NO_NEED_REGISTER") {
                    changeFragment("KU_INDEX_REGISTER", true)
                } else if (KuCache.getInstance().isWithdrawal()) {
                    changeFragment("KU_INDEX_WITHDRAWALS", true)
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE
                } else {
                    if (WithdrawalTipString == "") {
                        WithdrawalTipString = getString(R.string.main_withdrawal_tip_message_1)
                    }
                    maintainWindow?.footerMaintainShowUp(findViewById<View>(R.id.llFooterNewWithdrawal), WithdrawalTipString)
                }
            }
            R.id.llFooterHome -> {
                // Clicks within 1000 ms of the previous accepted one are ignored, so a double tap
                // cannot queue two trips home.
                if (ClickUtil.isFastRequest(1000)) {
                    hideContentDialogAndClear()
                    // Leaving a game screen clears the selected game and reloads the balance,
                    // because a transfer made inside the game may have changed it.
                    if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
                        nowSelectedGame = Game.None
                        mainActivityPresenter.getMemberBalanceInfo()
                    }

                    // Overlays and masks are hidden before goHome so none of them carries over
                    // onto the home page.
                    fastTransferDialogView?.visibility = View.GONE
                    setFooterBottomMaskVisibility(View.GONE)
                    setActionBarMaskVisibility(View.GONE)
                    goHome()
                }
            }
            R.id.llFooterTrade -> {
                // In a game lobby this button starts a fast transfer for the selected game;
                // anywhere else it opens the record page.
                if (isGameLobby()) {
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE

                    // Test accounts skip the service-maintenance check; the entrance check below
                    // skips them too, but the blacklist check does not.
                    if (!KuCache.getInstance().isTestAccount()) {
                        if (mxAliveGameParse.isServiceMaintain(nowSelectedGame)) {
                            val error = String.format(applicationContext.getString(R.string.main_maintain_message) + "",
                                    applicationContext.getString(nowSelectedGame.maintainTitle))
                            KuDialogHelper.showAndBlock(DialogMessage(error))
                            return
                        }
                    }

                    // Checks run in this order: app config disabled, entrance closed, game
                    // blacklisted. The first failure shows its message and returns, so no loading
                    // dialog is started.
                    if (!(KuCache.getInstance().getCompetenceAppConfigResp().isEnable())) {
                        // When the config is disabled the footer item is restyled to its
                        // maintenance look, and the tip is anchored to it.
                        imgFooterTrade?.let { Glide.with(this).load(R.drawable.svg_ic_icon_maintain).into(it) }
                        tvFooterTrade?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_8c8889))
                        maintainWindow?.footerMaintainShowUp(llFooterTrade, getString(R.string.dialog_platform_transfer_maintain))
                        return
                    } else if (!mxAliveGameParse.isServiceEntrance(nowSelectedGame) && !KuCache.getInstance().isTestAccount()) {
                        val error = String.format(applicationContext.getString(R.string.main_access_closed_message) + "",
                                applicationContext.getString(nowSelectedGame.maintainTitle))
                        KuDialogHelper.showAndBlock(DialogMessage(error))
                        return
                    } else if (mxAliveGameParse.isServiceInBlack(nowSelectedGame.id)) {
                        val error = String.format(applicationContext.getString(R.string.black_list_message) + "",
                                applicationContext.getString(nowSelectedGame.maintainTitle))
                        KuDialogHelper.showAndBlock(DialogMessage(error))
                        return
                    }

                    // The loading dialog is shown before the presenter call; the footer is marked
                    // as a fast transfer clicked in the lobby and drawn as selected.
                    KuDialogHelper.showLoadingDialog()
                    mainActivityPresenter.checkPlatformTransactionForLobby(nowSelectedGame)
                    mainFooter?.setFastTransClickInGameLobby(true)
                    tvFooterTrade?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_0c5d91))
                    imgFooterTrade?.setImageResource(R.drawable.ic_icon_footer_transfer_selected)
                } else {
                    changeFragment("KU_INDEX_RECORD")
                }
            }
            R.id.llFooterMember -> {
                if (ClickUtil.isFastRequest(1000)) {
                    // Member center opens only when it is enabled; otherwise its tip is anchored
                    // to the member footer item.
                    if (KuCache.getInstance().isMemberCenter()) {
                        changeFragment("KU_INDEX_MEMBER", true)
                    } else {
                        maintainWindow?.footerMaintainShowUp(llFooterMember, MemberCenterString)
                    }
                }
            }
            R.id.llFooterService -> {
                changeFragment("KU_INDEX_SERVICE", true)
            }
            R.id.llFooterGift -> {
                if (ClickUtil.isFastRequest(1000)) {
                    changeFragment("KU_INDEX_GIFT", true)
                }
            }
            R.id.rlIconMail -> {
                // The mail icon opens the bulletin from the member page and the mail list from the
                // index page; on any other fragment it does nothing.
                if (currentFragment is MemberFragment) {
                    changeFragment("KU_INDEX_BULLET", false)
                } else if (currentFragment is IndexFragmentKt) {
                    changeFragment("KU_INDEX_MAIL", true)
                }
            }
            // Tapping the shadow behind the popup closes the popup and restores the footer
            // highlight for the current fragment.
            R.id.rlFooterNewDWShadow -> {
                llFooterNewDW?.visibility = View.GONE
                rlFooterNewDWShadow?.visibility = View.GONE
                mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
            }
            R.id.llBalance -> {
                // The balance window opens only while the arrow is visible, which is taken as the
                // sign that a balance can be expanded.
                if (imgBalanceArrow?.visibility == View.VISIBLE) {
                    balanceWindow?.show() ?: return
                }
            }
            R.id.rlBack -> onBackPressed()
            R.id.llSearch -> {
                // Only the platform transfer page has a record search, so on other fragments this
                // button does nothing.
                if (currentFragment != null && currentFragment is NewPlatformTransferFragment) {
                    (currentFragment as? NewPlatformTransferFragment)?.showRecordSearchDialog() ?: return
                }
            }
            R.id.llFooterDW -> {
                // The popup can be toggled when deposit/withdrawal is enabled, and also while
                // additional registration is in its maintenance state.
                if (KuCache.getInstance().isDW() || KuCache.getInstance().isRegisteredAdditionallyForMaintain()) {
                    // Toggles the deposit/withdrawal popup above the footer
                    if (llFooterNewDW != null && llFooterNewDW?.visibility == View.VISIBLE) {
                        llFooterNewDW?.visibility = View.GONE
                        rlFooterNewDWShadow?.visibility = View.GONE
                        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
                    } else {
                        rlFooterNewDWShadow?.visibility = View.VISIBLE
                        llFooterNewDW?.visibility = View.VISIBLE
                        // The maintenance window's showing id is reset when the popup opens, so
                        // the tips inside it can show again.
                        maintainWindow?.initCurrentShowingId()
                        mainFooter?.updateFooterItem(3)
                    }
                } else {
                    // When the feature is off, an open popup is closed before its tip is shown on
                    // the button.
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE
                    maintainWindow?.footerMaintainShowUp(findViewById<View>(R.id.llFooterDW), DWString)
                }
            }
        }
    }

}
