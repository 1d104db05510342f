/*
 * Hosts the game lobby for one Game read from the fragment arguments: it builds a tab bar and a
 * game grid, then filters the full game list handed to updateGameList down to the codes of the
 * selected tab. A game tap passes a member liveness check and then doCheckConfig. For protected
 * games this may show a protect-password prompt, verify a cached cypher or show
 * LobbyGameVerifyDialog, and it ends by requesting the list again with the switch check on.
 * updateGameList then either opens the game in NewWebViewActivity (AGI checks the balance first)
 * or only refreshes the title and balance. While resumed, a timer refreshes the top balance every
 * 30 seconds; the loading dialog is shown before requests and dismissed in the result methods.
 */
package net.ku.ku.activity.gameList.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.gameList.GameLobbyFragmentPresenterKt
import net.ku.ku.activity.gameList.adapter.GameLobbyListAdapterKt
import net.ku.ku.activity.gameList.adapter.GameLobbyTabAdapter
import net.ku.ku.activity.gameList.adapter.GameLobbyTabItem
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetGameEventDataListResp
import net.ku.ku.data.api.response.GetGameListResp
import net.ku.ku.dialog.LobbyGameVerifyDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class GameLobbyFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Read from the "game" argument in onCreate. While it is null, the tab bar stays unset, the
   * balance timer does nothing and the game-specific filter branches never match.
   */
  private var currentGame:Game?=null
  private lateinit var recyclerView: RecyclerView
  private lateinit var mRootView:View
  private lateinit var rvGameLobbyTabBar: RecyclerView
  private lateinit var rvGameLobbyTabBarBg: View
  /**
   * gameType of the last selected tab. It is assigned before the null check in updateSelectType,
   * so a tab without a gameType clears it, and the next updateGameList falls back to clicking the
   * first tab.
   */
  private var currentTab: String? = null

  /**
   * 完整游戏清单列表 - 从API获取数据存储
   */
  private val fullGameListRespsList: ArrayList<GetGameListResp> = ArrayList()
  /**
   * 显示游戏清单列表 - 显示在lobby画面的列表
   */
  private val displayGameListRespsList: ArrayList<GetGameListResp> = ArrayList()
  private var adapter: GameLobbyListAdapterKt? = null
  private val presenter: GameLobbyFragmentPresenterKt = GameLobbyFragmentPresenterKt(this)
  private var lobbyGameVerifyDialog: LobbyGameVerifyDialog? = null
  private lateinit var imgActivity:AppCompatImageView
  /**
   * Handle of the balance refresh job. onPause cancels it and onResume schedules a new one only
   * when it is null or cancelled, so at most one job runs per fragment.
   */
  private var scheduledFutureForGameStatus: ScheduledFuture<*>? = null
  /**
   * Set only after a game tap passes the GAME_CLICK checks. updateGameList reads it to choose
   * between launching a game and just refreshing the lobby; verifyLobbyProtectCypher and the
   * SC1384/SC4013 error path reset it.
   */
  private var isGameItemClick: Boolean = false
  private var margin:Int = 0
  /**
   * Start of the 20-second retry window in getLobbyGamesFail. Only the job queued in
   * onActivityCreated resets it.
   */
  private var getRequestTime = System.currentTimeMillis()
  private val TIMELINESS:Long = 30 * 60 * 1000 // 时效性为半小时
  /**
   * Code and group of the last tapped game, forwarded as extras by goMultiWindowWebActivity. Both
   * stay null until a game is tapped.
   */
  private var gameCode:String? = null
  private var groupCode:String? = null
  /**
   * Property initializers run in declaration order, so presenter must be declared above this line
   * to be non-null here.
   */
  private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
  override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      // The classLoader is set so getParcelable can rebuild the app's Game parcelable from the
      // bundle.
      it.classLoader = Game::class.java.classLoader
      currentGame = it.getParcelable("game")
    }
  }

  override fun onResume() {
    super.onResume()
    // The first run has zero delay, so the balance refreshes at once on resume. With a fixed
    // delay, each later run starts 30 s after the previous one finishes.
    if (scheduledFutureForGameStatus == null || scheduledFutureForGameStatus!!.isCancelled) {
      // 使用固定延迟来刷新 balance，以每30秒一次为循环
      scheduledFutureForGameStatus = JobManager.timer.scheduleWithFixedDelay({
        if (currentGame != null) {
          presenter.getBalanceForUpdateTop(currentGame!!)
        }
      }, 0, 30, TimeUnit.SECONDS)
    }
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onPause() {
    super.onPause()
    // cancel(true) may interrupt a refresh in progress and marks the future cancelled, which lets
    // the next onResume schedule again.
    scheduledFutureForGameStatus?.cancel(true)
    lobbyGameVerifyDialog?.let {
      if (it.isShowing) {
        it.refreshDialog()
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_game_lobby, container, false)
    initTabBar(view)
    initView(view)
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The dialog must exist before doCheckConfig below and before the queued verification. They
    // show it through null-safe calls, which would otherwise silently do nothing.
    initVerifyWithdrawalDialog()
    // The job is registered under this class, and onDestroyView removes it by the same key. It
    // resets getRequestTime so the retry window starts with this request.
    KuAppStateUtilKt.getInstance().addQueue({
      KuDialogHelper.showLoadingDialog()
      getRequestTime = System.currentTimeMillis()
      presenter.getGameList(currentGame?.platform?.gameType, currentGame?.subGameType, false)
      presenter.getGameEventDataList()
      verifyLobbyProtectCypher()
    }, javaClass, "onActivityCreated")

    if (context is MainActivityKt) {
      (context as MainActivityKt).initialDisplayPoint()
    }
    // The check type travels as an ordinal; doCheckConfig maps it back with CheckType.values().
    doCheckConfig(CheckType.FIRST_TIME.ordinal)
  }

  private fun initTabBar(rootView: View) {
    rvGameLobbyTabBar = rootView.findViewById(R.id.rvGameLobbyTabBar)
    rvGameLobbyTabBarBg = rootView.findViewById(R.id.rvGameLobbyTabBarBg)
    currentGame?.let { it ->
      val tabs = getTabsByGame(it)
      context?.let {
        // Games with no entries in getTabsByGame stop here, leaving the bar at its layout
        // visibility. GridLayoutManager also rejects a span count below 1.
        if (tabs.size == 0) return
        // The span count equals the tab count, so all tabs sit in one row and share its width
        // equally.
        rvGameLobbyTabBar.layoutManager = GridLayoutManager(it, tabs.size)
        rvGameLobbyTabBar.adapter = GameLobbyTabAdapter(
          it,
          tabs,
          object: GameLobbyTabAdapter.OnItemClickListener {
            override fun onItemClick(gameLobbyTabItem: GameLobbyTabItem) {
              updateSelectType(gameLobbyTabItem)
            }
          }
        )
        rvGameLobbyTabBar.visibility = View.VISIBLE
        rvGameLobbyTabBarBg.visibility = View.VISIBLE
      }
    }
  }

  private fun initView(rootView: View) {
    // Lobby首頁的遊戲列表欄數：KS捕魚1欄，平板4欄，其他3欄
    val lobbyCol = when {
      // KSFishing is checked first, so it keeps one column even on a tablet.
      currentGame == Game.KSFishing -> 1
      AppApplication.isTablet -> 4
      else -> 3
    }
    mRootView = rootView.findViewById(R.id.rootView)
    mRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    // init view list
    recyclerView = rootView.findViewById(R.id.recyclerView)
    recyclerView.apply {
      setHasFixedSize(true)
      // 中間遊戲清單Recycler設定置中
      val dm = DisplayMetrics()
      val wm = (this@GameLobbyFragment.context as MainActivityKt?)?.getWindowManager()
      val display: Display? = wm?.defaultDisplay
      display?.getMetrics(dm)

      val screenWidth: Int = dm.widthPixels
      //lobby首頁遊戲Recycler左右邊距設定
      margin = 20
      // Integer division trims the usable width to a multiple of lobbyCol. For example, with
      // screenWidth 1080, 40 dp converting to 120 px and 3 columns: (1080 - 120 - 2) / 3 * 3 =
      // 957.
      margin = (screenWidth - AppApplication.convertDpToPixel(this@GameLobbyFragment.context, margin * 2) - (lobbyCol - 1)) / lobbyCol * lobbyCol
      // The leftover width is split between both sides: (1080 - 957) / 2 = 61 px on each side.
      margin = (screenWidth - margin) / 2
      (layoutParams as ConstraintLayout.LayoutParams).marginStart = margin
      (layoutParams as ConstraintLayout.LayoutParams).marginEnd = margin
      layoutManager = GridLayoutManager(this@GameLobbyFragment.context, lobbyCol)
      // The adapter receives displayGameListRespsList. updateGameList and updateSelectType refill
      // that same list in place and then notify the adapter.
      this@GameLobbyFragment.adapter = GameLobbyListAdapterKt(this@GameLobbyFragment.context, currentGame, displayGameListRespsList, lobbyCol, object : GameLobbyListAdapterKt.OnItemClickListener{
        override fun onItemClick(gameItem: GetGameListResp) {
          // The codes are stored before the liveness check because goMultiWindowWebActivity reads
          // them later, after the verification round trips.
          gameCode = gameItem.code
          groupCode = gameItem.gameGroupCode
          checkMemberIsAlive(GameLobbyFragmentInitViewOnItemClickClosure1x1(this@GameLobbyFragment))
        }
      })
      recyclerView.adapter = this@GameLobbyFragment.adapter
      imgActivity = rootView.findViewById(R.id.imgActivity)
      imgActivity.visibility = View.GONE
    }
  }
  private fun initVerifyWithdrawalDialog() {
    context?.let {
      lobbyGameVerifyDialog = LobbyGameVerifyDialog(
        it,
        object : LobbyGameVerifyDialog.OnDialogListener {
          override fun imgCloseOnclick() {
            // Closing the verify dialog leaves the lobby. The dismissal is posted 500 ms later on
            // a Handler bound to the calling thread's looper.
            popFragmentWithList()
            val handler = Handler()
            handler.postDelayed({ lobbyGameVerifyDialog?.dismiss() }, 500L)
          }

          override fun btnSubmitOnclick() {
            KuNetworkUtil.getInstance().run(context) {
              // Nothing is sent while the dialog reports an error state. btnSubmitSending marks
              // the button before the entered password is sent with the game's service ID and
              // subtype.
              if (lobbyGameVerifyDialog != null && !lobbyGameVerifyDialog!!.isError()) {
                lobbyGameVerifyDialog!!.btnSubmitSending()
                presenter.verifyLobbyProtectCode(lobbyGameVerifyDialog!!.getEditPsd(), currentGame?.serviceID, currentGame?.subGameType)
              }
            }
          }
        })
      lobbyGameVerifyDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialoginterface, keycode, keyevent ->
        if (keycode == KeyEvent.KEYCODE_BACK) {
          // Each Back press delivers DOWN and then UP. Acting only on UP runs the pop once, and
          // consuming UP keeps the dialog from handling it as well.
          if (keyevent.action == KeyEvent.ACTION_UP) {
            popFragmentWithList()
            val handler = Handler()
            handler.postDelayed({ lobbyGameVerifyDialog?.dismiss() }, 500L)
            return@OnKeyListener true
          }
        }
        // Every other key and the Back DOWN event go on to the dialog's default handling.
        return@OnKeyListener false
      })
    }

  }

  /**
   * Both lists are rebuilt from the array, so any earlier tab filtering is discarded until it is
   * reapplied below.
   */
  fun updateGameList(getGameListResp: Array<GetGameListResp>, isCheckSwitch: Boolean) {
    // 刷新完整拉回來的遊戲列表
    fullGameListRespsList.clear()
    displayGameListRespsList.clear()
    for (respItem in getGameListResp) {
      fullGameListRespsList.add(respItem)
      displayGameListRespsList.add(respItem)
    }

    currentTab?.let {
      currentGame?: return
      // Reapplies the current tab's filter. getCurrentTabData requires currentTab to be one of
      // this game's tab gameTypes.
      updateSelectType(getCurrentTabData(currentGame!!, it))
    }
    if (currentTab == null) {
      // With no tab chosen yet, clicking the first tab's view holder runs updateSelectType. If the
      // bar has no laid-out first item, the full list is shown unfiltered.
      val viewHolder = rvGameLobbyTabBar.findViewHolderForAdapterPosition(0)
      if (viewHolder == null) {
        adapter?.update(displayGameListRespsList)
      } else {
        viewHolder.itemView.performClick()
      }
    }

    KuDialogHelper.dismissLoadingDialog()

    // isCheckSwitch is true for the request made by doLobbyProtectSuccess. isGameItemClick then
    // decides whether this list refresh follows a game tap or a lobby verification.
    if (isCheckSwitch) {
      if (isGameItemClick) {
        KuNetworkUtil.getInstance().run(context) {
          KuDialogHelper.showLoadingDialog()
          // AGI goes through checkBalance first; every other platform opens the game directly.
          if (currentGame?.platform == Platform.AGI) {
            currentGame?.let { presenter.checkBalance(it.platform.gameType, it.subGameType) }
          } else {
            goMultiWindowWebActivity()
          }
        }
      }else {
        // A verification that did not come from a game tap only closes the dialog and refreshes
        // the title and top balance.
        lobbyGameVerifyDialog?.dismiss()
        if (currentGame != null && context is MainActivityKt) {
          (context as MainActivityKt).updateTitleNameAndTag(currentGame!!.lobbyTitle, currentGame)
          presenter.getBalanceForUpdateTop(currentGame!!)
        }
      }
    }
  }

  fun doLobbyProtectSuccess() {
    // Requests the list again with the switch check on, so updateGameList continues the tap or
    // verification flow.
    presenter.getGameList(currentGame?.platform?.gameType, currentGame?.subGameType, true)
  }

  fun showLobbyProtectCypherErrorDialog(statusCode: StatusCode?) {
    when (statusCode) {
      StatusCode.SC2001 -> {
        lobbyGameVerifyDialog?.show()
      }
      // isGameItemClick is cleared here, so a later successful verification only refreshes the
      // lobby instead of launching the tapped game.
      StatusCode.SC1384, StatusCode.SC4013 -> {
        isGameItemClick = false
        lobbyGameVerifyDialog?.btnSubmitInit()
        lobbyGameVerifyDialog?.addOnGlobalLayoutListener()
        lobbyGameVerifyDialog?.show()
      }
      else -> {}
    }
  }

  fun showLobbyGamesErrorMsg(errorResp: ErrorResp) {
    val dialog: SimpleMessageDialog = SimpleMessageDialog(context)
    // SC4002 shows a fixed app string. Other codes show the message from the response.
    if (StatusCode.getEnum(errorResp.error.code) === StatusCode.SC4002) {
        dialog.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_multi_login), true)
    } else {
        dialog.setDialogValue(errorResp.error.message, false)
    }
    dialog.setListener { v ->
      if ((StatusCode.getEnum(errorResp!!.error!!.code) === StatusCode.SC1380) || (StatusCode.getEnum(errorResp!!.error!!.code) === StatusCode.SC1384)) {
        popFragmentWithList()
        val handler = Handler()
        handler.postDelayed({
          lobbyGameVerifyDialog?.dismiss()
          dialog.dismiss()
        }, 500L)
      } else {
        lobbyGameVerifyDialog?.btnSubmitInit()
        dialog.dismiss()
      }
    }
    dialog?.show()
    dialog?.setCanceledOnTouchOutside(false)
  }

  /***
   * 获取游戏列表失败时重试，重试超时时间为 20 秒
   */
  fun getLobbyGamesFail(errorResp: ErrorResp?, isCheckSwitch: Boolean) {
    KuDialogHelper.dismissLoadingDialog()

    // code is null when errorResp is null, which sends that case to the retry branch.
    val code = errorResp?.let { StatusCode.getEnum(it.error.code) }

    when {
      errorResp != null && code == StatusCode.SC1210 -> {
        showMessage(errorResp.error.message)
      }

      errorResp != null && code == StatusCode.SC4018 -> {
        val fromHtml = HtmlCompat.fromHtml(errorResp.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        KuDialogHelper.showAndBlock(DialogMessage(fromHtml, true))
      }

      else -> {
        // Retries while the window from getRequestTime is under 20 s. A failure 12 s after the
        // request retries; one at 21 s shows the timeout message instead.
        if (System.currentTimeMillis() - getRequestTime < 20000L) {
          KuDialogHelper.showLoadingDialog()
          presenter.getGameList(currentGame?.platform?.gameType, currentGame?.subGameType, isCheckSwitch)
        } else {
          // Without an attached context there is no string to show, so the method stops silently.
          val context = context ?: return
          showMessage(context.getString(R.string.dialog_api_timeout))
        }
      }
    }
  }

  /**
   * Confirming this message always leaves the lobby, then closes the verify dialog and this dialog
   * 500 ms later.
   */
  private fun showMessage(message: String) {
    val dialog: SimpleMessageDialog = SimpleMessageDialog(context)
    dialog.setDialogValue(message, true)
    dialog.setListener { v ->
      popFragmentWithList()
      val handler = Handler()
      handler.postDelayed({
        lobbyGameVerifyDialog?.dismiss()
        dialog.dismiss()
      }, 500L)
    }
    dialog?.show()
  }

  /**
   * 依选取的 Tab 筛选要显示的游戏列表
   *
   * @param selectTabBarItem 选取的 Tab
   */
  private fun updateSelectType(selectTabBarItem: GameLobbyTabItem) {
    var type = selectTabBarItem.gameType
    currentTab = type
    type?: return
    Constant.LOGGER.error("updateSelectType{}",type)
    displayGameListRespsList.clear()
    for (gameListItem in fullGameListRespsList) {
      when (currentGame) {
        // These games match only when the group code equals the tab's gameType exactly.
        Game.AP, Game.LC, Game.KY, Game.PG -> if (gameListItem.gameGroupCode == type) {
          displayGameListRespsList.add(gameListItem)
        }
        // AGI uses substring matches on the code or group. The "PSS" tab also takes codes
        // containing "PSTM".
        Game.AGI -> if (gameListItem.code.contains(type) || (gameListItem.gameGroupCode?.contains(type) == true) || (type == "PSS" && gameListItem.code.contains("PSTM"))) {
          displayGameListRespsList.add(gameListItem)
        }
        // The containment is reversed here: the tab's type must contain the item's group code.
        Game.JOKER -> if (type.contains(gameListItem.gameGroupCode)) {
          displayGameListRespsList.add(gameListItem)
        }
        // For these games the tab's gameGroup array decides, not its gameType. For example, the
        // RK5 tab "2" lists items with group "3".
        Game.FTG,
        Game.CQNineEgame,
        Game.KA,
        Game.PS,
        Game.DS,
        Game.RK5 -> {
          selectTabBarItem.gameGroup.forEach {
            if (it == gameListItem.gameGroupCode) {
              displayGameListRespsList.add(gameListItem)
            }
          }
        }
        else -> {
          if (gameListItem.code.contains(type) || (gameListItem.gameGroupCode?.contains(type) == true)) {
            displayGameListRespsList.add(gameListItem)
          }
        }
      }
    }
    // Filtering happens in place and resets the scroll to the top of the new list.
    adapter?.notifyDataSetChanged()
    recyclerView.requestFocus()
    recyclerView.scrollToPosition(0)
  }

  fun showFastTrans(maintainCode: StatusCode?) {
    Constant.LOGGER.info("currentGameID :{}", currentGame?.ID)
    if (context is MainActivityKt) {
      (context as MainActivityKt).updateDisplayPoint("showFastTrans", BigDecimal.ZERO, false)
      (context as MainActivityKt).showTransToGameDialog(currentGame, BigDecimal.ZERO, maintainCode)
    }
  }

  fun updateBalance(getBalanceResp: GetBalanceResp?, maintainCode: StatusCode?) {
    var newBalance = BigDecimal(0)
    if (getBalanceResp != null) newBalance = getBalanceResp.balanceAmount
    // The loading dialog is dismissed here only when a maintain code is present.
    if (maintainCode != null) {
      KuDialogHelper.dismissLoadingDialog()
    }
    // A positive balance opens the game. Zero, a negative amount or a missing response (treated as
    // 0) opens the transfer dialog with zero.
    if(newBalance.compareTo(BigDecimal.ZERO) > 0) {
      goMultiWindowWebActivity()
    } else {
      showFastTrans(maintainCode)
    }
  }

  fun getGameEventDataList(getGameEventDataListResps: List<GetGameEventDataListResp>?) {
    if (getGameEventDataListResps == null || getGameEventDataListResps.isEmpty()) {
      return
    } else {
      // 只处理第一笔符合当前游戏且启用中的活动
      getGameEventDataListResps.forEach {
        // Only an enabled event whose gameID equals the current platform's gameType is handled.
        if (it.gameID == currentGame?.platform?.gameType && it.isStatus) {
          var startTime: Long = 0
          var endTime: Long = 0
          var currentTime: Long = 0
          // The pattern has no zone field, so the event times are parsed in the device's default
          // zone before the zone is switched below.
          val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)
          try {
            startTime = sdf.parse(it.startTime).time
            endTime = sdf.parse(it.endTime).time
            sdf.timeZone = TimeZone.getTimeZone("GMT+8")
            // Formatting and reparsing in GMT+8 gives the current instant, truncated to whole
            // seconds.
            currentTime = sdf.parse(sdf.format(Date())).time
          } catch (e: ParseException) {
            e.printStackTrace()
          }
          // This return leaves the whole method, so a parse failure on the first matching event
          // also skips all later events.
          if (startTime == 0L || endTime == 0L || currentTime == 0L) return
          if (startTime <= currentTime && endTime >= currentTime) {
            // showImgEvent
            when(it.styleModule) {
              1 -> {
                imgActivity.layoutParams.width = AppApplication.convertDpToPixel(context, 110)
                imgActivity.setImageResource(R.drawable.btn_activity01)
                imgActivity.visibility = View.VISIBLE
              }
              2 -> {
                imgActivity.layoutParams.width = AppApplication.convertDpToPixel(context, 110)
                imgActivity.setImageResource(R.drawable.btn_activity02)
                imgActivity.visibility = View.VISIBLE
              }
              3 -> {
                imgActivity.layoutParams.width = AppApplication.convertDpToPixel(context, 146)
                imgActivity.setImageResource(R.drawable.btn_activity03)
                imgActivity.visibility = View.VISIBLE
              }
            }
            imgActivity.setOnClickListener(View.OnClickListener { _ ->
              val eventUrl = it.eventUrl ?: return@OnClickListener
              KuNetworkUtil.getInstance().run(context) {
                KuDialogHelper.showLoadingDialog()
                // The web page is started only from MainActivityKt, and the loading dialog is
                // dismissed otherwise.
                val activity = context as? MainActivityKt
                if (activity == null) {
                  KuDialogHelper.dismissLoadingDialog()
                  return@run
                }
                activity.KU_INDEX = "KU_LOBBY_GAME_EVENT"
                val intent = Intent(context, NewWebViewActivity::class.java)
                intent.putExtra(Key.From.toString(), "KU_LOBBY_GAME_EVENT")
                intent.putExtra("webUrl", eventUrl)
                intent.putExtra("isShowSmartSwitch", false)
                activity.startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER)
              }
            })
          }
          return
        }
      }
    }
  }

  private fun goMultiWindowWebActivity() {
    val activity = context
    // Without MainActivityKt as the host, the loading dialog shown by the caller is closed and
    // nothing opens.
    if (activity !is MainActivityKt) {
      KuDialogHelper.dismissLoadingDialog()
      return
    }
    activity.KU_INDEX = "KU_LOBBY_GAME"
    val intent = Intent(context, NewWebViewActivity::class.java)
    intent.putExtra(Key.From.toString(), "KU_LOBBY_GAME")
    intent.putExtra("game", currentGame as Parcelable?)
    intent.putExtra("gameCode", gameCode)
    intent.putExtra("groupCode", groupCode)
    intent.putExtra("isShowSmartSwitch", false)
    // The cypher key uses the service ID, whereas doCheckConfig reads its timestamp under the
    // platform gameType. A null game yields the key "null_cypher".
    val cypherKey = currentGame?.serviceID + "_cypher"
    intent.putExtra("cypher",
      if (KuCache.getInstance().get<Any>(cypherKey).`object` == null) ""
      else KuCache.getInstance().get<Any>(cypherKey).`object`.toString())
    activity.startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Below API 16 only the older removeGlobalOnLayoutListener exists.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 16
      mRootView.viewTreeObserver.removeGlobalOnLayoutListener(this)
    } else {
      mRootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
    KuAppStateUtilKt.getInstance().removeQueue(javaClass)
  }

  override fun onGlobalLayout() {
    // 仅确认根视图已初始化
    mRootView
  }

  /**
   * Verification started from the lobby itself clears any pending game tap before the CYPHER
   * check.
   */
  fun verifyLobbyProtectCypher() {
    isGameItemClick = false
    checkWhetherVerifyPsd(CheckType.CYPHER.ordinal)
  }

  private fun checkMemberIsAlive(function: () -> Unit) {
    presenter.checkMemberIsAlive(GameLobbyFragmentCheckMemberIsAliveClosure(function))
  }

  fun checkWhetherVerifyPsd(type: Int) {
    // Shows loading and hands the check type ordinal to the presenter's config request;
    // doCheckConfig dismisses the loading first thing.
    KuDialogHelper.showLoadingDialog()
    presenter.getCompetenceAppConfig(type)
  }

  fun doCheckConfig(type: Int) {
    KuDialogHelper.dismissLoadingDialog()

    val memberStatus = KuCache.getInstance().memberStatus
    // isLobbyProtect is false for memberStatus 6, and for 4 or 5 without a withdrawal secret code.
    // Otherwise it is true only for KY and LC; for example, status 4 with a code set on KY gives
    // true.
    val isSetWithdrawalSecretCode = KuCache.getInstance().isSetWithdrawalSecretCode

    //是否验证领取条款：会员状态允许且 Game 为 KY 或 LC
    var isLobbyProtect: Boolean = !((memberStatus == 6) || ((memberStatus == 4 || memberStatus == 5) && !isSetWithdrawalSecretCode))
            && (currentGame == Game.KY || currentGame == Game.LC)

    // An ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException. Reordering CheckType
    // changes which branch each caller reaches.
    when(CheckType.values()[type]) {
      CheckType.FIRST_TIME -> {
        // isTokenOK lives in the companion, so it holds the last value passed to getInstance(game,
        // tokenStatus) for every instance.
        if (isLobbyProtect && !isTokenOK) {
          lobbyGameVerifyDialog?.show()
        } else {
          if (context is MainActivityKt) {
            (context as MainActivityKt).updateTitleNameAndTag(currentGame?.lobbyTitle ?: return, currentGame)
          }
        }
      }
      CheckType.GAME_CLICK -> {
        if (isLobbyProtect) {
          // For protected games, memberStatus 1 to 3 without a secret code is sent to set a
          // protect password instead of playing.
          if (!KuCache.getInstance().isSetWithdrawalSecretCode && (KuCache.getInstance().memberStatus in 1..3)) {
            val dialog = SimpleMessageDialog(context)
            dialog.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_sysInfo_no_protect_sec_msg1), false)
            dialog.setListener {
              goProtectPasswordFragment()
              dialog.dismiss()
            }
            dialog.show()
          } else {
            isGameItemClick = true
            // The tap continues as a CYPHER check, with isGameItemClick already set so success
            // launches the game.
            doCheckConfig(CheckType.CYPHER.ordinal)
          }
        } else {
          isGameItemClick = true
          doLobbyProtectSuccess()
        }
      }
      CheckType.CYPHER -> {
        // A missing timestamp defaults to TIMELINESS. That makes now minus 1,800,000 ms far beyond
        // the limit, so the password dialog is shown.
        val cypher_time = if (KuCache.getInstance().get<Any>(currentGame?.platform?.gameType + "_cypherTime").`object` == null)
        TIMELINESS
        else  KuCache.getInstance().get<Any>(currentGame?.platform?.gameType + "_cypherTime").`object`.toString().toLong()
        val cypher = if (KuCache.getInstance().get<Any>(currentGame?.serviceID + "_cypher").`object` == null)
          ""
          else  KuCache.getInstance().get<Any>(currentGame?.serviceID + "_cypher").`object`.toString()

        if (isLobbyProtect) {
          if (!KuCache.getInstance().isSetWithdrawalSecretCode && (KuCache.getInstance().memberStatus in 1..3)) {
            val dialog = SimpleMessageDialog(context)
            dialog.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_sysInfo_no_protect_sec_msg1), false)
            dialog.setListener {
              goProtectPasswordFragment()
              dialog.dismiss()
            }
            dialog.show()
            dialog.setCanceledOnTouchOutside(false)
          } else {
            // A timestamp cached 10 minutes ago gives 600,000 ms, below 1,800,000, so the cached
            // cypher is verified. At 30 minutes or more the password dialog opens instead.
            if (System.currentTimeMillis() - cypher_time >= TIMELINESS) {
             showLobbyProtectCypherErrorDialog(StatusCode.SC1384)
            } else {
              currentGame?: return
              presenter.verifyLobbyProtectCypher(cypher, currentGame!!.platform.gameType, currentGame!!.subGameType)
            }
          }
        }
      }
    }
  }

  private fun goProtectPasswordFragment() {
    // The lobby is popped before SetProtectPasswordFragment is shown, with an empty user name and
    // the guide flag set.
    popFragmentWithList()
    val accountId: String = KuCache.getInstance().getAccountID()
    val userName = ""
    val cellphone = KuCache.getInstance().getCellPhone()
    val isGuideSetProtectPassword = true
    changeFragment(true, SetProtectPasswordFragment.newInstance(accountId, userName, cellphone, isGuideSetProtectPassword), "KU_INDEX_SET_PROTECT_PASSWORD")
  }

  /**
   * 更新首頁點數
   */
  fun updateDisplayPoint(balance: BigDecimal) {
    if (activity is MainActivityKt) {
      (activity as MainActivityKt).updateDisplayPoint("ApiGetBalanceForLobbyFragmentToUpdateTop", balance, false)
    }
  }

  /**
   * 获取当前点选 Tab 列表
   * @param mGame
   * @param tab
   */
  fun getCurrentTabData(mGame: Game, tab: String): GameLobbyTabItem {
    // The !! throws when no tab of mGame has this gameType, so tab must come from the same game's
    // tab list.
    return getTabsByGame(mGame).find { tab == it.gameType }!!
  }

  /**
   * 获取对应游戏点选 Tab 列表
   * @param mGame
   */
  fun getTabsByGame(mGame: Game): ArrayList<GameLobbyTabItem> {
    // Each entry pairs a label with the type and group codes that updateSelectType filters by.
    // Games without a branch get an empty list and no tab bar.
    val list = ArrayList<GameLobbyTabItem>()
    when (mGame) {
      Game.AP -> {
        list.add(GameLobbyTabItem(R.string.game_lobby_type_AP_chess, "1", arrayOf("1"), true))
        list.add(GameLobbyTabItem(R.string.game_lobby_type_AP_fish, "2", arrayOf("2")))
        list.add(GameLobbyTabItem(R.string.game_lobby_type_AP_slot, "3", arrayOf("3")))
      }
      Game.LC -> {
        list.add(GameLobbyTabItem(R.string.game_chess_sub_title_group_1, "1", arrayOf("1"), true))
        list.add(GameLobbyTabItem(R.string.game_chess_sub_title_group_3, "3", arrayOf("3")))
      }
      Game.KY -> {
        list.add(GameLobbyTabItem(R.string.game_chess_sub_title_group_1, "1", arrayOf("1"), true))
        list.add(GameLobbyTabItem(R.string.game_chess_sub_title_group_3, "3", arrayOf("3")))
      }
      Game.PG -> {
        list.add(GameLobbyTabItem(R.string.game_slot_title, "2", arrayOf("2"), true))
        list.add(GameLobbyTabItem(R.string.game_chess_sub_title_group_3, "3", arrayOf("1")))
      }
      Game.AGI -> {
        list.add(GameLobbyTabItem(R.string.game_lobby_type_AGI_AGI, "AGI", arrayOf("AGI", "BD"), true))
        list.add(GameLobbyTabItem(R.string.game_lobby_type_AGI_KA, "KA", arrayOf("KA")))
      }
      Game.JOKER -> {
        list.add(GameLobbyTabItem(R.string.game_slot_title2, "1", arrayOf("1"), true))
        list.add(GameLobbyTabItem(R.string.game_bingo_title, "2", arrayOf("2")))
        list.add(GameLobbyTabItem(R.string.game_fish_title, "3", arrayOf("3")))
      }
      Game.FTG -> {
        list.add(GameLobbyTabItem(R.string.game_slot_title, "1", arrayOf("1"), true))
        list.add(GameLobbyTabItem(R.string.game_desktop_title2, "2", arrayOf("2")))
        list.add(GameLobbyTabItem(R.string.game_lobby_fish_title2, "3", arrayOf("3")))
      }
      Game.CQNineEgame -> {
        list.add(GameLobbyTabItem(R.string.game_lobby_hot_title, "4", arrayOf("4", "3"), true))
        list.add(GameLobbyTabItem(R.string.game_lobby_fish_title, "2", arrayOf("2")))
      }
      Game.KA -> {
        list.add(GameLobbyTabItem(R.string.game_lobby_hot_title, "slots", arrayOf("slots", "other", "vpoker", "table"), true))
        list.add(GameLobbyTabItem(R.string.game_lobby_fish_title, "fish", arrayOf("fish")))
      }
      Game.PS -> {
        list.add(GameLobbyTabItem(R.string.game_lobby_hot_title, "1", arrayOf("1", "2", "4"), true))
        list.add(GameLobbyTabItem(R.string.game_lobby_fish_title, "3", arrayOf("3")))
      }
      Game.DS -> {
        list.add(GameLobbyTabItem(R.string.game_lobby_hot_title, "1", arrayOf("1", "4"), true))
        list.add(GameLobbyTabItem(R.string.game_lobby_fish_title, "3", arrayOf("3")))
      }
      Game.RK5 -> {
        list.add(GameLobbyTabItem(R.string.game_slot_title3, "1", arrayOf("1"), true))
        list.add(GameLobbyTabItem(R.string.game_arcade_title2, "2", arrayOf("3")))
        list.add(GameLobbyTabItem(R.string.game_lobby_fish_title, "3", arrayOf("2")))
      }
      else -> {}
    }
    return list
  }

  companion object {

    private var isTokenOK = false

    /**
     * This overload leaves isTokenOK at whatever value an earlier call stored.
     */
    @JvmStatic
    fun getInstance(game: Game?): GameLobbyFragment {
      val fragment = GameLobbyFragment()
      val bundle = Bundle()
      bundle.putParcelable("game", game)
      fragment.arguments = bundle
      return fragment
    }

    @JvmStatic
    fun getInstance(game: Game?, tokenStatus: Boolean): GameLobbyFragment {
      val fragment = GameLobbyFragment()
      val bundle = Bundle()
      bundle.putParcelable("game", game)
      isTokenOK = tokenStatus
      fragment.arguments = bundle
      return fragment
    }
  }

  /**
   * Passed around as ordinals, so the declaration order is part of the contract with
   * doCheckConfig's callers.
   */
  enum class CheckType {
    FIRST_TIME, GAME_CLICK, CYPHER
  }
}
