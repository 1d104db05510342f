/*
 * Runs a screen for withdrawing to a crypto wallet: the user picks a saved wallet, types an amount
 * on a custom keypad, enters the withdrawal password and submits. onActivityCreated wires the
 * views in initView and then queues startGetData, which starts the presenter; updateView later
 * reads rate, surcharge, level and personal settings plus the wallet list from KuCache and builds
 * the terms text and wallet list. Picking a wallet runs setAmountHint, which fixes the min/max
 * limits and gas fee that the amount watcher and submit check read. Submitting calls the
 * presenter's surcharge check, then updateMemberWithdrawalSurcharge, the rate check, checkRate,
 * and finally createLog, which either shows a fee dialog or sends the withdrawal request.
 * updateView must run before setAmountHint or setupTerms, because they read lateinit settings that
 * only updateView assigns.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.annotation.SuppressLint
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
import java.util.Locale
import kotlin.math.max
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberTransfer.adapter.CareAdapter
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.activity.withdrawals.UsdtFragmentPresenter
import net.ku.ku.activity.withdrawals.adapter.CryptoWalletAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckCryptoCurrencyRateReq
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogDigiPayReq
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.response.CheckCryptoCurrencyRateResp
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

/**
 * 提款(usdt提款)
 */
class UsdtFragment : BaseFragment(), View.OnClickListener,
    KeyboardShowListener.OnKeyboardFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    companion object {
        /**
         * Lives on the companion object, so one value is shared by every instance, and the most
         * recent newInstance call decides it.
         */
        var isCTGWallet = false
        @JvmStatic
        fun newInstance(isCTGWallet: Boolean = false) : UsdtFragment {
            // apply here writes the companion field, not a field of the new fragment, so the
            // created instance carries no argument of its own.
            return UsdtFragment().apply { UsdtFragment.isCTGWallet = isCTGWallet }
        }
    }
    /**
     * Read by createLog for the selected wallet and by many handlers; it is bound in onCreateView,
     * and using it before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var walletListView: KuCryptoWalletListView
    internal lateinit var editWithdrawalPWD: AppCompatEditText

    /**
     * Built while the fragment is constructed, with this fragment as its view. It must be declared
     * before fragmentPresenterDelegates, because property initializers run top to bottom and the
     * presenter would still be null there otherwise.
     */
    internal val presenter = UsdtFragmentPresenter(this)
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> { return fragmentPresenterDelegates }
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Row 0 is a placeholder that setupTerms replaces with the limit and surcharge text. A fee
     * term is inserted at index 1 or removed from it by setAmountHint, and the index-1 checks
     * depend on initView having added at least two rows.
     */
    private val careList: MutableList<String> = mutableListOf()
    /**
     * The withdrawal amount is divided by this value to get the coin amount. It stays zero until
     * updateView or checkRate sets it, and dividing by zero throws ArithmeticException, which
     * afterTextChanged catches through runCatching and shows as an empty exchange text.
     */
    internal var rate: BigDecimal = BigDecimal.ZERO
    /**
     * The gas fee for the selected protocol at scale 2, set by setAmountHint. createLog subtracts
     * it from the converted amount and sends it in the request.
     */
    internal var fee: BigDecimal = BigDecimal.ZERO
    private var confirmDialog: ConfirmDialog? = null
    private var errorSecretDialog: ConfirmDialog? = null
    private var alertPopupWindow: PopupWindow? = null
    private var tvAlertPopupContent: TextView? = null
    private var tf: Typeface? = null  //這裡是宣告字型
    /**
     * Holds the last keypad height that onGlobalLayout saw, so the debug line is only written when
     * the height changes.
     */
    private var keypadHeightTemp = 0
    /**
     * Assigned by setAmountHint when a protocol limit matches, or by updateView for memberStatus
     * 0. checkTvWithdrawalAmount and onClick read both fields, so reaching them before either
     * assignment throws UninitializedPropertyAccessException. A zero maximum means there is no
     * upper bound.
     */
    private lateinit var minLimitAmount: BigDecimal
    private lateinit var maxLimitAmount: BigDecimal
    /**
     * True means the password is hidden; imgMask flips it and checkPasswordMask applies it.
     */
    private var isMask = true
    /**
     * Set after presenter.start from KuCache.withdrawalsCryptoIsReady(); when true, showMessage
     * does not show the timeout dialog.
     */
    private var hasCache = false
    /**
     * Turns true once the timeout dialog is shown, so showMessage shows it at most once per
     * fragment instance.
     */
    private var messageShow = false
    private var isMaintain: Boolean = false
    /**
     * Copied from KuCache in updateView. When it is null, setupTerms builds no terms text and
     * addStringLimitType appends no reset suffix.
     */
    private var surchargeSetting : GetMemberWithdrawalCryptoLimitSurchargeSettingResp? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment only works when nested: with no parent it returns early, and mListener
        // stays null.
        parentFragment ?: return
        // Passes the parent, not a child, to onAttachFragment, which stores it as mListener or
        // throws if it lacks the callback interface.
        onAttachFragment(parentFragment!!)
        tf = Typeface.createFromAsset(
            AppApplication.applicationContext.assets,
            "helvetica bold.ttf"
        ) //這裡是建立字型
    }

    private lateinit var rvCare: RecyclerView
    /**
     * Assigned in updateView only when the cache holds an entry with withdrawalType 3;
     * setAmountHint and setupTerms read it, so they throw if no such entry has ever been found.
     */
    private lateinit var globalLevelSetting: GetMemberGlobalWithdrawalLevelSettingRespKt
    /**
     * The personal setting for type 3, read by setupTerms to take the larger of the global and
     * personal counts and amounts.
     */
    private lateinit var personalSetting: GetMemberPersonalSettingResp

    lateinit private var tvWithdrawalAmount: KuKeyboardTextView
    lateinit private var btnForgetPassword: AppCompatTextView
    private lateinit var rlWithdrawalPWD: RelativeLayout
    private lateinit var tvExchange: TextView
    private lateinit var careAdapter : CareAdapter
    private lateinit var softKeyboard: KeyboardVIew
    private lateinit var btnSubmit: AppCompatButton
    private lateinit var scrollView: NestedScrollView
    private lateinit var rlFee: LinearLayout
    private lateinit var tvFee: TextView
    private lateinit var tvAbout: KuDrawableTextView
    private lateinit var tvRate: TextView
    private lateinit var llInput: LinearLayout
    private lateinit var imgMask: AppCompatImageView

    /**
     * Rebuilt on each createLog call with a handler that holds this fragment and the amount.
     */
    internal var feeDialog: UsdtFeeDialog? = null //fee dialog

    /**
     * Replaced with a new list on each setWalletList call and handed to the wallet list view.
     */
    var userCardList: MutableList<GetMemberWithdrawalCryptoInfoByAccountIDResp> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_usdt, container, false)
        // Every view field is lateinit and bound only here, so each handler and update method
        // depends on onCreateView having run first.
        rvCare = view.findViewById(R.id.rvCare)
        btnForgetPassword = view.findViewById(R.id.btnForgetPassword)
        tvWithdrawalAmount = view.findViewById(R.id.tvWithdrawalAmount)
        walletListView = view.findViewById(R.id.walletListView)
        editWithdrawalPWD = view.findViewById(R.id.editWithdrawalPWD)
        softKeyboard = view.findViewById(R.id.softKeyboard)
        tvExchange = view.findViewById(R.id.tvExchange)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        rlWithdrawalPWD = view.findViewById(R.id.rlWithdrawalPWD)
        scrollView = view.findViewById(R.id.scrollView)
        rlFee = view.findViewById(R.id.rlFee)
        tvFee = view.findViewById(R.id.tvFee)
        tvAbout = view.findViewById(R.id.tvAbout)
        tvRate = view.findViewById(R.id.tvRate)
        llInput = view.findViewById(R.id.llInput)
        imgMask = view.findViewById(R.id.imgMask)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views are wired before the data load is queued, so the presenter's callbacks find
        // listeners, adapters and the popup already in place.
        initView()
        // Queued under this class as the key; onDestroyView removes it with the same key, so a
        // load that has not yet run is dropped when the view goes away.
        KuAppStateUtilKt.getInstance().addQueue({
            startGetData()
        }, javaClass, "onActivityCreated")
    }

    /**
     * Also called by hand from onCreate with the parent fragment; anything that does not implement
     * OnFragmentInteractionListener throws a RuntimeException.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception
        if (childFragment is OnFragmentInteractionListener) {
            mListener = childFragment
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Builds the terms list, the keypad binding, the focus and text watchers, the click handlers,
     * the password mask, the alert popup and the layout observer. Each later amount or password
     * change passes through the watchers set up here.
     */
    private fun initView() {
        rvCare.setHasFixedSize(true)
        rvCare.layoutManager = LinearLayoutManager(context)
        // An empty placeholder at index 0 that setupTerms overwrites once the settings arrive.
        careList.add("")
        careList.add(AppApplication.applicationContext.getString(R.string.withdrawals_terms_two))
        careList.add(AppApplication.applicationContext.getString(R.string.withdrawals_terms_three))
        careList.add(AppApplication.applicationContext.getString(R.string.withdrawals_terms_four))

        careAdapter = CareAdapter(careList).apply {
            setSpacing(10)
            setTvItemTextColor(Color.BLACK)
            setTvContentTextColor(Color.BLACK)
        }
        rvCare.adapter = careAdapter

        btnForgetPassword.setOnClickListener(this)

        tvWithdrawalAmount.setTypeface(null, Typeface.NORMAL)

        // keyboardShowListener is declared further down, but property initializers run at
        // construction, so it already exists when initView runs.
        keyboardShowListener.setOnKeyboardfocusChangeListener(this)
        walletListView.setOnAddWalletListener(object : KuCryptoWalletListView.WalletListener {
            override fun onAddWallet() {
                // Takes focus away from the password field before leaving, so the system keyboard
                // does not stay open over the next screen.
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                mListener?.replaceFragment(AddWalletFragment.newInstance())
            }

            override fun onClickAndExpandCollapse() {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
            }

            // A new selection changes whether submit is allowed and resets the amount, the limits
            // and the fee for the wallet's protocol.
            override fun onSelectWallet() {
                checkBtnSubmit()
                val wallet = walletListView.selectedWallet
                if(wallet != null){
                    setAmountHint(wallet.cryptoCurrencyProtocol)
                }
            }
        })
        softKeyboard.bindView(tvWithdrawalAmount)
        // On focus there are three cases. If the add-wallet row is visible, the listener is told
        // with code 4. If no wallet is selected, a blocking message is shown. If the selected
        // wallet has states 2, the matching disable message is shown. In each case the keypad is
        // hidden, so no amount can be typed.
        tvWithdrawalAmount.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            softKeyboard.setOnFocusChange(v, hasFocus)
            if (hasFocus) {
                val parentLayout = walletListView.findViewById<LinearLayout>(R.id.llCreditCardAdd)
                if (parentLayout != null && parentLayout.visibility == View.VISIBLE) {
                    mListener?.checkWalletIsNullOrNot(4)
                    softKeyboard.visibility = View.GONE
                } else {
                    if (walletListView.selectedWallet == null) {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                this,
                                R.string.withdrawals_usdt_select_wallet
                            )
                        )
                        softKeyboard.visibility = View.GONE
                    }else{
                        val wallet = walletListView.selectedWallet
                        if (wallet != null && wallet.states == 2){
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    this,
                                    R.string.withdrawals_usdt_select_wallet_disable
                                )
                            )
                            softKeyboard.visibility = View.GONE
                        }
                    }
                }
            }
        }

        // Keeps the amount free of leading zeros, checks it against the limits, and updates the
        // submit button and the converted amount on every change.
        tvWithdrawalAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // For memberStatus 0, updateView writes the whole balance into the field, so no
                // leading-zero stripping is done for that text.
                if (KuCache.getInstance().memberStatus == 0) {
                    return
                }

                val text = charSequence.toString()
                // Drops one leading zero, for example "05" becomes "5" and "0" becomes "". Setting
                // the text fires this watcher again for the new value.
                if (text.startsWith("0")) {
                    tvWithdrawalAmount.text = text.substring(1)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                // A lone "0" skips validation and conversion, so it neither turns red nor updates
                // the exchange text.
                if (editable.toString() == "0") {
                    return
                }
                // The check must run before checkBtnSubmit, because checkBtnSubmit disables submit
                // while the limit popup that the check may open is showing.
                checkTvWithdrawalAmount()
                checkBtnSubmit()
                // Any failure, such as text that is not a number or a zero rate, falls back to "".
                // Example: an amount of 100 at rate 3 gives 33.33 with HALF_UP at two decimals.
                tvExchange.text = runCatching {
                    if (editable.isNullOrEmpty()){
                        // Empty input goes back to the small plain style and hides any limit
                        // popup.
                        tvWithdrawalAmount.textSize = 20f
                        tvWithdrawalAmount.setTypeface(null, Typeface.NORMAL)
                        alertPopupWindow?.dismiss()
                        return@runCatching ""
                    } else {
                        // Typed amounts are shown larger and bold in the font loaded in onCreate.
                        tvWithdrawalAmount.textSize = 30f
                        tvWithdrawalAmount.setTypeface(tf, Typeface.BOLD)
                        val money = BigDecimal(tvWithdrawalAmount.text.toString())
                        return@runCatching money.divide(rate, 2, RoundingMode.HALF_UP).toPlainString()
                    }
                }.getOrDefault("")
            }
        })
        editWithdrawalPWD.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkBtnSubmit()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        btnSubmit.setOnClickListener(this)
        // Focus changes on the password go to keyboardShowListener, which calls back
        // onKeyboardFocusChange to scroll the input into view.
        editWithdrawalPWD.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            keyboardShowListener.onFocusChange(v, hasFocus)
        }
        editWithdrawalPWD.setOnClickListener(this)
        rlWithdrawalPWD.setOnClickListener(this)
        imgMask.setOnClickListener(this)
        // Applies the starting state (masked) before the user can type.
        checkPasswordMask()

        // The popup must exist before the first amount change, because checkTvWithdrawalAmount
        // shows it and setAmountHint writes its text.
        initAlertPopupWindow()

        scrollView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Kept so onDestroyView can remove this listener from the same observer, after checking it
        // is still alive.
        tempObserver = scrollView.viewTreeObserver
    }

    /**
     * Clears the amount, takes the selected protocol's limits from globalLevelSetting by a
     * case-insensitive match, then sets the gas fee and the fee row from KuCache. Nothing is done
     * for memberStatus 0, whose amount is fixed.
     */
    private fun setAmountHint(cryptoCurrencyProtocol: String) {
        if (KuCache.getInstance().memberStatus == 0) {
            return
        }

        tvWithdrawalAmount.text = ""
        // No match, or a null list, leaves the limits, hint and popup text unchanged from before.
        var setting = globalLevelSetting.usdtProtocolLimitSetting?.find {
            it.cryptoCurrencyProtocol.lowercase(
                Locale.getDefault()
            ) == cryptoCurrencyProtocol.lowercase(
                Locale.getDefault()
            )
        }

        setting?.run {
            // The limits are truncated to whole units, for example 100.9 becomes 100 and 50000.5
            // becomes 50000. After setScale(0), a zero equals BigDecimal.ZERO even with ==, which
            // compares scale too.
            minLimitAmount = lowLimitAmount.setScale(0, RoundingMode.DOWN)
            maxLimitAmount = highLimitAmount.setScale(0, RoundingMode.DOWN)

            // A zero maximum means there is no ceiling, so the hint and popup show the
            // minimum-only text; otherwise they show "min ∼ max".
            val minMaxStr = if(maxLimitAmount == BigDecimal.ZERO){
                "${String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_min_limit_amount),
                    minLimitAmount.toString()
                )}"
            }else{
                "${minLimitAmount.toString()} ∼ $maxLimitAmount"
            }

            val alertStr = if(maxLimitAmount == BigDecimal.ZERO){
                "${String.format(AppApplication.applicationContext.getString(R.string.withdrawals_amount_less_then_min), minLimitAmount)}"
            }else{
                "${AppApplication.applicationContext.getString(R.string.withdrawals_amount)} $minLimitAmount ∼ $maxLimitAmount"
            }

            tvAlertPopupContent?.setText(alertStr)
            tvWithdrawalAmount.setHint(minMaxStr)
        }

        //gas fee
        val gasFeeSetting = KuCache.getInstance().withdrawalGasFeeSetting
        if(gasFeeSetting.gasFeeEnable){
            // The match here is exact and case-sensitive, unlike the limit lookup above; any other
            // protocol gives a fee of zero.
            fee = when (cryptoCurrencyProtocol) {
                "OMNI" -> {
                    gasFeeSetting.OMNIGasFee
                }
                "ERC20" -> {
                    gasFeeSetting.ERC20GasFee
                }
                "TRC20" -> {
                    gasFeeSetting.TRC20GasFee
                }
                else -> {
                    BigDecimal.ZERO
                }
            }.setScale(2, RoundingMode.DOWN).stripTrailingZeros().setScale(2, RoundingMode.HALF_UP)

            if(fee > BigDecimal.ZERO){
                rlFee.visibility = View.VISIBLE
                tvFee.text = String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_fee),
                    fee.toPlainString()
                )
                // The fee term is inserted only if index 1 does not already hold it, so selecting
                // wallets again does not add duplicates; the removal branches below mirror this
                // check.
                if(careList[1] != AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee)){
                    careList.add(1, AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee))
                    careAdapter.notifyDataSetChanged()
                }
            }else{
                rlFee.visibility = View.GONE
                if(careList[1] == AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee)){
                    careList.removeAt(1)
                    careAdapter.notifyDataSetChanged()
                }
            }
        }else{
            rlFee.visibility = View.GONE
            if(careList[1] == AppApplication.applicationContext.getString(R.string.withdrawals_terms_fee)){
                careList.removeAt(1)
                careAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Underlines the about link and fills row 0 of the terms list from surchargeSetting,
     * globalLevelSetting and personalSetting. The pieces are joined with <br> into one string.
     */
    private fun setupTerms() {
        tvAbout.getPaint()?.flags = Paint.UNDERLINE_TEXT_FLAG
        tvAbout.getPaint()?.isAntiAlias = true
        tvAbout.setOnClickListener {
            val activity = activity
            if (activity != null && activity is MainActivityKt) {
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    LocateProvider.depositDelegate.initDepositTypeValueList().get(17).url
                )
                activity.goDepositExampleActivity(bundle, arrayListOf(22))
            }
        }

        surchargeSetting?.run {
            val limitAmount = withdrawalLimitSurcharge.setScale(0, RoundingMode.DOWN)
            val limitTypeName = withdrawalLimitTypeName


            // Each flag rounds up to a whole number before testing for a positive value, so even
            // 0.2 counts as positive (it rounds to 1). compareTo on BigDecimal returns -1, 0 or 1,
            // so == 1 means greater than zero.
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

            val reachLimitAmountBigger0 =
                BigDecimal(withdrawalReachLimitAmount).setScale(0, RoundingMode.UP)
                    .compareTo(BigDecimal.ZERO) == 1

            val mode = surchargeMode

            Constant.LOGGER.debug("setupTerms surchargeBigger0 {}", surchargeBigger0)
            Constant.LOGGER.debug("setupTerms surchargePercentBigger0 {}", surchargePercentBigger0)
            Constant.LOGGER.debug("setupTerms surchargeLowLimitBigger0 {}", surchargeLowLimitBigger0)
            Constant.LOGGER.debug("setupTerms surchargeHightLimitBigger0 {}", surchargeHightLimitBigger0)
            Constant.LOGGER.debug("setupTerms mode {}", mode)

            // Mode 0 states the plain limit. Mode 2 adds a fixed surcharge. Mode 3 combines a
            // fixed and/or percent surcharge with optional bounds. Mode 4 needs both a reach
            // amount and a surcharge. Any other mode gives an empty string. The mode 2, 3 and 4
            // texts get the reset suffix from addStringLimitType.
            var surchargeItem1 =
                when (mode) {
                    0 -> {
                        String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_0),
                            limitTypeName,
                            withdrawalLimit
                        )
                    }
                    2 -> {
                        if (surchargeBigger0) {
                            // Passes the limit and the next count (limit + 1), for example 3 and
                            // 4, followed by the whole-unit surcharge.
                            val str = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_1),
                                limitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                limitAmount
                            )
                            addStringLimitType(str)
                        } else {
                            ""
                        }
                    }
                    3 -> {
                        // Bounds are truncated to whole units, and they are only appended when
                        // both are positive.
                        val minMaxStr = String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_min_max),
                            withdrawalSurchargeLowLimit.setScale(0, RoundingMode.DOWN)
                                .toPlainString(),
                            withdrawalSurchargeHighLimit.setScale(0, RoundingMode.DOWN)
                                .toPlainString()
                        )
                        // Example: surcharge 10 and percent 0 picks the mode_2_b text; surcharge 0
                        // and percent 5 picks mode_2_a with "5%"; both zero gives "", so no suffix
                        // is added.
                        if (surchargeBigger0 && surchargePercentBigger0) {
                            String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2),
                                limitTypeName,
                                withdrawalLimit, withdrawalLimit + 1, limitAmount,
                                withdrawalSurchargePercent.setScale(0, RoundingMode.DOWN)
                                    .toPlainString() + "%"
                            )
                        } else if (surchargeBigger0) {
                            String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_b),
                                limitTypeName,
                                withdrawalLimit, withdrawalLimit + 1, limitAmount
                            )
                        } else if (surchargePercentBigger0) {
                            String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_2_a),
                                limitTypeName,
                                withdrawalLimit, withdrawalLimit + 1,
                                withdrawalSurchargePercent.setScale(0, RoundingMode.DOWN)
                                    .toPlainString() + "%"
                            )
                        } else {
                            ""
                        }.let {
                            // The bounds are appended only to a non-empty surcharge text whose low
                            // and high limits are both positive.
                            if (it.isNotEmpty() && surchargeLowLimitBigger0 && surchargeHightLimitBigger0) {
                                "$it$minMaxStr"
                            } else {
                                it
                            }
                        }.let {
                            if (it.isNotEmpty()) {
                                addStringLimitType(it)
                            } else {
                                it
                            }
                        }
                    }
                    4 -> {
                        if (reachLimitAmountBigger0 && surchargeBigger0) {
                            val str = String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_surcharge_mode_3),
                                limitTypeName,
                                withdrawalLimit,
                                (withdrawalLimit + 1),
                                withdrawalReachLimitAmount,
                                limitAmount
                            )
                            addStringLimitType(str)
                        } else {
                            ""
                        }
                    }
                    else -> {
                        ""
                    }
                }

            // day1 collects date-window limits when isShowDateLimit is set; otherwise day2 starts
            // with the weekly count and amount. The hour or day limits below are always added to
            // day2.
            var day1 = ""
            var day2 = ""
            if (globalLevelSetting.isShowDateLimit) {
                day1 =
                    if (globalLevelSetting.dateCount > 0) {
                        day1 + String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_count_limit),
                            globalLevelSetting.dateCount
                        )
                    } else {
                        day1
                    }
                day1 =
                    if (globalLevelSetting.dateLimitSd > BigDecimal.ZERO) {
                        day1 + String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_point_limit),
                            globalLevelSetting.dateLimitSd
                        )
                    } else {
                        day1
                    }

                // The window start and end plus the reset text wrap day1 only when a count or
                // amount was added, so an empty window adds nothing.
                if (day1.isNotEmpty()) {
                    day1 = "" + String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_limit),
                        globalLevelSetting.dateLimitStart,
                        globalLevelSetting.dateLimitEnd
                    ) +
                            day1 +
                            String.format(
                                AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_date_reset),
                                globalLevelSetting.dateLimitEnd
                            )
                }
            } else {
                day2 =
                    if (globalLevelSetting.weekCount != 0) {
                        day2 + String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1),
                            AppApplication.applicationContext.getString(R.string.withdrawals_date_type_week),
                            globalLevelSetting.weekCount.toString()
                        )
                    } else {
                        day2
                    }
                day2 =
                    if (globalLevelSetting.weekLimitSd != BigDecimal.ZERO) {
                        day2 + String.format(
                            AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2),
                            AppApplication.applicationContext.getString(R.string.withdrawals_date_type_week),
                            globalLevelSetting.weekLimitSd.toPlainString()
                        )
                    } else {
                        day2
                    }
            }

            // dateType 1 uses the hour label and 2 the day label; any other value leaves the label
            // empty.
            val dateTypeName =
                when (globalLevelSetting.dateType) {
                    1 -> {
                        AppApplication.applicationContext.getString(R.string.withdrawals_date_type_hour)
                    }
                    2 -> {
                        AppApplication.applicationContext.getString(R.string.withdrawals_date_type_day)
                    }
                    else -> {
                        ""
                    }
                }

            day2 =
                if (globalLevelSetting.dayCount != 0 || personalSetting.dayCount != 0) {
                    day2 + String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_1),
                        dateTypeName,
                        max(globalLevelSetting.dayCount, personalSetting.dayCount).toString()
                    )
                } else {
                    day2
                }
            day2 =
                if (globalLevelSetting.dayLimitSd != BigDecimal.ZERO || personalSetting.dayLimitSd != BigDecimal.ZERO) {
                    day2 + String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_terms_one_limit_mode_2),
                        dateTypeName,
                        globalLevelSetting.dayLimitSd.max(personalSetting.dayLimitSd).toString()
                    )
                } else {
                    day2
                }

            // A <br> is added only between non-empty sections: surcharge "A", day1 "" and day2 "B"
            // give "A<br>B".
            surchargeItem1 =
                if (surchargeItem1.isNotEmpty() && (day1.isNotEmpty() || day2.isNotEmpty())) {
                    "$surchargeItem1" + "<br>"
                } else {
                    surchargeItem1
                }
            day1 =
                if (day1.isNotEmpty() && day2.isNotEmpty()) {
                    day1 + "<br>"
                } else {
                    day1
                }
            // The combined text replaces the placeholder at row 0, and the adapter is refreshed.
            careList[0] = surchargeItem1 + day1 + day2
            careAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Appends the weekly reset text for withdrawalLimitType 1 or the daily reset text for 2; any
     * other value, or a null setting, returns the text unchanged.
     */
    private fun addStringLimitType(limitStr: String): String {
        var limitStr = limitStr

        when (surchargeSetting?.withdrawalLimitType) {
            1 -> {
                limitStr += AppApplication.applicationContext.getString(R.string.withdrawals_terms_week_reset)
            }
            2 -> {
                limitStr += AppApplication.applicationContext.getString(R.string.withdrawals_terms_daily_reset)
            }
        }

        return limitStr
    }

    /**
     * Builds the limit popup once with a transparent background and wrap-content size. Only
     * tvAlertPopupContent is kept, so setAmountHint can change the text.
     */
    private fun initAlertPopupWindow() {
        val contentView = View.inflate(context, R.layout.window_alert_popup, null)
        // Outside touches do not close it; it is closed by input changes, onPause and
        // onDestroyView.
        alertPopupWindow = PopupWindow(context)
        alertPopupWindow!!.contentView = contentView
        alertPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        alertPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tvAlertPopupContent = contentView.findViewById(R.id.tvAlertPopupContent)
        alertPopupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        alertPopupWindow!!.isOutsideTouchable = false
    }

    @SuppressLint("SetTextI18n")
    fun updateView(fromCache: Boolean) {
        rate = KuCache.getInstance().withdrawalsCryptoCurrencyRate.cryptoCurrencyRate
        tvRate.text = String.format(AppApplication.applicationContext
            .getString(R.string.withdrawals_usdt_current_rate),
            rate)

        surchargeSetting = KuCache.getInstance().memberWithdrawalCryptoLimitSurchargeSetting

        // find works on a copy of the cached list; if no entry has withdrawalType 3,
        // globalLevelSetting keeps its previous value or stays unassigned.
        ArrayList(KuCache.getInstance().memberGlobalWithdrawalLevelSettingList).find {
            it.withdrawalType == 3
        }?.let {
            globalLevelSetting = it
        }

        personalSetting = KuCache.getInstance().getMemberPersonalSetting(3)

        // Pushes the current list to the existing adapter; setWalletList below builds a new list
        // and sets it again.
        walletListView.walletAdapter?.updateCardList(userCardList)

        //密碼
        editWithdrawalPWD.setHint(R.string.withdrawals_password_default_hint)
        editWithdrawalPWD.setHintTextColor(
            ContextCompat.getColor(
                AppApplication.applicationContext,
                R.color.color_999
            )
        )
        editWithdrawalPWD.isEnabled = true
        btnForgetPassword.visibility = View.VISIBLE

        // For memberStatus 0 the amount is fixed to the full main balance, shown grey and not
        // editable, with the keypad unbound and hidden; the limits become 0 and that balance.
        if (KuCache.getInstance().memberStatus == 0) {
            minLimitAmount = BigDecimal(0)
            maxLimitAmount = KuCache.getInstance().mainAccountBalance
            val money = KuCache.getInstance().mainAccountBalance.toString()
            tvWithdrawalAmount.setTextType(0)
            tvWithdrawalAmount.text = money
            tvWithdrawalAmount.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.color_999
                )
            )
            tvWithdrawalAmount.isEnabled = false
            btnSubmit.isClickable = true

            tvWithdrawalAmount.textSize = 20f
            tvWithdrawalAmount.setTypeface(null, Typeface.NORMAL)
            softKeyboard.unBindView()
            softKeyboard.visibility = View.GONE
        }

        setupTerms()

        setWalletList(fromCache)
        // The answer comes back through updateCardSetting, which turns wallet deletion on or off.
        presenter.getWalletIsDeleteSetting()

        checkBtnSubmit()
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Marks the amount red and shows the limit popup above the field when it is out of range, and
     * otherwise restores the normal colour. Example with min 100 and max 5000: 50 and 6000 turn
     * red and 300 does not. With max 0, only amounts below 100 turn red.
     */
    private fun checkTvWithdrawalAmount() {
        if (tvWithdrawalAmount.text.isNullOrBlank()) {
            return
        }

        // Throws NumberFormatException if the text is not a decimal number; nothing here catches
        // it.
        val money = BigDecimal(tvWithdrawalAmount.text.toString())

        alertPopupWindow?.dismiss()

        if(
            if(maxLimitAmount == BigDecimal.ZERO)
                money < minLimitAmount
            else
                money > maxLimitAmount || money < minLimitAmount
        )
        {
            tvWithdrawalAmount.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.color_FF0000
                )
            )
            if (alertPopupWindow != null) {
                // The negative y offset (field height plus 35dp) lifts the popup from below the
                // field to above it.
                PopupWindowCompat.showAsDropDown(
                    alertPopupWindow!!, tvWithdrawalAmount, 0,
                    -(tvWithdrawalAmount.height + AppApplication.convertDpToPixel(
                        context,
                        35
                    )),
                    Gravity.START
                )
            }
        } else {
            if (KuCache.getInstance().memberStatus == 0) {
                tvWithdrawalAmount.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_999
                    )
                )
            } else {
                tvWithdrawalAmount.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.colorBlack
                    )
                )
            }
        }
    }

    /**
     * Submit is enabled only when the amount and password are non-blank, a wallet is selected and
     * the limit popup is not showing.
     */
    private fun checkBtnSubmit() {
        val tempClose = alertPopupWindow?.isShowing == true

        val isEnable = !(tvWithdrawalAmount.text.isNullOrBlank()
            || editWithdrawalPWD.text.isNullOrBlank()
            || walletListView.isWalletSelected() == false || tempClose == true)

        setBtnSubmitEnable(isEnable)
    }

    /**
     * A null error and codes SC1003 or SC2001 only show the timeout message. SC5999 shows it and
     * also goes to the shared status handler, and every other code goes only to the shared
     * handler.
     */
    fun getDataError(errorResp: ErrorResp?) {
        if (errorResp == null) {
            showMessage()
            return
        }

        val statusCode = StatusCode.getEnum(errorResp.error.code)
        when (statusCode) {
            StatusCode.SC1003, StatusCode.SC2001 -> {
                showMessage()
            }
            StatusCode.SC5999 -> {
                showMessage()
                KuHelper.onApiStatusCode(errorResp, this)
            }
            else -> {
                KuHelper.onApiStatusCode(errorResp, this)
            }
        }
    }

    @Synchronized
    private fun showMessage(){
        if (!hasCache && !messageShow && !isMaintain) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.dialog_api_timeout)
            ) { context ->
                val dialog = SimpleMessageDialog(context)
                dialog.setListener {
                    popFragmentWithList()
                }
                dialog
            }
            KuDialogHelper.dismissLoadingDialog()
            messageShow = true
        }
    }

    /**
     * Only clickability and the background change; the button stays enabled as a view.
     */
    private fun setBtnSubmitEnable(enable: Boolean) {
        val resId: Int
        if (enable) {
            btnSubmit.isClickable = true
            resId = R.drawable.btn_color_45b5d9_background
        } else {
            btnSubmit.isClickable = false
            resId = R.drawable.btn_color_bbb_background
        }
        btnSubmit.setBackgroundResource(resId)
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.main_action_bar_withdrawal)
    }

    /**
     * Each cleanup step runs in its own try, so a failure while removing the queued load or
     * closing dialogs still lets the layout listener be removed.
     */
    override fun onDestroyView() {
        try {
            super.onDestroyView()
            KuAppStateUtilKt.getInstance().removeQueue(javaClass)
            dismissDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (tempObserver != null && tempObserver!!.isAlive) {
                val observer : ViewTreeObserver = tempObserver!!
                // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this)
                } else {
                    observer.removeGlobalOnLayoutListener(this)
                }
            }
        } catch (ex: Exception) {
            Constant.LOGGER.error("usdt removeOnGlobalLayoutListener fail: {}", ex)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, callbacks written as mListener?. do nothing, while explicit null checks
        // skip their calls.
        mListener = null
    }

    /**
     * The listener's content dialog is cleared only when isMaintain is set; the limit popup is
     * always dismissed so it does not outlive the window.
     */
    private fun dismissDialog() {
        if (mListener != null && isMaintain && mListener != null) {
            mListener!!.hideContentDialogAndClear()
        }
        if (alertPopupWindow != null) {
            alertPopupWindow!!.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // The popup is attached to the window, so it is dismissed when the screen is paused.
        if (alertPopupWindow != null) {
            alertPopupWindow!!.dismiss()
        }
    }

    /**
     * Also called after a wallet is deleted to reload. hasCache is read right after start, which
     * decides whether later errors show the timeout dialog.
     */
    private fun startGetData() {
        presenter.start()
        hasCache = KuCache.getInstance().withdrawalsCryptoIsReady()
    }

    /**
     * Converts each cached wallet through getWalletProtocolStates into a new list. When the
     * fragment is visible and the data is fresh rather than cached, it asks the listener to check
     * for wallets with code 4. It then installs the adapter and click handlers.
     */
    private fun setWalletList(isFromCache: Boolean) {
        userCardList = mutableListOf()
        KuCache.getInstance().withdrawalCryptoWallet.forEach {
            userCardList.add(GetMemberWithdrawalCryptoInfoByAccountIDResp.getWalletProtocolStates(it))
        }

        if (isVisible && !isMaintain) {
            if (!isFromCache) {
                if (mListener != null) {
                    mListener!!.checkWalletIsNullOrNot(4)
                }
            }
        }
        walletListView.setAdapter(
           userCardList,
            object : CryptoWalletAdapter.OnItemClickListener {
                override fun onItemClick(item: GetMemberWithdrawalCryptoInfoByAccountIDResp) {
                    // States 1 selects the wallet, closes the list and sets limits and fee; states
                    // 3 opens AddWalletFragment; other states do nothing.
                    if (item.states == 1) {
                        walletListView.showWalletSelected(item)
                        walletListView.collapse()
                        setAmountHint(item.cryptoCurrencyProtocol)
                    } else if (item.states == 3) {
                        mListener?.replaceFragment(AddWalletFragment.newInstance())
                    }
                }

                override fun onWalletDelete(wallet: GetMemberWithdrawalCryptoInfoByAccountIDResp) {
                    // Confirming shows loading and asks the presenter to delete by guid; the
                    // result arrives in updateDeleteWalletResult.
                    confirmDialog = ConfirmDialog(
                        context,
                        AppApplication.applicationContext.getString(R.string.dialog_confirm_delete_credit_card)
                    ) {
                        KuDialogHelper.showLoadingDialog()
                        confirmDialog?.dismiss()
                        presenter.deleteMemberWithdrawalCryptoInfo(DeleteMemberWithdrawalCryptoInfoReq(wallet.guid))
                    }
                    confirmDialog?.show()
                }

            })
    }

    /**
     * Must be implemented by the parent fragment, otherwise onCreate throws through
     * onAttachFragment.
     */
    interface OnFragmentInteractionListener {
        fun checkWalletIsNullOrNot(from: Int)
        fun replaceFragment(fragment: BaseFragment)
        fun whichRegisteredFragment(index: String): BaseFragment?
        fun doReload()
        fun getMemberBalance()
        fun hideContentDialogAndClear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                // Needs an amount and a selected wallet; otherwise the tap does nothing.
                if (tvWithdrawalAmount.text.length > 0
                    && walletListView.selectedWallet != null ) {
                    if (editWithdrawalPWD.getText()?.isEmpty() == true) {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                this,
                                R.string.dialog_withdrawal_pwd_is_null
                            )
                        )
                    } else {
                        val amount = BigDecimal(tvWithdrawalAmount.text.toString())
                        // Out-of-range amounts return without a message, since the red text and
                        // popup already show the problem. Example: min 100 and max 0 blocks 50 but
                        // allows any higher amount. memberStatus 0 skips the check.
                        if (KuCache.getInstance().memberStatus!= 0) {
                            if((minLimitAmount != BigDecimal.ZERO &&
                                    amount.compareTo(minLimitAmount) == -1)
                                || (maxLimitAmount != BigDecimal.ZERO &&
                                    amount.compareTo(maxLimitAmount) == 1))
                            return
                        }

                        // A zero amount starts no request; a positive one shows loading and leads
                        // to updateMemberWithdrawalSurcharge.
                        if (tvWithdrawalAmount.text.length > 0
                            && BigDecimal(tvWithdrawalAmount.text.toString()).compareTo(BigDecimal.ZERO) > 0
                        ) {
                            KuDialogHelper.showLoadingDialog()
                            val balance =
                                BigDecimal(tvWithdrawalAmount.text.toString())
                            presenter.checkSurchargeAndIsOverWithdrawalCryptoAmount(
                                CheckSurchargeAndIsOverWithdrawalCryptoAmountReq(balance)
                            )
                        }
                    }
                }
            }
            R.id.btnForgetPassword -> {
                keyboardShowListener.onFocusChange(editWithdrawalPWD, false)
                changeFragment(
                    true,
                    LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(
                        2,
                        javaClass.simpleName
                    ),
                    "KU_INDEX_FORGET_PASSWORD_FROM_DW"
                )
            }
            R.id.rlBottomBarAction -> {
                mListener?.replaceFragment(
                    LocateProvider.addCardDelegate.getAddCreditCardFragment(0))
            }
            // Closes the listener's dialog, then goes to the fragment registered under the cached
            // index, if there is one.
            R.id.btnConfirm, R.id.llDialogClose ->{
                mListener?.hideContentDialogAndClear()
                val index = KuCache.getInstance().getFragmentIndex(true)
                val fragment = mListener?.whichRegisteredFragment(index)
                fragment?.let {
                    changeFragment(false, it, index)
                }
            }
            R.id.editWithdrawalPWD ->{
                Constant.LOGGER.debug("onClick view id: editWithdrawalPWD")
            }
            // 請求focus, 顯示虛擬鍵盤
            R.id.rlWithdrawalPWD -> {
                editWithdrawalPWD.requestFocus()
                keyboardShowListener.onFocusChange(editWithdrawalPWD, true)
                Constant.LOGGER.debug("onClick view id: rlWithdrawalPWD")
            }
            // 切換密碼顯示
            R.id.imgMask -> {
                // Clears focus before switching the transformation, then flips isMask and applies
                // the new icon and method.
                editWithdrawalPWD.clearFocus()
                isMask = !isMask
                checkPasswordMask()
            }
        }
    }


    override fun onKeyboardFocusChange(v: View?, hasFocus: Boolean) {
        // Only acts for the password field. With the keypad visible, it scrolls to llInput.top
        // plus twice the keypad top, for example 400 + 600 + 600 = 1600; otherwise it scrolls to
        // llInput.top.
        if (!editWithdrawalPWD.hasFocus()) return
        if (softKeyboard.visibility == View.VISIBLE) {
            val top = llInput.top + softKeyboard.top + softKeyboard.top
            scrollView.scrollTo(0, top)
        } else {
            scrollView.scrollTo(0, llInput.top)
        }
    }

    /**
     * Reloads data through startGetData and closes the wallet list.
     */
    fun updateDeleteWalletResult(message: String) {
        KuDialogHelper.dismissLoadingDialog()
        startGetData()
        walletListView.collapse()
    }

    /**
     * A null answer leaves the current deletable state as it is.
     */
    fun updateCardSetting(isDeletable: Boolean?) {
        isDeletable?.let{walletListView.setDeletable(it)}
    }

    private val keyboardShowListener = KeyboardShowListener()

    //====================提款
    /**
     * 建立提款紀錄
     */
    private fun createLog(view: UsdtFragment, amount:BigDecimal) {
        view.feeDialog = view.context?.let{
            UsdtFeeDialog(it, UsdtFragmentCheckRateCreateLogClosure1x1(view, amount))
        }

        val gasFeeSetting = KuCache.getInstance().withdrawalGasFeeSetting

        val amountUsdt = amount.divide(
            view.rate,
            2, RoundingMode.HALF_UP
        )
        val actualAmount = amountUsdt.subtract(view.fee)

        //如果實際到帳為負數, 跳dialog告知無法提款
        if (actualAmount < BigDecimal.ZERO) {
            KuDialogHelper.showAndBlock(
                DialogMessage(
                    view,
                    R.string.withdrawals_actual_arrival_is_negative
                ),
                UsdtFragmentCheckRateCreateLogClosure2x1(view)
            )
            return
        }

        if (gasFeeSetting.gasFeeEnable &&
            (view.fee.compareTo((BigDecimal.ZERO)) != 0)) {

            view.feeDialog?.run {
                setContent(
                    String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_fee),
                        amountUsdt
                    ),
                    String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_fee_red),
                        view.fee
                    ),
                    String.format(
                        AppApplication.applicationContext.getString(R.string.withdrawals_fee),
                        actualAmount
                    )
                )
            }
            view.feeDialog?.show()
        }
        else{
            KuDialogHelper.showLoadingDialog()
            val wallet = view.walletListView.selectedWallet
            // If no wallet is selected, no request is made.
            wallet?.let {
                view.presenter.createMemberWithdrawalLogDigiPay(
                    CreateMemberWithdrawalLogDigiPayReq(
                        it.guid , amount,
                        3,
                        true,
                        Base64.encodeToString(view.editWithdrawalPWD.text.toString().toByteArray(), Base64.NO_WRAP),
                        view.rate,
                        view.fee,
                        it.cryptoCurrencyType,
                        it.cryptoCurrencyProtocol,
                        it.cryptoCurrencyAddress
                    )
                )
            }
        }
    }

    //檢查匯率是有差異, 有的話跳dialog
    fun checkRate(resp: CheckCryptoCurrencyRateResp, withdrawalAmount: BigDecimal) {
        rate = resp.cryptoCurrencyRate
        Constant.LOGGER.error(" resp.CryptoCurrencyRate:" + resp.cryptoCurrencyRate)
        tvExchange.text = BigDecimal(tvWithdrawalAmount.text.toString()).divide(
            rate,
            2, RoundingMode.HALF_UP
        )
            .toPlainString()

        if (resp.isMatch) {
            createLog(this, withdrawalAmount)
        } else {
            confirmDialog = ConfirmDialog(
                context,
                String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_usdt_rate_change),
                    resp.cryptoCurrencyRate.setScale(2, RoundingMode.HALF_UP)
                )
            ) {
                confirmDialog?.dismiss()
                createLog(this, withdrawalAmount)
            }

            // Runs on any dismissal, so the rate label shows the new rate even if the user does
            // not confirm.
            confirmDialog!!.setDismissListener {
                tvRate.text = String.format(
                    AppApplication.applicationContext.getString(R.string.withdrawals_usdt_current_rate),
                    rate
                )
            }
            KuDialogHelper.dismissLoadingDialog()
            confirmDialog?.show()
        }
    }

    /**
     * 取得會員手續費
     */
    fun updateMemberWithdrawalSurcharge(
        dataResp: CheckSurchargeAndIsOverWithdrawalCryptoAmountResp,
        amount: BigDecimal
    ) {
        val status = dataResp.status
        context?.let{ ctx ->
            when(status) {
                0->{
                    val fee = dataResp.surcharge.setScale(0, RoundingMode.HALF_UP)
                    val withdrawalSurchargeHint =
                        String.format(
                            getString(R.string.withdrawal_surcharge),
                            fee
                        )
                    if (fee.compareTo(BigDecimal.ZERO) > 0) {
                        KuDialogHelper.dismissLoadingDialog()
                        val dialog = CommonCancelAndOkDialog(ctx,
                            object : CommonCancelAndOkDialog.OnDialogListener {
                                override fun onPositive() {
                                    KuDialogHelper.showLoadingDialog()
                                    // Sends the rate the screen is using, so the server can report
                                    // whether it still matches; the answer comes back in
                                    // checkRate.
                                    presenter.checkCryptoCurrencyRate(
                                        CheckCryptoCurrencyRateReq(2,
                                                "USDT",rate), amount
                                    )
                                }

                                override fun onNegative() {
                                    clearTvWithdrawalAmount()
                                    checkBtnSubmit()
                                }
                            })
                        dialog.setContentText(withdrawalSurchargeHint)
                        dialog.setGravity(Gravity.START)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }else{
                        presenter.checkCryptoCurrencyRate(CheckCryptoCurrencyRateReq(2, "USDT",
                            rate),amount)
                    }
                }
                2020 ->{
                    KuDialogHelper.dismissLoadingDialog()
                    val dialog = ConfirmDialog(ctx, "", null)
                    // The server message is rendered as HTML in the legacy mode.
                    dialog.setMessage(HtmlCompat.fromHtml(dataResp.message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                    dialog.setConfirmListener { _ ->
                        tvWithdrawalAmount.setText(dataResp.balanceAmount.setScale(0, RoundingMode.DOWN).toPlainString())
                        presenter.checkCryptoCurrencyRate(CheckCryptoCurrencyRateReq(2, "USDT",
                            rate),dataResp.balanceAmount)
                        dialog.dismiss()
                    }
                    dialog.setCancelListener { _ ->
                        dialog.dismiss()
                        clearTvWithdrawalAmount()
                    }
                    dialog.show()
                }
                2021 ->{
                    KuDialogHelper.dismissLoadingDialog()
                    val dialog = SimpleMessageDialog(ctx)
                    dialog.setDialogValue(HtmlCompat.fromHtml(dataResp.message, HtmlCompat.FROM_HTML_MODE_LEGACY), false)
                    dialog.setListener {
                        clearTvWithdrawalAmount()
                    }
                    dialog.show()
                }
            }
        }

    }

    fun clearTvWithdrawalAmount() {
        // Clearing the text fires the amount watcher, which updates the submit button and exchange
        // text.
        tvWithdrawalAmount.setText("")
    }

    /**
     * Clears the password and its focus as well as the amount.
     */
    fun clearWithdrawalInput(){
        editWithdrawalPWD.setText("")
        editWithdrawalPWD.clearFocus()
        clearTvWithdrawalAmount()
    }

    /**
     * Closes loading, shows success, and on close goes to the trade record screen with argument 2.
     * The balance refresh is requested at once, without waiting for the dialog.
     */
    fun updateCreateWithdrawalAccountBookSuccess() {
        KuDialogHelper.dismissLoadingDialog()
        val dialog = SimpleMessageDialog(context)
        dialog.setDialogValue(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_create_account_book_success), true)
        dialog.setListener {
            dialog.dismiss()
            changeFragment(
                true,
                TradeFragment.newInstance(2),
                "KU_INDEX_RECORD"
            )
        }
        dialog.show()
        mListener?.getMemberBalance()
    }

    /**
     * Closes loading, asks the parent to reload, and shows the server message. The cancel button
     * is labelled with the confirm text, and the confirm button, labelled forget password, opens
     * the password reset screen.
     */
    fun errorSec(msg: String?) {
        KuDialogHelper.dismissLoadingDialog()
        reload()
        //錯誤密碼
        errorSecretDialog =
            ConfirmDialog(context, msg) {
                errorSecretDialog?.dismiss()
                changeFragment(
                    true,
                    LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(
                        2,
                        javaClass.simpleName
                    ),
                    "KU_INDEX_FORGET_PASSWORD_FROM_DW"
                )
            }
        errorSecretDialog?.setBtnCancelText(AppApplication.applicationContext.getString(R.string.dialog_confirm))
        errorSecretDialog?.setBtnConfirmText(AppApplication.applicationContext.getString(R.string.withdrawals_forget_pwd))
        errorSecretDialog?.show()
    }

    fun reload() {
        if (mListener != null) {
            mListener!!.doReload()
        }
    }

    /**
     * Masked shows the off icon with PasswordTransformationMethod; unmasked shows the on icon and
     * plain text.
     */
    private fun checkPasswordMask() {
        if (isMask) {
            imgMask.setImageResource(R.drawable.svg_icon_pwoff)
            editWithdrawalPWD.setTransformationMethod(PasswordTransformationMethod.getInstance())
        } else {
            imgMask.setImageResource(R.drawable.svg_icon_pwon)
            editWithdrawalPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        }
    }

    /**
     * Set in initView and used in onDestroyView to remove this layout listener.
     */
    private var tempObserver: ViewTreeObserver? = null

    @SuppressLint("LogNotTimber")
    override fun onGlobalLayout() {
        val rect = Rect()
        val activity: Activity = (context ?: return) as Activity

        val window = activity.window

        if(window != null && window.decorView != null)
            window.decorView.getWindowVisibleDisplayFrame(rect)

        val keypadHeight = activity.window.decorView.height - rect.height()
        if (keypadHeightTemp != keypadHeight) {
            keypadHeightTemp = keypadHeight
            Constant.LOGGER.debug(
                "Withdrawals onGlobalLayout : KeypadHeight: {}, Keyboard is: {}",
                keypadHeight,
                if (activity.window.decorView.height == rect.bottom) "gone" else "visible"
            )
        }
    }
}
