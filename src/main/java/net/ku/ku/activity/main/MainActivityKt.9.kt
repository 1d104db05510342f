package net.ku.ku.activity.main

import android.app.Dialog
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.TextViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.complainBox.fragment.ComplainBoxFragment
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
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetNotifyMessageUnreadCountResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.dialog.NewMemberDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode

class MainActivityKt : BaseActivity()
    , View.OnClickListener
    , IndexFragmentKt.OnFragmentInteractionListener
    , DepositFragment.OnFragmentInteractionListener
    , BaseFragment.OnFragmentInteractionListener
    , AdditionalPhoneVerificationFragment.OnFragmentInteractionListener
    , ForceVerifyIDFragment.OnFragmentInteractionListener
    , NewPlatformTransferFragment.OnFragmentInteractionListener
    , TransferVerifyFragment.OnFragmentInteractionListener
    , MemberTransferFragment.OnFragmentInteractionListener
    , DepositRecordFragment.OnFragmentInteractionListener
    , DepositAlipayTransferAccountFragment.OnFragmentInteractionListener
    , BaseWithdrawalsFragmentKt.OnFragmentInteractionListener
    , LocateProvider.OnMemberFragmentInteractionListener
    , LocateProvider.OnRegisteredFragmentInteractionListener
    , KuAppStateUtilKt.AppStateEventListener
    , GestureDetector.OnGestureListener
    , SwipeRefreshLayout.OnRefreshListener
    , MemberFragment.OnFragmentInteractionListener {
    private lateinit var mainActivityPresenter: MainActivityPresenterKt
    private lateinit var nowSelectedGame: Game
    private lateinit var mainTimer: MainTimer
    private var hasNewMessage: Boolean = false
    private var mainFooter: KuMainFooter? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var newMemberDialog: NewMemberDialog? = null
    private var balanceWindow: BalanceWindow? = null
    private var rlMainLoading: RelativeLayout? = null
    private var rlBack: RelativeLayout? = null
    private var llSearch: LinearLayout? = null
    private var spaceEnd: Space? = null
    private var imgActionBarMask: AppCompatImageView? = null
    private var imgFooterBottomMask: AppCompatImageView? = null
    private var imgBadge: AppCompatImageView? = null
    private var imgMail: AppCompatImageView? = null
    private var tvTitleBarName: TextView? = null

    fun updateSearchTitle(visibility:Int) {
        llSearch?.visibility = visibility
        val params = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
        
        rlBack?.let {
            params.startToEnd = it.id
        }
        spaceEnd?.let {
            params.endToStart = it.id
        }

        if(visibility == View.VISIBLE)
            tvTitleBarName?.gravity = GravityCompat.START or Gravity.CENTER_VERTICAL
        else
            tvTitleBarName?.gravity = Gravity.CENTER
        tvTitleBarName?.layoutParams = params

    }

    fun getNotifyMessageUnreadCount(resp: GetNotifyMessageUnreadCountResp) {
        if (resp.totalItemCount > 0) {
            hasNewMessage = true
            imgBadge?.visibility = View.VISIBLE
        } else {
            hasNewMessage = false
            imgBadge?.visibility = View.GONE
        }
        setMailBadgeShaking()
    }

    private fun setMailBadgeShaking() {
        val padding = resources.getDimensionPixelSize(R.dimen.index_main_action_bar_bell_padding)
        imgMail?.setPadding(padding, padding, padding, padding)
        if (currentFragment is IndexFragmentKt) {
            if (imgBadge?.visibility == View.VISIBLE) {
                imgMail?.let {
                    Glide.with(this)
                            .load(R.drawable.btn_bell)
                            .into(it)
                    imgMail?.setPadding(0, 0, 0, 0)
                }
            } else {
                imgMail?.let {
                    Glide.with(this)
                            .load(R.drawable.svg_ic_icon_new_mail)
                            .into(it)
                }
            }
        } else {
            imgMail?.let {
                Glide.with(this)
                        .load(R.drawable.svg_ic_btn_bell)
                        .into(it)
            }
        }
    }

    override fun getLoggedInInfo() {
        rlMainLoading?.visibility = View.VISIBLE
        mainActivityPresenter.getLoggedInInfo()
    }

    override fun getCompetenceAppConfig() {
        mainActivityPresenter.getCompetenceAppConfig()
    }

    fun closeTimer() {
        mainTimer.stop()
    }

    fun isGameLobby(): Boolean {
        return if (tvTitleBarName?.tag == null) {
            Constant.LOGGER.debug("check is gameService is null")
            false
        } else {
            Constant.LOGGER.debug("check is gameService:" + tvTitleBarName?.tag.toString())
            tvTitleBarName?.tag?.toString() != "Member"
        }
    }

    fun showTransToGameDialog(game: Game?, balance: BigDecimal, maintainCode: StatusCode?) {
        val isFromIndex = game?.pageType == "KU_LOBBY_GAME" ||
                game?.pageType == "KU_WEB_LOBBY_GAME"
        game?.let { selectedGame ->
            fastTransferDialogView?.showFastTransDialogView(selectedGame, balance, maintainCode, this, isFromIndex)
        }
    }

    fun showPlatformMaintain(message: String) {
        fastTransferDialogView?.showPlatformMaintain(message)
    }

    fun updateTransferMaintain(event: Int) {
        fastTransferDialogView?.updateTransferMaintain(event)
    }

    fun showErrorMsg(gameType: String) {
        var errorMsg = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trains_fail)
        if (Platform.DDD.gameType == gameType) {
            rlFastTransBusyForDDD(R.string.fast_trans_dialog_maintain)
            errorMsg = applicationContext.getString(R.string.fast_trans_dialog_trains_fail_for_ddd)
        }
        KuDialogHelper.showAndBlock(DialogMessage(errorMsg))
        fastTransferDialogView?.clearPoint()
    }

    fun rlFastTransBusyForDDD(message: Int) {
        fastTransferDialogView?.fastTransBusyForDDD(message)
    }

    fun showFastTransferMultiLogin() {
        fastTransferDialogView?.showMultiLoginView()
    }

    fun updateBalance(getBalanceResp: GetBalanceResp?, maintainCode: StatusCode?) {
        var balance = BigDecimal.ZERO
        if (getBalanceResp != null) {
            balance = getBalanceResp.balanceAmount
        }
        showTransToGameDialog(nowSelectedGame, balance, maintainCode)
    }

    fun updateTransactionResult(platformTransferResp: PlatformTransferResp?, transferAmount: BigDecimal?) {
        balanceWindow?.setTransferPoint(true)
        val b3 = nowSelectedGame === Game.BB_LiveGame || nowSelectedGame === Game.NBBSport
        fastTransferDialogView?.visibility = View.GONE
        setFooterBottomMaskVisibility(View.GONE)
        setActionBarMaskVisibility(View.GONE)
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
        if (nowSelectedGame !== Game.None && !b3) {
            mainActivityPresenter.getMemberBalanceInfo()
            mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
        } else {
            mainActivityPresenter.getMemberBalanceInfo()
        }
        Constant.LOGGER.debug("b3:{} , nowSelectedGame:{}", b3, nowSelectedGame.subGameType)
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.fast_trans_dialog_trans_success),
                { activity ->
                    SimpleMessageDialog(activity).apply {
                        // BB games skip the top balance refresh above, so it runs once the dialog is confirmed
                        setListener {
                            if (b3) mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
                        }
                    }
                },
                0.46f)
        KuDialogHelper.dismissLoadingDialog()
    }

    fun updateTransactionResultForAutoReTrans(platformTransferResp: PlatformTransferResp,
                                              transferAmount: BigDecimal) {
        mainActivityPresenter.getMemberBalanceInfo()
        KuDialogHelper.dismissLoadingDialog()
    }

    fun goComplainBox() {
        KuDialogHelper.dismissLoadingDialog()
        changeFragment(true,
                ComplainBoxFragment.getInstance(),
                resetFrgTagIsFromMemberOrDW("KU_INDEX_COMPLAINT", false))
    }

    fun showLockedDialog(message: String) {
        dialogFlag = false
        KuDialogHelper.showAndBlock(DialogMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT), true))
    }

    fun showMaintainDialog() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.system_maintain_sign_out, false, true)) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener { memberSignOut() }
            }
        }
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        dialogFlag = false
    }

    fun showNetWorkException() {
        val networkExceptionDialog = Dialog(this, R.style.networkDialogStyle)
        networkExceptionDialog.setContentView(R.layout.dialog_network)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        networkExceptionDialog.setCancelable(false)
        networkExceptionDialog.setCanceledOnTouchOutside(false)
        val btnConfirm = networkExceptionDialog.findViewById<View>(R.id.btnConfirm)
        btnConfirm.setOnClickListener { networkExceptionDialog.dismiss() }
        networkExceptionDialog.show()
    }

    fun setFooterBottomMaskVisibility(type: Int) {
        imgFooterBottomMask?.visibility = type
    }

    fun updateMainFooter() {
        mainFooter?.updateFooterItem()
    }

    fun setActionBarMaskVisibility(type: Int) {
        imgActionBarMask?.visibility = type
    }

    fun isNewMemberDialogShowing(): Boolean {
        return newMemberDialog != null && newMemberDialog?.isShowing ?: false
    }

    override fun getMemberBalanceInfo(newBalance: BigDecimal?) {
        newBalance ?: run {
            Constant.LOGGER.error("getMemberBalanceInfo newBalance is null!")
            return
        }
        updateDisplayPoint("getMemberBalanceInfo", newBalance, true)
    }

    override fun indexClick(id: String) {
        changeFragment(id)
    }

    override fun updateActionBar(title: Int) {
        updateTitleNameAndTag(title, Game.Member)
    }

    override fun updateActionBar(title: String, isNeedToCheckVisibility: Boolean) {
        if (isNeedToCheckVisibility)
            updateTitleNameAndTag(title, Game.Member)
        else{
            tvTitleBarName?.let {
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                it.text = title
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    it, 6, 16, 1, TypedValue.COMPLEX_UNIT_SP
                )
            }
        }
    }
}
