/*
 * Runs the main screen of the app as one activity that swaps fragments inside R.id.flMain and owns
 * the title bar, balance bar, footer and overlay panels. User actions and fragment callbacks are
 * forwarded to MainActivityPresenterKt, and results come back through public methods such as
 * updateView, updateBalance and updateTransactionResult. Polling runs through MainTimer and
 * through a one-second check-info task on mExecutor; startTimer starts both and onPause stops
 * both. Auto-login steps arrive in onAutoLoginState, which drives the slider and security captcha
 * dialogs. Results from launched activities are routed by request code in onActivityResult, and
 * KURs service messages reach IncomingHandler through mMessenger.
 */
package net.ku.ku.activity.main

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Base64
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import java.lang.ref.SoftReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.complainBox.fragment.ComplainBoxFragment
import net.ku.ku.activity.deposit.DepositExampleActivity
import net.ku.ku.activity.deposit.dialogFragment.BankOTPDialogFragment
import net.ku.ku.activity.deposit.dialogFragment.DepositThBankOTPDialogFragment
import net.ku.ku.activity.deposit.dialogFragment.RebatePollingDialogFragment
import net.ku.ku.activity.deposit.dialogFragment.WithdrawalRebatePollingDialogFragment
import net.ku.ku.activity.deposit.fragment.DepositBankSelectFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositQRDialogFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.QuickLoginSettingFragment
import net.ku.ku.activity.member.bonus.fragment.BonusFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.activity.member.trade.fragment.TradeQueryType
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.activity.sub.fragment.AboutUsFragment
import net.ku.ku.activity.sub.fragment.NewHelpCenterFragment
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.sub.fragment.ServiceFragment
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.activity.webView.fragment.WebDepositDialogFragment
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.BlackListResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp
import net.ku.ku.data.api.response.GetNotifyMessageUnreadCountResp
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.data.bean.Banner
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.data.bean.DepositWebAccountData
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.data.newrs.request.GameSiteReq
import net.ku.ku.data.newrs.response.DynamicSwitchResp
import net.ku.ku.dialog.CommonCancelAndOkDialog
import net.ku.ku.dialog.NewMemberDialog
import net.ku.ku.dialog.NewsDialog
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.fileData.FILE_CHOOSER_RESULT_CODE
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.module.common.value.GameSiteCode
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toHtml
import net.ku.ku.util.AutoLoginState
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.ExecutorsUtil
import net.ku.ku.util.FragmentOnBack
import net.ku.ku.util.FragmentTouchListener
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MeasureUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.ReleaseHelper
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.util.window.InformationWindow
import net.ku.ku.util.window.MaintainWindow
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName
import net.ku.ku.value.Platform
import net.ku.ku.value.RsAction
import net.ku.ku.value.StatusCode

