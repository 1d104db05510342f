package net.ku.ku.activity.main

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.GestureDetector
import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.ArrayList
import net.ku.ku.LocateProvider
import net.ku.ku.activity.deposit.DepositExampleActivity
import net.ku.ku.activity.deposit.fragment.DepositBankSelectFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositQRDialogFragmentKt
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
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.activity.webView.fragment.WebDepositDialogFragment
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositWebAccountData
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key

class MainActivityKt : BaseActivity()//外加interface
    , View.OnClickListener,IndexFragmentKt.OnFragmentInteractionListener, DepositFragment.OnFragmentInteractionListener
    , BaseFragment.OnFragmentInteractionListener, AdditionalPhoneVerificationFragment.OnFragmentInteractionListener
    , ForceVerifyIDFragment.OnFragmentInteractionListener, NewPlatformTransferFragment.OnFragmentInteractionListener
    , TransferVerifyFragment.OnFragmentInteractionListener, MemberTransferFragment.OnFragmentInteractionListener
    , DepositRecordFragment.OnFragmentInteractionListener
    , DepositAlipayTransferAccountFragment.OnFragmentInteractionListener
    , BaseWithdrawalsFragmentKt.OnFragmentInteractionListener, LocateProvider.OnMemberFragmentInteractionListener, LocateProvider.OnRegisteredFragmentInteractionListener
    , KuAppStateUtilKt.AppStateEventListener, GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener, MemberFragment.OnFragmentInteractionListener {


    private var webDepositFragment: WebDepositDialogFragment? = null

    private lateinit var mainActivityPresenter: MainActivityPresenterKt

    private var nowSelectedGame: Game? = null



    // Opens the bank select page with the given bundle; the DepositType value picks add or
    // replace.
    fun goDepositBankSelectPage(data: Bundle) {
        val depositBankSelectFragment = DepositBankSelectFragmentKt.newInstance(data)
        // Deposit type "106" adds the bank select page on top of the current fragment; every other
        // type, including a missing one (default ""), replaces it.
        if ("106" == data.getString("DepositType", "")) {
            addFragment(
                true,
                depositBankSelectFragment,
                "KU_INDEX_DEPOSIT_BANK_SELECT"
            )
        } else {
            changeFragment(
                true,
                depositBankSelectFragment,
                "KU_INDEX_DEPOSIT_BANK_SELECT"
            )
        }
    }

    // The dialog is kept in webDepositFragment, so each call replaces the earlier reference; it
    // shares its tag with the QR and record dialogs.
    fun goDepositWebPage(data: Bundle?) {
        webDepositFragment = WebDepositDialogFragment.getInstance(data)
        webDepositFragment?.show(fragmentManager, "depositTranscationPage")
    }


    // Like goDepositWebPage, but passes changePageListener so the dialog can switch pages.
    fun goDepositWebPageToRecord(data: Bundle?) {
        webDepositFragment = WebDepositDialogFragment.getInstance(data, changePageListener)
        webDepositFragment?.show(fragmentManager, "depositTranscationPage")
    }

    // A null bundle shows nothing.
    fun goQrPage(data: Bundle?) {
        if (data != null) {
            val depositQRDialogFragment = DepositQRDialogFragmentKt.newInstance(data)
            depositQRDialogFragment.show(fragmentManager, "depositTranscationPage")
        }

    }

    // Every fragment the helper currently holds goes to the deposit delegate, which gets them one
    // at a time.
    fun createOnlinePayLog(bankCodeId: String, depositType: String) {
        for (i in fragmentHelper.fragmentManager.fragments) {
            LocateProvider.depositDelegate.createOnlinePayLog(i, bankCodeId, depositType)
        }
    }

    // The string is null here, and 0 stands in for the id in the other overload; both go to the
    // three-argument form.
    fun updateTitleNameAndTag(titleNameId: Int, mGame: Game?) {
        updateTitleNameAndTag(titleNameId, null, mGame)
    }

    fun updateTitleNameAndTag(titleNameStr: String, mGame: Game?) {
        updateTitleNameAndTag(0, titleNameStr, mGame)
    }

    override fun getMemberBalanceInfo() {
        this.mainActivityPresenter.getMemberBalanceInfo()
    }

    override fun goNextPage(game: Game?, webUrl: String?) {
        Constant.LOGGER.debug("gameID :{}", game?.id)
        // KU_INDEX is set before the branch is chosen, so it takes the page type (or null) even
        // when the type is unknown or navigation fails.
        KU_INDEX = game?.pageType
        // Every branch failure, including casts and a null game, ends in the catch below and is
        // logged; nothing is rethrown to the caller.
        try {
            when (game?.pageType) {
                "KU_FORWARD_GAME" -> {

                    val intent = Intent()
                    intent.setClass(this, NewWebViewActivity::class.java)
                    intent.putExtra(Key.From.toString(), game.pageType)
                    intent.putExtra("game", game as Parcelable)
                    // Request code 101 is for forwarded games; studio, live and the deposit
                    // example all use 102, so results can't tell those three apart by code.
                    startActivityForResult(intent, 101)
                }

                "KU_WEB_LOBBY_GAME" -> if (null != webUrl) {
                    nowSelectedGame = game
                    changeFragment(true, WebGameFragment.getInstance(game, webUrl), "KU_INDEX_OTHER")
                    this.mainActivityPresenter.getBalanceForUpdateTop(game)
                }else{
                    Constant.LOGGER.error("webUrl is null , can't go WebGameFragment")
                }

                "KU_LOBBY_GAME" -> {
                    nowSelectedGame = game
                    // The top balance is requested before the fragment changes, so both paths,
                    // including the cypher-checked games, update it.
                    this.mainActivityPresenter.getBalanceForUpdateTop(game)
                    // KY and LC wait on a cypher check with a loading dialog instead of opening
                    // the lobby fragment here; the presenter goes on from there.
                    if (game === Game.KY || game == Game.LC) {
                        showSmallLoadingDialog()
                        this.mainActivityPresenter.verifyLobbyProtectCypher(game)
                    } else {
                        changeFragment(true,GameLobbyFragment.getInstance(game),"KU_INDEX_OTHER")
                    }
                }
                "KU_INDEX_STUDIO", "KU_INDEX_LIVE" -> {
                    val intent = Intent()
                    intent.setClass(this, NewWebViewActivity::class.java)
                    intent.putExtra(Key.From.toString(), game.pageType)
                    intent.putExtra("game", game as Parcelable)
                    startActivityForResult(intent, 102)
                }
                else -> Constant.LOGGER.error(
                    "getPageType is fail :{} \uff0cwebUrl :{}",
                    game?.pageType,
                    webUrl
                )
            }
            // Runs only after a branch finishes without throwing, so the game site is sent even
            // when a branch merely logs an error. A null game reaches this throw, and the catch
            // below turns it into a log entry instead of a crash.
            sendGameSite(game?.gameSiteCode ?: throw NullPointerException("game is null"))
        } catch (t: Throwable) {
            Constant.LOGGER.error("goNextPage error :{}", t)
        }

    }

    // Passes true as the last argument; goDepositDetailFragmentNoBack passes false and no account
    // data.
    override fun goDepositDetailFragment(
        depositList: ArrayList<Deposit>,
        position: Int,
        data: DepositWebAccountData?
    ) {
        LocateProvider.depositDelegate.goDepositDetailFragment(
            this,
            depositList,
            position,
            data,
            true
        )
    }

    fun goDepositDetailFragmentNoBack(
        depositList: ArrayList<Deposit>,
        position: Int
    ) {

        LocateProvider.depositDelegate.goDepositDetailFragment(
            this,
            depositList,
            position,
            null,
            false
        )
    }

    // Only the "url" string is taken from the bundle; a null bundle or list puts null extras.
    override fun goDepositExampleActivity(url: Bundle?, list: ArrayList<Int>?) {
        val intent = Intent()
        intent.setClass(this, DepositExampleActivity::class.java)
        intent.putExtra("url", url?.getString("url"))
        intent.putIntegerArrayListExtra("depositType", list)
        startActivityForResult(intent, 102)
    }

    val changePageListener: WebDepositDialogFragment.ChangePage
}
