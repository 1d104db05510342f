package net.ku.ku.activity.main

import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.math.BigDecimal
import java.util.Locale
import net.ku.ku.AppApplication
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
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.util.window.InformationWindow
import net.ku.ku.util.window.MaintainWindow
import net.ku.ku.value.Game
import net.ku.ku.value.Key

class MainActivityKt : BaseActivity(), View.OnClickListener, IndexFragmentKt.OnFragmentInteractionListener,
    DepositFragment.OnFragmentInteractionListener, BaseFragment.OnFragmentInteractionListener,
    AdditionalPhoneVerificationFragment.OnFragmentInteractionListener,
    ForceVerifyIDFragment.OnFragmentInteractionListener,
    NewPlatformTransferFragment.OnFragmentInteractionListener,
    TransferVerifyFragment.OnFragmentInteractionListener,
    MemberTransferFragment.OnFragmentInteractionListener,
    DepositRecordFragment.OnFragmentInteractionListener,
    DepositAlipayTransferAccountFragment.OnFragmentInteractionListener,
    BaseWithdrawalsFragmentKt.OnFragmentInteractionListener, LocateProvider.OnMemberFragmentInteractionListener,
    LocateProvider.OnRegisteredFragmentInteractionListener,
    KuAppStateUtilKt.AppStateEventListener,
    GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener, MemberFragment.OnFragmentInteractionListener {

    private lateinit var mainActivityPresenter: MainActivityPresenterKt

    private var llTop : LinearLayout? = null
    private var llBottom : RelativeLayout? = null
    private var mainFooter: KuMainFooter? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var rlTransferDialog: RelativeLayout? = null
    private var llFooterNewDW: ConstraintLayout? = null
    private var rlFooterNewDWShadow: RelativeLayout? = null
    private var rlContentDialog: ScrollView? = null

    private var linearContentDialog: LinearLayout? = null

    private var rlMainLoading: RelativeLayout? = null


    private var frameVideo: FrameLayout? = null

    private var freePointTipPopupWindow: InformationWindow? = null
    private var isFreePointTipShowing: Boolean = false

    private var maintainWindow: MaintainWindow? = null

    var balanceWindow: BalanceWindow? = null
        private set
    private var imgBalanceArrow: AppCompatImageView? = null

    private val mxAliveGameParse = MxAliveGameParse()

    private fun initFastTransView() {
        fastTransferDialogView = findViewById(R.id.fastTransferDialogView)
        mainFooter?.bindFastTransView(fastTransferDialogView)
        fastTransferDialogView?.setOnClickListener(this)
        fastTransferDialogView?.setListener(object : FastTransferDialogView.OnFastTransferViewListener {
            override fun isServiceInBlack(game: Game): Boolean {
                return mxAliveGameParse.isServiceInBlack(game.id)
            }

            override fun getAnchorBalance() {
                mainActivityPresenter.getAnchorBalance()
            }

            override fun onFooterChange(index: Int?) {
                // A null index means the footer follows the current fragment; the selected game is
                // reset unless a game lobby or web game page is showing.
                if (index == null) {
                    val currentFragment = currentFragment
                    mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
                    if (!(currentFragment is GameLobbyFragment || currentFragment is WebGameFragment)) {
                        nowSelectedGame = Game.None
                    }
                } else {
                    mainFooter?.updateFooterItem(index)
                }
            }

            override fun onStartGame(event: Int, game: Game, balance: BigDecimal) {
                // The loading dialog and request only run through the network utility, so they
                // happen only when it runs the action.
                KuNetworkUtil.getInstance().run(this@MainActivityKt, object : KuNetworkUtil.Action0 {
                    override fun run() {
                        KuDialogHelper.showLoadingDialog()

                        // Lobby-type games first pull all points of that game type back to the
                        // main wallet; other games open their page directly with the selected
                        // game.
                        if (game.pageType == "KU_LOBBY_GAME" || game.pageType == "KU_WEB_LOBBY_GAME") {
                            mainActivityPresenter.transferGameAllPointToMain(game.platform.gameType, game.subGameType)
                        } else {
                            goNextPage(nowSelectedGame, null)
                        }
                    }
                })
            }

            override fun onTransfer(event: Int, game: Game, amount: BigDecimal) {
                KuDialogHelper.showLoadingDialog()
                mainActivityPresenter.submitTransaction("Member", game.platform.gameType, amount, false)
            }

            override fun showFreePointTip(targetView: View) {
                // Showing and hiding alternate; both the popup state and the local flag must say
                // hidden before the tip is shown again.
                if (freePointTipPopupWindow?.isShowing == false && !isFreePointTipShowing) {
                    showFreePointTipWindow(targetView)
                } else {
                    freePointTipPopupWindow?.dismiss()
                    isFreePointTipShowing = false
                }
            }
        })

        // With no fast-transfer view the fallback is the negative of twice the padding dimension,
        // e.g. a 12px padding gives -24.
        val contentWidth = fastTransferDialogView?.contentWidth
            ?: (0 - applicationContext.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_padding) * 2)
        freePointTipPopupWindow = InformationWindow(applicationContext, contentWidth, R.color.color_F54B6F, 1)

    }

    private fun initContentDialog() {
        rlContentDialog = findViewById(R.id.rlContentDialog)
        linearContentDialog = findViewById(R.id.linearContentDialog)

        val ll = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dialog is 288dp wide but never more than 70% of the screen width, e.g. on a
        // 360px-wide screen it is capped at 252px.
        ll.width = minOf(AppApplication.convertDpToPixel(applicationContext, 288), applicationContext.resources.displayMetrics.widthPixels * 0.7f).toInt()
        ll.gravity = Gravity.CENTER
        linearContentDialog?.layoutParams = ll
    }

    override fun showContentDialogWithView(view: View?) {
        // Any previous content and every overlay are cleared first, so only one view is ever shown
        // in the content dialog.
        hideContentDialogAndClear()
        linearContentDialog?.addView(view)
        rlContentDialog?.visibility = View.VISIBLE
    }

    /**
     * Also hides the footer deposit/withdraw panel, its shadow, the transfer dialog and both
     * masks, so one call resets every overlay.
     */
    override fun hideContentDialogAndClear() {
        linearContentDialog?.removeAllViews()
        rlContentDialog?.visibility = View.GONE
        llFooterNewDW?.visibility = View.GONE
        rlFooterNewDWShadow?.visibility = View.GONE
        rlTransferDialog?.visibility = View.GONE
        fastTransferDialogView?.visibility = View.GONE
        setFooterBottomMaskVisibility(View.GONE)
        setActionBarMaskVisibility(View.GONE)
    }

    override fun openKeyboard() {
        // The member page keeps its bottom bar out of this toggle.
        if (currentFragment !is MemberFragment) {
            llTop?.visibility = View.VISIBLE
            llBottom?.visibility = View.GONE
        }
    }

    override fun hideKeyboard() {
        // The member and protect-password pages leave the bars as they are; a news page whose
        // footer bar is turned off keeps the bottom bar hidden.
        if (currentFragment !is MemberFragment && currentFragment !is SetProtectPasswordFragment) {
            if (currentFragment is NewsWebFragmentKt) {
                val currFragment = currentFragment as NewsWebFragmentKt
                if (!currFragment.showFooterBar) return
            }
            llTop?.visibility = View.VISIBLE
            llBottom?.visibility = View.VISIBLE
        }
    }

    fun changeFastTransferBtnStatus(open: Boolean) {
        fastTransferDialogView?.changeFastTransferBtnStatus(open)
    }

    private fun initWindow() {
        maintainWindow = MaintainWindow(this)

        balanceWindow = BalanceWindow(this, imgBalanceArrow, object : BalanceWindow.BalanceWindowListener {
            override fun onBtnTransBackClick(gameType: String) {
                KuNetworkUtil.getInstance().run(this@MainActivityKt, object : KuNetworkUtil.Action0 {
                    override fun run() {
                        KuDialogHelper.doShowLoadingDialog(true)
                        // The balance list is flagged for clearing before the transfer-back
                        // request so stale per-game amounts are not shown after the funds move.
                        balanceWindow?.setClearListBalance(true)
                        mainActivityPresenter.balanceWindowTransferAllBackToMain(gameType)
                    }
                })
            }

            override fun onGetAnchorBalanceError() {
                // retry only while the balance window is still showing
                if (balanceWindow?.isShowing != true) return
                // A failed anchor balance is re-requested after 10 seconds; the check above stops
                // the retries once the window is closed.
                mHandler.postDelayed({
                    mainActivityPresenter.balanceWindowGetAnchorBalance()
                }, 10000)
            }

            override fun onShowAndRequestApi() {
                balanceWindow?.setLoading()
                mainActivityPresenter.balanceWindowGetPlatformTransferGamesStatus()
            }

            override fun onShowAndRequestSpecificApi(gameType: String) {
                mainActivityPresenter.balanceWindowGetBalance(gameType, "")
            }
        })
    }


    override fun onBackPressed() {
        // Back is swallowed entirely while the main loading overlay is visible.
        if (rlMainLoading?.visibility == View.VISIBLE) return

        val currentWebView = currentWebView //目前webView
        // An open full-screen video is closed first and nothing else happens on that press.
        if (frameVideo?.visibility == View.VISIBLE) {
            hideFullScreenVideo() //隱藏全螢幕
        } else {
            currentWebView?.let {
                if (currentFragment is NewsWebFragmentKt) {
                    val currentWebUrl = it.url?.run {
                        replace("[#?].*".toRegex(), "").lowercase(Locale.getDefault())
                    }
                    val jsBackUrl = (currentFragment as NewsWebFragmentKt?)?.jsBackUrl

                    // A non-empty jsBackUrl takes priority: the page's own back target is loaded
                    // on the stored web domain instead of walking WebView history.
                    if (jsBackUrl.isNullOrEmpty()) {
                        if (currentWebUrl?.contains("mobile/bonuscenter/latestoffers") == true) {
                            popFragmentWithList()
                            // Leaving the latest-offers page pops the fragment list rather than
                            // going back inside the WebView.
                            return@let
                        }
                    } else {
                        it.loadUrl("${MxSharedPreferences.getSpString(this, Key.WebDomain.toString())}$jsBackUrl")
                        return@let
                    }
                }
                // Any other web page walks its own history first; only when it has none does the
                // activity handle back.
                if (it.canGoBack()) {
                    it.goBack()
                } else {
                    doOnBackPressed()
                }
            } ?: doOnBackPressed()
        }
    }
}
