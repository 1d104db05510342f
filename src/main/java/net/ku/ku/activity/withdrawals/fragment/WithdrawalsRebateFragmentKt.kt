/*
 * Drives a screen where the user redeems rebate points as a withdrawal: they pick a point amount
 * from a grid, choose a bank card, type a withdrawal password when one is required, and then
 * confirm through a directions dialog and a fee dialog. onActivityCreated queues startGetData,
 * which sends the switch, rebate-log, settings and news requests to a presenter built with this
 * fragment. Public methods such as updateView, getDataError, getMemberWithdrawalSwitch and
 * updatePageRevealableAndCreditCardNews take the results. updateView reads the limits, terms and
 * cards from KuCache, and checkViewStatus decides whether submit is active. It runs again on every
 * card pick, password edit and point pick, while the flags isMaintain, messageShow and hasCache
 * decide which dialogs may appear.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.math.RoundingMode
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.deposit.adapter.RebateItemAdapter
import net.ku.ku.activity.deposit.adapter.TermsAdapter
import net.ku.ku.activity.deposit.fragment.rebate.WithdrawalRebateDirectionsDialog
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.WithdrawalsRebateFragmentPresenterKt
import net.ku.ku.activity.withdrawals.adapter.CreditCardAdapter
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.GetMemberWithdrawalLogRebateByTransactionNumberReq
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateResp
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp
import net.ku.ku.data.api.response.MatchAccountResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.NewsDialog
import net.ku.ku.dialog.RebateFeeDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuBankCardListView
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.recycleView.GridSpaceDecoration
import net.ku.ku.value.StatusCode

/**
 * Implements View.OnClickListener, so one onClick handles forget-password, submit and the mask
 * icon, and it also receives the confirm button of the maintenance layout inflated in
 * getMemberWithdrawalSwitch.
 */
class WithdrawalsRebateFragmentKt : BaseFragment(), View.OnClickListener {

    private val keyboardShowListener = KeyboardShowListener()
    /**
     * Set at the end of startGetData from KuCache.withdrawalsRebateIsReady(); while true,
     * showMessage shows no timeout dialog.
     */
    private var hasCache = false
    private var btnForgetPassword: AppCompatButton? = null
    private var btnSubmit: AppCompatButton? = null
    private var rlForgetPassword: RelativeLayout? = null
    private var rlWithdrawalPWD: RelativeLayout? = null
    private var tvWithdrawalPWDTitle: TextView? = null
    private var tvAlertPopupContent: TextView? = null
    /**
     * Set to true once getMemberWithdrawalSwitch produces a message; while true, the timeout,
     * empty-card and news dialogs stay hidden. Reset in onActivityCreated.
     */
    private var isMaintain: Boolean = false

    var cardListView: KuBankCardListView? = null
    var editWithdrawalPWD: AppCompatEditText? = null
    private var getMemberIsUseWithdrawalPWDResp: GetMemberIsUseWithdrawalPWDResp? = null
    var mListener: OnFragmentInteractionListener? = null
    /**
     * Passed to setBankListExpand, and when true it stops the empty-card dialog from showing; the
     * local of the same name in onCreate is a separate value.
     */
    private var from: Boolean = false

    /**
     * Assigned in updateView from the first cached setting with withdrawalType 5, so the cache
     * must hold such an entry before updateView or setupTerms reads it.
     */
    private lateinit var getMemberGlobalWithdrawalLevelSettingResp: GetMemberGlobalWithdrawalLevelSettingRespKt

    private var rvRebateTopUpItem: RecyclerView? = null
    private var rvTerms: RecyclerView? = null
    private var termsAdapter: TermsAdapter? = null
    private var rebateItemAdapter: RebateItemAdapter? = null
    private var tvRebateRule: AppCompatTextView? = null

    /**
     * Filled in updateView with KuCache.getMemberPersonalSetting(5); setupTerms compares its day
     * count and day limit against the global setting and shows the larger.
     */
    private lateinit var personalSetting: GetMemberPersonalSettingResp

    private var alertPopupWindow: PopupWindow? = null
    private var creditCardsIsNullDialog: SimpleMessageDialog? = null
    private var newsDialog: NewsDialog? = null
    private var errorSecretDialog: ConfirmDialog? = null
    private var confirmDialog: ConfirmDialog? = null

    /**
     * Defaults of 0 and 99999999 stand until updateView loads the setting's limits, and they come
     * back when memberStatus is 0.
     */
    private var minLimitAmount = BigDecimal(0)
    private var maxLimitAmount = BigDecimal(99999999)
    /**
     * Zero means no point amount is picked yet, and checkViewStatus then keeps submit disabled;
     * onClick uses the picked value to work out the margin and the total.
     */
    var selectTopUpPoint: BigDecimal = BigDecimal.ZERO

    private var imgMask: AppCompatImageView? = null
    /**
     * True hides the password text; each tap on imgMask flips it and checkPasswordMask applies the
     * new state.
     */
    private var isMask = true

