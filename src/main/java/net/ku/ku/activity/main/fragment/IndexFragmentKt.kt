/*
 * Drives the home screen: a banner, a draggable float bar, a category list beside a two-column
 * game grid, an important-notice overlay and a fast transfer panel. A tap on a game runs a chain
 * of gate checks (maintenance, suspension, entrance, blacklist, member bans, sport entrance,
 * withdrawal password). The first gate that fails shows a message over the tapped cell or opens
 * another page; otherwise the game opens directly or a balance request starts. Presenter callbacks
 * such as updateBalance, updateTransactionResult, goForwardGame and goLobbyFragment then carry the
 * flow to the transfer panel and on to a web activity or the next page. Status pushed by the KURs
 * service arrives through IncomingHandler and, like the status callbacks, ends in updateGameList,
 * which rebuilds the grid. nowSelectedGame links a tap to these later callbacks, and the KURs
 * registration and executor tasks opened in onViewCreated and onActivityCreated are released in
 * onPause and onDestroyView.
 */
package net.ku.ku.activity.main.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.gameList.adapter.GameCategoryAdapter
import net.ku.ku.activity.gameList.adapter.GameListGridAdapter
import net.ku.ku.activity.main.IndexFragmentPresenter
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.main.MainSwipeRefreshLayout
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.BlackListResp
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetForwardGameUrlResp
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.data.bean.GameCategoryItem
import net.ku.ku.data.bean.GameItem
import net.ku.ku.data.newrs.request.GameSiteReq
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.TransactionSuccessDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.value.GameSiteCode
import net.ku.ku.module.ts.Cache.TSCache
import net.ku.ku.module.ts.TSMainActivity
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.setNewsPageLink
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toLowerCaseE
import net.ku.ku.util.CarouselItem
import net.ku.ku.util.CornerRadiusViewFlipper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.ExecutorsUtil
import net.ku.ku.util.FloatRangeLinearLayout
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.recycleView.DampScrollRecyclerView
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.util.speed.SpeedTaskException
import net.ku.ku.util.window.IndexGameMaintainView
import net.ku.ku.util.window.InformationWindow
import net.ku.ku.util.window.MaintainWindow
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName
import net.ku.ku.value.Platform
import net.ku.ku.value.RsAction
import net.ku.ku.value.StatusCode

/**
 * Also serves as the swipe-refresh callback: it is registered in onResume and removed in onStop,
 * and it answers from the float bar's drag state.
 */
class IndexFragmentKt : BaseFragment(), MainSwipeRefreshLayout.CanChildScrollUpCallback {

    /**
     * Set on every grid tap before any gate runs, so updateBalance and the transfer-success dialog
     * know which game to continue with; while it is still null, updateBalance shows no panel.
     */
    private var nowSelectedGame: Game? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Registered with mMessenger in onViewCreated and unregistered in onDestroyView; every
     * sendGameSite call goes through it.
     */
    internal val mKURs: KURs = KURs.getInstance(AppApplication.applicationContext)
    /**
     * Wraps an IncomingHandler that holds this fragment only weakly, so messages queued after the
     * fragment is gone are dropped instead of touching dead views.
     */
    private val mMessenger = Messenger(IncomingHandler(this))
    internal val presenter = IndexFragmentPresenter(this)
    /**
     * Built once from presenter and handed to the base class through the override below.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates
    /**
     * Keeps the maintenance, entrance, sport-entrance and blacklist data fed in by the update*
     * methods; the tap gates and the fast transfer listener query it.
     */
    private val mxAliveGameParse = MxAliveGameParse.build()
    private var llDragFloat: FloatRangeLinearLayout? = null
    private var vfBanner: CornerRadiusViewFlipper? = null
    private var vBannerMask: ImageView? = null
    private var rlBanner: RelativeLayout? = null
    private var llNavigation: LinearLayout? = null
    private var rvGameCategory: RecyclerView? = null
    private var rvGameList: DampScrollRecyclerView? = null
    private var fastTransferDialogView: FastTransferDialogView? = null
    private var rlGameList: RelativeLayout? = null
    private var vImportantNotice: ConstraintLayout? = null
    private var bgTitle: View? = null
    private var tvContent: AppCompatTextView? = null
    private var scrollView: NestedScrollView? = null
    internal var llDialogClose: LinearLayout? = null
    private var groupImportantNotice: Group? = null
    private var ivSideGift: AppCompatImageView? = null

    /**
     * Four-thread scheduled pool that runs the deposit poll; it is shut down in onDestroyView.
     */
    internal val mExecutor: ScheduledExecutorService = ExecutorsUtil.newScheduledThreadPool(4)
    /**
     * Handle of the 30-second deposit poll, kept so a new schedule can cancel the old one and so
     * the poll can cancel itself.
     */
    private var scheduledFuture: ScheduledFuture<*>? = null
    /**
     * Cancelled in onPause.
     */
    internal var scheduledFutureForGameStatus: ScheduledFuture<*>? = null

    private var maintainWindow: MaintainWindow? = null
    private var successDialog: TransactionSuccessDialog? = null

    /**
     * Read from the arguments in onCreate, passed to IndexBannerKt once in initView, then forced
     * back to true.
     */
    private var isBack: Boolean = true
    /**
     * Backing list of the grid. The span lookup indexes it by adapter position, so it must stay
     * the same list the adapter was given; updateGameList clears and refills it in place.
     */
    private var gameItemList = mutableListOf<GameItem>()
    private var gameCategoryAdapter: GameCategoryAdapter? = null
    private var gameListGridAdapter: GameListGridAdapter? = null
    /**
     * Last over-scroll offset reported by the grid; startAnimation adds it to the slide distance
     * and then resets it to 0.
     */
    private var currentTranslationY: Float = 0f
    private var smoothScroller: LinearSmoothScroller? = null
    private var maintainView: IndexGameMaintainView? = null
    /**
     * Current category index in GAME_TYPE_* numbering. updateGameList also stores it in KuCache
     * under current_game_category, so a rebuilt view reopens the same category.
     */
    var mCategoryIndex: Int = 0
    private var canUpdateMaintainState: Boolean = false
    private var indexBanner: IndexBannerKt? = null
    /**
     * Guard that lets goForwardGameAfterSpeedCheck launch a game at most once per goForwardGame
     * call; goForwardGame resets it to false and the first launch sets it to true.
     */
    private var isSpeedChecking: Boolean = false

    /**
     * Tracked beside the popup's own isShowing so that a second tap on the info icon always closes
     * the tip.
     */
    private var isFreePointTipShowing: Boolean = false
    private var freePointTipPopupWindow: InformationWindow? = null

    /**
     * Bound to the looper of the thread that constructs the fragment; goForwardGame uses it to
     * retry a game start one second after a failed speed test.
     */
    private val mHandler: Handler = Handler()
    /**
     * Set when an unseen bulletin is loaded; showImportantNotice shows the overlay only while it
     * is true.
     */
    var hasNews: Boolean = false

