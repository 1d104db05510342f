/*
 * Shows the member's deposit methods in a RecyclerView and decides whether the member may go on
 * from the list to a deposit detail screen. After onActivityCreated queues startGetCommonInfo, the
 * presenter fetches member and config data and calls back into getMemberInfoByDepositVerify,
 * updateView or getDataError, which may show a blocking tip, an all-closed dialog or a timeout
 * dialog. Tapping an item queues its matching bulletins in itemNewsList, and checkNews shows them
 * one at a time through newsDialog, whose buttons drop the head and call checkNews again. When the
 * queue is empty, goDepositDetailFragment(position) picks a presenter request by the item's no,
 * and the presenter's replies end in the host's goDepositDetailFragment. The isMaintain and
 * allMaintain flags, shared by these paths, stop bulletins from showing while deposits are
 * blocked.
 */
package net.ku.ku.activity.deposit.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositFragmentPresenter
import net.ku.ku.activity.deposit.adapter.DepositAdapter
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.CheckExistTransactionRecordsResp
import net.ku.ku.data.api.response.CheckQRCodeOrderReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBranchInfoResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetMemberDepositLogRebateResp
import net.ku.ku.data.api.response.GetMemberInfoByDepositVerifyResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.api.response.MemberCashFlowLimitResp
import net.ku.ku.data.api.response.MemberGlobalDepositSettingBonusResp
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.data.bean.DepositWebAccountData
import net.ku.ku.dialog.DepositNewsDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise, and all navigation out of this screen goes through that listener.
 */
