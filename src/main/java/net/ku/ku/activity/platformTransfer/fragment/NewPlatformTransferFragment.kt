/*
 * Runs a three-tab screen for moving points between game platforms, with tabs for transfer,
 * transfer record and transfer setting. Each tab is drawn by its own view class, placed alone
 * inside one frame. The page key in the arguments picks the first tab. Each changePage call swaps
 * the child view, restyles the tab strip and sends three presenter requests. Public callbacks then
 * reach the current child view through an `as?` cast, so calls meant for a tab that is not showing
 * do nothing. selectIndex, oldSelectIndex, isMaintain and messageShow carry state between the
 * lifecycle methods, the tab clicks and the dialogs.
 */
package net.ku.ku.activity.platformTransfer.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.math.BigDecimal
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.platformTransfer.NewPlatformTransferFragmentPresenter
import net.ku.ku.activity.platformTransfer.view.PlatformTransferMainView
import net.ku.ku.activity.platformTransfer.view.PlatformTransferRecordView
import net.ku.ku.activity.platformTransfer.view.PlatformTransferSettingView
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.data.api.response.TransactionLogResp
import net.ku.ku.data.api.response.TransferGamesListResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.Constant
import net.ku.ku.value.StatusCode

/**
 * Argument key for the starting tab; onCreateView and getInstance use the same "page" literal
 * rather than this constant.
 */
const val PAGE = "page"

/**
 * 轉點主容器
 */
class NewPlatformTransferFragment : BaseFragment(), View.OnClickListener {
    private var flMainView: FrameLayout? = null

    private var tvPlatformTransfer: TextView? = null
    private var tvSetting: TextView? = null
    private var tvHistory: TextView? = null

    private var vPlatformTransfer: View? = null
    private var vSetting: View? = null
    private var vHistory: View? = null

    /**
     * The child view now in flMainView. changePage always sets it together with selectIndex, so
     * later casts can trust selectIndex to tell its type; it is null when no context was present.
     */
    private var mainView: View? = null
    private lateinit var selectIndex: String
    /**
     * Tab shown before the most recent tab click, used by the maintenance dialog to send the user
     * back there.
     */
    private lateinit var oldSelectIndex: String
    private var typeface: Typeface? = null

    /**
     * Set once the timeout dialog has appeared, so showMessage shows it at most once until
     * onActivityCreated clears the flag.
     */
    private var messageShow = false

    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Set when the switch response disables transfer; while true, showMessage stays silent so no
     * timeout dialog stacks over the maintenance dialog.
     */
    private var isMaintain = false

    private val presenter: NewPlatformTransferFragmentPresenter = NewPlatformTransferFragmentPresenter(this)

    private val fragmentPresenterDelegates = initLifecycleDelegates(
        //各自類別Presenter
        presenter
    )

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    interface OnFragmentInteractionListener {
        /* Player轉點後更新點數 */
        fun getMemberBalanceInfo(newBalance: BigDecimal)

        /* 更新帳戶餘額 & Player視窗 */
        fun refreshBalanceWindow(gameType: String, subGameType: String, data: GetBalanceResp?, error: ErrorResp?)

        /* 更新最下方FooterBar顯示 */
        fun updateFooterBar(resp: GetCompetenceAppConfigResp?)
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching fails with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        typeface = Typeface.createFromAsset(context?.assets, "helvetica bold.ttf")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mainView = inflater.inflate(R.layout.fragment_new_platform_transfer, container, false)
        val index = arguments?.getString("page")

        // Only the three known keys assign selectIndex. getInstance must therefore get one of
        // them, because a missing or other key leaves the lateinit unset and the read on the next
        // line throws.
        when (index) {
            "KU_INDEX_TRANSFER" -> selectIndex = "KU_INDEX_TRANSFER"
            "KU_INDEX_TRANSFER_RECORD" -> selectIndex = "KU_INDEX_TRANSFER_RECORD"
            "KU_INDEX_TRANSFER_SETTING" -> selectIndex = "KU_INDEX_TRANSFER_SETTING"
        }

        oldSelectIndex = selectIndex

        initView(mainView)

        return mainView
    }

