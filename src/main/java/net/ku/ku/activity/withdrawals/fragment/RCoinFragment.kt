/*
 * Runs a crypto withdrawal form: the user picks a wallet, types an amount on a bound soft
 * keyboard, enters a password, and submits through RCoinFragmentPresenter. Data loading is queued
 * in onActivityCreated and leads to updateView, which copies limit and surcharge settings out of
 * KuCache into fields that setAmountHint, setupTerms, checkWithdrawalAmount and onClick then read.
 * Typing an amount runs checkWithdrawalAmount and then checkBtnSubmit, so the out-of-range popup
 * decides whether submit is enabled. A submit leads to updateMemberWithdrawalSurcharge, which
 * routes by status through confirmation dialogs into createLog, and createLog either sends the
 * create request at once or first shows the fee dialog.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal
import java.math.RoundingMode

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.forgetPassword.ForgetPasswordFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberTransfer.adapter.CareAdapter
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.activity.withdrawals.RCoinFragmentPresenter
import net.ku.ku.activity.withdrawals.adapter.CryptoWalletAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRCoinReq
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalCryptoAmountResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp
import net.ku.ku.dialog.CommonCancelAndOkDialog
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.UsdtFeeDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuCryptoWalletListView
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant
import net.ku.ku.value.StatusCode
import net.ku.sm.util.extensions.textOfHtml

/**
 * Acts as its own click, keyboard-focus and global-layout listener. initView registers all three,
 * and onDestroyView removes the layout listener again.
 */
