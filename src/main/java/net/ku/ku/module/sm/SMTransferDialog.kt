/*
 * Builds and drives a full-screen, non-cancelable dialog that moves points between the member's
 * main wallet and the CoolInLive game wallet, and also shows an anchor wallet balance. The outer
 * class builds a FastTransferDialogView, lays a hidden lock panel over its scroll content, and
 * hands the view's user actions to the inner Presenter. When the dialog is shown, the Presenter
 * chains jdeferred API calls: member-alive check, then main balance, then game account check, then
 * game balance and the transfer maintenance setting, with anchor balance requests issued along the
 * way. Error codes from these calls are first given to checkLogout, which ends the handler when it
 * matches, and results reach the UI through activityCall closures. KuCache holds the main balance
 * and the per-platform transfer maintenance flags these calls write.
 */
package net.ku.ku.module.sm

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView

import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckPlatformTransactionMaintainSettingEnableReq
import net.ku.ku.data.api.request.GetBalanceReq
import net.ku.ku.data.api.request.PlatformTransferReq
import net.ku.ku.data.api.request.TransferGamesAllPointToMainReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.fastTransfer.FastTransferDialogView
import net.ku.ku.util.window.InformationWindow
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode
import net.ku.ku.value.StatusCode.SC1002
import net.ku.ku.value.StatusCode.SC1201
import net.ku.ku.value.StatusCode.SC1206
import net.ku.ku.value.StatusCode.SC1207
import net.ku.ku.value.StatusCode.SC1211
import net.ku.ku.value.StatusCode.SC1216
import net.ku.ku.value.StatusCode.SC1217
import net.ku.ku.value.StatusCode.SC1222
import net.ku.ku.value.StatusCode.SC1223
import net.ku.ku.value.StatusCode.SC4008
import net.ku.ku.value.StatusCode.SC5999
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog

import org.jdeferred2.DonePipe
import org.jdeferred2.impl.DefaultDeferredManager

/**
 * Dialog host for one fixed game; initDialog must run before any other member because presenter,
 * fastTransView, logoutLockView and the tip popup are all lateinit and are assigned there.
 */
class SMTransferDialog : BaseSMTransferDialog() {
    private lateinit var presenter: Presenter
    internal lateinit var fastTransView: FastTransferDialogView // 快速轉帳Dialog View
    /**
     * Popup holding the free-point explanation, sized in initDialog to the transfer view's content
     * width minus padding on both sides.
     */
    private lateinit var freePointTipPopupWindow: InformationWindow
    /**
     * Tracked apart from the popup's own isShowing; if either is true, the next tip tap closes the
     * popup instead of opening it.
     */
    private var isFreePointTipShowing: Boolean = false
    internal lateinit var logoutLockView: View // 被強制登出
    /**
     * Every request the Presenter builds takes its platform gameType and subGameType from this
     * value.
     */
    internal val game = Game.CoolInLive