    private fun initView(mainView: View) {
        vPlatformTransfer = mainView.findViewById(R.id.vPlatformTransfer)
        vSetting = mainView.findViewById(R.id.vSetting)
        vHistory = mainView.findViewById(R.id.vHistory)

        tvPlatformTransfer = mainView.findViewById(R.id.tvPlatformTransfer)
        tvHistory = mainView.findViewById(R.id.tvHistory)
        tvSetting = mainView.findViewById(R.id.tvSetting)
        flMainView = mainView.findViewById(R.id.flMainView)

        vPlatformTransfer?.setOnClickListener(this)
        vSetting?.setOnClickListener(this)
        vHistory?.setOnClickListener(this)

        tvSetting?.maxLines = 2
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        isMaintain = false
        messageShow = false

        // The first page build is queued under this class rather than run at once, and
        // onDestroyView removes the queue for the same class. The flags are reset first, so each
        // new activity can show the timeout and maintenance dialogs again.
        KuAppStateUtilKt.getInstance().addQueue({ changePage(selectIndex) }, javaClass, "onActivityCreated")
    }

    /**
     * Builds the tab for type and sends the data requests for it. With no argument it rebuilds the
     * current tab.
     */
    fun changePage(type: String = selectIndex) {
        // Must run before mainView is replaced, because dismissPopWindow finds the setting view's
        // popup through the old mainView.
        dismissPopWindow()
        selectIndex = type
        mainView = null

        mainView = when (selectIndex) {
            "KU_INDEX_TRANSFER" -> {
                // Only the transfer tab shows a loading dialog here; the dialog-showing callbacks
                // below dismiss it.
                KuDialogHelper.showLoadingDialog()
                changeTab(tvPlatformTransfer)
                context?.let {
                    if (it is MainActivityKt) {
                        it.updateSearchTitle(View.GONE)
                    }
                    PlatformTransferMainView(it, activity, presenter, mListener)
                }
            }
            "KU_INDEX_TRANSFER_RECORD" -> {
                changeTab(tvHistory)
                context?.let {
                    if (it is MainActivityKt) {
                        // The record tab is the only one that shows the activity's search title,
                        // which showRecordSearchDialog uses.
                        it.updateSearchTitle(View.VISIBLE)
                    }
                    PlatformTransferRecordView(it, activity, presenter)
                }
            }
            "KU_INDEX_TRANSFER_SETTING" -> {
                changeTab(tvSetting)
                context?.let {
                    if (it is MainActivityKt) {
                        it.updateSearchTitle(View.GONE)
                    }
                    PlatformTransferSettingView(it, presenter)
                }
            }
            else -> {
                null
            }
        }

        // Clearing first keeps a single child in the frame; when context was null the frame is
        // just left empty.
        flMainView?.removeAllViews()
        mainView?.let { flMainView?.addView(it) }

        reloadData()
    }

    /**
     * Sends the switch, account-setting and main-setting requests together. The switch result
     * decides, in getMemberPlatformTransferSwitch, which tab-specific list to request next.
     */
    fun reloadData() {
        presenter.getMemberPlatformTransferSwitch()
        presenter.getPlatformTransferSettingByGameAccountID()
        presenter.getPlatformTransferMainSetting()
    }

    fun reload() {
        reloadData()

        reloadFinish()
    }

