/*
 * Runs the withdrawal screen: it loads withdrawal settings, cards and news through a presenter,
 * shows the allowed amount range and fee terms, checks the typed amount, the chosen card and an
 * optional withdrawal password, and then submits the withdrawal. onActivityCreated queues
 * startGetData, and the public update and error methods take the response objects that come back.
 * updateView copies limits and settings from KuCache into fields, and then setupTerms and
 * setCreditCardList build the terms text and the card list. Every change to the amount, the
 * password or the selected card runs checkViewStatus, which tints the submit button and shows an
 * out-of-range popup. Submitting first asks the presenter for a surcharge check;
 * updateMemberWithdrawalSurcharge then confirms with the user, and
 * createMemberWithdrawalLogAccountBook sends the request.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.activity.withdrawals.WithdrawalsFragmentPresenterKt
import net.ku.ku.activity.withdrawals.adapter.CreditCardAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogAccountBookReq
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalAmountResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBankAccountVerifySettingResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.dialog.CommonCancelAndOkDialog
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.NewsDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toLowerCaseE
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuBankCardListView
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.MeasureUtil
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant.LOGGER
import net.ku.ku.value.Constant.decimalFormat
import net.ku.ku.value.StatusCode
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.text.Charsets

/**
 * Handles clicks, keyboard focus changes and global layout passes for its own views. The parent
 * fragment must implement OnFragmentInteractionListener, which this fragment uses for navigation,
 * the footer bar and balance refresh.
 */
