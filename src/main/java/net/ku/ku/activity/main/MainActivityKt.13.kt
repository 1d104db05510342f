package net.ku.ku.activity.main

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GestureDetectorCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Locale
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
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp
import net.ku.ku.data.bean.Banner
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.data.newrs.response.DynamicSwitchResp
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.AutoLoginState
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.FragmentTouchListener
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MeasureUtil
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.StatusCode

class MainActivityKt : BaseActivity(), View.OnClickListener,
    IndexFragmentKt.OnFragmentInteractionListener, DepositFragment.OnFragmentInteractionListener,
    BaseFragment.OnFragmentInteractionListener,
    AdditionalPhoneVerificationFragment.OnFragmentInteractionListener, ForceVerifyIDFragment.OnFragmentInteractionListener,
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

    private var llTop: LinearLayout? = null

    private var llBottom: RelativeLayout? = null

    private var tvAccountBalance: AppCompatTextView? = null

    private var tvAccountBalanceSign: AppCompatTextView? = null

    private var securityLoginDialog: SecurityLoginDialog? = null

    private var setProtectDialog: SimpleMessageDialog? = null

    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null

    var balanceWindow: BalanceWindow? = null
        private set

    private var sliderMemberSignInReq: MemberSignInReq? = null

    private var frameVideo: FrameLayout? = null

    private var gestureDetectorCompat: GestureDetectorCompat? = null

    private val mFragmentTouchListeners: ArrayList<FragmentTouchListener> = ArrayList<FragmentTouchListener>()

    private lateinit var mainActivityPresenter: MainActivityPresenterKt

    fun showFullScreenVideo(view: View?) {
        frameVideo?.addView(view)
        frameVideo?.visibility = View.VISIBLE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    fun hideFullScreenVideo() {
        frameVideo?.removeAllViews()
        frameVideo?.visibility = View.GONE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun registerFragmentTouchListener(listener: FragmentTouchListener) {
        mFragmentTouchListeners.add(listener)
    }

    fun unRegisterFragmentTouchListener(listener: FragmentTouchListener) {
        mFragmentTouchListeners.remove(listener)
    }

    /**
     * Top bar, content area and footer are told apart only on ACTION_DOWN; later events of the
     * same gesture reach listeners only through the gesture detector and the normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Touch y is relative to the window, so the status bar height is subtracted to compare
            // it with the layout positions of the top and bottom bars.
            val locationY = event.y - MeasureUtil.getStatusBarHeight(this)
            // If either bar is missing its edge counts as 0, so with no footer every touch counts
            // as a footer touch.
            val footerTop: Float = llBottom?.top?.toFloat() ?: 0f
            val headBottom: Float = llTop?.bottom?.toFloat() ?: 0f
            // A touch exactly on the footer's top edge counts as a footer touch; one exactly on
            // the top bar's bottom edge counts as a top bar touch.
            if (locationY < footerTop) {
                if (locationY > headBottom) {
                    for (listener in mFragmentTouchListeners) {
                        listener.onTouchEvent(event)
                    }
                } else {
                    for (listener in mFragmentTouchListeners) {
                        listener.onTouchTopBarEvent(event)
                    }
                }
            } else {
                for (listener in mFragmentTouchListeners) {
                    listener.onTouchFooterEvent(event)
                }
            }
        }
        // The detector sees every event, not only ACTION_DOWN, and super is still called, so
        // children always get the event whatever the listeners did.
        gestureDetectorCompat?.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Null entries in the list are skipped. A null list leaves the window's service list as it
     * was, and the empty service list is still sent on.
     */
    fun balanceWindowGetAllBalance(dataList: List<GetPlatformTransferGamesStatusResp?>?) {
        KuDialogHelper.dismissLoadingDialog()
        val serviceList = ArrayList<TransferItem>()
        // Starts true so that a list where every entry is null or under maintenance counts as all
        // in maintenance; a null list sets it back to false.
        var isAllMaintain = true
        mainActivityPresenter.balanceWindowGetAnchorBalance()
        if (dataList != null) {
            dataList.forEach { data ->
                if (data == null) return@forEach
                serviceList.add(TransferItem(data.serviceName, data.serviceID, data.isMaintain))
                if (!data.isMaintain) isAllMaintain = false
            }
            balanceWindow?.serviceList = serviceList
        } else {
            isAllMaintain = false
        }
        mainActivityPresenter.balanceWindowGetAllBalance(serviceList)
        mainActivityPresenter.getMemberPlatfromTransferSwitch(isAllMaintain)
    }

    fun updateDisplayPoint(input: String, balance: BigDecimal, isMember: Boolean) {
        val backgroundFragment = currentFragment
        var isForeground = false
        if (backgroundFragment is GameLobbyFragment || backgroundFragment is WebGameFragment) {
            isForeground = true
        }
        // The balance is shown only when the source matches the screen: member balances while no
        // game screen is current, non-member balances while a game lobby or web game screen is
        // current.
        if ((isMember && !isForeground) || (!isMember && isForeground)) {
            Constant.LOGGER.debug("point input:{}", input)
            // Fractions are cut off, not rounded, so 12.99 shows as 12 and -0.5 shows as 0.
            tvAccountBalance?.let { it.text = Constant.decimalFormat(balance.setScale(0, RoundingMode.DOWN) ?: BigDecimal.ZERO) }
            tvAccountBalanceSign?.let { it.text = applicationContext.getText(R.string.ku_main_balance_sign) }
        }
    }

    fun initialDisplayPoint() {
        tvAccountBalance?.setText(R.string.ku_main_balance_loading)
    }

    /**
     * State changes may arrive off the main thread, so all handling, including the dialogs, runs
     * on the UI thread.
     */
    fun onAutoLoginState(autoLoginState: AutoLoginState?) {
        Constant.LOGGER.debug("autoLoginState:{}", autoLoginState)
        runOnUiThread {
            when (autoLoginState) {
                is AutoLoginState.CanAutoLogin -> {
                    KuDialogHelper.showLoadingDialog()
                }
                is AutoLoginState.Success -> {
                    // 啟動存活狀態偵測
                    KuAppStateUtilKt.getInstance().startMemberIsAlive()
                    KuAppStateUtilKt.getInstance().doEvent()
                    // 啟動OnLine觀察計時
                    startTimer()
                    KuDialogHelper.dismissLoadingDialog()
                    // 如果還沒輸入驗證碼
                    if (securityLoginDialog?.visibility == View.VISIBLE) {
                        securityLoginDialog?.visibility= View.GONE
                    }
                }
                is AutoLoginState.NoUserData -> {
                    // 更新會員資訊
                    getLoggedInInfo()
                    // Marking the state as Success sends this listener back through the Success
                    // branch, which starts the alive check and the online timer.
                    getCompetenceAppConfig()
                    AutoLoginUtil.getInstance().setAutoLoginState(AutoLoginState.Success)
                }
                is AutoLoginState.AutoLoginFail -> {
                    val resp = autoLoginState.resp
                    // With no error code the sign-in got no usable reply, so the timeout text is
                    // shown with the sign-in failure code added.
                    if (resp.error.code == null) {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                getString(R.string.dialog_api_timeout) + " #" + ApiFailure.ApiMemberSignIn.code,
                                true
                            )
                        )
                    } else {
                        val statusCode = StatusCode.getEnum(resp.error.code)
                        if (StatusCode.SC4014 == statusCode) {
                            KuHelper.onMaintain(resp.error.message)
                        } else if (StatusCode.SC4001 == statusCode) {
                            KuHelper.onRestricted(resp.error.message)
                        } else if (StatusCode.SC1325 == statusCode) {
                            // The loading dialog is closed before the protect dialog opens so the
                            // two do not overlap.
                            KuDialogHelper.dismissLoadingDialog()
                            // The tip only follows when the protect dialog reports true; a false
                            // result shows nothing more.
                            setProtectDialog?.setListener { result ->
                                if (result) {
                                    KuDialogHelper.showAndBlock(
                                        DialogMessage(
                                            getString(R.string.security_setting_tips2),
                                            true
                                        )
                                    )
                                }
                            }
                            setProtectDialog?.show()
                        } else {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    AppCompatTextViewExtensions.toHtml(resp.error.message),
                                    true
                                )
                            )
                        }
                    }
                }
                is AutoLoginState.AutoLoginCaptcha -> {
                    // 驗證碼彈出
                    if (!(sliderCaptchaVerifyDialog?.isShowing == true)) {
                        // The sign-in request is kept so it can be used after the slider captcha
                        // is passed.
                        sliderMemberSignInReq = autoLoginState.memberReq
                        showSliderCaptchaDialog()
                    }
                }
                is AutoLoginState.AutoLoginSecurity -> {
                    //  需要輸入2FA驗證碼才能登入
                    val resp = autoLoginState.resp
                    val statusCode = StatusCode.getEnum(resp.error.code)
                    // 驗證碼已彈出, 等待輸入
                    if (securityLoginDialog?.visibility == View.VISIBLE) {
                        securityAutoLoginError(statusCode, resp.error.message)
                    } else {
                        showSecurityLoginDialog()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shared across all instances for the life of the process, not saved with activity state.
         */
        var lastWithdrawalNewsID: String = ""

        private  fun handleNewsBanner(banner: Banner, activity: MainActivityKt) {
            // Banners with an empty url or no open status do nothing. A null url passes this
            // check, then matches none of the url tests and falls through to the default news
            // page.
            if (banner.url != "" && banner.bannerOpenStatus != null) {
                // Both words must appear in act, ignoring case, for the deposit example screen to
                // open.
                if (banner.act?.lowercase(Locale.getDefault())?.contains("example") == true &&
                    banner.act?.lowercase(Locale.getDefault())?.contains("deposit") == true) {
                    Bundle().apply { putString("url", banner.url) }.also {
                        activity.goDepositExampleActivity(it, arrayListOf())
                    }
                } else if (with(AppCompatTextViewExtensions) { banner.url?.toLowerCaseE() }?.contains("/mobile/home/sponrecord") == true) {
                    val dynamicSwitch: DynamicSwitchResp? = KuCache.getInstance().dynamicSwitch
                    // Falls back to an empty title when the switch data or the donate zone is
                    // missing.
                    val titleName: String = dynamicSwitch?.donateZone?.title ?: ""
                    activity.changeFragmentWithoutAnim(true,
                        NewsWebFragmentKt.getInstance(banner, true, false, titleName),
                    "KU_INDEX_SPONSOR_EVENTS")
                } else if (with(AppCompatTextViewExtensions) { banner.url?.toLowerCaseE() }?.contains("/mobile/home/osasuna") == true) {
                    val dynamicSwitch: DynamicSwitchResp? = KuCache.getInstance().dynamicSwitch
                    val titleName: String = dynamicSwitch?.donateZone?.title ?: ""
                    activity.changeFragmentWithoutAnim(true,
                        NewsWebFragmentKt.getInstance(banner, false, false, titleName, "WEB_INDEX_BANNER_SPONSOR"),
                        "KU_INDEX_SPONSOR_EVENTS")
                } else {
                    // Any banner not matched above opens as a plain news page with animation.
                    activity.changeFragment(true, NewsWebFragmentKt.getInstance(banner), "KU_INDEX_GIFT")
                }
            }
        }

    }

}