class DepositFragment : BaseFragment() {
    /**
     * Set only by initDataView on an API refresh: true when no listed deposit has status 1. While
     * true, checkNews skips every bulletin instead of showing it.
     */
    var allMaintain = false
    private var rvDeposit: RecyclerView? = null
    /**
     * Built during construction with this fragment as its view; its lifecycle delegates are
     * exposed through fragmentPresenterDelegates further down.
     */
    private val presenter = DepositFragmentPresenter(this)
    private var depositAdapter: DepositAdapter? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Adapter positions index this list, so every click handler and
     * goDepositDetailFragment(position) reads from it. initDataView swaps in a new instance and
     * passes it to the adapter through updateList.
     */
    private var depositList = ArrayList<Deposit>()
    /**
     * Set true once a blocking deposit tip is shown. It stops both the timeout dialog in
     * showMessage and bulletin dialogs in checkNews.
     */
    private var isMaintain = false
    private var newsDialog: DepositNewsDialog? = null
    private var allMaintainDialog: SimpleMessageDialog? = null
    private var bulletinDataList = listOf<BulletinResp.BulletinDataList>()
    /**
     * News IDs the member closed with OK or close. After each new entry, the list is written back
     * into KuCache under GetDepositReadNews.
     */
    private val isReadList: MutableList<String> = KuCache.getInstance().depositReadNews
    /**
     * News IDs the member chose to hide for good; loaded from shared preferences in initNewsData
     * and saved again after each new entry.
     */
    private val isAlwaysHiddenList: MutableList<String> = ArrayList()
    /**
     * Queue of bulletins for the last tapped item; index 0 is the bulletin in the dialog, or the
     * next one to check.
     */
    private val itemNewsList: MutableList<BulletinResp.BulletinDataList> = ArrayList()
    /**
     * Adapter position of the last tapped item; null before the first tap, and then the dialog
     * button handlers stop before navigating.
     */
    private var newsPosition: Int? = null
    /**
     * Keeps the timeout dialog to one showing until onActivityCreated resets it.
     */
    private var messageShow = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_deposit, container, false)
        rvDeposit = view.findViewById(R.id.rvCategory)
        // Both run here instead of in onViewCreated, so the hidden list and the dialog exist
        // before any click can reach them. initDialog needs an attached context.
        initNewsData()
        initDialog()
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvDeposit?.setHasFixedSize(true)
        rvDeposit?.setLayoutManager(LinearLayoutManager(context))
        // The adapter holds the depositList instance that exists at this moment; later refreshes
        // reach it only through updateList.
        depositAdapter = DepositAdapter(depositList,
            object : DepositAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    newsPosition = position
                    Constant.LOGGER.debug("DepositNo : " + depositList[position].no)
                    // Bulletins are read from the cache again on every tap, so news cached since
                    // the last tap is included.
                    bulletinDataList = KuCache.getInstance().getDepositNews()
                    // Only bulletins with depositShowType 2 are queued here. After a bulletin
                    // matches any sub-type, continue@outer moves on to the next bulletin, so each
                    // bulletin is queued at most once per tap. For example, a bulletin for types
                    // 109 and 111 and an item with sub-type 111 adds one entry.
                    outer@ for (dataList in bulletinDataList) {
                        for (type in dataList.newsDepositTypeList) {
                            for (item in depositList[position].subDepositTypeList) {
                                if (type.toInt() == item.depositType && dataList.depositShowType == 2) {
                                    itemNewsList.add(dataList)
                                    continue@outer
                                }
                            }
                        }
                    }
                    // With an empty queue, checkNews goes straight on to the detail request for
                    // this position.
                    checkNews(itemNewsList, position)
                }

                override fun onExampleClick(position: Int) {
                    // The example list is rebuilt from the cache on each click.
                    mListener?.goDepositExampleActivity(
                        depositList[position].urlBundle,
                        openExampleList
                    )
                }

                override fun onMaintainClick(position: Int) {
                    showMaintainDialog(position)
                }
            })
        rvDeposit?.adapter = depositAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reset so that a re-created fragment can show bulletins and the timeout dialog again.
        isMaintain = false
        messageShow = false
        // The data load is queued under this class rather than started directly; onDestroyView
        // removes the same class's entry.
        KuAppStateUtilKt.instance.addQueue(
            ::startGetCommonInfo,
            this::class.java,
            "onActivityCreated"
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = if (context is OnFragmentInteractionListener) context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the queued load registered in onActivityCreated. It also closes both dialogs so
        // they do not stay on screen after the view is gone.
        KuAppStateUtilKt.instance.removeQueue(this::class.java)
        newsDialog?.dismiss()
        allMaintainDialog?.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    /**
     * Property initializers run in declaration order, so presenter, declared above, is already set
     * when this array is built.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> =
        initLifecycleDelegates(presenter)

    override fun onResume() {
        super.onResume()
        // baseListener comes from BaseFragment and may be null, in which case the title is not
        // updated.
        baseListener?.updateActionBar(R.string.main_action_bar_deposit)
    }

    /**
     * Reads a count stored under the DepositNewsHidden key, then one string per index under that
     * key plus "_" plus the index. A count of 2 reads the entries with suffixes _0 and _1. Entries
     * are appended to isAlwaysHiddenList.
     */
    fun initNewsData() {
        val size =
            MxSharedPreferences.getSpInt(AppApplication.applicationContext, Key.DepositNewsHidden.toString())
        // A missing or zero count reads nothing, so no bulletin starts hidden.
        if (size > 0) {
            for (i in 0 until size) {
                isAlwaysHiddenList.add(
                    MxSharedPreferences.getSpString(
                        AppApplication.applicationContext,
                        Key.DepositNewsHidden.toString() + "_" + i
                    )
                )
            }
        }
    }

    /**
     * Reply for online-pay items (no 0). If either response is null, the host still opens the
     * detail screen, but with null data. Otherwise bank fields come from the pay log, the e-mail
     * fields stay blank and false, and timeLimit is converted to Float. Deletion rules come from
     * the delete-times response.
     */
    fun successGetOnlinePayInfo(
        successData: SuccessGetOnlinePayLogResp?,
        deleteTimeResp: GetMemberDepositDeleteTimesInfoResp?,
        no: Int,
        depositType: Int
    ) {
        goDepositDetailFragment(
            if (successData == null || deleteTimeResp == null) null
            else DepositWebAccountData(
                successData.bankName,
                successData.bankBranchName,
                successData.accountName,
                successData.bankAccount,
                "",
                false,
                "",
                successData.amount,
                false,
                depositType,
                successData.transactionNumber,
                successData.expiredTime,
                successData.timeLimit.toFloat(),
                deleteTimeResp.canDelete,
                deleteTimeResp.cycleValue
            )
            , no
        )
    }

    /**
     * Every detail path ends here; it also closes the loading dialog that
     * goDepositDetailFragment(position) may have opened.
     */
    fun goDepositDetailFragment(data: DepositWebAccountData?, no: Int) {
        mListener?.goDepositDetailFragment(depositList, no, data)
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Builds bank-transfer detail data only when the branch list has a branch whose ID equals the
     * payee branch ID. The first match is used and the method returns. Null inputs, or no matching
     * branch, open the detail screen with null data. Null bank code and e-mail become empty
     * strings, and the deposit type passed is fixed at 1.
     */
    fun successGetWebTransInfo(
        successData: GetMemberDepositLogAccountBookResp?,
        branchInfoResp: List<GetBranchInfoResp>?,
        no: Int
    ) {
        if (successData == null || branchInfoResp == null) goDepositDetailFragment(null, no)
        else {
            val bankName = KuCache.getInstance().getBankCodeName(successData.payeeBankCodeID)
            for (resp in branchInfoResp) {
                if (resp.bankBranchID == successData.payeeBankBranchID) {
                    goDepositDetailFragment(
                        DepositWebAccountData(
                            bankName,
                            resp.branchName,
                            successData.payeeAccountName,
                            successData.payeeAccountNo,
                            if (successData.payeeBankCodeID == null) "" else successData.payeeBankCodeID,
                            successData.isDisplayEmail,
                            if (successData.accountBookEMail == null) "" else successData.accountBookEMail,
                            Constant.decimalFormat(successData.depositAmount),
                            false,
                            1,
                            successData.transactionNumber
                        ), no
                    )
                    return
                }
            }
            goDepositDetailFragment(null, no)
        }
    }

    fun checkWebBankDeposit(
        getMemberDepositLogAccountBookResp: GetMemberDepositLogAccountBookResp?,
        no: Int
    ) {
        // A non-null account-book response goes to the presenter for branch lookup; a null one
        // opens the detail screen at once with no data.
        getMemberDepositLogAccountBookResp?.let {
            presenter.getBranchName(it, no)
        } ?: run {
            mListener?.goDepositDetailFragment(depositList, no, null)
            KuDialogHelper.dismissLoadingDialog()
        }
    }

    private fun startGetCommonInfo() {
        // The deposit verification request is made before the presenter's general start.
        presenter.getMemberInfoByDepositVerify()
        presenter.start()
    }

    /**
     * Picks at most one blocking tip, in this order: additional registration not completed, then
     * canDeposit not "TRUE" (server text or a fallback string), then canDepositP not "TRUE", which
     * memberStatus 3 overrides. The flag comparisons ignore case because of uppercase().
     */
    fun getMemberInfoByDepositVerify(resp: GetMemberInfoByDepositVerifyResp) {
        mListener?.updateFooterBar(KuCache.getInstance().competenceAppConfigResp)
        var depositTipMsg: String? = null
        if (KuCache.getInstance().isRegisteredAdditionally) {
            depositTipMsg =
                AppApplication.applicationContext.getString(R.string.registered_not_complete)
        } else if (resp.canDeposit.uppercase() != "TRUE") {
            depositTipMsg =
                resp.depositTipString ?: AppApplication.applicationContext.getString(R.string.main_deposit_tip_message_1)
        } else {
            if (resp.canDepositP.uppercase() != "TRUE") depositTipMsg =
                AppApplication.applicationContext.getString(R.string.main_deposit_tip_message)
            if (KuCache.getInstance().memberStatus == 3) {
                depositTipMsg =
                    AppApplication.applicationContext.getString(R.string.main_deposit_tip_message_statue3)
                val buffer = StringBuilder(depositTipMsg)
                // Breaks the status-3 message in the middle. A 20-character message gets "\n"
                // inserted at index 10.
                depositTipMsg = buffer.insert((buffer.length / 2), "\n").toString()
            }
        }
        // Any tip blocks deposits: isMaintain turns on and, if the screen is visible, the bulletin
        // dialog and loading spinner are closed first.
        depositTipMsg?.let {
            isMaintain = true
            if (isVisible) {
                newsDialog?.dismiss()
                KuDialogHelper.dismissLoadingDialog()
            }
            // The tip dialog cannot be dismissed by back or outside touch. Its button changes to
            // the fragment the host registered for the cached index, or pops this screen if there
            // is none.
            KuDialogHelper.showAndBlock(DialogMessage(
                this, HtmlCompat.fromHtml(
                    it, HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            )) {
                return@showAndBlock SimpleMessageDialog(it).also {
                    it.setCancelable(false)
                    it.setCanceledOnTouchOutside(false)
                    it.setListener({ _ ->
                        val which: String = KuCache.getInstance().getFragmentIndex(true)
                        (mListener?.whichRegisteredFragment(which))?.apply {
                            this@DepositFragment.changeFragment(
                                false, this, which
                            )
                        } ?: popFragmentWithList()
                    })
                }
            }
        }
    }

    /**
     * isApi tells initDataView whether the all-closed check should run on this refresh.
     */
    fun updateView(isApi: Boolean) {
        KuDialogHelper.dismissLoadingDialog()
        updateData(KuCache.getInstance().competenceAppConfigResp, isApi)
    }

    /**
     * Codes SC1002, SC2001 and SC1003 only show the timeout dialog, SC5999 shows it and also goes
     * to the shared status handler, and other codes go only to the handler. A null error shows the
     * timeout dialog.
     */
    fun getDataError(errorResp: ErrorResp?) {
        errorResp?.also {
            when (StatusCode.getEnum(it.error.code)) {
                StatusCode.SC1002,
                StatusCode.SC2001,
                StatusCode.SC1003 -> {
                    showMessage()
                }
                StatusCode.SC5999 -> {
                    showMessage()
                    KuHelper.onApiStatusCode(it, this)
                }
                else -> {
                    KuHelper.onApiStatusCode(it, this)
                }
            }
        } ?: showMessage()
    }

    @Synchronized
    private fun showMessage() {
        // Shows only while the list is empty, no timeout dialog has been shown yet and no blocking
        // tip is active. A null adapter makes the first test false, so nothing shows before
        // onViewCreated.
        if (depositAdapter?.itemCount == 0 && !messageShow && !isMaintain) {
            SimpleMessageDialog(context).also { dialog ->
                dialog.setListener { _ ->
                    dialog.dismiss()
                    // Leaving the screen is the only way out of the timeout dialog; the footer is
                    // then refreshed from the cached config.
                    popFragmentWithList()
                    mListener?.updateFooterBar(KuCache.getInstance().competenceAppConfigResp)
                }
                dialog.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_api_timeout), true)
                dialog.show()
            }.also {
                KuDialogHelper.dismissLoadingDialog()
                messageShow = true
            }
        }
    }

    fun showMaintainDialog(position: Int) {
        // Hosts other than MainActivityKt get no maintenance dialog.
        if (context is MainActivityKt) (context as MainActivityKt).showDepositNewsDialog(
            depositList[position]
        )
    }

    interface OnFragmentInteractionListener {
        fun goDepositDetailFragment(
            depositList: ArrayList<Deposit>,
            position: Int,
            data: DepositWebAccountData?
        )

        fun goDepositExampleActivity(
            url: Bundle?,
            exampleList: ArrayList<Int>
        )

        fun hideContentDialogAndClear()
        fun showContentDialogWithView(view: View)
        fun updateFooterBar(resp: GetCompetenceAppConfigResp?)
        fun whichRegisteredFragment(index: String): BaseFragment?
    }

    private fun updateData(getCompetenceAppConfigResp: GetCompetenceAppConfigResp, isApi: Boolean) {
        // The shared deposit delegate is updated first because initDataView rebuilds depositList
        // from it.
        LocateProvider.depositDelegate.updateDataList(getCompetenceAppConfigResp)
        initDataView(isApi)
    }

    private val openExampleList: ArrayList<Int>
        get() {
            // Copies the cached deposit type values and keeps those with status 1 and a non-empty
            // URL, mapped through replaceType. An open type 111 with a URL is listed as 109.
            val list = ArrayList(KuCache.getInstance().depositTypeValueList)
            val openList = ArrayList<Int>()
            for (item in list) {
                if (item.status == 1 && item.url.isNotEmpty()) openList.add(
                    replaceType(
                        item.depositType
                    )
                )
            }
            return openList
        }

    // Type 111 is listed under type 109
    private fun replaceType(item: Int): Int {
        return if (item == 111) 109 else item
    }

    /**
     * Every refresh replaces the list and updates the adapter. Only API refreshes go on to decide
     * whether all deposits are closed.
     */
    private fun initDataView(isApi: Boolean) {
        depositList = ArrayList()
        depositList.addAll(LocateProvider.depositDelegate.depositList())
        depositAdapter?.updateList(depositList)
        if (!isApi) return
        // An empty list leaves allClosed true, so an API refresh with no deposits also counts as
        // fully closed.
        var allClosed = true
        for (d in depositList) if (d.status == 1) {
            allClosed = false
            break
        }
        allMaintain = allClosed
        if (allClosed) {
            // The closed dialog's button pops this screen; the dialog is kept in allMaintainDialog
            // so onDestroyView can dismiss it.
            allMaintainDialog = SimpleMessageDialog(
                context,
                AppApplication.applicationContext.getString(R.string.main_deposit_tip_message),
                true
            ) { _: View? ->
                popFragmentWithList()
                allMaintainDialog?.dismiss()
            }.also {
                // Created even when the screen is hidden, but shown only if it is visible.
                if (isVisible) it.show()
            }
            newsDialog?.dismiss()
        }
    }

    private fun initDialog() {
        // Without a context, newsDialog stays null and every later newsDialog call does nothing.
        context?.let {
            newsDialog = DepositNewsDialog(it) { view ->
                when (view.id) {
                    // Always hide: adds the head's ID if it is not already stored, saves the full
                    // hidden list, drops the head, and then shows the next queued bulletin or goes
                    // on to the detail request.
                    R.id.btnAlwaysHidden -> {
                        var hasNews = false
                        for (itemNews in isAlwaysHiddenList) {
                            // The dialog is only shown with a head in the queue, so index 0 exists
                            // here.
                            if (itemNewsList[0].newsID == itemNews) hasNews = true
                        }
                        if (!hasNews) itemNewsList[0].newsID.let {
                            isAlwaysHiddenList.add(
                                it
                            )
                            MxSharedPreferences.putSpStringList(
                                AppApplication.applicationContext,
                                Key.DepositNewsHidden.toString(),
                                isAlwaysHiddenList
                            )
                        }
                        itemNewsList.removeAt(0)
                        // With no tapped position, the head is dropped but nothing further
                        // happens.
                        val position = newsPosition ?: return@DepositNewsDialog
                        if (itemNewsList.isNotEmpty()) checkNews(
                            itemNewsList,
                            position
                        )
                        else {
                            newsDialog?.dismiss()
                            goDepositDetailFragment(position)
                        }
                    }
                    // OK or close marks the head as read in the cache only, unlike always hide,
                    // which also writes to shared preferences. Then it advances the queue the same
                    // way.
                    R.id.btnOk, R.id.llDialogClose -> {
                        var hasNews = false
                        for (itemNews in isReadList) {
                            if (itemNewsList[0].newsID == itemNews) hasNews = true
                        }
                        if (!hasNews) {
                            isReadList.add(itemNewsList[0].newsID)
                            KuCache.getInstance()
                                .put(
                                    R.string.GetDepositReadNews,
                                    isReadList
                                )
                        }
                        itemNewsList.removeAt(0)
                        val position = newsPosition ?: return@DepositNewsDialog
                        if (itemNewsList.isNotEmpty()) checkNews(
                            itemNewsList,
                            position
                        )
                        else {
                            newsDialog?.dismiss()
                            goDepositDetailFragment(position)
                        }
                    }
                }
            }
            // The dialog cannot be dismissed by back or outside touch, so the member has to press
            // a button, which advances the queue.
            newsDialog?.setCancelable(false)
            newsDialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Works on the queue head. If the screen is visible, no block is active, and the head is
     * neither read nor hidden, it is shown and the method waits for a button. Otherwise the head
     * is dropped and the method calls itself with the stored position. An empty queue leads to the
     * detail request. For example, with queue [A read, B new], A is dropped and B is shown.
     */
    @Synchronized
    fun checkNews(
        itemNewsList: MutableList<BulletinResp.BulletinDataList>,
        position: Int
    ) {
        if (itemNewsList.isNotEmpty()) {
            // The dialog text is set before the visibility checks, so even a skipped bulletin is
            // written into the dialog first.
            newsDialog?.setTitleAndContent(
                itemNewsList[0].newsTitle, itemNewsList[0].newsContent
            )
            var isRead = false
            for (itemNews in isReadList) if (itemNewsList[0].newsID == itemNews) isRead =
                true
            var isAlwaysHidden = false
            for (itemNews in isAlwaysHiddenList) if (itemNewsList[0].newsID == itemNews) isAlwaysHidden =
                true
            if (isVisible && !isMaintain && !allMaintain && !isRead && !isAlwaysHidden) {
                newsDialog?.show()
            } else {
                itemNewsList.removeAt(0)
                // The recursion uses the stored newsPosition, not the parameter, and it stops if
                // no position is stored.
                val currentPosition = this.newsPosition ?: return
                if (itemNewsList.isNotEmpty()) checkNews(itemNewsList, currentPosition)
                else {
                    newsDialog?.dismiss()
                    goDepositDetailFragment(currentPosition)
                }
            }
        } else {
            newsDialog?.dismiss()
            goDepositDetailFragment(position)
        }
    }

    /**
     * Refreshes the news fields of every cached deposit type value. Each one is cleared first.
     * Then, for every bulletin listing the type's number, depositShowType 1 fills the maintenance
     * slot and any other value fills the general slot. An empty slot takes the first match, and a
     * filled slot is replaced only by a bulletin whose createTime is strictly later, so of two
     * bulletins with equal times the first in the list stays. The list is then stored back under
     * DepositTypeValue.
     */
    @Throws(ParseException::class)
    fun updateDepositNews(newsList: List<BulletinResp.BulletinDataList>?) {
        // The pattern has no zone, so times are parsed in the default time zone; text after the
        // seconds, such as a fraction, is ignored by parse.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        // The copy is a new list, but it holds the same element objects, so the setNews calls
        // change the values the cache already holds.
        val mList = ArrayList(
            KuCache.getInstance().depositTypeValueList
        )
        // A null or empty bulletin list only clears every type's news fields.
        if (newsList != null && newsList.isNotEmpty()) {
            for (i in mList.indices) {
                mList[i].setNews("", "", "")
                mList[i].setMaintainNewsOnly("", "", "")
                for (j in newsList.indices) {
                    // The bulletin type list holds strings, so the numeric deposit type is
                    // compared as text.
                    if (listOf(*newsList[j].newsDepositTypeList).contains(
                            mList[i].depositType.toString()
                        )
                    ) {
                        if (newsList[j].depositShowType == 1) {
                            if (mList[i].createTimeForMaintain == "") {
                                mList[i].setMaintainNewsOnly(
                                    newsList[j].newsTitle,
                                    newsList[j].newsContent,
                                    newsList[j].createTime
                                )
                            } else {
                                try {
                                    // A null parse result makes the comparison false, so the slot
                                    // keeps its bulletin; a ParseException is caught and printed,
                                    // and the slot is likewise left as it was.
                                    if (simpleDateFormat.parse(
                                            mList[i].createTimeForMaintain
                                        )?.before(
                                            simpleDateFormat.parse(
                                                newsList[j].createTime
                                            )
                                        ) == true
                                    ) {
                                        mList[i].setMaintainNewsOnly(
                                            newsList[j].newsTitle,
                                            newsList[j].newsContent,
                                            newsList[j].createTime
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            if (mList[i].createTime == "") {
                                mList[i].setNews(
                                    newsList[j].newsTitle,
                                    newsList[j].newsContent,
                                    newsList[j].createTime
                                )
                            } else {
                                try {
                                    if (simpleDateFormat.parse(
                                            mList[i].createTime
                                        )?.before(
                                            simpleDateFormat.parse(
                                                newsList[j].createTime
                                            )
                                        ) == true
                                    ) {
                                        mList[i].setNews(
                                            newsList[j].newsTitle,
                                            newsList[j].newsContent,
                                            newsList[j].createTime
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (i in mList.indices) {
                mList[i].setNews("", "", "")
                mList[i].setMaintainNewsOnly("", "", "")
            }
        }
        KuCache.getInstance().put(R.string.DepositTypeValue, mList)
    }

    /**
     * A null response opens the detail screen with no data. totalTime -1 means the QR order has
     * timed out, and the dialog leads to trade records. totalTime -2 with type 109, 112, 115, 116
     * or 117 offers a new order. Any other case, including -2 with other types, is handled as an
     * existing record.
     */
    fun checkExistTransactionRecords(
        resp: CheckExistTransactionRecordsResp?,
        position: Int
    ) {
        if (resp == null) goDepositDetailFragment(null, position)
        else {
            val depositType = resp.depositType
            val depositAmount = resp.depositAmount
            val isDisplayQRCodeFilePath = resp.isDisplayQRCodeFilePath
            val qrCodeFilePath = resp.qrCodeFilePath
            val totalTime = resp.totalTime
            val finalTime = resp.finalTime
            if (totalTime == -1) KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_qr_code_overtime)) {
                return@showAndBlock SimpleMessageDialog(it).also { dialog ->
                    dialog.setListener { _ ->
                        //導去交易記錄頁
                        goTradeRecord()
                    }
                }
            }
            else if (totalTime == -2 && (depositType == 109 || depositType == 112 || depositType == 116 || depositType == 117 || 115 == depositType)) {
                KuDialogHelper.showAndBlock(
                    DialogMessage(R.string.deposit_qr_code_no_record)) {
                        return@showAndBlock SimpleMessageDialog(it).also { dialog ->
                            dialog.setListener { _ ->
                                //下單
                                goDepositDetailFragment(null, position)
                            }
                        }
                    }
            } else {
                // With a displayable QR file, the response fields go to the closure class, and the
                // loading dialog is closed after it is queued; without one, the dialog leads to
                // trade records.
                if (isDisplayQRCodeFilePath) KuDialogHelper.showAndBlock(
                    DialogMessage(
                        R.string.deposit_qr_code_exist_record
                    ),
                    DepositFragmentCheckExistTransactionRecordsClosure3(
                        depositAmount,
                        qrCodeFilePath,
                        totalTime,
                        resp,
                        finalTime,
                        depositType,
                        this
                    )
                ).also {
                    KuDialogHelper.dismissLoadingDialog()
                } else KuDialogHelper.showAndBlock(
                    DialogMessage(
                        R.string.deposit_qr_code_exist_record
                    )) {
                        return@showAndBlock SimpleMessageDialog(it).also { dialog ->
                            dialog.setListener { _ ->
                                //導去交易記錄頁
                                goTradeRecord()
                            }
                        }
                    }
            }
        }
    }

    fun getMemberDepositLogRebate(
        resp: List<GetMemberDepositLogRebateResp>,
        position: Int
    ) {
        // Only the first rebate record's transaction number is passed, under the key "REQ". Hosts
        // other than MainActivityKt do nothing, and an empty list opens the detail screen.
        if (resp.isNotEmpty()) (context as? MainActivityKt)?.goRebatePage(Bundle().also {
            it.putParcelable(
                "REQ",
                GetMemberDepositLogRebateByTransactionNumberReq(resp[0].transactionNumber)
            )
        })
        else goDepositDetailFragment(null, position)
    }

    private fun goTradeRecord() {
        (context as? MainActivityKt)?.changeFragment(
            true, TradeFragment.newInstance(2),
            "KU_INDEX_RECORD"
        )
    }

    fun checkExistTransactionRecordsError(msg: String) {
        KuDialogHelper.showAndBlock(DialogMessage(msg))
    }

    /**
     * Chooses the request by the item's no. 0 shows the loading dialog and asks for the online pay
     * log with the fixed type 106. 1 checks the QR order with CheckQRCodeOrderReq(1). Any other
     * value opens the detail screen directly with no data.
     */
    fun goDepositDetailFragment(position: Int) {
        when (depositList[position].no) {
            0 -> {
                KuDialogHelper.showLoadingDialog()
                presenter.getMemberDepositLogOnlinePayByAccountID(
                    106, position
                )
            }
            1 -> {
                presenter.checkQRCodeOrder(
                    CheckQRCodeOrderReq(1), position
                )
            }
            else -> goDepositDetailFragment(null, position)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): DepositFragment {
            val fragment = DepositFragment()
            // An empty Bundle is attached so arguments is never null.
            fragment.arguments = Bundle()
            return fragment
        }

        @JvmStatic
        fun checkPersonalDepositStatus(depositType: DepositTypeValue): Int {
            for (depositStatus in KuCache.getInstance().depositStatus) {
                if (depositStatus.cashFlowType == depositType.cashFlowType && depositStatus.functionType == depositType.functionType) return depositStatus.isOpen
            }
            return 0
        }

        @JvmStatic
        fun getDepositTypeLimits(depositTypeValue: DepositTypeValue): MemberCashFlowLimitResp? {
            for (memberCashFlowLimitResp in KuCache.getInstance().memberCashFlowLimitList) {
                if (memberCashFlowLimitResp.depositType == depositTypeValue.depositType) return memberCashFlowLimitResp
            }
            return null
        }

        @JvmStatic
        fun isHasBouns(depositType: Int): Boolean {
            // Converts the number to text, so 109 is looked up as "109".
            return isHasBouns(depositType.toString())
        }

        @JvmStatic
        fun isHasBouns(depositType: String): Boolean {
            val instance = KuCache.getInstance()
            val setting: MemberGlobalDepositSettingBonusResp = instance.getDepositSetting(
                depositType
            )
            if (setting.isDepositBonus) {
                val levelType = setting.bonusLevelType.split(",").toTypedArray()
                // Comparing with == true treats a null isNewDeposit as false.
                if (instance.isNewDeposit == true && instance.memberDepositInfoByAccountID.isNewMember && instance.loggedInInfo.`object`.levelType.toString() == "1") {
                    for (level in levelType) if ("99" == level) return true
                    return false
                }
                for (level in levelType) if (instance.loggedInInfo.`object`.levelType.toString() == level) return true
            }
            return false
        }

        @JvmStatic
        fun orderMaintainPaymentList(list: List<GetPaymentResItem>?): MutableList<GetPaymentResItem> {
            if (list == null) return ArrayList()
            val result = ArrayList<GetPaymentResItem>()
            result.addAll(ArrayList<GetPaymentResItem>().also {
                for (b in list) if (b.maintainMessage == null) it.add(b)
            })
            result.addAll(ArrayList<GetPaymentResItem>().also {
                for (b in list) if (b.maintainMessage != null) it.add(b)
            })
            return result
        }
    }
}