class WithdrawalsFragmentKt : BaseFragment(),
        View.OnClickListener, KeyboardShowListener.OnKeyboardFocusChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set from the parent fragment in onCreate and cleared in onDetach. Every use goes through ?.,
     * so calls made after detach do nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null

    private var rlSoftKeyboard: View? = null
    private var llInput: View? = null
    private var tvExchange: TextView? = null
    private var cardListView: KuBankCardListView? = null
    private var btnForgetPassword: AppCompatButton? = null
    private var btnSubmit: AppCompatButton? = null
    private var rlForgetPassword: RelativeLayout? = null
    private var editWithdrawalPWD: AppCompatEditText? = null
    private var alertPopupWindow: PopupWindow? = null
    private var getMemberIsUseWithdrawalPWDResp: GetMemberIsUseWithdrawalPWDResp? = null
    private var getMemberWithdrawalLimitSurchargeSettingResp: GetMemberWithdrawalLimitSurchargeSettingResp? = null
    private lateinit var personalSetting: GetMemberPersonalSettingResp
    private lateinit var getMemberGlobalWithdrawalLevelSettingResp: GetMemberGlobalWithdrawalLevelSettingRespKt
    private var softKeyboard: KeyboardVIew? = null
    /**
     * Lower bound of the allowed amount. updateView replaces it with the level setting's low
     * limit, and memberStatus 0 resets it to 0.
     */
    private var minLimitAmount: BigDecimal = BigDecimal(0)
    /**
     * Upper bound of the allowed amount. A value of 0 means there is no upper bound, both in
     * checkViewStatus and in the hint text built by updateView.
     */
    private var maxLimitAmount: BigDecimal = BigDecimal(99999999)
    private var tvAlertPopupContent: TextView? = null
    private var tvWithdrawalAmount: KuKeyboardTextView? = null
    private var confirmDialog: ConfirmDialog? = null
    private var creditCardsIsNullDialog: SimpleMessageDialog? = null
    /**
     * Set when getMemberWithdrawalSwitch shows its blocking message. While set, it suppresses the
     * timeout dialog, the automatic empty-card dialog and the news dialogs.
     */
    private var isMaintain: Boolean = false
    /**
     * Makes sure showMessage shows its timeout dialog at most once. It is reset together with
     * isMaintain in onActivityCreated.
     */
    private var messageShow: Boolean = false
    private var errorSecretDialog: ConfirmDialog? = null
    /**
     * Read from PARAM_SHOW_TIPS. The empty-card dialog appears on its own only when this is true.
     */
    private var isShowTips: Boolean = false
    private val keyboardShowListener = KeyboardShowListener()
    private var rlWithdrawalPWD: RelativeLayout? = null
    private var imgMask: AppCompatImageView? = null
    /**
     * Read from PARAM_EXPAND and passed to setBankListExpand each time the card list is built.
     */
    private var isExpandCard: Boolean = false
    private var scrollView: NestedScrollView? = null
    /**
     * Last height difference logged by onGlobalLayout, so that only changes get logged.
     */
    private var keypadHeightTemp: Int = 0
    /**
     * Kept so that onDestroyView unregisters the layout listener from the same observer it was
     * added to.
     */
    private var tempObserver: ViewTreeObserver? = null
    private var rlExchange: RelativeLayout? = null
    private var tvExchangeTitle: TextView? = null
    private var tvAmountTitle: TextView? = null
    private var tvWithdrawalPWDTitle: TextView? = null
    private var tvTerms1: TextView? = null
    private var tvTerms2: TextView? = null
    private var tvTerms3: TextView? = null
    private var tvTerms4: TextView? = null
    private var llTerms4: LinearLayout? = null
    private var tvTermsWarning: TextView? = null
    /**
     * True hides the password characters. Each imgMask click flips it and reapplies
     * checkPasswordMask.
     */
    private var isMask: Boolean = true
    /**
     * Captured in startGetData from KuCache.withdrawalsIsReady. When true, showMessage stays
     * silent on errors because cached data can still fill the screen.
     */
    private var hasCache: Boolean = false
    private var newsDialog: NewsDialog? = null
    private var typeface: Typeface? = null

    private val presenter = WithdrawalsFragmentPresenterKt(this)
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates


    /**
     * Callbacks the parent fragment provides. onAttachFragment throws when the parent does not
     * implement them.
     */
    interface OnFragmentInteractionListener {
        fun whichRegisteredFragment(index: String): BaseFragment?

        fun replaceFragment(fragment: BaseFragment)

        fun doReload()

        fun updateFooterBar(resp: GetCompetenceAppConfigResp)

        fun getMemberBalance()

        fun showContentDialogWithView(view: View)

        fun hideContentDialogAndClear()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttachFragment is called here by hand with the parent fragment, so mListener is set
        // before any view code runs. A parent without the listener makes onCreate throw.
        parentFragment?.let {
            onAttachFragment(it)
        }

        arguments?.run {
            isShowTips = getBoolean(PARAM_SHOW_TIPS, false)
            isExpandCard = getBoolean(PARAM_EXPAND, false)
        }
        // Loaded once per fragment from the app assets and applied in bold to the amount field
        // whenever it holds text.
        typeface = Typeface.createFromAsset(AppApplication.applicationContext.assets, "helvetica bold.ttf")

    }

    /**
     * Inflates the layout and wires every view through initView before returning the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)= inflater.inflate(R.layout.fragment_withdrawals, container, false).apply {
        initView(this)
        LOGGER.debug("onCreateView")
    }

    /**
     * Binds views and installs their listeners. It must run before onActivityCreated, which reads
     * scrollView, and before updateView, which writes into these fields. The alert popup is
     * created last so that tvAlertPopupContent exists when updateView fills it.
     */
    private fun initView(root: View) {
        scrollView = root.findViewById(R.id.scrollView)
        llInput = root.findViewById(R.id.llInput)
        rlSoftKeyboard = root.findViewById(R.id.rlSoftKeyboard)
        cardListView = root.findViewById(R.id.cardListView)
        rlForgetPassword = root.findViewById(R.id.rlForgetPassword)
        btnForgetPassword = root.findViewById<AppCompatButton>(R.id.btnForgetPassword)

        btnForgetPassword?.setOnClickListener(this)
        tvWithdrawalAmount = root.findViewById(R.id.tvWithdrawalAmount)
        tvWithdrawalAmount?.setTypeface(null, Typeface.NORMAL)
        softKeyboard = root.findViewById(R.id.softKeyboard)
        keyboardShowListener.setOnKeyboardfocusChangeListener(this)
        tvExchangeTitle = root.findViewById(R.id.tvExchangeTitle)
        tvExchange = root.findViewById(R.id.tvExchange)
        rlExchange = root.findViewById(R.id.rlExchange)

        tvTerms1 = root.findViewById(R.id.tvTerms1)
        tvTerms2 = root.findViewById(R.id.tvTerms2)
        tvTerms3 = root.findViewById(R.id.tvTerms3)
        tvTerms4 = root.findViewById(R.id.tvTerms4)
        tvTermsWarning = root.findViewById(R.id.tvTermsWarning)
        llTerms4 = root.findViewById(R.id.llTerms4)

        tvTermsWarning?.visibility = View.GONE
        rlExchange?.visibility = View.VISIBLE

        softKeyboard = root.findViewById(R.id.softKeyboard)
        softKeyboard?.bindView(tvWithdrawalAmount)

        // Adding a card and expanding or collapsing the list both drop password focus through
        // keyboardShowListener, so the keyboard does not stay open over the list. Selecting a card
        // re-runs validation because a selected card is needed to enable submit.
        cardListView?.setOnAddCardListener(object : KuBankCardListView.CardViewListener {
            override fun onAddCard() {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(0))
            }

            override fun onClickAndExpandCollapse() {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
            }

            override fun onSelectCard() {
                checkViewStatus()
            }
        })

        softKeyboard?.bindView(tvWithdrawalAmount)

        // Focus on the amount field is first passed to the custom keypad, then checked. When the
        // add-card row is visible, meaning there are no cards, the empty-card dialog is shown.
        // When cards exist but none is selected, a message explains why. In both cases the keypad
        // is hidden again.
        tvWithdrawalAmount?.setOnFocusChangeListener { v, hasFocus ->
            softKeyboard?.setOnFocusChange(v, hasFocus)

            if (hasFocus) {
                val hasAddCard = cardListView?.llCreditCardAdd?.visibility == View.VISIBLE

                if (hasAddCard) {
                    // setCreditCardList(true) builds the dialog without showing it, because
                    // fromCache true fails its own show condition; the show call below then
                    // displays it once.
                    if (creditCardsIsNullDialog == null) {
                        setCreditCardList(true)
                    }
                    creditCardsIsNullDialog?.show()
                    softKeyboard?.visibility = View.GONE
                } else {
                    val selectCard = cardListView?.selectedCard

                    if (selectCard == null) {
                        val allDisableCard = cardListView?.isAllDeactivatedCard ?: false
                        val allMaintainCard = cardListView?.isAllMaintainCard ?: false

                        // Lists whose cards are all deactivated and lists whose cards are all in
                        // maintenance get the same maintenance message; any other case asks the
                        // user to pick a card.
                        val msgResId = if (allDisableCard) {
                            R.string.withdrawals_select_card_maintain
                        } else if (allMaintainCard) {
                            R.string.withdrawals_select_card_maintain
                        } else {
                            R.string.withdrawals_select
                        }

                        KuDialogHelper.showAndBlock(DialogMessage(this, msgResId))
                        softKeyboard?.visibility = View.GONE
                    }
                }
            }
        }

        tvWithdrawalAmount?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Skipped in memberStatus 0 mode, where updateView puts the main balance into the
                // field and its text must stay as given.
                if (KuCache.getInstance().memberStatus == 0) {
                    return
                }
                // drop a leading zero
                val text = s.toString()
                // Setting the text here fires this watcher again, so leading zeros are removed one
                // per pass: "007" becomes "07" and then "7", and a lone "0" becomes empty.
                if (text.startsWith("0")) {
                    tvWithdrawalAmount?.text = text.substring(1)
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Validation runs before the styling below. Non-empty text is parsed with the
                // BigDecimal constructor, so the keypad must only produce numeric text.
                checkViewStatus()
                val len = if (tvWithdrawalAmount == null || tvWithdrawalAmount!!.text == null) 0 else tvWithdrawalAmount!!.text!!.length
                if (len > 0) {
                    tvWithdrawalAmount?.textSize = 30f
                    tvWithdrawalAmount?.setTypeface(typeface, Typeface.BOLD)
                    // The exchange line shows the amount multiplied by 1000 and formatted by
                    // decimalFormat. For example, 12 becomes the formatted form of 12000.
                    tvExchange?.text = decimalFormat(BigDecimal(tvWithdrawalAmount?.text.toString()).multiply(BigDecimal(1000)))
                } else {
                    tvWithdrawalAmount?.textSize = 20f
                    tvWithdrawalAmount?.setTypeface(null, Typeface.NORMAL)
                    // Clearing the amount also hides the out-of-range popup and resets the
                    // exchange line to "0".
                    alertPopupWindow?.dismiss()
                    tvExchange?.text = "0"
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })

        rlWithdrawalPWD = root.findViewById(R.id.rlWithdrawalPWD)
        editWithdrawalPWD = root.findViewById(R.id.editWithdrawalPWD)
        editWithdrawalPWD?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Password edits re-run validation because an empty password disables submit when
                // a withdrawal password is in use.
                checkViewStatus()
            }
        })

        btnSubmit = root.findViewById<AppCompatButton>(R.id.btnSubmit)
        btnSubmit?.setOnClickListener(this)
        tvWithdrawalPWDTitle = root.findViewById(R.id.tvWithdrawalPWDTitle)
        tvAmountTitle = root.findViewById(R.id.tvAmountTitle)
        // Password focus is passed to keyboardShowListener, which initView gave this fragment as
        // its focus-change listener; onKeyboardFocusChange then scrolls the input into view.
        editWithdrawalPWD?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            keyboardShowListener.onFocusChange(v, hasFocus)
            LOGGER.debug("onFocusChange view id: editWithdrawalPWD focusStatus: {}", hasFocus)
        }
        editWithdrawalPWD?.setOnClickListener(this)
        editWithdrawalPWD?.setOnTouchListener { _, _ ->
            LOGGER.debug("onTouch view id: editWithdrawalPWD")
            false
        }
        // A tap anywhere on the row around the password field focuses the field through onClick.
        rlWithdrawalPWD?.setOnClickListener(this)
        rlWithdrawalPWD?.setOnTouchListener { _, _ ->
            LOGGER.debug("onTouch view id: rlWithdrawalPWD")
            false
        }
        imgMask = root.findViewById<AppCompatImageView>(R.id.imgMask)
        imgMask?.setOnClickListener(this)
        // Applies the starting masked state, since isMask starts as true.
        checkPasswordMask()
        initAlertPopupWindow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both flags are reset on each view creation, so a recreated view can show the maintenance
        // or timeout dialog again.
        isMaintain = false
        messageShow = false

        // startGetData is queued under this class instead of being called directly. onDestroyView
        // removes queue entries with the same class key, so a queued load does not run after the
        // view is gone.
        KuAppStateUtilKt.getInstance().addQueue(Runnable { startGetData() }, javaClass, "onActivityCreated")

        scrollView?.viewTreeObserver
                ?.addOnGlobalLayoutListener(this)

        // The observer is saved because the one returned later by viewTreeObserver may be a
        // different object.
        tempObserver = scrollView?.viewTreeObserver
    }

    /**
     * On displays at least 400 dp wide, the amount and password titles are first sized to their
     * content. After layout (post), the narrower titles and the exchange title take the widest
     * title's width so the inputs line up. For example, with titles of 180 px and 240 px, the
     * amount and exchange titles become 240 px.
     */
    private fun setTitle() {
        if (MeasureUtil.getDisplayWidthDp(context) >= 400) {
            tvAmountTitle?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            tvWithdrawalPWDTitle?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            tvAmountTitle?.post {
                val bigTextView = MeasureUtil.getWidestView(tvAmountTitle, tvWithdrawalPWDTitle)
                if (bigTextView != tvAmountTitle) {
                    tvAmountTitle?.layoutParams?.width = bigTextView.width
                    tvExchangeTitle?.layoutParams?.width = bigTextView.width
                }
                if (bigTextView != tvWithdrawalPWDTitle) {
                    tvWithdrawalPWDTitle?.layoutParams?.width = bigTextView.width
                    tvExchangeTitle?.layoutParams?.width = bigTextView.width
                }
                tvWithdrawalAmount?.requestLayout()
                editWithdrawalPWD?.requestLayout()
                tvExchange?.requestLayout()
            }
        }
    }

    /**
     * Sends three presenter requests in this order: the withdrawal switch, presenter.start and the
     * bank and credit-card news for the member's level type. hasCache is read after the requests
     * are sent and records whether KuCache already holds withdrawal data.
     */
    private fun startGetData() {
        presenter.getMemberWithdrawalSwitch()
        presenter.start()
        val categoryList = ArrayList<Int>()
        categoryList.add(BulletinReq.CATEGORY_WEB_BANK)
        categoryList.add(BulletinReq.CATEGORY_CREDIT_CARD)
        presenter.getPageRevealableNews(categoryList, KuCache.getInstance().levelType)

        hasCache = KuCache.getInstance().withdrawalsIsReady()
    }

    /**
     * Refreshes the footer bar, then picks the message that blocks the page. An incomplete
     * registration always blocks. isWithdrawal and isWithdrawal_P both "TRUE" (compared in upper
     * case, so "true" also counts) gives null, meaning the page stays open. isWithdrawal alone
     * gives the general tip. Anything else shows the server tipString or a default text. A null
     * resp takes that last branch and shows the default.
     */
    fun getMemberWithdrawalSwitch(resp: GetMemberWithdrawalSwitchResp?) {
        mListener?.updateFooterBar(KuCache.getInstance().competenceAppConfigResp)
        val showFixModel = if (KuCache.getInstance().isRegisteredAdditionally) {
            AppApplication.applicationContext.getString(R.string.registered_not_complete)
        } else {
            val withdrawalsIsEnable = resp?.isWithdrawal?.uppercase() == "TRUE"
            if (withdrawalsIsEnable) {
                val withdrawalsP_IsEnable = resp?.isWithdrawal_P?.uppercase() == "TRUE"
                if (withdrawalsP_IsEnable) {
                    null
                } else {
                    AppApplication.applicationContext.getString(R.string.main_withdrawal_tip_message)
                }
            } else {
                resp?.tipString ?: AppApplication.applicationContext.getString(R.string.main_withdrawal_tip_message_1)
            }
        }

        // Any message puts the screen into maintenance. Pending news and loading dialogs are
        // closed, and the dialog cannot be cancelled. Its only button leaves the page: it goes to
        // the registered fragment for KuCache's index, or pops the stack when there is none.
        showFixModel?.apply {
            isMaintain = true
            if (isVisible) {
                newsDialog?.dismiss()
                KuDialogHelper.dismissLoadingDialog()
            }
            KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsFragmentKt, HtmlCompat.fromHtml(showFixModel, HtmlCompat.FROM_HTML_MODE_COMPACT))) {
                SimpleMessageDialog(it).also {

                    it.setCancelable(false)
                    it.setCanceledOnTouchOutside(false)
                    it.setListener {

                        val index = KuCache.getInstance().getFragmentIndex(true)

                        val fragment = mListener?.whichRegisteredFragment(index)

                        if (fragment != null) {
                            changeFragment(false, fragment, index)
                        } else {
                            popFragmentWithList()
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies the limit, surcharge, password and personal settings from KuCache into fields, then
     * redraws the hints, the password state, the terms and the cards. fromCache is only passed on
     * to setCreditCardList. The list is copied before the search. An entry with withdrawalType 1
     * must exist on the first call, because the lateinit field is read below; later calls keep the
     * previous entry when none matches.
     */
    fun updateView(fromCache: Boolean) {
        getMemberWithdrawalLimitSurchargeSettingResp = KuCache.getInstance().memberWithdrawalLimitSurchargeSetting
        getMemberIsUseWithdrawalPWDResp = KuCache.getInstance().memberIsUseWithdrawalPWD

        ArrayList(KuCache.getInstance().memberGlobalWithdrawalLevelSettingList)
                .find { it.withdrawalType == 1 }?.apply {
                    getMemberGlobalWithdrawalLevelSettingResp = this
                }

        personalSetting = KuCache.getInstance().getMemberPersonalSetting(1)

        cardListView?.getDataFromCache()

        // The flag is compared with the exact lowercase string "true". When the password is off,
        // the field is disabled and given a red hint, and the forget-password row and the mask
        // icon are hidden.
        if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
            editWithdrawalPWD?.setHint(R.string.withdrawals_password_default_hint)
            editWithdrawalPWD?.setHintTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            editWithdrawalPWD?.isEnabled = true
            rlForgetPassword?.visibility = View.VISIBLE
            editWithdrawalPWD?.setHint(R.string.withdrawals_password_default_hint)
            imgMask?.visibility = View.VISIBLE
        } else {
            editWithdrawalPWD?.setHint(R.string.withdrawals_password_hint)
            editWithdrawalPWD?.setHintTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30))
            editWithdrawalPWD?.isEnabled = false
            rlForgetPassword?.visibility = View.GONE
            imgMask?.visibility = View.GONE
        }

        minLimitAmount = getMemberGlobalWithdrawalLevelSettingResp.lowLimitAmountSd
        maxLimitAmount = getMemberGlobalWithdrawalLevelSettingResp.highLimitAmountSd

        val limitStr: String
        val limitStrInput: String
        // A max of 0 means there is no upper bound, so the hint shows only the minimum. Otherwise
        // the hint reads "min ∼ max": 100 and 50000 give "100 ∼ 50000". The popup text puts the
        // amount label, with its line breaks turned into spaces, in front of that range.
        if (maxLimitAmount.intValueExact() == 0) {
            limitStr = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_min_limit_amount), minLimitAmount.toString())
            limitStrInput = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_amount_less_then_min), minLimitAmount)
        } else {
            limitStr = "${minLimitAmount.toString()} \u223C $maxLimitAmount"
            limitStrInput = AppApplication.applicationContext.getString(R.string.withdrawals_amount).replace("\n", " ") + " $limitStr"
        }
        tvAlertPopupContent?.text = limitStrInput
        tvWithdrawalAmount?.hint = limitStr

        // Suspended-member mode (memberStatus 0): the range is widened to 0 to 99999999, the field
        // shows the main balance in grey and cannot be edited, and the button is made clickable.
        // The hints above still show the real limits.
        if (KuCache.getInstance().memberStatus == 0) {
            minLimitAmount = BigDecimal(0)
            maxLimitAmount = BigDecimal(99999999)
            tvWithdrawalAmount?.text = KuCache.getInstance().mainAccountBalance.toString()
            tvWithdrawalAmount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            tvWithdrawalAmount?.setTextType(0)
            tvWithdrawalAmount?.isEnabled = false
            btnSubmit?.isClickable = true
            tvWithdrawalAmount?.textSize = 20f
            tvWithdrawalAmount?.setTypeface(null, Typeface.NORMAL)
        }

        // Terms are built after the limit fields are set, and the card list is built after the
        // terms; the validation at the end then sees the final card and limit state.
        setupTerms()

        setCreditCardList(fromCache)

        presenter.getPayeeAccountCardSetting()
        checkViewStatus()
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Only in memberStatus 0 mode, and only when every card is disabled, a blocking message
     * explains why nothing can be withdrawn.
     */
    private fun checkCreditCardStatus() {
        if (KuCache.getInstance().memberStatus == 0) {
            val isAllCardDisable = cardListView?.isAllCardDisable ?: false

            if (isAllCardDisable) {
                KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsFragmentKt, R.string.withdrawals_suspension_and_all_card_disable))
            }
        }
    }

    /**
     * A null error and codes SC1003 or SC2001 only show the timeout message. SC5999 shows the
     * message and also passes the code to KuHelper. Every other code only goes to
     * KuHelper.onApiStatusCode.
     */
    fun getDataError(errorResp: ErrorResp?) {
        if (errorResp == null) {
            showMessage()
        } else {
            when (StatusCode.getEnum(errorResp.error.code)) {
                StatusCode.SC1003, StatusCode.SC2001 -> showMessage()
                StatusCode.SC5999 -> {
                    showMessage()
                    KuHelper.onApiStatusCode(errorResp, this)
                }
                else -> KuHelper.onApiStatusCode(errorResp, this)
            }
        }
    }

    /**
     * Synchronized so that two failing requests cannot both pass the messageShow check. The dialog
     * appears only when there is no cache, none has been shown yet and the page is not in
     * maintenance. Its button pops the fragment.
     */
    @Synchronized
    private fun showMessage() {
        if (!hasCache && !messageShow) {
            if (!isMaintain) {
                KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsFragmentKt, AppApplication.applicationContext.getString(R.string.dialog_api_timeout))) {
                    SimpleMessageDialog(context).also {
                        it.setListener { popFragmentWithList() }
                    }
                }
                KuDialogHelper.dismissLoadingDialog()
                messageShow = true
            }
        }
    }

    /**
     * Fills the card list from KuCache only when the view has no list yet, so later calls keep the
     * list the view already holds. An empty list builds the empty-card dialog, which leads to the
     * add-card page. A non-empty list runs the suspended-member card check instead. The adapter
     * and the expand state are reset on every call.
     */
    private fun setCreditCardList(fromCache: Boolean) {

        if (cardListView?.userCardList == null) {
            cardListView?.userCardList = ArrayList(KuCache.getInstance().withdrawalBankInfoList)
        }

        val isNullCreditCardsData = cardListView != null && cardListView!!.userCardList?.size == 0

        if (isNullCreditCardsData) {
            creditCardsIsNullDialog = SimpleMessageDialog(context).also {
                it.setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_is_null), true)
                it.setListener {
                    creditCardsIsNullDialog?.dismiss()
                    mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(0))
                }
            }

            // Automatic display needs all four conditions: the fragment is visible, it is not in
            // maintenance, the data is not from cache and the caller asked for tips.
            if (isVisible && !isMaintain && !fromCache && isShowTips) {
                creditCardsIsNullDialog?.show()
            }
        } else {
            checkCreditCardStatus()
        }

        cardListView?.setAdapter(object : CreditCardAdapter.OnItemClickListener {
            override fun onItemClick(card: WithdrawalBankInfoResp) {
                // Type 1 cards are selected and the list collapses.
                when (card.type) {
                    1 -> {
                        cardListView?.setCreditCardSelected(card)
                        cardListView?.collapse()
                    }
                    else -> {

                        // Other card types go to the service page when the list view or its list
                        // is missing, or when the list is non-empty. Only an empty list opens the
                        // add-card page.
                        val isNullCards = cardListView == null || cardListView?.userCardList == null || cardListView?.userCardList?.size!! != 0

                        if (isNullCards) {
                            goServiceFragment()
                        } else {
                            mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(0))
                        }
                    }
                }
            }

            override fun onNewsClick(item: WithdrawalBankInfoResp) {

                // Collects news that has no bank list, meaning it applies to every bank, plus news
                // whose bank list contains this card's bankCodeID and has a createTime. Only the
                // first match is shown. The "see more" button depends on the size of the whole
                // cached list, not on the number of matches.
                val filterNewsList = ArrayList<BulletinResp.BulletinDataList>()

                KuCache.getInstance().withdrawalBankCreditCardNewsList.forEach {
                    if (it.bankList.isEmpty()) {
                        filterNewsList.add(it)
                    }

                    it.bankList.forEach { bankCodeID ->
                        if (bankCodeID == item.bankCodeID && it.createTime.isNotEmpty()) {
                            filterNewsList.add(it)
                        }
                    }
                }

                if (filterNewsList.size > 0) {
                    showNewsDialog(filterNewsList[0], KuCache.getInstance().withdrawalBankCreditCardNewsList.size > 1)
                }
            }
        }) { item ->

            confirmDialog = ConfirmDialog(context, AppApplication.applicationContext.getString(R.string.dialog_confirm_delete_credit_card)) {
                // On confirm, the loading dialog opens and the card is deleted by its guid.
                // updateDeleteWithdrawalBankInfoResult then reloads the data when it receives the
                // result.
                KuDialogHelper.showLoadingDialog()
                confirmDialog?.dismiss()
                presenter.deleteMemberWithdrawalBankInfo(item.guid)
            }
            confirmDialog?.show()
        }

        // Expands the list when the fragment was created with isExpandList true.
        cardListView?.setBankListExpand(isExpandCard)
    }

    fun doReload() {
        // Passed straight to the parent fragment.
        mListener?.doReload()
    }

    /**
     * Builds the terms as HTML in up to three parts: a fee line that depends on surchargeMode, a
     * date-range limit part, and a count and amount limit part. The parts are joined with <br>.
     * When getMemberWithdrawalLimitSurchargeSettingResp is null, every amount flag is false, so
     * modes 2 to 4 give no fee line.
     */
    private fun setupTerms() {
        val checkLimitType = getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitTypeName.toString()
        // Each flag is true only for a strictly positive value; a null setting or null field
        // counts as zero.
        val surchargeBigger0 = (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitSurchargeSd
                ?: BigDecimal.ZERO) > BigDecimal.ZERO
        val surchargePercentBigger0 = (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargePercentSd
                ?: BigDecimal.ZERO) > BigDecimal.ZERO
        val surchargeLowLimitBigger0 = (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargeLowLimitSd
                ?: BigDecimal.ZERO) > BigDecimal.ZERO
        val surchargeHightLimitBigger0 = (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargeHighLimitSd
                ?: BigDecimal.ZERO) > BigDecimal.ZERO
        val maxUnlimit = (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalReachLimitAmountSu
                ?: BigDecimal.ZERO) > BigDecimal.ZERO
        val mode = getMemberWithdrawalLimitSurchargeSettingResp?.surchargeMode

        LOGGER.debug("setupTerms surchargeBigger0 {}", surchargeBigger0)
        LOGGER.debug("setupTerms surchargePercentBigger0 {}", surchargePercentBigger0)
        LOGGER.debug("setupTerms surchargeLowLimitBigger0 {}", surchargeLowLimitBigger0)
        LOGGER.debug("setupTerms surchargeHightLimitBigger0 {}", surchargeHightLimitBigger0)
        LOGGER.debug("setupTerms mode {}", mode)

        var terms1: String
        // Mode 0 always writes the base count line. Modes 2, 3 and 4 write a line only when their
        // amounts are positive. Any other mode has no fee line.
        when (mode) {
            0 -> {
                // mode 0
                terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_0), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit, checkLimitType.toLowerCaseE())
            }
            2 -> {
                // mode 2
                terms1 = ""
                if (surchargeBigger0) {
                    // withdrawalLimit and withdrawalLimit+1 both go into the format, so a limit of
                    // 3 passes 3 and then 4, followed by the fixed surcharge. addStringLimitType
                    // then adds the weekly or daily reset text.
                    terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_1), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit, checkLimitType.toLowerCaseE(), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit?.plus(1), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitSurchargeSd?.toPlainString())
                    terms1 = addStringLimitType(terms1)
                }
            }
            3 -> {
                // mode 3
                terms1 = ""
                // 若金額 ＞ 0 且 比例值 ＞ 0
                if (surchargeBigger0 && surchargePercentBigger0) {
                    // Chooses among three texts: amount and percent, amount only, or percent only.
                    // Percent values have "%" appended, so 1.5 becomes "1.5%". When neither value
                    // is positive, terms1 stays empty and the steps below are skipped.
                    terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit, checkLimitType.toLowerCaseE(), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit?.plus(1), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitSurchargeSd?.toPlainString(), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargePercentSd?.toPlainString() + "%")
                } else if (surchargeBigger0) {
                    // b.若金額 > 0 且 比例 <= 0
                    terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_b), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit, checkLimitType.toLowerCaseE(), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit?.plus(1), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitSurchargeSd?.toPlainString())
                } else if (surchargePercentBigger0) {
                    // a.若金額 <= 0 且 比例 > 0
                    terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_a), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit, checkLimitType.toLowerCaseE(), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit?.plus(1), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargePercentSd?.toPlainString() + "%")
                }

                // 第一段不為空且低、高上限皆 ＞ 0 時加上上下限
                if (terms1.isNotEmpty() && surchargeLowLimitBigger0 && surchargeHightLimitBigger0) {
                    // The fee floor and ceiling are appended only when both are positive; if just
                    // one is positive, neither is shown.
                    terms1 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_min_max), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargeLowLimitSd?.toPlainString(), getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalSurchargeHighLimitSd?.toPlainString())
                }

                // 第一段拼種類後綴
                if (terms1.isNotEmpty()) {
                    terms1 = addStringLimitType(terms1)
                }
            }
            4 -> {
                // mode 4 并且 次數 = 0 無限制取現次數
                terms1 = ""
                // A withdrawalLimit of 0 selects the unlimited text. Otherwise, a text with the
                // reach-limit amount and the surcharge is shown only when both are positive.
                if (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit == 0) {
                    // 無限制文案
                    terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_1_unlimited), checkLimitType.toLowerCaseE())
                    terms1 = addStringLimitType(terms1)
                } else if (maxUnlimit && surchargeBigger0) {
                    // 有限制最大次數文案
                    terms1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_3),
                            getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit,
                            checkLimitType.toLowerCaseE(),
                            getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimit?.plus(1),
                            getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalReachLimitAmountSu?.toPlainString(),
                            getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitSurchargeSd?.toPlainString())
                    terms1 = addStringLimitType(terms1)
                }
            }
            else -> {
                terms1 = ""
            }
        }

        var limitStr1 = ""
        var limitStr2 = ""

        //更新 日期限制
        if (this.getMemberGlobalWithdrawalLevelSettingResp.isShowDateLimit) {
            if (this.getMemberGlobalWithdrawalLevelSettingResp.dateCount > 0) {
                limitStr1 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_count_limit), this.getMemberGlobalWithdrawalLevelSettingResp.dateCount)
            }
            // Points are truncated toward zero before the check, so 12.9 shows as 12 and 0.7
            // becomes 0 and is left out.
            if (this.getMemberGlobalWithdrawalLevelSettingResp.dateLimit.setScale(0, RoundingMode.DOWN) > BigDecimal.ZERO) {
                limitStr1 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_point_limit), this.getMemberGlobalWithdrawalLevelSettingResp.dateLimit.setScale(0, RoundingMode.DOWN))
            }
            if (limitStr1.isNotEmpty()) {
                limitStr1 = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_limit), this.getMemberGlobalWithdrawalLevelSettingResp.dateLimitStart, this.getMemberGlobalWithdrawalLevelSettingResp.dateLimitEnd) + limitStr1
            }
        } else {
            // Without a date limit, the weekly count and weekly amount are added to the second
            // part instead.
            val typeWeek = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_week)

            if (this.getMemberGlobalWithdrawalLevelSettingResp.weekCount != 0) {
                limitStr2 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1), AppApplication.applicationContext.getString(R.string.withdrawals_date_type_week), this.getMemberGlobalWithdrawalLevelSettingResp.weekCount.toString())
            }
            if (this.getMemberGlobalWithdrawalLevelSettingResp.weekLimitSd != BigDecimal.ZERO) {
                val weekLimitSdStr = this.getMemberGlobalWithdrawalLevelSettingResp.weekLimitSd.toString()
                limitStr2 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2), typeWeek, weekLimitSdStr)
            }
        }

        val typeDay: String
        // Unit word for the count and amount texts below: 1 is hour, 2 is day, and 0 or any other
        // value gives an empty unit.
        when (this.getMemberGlobalWithdrawalLevelSettingResp.dateType) {
            0 -> typeDay = ""
            1 -> typeDay = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_hour)
            2 -> typeDay = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_day)
            else -> typeDay = ""
        }

        // 限制次數
        if (this.getMemberGlobalWithdrawalLevelSettingResp.dayCount != 0 || this.personalSetting.dayCount != 0) {
            // Shown when either the global or the personal count is non-zero, and the larger of
            // the two is used. For example, global 3 and personal 5 show 5.
            limitStr2 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1), typeDay, max(this.getMemberGlobalWithdrawalLevelSettingResp.dayCount, this.personalSetting.dayCount).toString())
        }
        // 限制金額
        if (this.getMemberGlobalWithdrawalLevelSettingResp.dayLimitSd != BigDecimal.ZERO || this.personalSetting.dayLimitSd != BigDecimal.ZERO) {
            // The amount uses the larger of the global and personal day limits, shown with
            // BigDecimal's own toString.
            val dayLimitSdStr = this.getMemberGlobalWithdrawalLevelSettingResp.dayLimitSd.max(this.personalSetting.dayLimitSd).toString()
            limitStr2 += String.format(AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2), typeDay, dayLimitSdStr)
        }

        // The separators are added only between non-empty parts, so no stray <br> appears at
        // either end.
        if (terms1.isNotEmpty() && (limitStr1.isNotEmpty() || limitStr2.isNotEmpty())) {
            terms1 += "<br>"
        }

        if (limitStr1.isNotEmpty() && limitStr2.isNotEmpty()) {
            limitStr1 += "<br>"
        }
        // The fourth terms line and the warning view get the same warning string.
        tvTerms1?.text = Html.fromHtml(terms1 + limitStr1 + limitStr2)
        tvTerms2?.text = Html.fromHtml(AppApplication.applicationContext.getString(R.string.withdrawals_terms_two))
        tvTerms3?.text = Html.fromHtml(AppApplication.applicationContext.getString(R.string.withdrawals_terms_three))
        tvTerms4?.text = Html.fromHtml(AppApplication.applicationContext.getString(R.string.withdrawals_terms_warning))
        tvTermsWarning?.text = Html.fromHtml(AppApplication.applicationContext.getString(R.string.withdrawals_terms_warning))
    }

    /**
     * Limit type WEEK adds the weekly reset text and DAY the daily one; other values leave the
     * string unchanged.
     */
    private fun addStringLimitType(limitStr: String): String {
        var str = limitStr
        when (getMemberWithdrawalLimitSurchargeSettingResp?.withdrawalLimitType) {
            GetMemberWithdrawalLimitSurchargeSettingResp.WEEK -> str += AppApplication.applicationContext.getString(R.string.withdrawals_terms_week_reset)
            GetMemberWithdrawalLimitSurchargeSettingResp.DAY -> str += AppApplication.applicationContext.getString(R.string.withdrawals_terms_daily_reset)
        }
        return str
    }

    /**
     * Creates a new dialog on every call. When isMulti is true, the confirm button becomes "see
     * more" and opens the announcement page filtered to the same two news categories. The dialog
     * cannot be cancelled by back or outside taps.
     */
    private fun showNewsDialog(item: BulletinResp.BulletinDataList, isMulti: Boolean) {
        context?.apply {
            newsDialog = NewsDialog(this)
        }
        newsDialog?.setTitleAndContent(item.newsTitle, item.newsContent)
        if (isMulti) {
            newsDialog?.updateConfirmButton(AppApplication.applicationContext.getString(R.string.dialog_news_see_more)) {

                val categoryList = ArrayList<Int>()
                categoryList.add(BulletinReq.CATEGORY_WEB_BANK)
                categoryList.add(BulletinReq.CATEGORY_CREDIT_CARD)

                fragmentListener.changeFragment(true, AnnouncementFragmentKt.newBulletinInstance(categoryList), "KU_INDEX_ANNOUNCEMENT")
                newsDialog?.dismiss()
            }
        }
        newsDialog?.setCancelable(false)
        newsDialog?.setCanceledOnTouchOutside(false)
        newsDialog?.window?.let {
            // The dialog width is set to 80% of the display width: a display 1080 px wide gives
            // 864 px.
            val display = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val params = it.attributes as WindowManager.LayoutParams
            val point = Point()
            display.getSize(point)
            params.width = (point.x * 0.8).toInt()
            it.setAttributes(params)
        }

        // Shown only while visible, not in maintenance and with no timeout message up. Storing
        // newsID lets updatePageRevealableAndCreditCardNews skip this item next time.
        if (isVisible && !isMaintain && !messageShow) {
            newsDialog?.show()
            MainActivityKt.lastWithdrawalNewsID = item.newsID
        }
    }

    /**
     * Creates the out-of-range popup with a transparent background that is not dismissed by
     * outside touches. updateView fills its text, and checkViewStatus positions it.
     */
    private fun initAlertPopupWindow() {
        val view = View.inflate(context, R.layout.window_alert_popup, null)
        alertPopupWindow = PopupWindow(context)
        alertPopupWindow?.contentView = view
        tvAlertPopupContent = view.findViewById<TextView>(R.id.tvAlertPopupContent)
        alertPopupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertPopupWindow?.isOutsideTouchable = false
    }

    /**
     * Sets the submit state from the current input. Empty text disables submit. An amount out of
     * range disables it, turns the text red and shows the popup. No selected card disables it and
     * greys the text. An empty required password disables it. Anything else enables it.
     */
    private fun checkViewStatus() {
        val len = if (tvWithdrawalAmount == null || tvWithdrawalAmount!!.text == null) 0 else tvWithdrawalAmount!!.text!!.length
        if (len > 0) {
            val amount = BigDecimal(tvWithdrawalAmount!!.text.toString())
            alertPopupWindow?.dismiss()

            if (KuCache.getInstance().memberStatus == 0) {
                tvWithdrawalAmount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            } else {
                tvWithdrawalAmount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
            }

            // && binds tighter than ||. With max 0, only amount < min fails: min 100 rejects 50.
            // Otherwise both bounds apply: with 100 to 5000, the values 50 and 6000 both fail.
            if (maxLimitAmount.intValueExact() == 0 && amount.compareTo(minLimitAmount) < 0 || maxLimitAmount.intValueExact() != 0 && (amount.compareTo(minLimitAmount) < 0 || amount.compareTo(maxLimitAmount) > 0)) {
                setBtnSubmitEnable(false)
                tvWithdrawalAmount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF0000))

                val alertPopupWindow = alertPopupWindow
                val tvWithdrawalAmount = tvWithdrawalAmount

                if (alertPopupWindow != null && tvWithdrawalAmount != null) {
                    val xOff = 0
                    // A negative y offset lifts the popup above the field, by the field height
                    // plus convertDpToPixel of 35.
                    val yOff = -(tvWithdrawalAmount.height + AppApplication.convertDpToPixel(AppApplication.applicationContext, 35))
                    PopupWindowCompat.showAsDropDown(alertPopupWindow,
                            tvWithdrawalAmount, xOff, yOff, Gravity.START)
                }

            } else if (!(cardListView?.llCreditCardSelected?.visibility == View.VISIBLE)) {
                setBtnSubmitEnable(false)
                tvWithdrawalAmount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            } else {
                if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
                    if (editWithdrawalPWD != null && editWithdrawalPWD?.text != null && editWithdrawalPWD?.text?.length == 0) {
                        setBtnSubmitEnable(false)
                        return
                    }
                }
                setBtnSubmitEnable(true)
            }

        } else {
            setBtnSubmitEnable(false)
        }
    }

    /**
     * Shows the state by tinting the background with SRC and by changing clickability; isEnabled
     * is left unchanged.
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
     * Masked mode uses PasswordTransformationMethod. Unmasked mode uses
     * HideReturnsTransformationMethod, which shows the characters as typed.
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

    /**
     * Runs both for the manual call in onCreate and when the framework attaches a child fragment.
     * Any fragment passed here that does not implement the listener causes a RuntimeException.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (childFragment is OnFragmentInteractionListener) {
            mListener = childFragment
        } else {
            throw RuntimeException("$childFragment must implement OnFragmentInteractionListener")
        }
    }

    override fun onResume() {
        super.onResume()
        // The action bar title is reapplied on every resume.
        baseListener?.updateActionBar(R.string.main_action_bar_withdrawal)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels any still-queued startGetData and closes the dialogs this fragment owns before
        // the views go away.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        dismissDialog()

        try {
            // A dead observer cannot be used, so it is checked first. Any failure during removal
            // is only logged.
            if (tempObserver != null && tempObserver!!.isAlive) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tempObserver?.removeOnGlobalLayoutListener(this)
                } else {
                    tempObserver?.removeGlobalOnLayoutListener(this)
                }
            }
        } catch (e: Exception) {
            LOGGER.error("withdrawals removeOnGlobalLayoutListener fail: {}", e)
        }
    }

    private fun dismissDialog() {
        creditCardsIsNullDialog?.dismiss()
        alertPopupWindow?.dismiss()
        newsDialog?.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onPause() {
        super.onPause()
        // The popup is attached to the amount field and is closed whenever the fragment pauses.
        alertPopupWindow?.dismiss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnForgetPassword -> {
                // Drops password focus before opening forget-password. The fragment's class name
                // is passed along, together with the 2 used on the error path.
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                val forgetPasswordDelegate = LocateProvider.forgetPasswordDelegate
                val simpleName = javaClass.simpleName
                changeFragment(
                        true,
                        forgetPasswordDelegate.forgetPasswordFragmentNewInstance(2, simpleName),
                        "KU_INDEX_FORGET_PASSWORD_FROM_DW")
            }

            R.id.btnSubmit -> {
                // When ClickUtil.isFastRequest(1000) returns false, the click is ignored.
                if (!ClickUtil.isFastRequest(1000)) {
                    return
                }

                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)

                // Without a selected card, the empty-card dialog is used if it was built;
                // otherwise a select-card message appears.
                if (cardListView?.selectedCard == null) {
                    if (creditCardsIsNullDialog != null) {
                        creditCardsIsNullDialog?.show()
                    } else {
                        KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsFragmentKt, R.string.withdrawals_select))
                    }
                    return
                }

                val len = if (tvWithdrawalAmount == null || tvWithdrawalAmount!!.text == null) 0 else tvWithdrawalAmount!!.text!!.length
                if (len > 0 && cardListView?.selectedCard != null) {

                    if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
                        if (editWithdrawalPWD != null && editWithdrawalPWD!!.text != null && editWithdrawalPWD!!.text?.length == 0) {
                            KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsFragmentKt, R.string.dialog_withdrawal_pwd_is_null))
                            return
                        }
                    }

                    val amount = BigDecimal(tvWithdrawalAmount!!.text.toString())

                    // The empty branch lets memberStatus 0 mode skip the range check. Here a min
                    // or max of 0 turns off that bound, so a min of 0 accepts any low amount.
                    if (KuCache.getInstance().memberStatus == 0) {

                    } else if (minLimitAmount.longValueExact() != 0L && amount.compareTo(minLimitAmount) < 0
                            || maxLimitAmount.longValueExact() != 0L && amount.compareTo(maxLimitAmount) > 0) {
                        return
                    }

                    // longValue is the number of characters in the amount text, so this check only
                    // requires non-empty text.
                    val longValue = BigDecimal(if (tvWithdrawalAmount == null || tvWithdrawalAmount!!.text == null) 0 else tvWithdrawalAmount!!.text.length).longValueExact()

                    if (longValue > 0) {
                        val amount1 = BigDecimal(tvWithdrawalAmount!!.text.toString())
                        // Only a positive whole amount is sent to the surcharge check, with the
                        // loading dialog shown. updateMemberWithdrawalSurcharge handles the
                        // answer.
                        if (amount1.longValueExact() > 0) {
                            KuDialogHelper.showLoadingDialog()
                            presenter.checkSurchargeAndIsOverWithdrawalAmount(amount1.longValueExact())
                        }
                    }
                }
            }

            R.id.editWithdrawalPWD -> LOGGER.debug("onClick view id: editWithdrawalPWD")

            R.id.rlWithdrawalPWD -> {
                // Focuses the password and tells keyboardShowListener directly, so the scroll in
                // onKeyboardFocusChange runs.
                editWithdrawalPWD?.requestFocus()
                keyboardShowListener.onFocusChange(editWithdrawalPWD, true)
                LOGGER.debug("onClick view id: rlWithdrawalPWD")
            }

            R.id.imgMask -> {
                // Focus is cleared before the mask flips, so no keyboard stays open for a hidden
                // field.
                editWithdrawalPWD?.clearFocus()
                isMask = !isMask
                checkPasswordMask()
            }
        }
    }

    /**
     * Closes the loading dialog and stops on an empty response. Category 8 news with a "2"
     * sub-category becomes card news, and its first item is shown unless it was the last one
     * shown. Category 10 news is stored in the KuCache tag under GetWithdrawalsCreditCardNews.
     */
    fun updatePageRevealableAndCreditCardNews(resp: BulletinResp?) {
        KuDialogHelper.dismissLoadingDialog()
        if (resp == null || resp.data == null || resp.data.size <= 0) {
            return
        }
        val newCardList = ArrayList<BulletinResp.BulletinDataList>()

        val payList = ArrayList<BulletinResp.BulletinDataList>()

        for (data in resp.data) {
            if (data.newsCategory == 8) {
                val subCategoryList = data.newsSubCategorys

                if (subCategoryList?.isNotEmpty() == true) {
                    for (subCategory in subCategoryList) {
                        // An item that lists "2" more than once is added once for each match.
                        if (subCategory == "2") {
                            newCardList.add(data)
                        }
                    }
                }

            } else if (data.newsCategory == 10) {
                payList.add(data)
            }
        }

        if (newCardList.size > 0) {
            if (MainActivityKt.lastWithdrawalNewsID != newCardList[0].newsID) {
                showNewsDialog(newCardList[0], newCardList.size > 1)
            }
        }

        KuCache.getInstance().tag().put(
                R.string.GetWithdrawalsCreditCardNews,
                payList)

    }

    /**
     * Status 0 submits straight away when the surcharge is 0 or less; otherwise it asks first, and
     * cancelling clears the amount. Status 2020 offers to withdraw balanceAmount, putting it into
     * the field. Status 2021 only shows the message and clears the amount. Other statuses only
     * close the loading dialog. The amount sent is read again from the field, not taken from the
     * amount parameter.
     */
    fun updateMemberWithdrawalSurcharge(dataResp: CheckSurchargeAndIsOverWithdrawalAmountResp, amount: Long) {
        KuDialogHelper.dismissLoadingDialog()
        when (dataResp.status) {
            0 -> {
                val textFormat = getString(R.string.withdrawal_surcharge)
                val surcharge = dataResp.surcharge
                val showText = String.format(textFormat, surcharge)
                if (surcharge.intValueExact() > 0) {
                    context?.let { context ->
                        CommonCancelAndOkDialog(context, object : CommonCancelAndOkDialog.OnDialogListener {
                            override fun onPositive() {
                                createMemberWithdrawalLogAccountBook(
                                        BigDecimal(tvWithdrawalAmount?.text.toString()))
                            }

                            override fun onNegative() {
                                tvWithdrawalAmount?.text = ""
                                checkViewStatus()
                            }
                        }).apply {
                            setContentText(showText)
                            setGravity(Gravity.START)
                            setCanceledOnTouchOutside(false)
                            show()
                        }
                    }
                } else {
                    createMemberWithdrawalLogAccountBook(BigDecimal(tvWithdrawalAmount?.text.toString()))
                }
            }
            2020 -> {
                val confirmDialog = ConfirmDialog(context, "", null).apply {
                    setMessage(Html.fromHtml(dataResp.message))
                    setConfirmListener {
                        // The field shows the integer value of balanceAmount, and that same amount
                        // is submitted.
                        tvWithdrawalAmount?.text = dataResp.balanceAmount.intValueExact().toString()
                        createMemberWithdrawalLogAccountBook(dataResp.balanceAmount)
                        dismiss()
                    }
                    setCancelListener {
                        dismiss()
                        tvWithdrawalAmount?.text = ""
                    }
                }
                confirmDialog.show()
            }
            2021 -> {
                val dialog = SimpleMessageDialog(context).also {
                    it.setDialogValue(Html.fromHtml(dataResp.message), false)
                    it.setListener { tvWithdrawalAmount?.text = "" }
                }
                dialog.show()
            }
        }
    }

    /**
     * Builds the request from the selected card, the amount as a long and the password state.
     * Without a selected card, req is null and is still passed to the presenter.
     */
    private fun createMemberWithdrawalLogAccountBook(balanceAmount: BigDecimal) {
        KuDialogHelper.showLoadingDialog()
        val req = cardListView?.selectedCard?.let {
            CreateMemberWithdrawalLogAccountBookReq(it.guid, it.bankCityID, it.bankCodeID, it.bankProID, it.payeeAccountName, it.payeeAccountNo, balanceAmount.longValueExact(), 1,
                    getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true",
                    if (getMemberIsUseWithdrawalPWDResp?.isUseWithdrawalSecretCode == "true") {
                        // The password is sent as UTF-8 Base64 on a single line (NO_WRAP). When no
                        // password is used, the literal string "false" is sent instead.
                        Base64.encodeToString(editWithdrawalPWD?.text.toString().toByteArray(charset = Charsets.UTF_8), Base64.NO_WRAP)
                    } else "false")
        }

        presenter.createMemberWithdrawalLogAccountBook(req)
    }

    /**
     * The success dialog opens TradeFragment index 2 after it closes, and the member balance
     * refresh is requested right away.
     */
    fun updateCreateWithdrawalAccountBookSuccess() {
        KuDialogHelper.dismissLoadingDialog()
        SimpleMessageDialog(context).apply {
            setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_create_account_book_success), true)
            setListener {
                dismiss()
                changeFragment(true, TradeFragment.newInstance(2), "KU_INDEX_RECORD")
            }
            show()
        }
        mListener?.getMemberBalance()
    }

    /**
     * Reloads every request through startGetData, so the card list is rebuilt from fresh data, and
     * then collapses the list.
     */
    fun updateDeleteWithdrawalBankInfoResult(message: String?) {
        KuDialogHelper.dismissLoadingDialog()
        startGetData()
        cardListView?.collapse()
    }

    /**
     * Clears the inputs first, then shows msg with two buttons. The cancel button has the confirm
     * label and only closes the dialog. The confirm button is labelled forget password and opens
     * that page the same way as btnForgetPassword.
     */
    fun updateCreateWithdrawalAccountBookErrorPWD(msg: String?) {
        val positiveStr = AppApplication.applicationContext.getString(R.string.dialog_confirm)
        KuDialogHelper.dismissLoadingDialog()
        clearWithdrawalInput()

        errorSecretDialog = ConfirmDialog(context, msg) {
            errorSecretDialog?.dismiss()
            val forgetPasswordDelegate = LocateProvider.forgetPasswordDelegate
            val simpleName = javaClass.simpleName
            changeFragment(
                    true,
                    forgetPasswordDelegate.forgetPasswordFragmentNewInstance(2, simpleName),
                    "KU_INDEX_FORGET_PASSWORD_FROM_DW")
        }
        errorSecretDialog?.setBtnCancelText(positiveStr)
        errorSecretDialog?.setBtnConfirmText(AppApplication.applicationContext.getString(R.string.withdrawals_forget_pwd))
        errorSecretDialog?.setCanceledOnTouchOutside(false)
        errorSecretDialog?.show()
    }

    private fun clearTvWithdrawalAmount() {
        tvWithdrawalAmount?.text = ""
    }

    /**
     * In memberStatus 0 mode, the amount is kept because it shows the main balance set by
     * updateView.
     */
    fun clearWithdrawalInput() {
        editWithdrawalPWD?.setText("")
        editWithdrawalPWD?.clearFocus()
        if (KuCache.getInstance().memberStatus != 0) {
            clearTvWithdrawalAmount()
        }
    }

    /**
     * Acts only while the password field has focus. With the custom keypad visible, it scrolls to
     * llInput.top plus the top of rlSoftKeyboard and of the keypad: 200, 800 and 50 give 1050.
     * Otherwise it scrolls to llInput.top.
     */
    override fun onKeyboardFocusChange(v: View, hasFocus: Boolean) {
        if (editWithdrawalPWD?.hasFocus() == true) {
            if (softKeyboard?.visibility == View.VISIBLE) {
                val location: Int? = rlSoftKeyboard?.top?.let { rlTop ->
                    softKeyboard?.top?.let { keyboardTop ->
                        llInput?.top?.plus(rlTop + keyboardTop)
                    }
                }
                location?.let {
                    scrollView?.scrollTo(0, it)
                }

            } else {
                llInput?.top?.let {
                    scrollView?.scrollTo(0, it)
                }
            }
        }
    }

    fun updateCardSetting(isDeletable: Boolean?) {
        // A null setting leaves the card list unchanged.
        isDeletable ?: return
        cardListView?.setDeletable(isDeletable)
    }

    /**
     * A bankAccountCheckSetting of "1" means add-card is allowed unless the check is over its
     * limit, in which case a message is shown instead. Any other setting, or a null resp, opens
     * the service page.
     */
    fun goNextFragment(resp: GetBankAccountVerifySettingResp?) {
        if (resp?.bankAccountCheckSetting == "1") {
            if (resp.isBankAccountCheckOverLimit) {

                KuDialogHelper.showAndBlock(DialogMessage(this@WithdrawalsFragmentKt, R.string.withdrawals_captcha_is_over_limit))
                return
            }

            mListener?.replaceFragment(LocateProvider.addCardDelegate.getAddCreditCardFragment(0))

        } else {
            goServiceFragment()
        }
    }

    fun goServiceFragment() {
        mListener?.replaceFragment(WithdrawalsToServiceIdFragment.newInstance(R.string.main_action_bar_withdrawal))
    }

    /**
     * Compares the decor view height with the visible frame to find how much space the system
     * keyboard covers, and logs the value when it changes. Example: a root 2000 px tall with a
     * visible frame 1200 px tall gives 800. Nothing else reacts to the value.
     */
    override fun onGlobalLayout() {
        val r = Rect()
        context?.let {
            val activity = it as Activity
            activity.window?.decorView?.getWindowVisibleDisplayFrame(r)
            val rootHeight = activity.window.decorView.height
            val heightDiff = rootHeight - r.height()
            if (keypadHeightTemp != heightDiff) {
                keypadHeightTemp = heightDiff
                LOGGER.debug("Withdrawals onGlobalLayout : KeypadHeight: {}, Keyboard is: {}",
                        heightDiff, if (rootHeight == r.bottom) "gone" else "visible")
            }
        }
    }

    companion object {

        private const val PARAM_EXPAND = "PARAM_EXPAND"
        private const val PARAM_SHOW_TIPS = "PARAM_SHOW_TIPS"

        /**
         * Full-width and CJK punctuation characters that isChinese rejects even though their
         * Unicode blocks would pass the block test.
         */
        private val chineseParam = charArrayOf('」', '，', '。', '？', '…', '：', '～', '【', '＃', '、', '％', '＊', '＆', '＄', '（', '‘', '’', '“', '”', '『', '〔', '｛', '【', '￥', '￡', '‖', '〖', '《', '「', '》', '〗', '】', '｝', '〕', '』', '”', '）', '！', '；', '—')


        /**
         * Returns true when every character of [name] passes [isChinese].
         */
        fun checkNameChese(name: String): Boolean {
            // An empty name returns true because the loop never runs. The check stops at the first
            // character that fails.
            val ch = name.toCharArray()

            for (c in ch) {
                if (!isChinese(c)) return false

            }
            return true
        }

        /**
         * Returns true when [c] is not one of [chineseParam] and lies in a CJK ideograph
         * or CJK punctuation / full-width block.
         */
        fun isChinese(c: Char): Boolean {
            // The exclusion list is checked first, so the full-width comma fails even though its
            // block, HALFWIDTH_AND_FULLWIDTH_FORMS, is accepted. Full-width Latin letters from
            // that block still pass, and ASCII letters fail.
            for (b in chineseParam) {
                if (b == c) {
                    return false
                }
            }

            val ub = Character.UnicodeBlock.of(c)
            return ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
        }

        @JvmStatic
        fun newInstance(isShowTips: Boolean, isExpandList: Boolean = false) = WithdrawalsFragmentKt().apply {
            val args = Bundle()
            args.putBoolean(PARAM_SHOW_TIPS, isShowTips)
            args.putBoolean(PARAM_EXPAND, isExpandList)
            arguments = args
        }

        /**
         * 取得 R.id resourceName 欄位
         *
         * @param resourceName R.id 的關鍵字
         * @param c 被關鍵字列舉的id class
         * @return R.id.`resourceName`，失敗時為 -1
         */
        @JvmStatic
        fun getResourceId(resourceName: String, c: Class<*>): Int {
            try {
                val field = c.getDeclaredField(resourceName)
                // R.id fields are static, and Field.getInt ignores its object argument for static
                // fields. Any failure, such as a missing or non-int field, prints the stack trace
                // and returns -1.
                return field.getInt(field)
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }

        }
    }
}