    private val widthPixels = AppApplication.applicationContext.resources.displayMetrics.widthPixels
    /**
     * Screen width in dp, from pixels divided by density. For example, 1080 px at density 3 gives
     * 360 dp, which takes the narrow (<400) branches in initView.
     */
    private val widthDp = widthPixels.times(1f) / AppApplication.applicationContext.resources.displayMetrics.density

    /**
     * The host must implement OnFragmentInteractionListener; any other host throws here, so every
     * mListener call elsewhere assumes that host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * With no arguments, or no "isBack" entry, isBack keeps its default of true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arguments ->
            isBack = arguments.getBoolean("isBack", true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    /**
     * Views are bound before the fragment registers with KURs, so replies routed through
     * IncomingHandler find them in place. The switch-controller reply comes back later as
     * KU_ACTION_SWITCH_CONTROLLER_RESP and is handled by updateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)

        initMaintainWindow()
        mKURs.registerClient(mMessenger, LocationName.IndexFragment)
        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_SWITCH_CONTROLLER_REQ))
        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GET_DYNAMIC_SWITCH))
        indexBanner?.reload()
    }

    /**
     * The work is queued in KuAppStateUtilKt under this class, and onDestroyView removes the whole
     * queue. The network requests run only while connected, but the deposit poll is set up
     * regardless of connectivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        KuAppStateUtilKt.getInstance().addQueue({
            if (Config.isConnected()) {
                presenter.getRevealableNewsByCondition()
                mListener?.getNotifyMessageUnreadCount()
                presenter.getBlackGameList() //全站黑名單
                presenter.getShowDrawPageCategory() //領取優惠-優惠類別
                presenter.getAllPlatformAccessRule()
            }
            // Skipped once KuCache already records a successful deposit; otherwise any earlier
            // poll is cancelled first, so only one runs.
            if (!KuCache.getInstance().isDepositSuccessed) {
                scheduledFuture?.cancel(true)
                // Runs at once and then 30 seconds after each run ends, stopping itself when the
                // deposit flag turns true. The catch matters because a fixed-delay task that
                // throws is never run again.
                scheduledFuture = mExecutor.scheduleWithFixedDelay({
                    try {
                        if (KuCache.getInstance().isDepositSuccessed) {
                            scheduledFuture?.cancel(true)
                        } else {
                            presenter.getIsDepositSuccessed()
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }, 0, 30, TimeUnit.SECONDS)
            }
        }, javaClass, "onActivityCreated")
    }

    /**
     * Restores the swipe callback, the action-bar title and the game grid each time the screen
     * returns to the front. The presenter session is captured now and passed with the queued
     * closure.
     */
    override fun onResume() {
        super.onResume()
        MainSwipeRefreshLayout.setCanChildScrollUpCallback(this)
        canUpdateMaintainState = true
        // 首頁後送頂部選單-reload action bar
        mListener?.updateActionBar(R.string.main_title)
        val session = presenter.wrapper.session
        KuAppStateUtilKt.getInstance().addQueue({
            presenter.runOnMainThreadInLifecycle(IndexFragmentOnResumeClosure1x1(this), session)
        }, javaClass, "onResume")
        // Each of these two calls rebuilds the grid with refresh = true, so maintenance and
        // entrance changes made while the screen was hidden show up.
        updateMaintainStatus()
        updateAccessStatus()
        Report.sendFailReport()
        // Clears a click left pending on the float bar so it accepts taps again after the screen
        // comes back.
        llDragFloat?.let { floatView ->
            floatView.isClicking = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the game-status task whenever the screen leaves the foreground.
        scheduledFutureForGameStatus?.cancel(true)
    }

    /**
     * Binds the views, sizes the notice dialog and banner to the screen, then wires the banner,
     * float bar, category list, grid and fast transfer panel, and restores the last category.
     */
    private fun initView(view: View) {
        llDragFloat = view.findViewById(R.id.llDragFloat)
        vfBanner = view.findViewById(R.id.vfBanner)
        vBannerMask = view.findViewById(R.id.vBannerMask)
        rlBanner = view.findViewById(R.id.rlBanner)
        llNavigation = view.findViewById(R.id.llNavigation)
        rvGameCategory = view.findViewById(R.id.rvGameCategory)
        rvGameList = view.findViewById(R.id.rvGameList)
        fastTransferDialogView = view.findViewById(R.id.fastTransferDialogView)
        ivSideGift = view.findViewById(R.id.ivSideGift)

        rlGameList = view.findViewById(R.id.rlGameList)
        vImportantNotice = view.findViewById(R.id.vImportantNotice)
        groupImportantNotice = view.findViewById(R.id.groupImportantNotice)
        bgTitle = view.findViewById(R.id.bgTitle)
        tvContent = view.findViewById(R.id.tvContent)
        scrollView = view.findViewById(R.id.scrollView)
        llDialogClose = view.findViewById(R.id.llDialogClose)

        // Notice dialog sizing. Narrow screens (under 400 dp) get a minimum width of 71% of the
        // screen; wider ones get a fixed 345 dp. For example, 1080 px × 0.71 gives 766 px.
        context?.let { context ->
            scrollView?.let {
                it.minimumWidth = if (widthDp < 400f) {
                    (context.resources.displayMetrics.widthPixels * 0.71).toInt()
                } else {
                    AppApplication.convertDpToPixel(context, 345)
                }
            }
            // Edits go into a copy of vImportantNotice's constraints and take effect only at
            // applyTo below.
            val constraintSet = ConstraintSet()
            constraintSet.clone(vImportantNotice)
            // The maximum width is 88% of the screen on narrow screens and 84% otherwise.
            val scrollViewMaxWidth = if (widthDp < 400f) {
                context.resources.displayMetrics.widthPixels * 0.88
            } else {
                context.resources.displayMetrics.widthPixels * 0.84
            }
            constraintSet.constrainMaxWidth(R.id.scrollView, scrollViewMaxWidth.toInt())

            // The maximum height is 86% of the screen height minus a dp allowance that grows with
            // the width class. For example, a 2340 px tall screen gives 2012.4 px before the
            // allowance is taken off.
            val scrollViewMaxHeight =
                when {
                    widthDp < 400f -> {
                        context.resources.displayMetrics.heightPixels * 0.86 - AppApplication.convertDpToPixelF(context, 152.6f)
                    }
                    // Inclusive range, so exactly 400 dp lands here (the first branch is strictly
                    // below 400) and only widths above 768 dp reach the else branch.
                    widthDp in 400.0f..768.0f -> {
                        context.resources.displayMetrics.heightPixels * 0.86 - AppApplication.convertDpToPixelF(context, 172.2f)
                    }
                    else -> {
                        context.resources.displayMetrics.heightPixels * 0.86 - AppApplication.convertDpToPixelF(context, 209.2f)
                    }
                }
            constraintSet.constrainMaxHeight(R.id.scrollView, scrollViewMaxHeight.toInt())

            constraintSet.applyTo(vImportantNotice)

            vImportantNotice?.background = KResourceUtil.getSimpleBackground(
                R.color.colorWhite,
                null,
                context.resources.getDimension(R.dimen.important_notice_dialog_radius)
            )

            bgTitle?.background = KResourceUtil.getCustomBackground(
                R.color.color_ff9000,
                null,
                context.resources.getDimension(R.dimen.important_notice_dialog_radius),
                context.resources.getDimension(R.dimen.important_notice_dialog_radius)
            )
        }
        maintainView = view.findViewById(R.id.layoutMaintain)

        // The banner height is 38.5% of the screen width, for example 1080 px × 0.385 = 415 px. It
        // falls to 0 when there is no context.
        vfBanner?.let {
            it.layoutParams?.height = context?.resources?.displayMetrics?.let{
                (it.widthPixels * 0.385).toInt()
            } ?: 0
        }

        // The mask is the banner height plus 4 dp, so it covers slightly more than the flipper.
        vBannerMask?.let{
            it.layoutParams?.height = context?.resources?.displayMetrics?.let{
                (it.widthPixels * 0.385 + AppApplication.convertDpToPixel(context, 4)).toInt()
            } ?: 0
        }

        // A local snapshot of context that shadows the property for the rest of this method.
        val context = context
        // init indexBanner
        context?.run {
            indexBanner =
                IndexBannerKt(context, rlBanner, vfBanner, vBannerMask, llNavigation, isBack)
        } ?: Constant.LOGGER.error("indexBanner init fail. Cuz context is null.")

        // From here on the field reads true whatever argument was passed in.
        this.isBack = true // indexBanner初始化後重置

        llDragFloat?.let { floatRangeLinearLayout ->
            floatRangeLinearLayout.setOnCarouselListener(object : FloatRangeLinearLayout.OnFloatRangeListener {
                override fun onClick(data: CarouselItem, isLineBtn: Boolean) {
                    Constant.LOGGER.debug("Link :" + data.link + "，isLineBtn:" + isLineBtn)
                    // An empty link does nothing unless the tap came from the LINE button, which
                    // shows a loader and asks the presenter for the link.
                    if (data.link.isEmpty()) {
                        if (isLineBtn) {
                            KuDialogHelper.showLoadingDialog()
                            presenter.getLineLink()
                        }
                        return
                    }
                    // Links flagged isOpenOutSide leave the app through goLinkByOutSide.
                    if (data.isOpenOutSide) {
                        goLinkByOutSide(data.link)
                    } else {
                        // A link that contains both "example" and "deposit" (compared in lower
                        // case) opens the deposit example screen, and only when the host is a
                        // MainActivityKt. With any other host the tap just returns.
                        if (data.link.toLowerCaseE().contains("example") && data.link.toLowerCaseE(Locale.getDefault())
                                .contains("deposit")
                        ) {
                            val dataMap = Bundle()
                            dataMap.putString("url", data.link)
                            (this@IndexFragmentKt.context as? MainActivityKt)?.goDepositExampleActivity(dataMap, ArrayList())
                            return
                        }
                        // Sponsor links (act=osasuna or act=sponrecord) open without animation
                        // under the sponsor tag, titled with the donate zone title or "" when it
                        // is missing. Every other link opens as a gift page.
                        if (data.link.toLowerCaseE().contains("act=osasuna") || data.link.toLowerCaseE().contains("act=sponrecord")) {
                            changeFragmentWithoutAnim(true, NewsWebFragmentKt.getInstance(data.link, data.showTopBar, data.showFooterBar, KuCache.getInstance().dynamicSwitch?.donateZone?.title ?: "", "WEB_FLOAT_BTN_SPONSOR"), "KU_INDEX_SPONSOR_EVENTS")
                        } else {
                            val web: Fragment = NewsWebFragmentKt.getInstance(data.link, data.showTopBar, data.showFooterBar, "", "WEB_FLOAT_BTN")
                            changeFragment(true, web, "KU_INDEX_GIFT")
                        }
                    }
                }
            })
        }

        smoothScroller = IndexFragmentInitViewClosure6(requireContext())

        // Tapping a category jumps the grid to its top and then rebuilds it; goUp sets the
        // direction of the slide-in animation.
        gameCategoryAdapter = GameCategoryAdapter(
            context,
            LocateProvider.gameListDelegate.getCategoryLabel().toMutableList(),
            object : GameCategoryAdapter.OnItemClickListener {

                override fun onItemClick(categoryItem: GameCategoryItem, goUp: Boolean) {
                    rvGameList?.let {
                        it.scrollToPosition(0)
                    }
                    updateGameList(categoryItem.category, goUp)
                }
            }
        )

        rvGameCategory?.layoutManager = LinearLayoutManager(context)
        rvGameCategory?.adapter = gameCategoryAdapter
        rvGameCategory?.setHasFixedSize(true)

        // Runs the gate checks in order on each tap. The first gate that fails shows its message
        // or page and returns, so a later gate is reached only when every earlier one passed.
        gameListGridAdapter = GameListGridAdapter(context, object : GameListGridAdapter.OnItemClickListener {

            override fun onItemClick(
                event: Int,
                gameItem: GameItem,
                view: View,
                isLast: Boolean,
                spiltItemView: View?
            ){
                nowSelectedGame = gameItem.game

                // A TSCinemas tap with event 2 goes straight to the sponsor events page, ahead of
                // every gate.
                if (gameItem.game == Game.TSCinemas && 2 == event) {
                    mListener?.indexClick("KU_INDEX_SPONSOR_EVENTS")
                    return
                }
                //取得原本維護名稱
                var maintainGameName = AppApplication.applicationContext.getString(gameItem.game.maintainTitle)
                // Outside the hot category, DDD messages use the game title rather than the
                // maintenance title.
                if (mCategoryIndex != GAME_TYPE_HOT && nowSelectedGame == Game.DDD) {
                    maintainGameName = AppApplication.applicationContext.getString(gameItem.game.gameTitle)
                }
                //取得平台是否維護中
                val isOpen = KuCache.getInstance().isTestAccount
                if (!isOpen && gameItem.isMaintain) {
                    val time = mxAliveGameParse.getMaintainTime(gameItem.game)
                    val pref = AppApplication.applicationContext
                    // With a known end time, the message includes it and anchors to the tapped
                    // view. TSCinemas always gets the plain message anchored to spiltItemView, and
                    // nothing is shown when that view is null.
                    if (time != null && time.isNotEmpty() && nowSelectedGame != Game.TSCinemas) {
                        maintainView?.let {
                            val maintainString = pref.getString(R.string.main_maintain_message_has_end_time)
                            val format = String.format(maintainString, maintainGameName, time)
                            it.showMaintainView(view, format, isLast)
                        }
                    } else {
                        if (nowSelectedGame == Game.TSCinemas) {
                            maintainView?.let {
                                val maintainString = pref.getString(R.string.main_maintain_message)
                                val format = String.format(maintainString, maintainGameName)
                                spiltItemView?.let { it1 -> it.showMaintainView(it1, format, isLast) }
                            }
                            return
                        }
                        maintainView?.let {
                            val maintainString = pref.getString(R.string.main_maintain_message)
                            val format = String.format(maintainString, maintainGameName)
                            it.showMaintainView(view, format, isLast)
                        }
                    }
                    return
                }
                //TS維護檢查
                if (gameItem.game == Game.TSCinemas) {

                    // A suspension blocks only test accounts. A member is blocked when a non-test
                    // account has status 0, or for any account with a TSCinemas ban. For example,
                    // a test account with no ban and isFSuspension false passes.
                    val fSuspension =
                        KuCache.getInstance().isTestAccount && KuCache.getInstance().isFSuspension

                    val memberDisable =
                        (!KuCache.getInstance().isTestAccount && KuCache.getInstance().memberStatus == 0)
                                || KuCache.getInstance()
                            .isMemberStatsBanGameEntrance(Game.TSCinemas)

                    if (fSuspension || memberDisable) {
                        maintainView?.let {
                            val maintainString = AppApplication.applicationContext.getString(R.string.black_list_message_1)
                            val format = String.format(maintainString, maintainGameName)
                            spiltItemView?.let { it1 -> it.showMaintainView(it1, format, isLast) }
                        }
                        return
                    }
                }
                //取得平台入口是否開啟
                val entrance = gameItem.isEntrance
                // A closed entrance blocks everyone except test accounts.
                if (!entrance && !KuCache.getInstance().isTestAccount) {
                    val pref = AppApplication.applicationContext
                    maintainView?.let {
                        val maintainString = pref.getString(R.string.main_access_closed_message)
                        val format = String.format(maintainString, maintainGameName)
                        it.showMaintainView(view, format, isLast)
                    }
                    return
                }
                //取得平台是否在黑名單
                nowSelectedGame = gameItem.game
                // The blacklist gate has no test-account exemption, so it applies to every
                // account.
                val isInBlack = mxAliveGameParse.isServiceInBlack(gameItem.game.ID)
                if (isInBlack) {
                    maintainView?.let {
                        val maintainString = this@IndexFragmentKt.context?.getString(R.string.black_list_message) + ""
                        val format = String.format(maintainString, maintainGameName)
                        it.showMaintainView(view, format, isLast)
                    }
                    return
                }

                // CoolInLive also honours a per-member entrance ban for every account type.
                if (gameItem.game == Game.CoolInLive) {
                    val isMemberStatsBanGameEntrance = KuCache.getInstance()
                        .isMemberStatsBanGameEntrance(Game.CoolInLive)
                    if (isMemberStatsBanGameEntrance) {
                        maintainView?.let {
                            val maintainString = this@IndexFragmentKt.context?.getString(R.string.black_list_message) + ""
                            val format = String.format(maintainString, maintainGameName)
                            it.showMaintainView(view, format, isLast)
                        }
                        return
                    }
                }

                //test account can play game
                if (!KuCache.getInstance().isTestAccount) {
                    // The sport entrance gate applies only to non-test accounts.
                    if (!gameItem.isSportEntrance) {
                        val pref = AppApplication.applicationContext
                        maintainView?.let {
                            val maintainString = pref.getString(R.string.main_sport_access_closed_message)
                            val format = String.format(maintainString, maintainGameName)
                            it.showMaintainView(view, format, isLast)
                        }
                        return
                    }
                }

                //KY、LC進入需先設定取款密碼
                if (nowSelectedGame == Game.KY || nowSelectedGame == Game.LC) {
                    // KY and LC require a withdrawal password. Members with status 1 to 3 and no
                    // password are sent to set one; any other status, or a password already set,
                    // continues down the normal path.
                    if (!KuCache.getInstance().isSetWithdrawalSecretCode) {
                        val memberStatus = KuCache.getInstance().memberStatus
                        if (memberStatus in 1..3) {
                            val fragment = SetProtectPasswordFragment.newInstance(
                                KuCache.getInstance().accountID,
                                "",
                                KuCache.getInstance().cellPhone,
                                true
                            )
                            changeFragment(true, fragment, "KU_INDEX_SET_PROTECT_PASSWORD")
                            return
                        }
                    }
                }
                //TS
                if (nowSelectedGame == Game.TSCinemas) {
                    mListener?.indexClick("KU_INDEX_STUDIO")
                    return
                }
                //開元真人
                if (nowSelectedGame == Game.CoolInLive) {
                    mListener?.indexClick("KU_INDEX_LIVE")
                    return
                }

                KuNetworkUtil.getInstance().run(this@IndexFragmentKt.context) {
                    var isAutoTransfer = false
                    val platformTransferSettingResp = KuCache.getInstance().platformTransferSetting
                    val platformTransferMainSettingResp =
                        KuCache.getInstance().platformTransferMainSetting
                    try {
                        // Only these four games can skip the transfer dialog, and only when both
                        // the per-item and the main transfer settings allow it; any other game, or
                        // a failure reading the settings, leaves isAutoTransfer false.
                        isAutoTransfer = when (gameItem.game) {
                            // For example, NBBSport opens directly only when gameIV is true in
                            // both settings objects; if either is false, the balance path below
                            // runs.
                            Game.NBBSport -> platformTransferSettingResp.gameIV && platformTransferMainSettingResp.gameIV
                            Game.TS_Sport -> platformTransferSettingResp.gameI && platformTransferMainSettingResp.gameI
                            Game.BB_LiveGame -> platformTransferSettingResp.gameII && platformTransferMainSettingResp.gameII
                            Game.BB_Ball -> platformTransferSettingResp.gameIII && platformTransferMainSettingResp.gameIII
                            else -> false
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                    val currentActivity = AppApplication.currentActivity().get()
                    // If a game web activity is already in front, the tap is only logged and no
                    // second window opens.
                    if (currentActivity is NewWebViewActivity) {
                        Report.addApiFailureLog(
                            "Enter Game Error!!", "currentActivity:" + currentActivity +
                                    ",qt:" + isAutoTransfer + " ,event:" + event + "  ,game:" + gameItem.game
                        )
                        return@run
                    }
                    Constant.LOGGER.debug(
                        "onItemClick currentActivity:" + currentActivity + " ,qt:" + isAutoTransfer + " ,event:" + event +
                                "  ,game:" + gameItem.game
                    )

                    // With isAutoTransfer the game opens directly; otherwise the balance is fetched first and
                    // updateBalance later opens the fast transfer dialog.
                    if (isAutoTransfer) {
                        goMultiWindowWebActivity(gameItem.game)
                    } else {
                        KuDialogHelper.showLoadingDialog()
                        presenter.getMemberBalanceInfo(event, gameItem.game)
                    }
                }
            }
        })
        // The grid has two spans, and each item's spanSize (set in updateGameList) picks a full
        // row (2) or a half (1).
        rvGameList?.layoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                override fun getSpanSize(position: Int): Int {
                    return gameItemList[position].spanSize
                }
            }
        }
        rvGameList?.adapter = gameListGridAdapter
        rvGameList?.scrollingListener(object : DampScrollRecyclerView.ScrollingListener {

            // An over-scroll past the end of the grid moves to the next or previous category. For
            // example, with 8 labels (size 7), index 3 and offset +1 switch to 4. At index 7 with
            // +1 the grid's default bounce runs instead.
            override fun overScroll(offset:Int, currentTranslationY: Float, defaultFunc:()-> Unit) {
                this@IndexFragmentKt.currentTranslationY = currentTranslationY

                val size = LocateProvider.gameListDelegate.getCategoryLabel().size - 1
                val index = mCategoryIndex + offset

                if (index in 0..size) {
                    rvGameList?.resetViewTranslation()
                    rvGameList?.stopScroll()
                    rvGameList?.scrollToPosition(0)
                    mCategoryIndex += offset
                    // Passing offset > 0 as goUp makes the new list slide in from the side the
                    // user pulled toward; setSelect keeps the category list in step.
                    updateGameList(mCategoryIndex, offset > 0, false)
                    gameCategoryAdapter?.setSelect(mCategoryIndex)
                } else {
                    defaultFunc.invoke()
                }
            }

            override fun scrolling(offY: Float, isTouchCancel: Boolean) {

                // A cancelled touch closes the maintenance popup; any other scroll moves it by
                // offY so it stays over its cell.
                if (isTouchCancel) {
                    maintainView?.dismissView()
                } else {
                    maintainView?.maintainWindowScroll(offY)
                }
            }

            // On a size change, both adapters redraw everything.
            override fun sizeChange() {
                gameListGridAdapter?.notifyDataSetChanged()
                gameCategoryAdapter?.notifyDataSetChanged()
            }
        })

        // Restores the saved category (0 if none) with no goUp, so no slide animation plays.
        val current = KuCache.getInstance().get<Int>(R.string.current_game_category)?.`object` ?: 0
        updateGameList(current)
        gameCategoryAdapter?.setSelect(current)

        fastTransferDialogView?.setListener(object: FastTransferDialogView.OnFastTransferViewListener {
            // The panel asks the same blacklist that the grid tap gate uses.
            override fun isServiceInBlack(game: Game): Boolean {
               return  mxAliveGameParse.isServiceInBlack(game.ID)
            }

            override fun onFooterChange(index: Int?) {
            }

            override fun onStartGame(
                event: Int,
                game: Game,
                balance: BigDecimal
            ) {
                KuNetworkUtil.getInstance().run(this@IndexFragmentKt.context) {
                    // AGIFishing cannot start with a balance under 1. For example, 0.50 compares
                    // as -1 and shows the message, while 1.00 goes on.
                    if (game == Game.AGIFishing && balance.compareTo(BigDecimal.ONE) < 0) {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.fast_trans_dialog_agi_fishing_is_zero))
                        return@run
                    }

                    KuDialogHelper.showLoadingDialog()
                    presenter.startGameForType(event, game)
                    // The panel is hidden as soon as the start request is sent.
                    fastTransferDialogView?.setVisibility(View.GONE)
                }
            }

            override fun onTransfer(event: Int, game: Game, amount: BigDecimal) {
                KuNetworkUtil.getInstance().run(this@IndexFragmentKt.context) {
                    KuDialogHelper.showLoadingDialog()
                    // Sends the amount with the fixed label "Member" and the game's platform
                    // gameType.
                    presenter.submitTransaction(
                        event,
                        "Member",
                        game.platform.gameType,
                        amount
                    )
                }
            }

            override fun showFreePointTip(targetView: View) {
                // If the tip is visible, or still marked as showing, it is closed; otherwise it
                // opens over targetView.
                if (freePointTipPopupWindow?.isShowing == true || isFreePointTipShowing) {
                    freePointTipPopupWindow?.dismiss()
                    this@IndexFragmentKt.isFreePointTipShowing = false
                } else {
                    showFreePointTipWindow(targetView)
                }
            }

            override fun getAnchorBalance() {
                presenter.getAnchorBalance()
            }
        })