/**
 * Implements the interaction interfaces of the fragments it hosts, so each fragment can call back
 * into the activity. It also implements GestureDetector.OnGestureListener because
 * gestureDetectorCompat is built with this activity as its listener. Of the gesture callbacks,
 * only onFling does any work.
 */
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

    /**
     * Built with this activity as its argument. Most data requests in this class go through it;
     * sign-in goes through AutoLoginUtil instead, and service messages go through mKURs.
     */
    private var mainActivityPresenter = MainActivityPresenterKt(this)
    /**
     * Evaluated once, from the presenter held at construction time. Because mainActivityPresenter
     * is a var, assigning a new presenter later would not change what BaseActivity gets back from
     * getActivityPresenterDelegates.
     */
    private val activityPresenterDelegates: Array<ActivityPresenter<*>> = initLifecycleDelegates(mainActivityPresenter)
    override fun getActivityPresenterDelegates(): Array<ActivityPresenter<*>> {
        return activityPresenterDelegates
    }

    //關閉輪播廣告的 dialog
    private var newsDialog: NewsDialog? = null
    /**
     * Created in initNewMemberDialog. onCreate shows it when the launch target is
     * KU_NEW_MEMBER_SIGNIN, after the index page has been placed. Its deposit action routes to
     * KU_INDEX_DEPOSIT.
     */
    private var newMemberDialog: NewMemberDialog? = null
    private var securityLoginDialog: SecurityLoginDialog? = null //帳號安全登入提示(會員資料的強制修改密碼的提示窗)

    /**
     * A message dialog that cannot be closed by touching outside it. onAutoLoginState attaches a
     * listener and shows it for SC1325. onResume stops before restarting polling while it is
     * showing, and onDestroy dismisses it.
     */
    private var setProtectDialog: SimpleMessageDialog? = null
    private var alertDialog: CommonCancelAndOkDialog? = null //登出確認
    /**
     * Created in initSliderCaptchaDialog. getSliderCaptchaImage shows it with a fetched image.
     * onAutoLoginState only starts a new captcha round when this dialog is not already showing.
     */
    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null
    /**
     * The sign-in request stored when AutoLoginCaptcha arrives. sliderDone sends it again together
     * with the slider result. It stays null until that state is reached, and in that case
     * sliderDone only logs an error.
     */
    private var sliderMemberSignInReq: MemberSignInReq? = null

    /**
     * A single-thread scheduled executor, so tasks submitted to it run one at a time in order.
     *
     * A single thread, so poll runs never overlap each other. Each run only posts its work to the
     * UI thread.
     */
    private val mExecutor = ExecutorsUtil.newSingleThreadScheduledExecutor()

    /**
     * Empty until a captcha check succeeds; both checkSliderCaptcha overloads store the returned
     * key here. The key is then sent with security sign-in and the set-protect-password page, and
     * handed to LoginActivity in onAutoLoginStateDone.
     */
    private var idyKey = ""

    /**
     * Service client from KURs.getInstance. onCreate registers it with mMessenger under
     * LocationName.MainActivity, and onDestroy unregisters it with the same pair.
     */
    private var mKURs: KURs? = null

    /**
     * Wraps an IncomingHandler, so the service can post messages back to this activity.
     */
    private var mMessenger: Messenger? = null

    /**
     * 中間的frameLayout
     *
     * view
     */
    private var frameVideo: FrameLayout? = null

    private var btnDialogSubmit: Button? = null
    /**
     * The fast transfer panel from the layout. initFastTransView binds it to the footer. Several
     * flows set it to GONE together with the footer and action bar masks.
     */
    private var fastTransferDialogView: FastTransferDialogView? = null
    /**
     * Popup created at the end of initFastTransView. showFreePointTip toggles it together with
     * isFreePointTipShowing.
     */
    private var freePointTipPopupWindow: InformationWindow? = null
    private var gestureDetectorCompat: GestureDetectorCompat? = null
    /**
     * Set from the unread-count response and from MainTimer.updateMessage. In changeFragment it
     * decides whether the mail entry opens the message list or the bulletin list.
     */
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
    /**
     * Set when withdrawals are requested before the app config is cached.
     * updateCompetenceAppConfig then opens KU_INDEX_WITHDRAWALS once and clears the flag.
     */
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
    /**
     * Created in initView. It holds footer selection state, and almost every page change or pop
     * refreshes it through updateFooterItem.
     */
    private var mainFooter: KuMainFooter? = null
    /**
     * Shows the tip popup above a footer entry when that entry is closed. changeFragment and the
     * DW toggle reset its current showing id.
     */
    private var maintainWindow: MaintainWindow? = null
    private var rlBack: RelativeLayout? = null
    private var rlContentDialog: ScrollView? = null
    private var rlFooterNewDWShadow: RelativeLayout? = null
    private var rlIconMail: RelativeLayout? = null
    // 轉換轉帳 Dialog
    private var rlLoading: RelativeLayout? = null
    // 主 Loading
    private var rlMainLoading: RelativeLayout? = null
    private var rlTitleBar: ConstraintLayout? = null
    private var rlTransferDialog: RelativeLayout? = null
    private var spaceEnd: Space? = null // 標題列 End 的 view
    /**
     * Pull-to-refresh container. onRefresh decides per page whether the spinner stops at once or
     * waits for reloadFinish.
     */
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
    // webView 檔案選擇
    private var webFileChooserHelper: WebFileChooserHelper? = null

    /**
     * Handle of the check-info task, kept so closeCheckInfoTimer can cancel it.
     */
    private var scheduledFuture: ScheduledFuture<*>? = null
    /**
     * Holds black list, maintenance and sport-entrance state. It is fed by updateView,
     * getBlackList and updateAccessRule, and read by the fast transfer and footer trade checks.
     */
    private val mxAliveGameParse = MxAliveGameParse.build()

    private var isScheduledFutureStart = false

    /**
     * Created in initWindow. It opens from llBalance only while the balance arrow is visible.
     */
    var balanceWindow: BalanceWindow? = null

    /**
     * Reset to Game.None when the user leaves a GameLobbyFragment or WebGameFragment through back,
     * home or changeFragment. updateTransactionResult reads it to pick which balances to refresh.
     */
    var nowSelectedGame = Game.None//目前選中的遊戲狀態

    /**
     * The deposit web dialog shown last. changePageListener dismisses it after switching to the
     * trade record page.
     */
    private var webDepositFragment: WebDepositDialogFragment? = null

    /**
     * Footer tip texts. updateFooterBar fills them, and onClick passes them to maintainWindow when
     * the matching entry is closed. An empty deposit or withdrawal tip falls back to a default
     * string in onClick.
     */
    private var PlatformTransferString = ""
    private var DepositTipString = ""
    private var WithdrawalTipString = ""
    private var MemberCenterString = ""
    private var DWString = ""
    /**
     * Tracks whether the free point tip is open. showFreePointTip uses it together with the
     * popup's own isShowing to decide between show and dismiss.
     */
    private var isFreePointTipShowing = false
    /**
     * goDepositWebPageToRecord passes this listener to WebDepositDialogFragment. goRecord switches
     * to the trade record page at once and dismisses the dialog 500 ms later on the main looper,
     * so the page change is posted before the dialog goes away.
     */
    private val changePageListener = object : WebDepositDialogFragment.ChangePage {
        override fun goRecord() {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                webDepositFragment?.dismiss()
            }, 500)
            changeFragment("KU_INDEX_RECORD")
        }
    }
    lateinit var webDepositDialogFragment: WebDepositDialogFragment

    //定時更新:各項請求在 UI 執行緒經 KuNetworkUtil 執行
    private var mainTimer = MainTimer(object : MainTimer.OnTimerListener {
        // Every timer callback posts to the UI thread and wraps its presenter call in
        // KuNetworkUtil.runForTimer with this activity. The surrounding try only catches errors
        // thrown while posting, not errors inside the request.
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

        // The member balance request made for the timer, separate from the on-demand
        // getMemberBalanceInfo.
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

        // Refreshes the black list. The result reaches getBlackList, which feeds mxAliveGameParse.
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

        // Unlike the other callbacks, this one changes views directly without posting to the UI
        // thread. It updates hasNewMessage, the mail badge and then the bell icon.
        override fun updateMessage(hasMessage: Boolean) {
            hasNewMessage = hasMessage
            if (hasMessage) {
                imgBadge?.visibility = View.VISIBLE
            } else {
                imgBadge?.visibility = View.GONE
            }
            setMailBadgeShaking()
        }

        // Issues three requests in one runForTimer block: platform transfer main setting, gift
        // event setting, and the cinema access settings.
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

        // MainTimer asks this before polling; the answer comes straight from Config.isConnected.
        override fun isConnected(): Boolean {
            return Config.isConnected()
        }

        // Refreshes platform access rules. The result reaches updateAccessRule, which may refresh
        // the sport status on the index page.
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
     * Fragments add and remove themselves through registerFragmentTouchListener and
     * unRegisterFragmentTouchListener. dispatchTouchEvent forwards each ACTION_DOWN to them, split
     * by screen region.
     */
    private val mFragmentTouchListeners = ArrayList<FragmentTouchListener>()

    /**
     * Sets up views, windows and dialogs, places the first page on a fresh start, then registers
     * with the KURs service and starts background app-state checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bold font is loaded from assets once per activity instance.
        tf = Typeface.createFromAsset(assets, "helvetica bold.ttf")
        // Built with this activity as listener. dispatchTouchEvent feeds every event to it, which
        // lets onFling detect the back swipe.
        gestureDetectorCompat = GestureDetectorCompat(this, this)
        setContentView(R.layout.activity_main)
        Constant.LOGGER.debug("onCreate...")

        webFileChooserHelper = WebFileChooserHelper(this)

        // initView has to run first, because initWindow uses imgBalanceArrow and initFastTransView
        // uses mainFooter, and both are set there.
        initView()
        initWindow()
        initFastTransView()
        initContentDialog()

        initNewMemberDialog()
        initSetProtectDialog()
        initAlertDialog()
        initSliderCaptchaDialog()
        // Must run after setContentView, because the security dialog is a view found in the layout
        // and not a separate window.
        initSecurityLoginDialog()

        lastWithdrawalNewsID = ""

        // 使用dynamic fragment
        fragID = R.id.flMain
        // Only a fresh start places a first page here; on restore this block adds nothing.
        if (savedInstanceState == null) {
            val bundle = intent.extras
            if (bundle != null) {
                // Routing by launch target. KU_INDEX_INDEX opens the index page.
                // KU_NEW_MEMBER_SIGNIN opens it and also shows the new-member dialog. Any other
                // tag first puts the index page in the back stack, then routes the tag through
                // changeFragment(String), so back returns to the index page.
                val target = bundle.getString(Key.Target.toString(), "")
                if (target == "KU_INDEX_INDEX") {
                    changeFragment(true, IndexFragmentKt.newInstance(false), "KU_INDEX_INDEX")
                } else if (target == "KU_NEW_MEMBER_SIGNIN") {
                    changeFragment(true, IndexFragmentKt.newInstance(false), "KU_INDEX_INDEX")
                    newMemberDialog?.show()
                } else {
                    fragmentHelper.addToBackStackOnly(R.id.flMain, IndexFragmentKt::class.java, null, "KU_INDEX_INDEX")
                    target?.let { changeFragment(it) }
                }
            } else {
                changeFragment(true, IndexFragmentKt.newInstance(false), "KU_INDEX_INDEX")
            }
            // Runs after the first page is in place, so an event link from the intent opens on top
            // of it.
            checkNewIntent()
        } else {
            Constant.LOGGER.debug("MA onRestore")
        }

        // The messenger must exist before registerClient, because the service replies through it.
        // The banner request is sent right after registration.
        mMessenger = Messenger(IncomingHandler(this))
        mKURs = KURs.getInstance(applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.MainActivity)
        mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GET_BANNER))

        // Starts the background check, then queues a member cache load tagged with this class and
        // "onCreate".
        KuAppStateUtilKt.getInstance(this).startBackgroundCheck()
        KuAppStateUtilKt.getInstance(this).addQueue({ mainActivityPresenter.getMemberCache() }, javaClass, "onCreate")
    }

    /**
     * Opens the OpenEventUrl extra, if present, as a gift web page. For NBBSport or TS_Sport it
     * first returns the game's balance to the main account when both transfer settings allow it.
     * Any other game, or no game, skips the transfer.
     */
    private fun checkNewIntent() {
        val openEventUrl = intent.getStringExtra("OpenEventUrl")
        Constant.LOGGER.debug("checkNewIntent OpenEventUrl:{}", openEventUrl)
        if (!openEventUrl.isNullOrEmpty()) {
            Constant.LOGGER.debug("go new intent link:{}", openEventUrl)
            val currentGame = intent?.extras?.getParcelable<Game?>("CurrentGame")
            val platformTransferSetting = KuCache.getInstance().platformTransferSetting
            val platformTransferMainSetting = KuCache.getInstance().platformTransferMainSetting
            // For example, NBBSport with gameIV true in both the account setting and the main
            // setting gives true, while TS_Sport uses gameI. An exception while reading the cached
            // settings counts as false.
            val canTransfer = try {
                if (currentGame == Game.NBBSport) {
                    platformTransferSetting.gameIV && platformTransferMainSetting.gameIV
                } else {
                    currentGame == Game.TS_Sport && platformTransferSetting.gameI && platformTransferMainSetting.gameI
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Constant.LOGGER.debug("resultGame is null")
                false
            }
            if (canTransfer) {
                currentGame?.also { game ->
                    mainActivityPresenter.transferGamesAllPointToMainForAuto(game.platform.gameType, game.subGameType)
                } ?: Constant.LOGGER.debug("game is null")
            }
            // Opened whether or not a transfer was started.
            changeFragment(true, NewsWebFragmentKt.getInstance(openEventUrl), "KU_INDEX_GIFT")
        }
    }

    /**
     * The new-member dialog's showNotice acts only while the index page is current; on any other
     * page it does nothing.
     */
    private fun initNewMemberDialog() {
        newMemberDialog = NewMemberDialog(this, resources.getStringArray(R.array.newMemberNews), object : NewMemberDialog.OnDialogListener {
            override fun goDeposit() {
                changeFragment("KU_INDEX_DEPOSIT")
            }

            override fun showNotice() {
                if (currentFragment is IndexFragmentKt) {
                    (currentFragment as? IndexFragmentKt)?.showImportantNotice()
                }
            }
        })
    }

    /**
     * The set-protect message dialog is built once, and its listener is attached later in
     * onAutoLoginState.
     */
    private fun initSetProtectDialog() {
        setProtectDialog = SimpleMessageDialog(
            this,
            getString(R.string.dialog_information),
            getString(R.string.dialog_sysInfo_no_protect_sec_msg),
            false
        )
        setProtectDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Logout confirmation. Positive shows a loading dialog and asks the presenter to sign out;
     * negative only closes the dialog.
     */
    private fun initAlertDialog() {
        alertDialog = CommonCancelAndOkDialog(this, object : CommonCancelAndOkDialog.OnDialogListener {
            override fun onNegative() {
            }

            override fun onPositive() {
                memberSignOutWithLoading(this@MainActivityKt)
            }
        })
        alertDialog?.setContentText(R.string.main_logout_confirm)
    }

    /**
     * Configures the captcha dialog used during auto-login. Refresh fetches a new image for the
     * stored GUID. Close signs the member out. sliderDone checks the slider result together with
     * the saved sign-in request, and checkSliderCaptcha or checkSliderCaptchaFailure then reports
     * the outcome.
     */
    private fun initSliderCaptchaDialog() {
        sliderCaptchaVerifyDialog = SliderCaptchaVerifyDialog(this, object : SliderCaptchaVerifyDialog.OnDialogListener {
            override fun onSuccess() {
            }

            override fun onRefresh() {
                val getSliderCaptchaImageReq = GetSliderCaptchaImageReq(
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                )
                mainActivityPresenter.getSliderCaptchaImage(getSliderCaptchaImageReq)
            }

            override fun closeDialog() {
                memberSignOut()
            }

            override fun refreshCaptchaBtn() {
            }

            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                // Read into a local so the null check and the use see the same value.
                val req = sliderMemberSignInReq
                if (req != null) {
                    val body = CheckSliderCaptchaReq(
                        MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                        sliderX,
                        scalingRatio,
                        movYList
                    )
                    mainActivityPresenter.checkSliderCaptcha(body, req)
                } else {
                    Constant.LOGGER.error("sliderDone sliderMemberSignInReq is null")
                }
            }
        })
        sliderCaptchaVerifyDialog?.setTitleText(R.string.register_save_title)
        sliderCaptchaVerifyDialog?.setCancelable(false)
        // While the dialog is showing, key-down for BACK or HOME is consumed, so the dialog cannot
        // be closed without solving it. Every other key, and any key while it is hidden, passes
        // through.
        sliderCaptchaVerifyDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            //只有滑動框才攔截back鍵
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                if (sliderCaptchaVerifyDialog?.isShowing == true) {
                    return@OnKeyListener true
                }
            } else if (keyCode == KeyEvent.KEYCODE_HOME && event.action == KeyEvent.ACTION_DOWN) {
                if (sliderCaptchaVerifyDialog?.isShowing == true) {
                    return@OnKeyListener true
                }
            }
            return@OnKeyListener false
        })
    }

    /**
     * Unlike the slider dialog, this one is a view in the layout and is shown or hidden through
     * visibility. Its sliderDone only checks the captcha and stores the key. The actual sign-in
     * happens in doSecurityLogin with the entered account, password and phone number.
     */
    private fun initSecurityLoginDialog() {
        securityLoginDialog = findViewById(R.id.securityLoginDialogView)
        securityLoginDialog?.setListener(object : SecurityLoginDialog.OnDialogListener {
            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                val body = CheckSliderCaptchaReq(
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                    sliderX,
                    scalingRatio,
                    movYList
                )
                mainActivityPresenter.checkSecurityCaptcha(body)
            }

            override fun doSecurityLogin(account: String, password: String, phoneNumber: String) {
                KuDialogHelper.showLoadingDialog()
                // The password is sent as Base64 of its UTF-8 bytes with no line wrapping; for
                // example "abc" becomes "YWJj".
                val encodePassword = Base64.encodeToString(
                    password.toByteArray(charset("UTF-8")),
                    Base64.NO_WRAP
                )
                // idyKey holds whatever the last successful captcha check stored, and stays empty
                // if none has succeeded yet.
                val body = MemberSignInReq(
                    account,
                    encodePassword,
                    phoneNumber,
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                    1,
                    idyKey
                )
                // The result comes back through AutoLoginUtil states to onAutoLoginState; the
                // string names the caller.
                AutoLoginUtil.getInstance().apiMemberSignIn(body, "doSecurityLogin")
            }

            override fun goForgetPasswordFragment() {
                hideAppStateEventLoadingMask()
                changeFragment(
                    true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(0, this@MainActivityKt.javaClass.simpleName), "KU_INDEX_FORGET_PASSWORD"
                )
            }

            override fun onRefresh() {
                // 刷新Easy Captcha
                val getCaptchaImageReq = GetSliderCaptchaImageReq(
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                )
                mainActivityPresenter.getSecurityCaptchaImage(getCaptchaImageReq, false)
            }

            override fun onClose() {
                memberSignOut()
            }
        })
    }

    /**
     * Toggles the small overlay only; the full-screen mask is handled separately.
     */
    override fun showSmallLoadingDialog() {
        rlLoading?.visibility = View.VISIBLE
    }

    override fun dismissSmallLoadingDialog() {
        rlLoading?.visibility = View.GONE
    }

    /**
     * Posts to the UI thread and skips the change once the activity is finishing or destroyed.
     */
    override fun showAppStateEventLoadingMask() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                rlMainLoading?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Does not hide rlMainLoading here. It starts the one-second check-info loop, which keeps
     * showing the mask until both caches are filled and closeCheckInfoTimer hides it.
     */
    override fun hideAppStateEventLoadingMask() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                // When KuAppStateUtilKt reports background time, nothing is started here.
                if (KuAppStateUtilKt.getInstance(this).onBackgroundTime("MA hideAppStateEventLoadingMask")) {
                    return@runOnUiThread
                }
                startCheckInfoTimer()
            }
        }
    }

    /**
     * Called after app-state recovery. It reloads the member cache and starts all polling, unless
     * onBackgroundTime returns true.
     */
    override fun success() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                if (KuAppStateUtilKt.getInstance(this).onBackgroundTime("MA success")) {
                    return@runOnUiThread
                }
                mainActivityPresenter.getMemberCache()
                startTimer()
            }
        }
    }

    /**
     * Posts to the UI thread, because token failures can be reported from outside it.
     */
    override fun updateTokenFail(resp: ErrorResp?) {
        runOnUiThread { updateTokenFail(this, resp) }
    }

    /**
     * When the response carries an error, its message is shown as HTML in a blocking dialog.
     * Otherwise KuHelper.onApiStatusCode gets the response as is, including null.
     */
    private fun updateTokenFail(activity: MainActivityKt, resp: ErrorResp?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val error = resp?.error
            if (error != null) {
                KuDialogHelper.showAndBlock(DialogMessage(error.message.toHtml(), true))
            } else {
                KuHelper.onApiStatusCode(resp, activity)
            }
        }
    }

    /**
     * Does nothing once logging out has begun. If onBackgroundTime is true, auto-login starts.
     * Otherwise background checks, member-alive checks and all timers resume.
     */
    override fun checkOnBackgroundTime() {
        if (!isLogOutFlag) {
            if (!isFinishing && !isDestroyed) {
                val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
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

    /**
     * Decides whether the gift badge shows. A pending receive status from KuCache always shows it.
     * With no gift setting, or while a news web page is current, the badge is left as it is.
     */
    fun showReceive() {
        if (this.showRightReceive()) {
            return
        }
        val giftEventSetting = KuCache.getInstance().giftEventSetting ?: return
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
            // An event whose ID has no stored value shows the badge at once and stops the scan.
            if (MxSharedPreferences.getSpString(this, giftEvnetId) == "") {
                imgFooterGiftBadge?.visibility = View.VISIBLE
                return
            }

            // An event counts as seen only when its stored value equals its own ID.
            if (MxSharedPreferences.getSpString(this, giftEvnetId) == giftEvnetId) {
                ++mttID
            }
        }

        // Example: events 5 and 7 with stored values "5" and "7" give a count of 2, which equals
        // the size, so the badge hides. If 7 stores anything else, the count is 1 and the badge
        // shows. An empty list gives 0 == 0 and hides it.
        if (mttID == size) {
            imgFooterGiftBadge?.visibility = View.GONE
        } else {
            imgFooterGiftBadge?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the receive status and shows or hides the badge to match, so showReceive can stop
     * early on true.
     */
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

    /**
     * Closes the loading dialog and shows the message. Only confirming it hides the fast transfer
     * panel and both masks and requests the app config again.
     */
    fun showDialogAndCloseRlFastTrans(message: String?) {
        val dialog = SimpleMessageDialog(this)
        dialog.setDialogValue(message, true)
        dialog.setListener {
            dialog.dismiss()
            fastTransferDialogView?.visibility = View.GONE
            setFooterBottomMaskVisibility(View.GONE)
            setActionBarMaskVisibility(View.GONE)
            mainActivityPresenter.getCompetenceAppConfig()
        }
        KuDialogHelper.dismissLoadingDialog()
        dialog.show()
    }

    fun balanceWindowGetBalanceError(gameType: String?, subGameType: String?, errorResp: ErrorResp?) {
        balanceWindow?.getBalanceError(gameType, subGameType, errorResp)
    }

    /**
     * Passes null to showMaintainStatus when data or its isEnable is null, then refreshes the
     * footer.
     */
    fun memberWindowshowMaintainStatus(data: GetMemberPlatfromTransferSwitchResp?, isAllMaintain: Boolean?) {
        balanceWindow?.showMaintainStatus(data?.let { it.isEnable?.toBoolean() }, isAllMaintain)
        mainFooter?.updateFooterItem()
    }

    // A horizontal swipe to the right that starts near the left edge goes back one page
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        // Either event can be null from the detector, and then the gesture is not handled.
        if (e1 == null) return false
        if (e2 == null) return false
        try {
            return when {
                // e1 is where the gesture started. Example: start x 50, end x 200 gives 50 < 80
                // and 50 - 200 = -150 < -120; with vertical drift under 80 this counts as a back
                // swipe. On the index page it is consumed without going back.
                e1.x < 80 && (e1.x - e2.x) < -120 && Math.abs(e1.y - e2.y) < 80 -> {
                    val fragment = currentFragment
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
        return false
    }

    /**
     * Pops one page, then re-syncs the footer with the page now on top.
     */
    fun flingRight() {
        Constant.LOGGER.debug("flingRight")
        popFragmentWithList()
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
    }

    /**
     * A custom listener registered on MainSwipeRefreshLayout runs instead of the per-page
     * handling, and the spinner then stops here at once.
     */
    override fun onRefresh() {
        // Withdrawal and platform-transfer pages reload themselves. Deposit, member and index
        // pages are re-attached. These paths return with the spinner still on, and reloadFinish
        // stops it. Any other page stops it immediately.
        if (!MainSwipeRefreshLayout.runCustomRefreshListener()) {
            val fragment = currentFragment
            if (fragment is BaseWithdrawalsFragmentKt) {
                (currentFragment as BaseWithdrawalsFragmentKt?)?.reload()
                return
            } else if (fragment is DepositFragment) {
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
        swipeLayout?.setRefreshing(false)
    }

    /**
     * Called when a page finishes reloading after a pull.
     */
    override fun reloadFinish() {
        swipeLayout?.setRefreshing(false)
    }

    /**
     * Pages can turn pull-to-refresh off while they handle their own scrolling or refresh.
     */
    fun setReloadEnabled(isEnabled: Boolean) {
        swipeLayout?.isEnabled = isEnabled
    }

    /**
     * Shows the bank OTP dialog with the given bundle; a null bundle is only logged. The Th
     * variant below follows the same rule.
     */
    fun goBankOptPage(data: Bundle?) {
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

    /**
     * Shows the rebate polling dialog fragment; a null bundle is only logged.
     */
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

    /**
     * Withdrawal counterpart of goRebatePage, with the same null handling.
     */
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

    /**
     * Data takes priority over the error. When both are null the window is left unchanged.
     */
    override fun refreshBalanceWindow(gameType: String, subGameType: String, data: GetBalanceResp?, errorResp: ErrorResp?) {
        if (data != null) {
            balanceWindow?.updateServiceList(gameType, subGameType, data)
        } else if (errorResp != null) {
            balanceWindow?.getBalanceError(gameType, subGameType, errorResp)
        }
    }

    /**
     * Stops every periodic job: the app-state timer, the check-info loop, MainTimer polling and
     * its SignalR connection. onResume restarts them, either after checkLoginRequireData or
     * through auto-login.
     */
    override fun onPause() {
        super.onPause()
        Constant.LOGGER.debug("KU MA onPause")
        KuAppStateUtilKt.getInstance(this).unregisterTimer()
        closeCheckInfoTimer()
        closeTimer()
        mainTimer.stopSignalR()
    }

    /**
     * Unregisters from KURs with the same messenger and location used in onCreate, clears the
     * app-state queue and dismisses the windows and dialogs this activity created.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainTimer.stopSignalR()
        KuAppStateUtilKt.getInstance().clearQueue()
        mKURs?.unregisterClient(mMessenger, LocationName.MainActivity)
        balanceWindow?.onDismiss()
        setProtectDialog?.dismiss()
        sliderCaptchaVerifyDialog?.dismiss()
    }

    /**
     * Looks up the views and wires click handling. Every clickable entry points at onClick, which
     * switches on the view id.
     */
    private fun initView() {
        swipeLayout = findViewById(R.id.swipeLayout)
        swipeLayout?.let {
            it.setOnRefreshListener(this)
        }

        // Must exist before bindLlFooterNewDW and initFastTransView use it.
        mainFooter = KuMainFooter(this)

        // 返回
        rlBack = findViewById<RelativeLayout>(R.id.rlBack)
        rlBack?.let { it.setOnClickListener(this) }

        imgLogoIcon = findViewById(R.id.imgLogoIcon)
        rlTitleBar = findViewById(R.id.rlTitleBar)
        tvTitleBarName = findViewById(R.id.tvTitleName)

        spaceEnd = findViewById(R.id.end2)

        tvAccountID = findViewById(R.id.tvAccountID)
        tvAccountBalance = findViewById(R.id.tvAccountBalance)
        tvAccountBalanceSign = findViewById(R.id.tvAccountBalanceSign)
        imgBalanceArrow = findViewById(R.id.imgBalanceArrow)

        // 郵件
        rlIconMail = findViewById<RelativeLayout>(R.id.rlIconMail)
        rlIconMail?.let { it.setOnClickListener(this) }
        // Width in dp is the bell container integer plus 4% of the screen width in dp, truncated.
        // For example, 40 on a 360 dp screen gives 40 + 14 = 54 dp, which is then converted to
        // pixels.
        rlIconMail?.layoutParams?.apply {
            val blankDp = applicationContext.resources
                    .getInteger(R.integer.index_main_action_bar_bell_container_width) + (MeasureUtil.getDisplayWidthDp(this@MainActivityKt) * 0.04).toInt()
            width = AppApplication.convertDpToPixel(this@MainActivityKt, blankDp)
        }
        imgMail = findViewById(R.id.imgMail)

        // 餘額
        llBalance = findViewById<LinearLayout>(R.id.llBalance)
        llBalance?.let { it.setOnClickListener(this) }

        // 搜尋
        llSearch = findViewById<LinearLayout>(R.id.llSearch)
        llSearch?.let { it.setOnClickListener(this) }

        imgBadge = findViewById(R.id.imgBadge)
        imgFooterGiftBadge = findViewById(R.id.imgFooterGiftBadge)
        imgFooterMemberBadge = findViewById(R.id.imgFooterMemberBadge)


        rlFooterNewDWShadow = findViewById(R.id.rlFooterNewDWShadow)
        llFooterNewDW = findViewById(R.id.llFooterNewDW)

        frameVideo = findViewById(R.id.frameVideo)
        llBottom = findViewById(R.id.llBottom)
        llTop = findViewById(R.id.llTop)
        imgFooterBottomMask = findViewById(R.id.imgFooterBottomMask)
        imgActionBarMask = findViewById(R.id.imgActionBarMask)

        llFooterService = findViewById<LinearLayout>(R.id.llFooterService)
        llFooterGift = findViewById<LinearLayout>(R.id.llFooterGift)
        llFooterDW = findViewById<LinearLayout>(R.id.llFooterDW)
        llFooterHome = findViewById<LinearLayout>(R.id.llFooterHome)
        mainFooter?.let {
            it.bindLlFooterNewDW(llFooterNewDW)
        }
        llFooterTransfer = findViewById<LinearLayout>(R.id.llFooterTransfer)
        llFooterTrade = findViewById<LinearLayout>(R.id.llFooterTrade)
        llFooterMember = findViewById<LinearLayout>(R.id.llFooterMember)
        // The member badge shows while either hint flag is still true. Both flags default to true
        // when unset, so on a fresh install the badge shows. updateFooter repeats this rule.
        imgFooterMemberBadge?.visibility = if (MxSharedPreferences.getSpBoolean(applicationContext, Key.isShowMemberAutoTransferHint.toString(), true)
                || MxSharedPreferences.getSpBoolean(applicationContext, Key.isShowMemberAppShareHint.toString(), true)) View.VISIBLE else View.GONE

        llFooterHome?.setOnClickListener(this)
        rlFooterNewDWShadow?.setOnClickListener(this)
        llFooterGift?.setOnClickListener(this)
        llFooterDW?.setOnClickListener(this)
        // Weights of 2.3 for transfer and 3.2 for deposit widen these entries in their
        // ConstraintLayout chain. The casts require both views to sit directly in a
        // ConstraintLayout.
        findViewById<LinearLayout>(R.id.llFooterTransfer)?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 2.3f
        }
        findViewById<LinearLayout>(R.id.llFooterNewDeposit)?.let {
            it.setOnClickListener(this)
            (it.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 3.2f
        }
        findViewById<LinearLayout>(R.id.llFooterNewWithdrawal)?.let {
            it.setOnClickListener(this)
        }
        llFooterTransfer?.setOnClickListener(this)
        llFooterMember?.setOnClickListener(this)
        llFooterService?.setOnClickListener(this)
        llFooterTrade?.setOnClickListener(this)

        // Both loading overlays show the same animated drawable through Glide.
        rlLoading = findViewById(R.id.rlLoading)
        (findViewById<AppCompatImageView>(R.id.imgLoading)).also {
            Glide.with(this)
                .load(R.drawable.new_loading)
                .into(it)
        }

        // 主 Loading
        rlMainLoading = findViewById(R.id.rlMainLoading)
        // A click listener on the mask catches taps, so they do not reach the views underneath it.
        rlMainLoading?.let { it.setOnClickListener(this) }

        (findViewById<AppCompatImageView>(R.id.imgMainLoading)).also {
            Glide.with(this)
                .load(R.drawable.new_loading)
                .into(it)
        }

        tvFooterDW = findViewById(R.id.tvFooterDW)
        tvFooterDW?.let {
            it.setText(getString(R.string.main_footer_dw))
        }
        tvFooterNewDeposit = findViewById(R.id.tvFooterNewDeposit)
        tvFooterNewWithdrawal = findViewById(R.id.tvFooterNewWithdrawal)
        tvFooterTransfer = findViewById(R.id.tvFooterTransfer)
        tvFooterNewDeposit?.let {
            it.setText(getString(R.string.main_footer_deposit))
        }
        tvFooterNewWithdrawal?.let {
            it.setText(getString(R.string.main_footer_withdrawal))
        }
        tvFooterTransfer?.let {
            it.setText(getString(R.string.main_footer_transfer))
        }

        tvFooterTrade = findViewById(R.id.tvFooterTrade)
        tvFooterTrade?.setText(R.string.main_footer_trade)

        imgFooterDW = findViewById(R.id.imgFooterDW)
        imgFooterDW?.setImageResource(R.drawable.ic_icon_footer_dw)

        imgFooterNewDeposit = findViewById(R.id.imgFooterNewDeposit)
        imgFooterNewDeposit?.let {
            Glide.with(this)
                .load(R.drawable.ic_icon_footer_deposit)
                .into(it)
        }
        imgFooterNewWithdrawal = findViewById(R.id.imgFooterNewWithdrawal)
        imgFooterNewWithdrawal?.let {
            Glide.with(this)
                .load(R.drawable.ic_icon_footer_withdrawal)
                .into(it)
        }
        imgFooterTrade = findViewById(R.id.imgFooterTrade)
        imgFooterTrade?.let {
            Glide.with(this)
                .load(R.drawable.ic_icon_footer_traderec_normal)
                .into(it)
        }
        imgFooterMember = findViewById(R.id.imgFooterMember)
        imgFooterService = findViewById(R.id.imgFooterService)
        // 轉押金 (轉換 Dialog)
        rlTransferDialog = findViewById(R.id.rlTransferDialog)
        rlTransferDialog?.let {
            it.setOnClickListener(this)
        }
        tvDialogAmount = findViewById(R.id.tvDialogAmount)
        tvDialogAccountName = findViewById(R.id.tvDialogAccountName)
        btnDialogSubmit = findViewById(R.id.btnDialogSubmit)
    }
    /**
     * Binds the fast transfer panel to the footer and supplies its callbacks. Black-list checks
     * come from mxAliveGameParse, balance and transfer requests go to the presenter, and footer
     * highlighting follows onFooterChange.
     */
    private fun initFastTransView() {
        fastTransferDialogView = findViewById(R.id.fastTransferDialogView)
        mainFooter?.bindFastTransView(fastTransferDialogView)
        fastTransferDialogView?.setOnClickListener(this)
        fastTransferDialogView?.setListener(object : FastTransferDialogView.OnFastTransferViewListener {
            // Checks the black list loaded into mxAliveGameParse, by game ID.
            override fun isServiceInBlack(game: Game): Boolean {
                return mxAliveGameParse.isServiceInBlack(game.ID)
            }

            override fun getAnchorBalance() {
                mainActivityPresenter.getAnchorBalance()
            }

            // A null index means the panel closed. The footer returns to the current page, and the
            // selected game is cleared unless a lobby or web game page is still showing.
            override fun onFooterChange(index: Int?) {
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

            // Runs inside KuNetworkUtil's onConnected callback. Lobby-type games first move all
            // points back to the main account; other page types go to goNextPage directly.
            override fun onStartGame(event: Int, game: Game, balance: BigDecimal) {
                KuNetworkUtil.getInstance().run(this@MainActivityKt, object : KuNetworkUtil.NetworkListener {
                    override fun onConnected() {
                        KuDialogHelper.showLoadingDialog()

                        if (game.pageType == "KU_LOBBY_GAME" || game.pageType == "KU_WEB_LOBBY_GAME") {
                            mainActivityPresenter.transferGameAllPointToMain(game.platform.gameType, game.subGameType)
                        } else {
                            goNextPage(nowSelectedGame, null)
                        }
                    }
                })
            }

            // Shows a loading dialog, then submits a transfer that names "Member" and the game's
            // platform type with the chosen amount.
            override fun onTransfer(event: Int, game: Game, amount: BigDecimal) {
                KuDialogHelper.showLoadingDialog()
                mainActivityPresenter.submitTransaction("Member", game.platform.gameType, amount, false)
            }

            // Acts as a toggle: it opens the tip only when the popup and the flag both say closed,
            // and otherwise dismisses it and clears the flag.
            override fun showFreePointTip(targetView: View) {
                if (freePointTipPopupWindow?.isShowing == false && !isFreePointTipShowing) {
                    showFreePointTipWindow(targetView)
                } else {
                    freePointTipPopupWindow?.dismiss()
                    isFreePointTipShowing = false
                }
            }
        })

        val contentWidth = fastTransferDialogView?.contentWidth
            ?: (0 - applicationContext.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_padding) * 2)
        freePointTipPopupWindow = InformationWindow(applicationContext, contentWidth, R.color.color_F54B6F, 1)

    }

    /**
     * Sizes the centred content dialog that showContentDialogWithView fills.
     */
    private fun initContentDialog() {
        rlContentDialog = findViewById(R.id.rlContentDialog)
        linearContentDialog = findViewById(R.id.linearContentDialog)

        val ll = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The width is the smaller of 288 dp and 70% of the screen width. For example, a 1080 px
        // screen at density 3 gives 864 px against 756 px, so 756 px is used.
        ll.width = minOf(AppApplication.convertDpToPixelF(applicationContext, 288f), applicationContext.resources.displayMetrics.widthPixels * 0.7f).toInt()
        ll.gravity = Gravity.CENTER
        linearContentDialog?.layoutParams = ll
    }

    /**
     * Clears whatever was showing first, so each call leaves exactly the given view in the dialog.
     */
    override fun showContentDialogWithView(view: View) {
        hideContentDialogAndClear()
        linearContentDialog?.addView(view)
        rlContentDialog?.visibility = View.VISIBLE
    }

    /**
     * Also closes the DW popup, the transfer dialog, the fast transfer panel and both masks.
     * changeFragment and doOnBackPressed call it before any page change.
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

    /**
     * Hides the footer while typing, except on the member page.
     */
    override fun openKeyboard() {
        if (currentFragment !is MemberFragment) {
            llTop?.visibility = View.VISIBLE
            llBottom?.visibility = View.GONE
        }
    }

    /**
     * Restores both bars, except on the member and set-protect-password pages. A news page that
     * hides its footer keeps the bars as they are.
     */
    override fun hideKeyboard() {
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

    /**
     * Creates the maintain window and the balance window. The balance window's callbacks request
     * balances and transfers through the presenter.
     */
    private fun initWindow() {
        maintainWindow = MaintainWindow(this)

        balanceWindow = BalanceWindow(this, imgBalanceArrow, object : BalanceWindow.BalanceWindowListener {
            // Transfers all of a game's points back to main from inside the balance window, with
            // the list balances cleared until fresh values arrive.
            override fun onBtnTransBackClick(gameType: String) {
                KuNetworkUtil.getInstance().run(this@MainActivityKt, object : KuNetworkUtil.NetworkListener {
                    override fun onConnected() {
                        KuDialogHelper.doShowLoadingDialog(true)
                        balanceWindow?.setClearListBalance(true)
                        mainActivityPresenter.balanceWindowTransferAllBackToMain(gameType)
                    }
                })
            }

            override fun onGetAnchorBalanceError() {
                // retry only while the balance window is still showing
                if (balanceWindow?.isShowing != true) return
                // Schedules a single retry 10000 ms later on mHandler; whether more retries follow
                // depends on this callback firing again.
                mHandler.postDelayed({
                    mainActivityPresenter.balanceWindowGetAnchorBalance()
                }, 10000)
            }

            // Opening the window shows its loading state and asks for every game's status. The
            // reply reaches balanceWindowGetAllBalance.
            override fun onShowAndRequestApi() {
                balanceWindow?.setLoading()
                mainActivityPresenter.balanceWindowGetPlatformTransferGamesStatus()
            }

            // Asks for one game's balance with an empty sub game type.
            override fun onShowAndRequestSpecificApi(gameType: String) {
                mainActivityPresenter.balanceWindowGetBalance(gameType, "")
            }
        })
    }


    /**
     * Handles back in priority order: the loading mask blocks it, full-screen video closes first,
     * web content is handled next, and only then does doOnBackPressed pop a page.
     */
    override fun onBackPressed() {
        if (rlMainLoading?.visibility == View.VISIBLE) return

        val currentWebView = currentWebView //目前webView
        // While video is in full screen, back only leaves full screen.
        if (frameVideo?.visibility == View.VISIBLE) {
            hideFullScreenVideo() //隱藏全螢幕
        } else {
            currentWebView?.let {
                if (currentFragment is NewsWebFragmentKt) {
                    // Strips the query and fragment, then lowercases. For example,
                    // .../Mobile/BonusCenter/LatestOffers?x=1 becomes
                    // .../mobile/bonuscenter/latestoffers.
                    val currentWebUrl = it.url?.run {
                        replace("[#?].*".toRegex(), "").lowercase(Locale.getDefault())
                    }
                    // A news page with a JS back URL loads that path on the stored web domain
                    // instead of going back. Without one, the latest-offers page pops the fragment
                    // directly.
                    val jsBackUrl = (currentFragment as NewsWebFragmentKt?)?.jsBackUrl

                    if (jsBackUrl.isNullOrEmpty()) {
                        if (currentWebUrl?.contains("mobile/bonuscenter/latestoffers") == true) {
                            popFragmentWithList()
                            return@let
                        }
                    } else {
                        it.loadUrl("${MxSharedPreferences.getSpString(this, Key.WebDomain.toString())}$jsBackUrl")
                        return@let
                    }
                }
                // Other web content first goes back through its own history, and only when it
                // cannot does the activity go back.
                if (it.canGoBack()) {
                    it.goBack()
                } else {
                    doOnBackPressed()
                }
            } ?: doOnBackPressed()
        }
    }
    /**
     * The overlays are closed before the fast-change check, so even a back press ignored by that
     * check still clears them.
     */
    fun doOnBackPressed() {
        hideContentDialogAndClear()
        fastTransferDialogView?.visibility = View.GONE
        setFooterBottomMaskVisibility(View.GONE)
        setActionBarMaskVisibility(View.GONE)

        val currentFragment: Fragment? = getCurrentFragment()
        // Guards against back presses that arrive too quickly after a page change.
        if (ClickUtil.isFastChangeFragment()) {
            return
        }
        hideKeyboard()
        // the current fragment may consume the back press itself
        val handledByFragment = currentFragment is FragmentOnBack && currentFragment.onBackPressed()
        // The page can consume the back press through FragmentOnBack; in that case only the footer
        // is refreshed.
        if (!handledByFragment) {
            if (fragmentHelper.backStackSize() > 1) {
                // Leaving a game page resets the game site to GameSiteCode.KU, pops, clears the
                // selected game and refreshes the member balance, all after a network check.
                if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
                    KuNetworkUtil.getInstance().run(this) {
                        sendGameSite(GameSiteCode.KU.code)
                        popFragmentWithList()
                        nowSelectedGame = Game.None
                        mainActivityPresenter.getMemberBalanceInfo()
                    }
                    return
                }
                // The set-protect-password page shows its own dialog instead of being popped.
                if (getCurrentFragment() is SetProtectPasswordFragment) {
                    (getCurrentFragment() as SetProtectPasswordFragment?)?.showProtectSecDialogMessageDialogForMain()
                    return
                }
                popFragmentWithList()
            } else {
                // At the bottom of the stack, the default back handling finishes the activity. The
                // KURs client is stopped and the app state is reset.
                super.onBackPressed()
                mKURs?.stop()
                KuAppStateUtilKt.getInstance(this).reset()
            }
        }
        // Re-syncs the footer with whatever page is now on top.
        mainFooter?.updateFooterItem(getCurrentFragment(), currentFragmentTag)
    }


    /**
     * 更新競網相關en數據
     */
    fun updateCompetenceAppConfig(data: GetCompetenceAppConfigResp?) {
        // Hides the loading mask only when both caches are already filled.
        dismissLoggedInLoading()
        updateFooterBar(data)
        // Resumes the withdrawals request that changeFragment deferred. Setting the last change
        // time to 0 gets past the fast-change guard, so the page opens even though a change was
        // just attempted.
        if (isCheckWithdrawalsGateway) {
            ClickUtil.setLastFragmentChangeTime(0L)
            changeFragment("KU_INDEX_WITHDRAWALS", true)
            isCheckWithdrawalsGateway = false
        }
    }

    /**
     * Synchronized on the activity, like startCheckInfoTimer and closeCheckInfoTimer, so hiding
     * the mask and cancelling the loop do not interleave with a restart.
     */
    @Synchronized
    fun dismissLoggedInLoading() {
        val instance = KuCache.getInstance()
        if (instance.checkHasCompetenceAppConfig() && instance.checkHasLoggedInInfo()) {
            rlMainLoading?.visibility = View.GONE
            closeCheckInfoTimer()
        }
    }


    /**
     * Applies the logged-in member info and re-applies the cached app config. Because this also
     * runs on every check-info tick that finds the info cached, it must stay cheap and repeatable.
     */
    fun updateView(userInfo: GetLoggedInInfoResp) {
        // Stores the phone number in the cache tag map, keyed by the CellPhoneKey string id.
        KuCache.getInstance().tag().put(R.string.CellPhoneKey, userInfo.cellPhone)
        tvAccountID?.text = userInfo.accountID
        updateCompetenceAppConfig(KuCache.getInstance().competenceAppConfigResp)
        // Replaces the black list in mxAliveGameParse with the member's list.
        mxAliveGameParse.updateBlackList(userInfo.memberPlatformBlackList)
        Constant.LOGGER.error("tvAccountBalance:{}", userInfo.mainAccountBalance)
        updateDisplayPoint("updateView", userInfo.mainAccountBalance, true)
    }

    /**
     * Works out which footer entries are open and the tip shown when a closed entry is tapped. A
     * null config changes nothing.
     */
    override fun updateFooterBar(menuSwitch: GetCompetenceAppConfigResp?) {
        if (menuSwitch == null) {
            return
        }
        val isDepositMaintainMember =
            KuCache.getInstance().isRegisteredAdditionallyForMaintain //維護中會員
        // && binds tighter than ||, so a member flagged by isRegisteredAdditionallyForMaintain
        // keeps both menus open whatever the switches say.
        val fullMenu = menuSwitch.isDeposit && menuSwitch.isDeposit_P || isDepositMaintainMember
        val withdrawalsMenu = menuSwitch.isWithdrawal && menuSwitch.isWithdrawal_P || isDepositMaintainMember
        val closeWeb = menuSwitch.isDeposit && menuSwitch.isWithdrawal && menuSwitch.isEnable
        PlatformTransferString = getString(R.string.main_platfromTransfe_tip_message)
        MemberCenterString = getString(R.string.main_memberCenter_tip_message)

        // DWString is only reassigned in two cases. When deposit, withdrawal and isEnable are all
        // on and both _P flags are on, it keeps its previous value.
        if (!closeWeb) {
            //兩個都關閉 或 進貨關閉
            DWString = getString(R.string.main_dw_tip_message_2)
        } else {
            //兩個一開一關
            if (!menuSwitch.isDeposit_P || !menuSwitch.isWithdrawal_P) {
                DWString = getString(R.string.main_dw_tip_message_1)
            }
        }
        // Example: isDeposit true and isDeposit_P false, with no maintenance flag, gives fullMenu
        // false. Since isDeposit is true, the tip is the statue3 text when memberStatus is 3,
        // otherwise the generic deposit tip.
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
        // A closed withdrawal switch shows the server text; an open switch with a closed _P flag
        // shows the generic withdrawal tip.
        if (!withdrawalsMenu) {
            //出貨關閉
            WithdrawalTipString = if (!menuSwitch.isWithdrawal) {
                menuSwitch.tipString
            } else {
                getString(R.string.main_withdrawal_tip_message)
            }
        }
        // Redraws the footer from the updated cache and strings.
        mainFooter?.updateFooterItem()
    }

    /**
     * BaseActivity moves to the home page, then the footer is re-synced.
     */
    override fun goHome() {
        super.goHome()
        mainFooter?.updateFooterItem(getCurrentFragment(), currentFragmentTag)
    }

    fun goDepositBankSelectPage(data: Bundle) {
        val depositBankSelectFragment = DepositBankSelectFragmentKt.newInstance(data)
        // Deposit type "106" adds the bank select page on top of the current one with addFragment;
        // any other type replaces it through changeFragment.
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

    /**
     * Shows the deposit web dialog without a page-change listener.
     */
    fun goDepositWebPage(data: Bundle?) {
        webDepositFragment = WebDepositDialogFragment.getInstance(data)
        webDepositFragment?.show(fragmentManager, "depositTranscationPage")
    }


    /**
     * Shows the same dialog with changePageListener, so it can jump to the trade record page.
     */
    fun goDepositWebPageToRecord(data: Bundle?) {
        webDepositFragment = WebDepositDialogFragment.getInstance(data, changePageListener)
        webDepositFragment?.show(fragmentManager, "depositTranscationPage")
    }

    /**
     * A null bundle is ignored without logging.
     */
    fun goQrPage(data: Bundle?) {
        if (data != null) {
            val depositQRDialogFragment = DepositQRDialogFragmentKt.newInstance(data)
            depositQRDialogFragment.show(fragmentManager, "depositTranscationPage")
        }

    }

    /**
     * Passes each fragment currently in the fragment manager to the deposit delegate together with
     * the bank code and deposit type.
     */
    fun createOnlinePayLog(bankCodeId: String, depositType: String) {
        for (i in fragmentHelper.fragmentManager.fragments) {
            LocateProvider.depositDelegate.createOnlinePayLog(i, bankCodeId, depositType)
        }
    }

    /**
     * Both public overloads funnel into the private three-argument version; an id of 0 means the
     * string is used.
     */
    fun updateTitleNameAndTag(titleNameId: Int, mGame: Game?) {
        updateTitleNameAndTag(titleNameId, null, mGame)
    }

    fun updateTitleNameAndTag(titleNameStr: String, mGame: Game?) {
        updateTitleNameAndTag(0, titleNameStr, mGame)
    }

    /**
     * Lets fragments ask for a member balance refresh.
     */
    override fun getMemberBalanceInfo() {
        this.mainActivityPresenter.getMemberBalanceInfo()
    }

    /**
     * Opens a game by its page type and then reports the game site to the service. A null game or
     * a thrown exception is logged instead of propagated. Unknown page types are logged, but the
     * game site is still sent.
     */
    override fun goNextPage(game: Game, webUrl: String?) {
        Constant.LOGGER.debug("gameID :{}", game?.ID)
        // KU_INDEX is set before routing. onActivityResult later compares it against KU_INDEX_LIVE
        // and KU_INDEX_STUDIO.
        KU_INDEX = game?.pageType
        try {
            when (game?.pageType) {
                "KU_FORWARD_GAME" -> {

                    val intent = Intent()
                    intent.setClass(this, NewWebViewActivity::class.java)
                    intent.putExtra(Key.From.toString(), game.pageType)
                    intent.putExtra("game", game as Parcelable)
                    // Forwarded games have their own request code; studio, live and the deposit
                    // example all use the OTHER one, so results can't tell those three apart by
                    // code.
                    startActivityForResult(intent, MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE)
                }

                "KU_WEB_LOBBY_GAME" -> if (null != webUrl) {
                    // The selected game is set only when a URL exists; without one nothing opens.
                    nowSelectedGame = game
                    changeFragment(true, WebGameFragment.getInstance(game, webUrl), "KU_INDEX_OTHER")
                    this.mainActivityPresenter.getBalanceForUpdateTop(game)
                }else{
                    Constant.LOGGER.error("webUrl is null , can't go WebGameFragment")
                }

                "KU_LOBBY_GAME" -> {
                    nowSelectedGame = game
                    this.mainActivityPresenter.getBalanceForUpdateTop(game)
                    // KY and LC lobbies are verified before opening, behind the small overlay that
                    // goToLobbyGame later closes.
                    if (game === Game.KY || game == Game.LC) {
                        showSmallLoadingDialog()
                        this.mainActivityPresenter.verifyLobbyProtectCypher(game)
                    } else {
                        changeFragment(true,GameLobbyFragment.getInstance(game),"KU_INDEX_OTHER")
                    }
                }
                "KU_INDEX_STUDIO", "KU_INDEX_LIVE" -> {
                    // Studio and live open the web activity with the OTHER request code.
                    val intent = Intent()
                    intent.setClass(this, NewWebViewActivity::class.java)
                    intent.putExtra(Key.From.toString(), game.pageType)
                    intent.putExtra("game", game as Parcelable)
                    startActivityForResult(intent, MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER)
                }
                else -> Constant.LOGGER.error(
                    "getPageType is fail :{} \uff0cwebUrl :{}",
                    game?.pageType,
                    webUrl
                )
            }
            // Reached after every branch, including the error log for an unknown type.
            sendGameSite(game?.gameSiteCode ?: throw NullPointerException("game is null"))
        } catch (t: Throwable) {
            Constant.LOGGER.error("goNextPage error :{}", t)
        }

    }

    /**
     * Passes true to the delegate; the NoBack variant below passes false with null data.
     */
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

    /**
     * Only the "url" string is copied out of the bundle, and the list is sent as depositType. The
     * result arrives under the OTHER request code.
     */
    override fun goDepositExampleActivity(url: Bundle?, list: ArrayList<Int>) {
        val intent = Intent()
        intent.setClass(this, DepositExampleActivity::class.java)
        intent.putExtra("url", url?.getString("url"))
        intent.putIntegerArrayListExtra("depositType", list)
        startActivityForResult(intent, MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER)
    }

    // Refreshes the title bar, balance bar, top/bottom bars and the footer trade entry for the given screen title.
    private fun updateTitleNameAndTag(titleNameId: Int, titleNameStr: String?, mGame: Game?) {
        // The main_news title is ignored unless the gift or sponsor events page is current.
        if (titleNameId == R.string.main_news && !fragmentHelper.equal2CurrentFragment("KU_INDEX_GIFT") &&
            !fragmentHelper.equal2CurrentFragment("KU_INDEX_SPONSOR_EVENTS")
        ) {
            return
        }

        if (titleNameId != 0) {
            Constant.LOGGER.debug("updateTitleNameAndTag titleNameId:" + applicationContext.getString(titleNameId))
        } else if (titleNameStr != null) {
            Constant.LOGGER.debug("updateTitleNameAndTag titleNameStr:$titleNameStr")
        } else {
            Constant.LOGGER.debug("updateTitleNameAndTag titleNameId == 0 and titleNameStr == null")
        }

        // Fresh layout params on every call. The title stretches between the back button and the
        // end space; a width of 0 with both constraints means match constraints.
        val tvTitleBarNameLP =
            ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
        if (rlBack != null) {
            tvTitleBarNameLP.startToEnd = rlBack!!.id
        }
        if (spaceEnd != null) {
            tvTitleBarNameLP.endToStart = spaceEnd!!.id
        }

        if (tvTitleBarName != null) {
            // Auto-size is turned off and the size reset to 16 sp, undoing the auto-size that
            // updateActionBar(String, false) may have turned on.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                tvTitleBarName!!,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
            )
            tvTitleBarName!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            if (titleNameStr != null) {
                tvTitleBarName!!.text = titleNameStr
            } else if (titleNameId != 0) {
                tvTitleBarName!!.setText(titleNameId)
            }
            // The tag stores the game type. isGameLobby reads it, and the footer trade entry uses
            // it to switch into fast transfer.
            tvTitleBarName!!.tag = mGame?.platform?.gameType
            tvTitleBarName!!.visibility = View.VISIBLE
            tvTitleBarName!!.gravity = Gravity.CENTER
            // The trade label is reset here, and the game-lobby block below may change it again.
            if (tvFooterTrade != null) tvFooterTrade!!.text = getString(R.string.main_footer_trade)
            if (imgLogoIcon != null) imgLogoIcon!!.visibility = View.GONE
            tvTitleBarName!!.layoutParams = tvTitleBarNameLP
        }

        // Defaults for a sub page: back button, no mail icon, balance or account ID, no gift
        // entry, a gradient bar and yellow balance text. The when block below adjusts these by
        // title.
        if (rlBack != null) {
            rlBack!!.visibility = View.VISIBLE
        }

        if (rlIconMail != null) {
            rlIconMail!!.visibility = View.GONE
        }

        if (llBalance != null) {
            llBalance!!.visibility = View.GONE
        }

        if (llTop != null) {
            llTop!!.visibility = View.VISIBLE
        }

        if (llBottom != null) {
            llBottom!!.visibility = View.VISIBLE
        }

        if (llFooterHome != null) {
            llFooterHome!!.visibility = View.VISIBLE
        }

        if (llFooterGift != null) {
            llFooterGift!!.visibility = View.GONE
        }

        if (rlTitleBar != null) {
            rlTitleBar!!.setBackgroundResource(R.drawable.title_bar_gradient)
        }

        if (tvAccountBalance != null) {
            tvAccountBalance!!.setTextColor(ContextCompat.getColor(this, R.color.color_feea11))
        }

        if (tvAccountBalanceSign != null) {
            tvAccountBalanceSign!!.setTextColor(ContextCompat.getColor(this, R.color.color_feea11))
        }

        if (tvAccountID != null) {
            tvAccountID!!.visibility = View.GONE
        }

        if (imgBalanceArrow != null) {
            imgBalanceArrow!!.visibility = View.VISIBLE
        }

        if (balanceWindow != null) {
            balanceWindow!!.setArrowSrc(R.drawable.ic_icon_arrow)
        }

        // Only the platform transfer main page leaves the search box alone; every other title
        // hides it. Showing it is left to that page.
        if (titleNameId != R.string.platform_trans_main_title) {
            updateSearchTitle(View.GONE)
        }

        when (titleNameId) {
            // Index layout: logo instead of title, home entry replaced by gift, mail and balance
            // shown with the account ID, on a white bar with grey balance text.
            R.string.main_title -> {
                if (rlBack != null) {
                    rlBack!!.visibility = View.GONE
                }

                if (llFooterHome != null) {
                    llFooterHome!!.visibility = View.GONE
                }

                if (llFooterGift != null) {
                    llFooterGift!!.visibility = View.VISIBLE
                }

                if (imgLogoIcon != null) {
                    imgLogoIcon!!.visibility = View.VISIBLE
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.visibility = View.GONE
                }

                if (rlIconMail != null) {
                    rlIconMail!!.visibility = View.VISIBLE
                }

                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (rlTitleBar != null) {
                    rlTitleBar!!.setBackgroundResource(R.color.white)
                }

                if (tvAccountBalance != null) {
                    tvAccountBalance!!.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_535867
                        )
                    )
                }

                if (tvAccountBalanceSign != null) {
                    tvAccountBalanceSign!!.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_535867
                        )
                    )
                }

                if (tvAccountID != null) {
                    tvAccountID!!.visibility = View.VISIBLE
                }

                if (balanceWindow != null) {
                    balanceWindow!!.setArrowSrc(R.drawable.ic_icon_arrow_gray)
                }
            }
            // The member guide takes the whole screen, with no top bar and no footer.
            R.string.member_guide -> {
                if (llTop != null) {
                    llTop!!.visibility = View.GONE
                }

                if (llBottom != null) {
                    llBottom!!.visibility = View.GONE
                }
            }
            // These titles show the balance and a left-aligned title, except on an add-credit-card
            // page, which keeps the centred defaults.
            R.string.deposit_qr_code, R.string.deposit_atm_pay, R.string.deposit_net_bank -> {
                if (!LocateProvider.addCardDelegate.isAddCreditCardFragment(currentFragment)) {
                    if (llBalance != null) {
                        llBalance!!.visibility = View.VISIBLE
                    }

                    if (tvTitleBarName != null) {
                        tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }

                    if (tvTitleBarName != null) {
                        tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                    }
                }
            }
            // Deposit, withdrawal and record titles show the balance with a left-aligned title.
            R.string.main_action_bar_deposit, R.string.main_action_bar_withdrawal,
            R.string.deposit_qq,
            R.string.deposit_online, R.string.deposit_zalo_pay, R.string.deposit_wechat,
            R.string.deposit_token, R.string.deposit_alipay, R.string.deposit_thirdpart,
            R.string.deposit_thirdpart_cloudpass,
            R.string.deposit_momo, R.string.deposit_rebate, R.string.deposit_fastpay, R.string.deposit_astropay, R.string.deposit_scan_qr_code,
            R.string.deposit_fast_transfer, R.string.deposit_wire_trans_pay, R.string.deposit_viettelpay_title,
            R.string.deposit_web, R.string.main_record -> {
                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                }
            }
            // Shows the balance without the arrow, so a tap on the balance does not open the
            // window. The chess category text is appended to the title.
            R.string.game_chess_ky_title -> {
                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (imgBalanceArrow != null) {
                    imgBalanceArrow!!.visibility = View.GONE
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.text =
                        tvTitleBarName!!.text.toString() + applicationContext.getString(R.string.game_category_chess)
                }
            }
            // Lobby titles show the balance without the arrow and with a left-aligned title.
            R.string.game_elect_fish_ks_lobby_title, R.string.game_elect_agi_lobby_title, R.string.game_elect_joker_lobby_title, R.string.game_elect_ka_lobby_title, R.string.game_chess_ky_lobby_title, R.string.game_chess_lc_lobby_title, R.string.game_elect_bng_lobby_title, R.string.game_elect_ftg_lobby_title, R.string.game_elect_dt_lobby_title, R.string.game_elect_ds_lobby_title, R.string.game_elect_cq9_lobby_title, R.string.game_elect_pls_lobby_title, R.string.game_elect_rk5_lobby_title, R.string.game_elect_ps_lobby_title, R.string.game_elect_pg_lobby_title -> {
                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (imgBalanceArrow != null) {
                    imgBalanceArrow!!.visibility = View.GONE
                }
                if (tvTitleBarName != null) {
                    tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                }
            }
            // These pages keep the top bar and hide the footer.
            R.string.withdrawals_search_bank_title, R.string.ku_setting_protect_password_title -> {
                if (llBottom != null) {
                    llBottom!!.visibility = View.GONE
                }
            }
            R.string.bind_banl_card_title, R.string.forget_title, R.string.login_service,
            R.string.main_action_bar_add_credit_card_withdrawal, R.string.main_action_bar_add_credit_card_deposit -> {
                // The footer hides on these pages only when not logged in or while security
                // auto-login is pending.
                if (!Config.KU_LOGIN || AutoLoginUtil.autoLoginState is AutoLoginState.AutoLoginSecurity) {
                    if (llBottom != null) {
                        llBottom!!.visibility = View.GONE
                    }
                }
            }
            // On the member page the mail icon stays visible as well.
            R.string.main_member -> {
                if (rlIconMail != null) {
                    rlIconMail!!.visibility = View.VISIBLE
                }
            }
        }

        setMailBadgeShaking()

        val currentFragment = currentFragment

        // News web pages decide both bars themselves, overriding the choices made above.
        if (currentFragment is NewsWebFragmentKt) {
            if (llTop != null) {
                val fragment = currentFragment as? NewsWebFragmentKt
                llTop!!.visibility = if (fragment?.showTopBar == true) View.VISIBLE else View.GONE
            }

            if (llBottom != null) {
                val fragment = currentFragment as? NewsWebFragmentKt
                llBottom!!.visibility =
                    if (fragment?.showFooterBar == true) View.VISIBLE else View.GONE
            }
        }

        // On a game lobby the trade entry becomes fast transfer, drawn with the maintain icon in
        // grey when the app config is disabled.
        if (mGame?.pageType == "KU_LOBBY_GAME" || mGame?.pageType == "KU_WEB_LOBBY_GAME") {
            if (tvFooterTrade != null) {
                tvFooterTrade!!.text = getString(R.string.main_footer_fast_trans)
            }
            if (imgFooterTrade != null) {
                Glide.with(this).load(R.drawable.ic_icon_footer_transfer_normal)
                    .into(imgFooterTrade!!)
            }

            if (tvFooterTrade != null) {
                tvFooterTrade!!.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.colorBlack
                    )
                )
            }

            if (!KuCache.getInstance().competenceAppConfigResp.isEnable) {
                if (imgFooterTrade != null) {
                    Glide.with(this).load(R.drawable.svg_ic_icon_maintain).into(imgFooterTrade!!)
                }

                if (tvFooterTrade != null) {
                    tvFooterTrade!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.color_8c8889
                        )
                    )
                }
            }

        } else {
            // Outside lobbies the trade entry shows as selected only when the footer index is the
            // trade tab.
            if (tvFooterTrade != null) {
                tvFooterTrade!!.text = getString(R.string.main_footer_trade)
            }

            // Footer index 6 is the trade tab
            if (mainFooter == null || mainFooter!!.kuFooterIndex != 6) {
                if (imgFooterTrade != null) {
                    Glide.with(this).load(R.drawable.ic_icon_footer_traderec_normal)
                        .into(imgFooterTrade!!)
                }

                if (tvFooterTrade != null) {
                    tvFooterTrade!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.colorBlack
                        )
                    )
                }
            } else {
                if (imgFooterTrade != null) {
                    Glide.with(this).load(R.drawable.ic_icon_footer_traderec_selected)
                        .into(imgFooterTrade!!)
                }

                if (tvFooterTrade != null) {
                    tvFooterTrade!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.color_0c5d91
                        )
                    )
                }
            }
        }

        // Applies the pending security auto-login state to AutoLoginUtil again, except on the
        // forget-password page or while the security dialog is already visible.
        if (titleNameId != R.string.forget_title && AutoLoginUtil.autoLoginState is AutoLoginState.AutoLoginSecurity) {
            if (securityLoginDialog != null && securityLoginDialog!!.visibility != View.VISIBLE) {
                Constant.LOGGER.debug("Index Check AutoLoginState:{}", AutoLoginUtil.autoLoginState)
                AutoLoginUtil.getInstance().setAutoLoginState(AutoLoginUtil.autoLoginState)
            }
        }
    }

    /**
     * Left-aligns the title when the search box shows and centres it otherwise, using the same
     * back-to-end constraints as updateTitleNameAndTag.
     */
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

    /**
     * Any count above 0 shows the badge and sets hasNewMessage; 0 or below clears both.
     */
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

    /**
     * Padding is set first, then the icon is picked. On the index page with a badge, btn_bell is
     * drawn at zero padding. On the index page without a badge, the mail icon is drawn. Every
     * other page gets the bell SVG.
     */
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

    /**
     * Shows the full-screen mask before requesting, so the screen stays covered until
     * dismissLoggedInLoading.
     */
    override fun getLoggedInInfo() {
        rlMainLoading?.visibility = View.VISIBLE
        mainActivityPresenter.getLoggedInInfo()
    }

    override fun getCompetenceAppConfig() {
        mainActivityPresenter.getCompetenceAppConfig()
    }

    /**
     * Stops MainTimer polling only; the check-info loop and SignalR are stopped elsewhere.
     */
    fun closeTimer() {
        mainTimer.stop()
    }

    /**
     * Relies on the tag set in updateTitleNameAndTag. A null tag or "Member" gives false, and any
     * other game type gives true.
     */
    fun isGameLobby(): Boolean {
        return if (tvTitleBarName?.tag == null) {
            Constant.LOGGER.debug("check is gameService is null")
            false
        } else {
            Constant.LOGGER.debug("check is gameService:" + tvTitleBarName?.tag.toString())
            tvTitleBarName?.tag?.toString() != "Member"
        }
    }

    /**
     * isFromIndex is true for lobby-type games. A null game shows nothing.
     */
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

    /**
     * For DDD it also marks the panel busy with the maintain text and uses a DDD-specific failure
     * message. Either way the entered points are cleared.
     */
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

    /**
     * A null response shows a balance of 0 for the currently selected game.
     */
    fun updateBalance(getBalanceResp: GetBalanceResp?, maintainCode: StatusCode?) {
        var balance = BigDecimal.ZERO
        if (getBalanceResp != null) {
            balance = getBalanceResp.balanceAmount
        }
        showTransToGameDialog(nowSelectedGame, balance, maintainCode)
    }

    /**
     * Closes the panel and masks, re-syncs the footer and refreshes balances, then shows the
     * success dialog.
     */
    fun updateTransactionResult(platformTransferResp: PlatformTransferResp?, transferAmount: BigDecimal?) {
        balanceWindow?.setTransferPoint(true)
        // Identity checks against the two BB game constants.
        val isBbGame = nowSelectedGame === Game.BB_LiveGame || nowSelectedGame === Game.NBBSport
        fastTransferDialogView?.visibility = View.GONE
        setFooterBottomMaskVisibility(View.GONE)
        setActionBarMaskVisibility(View.GONE)
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
        // With no game selected, or a BB game, only the member balance is refreshed here.
        if (nowSelectedGame !== Game.None && !isBbGame) {
            mainActivityPresenter.getMemberBalanceInfo()
            mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
        } else {
            mainActivityPresenter.getMemberBalanceInfo()
        }
        Constant.LOGGER.debug("isBbGame:{} , nowSelectedGame:{}", isBbGame, nowSelectedGame.subGameType)
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.fast_trans_dialog_trans_success),
                { activity ->
                    SimpleMessageDialog(activity).apply {
                        // BB games skip the top balance refresh above, so it runs once the dialog is confirmed
                        setListener {
                            if (isBbGame) mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
                        }
                    }
                },
                0.46f)
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Refreshes the member balance and closes the loading dialog.
     */
    fun updateTransactionResultForAutoReTrans(platformTransferResp: PlatformTransferResp,
                                              transferAmount: BigDecimal) {
        mainActivityPresenter.getMemberBalanceInfo()
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * The tag passes through resetFrgTagIsFromMemberOrDW with keepIndexFrg false, so it can gain
     * an origin suffix.
     */
    fun goComplainBox() {
        KuDialogHelper.dismissLoadingDialog()
        changeFragment(true,
                ComplainBoxFragment.getInstance(),
                resetFrgTagIsFromMemberOrDW("KU_INDEX_COMPLAINT", false))
    }

    /**
     * Clears dialogFlag, then shows the message parsed as compact HTML.
     */
    fun showLockedDialog(message: String) {
        dialogFlag = false
        KuDialogHelper.showAndBlock(DialogMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT), true))
    }

    /**
     * Confirming the blocking dialog signs out. The dim flags are applied to the activity's own
     * window.
     */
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

    /**
     * Cannot be cancelled or closed by touching outside; only its confirm button dismisses it.
     */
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

    /**
     * The footer and action bar masks are toggled together by most overlay flows.
     */
    fun setFooterBottomMaskVisibility(type: Int) {
        imgFooterBottomMask?.visibility = type
    }

    fun updateMainFooter() {
        mainFooter?.updateFooterItem()
    }

    fun setActionBarMaskVisibility(type: Int) {
        imgActionBarMask?.visibility = type
    }

    /**
     * False when the dialog was never built.
     */
    fun isNewMemberDialogShowing(): Boolean {
        return newMemberDialog != null && newMemberDialog?.isShowing ?: false
    }

    /**
     * Shows the member balance through updateDisplayPoint with isMember true.
     */
    override fun getMemberBalanceInfo(newBalance: BigDecimal) {
        newBalance ?: run {
            Constant.LOGGER.error("getMemberBalanceInfo newBalance is null!")
            return
        }
        updateDisplayPoint("getMemberBalanceInfo", newBalance, true)
    }

    override fun indexClick(id: String) {
        changeFragment(id)
    }

    /**
     * Uses Game.Member, so the title tag becomes "Member" and isGameLobby returns false.
     */
    override fun updateActionBar(title: Int) {
        updateTitleNameAndTag(title, Game.Member)
    }

    /**
     * With false, only the text changes, and uniform auto-size from 6 to 16 sp in 1 sp steps is
     * turned on. Bars and footer are left as they are.
     */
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
    /**
     * Recomputes the member badge with the same two-flag rule used in initView.
     */
    override fun updateFooter() {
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
     * Shorthand for keepIndexFrg false, so the tag can take an origin suffix.
     */
    fun changeFragment(index: String) {
        changeFragment(index, false)
    }

    /**
     * Routes a page tag to a fragment. Pages that need finished registration open the registration
     * step instead and record that tag. Game entries either open through goNextPage or fetch a
     * balance, and leave no fragment to open. KU_INDEX is then set, and a non-null fragment is
     * shown under the tag from resetFrgTagIsFromMemberOrDW.
     */
    override fun changeFragment(index: String, keepIndexFrg: Boolean) {
        var tempindex = index
        hideContentDialogAndClear()
        maintainWindow?.initCurrentShowingId() //清掉maintainWindow
        if (ClickUtil.isFastChangeFragment()) {
            return
        }
        // Overlays are closed and the maintain window reset before the guards, so even a rejected
        // change clears them. A tag equal to the current page only re-attaches it.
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
                // The bulletin list opens only when coming from a non-announcement page with no
                // new messages; otherwise the message list opens. Either way the tag becomes
                // KU_INDEX_ANNOUNCEMENT.
                run {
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
            "KU_INDEX_RECORD" -> f = TradeFragment.newInstance(TradeQueryType.UnFinish.value)
            // 會員 > 紅利
            "KU_INDEX_POINTS" -> f = BonusFragment.newInstance()
            // 關於我們
            "KU_INDEX_ABOUT" -> f = AboutUsFragment.getInstance()
            // 會員 > 使用說明
            "KU_INDEX_HELP" -> f = NewHelpCenterFragment.newInstance()
            // 存款
            "KU_INDEX_DEPOSIT" -> {
                // Any result other than KU_NO_NEED_REGISTER is a registration step tag, which is
                // opened instead of deposit and recorded as the page tag.
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    f = DepositFragment.newInstance()
                    if (ClickUtil.isFastRequest)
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
                    // Without a cached app config the page does not open yet. The mask shows, the
                    // flag is set, and updateCompetenceAppConfig opens withdrawals when the config
                    // arrives.
                    if (KuCache.getInstance().checkHasCompetenceAppConfig()) {
                        f = BaseWithdrawalsFragmentKt.newInstance()
                        if (ClickUtil.isFastRequest) {
                            mainActivityPresenter.getLoggedInInfo()
                            mainActivityPresenter.getRebateWithdrawalSetting()
                        }
                    } else {
                        rlMainLoading?.visibility = View.VISIBLE
                        isCheckWithdrawalsGateway = true
                        mainActivityPresenter.getCompetenceAppConfig()
                        mainActivityPresenter.getRebateWithdrawalSetting()
                    }
                }
            }
            // 遊戲轉帳
            "KU_INDEX_TRANSFER" -> {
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
                // canGoActivity blocks a second launch until onResume sets it back. When gameIII
                // is true in both settings, the game opens directly. Otherwise the balance for the
                // game is requested behind a loading dialog, with nowSelectedGame set first for
                // the response.
                if (ClickUtil.canGoActivity) {
                    val isSerialNoBB_Ball =
                            KuCache.getInstance().platformTransferSetting.gameIII
                    val isMaintainBB_Ball =
                            KuCache.getInstance().platformTransferMainSetting.gameIII
                    if (isSerialNoBB_Ball && isMaintainBB_Ball) {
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
                // Same rule as the ball entry, using gameII for the live game.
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
                // DDD always fetches the balance first and never opens directly.
                if (ClickUtil.canGoActivity) {
                    KuDialogHelper.showLoadingDialog()
                    nowSelectedGame = Game.DDD
                    mainActivityPresenter.getMemberBalanceInfoForTransfer(Game.DDD)
                }
            }
            // KU運動
            "KU_INDEX_KUSPORT" -> {
                // Same rule as the ball entry, using gameIV for the sport game.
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
                // Opens only after the network check, and still respects canGoActivity.
                val game = Game.CoolInLive
                KU_INDEX = game.pageType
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
                // registration first and then open TSCinemas as well; that path does not check
                // canGoActivity.
                if (KuCache.getInstance().isSpecialAccount()) {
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
                            KU_INDEX = Game.TSCinemas.pageType
                            goNextPage(Game.TSCinemas, null)
                        }
                    }
                }
            }
            // 申訴
            "KU_INDEX_COMPLAINT" -> {
                // Opens the complaint page directly after the network check, without passing the
                // tag through resetFrgTagIsFromMemberOrDW.
                KuNetworkUtil.getInstance().run(this@MainActivityKt) {
                    changeFragment(
                            true,
                            LocateProvider.memberDelegate.ComplainFragmentNewInstance(),
                            "KU_INDEX_COMPLAINT"
                    )
                }
            }
            // 註冊
            "KU_INDEX_REGISTER" -> {
                // Uses whatever step getFragmentIndex reports. KU_NO_NEED_REGISTER matches no case
                // in whichRegisteredFragment, so in that case nothing opens.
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
                    f = LocateProvider.memberDelegate.ContactInformationFragmentNewInstance()
                }
            }
            // 修改密碼
            "KU_INDEX_MODIFY_PSD" -> {
                val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
                if (fragmentIndex != "KU_NO_NEED_REGISTER") {
                    f = whichRegisteredFragment(fragmentIndex)
                    tempindex = fragmentIndex
                } else {
                    f = LocateProvider.memberDelegate.ModifyPsdFragmentNewInstance()
                }
            }
            // 設定保護密碼
            "KU_INDEX_SET_PROTECT_PASSWORD" -> {
                // Built from the cached account and phone, an empty second argument, and the
                // current idyKey.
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
                // Without a cached dynamic switch, no page opens for this tag.
                val dynamicSwitch = KuCache.getInstance().dynamicSwitch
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
                    // The confirmation and the balance request run only through
                    // KuNetworkUtil.run; logout opens no fragment here.
                    alertDialog?.show()
                    mainActivityPresenter.getMemberBalanceInfo()
                }
            }
        }
        // Leaving a game page for any tag clears the selected game and refreshes the balance, even
        // when the tag opens nothing.
        if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
            nowSelectedGame = Game.None
            mainActivityPresenter.getMemberBalanceInfo()
        }
        // Stores the final tag, which may be a registration step rather than the requested one.
        KU_INDEX = tempindex
        if (f != null) {
            // The sponsor page opens without the change animation.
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
    /**
     * Non-test accounts without a successful deposit get a blocking message. Others open TSCinemas
     * once, guarded by canGoActivity.
     */
    private fun goTsCinemasIfDeposited(mainActivity: MainActivityKt) {
        if(!KuCache.getInstance().isTestAccount && !KuCache.getInstance().isDepositSuccessed){
            KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_not_deposit_yet))
        }else if (ClickUtil.canGoActivity) {
            ClickUtil.canGoActivity = false
            mainActivity.goNextPage(Game.TSCinemas, null)
        }
    }
    /**
     * Hands the game to KuDialogHelper.checkAndGoSM, which is given goNextPage as the follow-up.
     */
    private fun checkAndGoSmGame(mainActivity: MainActivityKt, game: Game) {
        KuDialogHelper.checkAndGoSM(mainActivity, 1, game,
                {mainActivity.goNextPage(game, null)})
    }
    /**
     * Shows a loading dialog and asks the presenter whether a complaint can be filed.
     */
    private fun checkComplaintWithLoading(mainActivity: MainActivityKt) {
        KuDialogHelper.showLoadingDialog()
        mainActivity.mainActivityPresenter.checkIsCanComplaint()
    }
    /**
     * Used by the logout confirmation's positive action.
     */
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
        // Besides returning the tag, this may rebuild the back stack, so it must run right before
        // the fragment change.
        val currentTag = currentFragmentTag
        var changeFragmentTag = frgTag
        var checkKeepIndexFrgTemp = keepIndexFrg
        Constant.LOGGER.debug("currentTag :{}", currentTag)
        // KU_INDEX_RECORD inverts the flag. Called with false, as goRecord does, the stack is
        // reset to the index page; called with true, the origin suffix logic applies.
        if ("KU_INDEX_RECORD" == frgTag) {
            checkKeepIndexFrgTemp = !checkKeepIndexFrgTemp
        }
        if (!checkKeepIndexFrgTemp && currentTag != null) {
            // Example: current KU_INDEX_MEMBER and target KU_INDEX_POINTS gives
            // KU_INDEX_POINTS_FROM_MEMBER. Current KU_INDEX_DEPOSIT gives the _FROM_DW suffix. The
            // member check comes first.
            if ("KU_INDEX_MEMBER" == currentTag || currentTag.endsWith("_FROM_MEMBER") || frgTag.endsWith("_FROM_MEMBER")) {
                changeFragmentTag = frgTag + "_FROM_MEMBER"
            } else if ("KU_INDEX_WITHDRAWALS" == currentTag || "KU_INDEX_DEPOSIT" == currentTag || currentTag.endsWith("_FROM_DW") || frgTag.endsWith("_FROM_DW")) {
                changeFragmentTag = frgTag + "_FROM_DW"
            }
        }

        //設定保護密碼流程，重建返回堆疊：首頁->會員
        if (frgTag == "KU_INDEX_SET_PROTECT_PASSWORD" || currentTag != null && currentTag.startsWith("KU_INDEX_SET_PROTECT_PASSWORD") && frgTag == "KU_INDEX_MEMINFO") {
            // Applies when opening set-protect-password, or when going from it to
            // KU_INDEX_MEMINFO, so back then leads to the member page and then the index page.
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

    /**
     * Every change made through BaseActivity re-syncs the footer afterwards.
     */
    override fun doChangeFragment(needBack: Boolean, fragment: Fragment, tag: String, isUseAnim: Boolean) {
        super.doChangeFragment(needBack, fragment, tag, isUseAnim)
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
    }

    /**
     * Same footer re-sync after every pop; the base result is passed through unchanged.
     */
    override fun popFragmentWithList(): Boolean {
        val bool = super.popFragmentWithList()
        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
        return bool
    }

    /**
     * Maps a registration step tag to its page. KU_SHOW_TIP_DIALOG shows the over-limit dialog and
     * returns null, as unknown tags and KU_NO_NEED_REGISTER do; callers then open nothing.
     */
    override fun whichRegisteredFragment(index: String): BaseFragment? {
        var baseFragment: BaseFragment? = null
        when (index) {
            "KU_INDEX_REGISTER" -> baseFragment = LocateProvider.registeredDelegate.getRegisteredAdditionallyFragment()
            "KU_INDEX_BINDBANKCARD" -> baseFragment = LocateProvider.registeredDelegate.getBindBankCardFragment()
            "KU_INDEX_ADDPHONE" -> baseFragment = AdditionalPhoneVerificationFragment.newInstance()
            "KU_INDEX_FORCEVERIFY" -> baseFragment = ForceVerifyIDFragment.newInstance(KuCache.getInstance().accountName)
            "KU_SHOW_TIP_DIALOG" -> {
                val identityVerifyOverMaxDialog = SimpleMessageDialog(this)
                identityVerifyOverMaxDialog.setListener { bool: Boolean -> this.closeIdentityDialog(identityVerifyOverMaxDialog, bool) }
                identityVerifyOverMaxDialog.setDialogValue(getString(R.string.identity_verify_over_max), true)
                identityVerifyOverMaxDialog.show()
            }
            "KU_INDEX_UPLOADIC" -> baseFragment = LocateProvider.registeredDelegate.getUploadIcFragment()
        }
        return baseFragment
    }

    private fun closeIdentityDialog(identityVerifyOverMaxDialog: SimpleMessageDialog, bool: Boolean) {
        identityVerifyOverMaxDialog.dismiss()
    }

    /** 接其他頁面回傳的結果  */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The footer is re-synced first, for every result.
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

        val errorResp = KuAppStateUtilKt.getInstance().getUpdateTokenErrorResp()
        if (errorResp != null) {
            updateTokenFail(errorResp)
            return
        }

        var fragIndexStr : String
        when{
            // The branches are checked in order, and only the first match runs. The
            // WebGameFragment branch comes before the FILE_CHOOSER_RESULT_CODE branch. This means a
            // file-chooser result that arrives while a WebGameFragment is shown updates the
            // balance instead of reaching webFileChooserHelper.
            requestCode == MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK ->{

                //更新遊戲站點
                sendGameSite(GameSiteCode.KU.code)
                // Auto-transfer depends on the returned game: NBBSport uses gameIV, TS_Sport
                // gameI, BB_LiveGame gameII and BB_Ball gameIII, each needing both settings true.
                // For example, BB_Ball with gameIII true in both moves its balance back to main.
                val game: Game? = data?.getParcelableExtra("game")
                val platformTransferSetting: GetPlatformTransferSettingByGameAccountIDResp = KuCache.getInstance().platformTransferSetting
                val platformTransferMainSetting: GetPlatformTransferMainSettingResp = KuCache.getInstance().platformTransferMainSetting
                var isAutoTransfer = false
                try {
                    if (game == Game.NBBSport) {
                        isAutoTransfer = platformTransferSetting.gameIV && platformTransferMainSetting.gameIV
                    } else if (game == Game.TS_Sport) {
                        isAutoTransfer = platformTransferSetting.gameI && platformTransferMainSetting.gameI
                    } else if (game == Game.BB_LiveGame) {
                        isAutoTransfer = platformTransferSetting.gameII && platformTransferMainSetting.gameII
                    } else if (game == Game.BB_Ball) {
                        isAutoTransfer = platformTransferSetting.gameIII && platformTransferMainSetting.gameIII
                        // A BB_Ball result that asks for deposit opens registration first when a
                        // step remains, and deposit otherwise.
                        if (data!!.getBooleanExtra("goDeposit", false)) {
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
                // Whenever the stored VersionCode differs from this constant,
                // KU_ACTION_START_VERSION is sent to the service.
                if ("100279" != MxSharedPreferences.getSpString(this, Key.VersionCode.toString())) mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_START_VERSION))
            }

            // A cancelled live session refreshes the balance window's game status.
            requestCode == MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED -> {
                if (KU_INDEX == "KU_INDEX_LIVE") {
                    mainActivityPresenter.balanceWindowGetPlatformTransferGamesStatus()
                }
            }

            // Three paths. A VersionCode other than the constant only sends
            // KU_ACTION_START_VERSION. Otherwise non-live, non-studio pages handle lobby results.
            // Live and studio open the registration step named by doRegistered.
            requestCode == MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER && resultCode == Activity.RESULT_OK->{
                sendGameSite(GameSiteCode.KU.code)
                if ("100279" != MxSharedPreferences.getSpString(this, Key.VersionCode.toString())) {
                    mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_START_VERSION))
                } else if (KU_INDEX != "KU_INDEX_LIVE" && KU_INDEX != "KU_INDEX_STUDIO") {
                    // A returned url shows error SC4013 on a game lobby. With no url and a
                    // selected game, the lobby is verified again and the top balance refreshed.
                    var url: String? = null
                    if (data != null) url = data.getStringExtra("url")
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
                    if (doRegistered == null) fragIndexStr = "KU_NO_NEED_REGISTER" else fragIndexStr = doRegistered
                    val doRegisteredFrg = whichRegisteredFragment(fragIndexStr)
                    // With no doRegistered extra the tag is KU_NO_NEED_REGISTER, which
                    // whichRegisteredFragment maps to null, so nothing opens.
                    doRegisteredFrg?.changeFragment(true, doRegisteredFrg, fragIndexStr)

                    if (KU_INDEX == "KU_INDEX_LIVE") mainActivityPresenter.balanceWindowGetPlatformTransferGamesStatus()
                }

            }

            // Closes the loading dialog; only RESULT_OK goes home.
            requestCode == MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_ONLINE_SERVICE ->{
                KuDialogHelper.dismissLoadingDialog()
                if (resultCode == Activity.RESULT_OK) goHome()
            }

            //關閉 WebDepositDialogFragment
            requestCode == WEB_DEPOSIT_DIALOG_FRAGMENT_REQUEST_CODE ->{
                if (webDepositDialogFragment != null) webDepositDialogFragment!!.dismiss()
            }

            // The game site is reset for any result. BB_LiveGame goes home and uses gameII; every
            // other game uses gameI.
            requestCode == TS_MAIN_ACTIVITY_REQUEST_CODE ->{
                //更新遊戲站點
                sendGameSite(GameSiteCode.KU.code)
                val platformTransferSetting: GetPlatformTransferSettingByGameAccountIDResp = KuCache.getInstance().platformTransferSetting
                val platformTransferMainSetting: GetPlatformTransferMainSettingResp = KuCache.getInstance().platformTransferMainSetting
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val game = data.getParcelableExtra<Game>("game")
                    if (game != null) {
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
                if ("100279" != MxSharedPreferences.getSpString(this, Key.VersionCode.toString())) mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_START_VERSION))
            }

            //在 WebGameFragment 中，更新上方餘額
            (currentFragment is WebGameFragment) -> {
                mainActivityPresenter.getBalanceForUpdateTop(nowSelectedGame)
            }

            //在用了選檔的 Fragment
            (requestCode == FILE_CHOOSER_RESULT_CODE)->{
                if (webFileChooserHelper != null) webFileChooserHelper!!.onActivityResult(requestCode, resultCode, data)
            }
        }
        // The loading dialog closes after every result, including ones that match no branch,
        // except on the token-failure paths that return early.
        KuDialogHelper.dismissLoadingDialog()
    }

    /** 更新遊戲站點 */
    private fun sendGameSite(`val`: Int) {
        // Wraps the site code in a GameSiteReq and sends it to the service. Nothing is sent while
        // mKURs is null.
        val req = GameSiteReq()
        req.setAction(RsAction.GameSite.getAction())
        req.setVal(`val`)
        mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GAME_SITE, req))
    }

    /**
     * Always asks the service for KU_ACTION_NOW_VERSION first, even while logging out. Then it
     * resets the launch guard, registers alive-error handling, and either restarts polling after
     * checkLoginRequireData or starts auto-login.
     */
    override fun onResume() {
        super.onResume()
        Constant.LOGGER.debug("KU MA onResume")
        mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_NOW_VERSION))

        if (isLogOutFlag) {
            Constant.LOGGER.debug("KU MA onResume: isLogOutFlag")
            return
        }

        if (!ClickUtil.canGoActivity) {
            // Entries that launch activities cleared this flag. Coming back here allows the next
            // launch.
            ClickUtil.canGoActivity = true
        }

        val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)

        kuAppStateUtil.registerTimer(object : KuAppStateUtilKt.AppTimerListener {
            override fun memberIsAliveError(resp: ErrorResp) {
                runOnUiThread {
                    // SC4007 and SC4008 show the message, SC4010 the locked dialog and SC4012 the
                    // maintenance dialog with sign-out; these return true. Every other code
                    // returns false to KuHelper.
                    KuHelper.onApiStatusCode(resp, this@MainActivityKt) { errorResp ->
                        when (StatusCode.getEnum(errorResp.error.code)) {
                            StatusCode.SC4007, StatusCode.SC4008 -> {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(errorResp.error.message)
                                )
                                true
                            }

                            StatusCode.SC4010 -> {
                                showLockedDialog((errorResp.error.message))
                                true
                            }

                            StatusCode.SC4012 -> {
                                showMaintainDialog()
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }
                }
            }
        })

        // Nothing restarts while the set-protect dialog is showing; that flow ends in
        // LoginActivity.
        if (setProtectDialog != null && setProtectDialog!!.isShowing) return

        // Background time is checked again inside the callback, because it can change before
        // checkLoginRequireData calls back.
        if (!kuAppStateUtil.onBackgroundTime("MA onResume")) {
            kuAppStateUtil.checkLoginRequireData {
                Constant.LOGGER.debug("checkLoginRequireData: call")
                if (!kuAppStateUtil.onBackgroundTime("MA onResume inner")) {
                    kuAppStateUtil.startMemberIsAlive()
                    startTimer()
                }
            }
        } else {
            kuAppStateUtil.startAutoLogin()
        }
    }

    // this is for get api data that cached or not;
    // returns false only when both the member info and the app config are cached
    fun checkInfoCache(): Boolean {
        // Each call re-applies whatever is cached, and requests what is missing when the device is
        // connected.
        val kuCache = KuCache.getInstance()
        var isErrorOrReLogin = true
        val isLoggedInInfoMissing: Boolean
        // check member info has fetched or not
        if (kuCache.checkHasLoggedInInfo()) {
            updateView(kuCache.loggedInInfo.`object`)
            isLoggedInInfoMissing = false
        } else {
            // first time open... waiting the cache response
            if (Config.isConnected())
                mainActivityPresenter.getLoggedInInfo()
            isLoggedInInfoMissing = true
        }

        // check competence app config has fetched or not
        if (kuCache.checkHasCompetenceAppConfig()) {
            updateCompetenceAppConfig(kuCache.competenceAppConfigResp)
            // Example: both cached gives isLoggedInInfoMissing false, so it returns false and the
            // loop stops. Config cached but info missing returns true. Config missing stays true
            // whatever the info state.
            isErrorOrReLogin = isLoggedInInfoMissing
        } else {
            // first time open... waiting the cache response
            if (Config.isConnected())
                mainActivityPresenter.getCompetenceAppConfig()
        }

        return isErrorOrReLogin
    }

    /**
     * Runs immediately and then one second after each run ends. Each run posts to the UI thread,
     * shows the mask and calls checkInfoCache, and closes itself once both caches are filled.
     * While a cache is missing and the device is connected, every tick sends a new request.
     */
    @Synchronized
    fun startCheckInfoTimer() {
        if (isScheduledFutureStart) {
            return
        }

        scheduledFuture = mExecutor.scheduleWithFixedDelay({
            runOnUiThread {
                rlMainLoading?.visibility = View.VISIBLE
                if (!checkInfoCache()) {
                    Constant.LOGGER.debug("checkInfoCache false")
                    closeCheckInfoTimer()
                }
            }
        }, 0, 1, TimeUnit.SECONDS)

        isScheduledFutureStart = true
    }

    /**
     * cancel(true) also interrupts a run in progress. The mask is hidden and the flag cleared, so
     * a later start schedules a new task.
     */
    @Synchronized
    fun closeCheckInfoTimer() {
        scheduledFuture?.cancel(true)
        rlMainLoading?.visibility = View.GONE
        isScheduledFutureStart = false
    }

    /**
     * Starts the check-info loop, MainTimer polling and SignalR with the stored AID.
     */
    fun startTimer() {
        startCheckInfoTimer()
        mainTimer.start()
        mainTimer.startSignalR(
            MxSharedPreferences.getSpString(
                this, Key.AID.toString()
            )
        )
    }

    /**
     * The unread-count request is sent 300 ms later on mHandler.
     */
    override fun getNotifyMessageUnreadCount() {
        mHandler.postDelayed({
            mainActivityPresenter.getNotifyMessageUnreadCount()
        }, 300L)
    }

    /**
     * Replaces the black list read by the fast transfer and footer trade checks.
     */
    fun getBlackList(blackListResp: List<BlackListResp>) {
        mxAliveGameParse.updateBlackList(blackListResp)
    }

    /**
     * Null entries are dropped. The index page refreshes its sport status only when
     * updateSportEntranceStatus returns true.
     */
    fun updateAccessRule(ruleResp: List<GetAllPlatformAccessRuleResp?>?) {
        if (ruleResp == null) return
        if (mxAliveGameParse.updateSportEntranceStatus(ruleResp.filterNotNull())) {
            if (currentFragment is IndexFragmentKt) {
                (currentFragment as IndexFragmentKt?)?.updateSportStatus()
            }
        }
    }

    private var typeface: Typeface? = null

    /**
     * Both deposit dialogs share showTransferAccountDialog; a null amount is logged and shows
     * nothing.
     */
    override fun showAlipayDepositDialog(amount: String?) {
        if (amount == null) {
            Constant.LOGGER.error("showAlipayDepositDialog amount is null!")
            return
        }

        showTransferAccountDialog(amount)
    }

    override fun showWebDepositDialog(amount: String?) {
        if (amount == null) {
            Constant.LOGGER.error("showAlipayDepositDialog amount is null!")
            return
        }

        showTransferAccountDialog(amount)
    }

    /**
     * Shows the transfer confirmation overlay with the amount and the masked account name
     * highlighted.
     */
    private fun showTransferAccountDialog(amount: String) {
        tvDialogAmount?.text = amount
        tvDialogAmount?.typeface = typeface

        val name = KuCache.getInstance().depositAccountName

        // The account name is masked before formatting, so only its first character appears.
        val accountName = simplifyAccountName(name)
        val text = getString(R.string.deposit_alipay_transfer_dialog_content)

        val cs = String.format(text, accountName)

        val ss = SpannableString(cs)

        // The span covers the masked name plus one character on each side. For example, "A***" at
        // index 10 gives start 9 and end 9 + 4 + 2 = 15, which covers indexes 9 to 14.
        val startIndex = cs.indexOf(accountName) - 1
        val endIndex = accountName.length + startIndex + 2

        ss.setSpan(RelativeSizeSpan(1.3f), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_2782d7)),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvDialogAccountName?.text = ss
        // Submit shows the confirmation message and hides the overlay.
        btnDialogSubmit?.setOnClickListener {
            KuDialogHelper.showAndBlock(
                DialogMessage(
                    R.string.deposit_submit_message
                )
            )
            rlTransferDialog?.visibility = View.GONE
        }

        rlTransferDialog?.visibility = View.VISIBLE
    }

    // keeps the first character and masks the rest with '*'
    private fun simplifyAccountName(fullAccountName: String): String {
        // Example: "Abcd" becomes "A***", and a one-letter name stays as it is. The name needs at
        // least one character, because substring(0, 1) throws on an empty string.
        var accountName = fullAccountName.substring(0, 1)
        var i = 0
        val length = fullAccountName.length - 1
        while (i < length) {
            accountName += "*"
            i++
        }
        return accountName
    }

    /**
     * A null URL is ignored. Otherwise handleNewsBanner runs after the network check.
     */
    fun goNewsWebFragment(banner: Banner) {
        if (banner.url != null) {
            KuNetworkUtil.getInstance().run(
                this
            ) { handleNewsBanner(banner, this) }
        }
    }

    /**
     * Shows the video in full screen and lets the user rotate the screen; hideFullScreenVideo
     * locks it back to portrait.
     */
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

    /**
     * The list holds strong references, so fragments must unregister when they go away.
     */
    fun registerFragmentTouchListener(listener: FragmentTouchListener) {
        mFragmentTouchListeners.add(listener)
    }

    fun unRegisterFragmentTouchListener(listener: FragmentTouchListener) {
        mFragmentTouchListeners.remove(listener)
    }

    /**
     * Classifies each ACTION_DOWN by its y position minus the status bar height. Example: bar 60
     * and y 300 give 240. With the header bottom at 150 and the footer top at 1800, this goes to
     * onTouchEvent. Above the header it goes to onTouchTopBarEvent, and at or below the footer top
     * to onTouchFooterEvent.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val locationY = event.y - MeasureUtil.getStatusBarHeight(this)
            val footerTop: Float = llBottom?.top?.toFloat() ?: 0f
            val headBottom: Float = llTop?.bottom?.toFloat() ?: 0f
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
        // Every event, not only ACTION_DOWN, still reaches the gesture detector and normal
        // dispatch.
        gestureDetectorCompat?.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Builds the service list from the status response, skipping null entries. isAllMaintain stays
     * true only if every non-null entry is in maintenance, and an empty list also leaves it true.
     * A null list sets it false and leaves the window's list untouched.
     */
    fun balanceWindowGetAllBalance(dataList: List<GetPlatformTransferGamesStatusResp?>?) {
        KuDialogHelper.dismissLoadingDialog()
        val serviceList = ArrayList<TransferItem>()
        var isAllMaintain = true
        mainActivityPresenter.balanceWindowGetAnchorBalance()
        if (dataList != null) {
            dataList.forEach { data ->
                if (data == null) return@forEach
                serviceList.add(TransferItem(data.serviceName, data.serviceID, data.isMaintain))
                if (!data.isMaintain) isAllMaintain = false
            }
            balanceWindow?.setServiceList(serviceList)
        } else {
            isAllMaintain = false
        }
        mainActivityPresenter.balanceWindowGetAllBalance(serviceList)
        mainActivityPresenter.getMemberPlatfromTransferSwitch(isAllMaintain)
    }

    /**
     * Shows the balance only when its kind matches the page: member balances outside game pages,
     * and game balances on GameLobbyFragment or WebGameFragment. Mismatched updates are dropped.
     */
    fun updateDisplayPoint(input: String, balance: BigDecimal, isMember: Boolean) {
        val backgroundFragment = currentFragment
        var isForeground = false
        if (backgroundFragment is GameLobbyFragment || backgroundFragment is WebGameFragment) {
            isForeground = true
        }
        if ((isMember && !isForeground) || (!isMember && isForeground)) {
            Constant.LOGGER.debug("point input:{}", input)
            // Truncated to whole units with RoundingMode.DOWN; for example 1234.99 becomes 1234
            // before Constant.decimalFormat.
            tvAccountBalance?.let { it.text = Constant.decimalFormat(balance.setScale(0, RoundingMode.DOWN) ?: BigDecimal.ZERO) }
            tvAccountBalanceSign?.let { it.text = applicationContext.getText(R.string.ku_main_balance_sign) }
        }
    }

    /**
     * Shows the loading text until the next balance arrives.
     */
    fun initialDisplayPoint() {
        tvAccountBalance?.setText(R.string.ku_main_balance_loading)
    }

    /**
     * Reacts to each auto-login step on the UI thread. States not listed are ignored.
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
                    // After requesting member info and the app config, the state is set to Success
                    // on AutoLoginUtil.
                    getCompetenceAppConfig()
                    AutoLoginUtil.getInstance().setAutoLoginState(AutoLoginState.Success)
                }
                is AutoLoginState.AutoLoginFail -> {
                    val resp = autoLoginState.resp
                    // A null error code is treated as a timeout, and the sign-in failure code is
                    // appended after '#'.
                    if (resp.error.code == null) {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                getString(R.string.dialog_api_timeout) + " #" + ApiFailure.ApiMemberSignIn.code,
                                true
                            )
                        )
                    } else {
                        val statusCode = StatusCode.getEnum(resp.error.code)
                        // SC4014 goes to maintenance handling, SC4001 to restriction handling,
                        // SC1325 to the set-protect dialog, and any other code shows its message
                        // as HTML.
                        if (StatusCode.SC4014 == statusCode) {
                            KuHelper.onMaintain(resp.error.message)
                        } else if (StatusCode.SC4001 == statusCode) {
                            KuHelper.onRestricted(resp.error.message)
                        } else if (StatusCode.SC1325 == statusCode) {
                            KuDialogHelper.dismissLoadingDialog()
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
                                    resp.error.message.toHtml(),
                                    true
                                )
                            )
                        }
                    }
                }
                is AutoLoginState.AutoLoginCaptcha -> {
                    // 驗證碼彈出
                    if (!(sliderCaptchaVerifyDialog?.isShowing == true)) {
                        // Only one captcha round at a time. A new captcha state while the dialog
                        // is showing keeps the earlier request.
                        sliderMemberSignInReq = autoLoginState.memberReq
                        showSliderCaptchaDialog()
                    }
                }
                is AutoLoginState.AutoLoginSecurity -> {
                    //  需要輸入2FA驗證碼才能登入
                    val resp = autoLoginState.resp
                    // If the security dialog is already visible, the error goes to
                    // securityAutoLoginError; otherwise the dialog's image is requested.
                    val statusCode = StatusCode.getEnum(resp.error.code)
                    // 驗證碼已彈出, 等待輸入
                    if (securityLoginDialog?.visibility == View.VISIBLE) {
                        securityAutoLoginError(statusCode, resp.error.message)
                    } else {
                        showSecurityLoginDialog()
                    }
                }
                else -> {}
            }
        }
    }

    override fun onClick(v: View) {
        // The footer highlight is updated for every click before dispatching on the view id.
        mainFooter?.updateFooterForClick(currentFragment, v, currentFragmentTag)

        when (v.id) {
            R.id.llFooterTransfer -> {
                // Opens platform transfer when allowed; otherwise shows the transfer tip above
                // that entry.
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
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE
                } else {
                    // Falls back to a default tip when updateFooterBar has not set one yet.
                    if (DepositTipString == "") {
                        DepositTipString = getString(R.string.main_deposit_tip_message_1)
                    }
                    maintainWindow?.footerMaintainShowUp(findViewById<View>(R.id.llFooterNewDeposit), DepositTipString)
                }
            }
            R.id.llFooterNewWithdrawal -> {
                // Same order as deposit: registration first, then the withdrawal switch, then the
                // tip.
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
                // The home action runs only when ClickUtil.isFastRequest(1000) returns true. It
                // clears overlays, resets the selected game when leaving a game page, and goes
                // home.
                if (ClickUtil.isFastRequest(1000)) {
                    hideContentDialogAndClear()
                    if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
                        nowSelectedGame = Game.None
                        mainActivityPresenter.getMemberBalanceInfo()
                    }

                    fastTransferDialogView?.visibility = View.GONE
                    setFooterBottomMaskVisibility(View.GONE)
                    setActionBarMaskVisibility(View.GONE)
                    goHome()
                }
            }
            // On a game page this entry acts as fast transfer. For non-test accounts a maintained
            // service or a closed entrance blocks it. A disabled app config turns the icon grey
            // and shows the maintain tip. A black-listed service blocks it for any account.
            R.id.llFooterTrade -> {
                if (isGameLobby()) {
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE

                    if (!KuCache.getInstance().isTestAccount()) {
                        if (mxAliveGameParse.isServiceMaintain(nowSelectedGame)) {
                            val error = String.format(applicationContext.getString(R.string.main_maintain_message) + "",
                                    applicationContext.getString(nowSelectedGame.maintainTitle))
                            KuDialogHelper.showAndBlock(DialogMessage(error))
                            return
                        }
                    }

                    if (!(KuCache.getInstance().getCompetenceAppConfigResp().isEnable())) {
                        imgFooterTrade?.let { Glide.with(this).load(R.drawable.svg_ic_icon_maintain).into(it) }
                        tvFooterTrade?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_8c8889))
                        maintainWindow?.footerMaintainShowUp(llFooterTrade, getString(R.string.dialog_platform_transfer_maintain))
                        return
                    } else if (!mxAliveGameParse.isServiceEntrance(nowSelectedGame) && !KuCache.getInstance().isTestAccount()) {
                        val error = String.format(applicationContext.getString(R.string.main_access_closed_message) + "",
                                applicationContext.getString(nowSelectedGame.maintainTitle))
                        KuDialogHelper.showAndBlock(DialogMessage(error))
                        return
                    } else if (mxAliveGameParse.isServiceInBlack(nowSelectedGame.ID)) {
                        val error = String.format(applicationContext.getString(R.string.black_list_message) + "",
                                applicationContext.getString(nowSelectedGame.maintainTitle))
                        KuDialogHelper.showAndBlock(DialogMessage(error))
                        return
                    }

                    // When every check passes, the platform transaction is checked and the entry
                    // is drawn as selected.
                    KuDialogHelper.showLoadingDialog()
                    mainActivityPresenter.checkPlatformTransactionForLobby(nowSelectedGame)
                    mainFooter?.setFastTransClickInGameLobby(true)
                    tvFooterTrade?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_0c5d91))
                    imgFooterTrade?.setImageResource(R.drawable.ic_icon_footer_transfer_selected)
                } else {
                    // On other pages it opens the trade record page, which resets the stack to the
                    // index page.
                    changeFragment("KU_INDEX_RECORD")
                }
            }
            R.id.llFooterMember -> {
                if (ClickUtil.isFastRequest(1000)) {
                    // Opens the member centre when allowed; otherwise shows its tip.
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
            // From the member page it opens bulletins without resetting the stack. From the index
            // page it opens mail with the stack reset to index. Other pages ignore the tap.
            R.id.rlIconMail -> {
                if (currentFragment is MemberFragment) {
                    changeFragment("KU_INDEX_BULLET", false)
                } else if (currentFragment is IndexFragmentKt) {
                    changeFragment("KU_INDEX_MAIL", true)
                }
            }
            R.id.rlFooterNewDWShadow -> {
                llFooterNewDW?.visibility = View.GONE
                rlFooterNewDWShadow?.visibility = View.GONE
                mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
            }
            // The balance window opens only while the arrow is visible; some game titles hide the
            // arrow.
            R.id.llBalance -> {
                if (imgBalanceArrow?.visibility == View.VISIBLE) {
                    balanceWindow?.show() ?: return
                }
            }
            R.id.rlBack -> onBackPressed()
            R.id.llSearch -> {
                if (currentFragment != null && currentFragment is NewPlatformTransferFragment) {
                    (currentFragment as? NewPlatformTransferFragment)?.showRecordSearchDialog() ?: return
                }
            }
            R.id.llFooterDW -> {
                // Opens when DW is allowed or the member is flagged for maintenance. Otherwise the
                // popup closes and the DW tip shows.
                if (KuCache.getInstance().isDW() || KuCache.getInstance().isRegisteredAdditionallyForMaintain()) {
                    // Toggles the deposit/withdrawal popup above the footer
                    if (llFooterNewDW != null && llFooterNewDW?.visibility == View.VISIBLE) {
                        llFooterNewDW?.visibility = View.GONE
                        rlFooterNewDWShadow?.visibility = View.GONE
                        mainFooter?.updateFooterItem(currentFragment, currentFragmentTag)
                    } else {
                        // The shadow and popup open together and the maintain window is reset;
                        // tapping the shadow closes both again.
                        rlFooterNewDWShadow?.visibility = View.VISIBLE
                        llFooterNewDW?.visibility = View.VISIBLE
                        maintainWindow?.initCurrentShowingId()
                        mainFooter?.updateFooterItem(3)
                    }
                } else {
                    llFooterNewDW?.visibility = View.GONE
                    rlFooterNewDWShadow?.visibility = View.GONE
                    maintainWindow?.footerMaintainShowUp(findViewById<View>(R.id.llFooterDW), DWString)
                }
            }
        }
    }

    //<editor-fold desc="畫面顯示刷新">

    // 需設定保護:關閉對話框並返回登入頁
    private fun onAutoLoginStateDone(resp: ErrorResp, isForceChallenge: Boolean) {
        // The error message is passed as the CellPhone extra together with idyKey, then this
        // activity finishes.
        setProtectDialog?.dismiss()
        val intent = Intent(AppApplication.applicationContext,
            LoginActivity::class.java).apply {
            putExtra(Key.needSetProtectSEC.toString(), true)
            putExtra(Key.CellPhone.toString(), resp.error.message)
            putExtra(Key.IdyKey.toString(), idyKey)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        finish()
    }

    //</editor-fold>

    //<editor-fold desc="滑動驗證">

    fun showSliderCaptchaDialog(){
        // Only requests the image; the dialog appears when getSliderCaptchaImage receives it.
        mainActivityPresenter.getSliderCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            )
        )
    }

    private fun showSecurityLoginDialog() {
        // Requests the security image with isLoginError false.
        mainActivityPresenter.getSecurityCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            ),false
        )
    }


    //取得滑動驗證圖片成功
    fun getSliderCaptchaImage(resp: GetSliderCaptchaImageResp?) {
        // A null response only closes the loading dialog.
        KuDialogHelper.dismissLoadingDialog()
        if (resp != null) {
            sliderCaptchaVerifyDialog?.showByRefresh(resp)
        }
    }

    //取得安全驗證圖片成功
    fun getSecurityCaptchaImage(resp: GetSliderCaptchaImageResp?,isLoginError:Boolean) {
        // Passes isLoginError through, so the dialog can tell a login error from a plain refresh.
        KuDialogHelper.dismissLoadingDialog()
        if (resp != null) {
            securityLoginDialog?.showByRefresh(resp,isLoginError)
        }
    }


    //滑動驗證成功 -> 自動登入
    fun checkSliderCaptcha(key: String, memberSignInReq: MemberSignInReq) {
        // Stores the key, attaches it to the saved request and signs in again.
        sliderCaptchaVerifyDialog?.verifySuccess()
        idyKey = key
        memberSignInReq.setIdyKey(key)
        AutoLoginUtil.getInstance().apiMemberSignIn(memberSignInReq, "checkSliderCaptcha")

    }



    //安全驗證成功
    fun checkSliderCaptcha(key: String) {
        // Only stores the key. Sign-in follows when the user submits doSecurityLogin, which sends
        // idyKey.
        securityLoginDialog?.verifySuccess()

        idyKey = key
    }

    //滑動驗證錯誤
    fun checkSliderCaptchaFailure() {
        // 刷新圖片
        sliderCaptchaVerifyDialog?.verifyFailure()
        // A failed slider check marks the dialog failed, then loads a new image.
        mainActivityPresenter.getSliderCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            )
        )
    }

    fun checkSecurityCaptchaFailure() {
        // 刷新圖片
        securityLoginDialog?.verifyFailure()
        // A failed security check marks the dialog failed, then loads a new image with
        // isLoginError false.
        mainActivityPresenter.getSecurityCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            ),false
        )
    }

    fun securityAutoLoginError(statusCode: StatusCode?, errorMessage: String) {
        //以下狀態碼跳出Error Message
        when (statusCode) {
            // These codes show the message as HTML. After it is confirmed, the captcha is reloaded
            // with isLoginError true.
            StatusCode.SC4009,StatusCode.SC4019,StatusCode.SC4016,StatusCode.SC5005,StatusCode.SC4011,
            StatusCode.SC4017,StatusCode.SC4010,StatusCode.SC4018 -> {
                KuDialogHelper.showAndBlock(
                    DialogMessage(
                        this@MainActivityKt,
                        errorMessage.toHtml())
                ) { activity ->
                    SimpleMessageDialog(activity).apply {
                        setListener {
                            mainActivityPresenter.getSecurityCaptchaImage(
                                GetSliderCaptchaImageReq(
                                    MxSharedPreferences.getSpString(
                                        applicationContext,
                                        Key.GUID.toString()
                                    )
                                ), true
                            )
                        }

                    }
                }
            }

            // SC4020 reloads the captcha at once with no message; other codes do nothing.
            StatusCode.SC4020 -> {
                mainActivityPresenter.getSecurityCaptchaImage(
                    GetSliderCaptchaImageReq(
                        MxSharedPreferences.getSpString(
                            applicationContext,
                            Key.GUID.toString())
                    ),true
                )
            }
            else -> {}
        }
    }



    //</editor-fold>

    //<editor-fold desc="webView - 開啟圖片">
    fun openCamera() {
        // The result comes back through onActivityResult's FILE_CHOOSER_RESULT_CODE branch to
        // webFileChooserHelper.
        webFileChooserHelper?.openCamera()
    }

    fun openImageChooser() {
        // Limits the chooser to images, with the localized chooser title.
        webFileChooserHelper?.openImageChooser(applicationContext.getString(R.string.service_choose_file), "image/*")
    }
    //</editor-fold>


    fun showFreePointTipWindow(targetView: View) {
        // Sets the flag after showing, so the next showFreePointTip call dismisses the tip.
        freePointTipPopupWindow?.apply {
            showTip(
                targetView,
                getString(R.string.fast_trans_free_point_info),
                applicationContext.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_free_point_info_icon_margin_end),
                0,
                14
            )
        }
        isFreePointTipShowing = true
    }

    fun showDepositNewsDialog(deposit: Deposit) {
        // The parse format has no zone, so times are read in the device's default zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        var lastNews: DepositTypeValue? = null
        LocateProvider.depositDelegate.getNewsOrder(deposit.subDepositTypeList[0].depositType).forEach {
            // Items with an empty maintenance time are skipped. Only the first sub-type's news
            // list is scanned, so subDepositTypeList needs at least one entry.
            if (it.createTimeForMaintain != "") {
                if (lastNews == null) {
                    lastNews = it
                } else {
                    try {
                        // A later item replaces the pick only when its time is strictly later; on
                        // a tie the earlier pick stays. An unparseable time is printed and leaves
                        // the pick unchanged.
                        if (!sdf.parse(lastNews!!.createTimeForMaintain).before(sdf.parse(it.createTimeForMaintain))) {
                            return@forEach // return@forEach for continue
                        }
                        lastNews = it
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        lastNews?.let {
            showDepositNewsDialog(it)
        }
    }

    // show single deposit maintain news
    fun showDepositNewsDialog(depositTypeValue: DepositTypeValue) {
        // An empty maintenance time shows nothing. With multiple news items, the confirm button
        // opens web bank and credit card bulletins.
        val isMultiMore = KuCache.getInstance().getDepositNewsIsMulti()
        if (depositTypeValue.createTimeForMaintain != "") {
            newsDialog = NewsDialog(this).apply {
                setTitleAndContent(
                    depositTypeValue.newsTitleForMaintain,
                    depositTypeValue.newsContentForMaintain
                )
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                val list = arrayListOf<Int>().apply {
                    add(BulletinReq.CATEGORY_WEB_BANK)
                    add(BulletinReq.CATEGORY_CREDIT_CARD)
                }

                if (isMultiMore) {
                    updateConfirmButton(AppApplication.applicationContext.getString(R.string.dialog_news_see_more)) {
                        changeFragment(
                            true, AnnouncementFragmentKt.newBulletinInstance(list),
                            "KU_INDEX_ANNOUNCEMENT"
                        )
                        newsDialog?.dismiss()
                    }
                }
            }
            newsDialog?.show()
        }
    }

    fun goToLobbyGame(game: Game, isTokenOK: Boolean ) {
        // Opens the lobby, then closes the small overlay that goNextPage shows for KY and LC.
        changeFragment(
            true, GameLobbyFragment.getInstance(game, isTokenOK),
            "KU_INDEX_OTHER"
        )
        dismissSmallLoadingDialog()
    }

    private fun onSliderCaptchaKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean = false

    fun memberIsAlive() {

    }

    //gestureListener
    override fun onShowPress(e: MotionEvent) {

    }

    /**
     * Of the gesture callbacks, only onFling acts; the others return false or do nothing.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }



    /**
     * Holds the activity through a SoftReference, so a queued message does not keep it strongly
     * reachable. The default Handler constructor binds it to the looper of the creating thread,
     * which for onCreate is the main thread.
     */
    class IncomingHandler(activity: MainActivityKt) : Handler() {
        private val weakReference: SoftReference<MainActivityKt>

        init {
            weakReference = SoftReference(activity)
        }

        override fun handleMessage(msg: Message) {
            // May be null once the activity has been collected; START_VERSION is then still
            // parsed.
            val activity = weakReference.get()

            when (msg.what) {
                // Skipped while the top fragment is a deposit dialog that is showing. Otherwise
                // ReleaseHelper parses the message.
                KURs.KU_ACTION_START_VERSION -> {
                    if (activity != null) {
                        val list = activity.fragmentManager.fragments
                        if (list.size > 0) {
                            val fragment = list.get(list.size - 1)
                            if (fragment is BaseDepositDialogFragment) {
                                val dialog = fragment.dialog
                                if (dialog != null && dialog.isShowing) {
                                    return
                                }
                            }
                        }
                    }
                    ReleaseHelper().parse(msg)

                }

                KURs.KU_ACTION_YOUR_URL_LIST -> {
                }

                else -> {
                    super.handleMessage(msg)
                }
            }
        }
    }

    companion object {
        /**
         * The same value that isGameLobby compares the title tag against.
         */
        private const val MEMBER_GAME_TYPE = "Member"

        /**
         * Shared by every instance through the companion object, so its value outlives the
         * activity that set it.
         *
         * Static, so the value outlives a single activity instance; onCreate clears it on every
         * creation.
         *
         * Shared across activity instances because it lives in the companion object; starts as an
         * empty string.
         *
         * Shared across all instances for the life of the process, not saved with activity state.
         */
        var lastWithdrawalNewsID = ""

        const val FLING_START_X = 80

        /**
         * Request code for forwarded games; onActivityResult handles both OK and CANCELED for it.
         */
        const val MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE = 101

        /**
         * Shared by studio, live and the deposit example, so their results go through one branch.
         */
        const val MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER = 102

        /**
         * Online service results close the loading dialog; OK also goes home.
         */
        const val MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_ONLINE_SERVICE = 103

        /**
         * Any result under this code dismisses webDepositDialogFragment.
         */
        const val WEB_DEPOSIT_DIALOG_FRAGMENT_REQUEST_CODE = 104

        /**
         * Results under this code reset the game site and may start an auto-transfer.
         */
        const val TS_MAIN_ACTIVITY_REQUEST_CODE = 105

        const val TRADE_RECORD_GET_PHOTO = 107

        const val TRADE_RECORD_TAKE_PHOTO = 106

        const val UPLOAD_ID_CARD_ALBUM = 108

        const val WEB_DEPOSIT_ALIPAYINFO_FIVE_NUM_ACTIVITY_CODE = 110

        /**
         * Needs a non-empty URL and a non-null open status. An act containing both "example" and
         * "deposit" opens the deposit example. The sponrecord path opens the sponsor page with the
         * donate-zone title. The second sponsor path opens it with the banner sponsor source.
         * Anything else opens as a gift page.
         */
        private  fun handleNewsBanner(banner: Banner, activity: MainActivityKt) {
            if (banner.url != "" && banner.bannerOpenStatus != null) {
                // Both words are matched on the lowercased act, in any order.
                if (banner.act?.lowercase(Locale.getDefault())?.contains("example") == true &&
                    banner.act?.lowercase(Locale.getDefault())?.contains("deposit") == true) {
                    Bundle().apply { putString("url", banner.url) }.also {
                        activity.goDepositExampleActivity(it, arrayListOf())
                    }
                } else if (with(AppCompatTextViewExtensions) { banner.url?.toLowerCaseE() }?.contains("/mobile/home/sponrecord") == true) {
                    val dynamicSwitch: DynamicSwitchResp? = KuCache.getInstance().dynamicSwitch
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
                    activity.changeFragment(true, NewsWebFragmentKt.getInstance(banner), "KU_INDEX_GIFT")
                }
            }
        }
    }
}