    private var keypadHeightTemp: Int = 0
    private var llInput: View? = null
    private var tempObserver: ViewTreeObserver? = null
    private var scrollView: NestedScrollView? = null
    private var tf: Typeface? = null
    /**
     * Set once the timeout dialog is shown, so showMessage shows it at most once per
     * onActivityCreated; it also stops the news dialog from showing.
     */
    private var messageShow = false

    val presenter:WithdrawalsRebateFragmentPresenterKt

    /**
     * Property initializers and init blocks run in declaration order, so presenter is already
     * assigned when fragmentPresenterDelegates below passes it to initLifecycleDelegates.
     */
    init {
        presenter = WithdrawalsRebateFragmentPresenterKt(this)
    }

    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)

    /**
     * Returns the array built once at construction, so every lifecycle call shares the same
     * presenter delegates.
     */
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter< *>> = fragmentPresenterDelegates

    /**
     * With no parent fragment, the method returns before the typeface loads, so tf stays null.
     * Otherwise the parent goes through onAttachFragment, which sets mListener or throws if the
     * parent lacks OnFragmentInteractionListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val from = parentFragment ?: return
        onAttachFragment(from)
        tf = Typeface.createFromAsset(AppApplication.applicationContext.assets, "helvetica bold.ttf")
    }

    /**
     * Only inflates the layout and wires the views; no data is loaded until onActivityCreated
     * queues startGetData.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_withdrawals_rebate, container, false)
        initView(view)

        return view
    }

    /**
     * Binds views and listeners, builds the point grid from the cached type-5 setting and the
     * fixed terms list, then applies the hidden-password state and creates the alert popup.
     */
    private fun initView(root: View) {
        scrollView = root.findViewById(R.id.scrollView)
        llInput = root.findViewById(R.id.llInput)
        cardListView = root.findViewById(R.id.cardListView)
        rlForgetPassword = root.findViewById(R.id.rlForgetPassword)
        btnForgetPassword = root.findViewById(R.id.btnForgetPassword)
        btnForgetPassword?.setOnClickListener(this)

        // Add-card opens the add-card screen with argument 3, and selecting a card re-runs
        // checkViewStatus so submit follows the new selection.
        cardListView?.setOnAddCardListener(object : KuBankCardListView.CardViewListener {
            override fun onAddCard() {
                mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(3))
            }

            override fun onSelectCard() {
                checkViewStatus()
            }

            override fun onClickAndExpandCollapse() {
            }
        })

        rlWithdrawalPWD = root.findViewById(R.id.rlWithdrawalPWD)
        editWithdrawalPWD = root.findViewById(R.id.editWithdrawalPWD)
        // Re-checks the submit state after each edit, so clearing the password disables submit
        // again when a password is required.
        editWithdrawalPWD?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                checkViewStatus()
            }
        })

        btnSubmit = root.findViewById(R.id.btnSubmit)
        btnSubmit?.setOnClickListener(this)
        tvWithdrawalPWDTitle = root.findViewById(R.id.tvWithdrawalPWDTitle)

        // Uses the match amount list of the first type-5 setting whose high limit is above zero;
        // if none qualifies, the adapter gets null.
        var topUpList: List<MatchAccountResp>? = null
        for (withdrawalLevelSetting in KuCache.getInstance().getMemberGlobalWithdrawalLevelSettingList()) {
            if (withdrawalLevelSetting.withdrawalType == 5) {
                if (withdrawalLevelSetting.highLimitAmountSd.compareTo(BigDecimal.ZERO) > 0) {
                    topUpList = withdrawalLevelSetting.matchAmountList
                    break
                }
            }
        }

        // A tap stores the point, re-evaluates submit and redraws every cell so the selection mark
        // moves.
        rebateItemAdapter = RebateItemAdapter(context, topUpList, object : RebateItemAdapter.OnItemClickListener {
            override fun onItemClick(point: BigDecimal) {
                selectTopUpPoint = point

                checkViewStatus()
                rebateItemAdapter?.notifyDataSetChanged()
            }
        })
        rvRebateTopUpItem = root.findViewById(R.id.rvRebateTopUpItem)
        rvRebateTopUpItem?.layoutManager = GridLayoutManager(context, 3)
        rvRebateTopUpItem?.setHasFixedSize(true)
        rvRebateTopUpItem?.adapter = rebateItemAdapter

        // Posted so the width is read after layout; the spacing decoration gets the measured width
        // minus 34 dp as the content width and 10 dp as the gap.
        rvRebateTopUpItem?.post {
            rvRebateTopUpItem?.let { recyclerView ->
                val measuredWidth = rvRebateTopUpItem?.measuredWidth ?: return@post
                val contentWidth = measuredWidth - AppApplication.convertDpToPixel(AppApplication.applicationContext, 34)
                recyclerView.addItemDecoration(GridSpaceDecoration(contentWidth, AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)))
            }
        }

        // The first terms come from a fixed string array, and setupTerms later appends the
        // setting-based terms through addTerm.
        termsAdapter = TermsAdapter(AppApplication.applicationContext.resources.getStringArray(R.array.withdrawals_rebate_terms))

        // Tapping a term opens the directions dialog with the read-mode label; the same dialog
        // opens from tvRebateRule below.
        termsAdapter!!.setListener {
            context?.let {
                WithdrawalRebateDirectionsDialog(it, AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_read),
                        WithdrawalsRebateFragmentInitViewClosure5x1x1(this)).show()
            }
        }

        termsAdapter?.setIgnoreCheckSymbol()

        rvTerms = root.findViewById(R.id.rvTerms)
        rvTerms?.layoutManager = LinearLayoutManager(context)
        rvTerms?.adapter = termsAdapter


        tvRebateRule = root.findViewById(R.id.tvRebateRule)
        tvRebateRule?.setOnClickListener {
            context?.let {
                WithdrawalRebateDirectionsDialog(it, AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_read),
                        WithdrawalsRebateFragmentInitViewClosure6x1x1(this)).show()
            }
        }

        imgMask = root.findViewById(R.id.imgMask)
        imgMask?.setOnClickListener(this)

        // Runs before any data arrives, so the field starts masked because isMask starts true.
        checkPasswordMask()

        // Creates the popup here so tvAlertPopupContent exists when updateView writes the limit
        // text into it.
        initAlertPopupWindow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Resets the maintenance and message flags so each new view starts with fresh dialog state,
     * then queues startGetData under this class; onDestroyView removes that queue entry.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        isMaintain = false
        messageShow = false

        KuAppStateUtilKt.getInstance().addQueue({ startGetData() }, javaClass, "onActivityCreated")

        tempObserver = scrollView?.viewTreeObserver
    }

    /**
     * Sends all page requests, including the bulletin request for the web-bank and credit-card
     * categories at the member's level, then records whether the rebate data is already cached. It
     * runs again after a card is deleted.
     */
    private fun startGetData() {
        presenter.getMemberWithdrawalSwitch()

        presenter.getMemberWithdrawalLogRebate()

        presenter.start()

        val bulletinCategory = ArrayList<Int>()
        bulletinCategory.add(BulletinReq.CATEGORY_WEB_BANK)
        bulletinCategory.add(BulletinReq.CATEGORY_CREDIT_CARD)
        presenter.getPageRevealableNews(bulletinCategory, KuCache.getInstance().getLevelType())
        hasCache = KuCache.getInstance().withdrawalsRebateIsReady()
    }

    //Check maintenance
    fun getMemberWithdrawalSwitch(resp: GetMemberWithdrawalSwitchResp?) {
        var message: String? = null
        if (KuCache.getInstance().isRegisteredAdditionally)
            message = AppApplication.applicationContext.getString(R.string.registered_not_complete)
        else if (resp?.isWithdrawal?.uppercase() != "TRUE")
            message = if (resp?.tipString != null) resp.tipString else AppApplication.applicationContext.getString(R.string.main_withdrawal_tip_message_1)
        else if (resp.isWithdrawal_P.uppercase() != "TRUE") message = AppApplication.applicationContext.getString(R.string.main_withdrawal_tip_message)
        // Any message marks the page as in maintenance and inflates the simple-message layout with
        // that text; if the page is visible, the news and loading dialogs are closed.
        if (message != null) {
            isMaintain = true
            val dialog = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null, false)
            dialog.findViewById<View>(R.id.btnConfirm).setOnClickListener(this)
            (dialog.findViewById<View>(R.id.tvErrorMessage) as TextView).text = message
            if (isVisible) {
                newsDialog?.dismiss()
                KuDialogHelper.dismissLoadingDialog()
            }
        }
    }


    /**
     * Rebuilds the page from KuCache. fromCache is passed to setCreditCardList, where true keeps
     * the empty-card dialog from popping.
     */
    fun updateView(fromCache: Boolean) {
        getMemberIsUseWithdrawalPWDResp = KuCache.getInstance().getMemberIsUseWithdrawalPWD()

        val settings = KuCache.getInstance().getMemberGlobalWithdrawalLevelSettingList()

        for (withdrawalLevelSetting in settings) {
            if (withdrawalLevelSetting.withdrawalType == 5) {
                getMemberGlobalWithdrawalLevelSettingResp = withdrawalLevelSetting
                break
            }
        }

        personalSetting = KuCache.getInstance().getMemberPersonalSetting(5)

        cardListView?.getDataFromCache()


        // Compares against lowercase "true" exactly. Without a password, the field is disabled
        // with a red hint, and forget-password and the mask icon are hidden, so checkViewStatus
        // skips the password check.
        if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
            editWithdrawalPWD?.setHint(R.string.withdrawals_password_default_hint)
            editWithdrawalPWD?.setHintTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            editWithdrawalPWD?.setEnabled(true)
            rlForgetPassword?.visibility = View.VISIBLE
            imgMask?.visibility = View.VISIBLE
        } else {
            editWithdrawalPWD?.setHint(R.string.withdrawals_password_hint)
            editWithdrawalPWD?.setHintTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30))
            editWithdrawalPWD?.setEnabled(false)
            rlForgetPassword?.visibility = View.GONE
            imgMask?.visibility = View.GONE
        }

        minLimitAmount = getMemberGlobalWithdrawalLevelSettingResp.lowLimitAmountSd
        maxLimitAmount = getMemberGlobalWithdrawalLevelSettingResp.highLimitAmountSd

        var balance: String

        // A high limit of 0 means there is no upper bound, so the popup shows the minimum-only
        // text; otherwise it shows label, min and max, e.g. min 100 and max 5000 give "<label> 100
        // ∼ 5000".
        if (maxLimitAmount.intValueExact() == 0) {
            balance = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_min_limit_amount), minLimitAmount.toString())
            balance = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_amount_less_then_min), minLimitAmount)
        } else {
            balance = AppApplication.applicationContext.getString(R.string.withdrawals_amount) + " " + minLimitAmount + " ∼ " + "$maxLimitAmount"
        }

        tvAlertPopupContent?.text = balance

        // A member status of 0 puts the default limits back and makes submit clickable, but
        // checkViewStatus runs later in this method and sets the final clickable state.
        if (KuCache.getInstance().memberStatus == 0) {
            minLimitAmount = BigDecimal(0)
            maxLimitAmount = BigDecimal(99999999)
            KuCache.getInstance().getMainAccountBalance().toString()

            btnSubmit?.isClickable = true
        }

        // Order matters: the terms need the setting assigned above, the card list must exist
        // before checkViewStatus looks at the selected card, and the loading dialog closes last.
        setupTerms()

        setCreditCardList(fromCache)

        presenter.getPayeeAccountCardSetting()

        checkViewStatus()

        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * A null error, SC1003 and SC2001 show the timeout dialog only. SC5999 shows it and also hands
     * the error to KuHelper. SC1670 shows the server message through updateFee, and every other
     * code goes only to KuHelper.
     */
    fun getDataError(errorResp: ErrorResp?) {
        if (errorResp == null) {
            showMessage()
            return
        }

        when (StatusCode.getEnum(errorResp.error.code)) {
            StatusCode.SC1003, StatusCode.SC2001 -> showMessage()
            StatusCode.SC5999 ->{
                showMessage()
                KuHelper.onApiStatusCode(errorResp,this)
            }
            StatusCode.SC1670 ->updateFee(errorResp.error.message)
            else -> KuHelper.onApiStatusCode(errorResp,this)
        }

    }

    /**
     * Synchronized on the fragment, so concurrent errors pass the messageShow check one at a time.
     * Closing the dialog calls popFragmentWithList.
     */
    @Synchronized
    private fun showMessage() {
        if (!hasCache) { //無快取才顯示系統忙錄
            if (!messageShow && !isMaintain) {
                var message = AppApplication.applicationContext.getString(R.string.dialog_api_timeout)
                KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsRebateFragmentKt, message)
                ) { activity ->
                    val dialog = SimpleMessageDialog(context)
                    dialog.setListener (){ popFragmentWithList() }
                    dialog
                }
                KuDialogHelper.dismissLoadingDialog()
                messageShow = true
            }
        }
    }

    /**
     * Shows the server's message and, when the dialog's listener fires, asks the presenter again
     * for the rebate withdrawal settings.
     */
    private fun updateFee(errorMsg: String) {
        KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsRebateFragmentKt, errorMsg)
        ) { activity ->
            val dialog = SimpleMessageDialog(context)
            dialog.setListener {
                presenter.getWithdrawalsRebateWithdrawalsSetting()
            }
            dialog
        }
    }

    /**
     * Seeds the card list from the cache only while it is null, so a list already held by the view
     * is kept. A null cardListView counts as not empty.
     */
    private fun setCreditCardList(fromCache: Boolean) {
        if (cardListView?.userCardList == null) {
            cardListView?.userCardList = ArrayList(KuCache.getInstance().getWithdrawalBankInfoList())
        }

        val cardListIsEmpty = cardListView?.userCardList?.size == 0

        // The empty-card dialog is always built when there are no cards, so onClick can reuse it,
        // but it only pops here when the page is visible, not in maintenance, not built from cache
        // and from is false.
        if (cardListIsEmpty) {
            creditCardsIsNullDialog = SimpleMessageDialog(context)
            creditCardsIsNullDialog!!.setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_is_null), true)
            creditCardsIsNullDialog?.setListener {
                creditCardsIsNullDialog?.dismiss()
                mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(3))
            }

            if (isVisible && !isMaintain && !fromCache && !from) {
                creditCardsIsNullDialog?.show()
            }
        }

        // A card of type 1 becomes the selection and the list collapses; any other type opens the
        // add-card screen.
        cardListView?.setAdapter(object : CreditCardAdapter.OnItemClickListener {
            override fun onItemClick(card: WithdrawalBankInfoResp) {
                if (card.type == 1) {
                    cardListView?.setCreditCardSelected(card)
                    cardListView?.collapse()
                } else {
                    mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(3))
                }
            }


            // Collects news with an empty bank list, which covers every bank, plus news naming
            // this card's bankCodeID with a non-empty createTime. isMulti uses the size of the
            // whole cached list, so 3 cached items with one match still show "see more".
            override fun onNewsClick(item: WithdrawalBankInfoResp) {
                val newsList = mutableListOf<BulletinResp.BulletinDataList>()
                for (news in KuCache.getInstance().getWithdrawalBankCreditCardNewsList()) {
                    if (news.bankList.isEmpty()) {
                        newsList.add(news)
                    }
                    for (bank in news.bankList) {
                        if (bank == item.bankCodeID) {
                            if (news.createTime.isNotEmpty()) newsList.add(news)
                        }
                    }
                }

                if (newsList.isNotEmpty()) {
                    showNewsDialog(newsList[0], KuCache.getInstance().getWithdrawalBankCreditCardNewsList().size > 1)
                }
            }
        }) { item ->
            confirmDialog = ConfirmDialog(context, AppApplication.applicationContext.getString(R.string.dialog_confirm_delete_credit_card), {
                KuDialogHelper.showLoadingDialog()
                confirmDialog?.dismiss()
                presenter.deleteMemberWithdrawalBankInfo(item.guid)
            })
            confirmDialog!!.show()
        }

        cardListView?.setBankListExpand(from)
        cardListView?.setHintGone()
    }

    /**
     * Adds the fixed first term, then builds a second term from either the date-window limits or
     * the week limits, followed by the hour or day limits, with "<br>" as the separator.
     */
    private fun setupTerms() {
        termsAdapter?.addTerm(AppApplication.applicationContext.getString(R.string.withdrawals_terms_rebate_one), 1)

        var dateLimit = ""
        var rate = ""
        var fee = ""

        var preDateType = ""

        if (getMemberGlobalWithdrawalLevelSettingResp.isShowDateLimit) {
            if (getMemberGlobalWithdrawalLevelSettingResp.dateCount > 0) {
                val date = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_count_limit), getMemberGlobalWithdrawalLevelSettingResp.dateCount)
                dateLimit += date
            }

            // The limit is cut to whole numbers before the check, so 0.9 becomes 0 and is left
            // out, while 12.7 shows as 12.
            if (getMemberGlobalWithdrawalLevelSettingResp.dateLimit.setScale(0, BigDecimal.ROUND_DOWN).compareTo(BigDecimal.ZERO) > 0) {
                val point = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_point_limit), getMemberGlobalWithdrawalLevelSettingResp.dateLimit.setScale(0, BigDecimal.ROUND_DOWN))
                dateLimit += point
            }

            // When any date part exists, it is wrapped with a header naming the start and end of
            // the window and a footer naming the reset time.
            if (dateLimit.isNotEmpty()) {
                dateLimit = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_limit), getMemberGlobalWithdrawalLevelSettingResp.dateLimitStart, getMemberGlobalWithdrawalLevelSettingResp.dateLimitEnd) +
                        dateLimit +
                        String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_reset), getMemberGlobalWithdrawalLevelSettingResp.dateLimitEnd)
            }
        } else {
            if (getMemberGlobalWithdrawalLevelSettingResp.weekCount != 0) {
                preDateType += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1),
                        AppApplication.applicationContext.getString(R.string.withdrawals_date_type_week),
                        getMemberGlobalWithdrawalLevelSettingResp.weekCount.toString())
            }

            if (getMemberGlobalWithdrawalLevelSettingResp.weekLimitSd != BigDecimal.ZERO) {
                rate = getMemberGlobalWithdrawalLevelSettingResp.weekLimitSd.toString()
                preDateType += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2),
                        AppApplication.applicationContext.getString(R.string.withdrawals_date_type_week), rate)
            }
        }

        var dateType = ""

        // dateType 1 gives the hour label and 2 the day label; any other value leaves the label
        // empty.
        when (getMemberGlobalWithdrawalLevelSettingResp.dateType) {
            1 -> dateType = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_hour)
            2 -> dateType = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_day)
        }

        // Shown unless both counts are 0, using the larger one, e.g. global 3 and personal 5 show
        // 5; the amount limit below works the same way.
        if (!(getMemberGlobalWithdrawalLevelSettingResp.dayCount == 0 && personalSetting.dayCount == 0)) {
            preDateType += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1),
                    dateType, Math.max(getMemberGlobalWithdrawalLevelSettingResp.dayCount, personalSetting.dayCount).toString())
        }

        if (!(getMemberGlobalWithdrawalLevelSettingResp.dayLimitSd == BigDecimal.ZERO && personalSetting.dayLimitSd == BigDecimal.ZERO)) {
            rate = getMemberGlobalWithdrawalLevelSettingResp.dayLimitSd.max(personalSetting.dayLimitSd).toString()
            preDateType += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2), dateType, rate)
        }

        if (fee.isNotEmpty() && (dateLimit.isNotEmpty() || preDateType.isNotEmpty())) {
            fee += "<br>"
        }

        // The separator goes in only when both parts have text, so a lone part has no trailing
        // break.
        if (dateLimit.isNotEmpty() && preDateType.isNotEmpty()) {
            dateLimit += "<br>"
        }

        val terms = fee + dateLimit + preDateType

        if (terms.isNotEmpty()) {
            termsAdapter?.addTerm(terms, 2)
        }
    }

    /**
     * Builds a new dialog whenever a context exists; with no context, any earlier dialog instance
     * is reused.
     */
    private fun showNewsDialog(news: BulletinResp.BulletinDataList, isMulti: Boolean) {
        context?.let {
            newsDialog = NewsDialog(it)
        }

        newsDialog?.setTitleAndContent(news.newsTitle, news.newsContent)

        // For several news items, the confirm button opens the announcement list filtered to the
        // same two categories and closes this dialog.
        if (isMulti) {
            newsDialog?.updateConfirmButton(AppApplication.applicationContext.getString(R.string.dialog_news_see_more)) { view ->
                val bulletinCategory = ArrayList<Int>()
                bulletinCategory.add(BulletinReq.CATEGORY_WEB_BANK)
                bulletinCategory.add(BulletinReq.CATEGORY_CREDIT_CARD)
                fragmentListener.changeFragment(true, AnnouncementFragmentKt.newBulletinInstance(bulletinCategory), "KU_INDEX_ANNOUNCEMENT")

                newsDialog?.dismiss()
            }
        }

        newsDialog?.setCancelable(false)
        newsDialog?.setCanceledOnTouchOutside(false)

        val win = newsDialog?.window
        if (win != null) {
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val params = win.attributes

            val size = Point()
            display.getSize(size)

            // Sets the dialog to 80% of the display width, e.g. a 1080 px wide display gives 864
            // px.
            params.width = (size.x * 0.8).toInt()
            win.attributes = params
        }

        // Shows only on a visible page with no maintenance or timeout message, and records the
        // news ID so updatePageRevealableAndCreditCardNews does not pop the same first item again.
        if (isVisible && !isMaintain && !messageShow) {
            newsDialog?.show()
            MainActivityKt.lastWithdrawalNewsID = news.newsID
        }
    }

    /**
     * The popup has a transparent background and does not respond to outside touches; updateView
     * writes its text and onPause and onDestroyView dismiss it.
     */
    private fun initAlertPopupWindow() {
        val view = View.inflate(context, R.layout.window_alert_popup, null)

        alertPopupWindow = PopupWindow(context)
        alertPopupWindow!!.contentView = view

        tvAlertPopupContent = view.findViewById(R.id.tvAlertPopupContent)
        alertPopupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertPopupWindow?.isOutsideTouchable = false
    }

    /**
     * Three gates, checked in order: a point must be picked, the password must be non-empty when
     * one is required, and the selected-card row must be visible. Example: a point picked with no
     * card chosen leaves submit grey.
     */
    private fun checkViewStatus() {
        if (selectTopUpPoint == BigDecimal.ZERO) {
            setBtnSubmitEnable(false)
            return
        }

        if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
            if (editWithdrawalPWD?.text?.length == 0) {
                setBtnSubmitEnable(false)
                return
            }
        }

        if (cardListView?.llCreditCardSelected?.visibility != View.VISIBLE) {
            setBtnSubmitEnable(false)
        } else {
            setBtnSubmitEnable(true)
        }
    }

    /**
     * The SRC color filter replaces the background color outright, and clickability is toggled
     * instead of enabled state, so the button stays enabled.
     */
    private fun setBtnSubmitEnable(enable: Boolean) {
        if (enable) {
            btnSubmit?.background?.setColorFilter(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_45b5d9), PorterDuff.Mode.SRC)
            btnSubmit?.isClickable = true
        } else {
            btnSubmit?.background?.setColorFilter(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_BBB), PorterDuff.Mode.SRC)
            btnSubmit?.isClickable = false
        }
    }

    /**
     * Called from onCreate with the parent and by the framework when a child fragment attaches.
     * Whatever is passed must implement OnFragmentInteractionListener or a RuntimeException is
     * thrown, and the last one attached becomes mListener.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment !is OnFragmentInteractionListener) {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

        mListener = childFragment
    }

    /**
     * Sets the action bar title to withdrawal only when a base listener is present.
     */
    override fun onResume() {
        super.onResume()
        if (baseListener == null) {
            return
        }

        baseListener!!.updateActionBar(R.string.main_action_bar_withdrawal)
    }


    /**
     * Removing the queue entry keeps a pending startGetData from running after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)

        dismissDialog()
    }

    private fun dismissDialog() {
        if (creditCardsIsNullDialog != null) {
            creditCardsIsNullDialog!!.dismiss()
        }

        if (alertPopupWindow != null) {
            alertPopupWindow!!.dismiss()
        }

        if (newsDialog != null) {
            newsDialog!!.dismiss()
        }
    }

    /**
     * Clearing the listener makes later mListener?. calls do nothing once detached.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    override fun onPause() {
        super.onPause()
        alertPopupWindow?.dismiss()
    }

    override fun onClick(v: View) {
        val id = v.id

        if (id == R.id.btnForgetPassword) {
            // Takes focus off the password field before leaving for the forget-password screen,
            // which gets argument 2 and this class's simple name.
            keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
            //goto Forget Paswword by Change Fragment
            changeFragment(true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(2, javaClass.simpleName), "KU_INDEX_FORGET_PASSWORD_FROM_DW")

        } else if (id == R.id.btnSubmit) {
            // Taps for which ClickUtil.isFastRequest(1000) returns false are dropped.
            if (!ClickUtil.isFastRequest(1000)) {
                return
            }
            if (cardListView?.selectedCard == null) {
                // show() returns Unit, so the generic "select a card" message appears only when
                // the empty-card dialog was never built.
                creditCardsIsNullDialog?.show() ?: KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsRebateFragmentKt, R.string.withdrawals_select))

                return
            }

            if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
                if (editWithdrawalPWD?.text?.length == 0) {
                    KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsRebateFragmentKt, R.string.dialog_withdrawal_pwd_is_null))
                    return
                }
            }

            // The send-mode directions dialog returns an index: 1 opens the fee dialog and 2 asks
            // the listener to open the deposit example.
            context?.let { ctx ->
                WithdrawalRebateDirectionsDialog(ctx, AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_send)) { index: Int ->
                    when (index) {
                        1 -> {
                            var marginAmount = BigDecimal.ZERO
                            // Type 0 treats marginAmount as a percentage of the point, rounded
                            // HALF_EVEN at the product's scale: margin 3 on point 150 gives
                            // 450/100 = 4.5, which rounds to 4. Other types use marginAmount as a
                            // fixed value.
                            if (KuCache.getInstance().rebateWithdrawalSetting.marginAmountType == 0) {
                                marginAmount = KuCache.getInstance().rebateWithdrawalSetting.marginAmount.multiply(selectTopUpPoint)
                                marginAmount = marginAmount.divide(BigDecimal(100), RoundingMode.HALF_EVEN)
                            } else {
                                marginAmount = KuCache.getInstance().rebateWithdrawalSetting.marginAmount
                            }

                            val rebateDialog = RebateFeeDialog(ctx, WithdrawalsRebateFragmentOnClickRebateDialogClosure1x1x1(this@WithdrawalsRebateFragmentKt))
                            // Fills point, margin and total with trailing zeros stripped, e.g.
                            // point 200 at 5% gives 200, 10 and 210.
                            rebateDialog.setContent(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_rebate_fee)
                                    .format(
                                            selectTopUpPoint.stripTrailingZeros().toPlainString(),
                                            if (KuCache.getInstance().rebateWithdrawalSetting.marginAmountType == 0) {
                                                KuCache.getInstance().rebateWithdrawalSetting.marginAmount.multiply(selectTopUpPoint).divide(BigDecimal(100), RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString()
                                            } else {
                                                KuCache.getInstance().rebateWithdrawalSetting.marginAmount.stripTrailingZeros().toPlainString()
                                            },
                                            selectTopUpPoint.add(marginAmount).stripTrailingZeros().toPlainString()))
                            rebateDialog.show()
                        }

                        2 -> {
                            mListener?.goDepositExampleActivity()
                        }
                    }
                }.show()
            }

        } else if (id == R.id.imgMask) {
            // Clears focus, flips the mask flag and applies it to the field.
            editWithdrawalPWD?.clearFocus()
            isMask = !isMask
            checkPasswordMask()
        }
    }

    /**
     * Always closes the loading dialog, and a null response stops there.
     */
    fun updatePageRevealableAndCreditCardNews(resp: BulletinResp?) {
        KuDialogHelper.dismissLoadingDialog()
        if (resp == null) {
            return
        }

        if (resp.data != null && resp.data.size > 0) {
            val creditCardNewsList = mutableListOf<BulletinResp.BulletinDataList>()
            val creditCardToWithdrawalNewsList = mutableListOf<BulletinResp.BulletinDataList>()
            for (news in resp.data) {
                // Category 8 items tagged with subcategory "2" are candidates for the popup;
                // category 10 items are stored in the cache tag under
                // GetWithdrawalsCreditCardNews.
                if (news.newsCategory == 8) {
                    if (news.newsSubCategorys != null && news.newsSubCategorys.isNotEmpty()) {
                        for (subCategory in news.newsSubCategorys) {
                            if (subCategory == "2") {
                                creditCardNewsList.add(news)
                            }
                        }
                    }
                } else if (news.newsCategory == 10) {
                    creditCardToWithdrawalNewsList.add(news)
                }
            }

            // The first candidate pops only when its ID differs from the last one shown on this
            // screen.
            if (creditCardNewsList.size > 0 && MainActivityKt.lastWithdrawalNewsID != creditCardNewsList[0].newsID) {
                showNewsDialog(creditCardNewsList[0], creditCardNewsList.size > 1)
            }
            KuCache.getInstance().tag().put(R.string.GetWithdrawalsCreditCardNews, creditCardToWithdrawalNewsList)
        }
    }

    /**
     * Reloads every request and collapses the card list after a deletion.
     */
    fun updateDeleteWithdrawalBankInfoResult(message: String?) {
        KuDialogHelper.dismissLoadingDialog()
        startGetData()
        cardListView?.collapse()
    }



    /**
     * Clears the wrong password and offers two buttons: the cancel button, labelled confirm, and
     * the confirm button, labelled forget password, which opens the forget-password screen.
     */
    fun updateCreateWithdrawalAccountBookErrorPWD(msg: String?) {
        KuDialogHelper.dismissLoadingDialog()
        editWithdrawalPWD?.setText("")
        errorSecretDialog = ConfirmDialog(context, msg, {
            errorSecretDialog?.dismiss()
            changeFragment(true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(2, javaClass.simpleName), "KU_INDEX_FORGET_PASSWORD_FROM_DW")

        })
        errorSecretDialog!!.setBtnCancelText(AppApplication.applicationContext.getString(R.string.dialog_confirm))
        errorSecretDialog?.setBtnConfirmText(AppApplication.applicationContext.getString(R.string.withdrawals_forget_pwd))
        errorSecretDialog?.setCanceledOnTouchOutside(false)
        errorSecretDialog?.show()
    }

    /**
     * A null value leaves the card list's delete setting unchanged.
     */
    fun updateCardSetting(isDeletable: Boolean?) {
        if (isDeletable == null) {
            return
        }

        cardListView?.setDeletable(isDeletable)
    }

    /**
     * Only works when hosted in MainActivityKt; it passes the request under "REQ2" and the
     * GoRecordList dismiss type to the rebate page.
     */
    fun toWithdrawalRebatePage(req: GetMemberWithdrawalLogRebateByTransactionNumberReq) {
        var context = context
        if (context is MainActivityKt) {
            var bundle = Bundle()

            bundle.putParcelable("REQ2", req)
            bundle.putParcelable("DISMISS_TYPE", BaseDepositDialogFragment.DismissType.GoRecordList)
            context.goWithdrawalRebatePage(bundle)
        }
    }

    /**
     * An empty list leaves the user on this page; otherwise the first log's transaction number
     * builds the request.
     */
    fun getMemberWithdrawalLogRebate(resp: List<GetMemberWithdrawalLogRebateResp>) {
        if (resp.isNotEmpty()) {
            //有資料，那麼直接去小卡頁面
            if (getContext() is MainActivityKt) {
                val req = GetMemberWithdrawalLogRebateByTransactionNumberReq(resp[0].transactionNumber)

                val bundle = Bundle()

                bundle.putParcelable("REQ2", req)
                bundle.putParcelable("DISMISS_TYPE", BaseDepositDialogFragment.DismissType.GoRecordList)
                (getContext() as MainActivityKt).goWithdrawalRebatePage(bundle)
            }
        }
    }

    fun clearPsdField() {
        editWithdrawalPWD?.setText("")
    }

    /**
     * PasswordTransformationMethod masks the characters, while HideReturnsTransformationMethod
     * shows them as plain text.
     */
    private fun checkPasswordMask() {
        if (isMask) {
            imgMask?.setImageResource(R.drawable.svg_icon_pwoff)
            editWithdrawalPWD?.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            imgMask?.setImageResource(R.drawable.svg_icon_pwon)
            editWithdrawalPWD?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    fun doReload() {

    }

    /**
     * The parent fragment must implement this interface; onAttachFragment enforces it.
     */
    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: BaseFragment)

        fun goDepositExampleActivity()
    }

    companion object {
        /**
         * Creates the fragment with no arguments, since all data comes from KuCache and the
         * presenter.
         */
        @JvmStatic
        fun newInstance(): WithdrawalsRebateFragmentKt {
            return WithdrawalsRebateFragmentKt()
        }
    }
}