class RCoinFragment : BaseFragment(), View.OnClickListener, KeyboardShowListener.OnKeyboardFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private var rvCare: RecyclerView? = null
    private var btnForgetPassword: AppCompatTextView? = null

    private var editWithdrawalPWD: AppCompatEditText? = null
    private var softKeyboard: KeyboardVIew? = null
    private var tvWithdrawalAmount: KuKeyboardTextView? = null
    private var tvAlertPopupContent: TextView? = null
    private var tvRate: TextView? = null
    private var rlWithdrawalPWD: RelativeLayout? = null
    private var scrollView: NestedScrollView? = null
    private var rlFee: LinearLayout? = null
    private var tvFee: TextView? = null
    private var tvAbout: KuDrawableTextView? = null
    private var llInput: LinearLayout? = null
    private var imgMask: AppCompatImageView? = null
    /**
     * True means the password is hidden. imgMask flips it, and checkPasswordMask applies it to
     * editWithdrawalPWD.
     */
    private var isMask = true
    /**
     * Created in initView. setAmountHint and setupTerms both call notifyDataSetChanged on it, so
     * they must not run before initView.
     */
    private lateinit var careAdapter: CareAdapter

    private var walletListView: KuCryptoWalletListView? = null
    /**
     * Replaced with a fresh list on each setWalletList call, and then handed to both the list view
     * adapter and walletListView.
     */
    var walletList: MutableList<GetMemberWithdrawalCryptoInfoByAccountIDResp> = ArrayList()

    // btn
    private var btnSubmit: AppCompatButton? = null

    // PopupWindow
    private var alertPopupWindow: PopupWindow? = null

    // other var
    private var surchargeSetting: GetMemberWithdrawalCryptoLimitSurchargeSettingResp? = null
    /**
     * Set by setAmountHint from globalLevelSetting, or by updateView to 0 and the main balance
     * when memberStatus is 0. A maximum equal to zero is read everywhere as "no upper bound".
     */
    private lateinit var minLimitAmount: BigDecimal
    private lateinit var maxLimitAmount: BigDecimal

    /**
     * Assigned in updateView only when the cached list holds an entry with withdrawalType 6.
     * setAmountHint and setupTerms read it, so updateView must have run first.
     */
    private lateinit var globalLevelSetting: GetMemberGlobalWithdrawalLevelSettingRespKt
    private lateinit var personalSetting: GetMemberPersonalSettingResp

    /**
     * Becomes true after the first timeout dialog, so showMessage shows that dialog at most once
     * per fragment instance.
     */
    private var messageShow = false
    private var isMaintain = false
    /**
     * Taken from KuCache in startGetData. While it is true, showMessage stays silent.
     */
    private var hasCache = false // detect cachOrApi

    /**
     * Fixed at one. It is formatted into tvRate and used as the divisor in createLog, so the
     * converted amount equals the withdrawal amount rounded to two decimals.
     */
    private val rate = BigDecimal.ONE

    /**
     * Overwritten in setAmountHint, and only when the gas fee setting is enabled, because the &&
     * short-circuits before the apply block runs. createLog shows it and sends it with every
     * create request.
     */
    private var fee = BigDecimal.ZERO
    /**
     * Index 0 holds the limit text that setupTerms writes. Index 1 holds the fee term when
     * setAmountHint inserts it, and the first fixed term otherwise.
     */
    private val careList: MutableList<String> = ArrayList()
    // dialog
    private var errorSecretDialog: ConfirmDialog? = null
    private var confirmDialog: ConfirmDialog? = null
    private var feeDialog: UsdtFeeDialog? = null
    /**
     * Last keyboard height measured in onGlobalLayout. A log line is written only when a new
     * measurement differs from it.
     */
    private var keypadHeightTemp: Int = 0

    /** Observer the global layout listener was added to */
    private var tempObserver: ViewTreeObserver? = null

    // Interface
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the parent fragment through the listener check. With no parent, onCreate returns
        // early and mListener stays null, so every mListener?. call becomes a no-op.
        onAttachFragment(parentFragment?:return)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
         return inflater.inflate(R.layout.fragment_rcoin, container, false).apply{
            rvCare = findViewById(R.id.rvCare)
            btnForgetPassword = findViewById(R.id.btnForgetPassword)
            tvWithdrawalAmount = findViewById(R.id.tvWithdrawalAmount)
            walletListView = findViewById(R.id.walletListView)
            editWithdrawalPWD = findViewById(R.id.editWithdrawalPWD)
            softKeyboard = findViewById(R.id.softKeyboard)
            btnSubmit = findViewById(R.id.btnSubmit)
            rlWithdrawalPWD = findViewById(R.id.rlWithdrawalPWD)
            scrollView = findViewById(R.id.scrollView)
            rlFee = findViewById(R.id.rlFee)
            tvFee = findViewById(R.id.tvFee)
            tvAbout = findViewById(R.id.tvAbout)
            tvRate = findViewById(R.id.tvRate)
            llInput = findViewById(R.id.llInput)
            imgMask = findViewById(R.id.imgMask)
        }
    }

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 加入Queue
        KuAppStateUtilKt.getInstance().addQueue(Runnable {
            startGetData()
        }, javaClass, "onActivityCreated")

        initView()

    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Throws if the given fragment does not implement the interaction interface, so a parent
        // that lacks it fails the fragment in onCreate.
        if (childFragment !is OnFragmentInteractionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        mListener = childFragment
    }

    /**
     * init View
     */
    private fun initView() {

        rvCare?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        rvCare?.layoutManager = layoutManager
        // The empty first entry is a placeholder that setupTerms later replaces. Having four
        // entries also guarantees the careList[1] read in setAmountHint never goes out of bounds.
        careList.add("")
        careList.add(AppApplication.applicationContext.getString(R.string.withdrawals_terms_two))
        careList.add(AppApplication.applicationContext.getString(R.string.withdrawals_terms_three))
        careList.add(AppApplication.applicationContext.getString(R.string.withdrawals_terms_four))
        // Sets spacing 10 and black item and content text before the adapter is attached to
        // rvCare.
        careAdapter = CareAdapter(careList).apply {
            setSpacing(10)
            setTvItemTextColor(Color.BLACK)
            setTvContentTextColor(Color.BLACK)
        }

        rvCare?.adapter = careAdapter

        btnSubmit?.setOnClickListener(this)
        btnForgetPassword?.setOnClickListener(this)
        editWithdrawalPWD?.setOnClickListener(this)
        rlWithdrawalPWD?.setOnClickListener(this)

        // Routes keyboard focus changes back to onKeyboardFocusChange, which scrolls the form.
        keyboardShowListener.setOnKeyboardfocusChangeListener(this)

        walletListView?.setOnAddWalletListener(object: KuCryptoWalletListView.WalletListener{
            override fun onSelectWallet() {
                // Choosing a wallet clears the amount and rebuilds the limit hint through
                // setAmountHint, then re-checks the submit button.
                walletListView?.selectedWallet?.let { setAmountHint(it.cryptoCurrencyProtocol) }
                checkBtnSubmit()
            }
             override fun onAddWallet() {
                // Reports loss of password focus before leaving for the add-wallet screen.
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                 mListener?.replaceFragment(AddRCoinWalletFragment.newInstance())
            }

            override fun onClickAndExpandCollapse() {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
            }
        })

        // Keyboard
        softKeyboard?.bindView(tvWithdrawalAmount)
        tvWithdrawalAmount?.setTypeface(null, Typeface.NORMAL)

        // update tvWithdrawalAmount status
        tvWithdrawalAmount?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            softKeyboard?.setOnFocusChange(v, hasFocus)
            // On focus, the keyboard is hidden in three cases: the add-wallet row is visible, no
            // wallet is selected, or the selected wallet has states 2. The first case calls
            // checkWalletIsNullOrNot(5), and the other two show a message instead.
            if (hasFocus) {
                // if no have select wallet will not show soft keyboard
                if (walletListView?.findViewById<LinearLayout>(R.id.llCreditCardAdd)?.visibility == View.VISIBLE) {
                    mListener?.checkWalletIsNullOrNot(5)
                    softKeyboard?.visibility = View.GONE
                } else {
                    when {
                        walletListView?.selectedWallet == null -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    this@RCoinFragment,
                                    R.string.withdrawals_usdt_select_wallet
                                )
                            )
                            softKeyboard?.visibility = View.GONE
                        }
                        walletListView?.selectedWallet?.states == 2 -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    this@RCoinFragment,
                                    R.string.withdrawals_usdt_select_wallet_disable
                                )
                            )
                            softKeyboard?.visibility = View.GONE
                        }
                    }
                }
            }
        }

        tvWithdrawalAmount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // When memberStatus is 0, the field holds the locked balance and leading zeros are
                // not stripped.
                if (KuCache.getInstance().memberStatus == 0) {
                    return
                }

                val str = s.toString()
                // Removes only the first character when it is "0", so "05" is replaced by "5" in
                // this call.
                if (str.startsWith("0")) {
                    tvWithdrawalAmount?.let {
                        it.setText(str.substring(1))
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // A lone "0" skips both validation and the button check.
                if (s.toString() == "0") {
                    return
                }
                // The order matters: checkWithdrawalAmount shows or dismisses the popup, and
                // checkBtnSubmit then reads isShowing to decide the button state.
                checkWithdrawalAmount()
                checkBtnSubmit()
            }
        })

        editWithdrawalPWD?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Any password edit re-evaluates whether submit is allowed.
                checkBtnSubmit()
            }
        })

        // Forwards password focus to the shared KeyboardShowListener, which calls
        // onKeyboardFocusChange.
        editWithdrawalPWD?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            keyboardShowListener.onFocusChange(view, hasFocus)
        }

        imgMask?.setOnClickListener(this)

        // Applies the starting mask state, which hides the password because isMask starts true.
        checkPasswordMask()

        // 警示泡泡
        initAlertPopupWindow()

        // The observer is stored because a view's ViewTreeObserver can be replaced. onDestroyView
        // removes the listener from this stored one, and only if it is still alive.
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        tempObserver = scrollView?.viewTreeObserver
    }

    /**
     * set lowLimit - HighLimit
     */
    private fun setAmountHint(cryptoCurrencyProtocol: String) {

        // reset tvWithdrawalAmount content
        if (KuCache.getInstance().memberStatus == 0) {
            // With memberStatus 0 the limits and amount set in updateView are kept, so neither the
            // hint nor the fee is recomputed.
            return
        }
        // Any earlier amount is dropped whenever a wallet is chosen.
        tvWithdrawalAmount?.setText("")


        // Requires globalLevelSetting to be set already. The limits come from the global level
        // setting, not from the chosen protocol.
        minLimitAmount = globalLevelSetting.lowLimitAmountSd
        maxLimitAmount = globalLevelSetting.highLimitAmountSd

        // other more lowLimit
        val lowHighAmountHint: String
        // bigger LowLimit Warning message
        val alertPopupContent: String

        // A maximum of zero shows only the minimum, for example min 100 gives the min-limit
        // string. Otherwise the hint reads as a range, such as "100 ∼ 5000".
        if (maxLimitAmount == BigDecimal.ZERO) {
            lowHighAmountHint = String.format(AppApplication.applicationContext.getString(R.string.withdrawals_min_limit_amount), minLimitAmount.toString())
            alertPopupContent =
                String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_amount_less_then_min),
                    minLimitAmount
                )
        } else {
            lowHighAmountHint = "$minLimitAmount ∼ $maxLimitAmount"
            alertPopupContent =
                AppApplication.applicationContext.getString(R.string.withdrawals_amount) + " " + minLimitAmount.toString() + " ∼ " + maxLimitAmount.toString()
        }


        // This text is what the out-of-range popup in checkWithdrawalAmount shows.
        tvAlertPopupContent?.text = alertPopupContent
        tvWithdrawalAmount?.hint = lowHighAmountHint

        val withdrawalGasFeeSetting =
            KuCache.getInstance().withdrawalGasFeeSetting
        // The fee is truncated to two decimals and then has its trailing zeros stripped. For
        // example, 1.239 becomes 1.23 and the row is shown. 0.004 becomes 0.00, then 0, which
        // fails the "> 0" test, so the row is hidden.
        if (withdrawalGasFeeSetting.gasFeeEnable && (withdrawalGasFeeSetting.RCoinGasFee
                .setScale(2, RoundingMode.DOWN)
                .stripTrailingZeros().apply {
                    fee = this
                }).compareTo(BigDecimal.ZERO) > 0
        ) {
            rlFee?.visibility = View.VISIBLE


            tvFee?.run {
                text = String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_fee_rcoin),
                    fee.toPlainString()
                )
            }

            // add the fee term as the second item
            if (careList[1] != AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee)) {
                careList.add(1, AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee))
                careAdapter.notifyDataSetChanged()
            }
        } else {
            rlFee?.visibility = View.GONE

            // Removes the fee term when the fee is off or zero. This returns index 1 to the first
            // fixed term.
            if (careList[1] == AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee)) {
                careList.removeAt(1)
                careAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * set up net term text
     */
    private fun setupTerms() {

        // Underlines the link-style text and turns on anti-aliasing for its paint.
        tvAbout?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        tvAbout?.paint?.isAntiAlias = true
        tvAbout?.setOnClickListener {
            val mainActivity = activity
            // Navigation happens only when the host activity is MainActivityKt. It passes the url
            // of entry 19 from the deposit type value list, together with a list holding 24.
            if (mainActivity != null && mainActivity is MainActivityKt) {
                val bundle = Bundle()
                val webValue =
                    LocateProvider.depositDelegate.initDepositTypeValueList()[19]
                bundle.putString("url", webValue.url)
                mainActivity.goDepositExampleActivity(bundle, arrayListOf(24))
            }
        }



        // With no surcharge setting, the whole terms block is skipped and careList[0] keeps its
        // previous text, which starts out empty.
        surchargeSetting?.run {
            // Truncated to a whole number for display, so 30.9 is shown as 30.
            val withdrawalLimitSurchargeStr =
                withdrawalLimitSurcharge.setScale(
                    0,
                    RoundingMode.DOWN
                )
            val withdrawalLimitTypeName = this.withdrawalLimitTypeName
            // These flags round UP before comparing, so any positive fraction counts. For example,
            // 0.3 becomes 1 and the flag is true, while exactly 0 is false.
            val surchargeBigger0 =
                withdrawalLimitSurcharge.setScale(0, RoundingMode.UP)
                    .compareTo(BigDecimal.ZERO) == 1
            val surchargePercentBigger0 =
                withdrawalSurchargePercent.setScale(0, RoundingMode.UP)
                    .compareTo(BigDecimal.ZERO) == 1
            val surchargeLowLimitBigger0 =
                withdrawalSurchargeLowLimit.setScale(0, RoundingMode.UP)
                    .compareTo(BigDecimal.ZERO) == 1
            val surchargeHightLimitBigger0 =
                withdrawalSurchargeHighLimit.setScale(0, RoundingMode.UP)
                    .compareTo(BigDecimal.ZERO) == 1
            val reachLimitAmount =
                BigDecimal(withdrawalReachLimitAmount).setScale(0, RoundingMode.UP)
                    .compareTo(BigDecimal.ZERO) == 1
            val mode = surchargeMode

            Constant.LOGGER.debug("setupTerms surchargeBigger0 {}", surchargeBigger0)
            Constant.LOGGER.debug("setupTerms surchargePercentBigger0 {}", surchargePercentBigger0)
            Constant.LOGGER.debug("setupTerms surchargeLowLimitBigger0 {}", surchargeLowLimitBigger0)
            Constant.LOGGER.debug("setupTerms surchargeHightLimitBigger0 {}", surchargeHightLimitBigger0)
            Constant.LOGGER.debug("setupTerms mode {}", mode)

            var limitStr1 = ""
            var limitStr2 = ""
            var limitAll = ""


            // Only modes 0, 2, 3 and 4 produce limit text. Any other mode leaves limitAll empty.
            when (mode) {

                // 只有 No limit
                0 -> {
                    // Mode 0 shows the limit count without a reset suffix, because
                    // addStringLimitType is not applied.
                    limitStr1 = String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_0),
                            withdrawalLimitTypeName,
                            withdrawalLimit
                        )
                    limitAll = limitStr1
                }
                // only Overstep
                2 -> {
                    if (surchargeBigger0) {
                        // Built only when the fixed surcharge is above zero. The template receives
                        // the limit and the next count, withdrawalLimit + 1.
                        limitStr1 = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_1),
                                withdrawalLimitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                withdrawalLimitSurchargeStr
                            )
                        limitAll = addStringLimitType(limitStr1)
                    }
                }
                // 有 上下限
                3 -> {
                    // The min/max range text is prepared first. It is used only when a surcharge
                    // sentence exists and both bounds are above zero.
                    limitStr1 = String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_min_max),
                        withdrawalSurchargeLowLimit.setScale(0, RoundingMode.DOWN).toPlainString(),
                        withdrawalSurchargeHighLimit.setScale(0, RoundingMode.DOWN).toPlainString()
                    )

                    // The template depends on which parts are positive: both the fixed surcharge
                    // and the percentage, only the fixed amount, or only the percentage. If
                    // neither is positive, limitStr2 stays empty and mode 3 yields no text.
                    if (surchargeBigger0 && surchargePercentBigger0) {
                        limitStr2 = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2),
                                withdrawalLimitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                withdrawalLimitSurchargeStr,
                                withdrawalSurchargePercent.setScale(0, RoundingMode.DOWN).toPlainString() + "%"
                            )
                    } else if (surchargeBigger0) {
                        limitStr2 = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_b),
                                withdrawalLimitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                withdrawalLimitSurchargeStr
                            )
                    } else if (surchargePercentBigger0) {
                        limitStr2 = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_a),
                                withdrawalLimitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                withdrawalSurchargePercent.setScale(0, RoundingMode.DOWN).toPlainString() + "%"
                            )
                    }

                    if (limitStr2.isNotEmpty() && surchargeLowLimitBigger0 && surchargeHightLimitBigger0) {
                        // The range sentence is appended after the surcharge sentence, not placed
                        // before it.
                        limitStr2 += limitStr1
                    }

                    if (limitStr2.isNotEmpty()) {
                        limitAll = addStringLimitType(limitStr2)
                    }
                }
                // 有 Reach and Overstep
                4 -> {
                    // Mode 4 needs both a positive reach amount and a positive surcharge, or it
                    // shows nothing.
                    if (reachLimitAmount && surchargeBigger0) {
                        limitStr1 = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_3),
                                withdrawalLimitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                withdrawalReachLimitAmount,
                                withdrawalLimitSurchargeStr
                            )
                        limitAll = addStringLimitType(limitStr1)
                    }
                }
            }

            // date
            var dateLimitStr1 = ""
            var dateLimitStr2 = ""
            var dateLimitAll = ""
            var dateLimitStr3 = ""

            globalLevelSetting.run {
                // A date window produces count and amount text wrapped in start, end and reset
                // strings. Without one, weekly count and amount text go into dateLimitStr3.
                if (isShowDateLimit) {
                    // A count of 0 or less adds no count sentence.
                    if (dateCount > 0) {
                        dateLimitStr1 = String.format(
                                AppApplication.applicationContext.getString(
                                    R.string.withdrawals_terms_one_date_count_limit
                                ),
                                dateCount
                            )
                    }
                    // Rounded down, so 12.9 is shown as 12.
                    if (dateLimit.setScale(0, RoundingMode.DOWN) > BigDecimal.ZERO) {
                        dateLimitStr2 = String.format(
                                AppApplication.applicationContext.getString(
                                    R.string.withdrawals_terms_one_date_point_limit
                                ),
                                dateLimit.setScale(0, RoundingMode.DOWN)
                            )
                    }
                    // Wrapping is applied only when at least one of the count or amount sentences
                    // exists.
                    dateLimitAll = dateLimitStr1 + dateLimitStr2
                    if (dateLimitAll.isNotEmpty()) {
                        dateLimitAll =
                            String.format(
                                AppApplication.applicationContext.getString(
                                    R.string.withdrawals_terms_one_date_limit
                                ),
                                dateLimitStart,
                                dateLimitEnd
                            )+
                                dateLimitAll +
                                String.format(
                                    AppApplication.applicationContext.getString(
                                        R.string.withdrawals_terms_one_date_reset
                                    ),
                                    dateLimitEnd
                                )
                    }
                } else {

                    // week of day
                    val dateWeek = AppApplication.applicationContext.getString(
                        R.string.withdrawals_date_type_week
                    )

                    // weekly count
                    if (weekCount != 0) {
                        dateLimitStr3 =
                            String.format(
                                AppApplication.applicationContext.getString(
                                    R.string.withdrawals_terms_one_limit_mode_1
                                ),
                                dateWeek,
                                weekCount.toString()
                            )
                    }

                    // weekly amount
                    if (weekLimitSd != BigDecimal.ZERO) {
                        dateLimitStr3 +=
                            String.format(
                                AppApplication.applicationContext.getString(
                                    R.string.withdrawals_terms_one_limit_mode_2
                                ),
                                dateWeek,
                                weekLimitSd.toPlainString()
                            )
                    }
                }
            }

            var dateTypeName = ""
            // Only dateType 1 and 2 give a unit name. Any other value leaves dateTypeName empty in
            // the sentences below.
            when (globalLevelSetting.dateType) {
                1 -> dateTypeName = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_hour)
                2 -> dateTypeName = AppApplication.applicationContext.getString(R.string.withdrawals_date_type_day)
            }

            // the larger of the global and personal count
            if (globalLevelSetting.dayCount != 0 || personalSetting.dayCount != 0) {
                dateLimitStr3 += String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1),
                    dateTypeName,
                    maxOf(globalLevelSetting.dayCount, personalSetting.dayCount).toString()
                )
            }

            // the larger of the global and personal amount
            if (!(globalLevelSetting.dayLimitSd == BigDecimal.ZERO &&
                        personalSetting.daylimit.setScale(0, RoundingMode.DOWN) == BigDecimal.ZERO)) {
                dateLimitStr3 += String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2),
                    dateTypeName,
                    globalLevelSetting.dayLimitSd.max(personalSetting.daylimit.setScale(0, RoundingMode.DOWN)).toString()
                )
            }

            // "<br>" is added only between non-empty parts. If limitAll and dateLimitStr3 are set
            // but dateLimitAll is empty, the result is limitAll, then "<br>", then dateLimitStr3.
            val limitText =
                if (limitAll.isNotEmpty() && (dateLimitAll.isNotEmpty() || dateLimitStr3.isNotEmpty())) limitAll + "<br>" else limitAll
            val dateText =
                if (dateLimitAll.isNotEmpty() && dateLimitStr3.isNotEmpty()) dateLimitAll + "<br>" else dateLimitAll
            // Replaces the placeholder at index 0 and refreshes the list.
            careList[0] = limitText + dateText + dateLimitStr3
            careAdapter.notifyDataSetChanged()
        }
    }

    private fun addStringLimitType(limitStr: String): String {
        // Type 1 appends the week-reset string and type 2 the daily-reset string. Any other type,
        // or a null setting, returns the text unchanged.
        return if (surchargeSetting?.withdrawalLimitType == 1) {
            limitStr + AppApplication.applicationContext.getString(R.string.withdrawals_terms_week_reset)

        } else if (surchargeSetting?.withdrawalLimitType == 2) {
            limitStr + AppApplication.applicationContext.getString(R.string.withdrawals_terms_daily_reset)

        } else {
            limitStr
        }
    }

    /*
     * 初始化警示泡泡
     */
    private fun initAlertPopupWindow() {

        // Inflated without a parent. The content TextView is kept so setAmountHint can change the
        // popup message.
        val popupWindowView = View.inflate(context, R.layout.window_alert_popup, null)
        tvAlertPopupContent = popupWindowView.findViewById(R.id.tvAlertPopupContent)


        alertPopupWindow = PopupWindow(context).apply {
            contentView = popupWindowView
        }

        alertPopupWindow?.run {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // A transparent background lets the layout's own bubble shape show. Outside touches do
            // not dismiss the popup, so only code calls dismiss it.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = false
        }

    }

    /**
     * update View
     */
    fun updateView(fromCache: Boolean) {

        // exchange rate
        tvRate?.run {

            // The fixed rate is formatted into the resource and rendered as HTML.
            val usdt = AppApplication.applicationContext.getString(R.string.deposit_rcoin_terms, rate)
            // set text
            textOfHtml(usdt)
        }

        // Reads the surcharge setting from the cache. setupTerms reads it again when it runs
        // below.
        surchargeSetting = KuCache.getInstance().memberWithdrawalRCoinLimitSurchargeSetting

        // Searches a copy of the cached list. If no entry has withdrawalType 6, globalLevelSetting
        // is left unchanged.
        ArrayList(KuCache.getInstance().memberGlobalWithdrawalLevelSettingList).firstOrNull {
           it.withdrawalType == 6
        }?.run {
            globalLevelSetting = this
        }


        // Personal settings are fetched with the same type 6 used for the global entry.
        personalSetting = KuCache.getInstance().getMemberPersonalSetting(6)

        // 更新wallet
        walletListView?.walletAdapter?.updateCardList(walletList)

        // Resets the password field to its default grey hint and enables it again on every update.
        editWithdrawalPWD?.setHint(R.string.withdrawals_password_default_hint)
        editWithdrawalPWD?.setHintTextColor(
            ContextCompat.getColor(
                AppApplication.applicationContext,
                R.color.color_999
            )
        )
        editWithdrawalPWD?.isEnabled = true
        btnForgetPassword?.visibility = View.VISIBLE
        // With memberStatus 0, the amount is locked to the main balance with limits from 0 to that
        // balance. The field is disabled, greyed out and detached from the soft keyboard.
        if (KuCache.getInstance().memberStatus == 0) {
            minLimitAmount = BigDecimal(0)
            maxLimitAmount = KuCache.getInstance().mainAccountBalance

            val mBalance = KuCache.getInstance().mainAccountBalance.toString()
            // Value
            tvWithdrawalAmount?.setTextType(0)
            tvWithdrawalAmount?.setText(mBalance)
            tvWithdrawalAmount?.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.color_999
                )
            )
            tvWithdrawalAmount?.isEnabled = false

            // The button's clickability here is recomputed by checkBtnSubmit at the end of
            // updateView.
            btnSubmit?.isClickable = true
            tvWithdrawalAmount?.textSize = 20f
            tvWithdrawalAmount?.setTypeface(null, Typeface.NORMAL)

            softKeyboard?.unBindView()
            softKeyboard?.visibility = View.GONE
        }


        // Update Terms
        setupTerms()


        // get wallet info
        setWalletList(fromCache)

        // get delete wallet setting
        presenter.getWalletIsDeleteSetting()

        // Runs after setWalletList so the wallet-selected check sees the newly bound list.
        checkBtnSubmit()

        // Closes the loading dialog left open by earlier requests once the view reflects the
        // cache.
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * limit and checkWithdrawalAmount
     */
    private fun checkWithdrawalAmount() {

        // Returns quietly on a blank amount. Otherwise the text is parsed as BigDecimal, and the
        // popup is dismissed first so it is shown again only if the value is still out of range.
        tvWithdrawalAmount?.run {
            val value = text

            if (tvWithdrawalAmount?.text.isNullOrBlank()){
                return@run
            }

            val v = BigDecimal(value.toString())

            alertPopupWindow?.dismiss()

            // With min 100 and max 5000, the value 50 or 6000 is out of range and 300 is in range.
            // With a maximum of zero, only values below the minimum count as out of range.
            val isOutOfRange = if (maxLimitAmount == BigDecimal.ZERO) {
                v < minLimitAmount
            } else {
                v > maxLimitAmount || v < minLimitAmount
            }

            if (isOutOfRange) {
                tvWithdrawalAmount?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF0000))
                alertPopupWindow?.let {
                    // The negative y offset is the field height plus 35dp, which places the popup
                    // above the field instead of below it.
                    PopupWindowCompat.showAsDropDown(
                        it,
                        this,
                        0,
                        -(height + AppApplication.convertDpToPixel(context, 35)),
                        Gravity.START
                    )

                }
            } else {
                // This return leaves checkWithdrawalAmount itself, because run is inline, and the
                // locked balance text stays grey.
                if (KuCache.getInstance().memberStatus == 0) {
                    setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_999
                        )
                    )
                    return
                }
                setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
            }
        }

    }

    /**
     * CheckBtnSubmit
     */
    private fun checkBtnSubmit() {
        // Submit is enabled only when the amount and password are both non-blank, a wallet is
        // selected and no out-of-range popup is showing.
        val hasPopupWindow = alertPopupWindow?.isShowing == true

        val withdrawalAmountValue = tvWithdrawalAmount?.text
        val withdrawalPassWdValue = editWithdrawalPWD?.text
        setBtnSubmitEnable(
                (!withdrawalAmountValue.isNullOrBlank() &&
                        withdrawalPassWdValue?.isNotBlank() == true)
                        && walletListView?.isWalletSelected() == true && !hasPopupWindow
        )
    }

    /**
     * Property initializers run in declaration order at construction, before any lifecycle
     * callback, so these exist before initView uses them.
     */
    private val keyboardShowListener = KeyboardShowListener()
    private val presenter = RCoinFragmentPresenter(this)

    /**
     * Must come after presenter, since initLifecycleDelegates receives it while the fragment is
     * being constructed.
     */
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)

    /**
     * getDataError
     */
    fun getDataError(errorResp: ErrorResp?) {
        // A null error is treated like a timeout.
        if (errorResp == null) {
            showMessage()
            return
        }
        // SC1003 and SC2001 only show the timeout message, SC5999 shows it and also passes the
        // error on, and every other code goes to KuHelper alone.
        val code = StatusCode.getEnum(errorResp.error.code)
        when (code) {
            StatusCode.SC1003, StatusCode.SC2001 -> showMessage()
            StatusCode.SC5999 -> {
                showMessage()
                KuHelper.onApiStatusCode(errorResp, this)
            }
            else -> KuHelper.onApiStatusCode(errorResp, this)
        }
    }

    /**
     * showMessage
     */
    @Synchronized
    private fun showMessage() {
        // Stays silent when cached data exists or the message was already shown. Synchronized
        // keeps two concurrent callers from both passing this check.
        if (hasCache || messageShow || isMaintain) {
            return
        }

        // The dialog's listener pops the fragment, so the user leaves the form after a timeout.
        KuDialogHelper.showAndBlock(
            DialogMessage(
                this,
                R.string.dialog_api_timeout
            )
        ) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener { popFragmentWithList() }
            }
        }

        KuDialogHelper.dismissLoadingDialog()
        messageShow = true
    }

    /**
     * btnSubmitOrnot
     *
     * @param enable  btn can click
     */
    private fun setBtnSubmitEnable(enable: Boolean) {
        val bgResId: Int
        // Only clickability and background change. The button is never set disabled, so it keeps
        // its enabled state.
        if (enable) {
            btnSubmit?.isClickable = true
            bgResId = R.drawable.btn_color_45b5d9_background
        } else {
            btnSubmit?.isClickable = false
            bgResId = R.drawable.btn_color_bbb_background
        }
        btnSubmit?.setBackgroundResource(bgResId)
    }

    override fun onResume() {
        super.onResume()
        // Sets the withdrawal title each time the fragment resumes.
        baseListener?.updateActionBar(R.string.main_action_bar_withdrawal)
    }

    override fun onDestroyView() {
        // Two separate try blocks ensure a failure while dismissing dialogs does not skip removal
        // of the layout listener.
        try {
            super.onDestroyView()
            KuAppStateUtilKt.getInstance().removeQueue(javaClass)
            // hide dialog
            dismissDialog()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            tempObserver?.run {
                if (isAlive) {
                    // Uses the newer removal method from JELLY_BEAN onward and the older method on
                    // earlier versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        removeOnGlobalLayoutListener(this@RCoinFragment)
                    } else {
                        removeGlobalOnLayoutListener(this@RCoinFragment)
                    }
                }
            }

        } catch (ex: Exception) {
            Constant.LOGGER.error("usdt removeOnGlobalLayoutListener fail: {}", ex)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so callbacks after detach do not reach the parent through a stale reference.
        mListener = null
    }

    /**
     * dismissDialog
     */
    private fun dismissDialog() {
        // The parent's content dialog is cleared only while isMaintain is true.
        if (mListener != null && isMaintain) {
            mListener?.hideContentDialogAndClear()
        }

        alertPopupWindow?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // The popup is anchored to the amount field, so it is closed whenever the fragment pauses.
        alertPopupWindow?.dismiss()
    }

    /**
     * start loading data
     */
    private fun startGetData() {
        presenter.start()
        // Records whether cached data exists, which decides whether timeout messages are shown.
        hasCache = KuCache.getInstance().withdrawalsRCoinIsReady()
    }

    /**
     * set wallet list
     */
    private fun setWalletList(fromCache: Boolean) {
        // Each cached wallet is passed through getWalletProtocolStates before it is listed.
        walletList = ArrayList()

        val cacheWalletList: MutableList<GetMemberWithdrawalCryptoInfoByAccountIDResp> =
            KuCache.getInstance().withdrawalRCoinWallet

        for (wallet in cacheWalletList) {
            walletList.add(GetMemberWithdrawalCryptoInfoByAccountIDResp.getWalletProtocolStates(wallet))
        }

        // The parent's wallet check runs only for a visible fragment, outside maintenance, and
        // only for fresh data, not cached data.
        if (isVisible && !isMaintain && !fromCache) {
            mListener?.checkWalletIsNullOrNot(5)
        }

        walletListView?.setAdapter(walletList, object : CryptoWalletAdapter.OnItemClickListener {
            override fun onItemClick(item: GetMemberWithdrawalCryptoInfoByAccountIDResp) {
                // A wallet with states 1 is selected and the list collapses. An entry with states
                // 3 opens the add-wallet screen, and every other state is ignored.
                if (item.states == 1) {
                    walletListView?.showWalletSelected(item)
                    walletListView?.collapse()
                    setAmountHint(item.cryptoCurrencyProtocol)
                } else if (item.states == 3) {
                    mListener?.replaceFragment(AddRCoinWalletFragment.newInstance())
                }
            }

            override fun onWalletDelete(wallet: GetMemberWithdrawalCryptoInfoByAccountIDResp) {
                // After the user confirms, a loading dialog is shown and the delete request is
                // sent with the wallet's guid.
                confirmDialog = ConfirmDialog(context, AppApplication.applicationContext.getString(R.string.dialog_confirm_delete_credit_card)) {
                    KuDialogHelper.showLoadingDialog()
                    confirmDialog?.dismiss()
                    presenter.deleteMemberWithdrawalRCoinInfo(DeleteMemberWithdrawalCryptoInfoReq(wallet.guid))
                }

                confirmDialog?.show()
            }
        })
    }

    /**
     * click listeners
     */
    override fun onClick(v: View?) {
        // A null view returns before any branch runs.
        when (v?.id?:return) {
            // withdraw now
            R.id.btnSubmit -> {
                // Reports loss of password focus before any check.
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)

                // NULL
                if (tvWithdrawalAmount?.text.isNullOrEmpty()) {
                    return
                }
                // no wallet selected
                if (walletListView?.selectedWallet == null) {
                    return
                }

                // password null
                if (editWithdrawalPWD?.text?.length == 0) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(
                            this@RCoinFragment,
                            R.string.dialog_withdrawal_pwd_is_null
                        )
                    )
                    return
                }

                // amount null
                tvWithdrawalAmount?.run {
                    if (text.isEmpty()) {
                        return
                    }

                    // Parsed again from the field, because the button can be clickable while
                    // checkWithdrawalAmount has skipped a value.
                    val withdrawalAmountStr = BigDecimal(text.toString())

                    // A zero limit is not checked. For example, with min 100 and max 0, 50 returns
                    // here and 9999 passes. The whole check is skipped when memberStatus is 0.
                    if (KuCache.getInstance().memberStatus != 0 &&
                        ((minLimitAmount != BigDecimal.ZERO && withdrawalAmountStr < minLimitAmount) ||
                                (maxLimitAmount != BigDecimal.ZERO && withdrawalAmountStr > maxLimitAmount))) {
                        return
                    }
                    // Only positive amounts reach the presenter. The loading dialog shown here
                    // stays until a later handler dismisses it.
                    if (withdrawalAmountStr > BigDecimal.ZERO) {
                        KuDialogHelper.showLoadingDialog()
                        val req = CheckSurchargeAndIsOverWithdrawalCryptoAmountReq(withdrawalAmountStr)
                        presenter.checkSurchargeAndIsOverWithdrawalRCoinAmount(req)
                    }
                }

            }

            // forgot password
            R.id.btnForgetPassword -> {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                // Opens forgot-password through the delegate, passing 2 and this class's simple
                // name.
                changeFragment(
                    true,
                    LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(
                        2, javaClass.simpleName),
                    "KU_INDEX_FORGET_PASSWORD_FROM_DW"
                )
            }

            // Password 1
            R.id.editWithdrawalPWD -> {
                // Only logged. Password focus handling goes through the focus listener instead.
                Constant.LOGGER.debug("onClick view id: editWithdrawalPWD")
            }

            // Wallet Password 2
            R.id.rlWithdrawalPWD -> {
                // Tapping the row focuses the password and notifies the keyboard listener as a
                // focus gain.
                editWithdrawalPWD?.requestFocus()
                keyboardShowListener.onFocusChange(editWithdrawalPWD, true)
                Constant.LOGGER.debug("onClick view id: rlWithdrawalPWD")
            }

            R.id.imgMask -> {
                // Clears focus before the mask is toggled, then re-applies the transformation.
                editWithdrawalPWD?.clearFocus()
                isMask = !isMask
                // checkBtn mask status
                checkPasswordMask()
            }
        }
    }

    override fun onKeyboardFocusChange(v: View?, hasFocus: Boolean) {
        // Scrolls only while the password field has focus. It uses the input block's top, plus
        // twice the keyboard's top when the soft keyboard is visible.
        if (editWithdrawalPWD?.hasFocus() == true) {
            softKeyboard?.let { keyboard ->
                llInput?.let {
                    if (keyboard.visibility == View.VISIBLE) {
                        val softKeyBoardTopHeight = it.top + keyboard.top + keyboard.top
                        scrollView?.scrollTo(0, softKeyBoardTopHeight)
                    } else {
                        scrollView?.scrollTo(0, it.top)
                    }
                }
            }
        }
    }

    /**
     * update DeleteWallet Result
     */
    fun updateDeleteWalletResult(message: String) {
        // The message is not displayed. The data is reloaded and the wallet list is collapsed.
        KuDialogHelper.dismissLoadingDialog()
        startGetData()
        walletListView?.collapse()
    }

    /**
     * update card Setting
     */
    fun updateCardSetting(isDeletable: Boolean?) {
        // A null result leaves the wallet list's deletable state unchanged.
        isDeletable?.let { walletListView?.setDeletable(it) }
    }

    /**
     * status create AlertDialog
     */
    fun updateMemberWithdrawalSurcharge(dataResp: CheckSurchargeAndIsOverWithdrawalCryptoAmountResp, withdrawalAmount: BigDecimal) {

        // With no context, for example after detach, no status is handled.
        val context = context

            context?.let { context ->
                when (dataResp.status) {

                    0 -> {

                        // The surcharge is rounded HALF_UP to a whole number, so 12.5 gives 13 and
                        // asks for confirmation. 0.4 gives 0 and goes straight to createLog with
                        // the loading dialog still showing.
                        val mSurcharge = dataResp.surcharge.setScale(0, RoundingMode.HALF_UP)
                        val message = String.format(getString(R.string.withdrawal_surcharge), mSurcharge)


                        if (mSurcharge > BigDecimal.ZERO) {
                            KuDialogHelper.dismissLoadingDialog()


                            // Confirming shows a loading dialog and creates the withdrawal.
                            // Cancelling clears the amount and re-checks the button.
                            CommonCancelAndOkDialog(context, object : CommonCancelAndOkDialog.OnDialogListener {
                                override fun onPositive() {
                                    KuDialogHelper.showLoadingDialog()
                                    createLog(withdrawalAmount)
                                }

                                override fun onNegative() {
                                    clearWithdrawalAmount()
                                    checkBtnSubmit()
                                }
                            }).run {

                                setContentText(message)
                                setGravity(Gravity.START)
                                setCanceledOnTouchOutside(false)
                                show()
                            }


                        } else {
                            createLog(withdrawalAmount)
                        }
                    }
                    // 超出可提現餘額
                    2020 -> {
                        // Status 2020 shows the server's HTML message. Confirming fills the field
                        // with the balance truncated to a whole number and creates the withdrawal
                        // with the balance. Cancelling clears the amount.
                        KuDialogHelper.dismissLoadingDialog()
                        ConfirmDialog(context, "", null).run {
                            setMessage(HtmlCompat.fromHtml(dataResp.message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                            setConfirmListener {
                                tvWithdrawalAmount?.run {
                                    text = dataResp.balanceAmount.setScale(
                                        0,
                                        RoundingMode.DOWN
                                    ).toPlainString()
                                }
                                // 直接金流
                                createLog(dataResp.balanceAmount)
                                dismiss()
                            }
                            setCancelListener {
                                dismiss()
                                clearWithdrawalAmount()
                            }

                            show()
                        }
                    }

                    // 不能出款
                    2021 -> {
                        // Status 2021 only tells the user, and the amount is cleared when the
                        // dialog closes. Any status other than 0, 2020 or 2021 gets no handling
                        // here.
                        KuDialogHelper.dismissLoadingDialog()
                        // 提示不可出款
                        SimpleMessageDialog(context).run {

                            setDialogValue(
                                HtmlCompat.fromHtml(dataResp.message,
                                    HtmlCompat.FROM_HTML_MODE_LEGACY), false)
                            setListener {
                                clearWithdrawalAmount()
                            }
                            show()
                        }
                    }
                }
            }
    }

    // 提現手續費確認
    fun createLog(withdrawalAmount: BigDecimal) {
        // The fee dialog is built on every call but shown only in the fee branch below. Cancelling
        // dismisses it and reloads, and sending posts the request for the selected wallet.
        feeDialog = context?.let{ context ->

            UsdtFeeDialog(context, object: UsdtFeeDialog.OnDialogListener{
                override fun onCancel() {
                    KuDialogHelper.dismissLoadingDialog()
                    feeDialog?.dismiss()
                    reload()
                }

                override fun onSend() {
                    feeDialog?.dismiss()
                    KuDialogHelper.showLoadingDialog()

                    walletListView?.selectedWallet?.let { wallet ->
                        val guid = wallet.guid
                        // The password is sent Base64-encoded without line breaks, taken from the
                        // bytes of its text.
                        val password = Base64.encodeToString(editWithdrawalPWD?.text.toString().toByteArray(), Base64.NO_WRAP)
                        presenter.createMemberWithdrawalLogRCoin(CreateMemberWithdrawalLogRCoinReq(
                            guid, withdrawalAmount, 6, true, password, fee))
                    }
                }
            })
        }
        val withdrawalGasFeeSetting = KuCache.getInstance().withdrawalGasFeeSetting
        // The amount divided by the fixed rate, to two decimals HALF_UP. With rate 1, 100 gives
        // 100.00.
        val usdt = withdrawalAmount.divide(rate, 2, BigDecimal.ROUND_HALF_UP)
        // call api if gasFee is disable
        if (!withdrawalGasFeeSetting.gasFeeEnable || fee.compareTo(BigDecimal.ZERO) == 0) {
            KuDialogHelper.showLoadingDialog()
            walletListView?.selectedWallet?.let { wallet ->
                val guid = wallet.guid
                val password = Base64.encodeToString(editWithdrawalPWD?.text.toString().toByteArray(), Base64.NO_WRAP)
                presenter.createMemberWithdrawalLogRCoin(CreateMemberWithdrawalLogRCoinReq(
                    guid, withdrawalAmount, 6, true, password, fee))
            }
        } else {
            // The dialog shows the amount, the fee and the amount minus the fee. For example, 100
            // with a fee of 1.5 shows 100, 1.5 and 98.5.
            feeDialog?.run {
                // usdt, gasFee, reallyInto
                setContent(usdt.stripTrailingZeros().toPlainString(),
                    fee.stripTrailingZeros().toPlainString(),
                    usdt.subtract(fee).stripTrailingZeros().toPlainString())
            }
            feeDialog?.show()
        }
    }

    /**
     * clear Withdrawal Amount
     */
    fun clearWithdrawalAmount() {
        tvWithdrawalAmount?.setText("")
    }

    /**
     * ClearWithdrawalInput
     */
    fun clearWithdrawalInput() {
        // Clears the password and its focus, and then the amount.
        editWithdrawalPWD?.setText("")
        editWithdrawalPWD?.clearFocus()
        clearWithdrawalAmount()
    }

    /**
     * update CreateWithdrawal Success
     */
    fun updateCreateWithdrawalSuccess() {
        KuDialogHelper.dismissLoadingDialog()

        // Closing the success dialog opens the trade list with 2. The balance refresh below runs
        // at once, without waiting for the dialog.
        SimpleMessageDialog(context).run {
            setDialogValue(
                AppApplication.applicationContext.getString(
                    R.string.withdrawals_dialog_create_account_book_success
                ), true
            )
            setListener {
                dismiss()
                changeFragment(
                    true,
                    TradeFragment.newInstance(2),
                    "KU_INDEX_RECORD"
                )
            }
            show()
        }
        mListener?.getMemberBalance()
    }

    /**
     * errorSec
     */
    fun errorSec(msg: String?) {
        // Reloads before showing the dialog. Its confirm action opens the forgot-password screen,
        // and the button texts are set explicitly.
        KuDialogHelper.dismissLoadingDialog()
        reload()

        errorSecretDialog = ConfirmDialog(
            context,
            msg
        ) {
            errorSecretDialog?.dismiss()
            changeFragment(
                true, ForgetPasswordFragment.newInstance(
                    2, javaClass.simpleName
                ), "KU_INDEX_FORGET_PASSWORD_FROM_DW"
            )
        }.apply {
            setBtnCancelText(AppApplication.applicationContext.getString(R.string.dialog_confirm))
            setBtnConfirmText(AppApplication.applicationContext.getString(R.string.withdrawals_forget_pwd))
        }


        errorSecretDialog?.show()
    }

    /**
     * check MaskIcon
     */
    private fun checkPasswordMask() {
        // Hidden uses the password transformation with the off icon. Shown uses
        // HideReturnsTransformationMethod with the on icon.
        if (isMask) {
            imgMask?.setImageResource(R.drawable.svg_icon_pwoff)
            editWithdrawalPWD?.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            imgMask?.setImageResource(R.drawable.svg_icon_pwon)
            editWithdrawalPWD?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    fun reload() {
        // Delegates the reload to the parent listener.
        mListener?.doReload()
    }

    override fun onGlobalLayout() {
        val r = Rect()

        val activityRoot = context

        activityRoot?.run {
            // Expects the fragment's context to be an Activity, since the visible frame is read
            // from its window's decor view.
            val activity = activityRoot as Activity

            activity.window?.decorView?.getWindowVisibleDisplayFrame(r)

            val rootHeight = activity.window.decorView.height
            // The difference between the window height and the visible frame is the keyboard height
            val tempKeyboardHeight = rootHeight - r.height()


            // When keyboardHeight changes
            if (keypadHeightTemp != tempKeyboardHeight) {
                // Stores the new height and logs it, reporting "gone" when the frame's bottom
                // equals the root height.
                keypadHeightTemp = tempKeyboardHeight
                Constant.LOGGER.debug(
                    "Withdrawals onGlobalLayout : KeypadHeight: {}, Keyboard is: {}",
                    tempKeyboardHeight, if (rootHeight == r.bottom) "gone" else "visible"
                )
            }
        }
    }

    companion object {
        const val CryptoCurrencyType = "R"
        /**
         * Stored in the companion object, so it is shared by every instance. Each newInstance call
         * overwrites it.
         */
        var isCTGWallet = false

        @JvmStatic
        fun newInstance(isCTGWallet : Boolean = false): RCoinFragment {
            // Creates the fragment with no arguments bundle. The flag is set on the shared
            // companion field instead.
            val fragment = RCoinFragment()
            RCoinFragment.isCTGWallet = isCTGWallet
            return fragment
        }
    }

    /* Interface */
    interface OnFragmentInteractionListener {
        /**
         * doReload
         */
        fun doReload()

        /**
         * whichRegisteredFragment
         */
        fun whichRegisteredFragment(index: String): BaseFragment?

        /**
         * replaceFragment
         */
        fun replaceFragment(fragment: BaseFragment)

        /*
         * Hide ContentDialog And Dismiss
         */
        fun hideContentDialogAndClear()

        /**
         * checkWalletIsNullOrNot
         */
        fun checkWalletIsNullOrNot(from: Int)

        /**
         * get Member Balance
         */
        fun getMemberBalance()
    }

}
