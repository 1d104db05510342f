package net.ku.ku.activity.main

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.view.GestureDetector
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.concurrent.ScheduledFuture
import net.ku.ku.LocateProvider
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
import net.ku.ku.activity.webView.fragment.WebDepositDialogFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.dialog.NewMemberDialog
import net.ku.ku.dialog.NewsDialog
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.ExecutorsUtil
import net.ku.ku.util.FragmentTouchListener
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.util.window.InformationWindow
import net.ku.ku.util.window.MaintainWindow
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game

class MainActivityKt :
    BaseActivity(),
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

    private var mainActivityPresenter = MainActivityPresenterKt(this)
    /**
     * Must be declared after mainActivityPresenter: property initializers run in declaration
     * order, and this one reads that presenter.
     */
    private val activityPresenterDelegates: Array<ActivityPresenter<*>> = initLifecycleDelegates(mainActivityPresenter)
    /**
     * Returns the array built once at construction from the presenter, so every lifecycle callback
     * reaches the same delegate instances.
     */
    override fun getActivityPresenterDelegates(): Array<ActivityPresenter<*>> {
        return activityPresenterDelegates
    }

    //關閉輪播廣告的 dialog
    private var newsDialog: NewsDialog? = null
    private var newMemberDialog: NewMemberDialog? = null
    private var securityLoginDialog: SecurityLoginDialog? = null //帳號安全登入提示(會員資料的強制修改密碼的提示窗)

    private var setProtectDialog: SimpleMessageDialog? = null
    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null
    private var sliderMemberSignInReq: MemberSignInReq? = null

    /**
     * A single-thread scheduled executor, so tasks submitted to it run one at a time in order.
     */
    private val mExecutor = ExecutorsUtil.newSingleThreadScheduledExecutor()

    private var idyKey = ""

    private var mKURs: KURs? = null

    private var mMessenger: Messenger? = null

    //中間的frameLayout
    private var frameVideo: FrameLayout? = null

    private var btnDialogSubmit: Button? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var freePointTipPopupWindow: InformationWindow? = null
    private var gestureDetectorCompat: GestureDetectorCompat? = null
    private var hasNewMessage = false
    private var imgActionBarMask: AppCompatImageView? = null
    private var imgBadge: AppCompatImageView? = null
    private var imgBalanceArrow: AppCompatImageView? = null
    private var imgFooterBottomMask: AppCompatImageView? = null
    private var imgFooterDW: AppCompatImageView? = null
    private var imgFooterGiftBadge: AppCompatImageView? = null
    private var imgFooterMember: AppCompatImageView? = null
    private var imgFooterMemberBadge: AppCompatImageView? = null
    private var imgFooterNewDeposit: AppCompatImageView? = null
    private var imgFooterNewWithdrawal: AppCompatImageView? = null
    private var imgFooterService: AppCompatImageView? = null
    private var imgFooterTrade: AppCompatImageView? = null
    private var imgLogoIcon: AppCompatImageView? = null
    private var imgMail: AppCompatImageView? = null
    private var isCheckWithdrawalsGateway = false
    private var linearContentDialog: LinearLayout? = null
    private var llBalance: LinearLayout? = null
    private var llBottom: RelativeLayout? = null
    private var llFooterDW: LinearLayout? = null
    private var llFooterGift: LinearLayout? = null
    private var llFooterHome: LinearLayout? = null
    private var llFooterMember: LinearLayout? = null
    private var llFooterNewDW: ConstraintLayout? = null
    private var llFooterService: LinearLayout? = null
    private var llFooterTrade: LinearLayout? = null
    private var llFooterTransfer: LinearLayout? = null
    private var llSearch: LinearLayout? = null
    private var llTop: LinearLayout? = null
    private var mainFooter: KuMainFooter? = null
    private var maintainWindow: MaintainWindow? = null
    private var rlBack: RelativeLayout? = null
    private var rlContentDialog: ScrollView? = null
    private var rlFooterNewDWShadow: RelativeLayout? = null
    private var rlIconMail: RelativeLayout? = null
    private var rlLoading: RelativeLayout? = null
    private var rlMainLoading: RelativeLayout? = null
    private var rlTitleBar: ConstraintLayout? = null
    private var rlTransferDialog: RelativeLayout? = null
    private var spaceEnd: Space? = null
    private var swipeLayout: MainSwipeRefreshLayout? = null
    private var tf: Typeface? = null
    private var tvAccountBalance: AppCompatTextView? = null
    private var tvAccountBalanceSign: AppCompatTextView? = null
    private var tvAccountID: AppCompatTextView? = null
    private var tvDialogAccountName: TextView? = null
    private var tvDialogAmount: TextView? = null
    private var tvFooterDW: AppCompatTextView? = null
    private var tvFooterNewDeposit: AppCompatTextView? = null
    private var tvFooterNewWithdrawal: AppCompatTextView? = null
    private var tvFooterTrade: AppCompatTextView? = null
    private var tvFooterTransfer: AppCompatTextView? = null
    private var tvTitleBarName: TextView? = null
    private var webFileChooserHelper: WebFileChooserHelper? = null

    /**
     * The handle of a task on mExecutor; keep it so the task can be cancelled.
     * isScheduledFutureStart tracks whether one is running.
     */
    private var scheduledFuture: ScheduledFuture<*>? = null
    private val mxAliveGameParse = MxAliveGameParse.build()

    private var isScheduledFutureStart = false

    var balanceWindow: BalanceWindow? = null

    /**
     * Starts as Game.None until a game is selected.
     */
    var nowSelectedGame = Game.None//目前選中的遊戲狀態

    private var webDepositFragment: WebDepositDialogFragment? = null

    private var PlatformTransferString = ""
    private var DepositTipString = ""
    private var WithdrawalTipString = ""
    private var MemberCenterString = ""
    private var DWString = ""
    private var isFreePointTipShowing = false
    private val changePageListener = object : WebDepositDialogFragment.ChangePage {
        // The dialog is dismissed 500 ms after the switch to the record page, so the page change
        // is requested first and the dialog stays up over it briefly.
        override fun goRecord() {
            // A main-looper Handler is used so the dismiss runs on the UI thread even if goRecord
            // is called from another thread.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // Safe-call, since webDepositFragment may still be null, or set to null, before
                // the delayed dismiss runs.
                webDepositFragment?.dismiss()
            }, 500)
            changeFragment("KU_INDEX_RECORD")
        }
    }
    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var webDepositDialogFragment: WebDepositDialogFragment

    //定時更新:各項請求在 UI 執行緒經 KuNetworkUtil 執行
    private var mainTimer = MainTimer(object : MainTimer.OnTimerListener {
        override fun onLoggedInInfo() {
            try {
                runOnUiThread {
                    KuNetworkUtil.getInstance().runForTimer(this@MainActivityKt) {
                        mainActivityPresenter.getLoggedInInfo()
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn(e.toString())
            }
        }

        override fun onMemberBalanceInfo() {
            try {
                runOnUiThread {
                    KuNetworkUtil.getInstance().runForTimer(this@MainActivityKt) {
                        mainActivityPresenter.getMemberBalanceInfoForTimer()
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn(e.toString())
            }
        }

        override fun onCompetenceAppConfig() {
            try {
                runOnUiThread {
                    KuNetworkUtil.getInstance().runForTimer(this@MainActivityKt) {
                        mainActivityPresenter.getCompetenceAppConfigForTimer()
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn(e.toString())
            }
        }

        override fun onBlackList() {
            try {
                runOnUiThread {
                    KuNetworkUtil.getInstance().runForTimer(this@MainActivityKt) {
                        mainActivityPresenter.getBlackList()
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn(e.toString())
            }
        }

        // Unlike the other callbacks, this one touches imgBadge directly without runOnUiThread, so
        // it assumes MainTimer calls it on the UI thread.
        override fun updateMessage(hasMessage: Boolean) {
            // hasNewMessage keeps the last reported state, so the badge can be set again without
            // waiting for the next tick.
            hasNewMessage = hasMessage
            if (hasMessage) {
                imgBadge?.visibility = View.VISIBLE
            } else {
                imgBadge?.visibility = View.GONE
            }
            // Called on both branches, so the shake state of the mail badge follows hasMessage
            // whether it turns on or off.
            setMailBadgeShaking()
        }

        // All three requests share one runForTimer block, so they run or are skipped together on
        // each tick.
        override fun checkEvery30Seconds() {
            try {
                runOnUiThread {
                    KuNetworkUtil.getInstance().runForTimer(this@MainActivityKt) {
                        mainActivityPresenter.getPlatformTransferMainSetting()
                        mainActivityPresenter.getGiftEventSettingByAccountID()
                        mainActivityPresenter.getPlatformCinemaAccessSettingGetAll()
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn(e.toString())
            }
        }

        // The timer asks this before each tick; Config.isConnected is the only source for that
        // answer.
        override fun isConnected(): Boolean {
            return Config.isConnected()
        }

        override fun onSportEntrance() {
            try {
                runOnUiThread {
                    KuNetworkUtil.getInstance().runForTimer(this@MainActivityKt) {
                        mainActivityPresenter.getAllPlatformAccessRule()
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn(e.toString())
            }
        }
    })

    /**
     * Listeners kept in insertion order; an ArrayList allows the same listener to be added twice.
     */
    private val mFragmentTouchListeners = ArrayList<FragmentTouchListener>()

    companion object {
        private const val MEMBER_GAME_TYPE = "Member"

        // Shared by every instance through the companion object, so its value outlives the
        // activity that set it.
        var lastWithdrawalNewsID = ""

        // The fling start threshold, in the units used by the gesture handler that reads it.
        const val FLING_START_X = 80

        // Request codes from 101 to 110 must stay distinct so each result can be matched to its
        // caller. 109 is not used.
        const val MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE = 101

        const val MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER = 102

        const val MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_ONLINE_SERVICE = 103

        const val WEB_DEPOSIT_DIALOG_FRAGMENT_REQUEST_CODE = 104

        const val TS_MAIN_ACTIVITY_REQUEST_CODE = 105

        // The numbering is not in declaration order: TAKE_PHOTO is 106 and GET_PHOTO is 107.
        const val TRADE_RECORD_GET_PHOTO = 107

        const val TRADE_RECORD_TAKE_PHOTO = 106

        const val UPLOAD_ID_CARD_ALBUM = 108

        const val WEB_DEPOSIT_ALIPAYINFO_FIVE_NUM_ACTIVITY_CODE = 110
    }
}