    override fun initDialog(activity: Activity) {
        // The presenter is created first so the view listeners set up below can reach it as soon
        // as they fire.
        presenter = Presenter(activity)
        val dialog = Dialog(activity, R.style.AppTheme_FullScreenDimDialog)
        // initFastTransView assigns fastTransView as a side effect, and the width calculation
        // below reads fastTransView.contentWidth, so this call must come first.
        dialog.setContentView(initFastTransView(activity))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnDismissListener { l.onDismiss() }
        this.dialog = dialog

        // Tip width is the content width less the padding on both sides, e.g. 1000 - 2 × 24 = 952
        // px.
        val width = fastTransView.contentWidth -
            activity.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_padding) * 2
        freePointTipPopupWindow = InformationWindow(activity, width, R.color.color_F54B6F, 1)
    }

    /**
     * 處理快速轉帳畫面 View 初始化
     */
    private fun initFastTransView(context: Context): FastTransferDialogView {
        // Anonymous subclass ties the view's visibility to the dialog: a change from any non-GONE
        // state to GONE dismisses the dialog, while repeated GONE calls leave it alone because the
        // current visibility is read before super updates it.
        fastTransView = object : FastTransferDialogView(context) {
            override fun setVisibility(visibility: Int) {
                if (visibility == View.GONE && fastTransView.visibility != View.GONE) {
                    this@SMTransferDialog.dialog.dismiss()
                }
                super.setVisibility(visibility)
            }
        }
        fastTransView.run {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // initLogoutLockView looks up nsvContent inside fastTransView, so it runs only after
            // the assignment above; the panel is added last and so draws on top of the content.
            addView(initLogoutLockView(context)) // 被強制登出
            setListener(object : FastTransferDialogView.OnFastTransferViewListener {
                /**
                 * 開始遊戲的 Action
                 */
                override fun onStartGame(eventId: Int, game: Game, balance: BigDecimal) {
                    // The loading dialog stays up until a response path ends it;
                    // dismissBaseTransferDialog also clears it.
                    KuDialogHelper.showLoadingDialog()
                    // Starting the game first sweeps all game points back to the main wallet; the
                    // balance argument is not used here.
                    presenter.transferGameAllPointToMain()
                }

                /**
                 * 快速轉帳送出 Action
                 */
                override fun onTransfer(eventId: Int, game: Game, amount: BigDecimal) {
                    KuDialogHelper.showLoadingDialog()
                    // Only the amount reaches the request; source and target platforms are fixed
                    // in transferGamePoint.
                    presenter.transferGamePoint(amount)
                }

                /**
                 * 顯示娛樂城錢包提示訊息
                 */
                override fun showFreePointTip(targetView: View) {
                    if (freePointTipPopupWindow.isShowing || isFreePointTipShowing) {
                        freePointTipPopupWindow.dismiss()
                        isFreePointTipShowing = false
                    } else {
                        // tvMessage may be absent from the popup layout, so the size change below
                        // runs only when the view is found.
                        val tvMessage = freePointTipPopupWindow.contentView
                            .findViewById<AppCompatTextView>(R.id.tvMessage)
                        tvMessage?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        val message = context.getString(R.string.fast_trans_free_point_info)
                        // Leading margin is read from the application context's resources, not the
                        // view context, to indent the message past the icon.
                        val leadingMargin = AppApplication.applicationContext.resources
                            .getDimensionPixelSize(R.dimen.ku_fast_tran_free_point_info_icon_margin_end)
                        freePointTipPopupWindow.showTip(targetView, message, leadingMargin, 0, 14)
                        isFreePointTipShowing = true
                    }
                }

                /**
                 * 取得主播錢包餘額
                 */
                override fun getAnchorBalance() {
                    presenter.getAnchorBalance()
                }

                /**
                 * 服務是否在黑名單
                 */
                override fun isServiceInBlack(game: Game): Boolean {
                    // The SM dialog never reports its game as blacklisted, whatever game is
                    // passed.
                    return false
                }
            })
            setBtnStartGameStyleChangeListener(SMTransferDialogInitFastTransViewClosure2x2(context))
            setTransactionNumberEnableChangeListener(SMTransferDialogInitFastTransViewClosure2x3(this))
        }
        return fastTransView
    }

    /**
     * 處理被強制登出畫面 View 初始化
     */
    private fun initLogoutLockView(context: Context): View {
        val layout = LinearLayout(context)
        // The panel copies the scroll view's four edges through RelativeLayout rules, so it covers
        // exactly the scrollable area; this only works while fastTransView lays out its children
        // as a RelativeLayout.
        val id = fastTransView.findViewById<NestedScrollView>(R.id.nsvContent).id
        layout.layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            addRule(RelativeLayout.ALIGN_START, id)
            addRule(RelativeLayout.ALIGN_END, id)
            addRule(RelativeLayout.ALIGN_TOP, id)
            addRule(RelativeLayout.ALIGN_BOTTOM, id)
            val titleHeight = context.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_title_height)
            // One dp from the system display metrics; at density 3 the top margin is titleHeight +
            // 3, e.g. 48 + 3 = 51 px, which keeps the title row uncovered.
            val newMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics
            ).toInt()
            setMargins(0, titleHeight + newMargin, 0, 0)
        }
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundResource(R.drawable.ts_dialog_color_fff_background)
        // A clickable, focusable panel takes the touches itself, so the transfer controls
        // underneath cannot be used while it is visible.
        layout.isClickable = true
        layout.isFocusable = true
        layout.isFocusableInTouchMode = true
        layout.gravity = Gravity.CENTER
        val width = fastTransView.contentWidth -
            context.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_padding) * 2
        layout.addView(ImageView(context).apply {
            // Icon is a square at 20% of the usable width, e.g. 952 × 0.2 = 190 px; the message
            // below is 90% wide, i.e. 856 px.
            val imageSize = (width * 0.2).toInt()
            layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.ic_icon_maintain_w)
        })
        layout.addView(TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams((width * 0.9).toInt(), WRAP_CONTENT)
            val newMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
            ).toInt()
            (layoutParams as LinearLayout.LayoutParams).setMargins(0, newMargin, 0, 0)
            // Text size comes from an integer resource and is set in the TextView default unit
            // (sp).
            textSize =
                context.resources.getInteger(R.integer.faster_tran_btn_text_size).toFloat()
            gravity = Gravity.CENTER
            text = context.getString(R.string.fast_trans_dialog_multi_login)
            setTextColor(Color.BLACK)
            setLineSpacing(0f, 1.2f)
        })
        // Starts hidden; showFastTransView hides it again after each successful load.
        layout.visibility = View.GONE
        logoutLockView = layout
        return layout
    }

    override fun showBaseTransferDialog() {
        // The transfer button is disabled and the view shows a zero balance with no game error
        // until the Presenter chain fills in real values.
        fastTransView.changeFastTransferBtnStatus(false)
        fastTransView.showFastTransDialogView(game, BigDecimal.ZERO, null, true, true)
        // The dialog must be showing before the requests start, because showFastTransView only
        // redraws while dialog.isShowing.
        dialog.show()
        presenter.showTransferDialog()
    }

    override fun dismissBaseTransferDialog() {
        dialog.dismiss()
        // Clearing the flag along with the popup makes the next tip tap open it rather than close
        // it.
        freePointTipPopupWindow.dismiss()
        isFreePointTipShowing = false
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * 設定主錢包餘額
     */
    internal fun setMainBalance(balance: BigDecimal) {
        // The text is only set when tvMainDeposit exists, but the view's own main-point state is
        // always updated.
        val mainBalance = fastTransView.findViewById<TextView>(R.id.tvMainDeposit)
        mainBalance?.text = Constant.decimalFormat(balance)
        fastTransView.setMainPointBySM(balance)
    }

    /**
     * 成功取得 api 資訊
     */
    internal fun showFastTransView(anchorBalance: BigDecimal, gameError: StatusCode?) {
        // The lock panel is hidden on every call, but the content is redrawn only while the dialog
        // is open, so a late response after dismissal changes nothing visible.
        logoutLockView.visibility = View.GONE
        if (dialog.isShowing) {
            fastTransView.showFastTransDialogView(game, anchorBalance, gameError, true, false)
        }
    }

    /**
     * 更新轉帳維護資訊
     */
    internal fun updateTransferMaintain(transFailEventID: Int) {
        fastTransView.updateTransferMaintain(transFailEventID)
    }

    /**
     * Holds all API traffic for the dialog; each handler ends either in checkLogout, a message
     * dialog, or an activityCall closure that works on the outer dialog.
     */
    inner class Presenter constructor(activity: Activity) :
            ActivityPresenter<Activity>(activity) {
        internal val baseModel: BaseModel by lazy(SMTransferDialogPresenterBaseModelClosure2)
        internal val baseModel4TP: BaseModel by lazy(SMTransferDialogPresenterBaseModel4TPClosure2)
        /**
         * Built eagerly when the Presenter is constructed, which forces both lazy base models to
         * resolve at that point.
         */
        private val apiAuthorize = BasePresenter.ApiAuthorize(
                baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)
        private val apiGame: BasePresenter.ApiGame by lazy(SMTransferDialogPresenterApiGameClosure2(this))
        private val apiMember: BasePresenter.ApiMemberInfo by lazy(SMTransferDialogPresenterApiMemberClosure2(this))
        private val apiPlatformTransfer: BasePresenter.ApiPlatformTransfer by lazy(SMTransferDialogPresenterApiPlatformTransferClosure2(this))
        private val deferredManager: DefaultDeferredManager by lazy(SMTransferDialogPresenterDeferredManagerClosure2)

        fun showTransferDialog() {
            // Any non-logout outcome, including a null error, an unknown code or a non-logout
            // code, continues to the main-balance request; only transport failures go to
            // onTaskFailure.
            apiAuthorize.ApiMemberIsAlive()
                .done { errorResult ->
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        if (status != null) {
                            if (checkLogout(status)) {
                                return@done
                            }
                        }
                    }
                    getMemberBalanceInfo()
                }
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiMemberIsAlive, failCode, activity())
                }
        }

        private fun getMemberBalanceInfo() {
            apiMember.ApiGetMemberBalanceInfo()
                .done { results ->
                    getAnchorBalance()
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        // A null status (code not in StatusCode) is treated like a non-logout
                        // error: SC1211 also runs its closure, and the game account check still
                        // starts.
                        if (status == null || !checkLogout(status)) {
                            if (SC1211 == status) {
                                activityCall(SMTransferDialogPresenterGetMemberBalanceInfoClosure1x1x1x1(this@SMTransferDialog))
                            }
                            checkAccount()
                        }
                    }
                    // A missing body ends the flow here. The cast below assumes the body's data is
                    // a GetBalanceResp.
                    val balanceInfoResp = results.second ?: return@done
                    checkAccount()
                    // The main balance is cached before the UI closure runs, so the cache is
                    // already current when the dialog reads it.
                    KuCache.getInstance().setMainAccountBalance((balanceInfoResp.data as GetBalanceResp).balanceAmount)
                    activityCall(SMTransferDialogPresenterGetMemberBalanceInfoClosure1x2x1(this@SMTransferDialog, balanceInfoResp))
                }
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetMemberBalanceInfo, failCode, activity())
                }
        }

        private fun checkAccount() {
            // The same request object is later passed to getGameBalance, so both calls always
            // query the same gameType/subGameType pair.
            val req = GetBalanceReq(game.platform.gameType, game.subGameType)
            apiGame.ApiCheckAccount(req)
                .done { results ->
                    getAnchorBalance()
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        if (status != null) {
                            if (checkLogout(status)) {
                                return@done
                            }
                        }
                        // Non-logout errors, including an unknown code passed as null, go to the
                        // UI closure; the chain then continues only if a body is also present.
                        activityCall(SMTransferDialogPresenterCheckAccountClosure1x1x1(this@SMTransferDialog, status))
                    }
                    results.second ?: return@done
                    getGameBalance(req)
                }
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiCheckAccount, failCode, activity())
                }
        }

        private fun getGameBalance(req: GetBalanceReq) {
            apiGame.ApiGetBalance(req)
                .done { results ->
                    val balance = AtomicReference<BigDecimal?>(BigDecimal.ZERO)
                    val failCode = AtomicReference<StatusCode?>()
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        if (status == null || !checkLogout(status)) {
                            when (status) {
                                // Only these four codes reach the UI as a game error, and only
                                // when they are not logout statuses; any other error leaves
                                // failCode null.
                                SC1216, SC1217, SC4008, SC5999 ->
                                    failCode.set(status)
                                else -> {
                                    // do nothing
                                }
                            }
                        }
                    }
                    val balanceInfoResp = results.second
                    if (balanceInfoResp != null) {
                        // The maintenance check starts only when a balance body exists, and runs
                        // alongside the closure below rather than before it.
                        checkPlatformTransactionMaintainSettingEnable()
                        balance.set((balanceInfoResp.data as GetBalanceResp).balanceAmount)
                    }
                    activityCall(SMTransferDialogPresenterGetGameBalanceClosure1x3(this@SMTransferDialog, balance, failCode))
                }
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetBalance, failCode, activity())
                }
        }

        private fun checkPlatformTransactionMaintainSettingEnable() {
            val req = CheckPlatformTransactionMaintainSettingEnableReq(game.platform.gameType)
            apiGame.ApiCheckPlatformTransactionMaintainSettingEnable(req)
                .done { results ->
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        // Errors, apart from logout ones, mark this platform's transfers as under
                        // maintenance and update the view; a body marks it as not under
                        // maintenance, and since the body is checked second it wins if both are
                        // present.
                        if (status == null || !checkLogout(status)) {
                            KuCache.getInstance().setPlatformTransferMaintainEnableMap(
                                game.platform.gameType, true)
                            activityCall(SMTransferDialogPresenterCheckPlatformTransactionMaintainSettingEnableClosure1x1x1(this@SMTransferDialog))
                        }
                    }
                    val platformTransactionMaintainSettingEnable = results.second
                    if (platformTransactionMaintainSettingEnable != null) {
                        KuCache.getInstance().setPlatformTransferMaintainEnableMap(
                            game.platform.gameType, false)
                    }
                }
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiCheckPlatformTransactionMaintainSettingEnable, failCode, activity())
                    // On transport failure the view is still updated after the generic failure
                    // handling.
                    activityCall(SMTransferDialogPresenterCheckPlatformTransactionMaintainSettingEnableClosure2x1(this@SMTransferDialog))
                }
        }

        /**
         * Refreshes both balances in parallel; each response is piped into a new promise carrying
         * whatever error remains after filtering, and the final closure runs only after
         * deferredManager reports both piped promises done.
         */
        fun getBalance() {
            val gameBalance = AtomicReference<BigDecimal?>(BigDecimal.ZERO)
            val gameError = AtomicReference<StatusCode?>()
            val balanceDeferred = apiMember.ApiGetMemberBalanceInfo()
                .then(DonePipe<Pair<ErrorResp, DataResp<GetBalanceResp>>, ErrorResp, Throwable, Void> { results ->
                    var errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        // SC1211 zeroes the shown main balance directly (not through activityCall)
                        // and clears the error, so it does not block the combined result.
                        if (status == StatusCode.SC1211) {
                            setMainBalance(BigDecimal.ZERO)
                            errorResult = null
                        } else if (status != null && checkLogout(status)) {
                            errorResult = null
                        }
                    }
                    val balanceInfoResp = results.second
                    if (balanceInfoResp != null) {
                        KuCache.getInstance().setMainAccountBalance(balanceInfoResp.data.balanceAmount)
                        activityCall(SMTransferDialogPresenterGetBalanceMainClosure1x1x1(this@SMTransferDialog, balanceInfoResp))
                    }
                    // The promise outcome depends only on the filtered error; a null here stands
                    // for an error that has been handled.
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(errorResult)
                })
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetMemberBalanceInfo, failCode, activity())
                }
            val gameBalanceDeferred = apiGame.ApiGetBalance(GetBalanceReq(game.platform.gameType, game.subGameType))
                .then(DonePipe<Pair<ErrorResp, DataResp<GetBalanceResp>>, ErrorResp, Throwable, Void> { results ->
                    var errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        when (status) {
                            // SC1206 and SC1207 are ignored; the four maintenance/failure codes
                            // are saved into gameError and cleared so the UI can show them without
                            // failing the pipe.
                            SC1206, SC1207 ->
                                errorResult = null
                            SC1216, SC1217, SC4008, SC5999 -> {
                                gameError.set(status)
                                errorResult = null
                            }
                            else -> {
                                if (status != null && checkLogout(status)) {
                                    errorResult = null
                                }
                            }
                        }
                    }
                    val balanceInfoResp = results.second
                    if (balanceInfoResp != null) {
                        gameBalance.set(balanceInfoResp.data.balanceAmount)
                    }
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(errorResult)
                })
                .fail { failCode ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetBalance, failCode, activity())
                }
            // The closure gets the holders, not their values, so it reads whatever both pipes have
            // written by the time it runs.
            deferredManager.`when`(listOf(balanceDeferred, gameBalanceDeferred))
                .done { activityCall(SMTransferDialogPresenterGetBalanceClosure1x1(this@SMTransferDialog, gameBalance, gameError)) }
        }

        /**
         * 取得主播錢包餘額
         */
        fun getAnchorBalance() {
            // Failures are ignored silently, and any non-logout result, error included, is passed
            // whole to the closure.
            apiGame.ApiGetAnchorBalance()
                .done { results ->
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        if (status != null) {
                            if (checkLogout(status)) {
                                return@done
                            }
                        }
                    }
                    activityCall(SMTransferDialogPresenterGetAnchorBalanceClosure1x2(this@SMTransferDialog, results))
                }
                .fail { }
        }

        fun transferGamePoint(amount: BigDecimal) {
            // Moves the amount from the Member platform to this game's platform.
            val req = PlatformTransferReq(Platform.Member.gameType, game.platform.gameType, amount)
            apiPlatformTransfer.ApiTransferGamePoint(req)
                .done { results ->
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        if (status != null) {
                            if (checkLogout(status)) {
                                return@done
                            }
                        }
                        when (status) {
                            // SC1002 shows a fixed failure text, the three codes below show the
                            // server's message, and every other code runs the failure closure
                            // before showing the server message if it has one.
                            SC1002 -> showMsg(
                                AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trains_fail),
                                activity(),
                                run = SMTransferDialogPresenterTransferGamePointClosure1x1x1(this)
                            )
                            SC1222, SC1201, SC1223 -> showMsg(
                                errorResult.error.message,
                                activity(),
                                run = SMTransferDialogPresenterTransferGamePointClosure1x1x2(this@SMTransferDialog)
                            )
                            else -> {
                                activityCall(SMTransferDialogPresenterTransferGamePointClosure1x1x3(this@SMTransferDialog))
                                val message = errorResult.error.message ?: return@done
                                showMsg(message, activity())
                            }
                        }
                    }
                    // Even after an error branch, a body present in the same result is treated as
                    // success: maintenance is cleared for the platform and the success closure
                    // runs.
                    results.second ?: return@done
                    KuCache.getInstance().setPlatformTransferMaintainEnableMap(
                        game.platform.gameType, false)
                    activityCall(SMTransferDialogPresenterTransferGamePointClosure1x2x1(this, this@SMTransferDialog))
                }
                .fail { failCode ->
                    activityCall(SMTransferDialogPresenterTransferGamePointClosure2x1(this@SMTransferDialog, failCode))
                }
        }

        /**
         * 全部轉到主錢包
         */
        fun transferGameAllPointToMain() {
            // Sweeps all points for this game and subGame back to the main wallet, the step
            // onStartGame waits on.
            val req = TransferGamesAllPointToMainReq(game.platform.gameType, game.subGameType)
            apiPlatformTransfer.ApiTransferGameAllPointToMain(req)
                .done { results ->
                    val errorResult = results.first
                    if (errorResult != null) {
                        val status = StatusCode.getEnum(errorResult.error.code)
                        if (status != null) {
                            if (checkLogout(status)) {
                                return@done
                            }
                        }
                        // For SC1002 the server's text is kept only when it equals the local "all
                        // to main is zero" string; any other text, e.g. a generic server error, is
                        // replaced with the local transfer-failed string.
                        if (SC1002 == status) {
                            var message = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_game_all_to_main_is_zero)
                            if (errorResult.error.message != message) {
                                message = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trains_fail)
                            }
                            showMsg(message, activity(), run = SMTransferDialogPresenterTransferGameAllPointToMainClosure1x1x1(this))
                        } else {
                            activityCall(SMTransferDialogPresenterTransferGameAllPointToMainClosure1x1x2(this@SMTransferDialog))
                            val message = errorResult.error.message ?: return@done
                            showMsg(message, activity())
                        }
                    }
                    // As in transferGamePoint, a body clears the platform's maintenance flag and
                    // runs the success closure even if an error was handled above.
                    results.second ?: return@done
                    KuCache.getInstance().setPlatformTransferMaintainEnableMap(
                        game.platform.gameType, false)
                    activityCall(SMTransferDialogPresenterTransferGameAllPointToMainClosure1x2x1(this, this@SMTransferDialog))
                }
                .fail { failCode ->
                    activityCall(SMTransferDialogPresenterTransferGameAllPointToMainClosure2x1(this@SMTransferDialog, failCode))
                }
        }

        private fun checkLogout(status: StatusCode): Boolean {
            // Matching is by enum position, so inserting or reordering StatusCode constants
            // changes which codes force logout here.
            when (status.ordinal) {
                20,
                152, 153, 154, 155, 156, 157, 158,
                160, 162, 164 -> {
                    // A match runs the logout closure and returns true; callers then stop handling
                    // that response.
                    activityCall(SMTransferDialogPresenterCheckLogoutClosure(this@SMTransferDialog))
                    return true
                }
                else -> {
                    return false
                }
            }
        }

        /**
         * Both message helpers hand the text to KuDialogHelper.showAndBlock; canTouchOutside
         * defaults to false and run is optional, and the two differ only in which closure type
         * wraps these arguments.
         */
        private fun showMsg(
            message: String,
            activity: Activity?,
            canTouchOutside: Boolean = false,
            run: (() -> Unit)? = null
        ) = KuDialogHelper.showAndBlock(DialogMessage(activity, message), SMTransferDialogPresenterShowMsgClosure(canTouchOutside, run))

        fun showSuccessMsg(
            message: String,
            activity: Activity?,
            canTouchOutside: Boolean = false,
            run: (() -> Unit)? = null
        ) = KuDialogHelper.showAndBlock(DialogMessage(activity, message), SMTransferDialogPresenterShowSuccessMsgClosure(canTouchOutside, run))

    }
}
