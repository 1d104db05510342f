package net.ku.ku.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Message
import android.view.GestureDetector
import android.view.View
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
import net.ku.ku.activity.webView.fragment.WebDepositDialogFragment
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp
import net.ku.ku.data.newrs.request.GameSiteReq
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.module.common.value.GameSiteCode
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.RsAction
import net.ku.ku.value.StatusCode

class MainActivityKt : BaseActivity(), IndexFragmentKt.OnFragmentInteractionListener, View.OnClickListener
    , DepositFragment.OnFragmentInteractionListener, BaseFragment.OnFragmentInteractionListener, KuAppStateUtilKt.AppStateEventListener
    , AdditionalPhoneVerificationFragment.OnFragmentInteractionListener, ForceVerifyIDFragment.OnFragmentInteractionListener
    , NewPlatformTransferFragment.OnFragmentInteractionListener, TransferVerifyFragment.OnFragmentInteractionListener
    , MemberTransferFragment.OnFragmentInteractionListener, DepositRecordFragment.OnFragmentInteractionListener
    , DepositAlipayTransferAccountFragment.OnFragmentInteractionListener, BaseWithdrawalsFragmentKt.OnFragmentInteractionListener
    ,LocateProvider.OnMemberFragmentInteractionListener, LocateProvider.OnRegisteredFragmentInteractionListener
    , GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener, MemberFragment.OnFragmentInteractionListener {
    private lateinit var mainActivityPresenter: MainActivityPresenterKt
    private lateinit var nowSelectedGame:Game

    lateinit var mainTimer: MainTimer
    private var mKURs: KURs? = null
    private var mainFooter: KuMainFooter? = null
    var webDepositDialogFragment: WebDepositDialogFragment? = null
    private var webFileChooserHelper: WebFileChooserHelper? = null

    private fun goTsCinemasIfDeposited(mainActivity: MainActivityKt) {
        if(!KuCache.getInstance().isTestAccount && !KuCache.getInstance().isDepositSuccessed){
            KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_not_deposit_yet))
        }else if (ClickUtil.canGoActivity) {
            ClickUtil.canGoActivity = false
            mainActivity.goNextPage(Game.TSCinemas, null)
        }
    }
    private fun checkAndGoSmGame(mainActivity: MainActivityKt, game: Game) {
        KuDialogHelper.checkAndGoSM(mainActivity, 1, game,
                {mainActivity.goNextPage(game, null)})
    }
    private fun checkComplaintWithLoading(mainActivity: MainActivityKt) {
        KuDialogHelper.showLoadingDialog()
        mainActivity.mainActivityPresenter.checkIsCanComplaint()
    }
    private fun memberSignOutWithLoading(mainActivity: MainActivityKt) {
        KuDialogHelper.showLoadingDialog()
        mainActivity.mainActivityPresenter.memberSignOut()
    }
    /**
     * 依目前頁面為目標 tag 加上 _FROM_MEMBER 或 _FROM_DW 後綴
     *
     * @param frgTag 目標
     * @param keepIndexFrg 直接回主頁(無會員&DW)
     */
    private fun resetFrgTagIsFromMemberOrDW(frgTag: String, keepIndexFrg: Boolean): String {
        val currentTag = currentFragmentTag
        val frgTagTemp = frgTag
        var changeFragmentTag = frgTagTemp
        var checkKeepIndexFrgTemp = keepIndexFrg
        Constant.LOGGER.debug("currentTag :{}", currentTag)
        // KU_INDEX_RECORD inverts keepIndexFrg. Passing false for this tag therefore resets the
        // stack to the index page, and passing true gets a suffix instead.
        if ("KU_INDEX_RECORD" == frgTag) {
            checkKeepIndexFrgTemp = !checkKeepIndexFrgTemp
        }
        // Unless the target is to go home, the suffix follows the current page's origin. Member
        // pages and anything already tagged _FROM_MEMBER give _FROM_MEMBER. Withdrawals, deposit
        // and anything tagged _FROM_DW give _FROM_DW. The member check runs first, so it wins when
        // both could match.
        if (!checkKeepIndexFrgTemp && currentTag != null) {
            // A target that already ends in _FROM_MEMBER still matches here, so it gets the suffix
            // a second time. For example, "X_FROM_MEMBER" becomes "X_FROM_MEMBER_FROM_MEMBER".
            if ("KU_INDEX_MEMBER" == currentTag || currentTag.endsWith("_FROM_MEMBER") || frgTagTemp.endsWith("_FROM_MEMBER")) {
                changeFragmentTag = frgTagTemp + "_FROM_MEMBER"
            } else if ("KU_INDEX_WITHDRAWALS" == currentTag || "KU_INDEX_DEPOSIT" == currentTag || currentTag.endsWith("_FROM_DW") || frgTagTemp.endsWith("_FROM_DW")) {
                changeFragmentTag = frgTagTemp + "_FROM_DW"
            }
        }

        //設定保護密碼流程，重建返回堆疊：首頁->會員
        if (frgTagTemp == "KU_INDEX_SET_PROTECT_PASSWORD" || currentTag != null && currentTag.startsWith("KU_INDEX_SET_PROTECT_PASSWORD") && frgTagTemp == "KU_INDEX_MEMINFO") {
            // The stack is rebuilt as index then member, so that back from the protect-password
            // flow or the member info page after it lands on the member page.
            fragmentHelper.clearBackStack()
            fragmentHelper.addToBackStackOnly(R.id.flMain, IndexFragmentKt::class.java, null, "KU_INDEX_INDEX")
            fragmentHelper.addToBackStackOnly(R.id.flMain, MemberFragment::class.java, null, "KU_INDEX_MEMBER")
        }

        //返回首頁
        if (checkKeepIndexFrgTemp) {
            fragmentHelper.clearBackStack()
            fragmentHelper.addToBackStackOnly(R.id.flMain, IndexFragmentKt::class.java, null, "KU_INDEX_INDEX")
        }
        Constant.LOGGER.debug("changeFragmentTag :{}，keepIndexFrg :{}", changeFragmentTag, checkKeepIndexFrgTemp)
        return changeFragmentTag
    }

    override fun doChangeFragment(needBack: Boolean, fragment: Fragment, tag: String, isUseAnim: Boolean) {
        super.doChangeFragment(needBack, fragment, tag, isUseAnim)
        // The footer is refreshed after every fragment change, so its highlighted item tracks
        // currentFragment and currentFragmentTag.
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
    }

    override fun popFragmentWithList(): Boolean {
        // The pop runs first, so the footer reflects the fragment that is now on top rather than
        // the one that was removed.
        val bool = super.popFragmentWithList()
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
        return bool
    }

    // This returns null for unknown tags and for KU_SHOW_TIP_DIALOG. That tag only shows a dialog,
    // so callers must handle a null fragment.
    override fun whichRegisteredFragment(index: String?): BaseFragment? {
        var baseFragment: BaseFragment? = null
        when (index) {
            "KU_INDEX_REGISTER" -> baseFragment = LocateProvider.registeredDelegate.registeredAdditionallyFragment
            "KU_INDEX_BINDBANKCARD" -> baseFragment = LocateProvider.registeredDelegate.bindBankCardFragment
            "KU_INDEX_ADDPHONE" -> baseFragment = AdditionalPhoneVerificationFragment.newInstance()
            "KU_INDEX_FORCEVERIFY" -> baseFragment = ForceVerifyIDFragment.newInstance(KuCache.getInstance().accountName)
            "KU_SHOW_TIP_DIALOG" -> {
                val identityVerifyOverMaxDialog = SimpleMessageDialog(this)
                identityVerifyOverMaxDialog.setListener { bool: Boolean -> this.closeIdentityDialog(identityVerifyOverMaxDialog, bool) }
                identityVerifyOverMaxDialog.setDialogValue(getString(R.string.identity_verify_over_max), true)
                identityVerifyOverMaxDialog.show()
            }
            "KU_INDEX_UPLOADIC" -> baseFragment = LocateProvider.registeredDelegate.uploadIcFragment
        }
        return baseFragment
    }

    private fun closeIdentityDialog(identityVerifyOverMaxDialog: SimpleMessageDialog, bool: Boolean) {
        identityVerifyOverMaxDialog.dismiss()
    }

    /** 接其他頁面回傳的結果  */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Constant.LOGGER.debug("KU MA onActivityResult")
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)

        //TokenFail統一處理
        if (resultCode == Activity.RESULT_OK) {
            val tokenFailMessage = data?.getStringExtra("TokenFailMessage")
            if (tokenFailMessage != null) {
                val tokenFailCode = data?.getStringExtra("TokenFailCode")
                updateTokenFail(ErrorResp(tokenFailCode, tokenFailMessage))
                return
            }
        }

        // A token error stored in the app state is handled the same way and also short-circuits
        // the request-code handling below.
        val errorResp = KuAppStateUtilKt.getInstance().updateTokenErrorResp
        if (errorResp != null) {
            updateTokenFail(errorResp)
            return
        }

        var fragIndexStr : String
        when{
            // The branches are checked in order, and only the first match runs. The
            // WebGameFragment branch comes before the requestCode 10000 branch. This means a
            // file-chooser result that arrives while a WebGameFragment is shown updates the
            // balance instead of reaching webFileChooserHelper.
            requestCode == 101 && resultCode == Activity.RESULT_OK ->{

                //更新遊戲站點
                sendGameSite(GameSiteCode.KU.code)
                val game: Game? = data?.getParcelableExtra("game")
                val platformTransferSetting: GetPlatformTransferSettingByGameAccountIDResp = KuCache.getInstance().platformTransferSetting
                val platformTransferMainSetting: GetPlatformTransferMainSettingResp = KuCache.getInstance().platformTransferMainSetting
                var isAutoTransfer = false
                // Auto-transfer needs both the per-account setting and the main setting to be on
                // for the matching game flag. The try block catches anything thrown while reading
                // those settings or the extras, and isAutoTransfer then stays false.
                try {
                    if (game == Game.NBBSport) {
                        isAutoTransfer = platformTransferSetting.gameIV && platformTransferMainSetting.gameIV
                    } else if (game == Game.TS_Sport) {
                        isAutoTransfer = platformTransferSetting.gameI && platformTransferMainSetting.gameI
                    } else if (game == Game.BB_LiveGame) {
                        isAutoTransfer = platformTransferSetting.gameII && platformTransferMainSetting.gameII
                    } else if (game == Game.BB_Ball) {
                        isAutoTransfer = platformTransferSetting.gameIII && platformTransferMainSetting.gameIII
                        // data!! is used here even though data was read with ?. above. A null data
                        // will throw, but the catch absorbs it.
                        if (data!!.getBooleanExtra("goDeposit", false)) {
                            // Any fragment index other than KU_NO_NEED_REGISTER means registration
                            // is incomplete, so the user is sent to registration instead of
                            // deposit.
                            if (KuCache.getInstance().getFragmentIndex(true) != "KU_NO_NEED_REGISTER") {
                                changeFragment("KU_INDEX_REGISTER")
                            } else {
                                changeFragment("KU_INDEX_DEPOSIT")
                            }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Constant.LOGGER.debug("resultGame is null")
                }

                if (isAutoTransfer && game != null) {
                    mainActivityPresenter.transferGamesAllPointToMainForAuto(game.platform.gameType, game.subGameType)
                }
                // Service message 100 is sent only when the stored VersionCode differs from
                // "100279". The same check appears in the 102 and 105 branches.
                if ("100279" != MxSharedPreferences.getSpString(this, Key.VersionCode.toString())) mKURs?.sendToServiceMessage(Message.obtain(null, 100))
            }

            requestCode == 101 && resultCode == Activity.RESULT_CANCELED -> {
                if (KU_INDEX == "KU_INDEX_LIVE") {
                    mainActivityPresenter.balanceWindowGetPlatformTransferGamesStatus()
                }
            }

            requestCode == 102 && resultCode == Activity.RESULT_OK->{
                sendGameSite(GameSiteCode.KU.code)
                // When the stored VersionCode equals "100279", message 100 is skipped and the
                // lobby or registration handling below runs instead.
                if ("100279" != MxSharedPreferences.getSpString(this, Key.VersionCode.toString())) {
                    mKURs?.sendToServiceMessage(Message.obtain(null, 100))
                } else if (KU_INDEX != "KU_INDEX_LIVE" && KU_INDEX != "KU_INDEX_STUDIO") {
                    var url: String? = null
                    if (data != null) url = data.getStringExtra("url")
                    // A returned url marks a protect-code failure and shows the SC4013 error.
                    // Without a url, the lobby verifies and the balance is refreshed for the
                    // selected game.
                    if (url != null) {
                        val fragment = currentFragment
                        if (fragment is GameLobbyFragment) {
                            fragment.showLobbyProtectCypherErrorDialog(StatusCode.SC4013)
                        }
                    } else if (nowSelectedGame != Game.None) {
                        val fragment = currentFragment
                        if (fragment is GameLobbyFragment) {
                            fragment.verifyLobbyProtectCypher()
                        }
                        mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
                    }
                } else {
                    //幫會員註冊
                    var doRegistered: String? = null
                    if (data != null) doRegistered = data.getStringExtra("doRegistered")
                    // A missing doRegistered extra falls back to KU_NO_NEED_REGISTER.
                    // whichRegisteredFragment has no case for it and returns null, so nothing is
                    // changed.
                    if (doRegistered == null) fragIndexStr = "KU_NO_NEED_REGISTER" else fragIndexStr = doRegistered
                    val doRegisteredFrg = whichRegisteredFragment(fragIndexStr)
                    doRegisteredFrg?.changeFragment(true, doRegisteredFrg as Fragment, fragIndexStr)

                    if (KU_INDEX == "KU_INDEX_LIVE") mainActivityPresenter.balanceWindowGetPlatformTransferGamesStatus()
                }

            }

            // Request 103 always dismisses the loading dialog, and it goes home only when the
            // result is OK.
            requestCode == 103 ->{
                KuDialogHelper.dismissLoadingDialog()
                if (resultCode == Activity.RESULT_OK) goHome()
            }

            //關閉 WebDepositDialogFragment
            requestCode == 104 ->{
                if (webDepositDialogFragment != null) webDepositDialogFragment!!.dismiss()
            }

            requestCode == 105 ->{
                //更新遊戲站點
                sendGameSite(GameSiteCode.KU.code)
                val platformTransferSetting: GetPlatformTransferSettingByGameAccountIDResp = KuCache.getInstance().platformTransferSetting
                val platformTransferMainSetting: GetPlatformTransferMainSettingResp = KuCache.getInstance().platformTransferMainSetting
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val game = data.getParcelableExtra<Game>("game")
                    if (game != null) {
                        // The BB live game returns home before the auto-transfer check and uses
                        // flag gameII. Every other game uses gameI.
                        if (game === Game.BB_LiveGame) {
                            goHome()
                            val isAutoTransfer = platformTransferSetting.gameII && platformTransferMainSetting.gameII
                            if (isAutoTransfer) mainActivityPresenter.transferGamesAllPointToMainForAuto(game.platform.gameType, game.subGameType)
                        } else {
                            val isAutoTransfer = platformTransferSetting.gameI && platformTransferMainSetting.gameI
                            if (isAutoTransfer) mainActivityPresenter.transferGamesAllPointToMainForAuto(game.platform.gameType, game.subGameType)
                        }
                    }
                }
                if ("100279" != MxSharedPreferences.getSpString(this, Key.VersionCode.toString())) mKURs?.sendToServiceMessage(Message.obtain(null, 100))
            }

            //在 WebGameFragment 中，更新上方餘額
            (currentFragment is WebGameFragment) -> {
                mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
            }

            //在用了選檔的 Fragment
            (requestCode == 10000)->{
                if (webFileChooserHelper != null) webFileChooserHelper!!.onActivityResult(requestCode, resultCode, data)
            }
        }
        // This runs for every result that passes the token checks, including those that match no
        // branch. It closes any loading dialog left open by the launched page.
        KuDialogHelper.dismissLoadingDialog()
    }

    /** 更新遊戲站點 */
    private fun sendGameSite(`val`: Int) {
        val req = GameSiteReq()
        req.setAction(RsAction.GameSite.getAction())
        req.setVal(`val`)
        mKURs?.sendToServiceMessage(Message.obtain(null, 204, req))
    }

}