    /**
     * Resets all three tabs to white with black text, then highlights only the given one; a null
     * argument leaves every tab unselected.
     */
    private fun changeTab(textView: TextView?) {
        tvPlatformTransfer?.setBackgroundResource(R.color.colorWhite)
        tvPlatformTransfer?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvHistory?.setBackgroundResource(R.color.colorWhite)
        tvHistory?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        tvSetting?.setBackgroundResource(R.color.colorWhite)
        tvSetting?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        textView?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_648FB2))
        textView?.setBackgroundResource(R.drawable.btn_transfer_type_selected)
    }

    /**
     * Reapplies the action bar title and search title visibility on every resume, as both belong
     * to the host activity and can change while away. Nothing happens if baseListener is null.
     */
    override fun onResume() {
        super.onResume()
        baseListener?.apply {
            updateActionBar(R.string.platform_trans_main_title)
            if (selectIndex == "KU_INDEX_TRANSFER_RECORD") {
                // 轉點紀錄
                val mainActivity = (context as? MainActivityKt)
                mainActivity?.updateSearchTitle(View.VISIBLE)
            } else {
                val mainActivity = (context as? MainActivityKt)
                mainActivity?.updateSearchTitle(View.GONE)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        dismissPopWindow()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        KuAppStateUtilKt.getInstance().removeQueue(javaClass)

        if (mainView != null) {
            // Only the transfer and record views are torn down. The cast type follows selectIndex,
            // which changePage keeps in step with mainView.
            if (selectIndex == "KU_INDEX_TRANSFER") {
                (mainView as PlatformTransferMainView).destroyView()
            } else if (selectIndex == "KU_INDEX_TRANSFER_RECORD") {
                (mainView as PlatformTransferRecordView).destroyView()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Tapping the tab already shown does nothing. Otherwise the current tab is saved in
     * oldSelectIndex before switching, so a maintenance dialog can return to it.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.vPlatformTransfer -> {
                if (selectIndex == "KU_INDEX_TRANSFER_SETTING" || selectIndex == "KU_INDEX_TRANSFER_RECORD") {
                    oldSelectIndex = selectIndex
                    changePage(type = "KU_INDEX_TRANSFER")
                }
            }

            R.id.vSetting -> {
                if (selectIndex == "KU_INDEX_TRANSFER" || selectIndex == "KU_INDEX_TRANSFER_RECORD") {
                    oldSelectIndex = selectIndex
                    changePage(type = "KU_INDEX_TRANSFER_SETTING")
                }
            }

            R.id.vHistory -> {
                if (selectIndex == "KU_INDEX_TRANSFER" || selectIndex == "KU_INDEX_TRANSFER_SETTING") {
                    oldSelectIndex = selectIndex
                    changePage(type = "KU_INDEX_TRANSFER_RECORD")
                }
            }
        }
    }

    //show message when maintain. pop fragment when click submit
    fun platformMaintain(message: String?) {
        // On confirm, the dialog leaves this screen. The loading dialog is closed just before
        // showing, so the two do not overlap.
        val dialog = SimpleMessageDialog(context)
        dialog?.apply {
            setDialogValue(message, true)
            setListener {
                popFragmentWithList()
                dismiss()
            }
            KuDialogHelper.dismissLoadingDialog()
            show()
        }
    }

    /**
     * A null error, an unknown code or SC1002 gives the generic timeout dialog; every other known
     * code is passed to KuHelper.onApiStatusCode.
     */
    fun getDataError(errorResp: ErrorResp?) {
        KuDialogHelper.dismissLoadingDialog()

        if (errorResp == null) {
            showMessage()
            return
        }

        when (StatusCode.getEnum(errorResp.error.code)) {
            null -> {
                showMessage()
            }
            StatusCode.SC1002 -> {
                showMessage()
            }
            else -> KuHelper.onApiStatusCode(errorResp)
        }
    }

    /**
     * Shows the timeout dialog at most once and never during maintenance. Its confirm leaves the
     * page and refreshes the footer bar from the cached app config.
     */
    private fun showMessage() {
        if (!messageShow) {
            if (!isMaintain) {
                val dialog = SimpleMessageDialog(context)
                dialog.setListener {
                    dialog.dismiss()

                    // 回到上一頁
                    popFragmentWithList()

                    // 更新最下方FooterBar顯示
                    mListener?.updateFooterBar(KuCache.getInstance().getCompetenceAppConfigResp())
                }
                dialog.apply {
                    setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_api_timeout), true)
                    show()
                }
                messageShow = true
            }
        }
    }

    /**
     * Acts on the transfer switch for the current tab. The footer bar is refreshed whatever the
     * tab.
     */
    fun getMemberPlatformTransferSwitch(resp: GetMemberPlatfromTransferSwitchResp) {
        Constant.LOGGER.debug("selectIndex:$selectIndex，oldSelectIndex:$oldSelectIndex")

        // 更新最下方FooterBar顯示
        mListener?.updateFooterBar(KuCache.getInstance().getCompetenceAppConfigResp())

        // Maintenance only matters on the transfer tab. Any isEnable other than "TRUE", ignoring
        // case ("true" passes, "false" or "" fail), blocks the page.
        if (selectIndex == "KU_INDEX_TRANSFER") {
            // 檢查會員轉點功能是否維護
            if (resp.isEnable.uppercase(Locale.getDefault()) != "TRUE") {
                // Stays true until the next onActivityCreated, so later timeout messages are
                // suppressed even after moving to another tab.
                isMaintain = true
                KuDialogHelper.showAndBlock(DialogMessage(this, R.string.main_platfromTransfe_tip_message)) {
                    SimpleMessageDialog(it).apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        setListener {
                            // If the user opened the screen straight on the transfer tab, there is
                            // no earlier tab, so the page is left. Example: from record, tapping
                            // transfer sets oldSelectIndex to record, and confirming returns
                            // there.
                            if (oldSelectIndex == "KU_INDEX_TRANSFER") {
                                // 回到上一頁
                                popFragmentWithList()
                            } else {
                                // 回到之前轉點頁面
                                changePage(oldSelectIndex)
                            }
                        }
                    }
                }
                // Returning here skips the games-status request below, so the blocked transfer tab
                // loads no list.
                return

            }
        }

        // The setting tab needs no follow-up request; its data comes from the requests in
        // reloadData.
        if (selectIndex == "KU_INDEX_TRANSFER") {
            presenter.getPlatformTransferGamesStatusAndEntrance(PlatformTransferMainView.updateListClearTxt)
        } else if (selectIndex == "KU_INDEX_TRANSFER_RECORD") {
            presenter.getPlatformTransferRecordsGamesList()
        }
    }

    /**
     * Confirm rebuilds the current tab from scratch. checkRlSubmit runs at once, without waiting
     * for the dialog.
     */
    fun showMessageAndReload(msg: String?) {
        KuDialogHelper.dismissLoadingDialog()
        SimpleMessageDialog(context).let { dialog ->
            dialog.setDialogValue(msg, true)
            dialog.setListener {
                changePage()
                dialog.dismiss()
            }
            dialog.show()
        }
        (mainView as? PlatformTransferMainView)?.checkRlSubmit()
    }

    /**
     * The success dialog appears only when the message equals "success" ignoring case. The
     * transfer view is updated with the amounts even when the response is null.
     */
    fun updateTransactionResult(platformTransferResp: PlatformTransferResp?, fromGameType: String, toGameType: String, transferAmount: BigDecimal) {
        KuDialogHelper.dismissLoadingDialog()
        platformTransferResp?.message?.lowercase(Locale.getDefault())?.let {
            if (it == "success")
                KuDialogHelper.showAndBlock(DialogMessage(this, R.string.fast_trans_dialog_trans_success))
        }
        (mainView as? PlatformTransferMainView)?.updateTransactionResult(fromGameType, toGameType, transferAmount)
    }

    /**
     * This method and the ones after it forward only when the matching child view is showing;
     * otherwise the call is dropped without notice.
     */
    fun updateServiceStatus(className: String?, isSuccess: Boolean, trans: PlatformTransferMainView.TransferAccount) {
        (mainView as? PlatformTransferMainView)?.updateServiceStatus(className, isSuccess, trans)
    }

    fun updateBalanceError(gameType: String, index: Int) {
        (mainView as? PlatformTransferMainView)?.updateBalanceError(gameType, index)
    }

    fun updateBalanceForItem(data: GetBalanceResp, tvService: TextView, tvBalance: TextView, index: Int, trans: PlatformTransferMainView.TransferAccount) {
        (mainView as? PlatformTransferMainView)?.updateBalanceForItem(data, tvService, tvBalance, index, trans)
    }

    fun showErrorMessage(errorMessage: String?) {
        (mainView as? PlatformTransferMainView)?.showErrorMessage(errorMessage)
    }

    /**
     * A null message does nothing at all. Otherwise the transfer view is reset only after the user
     * confirms the dialog.
     */
    fun showErrorMessageAndChangePage(errorMessage: String?) {
        errorMessage?.let {
            KuDialogHelper.showAndBlock(DialogMessage(this, it)) {
                SimpleMessageDialog(it).apply {
                    setListener {
                        (mainView as? PlatformTransferMainView)?.updateTransactionResultForAll()
                    }
                }
            }
        }
    }

    /**
     * Uses the server message when it is non-empty, else the local all-back-to-main success text.
     * The view is reset without waiting for confirmation.
     */
    fun updateTransactionResultForAll(platformTransferResp: PlatformTransferResp?) {
        KuDialogHelper.dismissLoadingDialog()
        KuDialogHelper.showAndBlock(DialogMessage(this, platformTransferResp?.message?.takeIf { it.isNotEmpty() }
            ?: AppApplication.applicationContext.getString(R.string.platform_trnas_all_back_to_main_success)))
        (mainView as? PlatformTransferMainView)?.updateTransactionResultForAll()
    }

    fun updateMemberBalance(getBalanceResp: GetBalanceResp?, updateServiceList: Boolean = false) {
        (mainView as? PlatformTransferMainView)?.updateMemberBalance(getBalanceResp, updateServiceList)
    }

    /**
     * The default of onlyUpdateInOut applies when callers pass no status; the page's own request
     * uses updateListClearTxt.
     */
    fun getPlatformTransferGamesStatusAndEntrance(status: Int = PlatformTransferMainView.onlyUpdateInOut) {
        KuDialogHelper.dismissLoadingDialog()
        (mainView as? PlatformTransferMainView)?.getPlatformTransferGamesStatusAndEntrance(status)
    }

    fun updateBalance(getBalanceResp: GetBalanceResp?, index: Int) {
        (mainView as? PlatformTransferMainView)?.updateBalance(getBalanceResp, index)
    }

    /**
     * Goes straight to the host activity, so it works whatever tab is shown, until onDetach clears
     * the listener.
     */
    fun refreshBalanceWindow(gameType: String, subGameType: String, data: GetBalanceResp?, error: ErrorResp?) {
        mListener?.refreshBalanceWindow(gameType, subGameType, data, error)
    }

    fun updateSetting(isCheck: Boolean) {
        (mainView as? PlatformTransferSettingView)?.updateSetting(isCheck)
    }

    /**
     * errorMsg is only logged; a null response is still passed to the record view.
     */
    fun updateTransactionLogList(transactionLogResp: TransactionLogResp?, errorMsg: String?) {
        Constant.LOGGER.debug("errorMsg :$errorMsg")
        (mainView as? PlatformTransferRecordView)?.updateTransactionLogList(transactionLogResp)
    }

    /**
     * A null list returns early, leaving the record view as it was.
     */
    fun updateTransferRecordsGamesList(transferGamesListResp: List<TransferGamesListResp>?) {
        (mainView as? PlatformTransferRecordView)?.updateTransferRecordsGamesList(transferGamesListResp ?: return)
    }

    fun showRecordSearchDialog() {
        (mainView as? PlatformTransferRecordView)?.showRecordSearchDialog()
    }

    /**
     * Only the setting view has a popup to close; other tabs make this a no-op.
     */
    private fun dismissPopWindow() {
        (mainView as? PlatformTransferSettingView)?.dismissPopWindow()
    }

    companion object {

        /**
         * The index must be one of the three tab keys, as onCreateView reads it back under the
         * same "page" key.
         */
        @JvmStatic
        fun getInstance(index: String): NewPlatformTransferFragment {
            val newPlatformTransferFragment = NewPlatformTransferFragment()
            val bundle = Bundle()
            bundle.putString("page", index)
            newPlatformTransferFragment.arguments = bundle
            return newPlatformTransferFragment
        }
    }
}