        // Clears any dimming masks the host may have left from an earlier panel or notice.
        val mainActivityKt: MainActivityKt? = context as? MainActivityKt
        mainActivityKt?.let{
            it.setFooterBottomMaskVisibility(View.GONE)
            it.setActionBarMaskVisibility(View.GONE)
        }
        // The tip is as wide as the panel content minus the panel padding on both sides. If the
        // panel or its width is missing, the window stays null and tip calls do nothing.
        freePointTipPopupWindow = fastTransferDialogView?.contentWidth?.let { it - AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_padding) * 2 }
            ?.let { InformationWindow(AppApplication.applicationContext, it, R.color.color_F54B6F, 1) }
        showRightReceive()

        ivSideGift?.setOnClickListener {
            changeFragment(true, NewsWebFragmentKt.getInstance(true), "KU_INDEX_GIFT")
        }
    }

    /**
     * The side gift icon is hidden and shown again only when KuCache's receiveStatus is true; a
     * MainActivityKt host is also asked to refresh its own receive indicator.
     */
    fun showRightReceive(){
        ivSideGift?.visibility = View.GONE
        if (KuCache.getInstance().receiveStatus) {
            ivSideGift?.visibility = View.VISIBLE
        }
        activity?.let{
            if (it is MainActivityKt){
                it.showReceive()
            }
        }
    }

    /**
     * Slides rlGameList in from one list height plus the pending over-scroll away; goUp starts
     * below, otherwise above. For example, height 1200 and over-scroll 80 start at 1280 and move
     * to 0 over 250 ms. fillAfter keeps the end position.
     */
    private fun startAnimation(goUp: Boolean) {
        val height = rlGameList?.height?.toFloat() ?: 0f
        val aSet = AnimationSet(true)

        val translate = if (goUp) {
            TranslateAnimation(0f, 0f, height + currentTranslationY, 0f)
        } else {
            TranslateAnimation(0f, 0f, -(height + currentTranslationY), 0f)
        }

        aSet.addAnimation(translate)
        aSet.duration = 250
        aSet.fillAfter = true
        aSet.interpolator = LinearInterpolator()

        rlGameList?.startAnimation(aSet)

        currentTranslationY = 0f
    }

    /**
     * A null response shows a balance of zero, and no panel appears unless a game was selected.
     * The loading dialog is dismissed either way.
     */
    fun updateBalance(event: Int, getBalanceResp: GetBalanceResp?, maintainCode: StatusCode?) {
        var balance = BigDecimal.ZERO
        getBalanceResp?.let{
            balance = it.balanceAmount
        }
        nowSelectedGame?.let{
            showTransDialog(event, it, balance, maintainCode)
        }

        KuDialogHelper.dismissLoadingDialog()
    }

    fun updateAnchorBalance(data: GetAnchorBalanceResp?){
        fastTransferDialogView?.updateAnchorBalance(data)
    }

    fun updateTransferMaintain(event: Int) {
        fastTransferDialogView?.updateTransferMaintain(event)
    }

    /**
     * The panel is always closed, the masks cleared and the member balance refreshed through the
     * host. Only the message "success", in any letter case, shows a one-second dialog whose
     * listener starts the selected game.
     */
    fun updateTransactionResult(event: Int, platformTransferResp: PlatformTransferResp, transferAmount: BigDecimal?) {
        fastTransferDialogView?.setVisibility(View.GONE)

        val mainActivityKt: MainActivityKt? = context as? MainActivityKt
        mainActivityKt?.let{
            it.setFooterBottomMaskVisibility(View.GONE)
            it.setActionBarMaskVisibility(View.GONE)
        }
        mListener?.getMemberBalanceInfo()
        val message = platformTransferResp.message

        if (message.toLowerCaseE() == "success") {
            KuDialogHelper.showAndBlock(
                DialogMessage(this, R.string.fast_trans_dialog_trans_success),
                { activity ->
                    SimpleMessageDialog(activity).apply {
                        setAutoFrameVisible(R.string.fast_trans_dialog_trans_success)
                        setAutoDismissTime(1000L)
                        setCancelable(true)
                        setCanceledOnTouchOutside(true)
                        setListener {
                            KuNetworkUtil.getInstance().run(this@IndexFragmentKt.context) {
                                KuDialogHelper.showLoadingDialog()
                                nowSelectedGame?.let { game ->
                                    presenter.startGameForType(event, game)
                                }
                            }
                        }
                    }
                },
                0.46f
            )
        }
    }

    /**
     * Opens the game's lobby through the host after reporting the game site; the panel and masks
     * are cleared first.
     */
    fun goLobbyFragment(game: Game) {
        fastTransferDialogView?.setVisibility(View.GONE)

        val mainActivityKt: MainActivityKt? = context as? MainActivityKt
        mainActivityKt?.let{
            it.setFooterBottomMaskVisibility(View.GONE)
            it.setActionBarMaskVisibility(View.GONE)
        }
        sendGameSite(game.gameSiteCode)
        mListener?.goNextPage(game, null)
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * The host must be a MainActivityKt, because the hard cast throws otherwise. The index tag is
     * set to KU_FORWARD_GAME and the game site is reported before the web activity starts, so the
     * result returns under MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE.
     */
    fun goMultiWindowWebActivity(game: Game) {
        context?.let { ctx ->
            val activity = ctx as MainActivityKt
            activity.KU_INDEX = "KU_FORWARD_GAME"
            val intent = Intent()
            intent.setClass(ctx, NewWebViewActivity::class.java)
            intent.putExtra(Key.From.toString(), "KU_FORWARD_GAME")
            intent.putExtra("game", game as Parcelable)
            sendGameSite(game.gameSiteCode)
            activity.startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Speed-tests the forward URL first. A failure is logged and the whole start is retried one
     * second later through presenter.startGameForType. A success opens the URL returned by the
     * test.
     */
    fun goForwardGame(event: Int, resp: GetForwardGameUrlResp, game: Game, useFragment: Boolean) {
        isSpeedChecking = false
        SpeedHelper.getInstance(AppApplication.applicationContext)
                .speedTestForThirdParty("Game:" + game.platform.gameType + "," + game.subGameType,
                    resp, object : SpeedHelper.SpeedTestListener.Full {
                    override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) {
                        Report.addApiFailureLog("[$hash]SpeedHelper", e)
                        mHandler.postDelayed({
                            presenter.startGameForType(event, game)
                        }, 1000)
                    }

                    override fun onResponse(hash: Int, resp: SpeedTask.Resp) {
                        goForwardGameAfterSpeedCheck(resp.URL, game, useFragment)
                    }
                })
    }

    /**
     * The guard stops a second launch. With useFragment false the URL opens in NewWebViewActivity
     * (the host must be a MainActivityKt); otherwise the host's goNextPage takes it. Either way
     * the panel closes and the guard is set.
     */
    fun goForwardGameAfterSpeedCheck(redirectUrl: String?, game: Game, useFragment: Boolean) {
        if (!isSpeedChecking) {
            if (!useFragment) {
                context?.let { ctx ->
                    val intent = Intent()
                    intent.setClass(ctx, NewWebViewActivity::class.java)
                    intent.putExtra("webUrl", redirectUrl)
                    intent.putExtra("game", game as Parcelable)

                    sendGameSite(game.gameSiteCode)
                    (ctx as MainActivityKt).startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE)
                }
            } else {
                sendGameSite(game.gameSiteCode)
                mListener?.goNextPage(game, redirectUrl)
            }
            fastTransferDialogView?.setVisibility(View.GONE)
            isSpeedChecking = true
            KuDialogHelper.dismissLoadingDialog()
        }
    }

    fun showPlatformMaintain(message: String) {
        fastTransferDialogView?.showPlatformMaintain(message)
    }

    fun changeFastTransferBtnStatus(open: Boolean) {
        fastTransferDialogView?.changeFastTransferBtnStatus(open)
    }

    fun refreshBalanceWindow(gameType: String, subGameType: String, data: GetBalanceResp?, error: ErrorResp?) {
        mListener?.refreshBalanceWindow(gameType, subGameType, data, error)
    }

    /**
     * Rebuilds the grid for a category. It stores the index, copies that category's games, sets
     * each one's span and column hints, and passes the shared list to the adapter.
     */
    private fun updateGameList(categoryIndex: Int = mCategoryIndex, goUp: Boolean? = null, refresh: Boolean = false) {
        this.mCategoryIndex = categoryIndex
        KuCache.getInstance().put(R.string.current_game_category, mCategoryIndex)

        gameItemList.clear()
        val source: MutableList<GameItem> =
            LocateProvider.gameListDelegate.getCategoryList(categoryIndex).toMutableList()
        val isFishingGame = GAME_TYPE_FISH == categoryIndex
        //依遊戲數量決定前幾個遊戲佔滿整列
        var topNum = 0
        // topNum is how many leading games take a full row. For example, 7 games give 1 full row
        // and then 3 half-width pairs. 6, 8 or 10 give all half width. 5 fishing games give all 5
        // full width, and 12 or more (else, 99) make every game full width.
        when (source.size) {
            2 -> topNum = 2
            3, 5 -> topNum = if (isFishingGame) 5 else 3
            4 -> topNum = 4
            6, 8, 10 -> topNum = 0
            7, 9, 11 -> topNum = 1
            else -> topNum = 99
        }

        var showGameIconIndex = 0
        var gameIndex = 0
        for (item in source) {
            if (gameIndex >= topNum) {
                // Half-width items alternate spanGravity 1, 2, 1, 2… by their order among the
                // half-width items. A six-game hot category also marks them as three per column.
                item.spanSize = 1
                if (source.size == 6 && this.mCategoryIndex == GAME_TYPE_HOT) {
                    item.itemCountByColumn = 3
                }

                item.spanGravity = showGameIconIndex % 2 + 1
                showGameIconIndex++
            } else {
                // Full-width items get a column count only when the whole list is exactly 2, or
                // exactly 3 in a non-fishing category. A three-game fishing list (topNum 5) gets
                // none.
                item.spanSize = 2
                if (topNum == 2) {
                    if (source.size == 2) {
                        item.itemCountByColumn = 2
                    }
                } else if (topNum == 3) {
                    if (source.size == 3) {
                        item.itemCountByColumn = 3
                    }
                }
            }
            gameIndex++
        }
        // The spans were written onto the GameItem objects themselves, and gameItemList is
        // refilled in place so the span lookup and the adapter see the same list.
        this.gameItemList.addAll(source)
        gameListGridAdapter?.onChange(gameItemList, mCategoryIndex, refresh)

        // Only calls that pass goUp animate; refreshes and the initial restore do not.
        goUp?.let {
            startAnimation(it)
        }
        // Cell positions may have changed, so any maintenance popup is closed.
        maintainView?.dismissView()
    }

    /**
     * Builds the TS cache, reports the TS_Sport game site and starts TSMainActivity for a result.
     * The start is skipped when the host is not a MainActivityKt, but the loader is still
     * dismissed.
     */
    fun doTSLogin() {
        context?.let{ ctx ->
            val tsCache = TSCache.newInstance()
            tsCache.Build()
            val intent = Intent(context, TSMainActivity::class.java)
            sendGameSite(GameSiteCode.TS_Sport.code)
            (ctx as? MainActivityKt)?.startActivityForResult(intent, MainActivityKt.TS_MAIN_ACTIVITY_REQUEST_CODE)
            KuDialogHelper.dismissLoadingDialog()
        }
    }

    fun updateBlackList(blackListResp: List<BlackListResp>) {
        mxAliveGameParse.updateBlackList(blackListResp)
    }

    fun showFastTransferMultiLogin() {
        fastTransferDialogView?.showMultiLoginView()
    }

    /**
     * Reports the chosen game site to the KURs service as a GameSiteReq carrying the GameSite
     * action; each launch path above calls it before opening a game.
     */
    private fun sendGameSite(gameSite: Int) {
        val req = GameSiteReq().apply {
            setAction(RsAction.GameSite.action)
            setVal(gameSite)
        }
        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GAME_SITE, req))
    }

    /**
     * Shows the free-point tip 5 dp from the view with the remaining position arguments fixed, and
     * records that it is showing.
     */
    private fun showFreePointTipWindow(view: View){
        freePointTipPopupWindow?.showTip(
            view,
            getString(R.string.fast_trans_free_point_info),
            AppApplication.convertDpToPixel(AppApplication.applicationContext, 5),
            0,
            14
        )
        isFreePointTipShowing = true
    }

    private fun showTransDialog(event: Int, game: Game, balance: BigDecimal, maintainCode: StatusCode?) {
        fastTransferDialogView?.showFastTransDialogView(event, game, balance, maintainCode, this)
    }

    /**
     * On confirm, the panel and masks close and the app config, maintenance, entrance, blacklist
     * and access rules are reloaded, so the grid can pick up the new state from those replies.
     */
    fun showDialogAndCloseRlFastTrans(message: String?) {
        val underMaintain = SimpleMessageDialog(context)
        underMaintain.setDialogValue(message, true)
        underMaintain.setListener {
            underMaintain.dismiss()
            fastTransferDialogView?.setVisibility(View.GONE)
            val mainActivity = context as? MainActivityKt
            mainActivity?.setFooterBottomMaskVisibility(View.GONE)
            mainActivity?.setActionBarMaskVisibility(View.GONE)

            mListener?.getCompetenceAppConfig()
            presenter.getPlatformMaintainSettingNow()
            presenter.getPlatformEntranceTypeEnable()
            presenter.getBlackGameList()
            presenter.getAllPlatformAccessRule()
        }
        KuDialogHelper.dismissLoadingDialog()
        underMaintain.show()
    }

    fun showErrorMsg(gameType: String) {
        var gameName = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trains_fail)
        // For DDD, the panel is also put into its busy state and a DDD-specific text replaces the
        // generic failure text; the entered points are cleared in every case.
        if (Platform.DDD.gameType == gameType) {
            rlFastTransBusyForDDD(R.string.fast_trans_dialog_maintain)
            gameName = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trains_fail_for_ddd)
        }
        KuDialogHelper.showAndBlock(DialogMessage(gameName))
        fastTransferDialogView?.clearPoint()
    }

    fun rlFastTransBusyForDDD(message: Int) {
        fastTransferDialogView?.fastTransBusyForDDD(message)
    }

    /**
     * On long phones, both views get a 20 dp top margin and zero on the other sides. Views whose
     * params are not ConstraintLayout params are left unchanged.
     */
    fun resetImgViewLayoutParams(imgOne: View, viewTwo: View) {
        if (AppApplication.isLongSizePhone) {
            Constant.LOGGER.debug("isLongSizePhone ")
            val pxFloat = AppApplication.convertDpToPixel(AppApplication.applicationContext, 20)

            val params = imgOne.layoutParams as? ConstraintLayout.LayoutParams
            params?.let{
                it.setMargins(0, pxFloat, 0, 0)
                imgOne.layoutParams = it
            }

            val params2 = viewTwo.layoutParams as? ConstraintLayout.LayoutParams
            params2?.let{
                it.setMargins(0, pxFloat, 0, 0)
                viewTwo.layoutParams = it
            }
        }
    }

    /**
     * Created only when a context is attached; otherwise maintainWindow stays null and the dismiss
     * in onDestroyView does nothing.
     */
    private fun initMaintainWindow() {
        context?.let{
            maintainWindow = MaintainWindow(it)
        }
    }

    /**
     * Undoes the onViewCreated and onActivityCreated setup. It removes queued work, unregisters
     * from KURs, cancels the poll and shuts the executor, then closes popups and clears the host
     * masks so the host is not left dimmed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        mKURs.unregisterClient(mMessenger, LocationName.IndexFragment)
        if (scheduledFuture != null) {
            scheduledFuture?.cancel(true)
        }
        maintainWindow?.dismiss()
        mExecutor.shutdown()
        maintainView?.dismissView()
        groupImportantNotice?.visibility = View.GONE

        val mainActivityKt: MainActivityKt? = context as? MainActivityKt
        mainActivityKt?.let{
            it.setFooterBottomMaskVisibility(View.GONE)
            it.setActionBarMaskVisibility(View.GONE)
        }
    }

    /**
     * Pairs with the registration in onResume.
     */
    override fun onStop() {
        super.onStop()
        MainSwipeRefreshLayout.removeCanChildScrollUpCallback()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * The parser reports whether anything changed, and the grid is rebuilt only then. The same
     * pattern holds in the two methods below; the sport-rule one rebuilds without the refresh
     * flag.
     */
    fun updateMaintainStatus(itemList: List<GetPlatformMaintainSettingNowResp>) {
        val needToUpdate = mxAliveGameParse.updateStatus(itemList)
        if (needToUpdate) updateMaintainStatus()
    }

    fun updateAccessStatus(itemList: List<GetPlatformEntranceTypeEnableResp>){
        val needToUpdate = mxAliveGameParse.updateEntranceStatus(itemList)
        if(needToUpdate) updateAccessStatus()
    }

    fun updateAccessRule(itemList: List<GetAllPlatformAccessRuleResp>){
        val needToUpdate = mxAliveGameParse.updateSportEntranceStatus(itemList)
        if(needToUpdate) updateSportStatus()
    }

    /**
     * Only the first bulletin is considered. Seen IDs are read from indexed keys
     * (LastRevealableNewsId_0, _1, …), whose count is stored under LastRevealableNewsId. If this
     * ID is already there, nothing happens.
     */
    fun getRevealableNewsByCondition(resp: BulletinResp) {
        resp.data?.takeIf { it.isNotEmpty() }?.let { data ->
            val newsResp = data[0]
            val lastRevealableNewsIdList = mutableListOf<String>()
            val max = MxSharedPreferences.getSpInt(AppApplication.applicationContext, Key.LastRevealableNewsId.toString())
            if (max > 0) {
                for (i in 0 until max) {
                    val string = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.LastRevealableNewsId.toString() + "_" + i)
                    lastRevealableNewsIdList.add(i, string!!)
                }
            }
            val result = lastRevealableNewsIdList.filter {
                it == newsResp.getNewsID()
            }

            if (result.isEmpty()) {
                // Closing the notice appends this ID, saves the list, hides the overlay and clears
                // the host masks.
                llDialogClose?.setOnClickListener(View.OnClickListener {
                    lastRevealableNewsIdList.add(newsResp.getNewsID())
                    MxSharedPreferences.putSpStringList(AppApplication.applicationContext, "lastRevealableNewsId", lastRevealableNewsIdList)
                    groupImportantNotice?.visibility = View.GONE
                    val activityKt: MainActivityKt? = context as? MainActivityKt
                    activityKt?.let{
                        it.setFooterBottomMaskVisibility(View.GONE)
                        it.setActionBarMaskVisibility(View.GONE)
                    }
                })
                tvContent?.let {
                    tvContent?.movementMethod = LinkMovementMethod.getInstance()
                    val htmlString = newsResp.getNewsContent()

                    // The content is rendered from HTML, and news-page links inside it are turned
                    // into in-app links through the closure.
                    tvContent?.customTextOfHtml(htmlString, checkOtherStr = { charSequence ->
                        charSequence.setNewsPageLink(IndexFragmentGetRevealableNewsByConditionClosure2x2x1(this@IndexFragmentKt))
                    })
                }
                hasNews = true

                showImportantNotice()
            }
        }
    }

    /**
     * The overlay and host masks appear only when a bulletin is pending and the host is a
     * MainActivityKt that is not showing its new-member dialog; otherwise nothing changes.
     */
    fun showImportantNotice(){
        context?.let {
            val activityKt: MainActivityKt? = context as? MainActivityKt
            activityKt?.let {
                if (!it.isNewMemberDialogShowing() && hasNews){
                    groupImportantNotice?.visibility = View.VISIBLE
                    it.setFooterBottomMaskVisibility(View.VISIBLE)
                    it.setActionBarMaskVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * A null or empty URL only dismisses the loader; any other URL is handed to the system as
     * ACTION_VIEW.
     */
    fun goLinkByOutSide(url: String?){
        KuDialogHelper.dismissLoadingDialog()
        if (!url.isNullOrEmpty()) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun updateMaintainStatus(){
        updateGameList(refresh = true)
    }

    fun updateAccessStatus(){
        updateGameList(refresh = true)
    }

    fun updateSportStatus(){
        updateGameList()
    }

    /**
     * Routes KURs messages to the fragment and drops them once the weak reference is cleared.
     */
    class IncomingHandler(fragment: IndexFragmentKt) : Handler() {
        private val mWeakReference = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = mWeakReference.get() ?: return

            // Any exception while handling is logged rather than thrown, so one bad message cannot
            // crash the screen.
            try {
                when (msg.what) {
                    // reload banner
                    KURs.KU_ACTION_BANNER -> {
                        fragment.indexBanner?.reload()
                    }
                    // maintain setting: reload on error, else refresh the game list
                    KURs.KU_ACTION_PLATFORM_STATUS, KURs.KU_ACTION_YOUR_PLATFORM_STATUS -> {
                        // On failure, arg1 equals KU_ACTION_FAIL, and the setting is requested
                        // again only while connected; success rebuilds the grid.
                        val isError = msg.arg1 == KURs.KU_ACTION_FAIL
                        if (isError){
                            if (Config.isConnected()) {
                                fragment.presenter.getPlatformMaintainSettingNow()
                            }
                        } else {
                            fragment.updateMaintainStatus()
                        }
                    }
                    KURs.KU_ACTION_SWITCH_CONTROLLER_RESP -> {
                        fragment.updateView()
                    }
                    // entrance setting: reload on error, else refresh the game list
                    KURs.KU_ACTION_PLATFORM_ENTRANCE -> {
                        val isError = msg.arg1 == KURs.KU_ACTION_FAIL
                        if(isError){
                            if(Config.isConnected()){
                                fragment.presenter.getPlatformEntranceTypeEnable()
                            }
                        }else {
                            fragment.updateAccessStatus()
                        }
                    }
                    // handled elsewhere, nothing to do here
                    KURs.KU_ACTION_DYNAMIC_SWITCH -> {
                    }
                    else -> super.handleMessage(msg)
                }
            } catch (t: Throwable) {
                Report.addApiFailureLog("IndexFragmentIncomingHandlerException", t.message)
            }
        }
    }

    /**
     * Refreshes the float bar and, when the host is a MainActivityKt, its footer, once the
     * switch-controller reply arrives.
     */
    private fun updateView() {
        llDragFloat?.notifyViewSetChange()
        if (context is MainActivityKt) {
            (context as MainActivityKt).updateMainFooter()
        }
    }

    /**
     * Reports true while the float bar is being dragged, and false when there is no bar.
     */
    override fun canSwipeRefreshChildScrollUp(): Boolean {
        return llDragFloat?.isDragging() ?: false
    }

    /**
     * Contract that the host activity must meet; onAttach enforces it.
     */
    interface OnFragmentInteractionListener {
        fun getCompetenceAppConfig()
        fun getMemberBalanceInfo()
        fun refreshBalanceWindow(gameType: String, subGameType: String, data: GetBalanceResp?, error: ErrorResp?)
        fun goNextPage(game: Game, webUrl: String?)
        fun getNotifyMessageUnreadCount()
        fun indexClick(id: String)
        fun updateActionBar(title: Int)
    }

    /**
     * Category indices in the order used by mCategoryIndex; only HOT and FISH are read in this
     * class.
     */
    companion object {
        const val GAME_TYPE_HOT = 0
        const val GAME_TYPE_LIVE = 1
        val GAME_TYPE_ELECT = 2 //電子遊藝
        val GAME_TYPE_SPORT = 3
        val GAME_TYPE_BALL = 4
        val GAME_TYPE_CHESS = 5
        val GAME_TYPE_FISH = 6
        const val GAME_TYPE_ESPORT = 7

        /**
         * The flag is stored under the "isBack" key that onCreate reads.
         */
        fun newInstance(isBlock: Boolean): IndexFragmentKt {
            val fragment = IndexFragmentKt()
            val args = Bundle()
            args.putBoolean("isBack", isBlock)
            fragment.arguments = args
            return fragment
        }
    }

}
