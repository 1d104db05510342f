/*
 * Builds the platform transfer screen as a scroll view. The user picks a source and a target from
 * a selector dialog, types an amount on a custom keyboard, and submits through the presenter.
 * getPlatformTransferGamesStatusAndEntrance rebuilds serviceArray from KuCache with the member
 * entry first, and the presenter writes results back through updateMemberBalance, updateBalance,
 * updateBalanceForItem, updateBalanceError and updateTransactionResult. The submit button is gated
 * by the two balance texts, the amount text and the in/out check flags, all re-evaluated by
 * checkRlSubmit. expandTotalB adds up the member and service balances shown as the total, and the
 * index values handed to the presenter are positions in serviceArray, so the list must be filled
 * before selections or balance callbacks arrive.
 */
package net.ku.ku.activity.platformTransfer.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.platformTransfer.NewPlatformTransferFragmentPresenter
import net.ku.ku.activity.platformTransfer.dialog.PlatformTransferSelectorDialog
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant

/**
 * One onClick handles the all-back button, the submit button and both platform rows. activity is
 * not read in this class, and mListener is only called through a safe call.
 */
class PlatformTransferMainView(
    context: Context,
    val activity: FragmentActivity?,
    val presenter: NewPlatformTransferFragmentPresenter,
    val mListener: NewPlatformTransferFragment.OnFragmentInteractionListener?
) : NestedScrollView(context),
    View.OnClickListener {
    /**
     * Loaded from assets once per view and applied only to the member balance text.
     */
    private val tf = Typeface.createFromAsset(context.assets, "helvetica bold.ttf")

    private var tvMemberBalance: TextView
    private var rlTransferOutput: RelativeLayout
    private var tvTransferOutput: TextView
    private var tvBalanceOutput: TextView
    private var imgTransferOutputArrow: AppCompatImageView
    private var rlTransferInput: RelativeLayout
    private var tvTransferInput: TextView
    private var tvBalanceInput: TextView
    private var imgTransferInputArrow: AppCompatImageView
    private var tvTransferAmount: TextView
    private var tvTransAmount: KuKeyboardTextView
    private var tvTransferAmountIsNull: TextView
    private var softKeyboard: KeyboardVIew
    private var rlSubmit: TextView
    private var rlAllBackToMember: TextView
    /**
     * Slot 0 holds the name of a failed transfer-out account check and slot 1 the transfer-in one;
     * updateServiceStatus only tests whether either slot is filled.
     */
    private val failClassNameArr = arrayOfNulls<String>(2)
    /**
     * Replaced on every getPlatformTransferGamesStatusAndEntrance call; when the cached list
     * exists, the member entry is at index 0, which updateMemberBalance reads directly.
     */
    private var serviceArray: ArrayList<TransferItem> = ArrayList()
    private var selectorDialog: PlatformTransferSelectorDialog? = null
    /**
     * True while no service besides the member can take transfers; showSelectorDialog then won't
     * open the selector and updateMemberBalance keeps the output balance hidden.
     */
    private var isBlackList = false
    // 新的可轉出總額
    private var expandTotalB = BigDecimal.ZERO

    /**
     * The out flag starts true and the in flag false because clearInputAndOutput puts the member
     * account, which needs no remote check, on the out side and leaves the in side unselected.
     */
    private var isCheckAccountOut: AtomicBoolean = AtomicBoolean(true)
    private var isCheckAccountIn: AtomicBoolean = AtomicBoolean(false)
    /**
     * Consulted by showSelectorDialog before refreshing every balance; the transfer result methods
     * zero its lastReqTime.
     */
    private val clickUtil = ClickUtil(30000)

    /**
     * The steps run in order: inflate and look up views, wire click listeners, show the cached
     * member balance, attach the amount watcher, bind the keyboard, evaluate submit, take focus,
     * then build the selector dialog.
     */
    init {
        //  資源轉換
        val binding: View = View.inflate(context, R.layout.layout_platform_main_v2, this)
        tvMemberBalance = binding.findViewById(R.id.tvMemberBalance)
        rlTransferOutput = binding.findViewById(R.id.rlTransferOutput)
        tvTransferOutput = binding.findViewById(R.id.tvTransferOutput)
        tvBalanceOutput = binding.findViewById(R.id.tvBalanceOutput)
        imgTransferOutputArrow = binding.findViewById(R.id.imgTransferOutputArrow)
        rlTransferInput = binding.findViewById(R.id.rlTransferInput)
        tvTransferInput = binding.findViewById(R.id.tvTransferInput)
        tvBalanceInput = binding.findViewById(R.id.tvBalanceInput)
        imgTransferInputArrow = binding.findViewById(R.id.imgTransferInputArrow)
        tvTransferAmount = binding.findViewById(R.id.tvTransferAmount)
        tvTransAmount = binding.findViewById(R.id.tvTransAmount)
        tvTransferAmountIsNull = binding.findViewById(R.id.tvTransferAmountIsNull)
        // keyboard
        softKeyboard = binding.findViewById(R.id.softKeyboard)
        rlSubmit = binding.findViewById(R.id.rlSubmit)
        rlSubmit.setOnClickListener(this)
        rlTransferOutput.setOnClickListener(this)
        rlTransferInput.setOnClickListener(this)
        rlAllBackToMember = binding.findViewById(R.id.rlAllBackToMember)
        rlAllBackToMember.setOnClickListener(this)
        // The 2dp figure is converted to pixels with the system display metrics, the same value
        // rlSubmitEnable uses.
        rlAllBackToMember.background = KResourceUtil.getSimpleBackground(
            R.color.color_ffa406,
            null,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)
        )

        // 會員帳號內剩餘金額
        tvMemberBalance.typeface = tf
        // The !! means KuCache must already hold a main account balance when this view is
        // constructed, or construction throws.
        val mainAccountBalance =
            KuCache.getInstance().mainAccountBalance
        // 刷新會員主帳號顯示餘額
        resetTvMemberBalance(mainAccountBalance!!)
        // 鍵盤輸入框
        tvTransAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Keeps leading zeros out of the amount and switches its style between filled and empty
        // states.
        tvTransAmount.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // Setting the text from inside onTextChanged fires this watcher again, so zeros go
                // one per pass. For example, "007" becomes "07", then "7", and a lone "0" becomes
                // empty.
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                    val str = s.toString()
                    if (str.startsWith("0")) {
                        if (str.isNotEmpty()) {
                            tvTransAmount.text = str.substring(1)
                        } else {
                            tvTransAmount.text = ""
                        }
                    }
                }

                // A non-empty amount gets uniform auto-size from 16 to 24sp in 2sp steps and bold.
                // An empty one turns auto-size off and goes back to plain 16sp so the hint shows
                // normally. Either way, checkRlSubmit runs on every edit.
                override fun afterTextChanged(editable: Editable) {
                    val amountText = tvTransAmount.text
                    if (amountText.isNotEmpty()) {
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            tvTransAmount,
                            16,
                            24,
                            2,
                            TypedValue.COMPLEX_UNIT_SP
                        )
                        tvTransAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        tvTransAmount.setTypeface(null, Typeface.BOLD)
                    } else {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(
                            tvTransAmount,
                            TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
                        )
                        tvTransAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        tvTransAmount.setTypeface(null, Typeface.NORMAL)
                    }
                    checkRlSubmit()
                }
            })

        // The custom keyboard writes into tvTransAmount, and focus changes are forwarded so the
        // keyboard sees them.
        softKeyboard.bindView(tvTransAmount)
        tvTransAmount.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            softKeyboard.setOnFocusChange(
                v,
                hasFocus
            )
        }
        // 選擇是否啟用送出按鍵...
        checkRlSubmit()
        // Focus is taken at construction, which also reaches softKeyboard through the focus
        // listener set just above.
        tvTransAmount.requestFocus()
        // 選單設置
        selectorDialog =
            PlatformTransferSelectorDialog(context, object : PlatformTransferSelectorDialog.OnItemSelectListener {
                override fun onItemSelect(
                    outPut: String,
                    inPut: String
                ) {
                    // The out side is always applied. The in side is skipped when the dialog
                    // returns the fast_trans_service_null placeholder, so an unchosen target keeps
                    // the cleared state.
                    selectInOutPlatform(tvBalanceOutput, tvTransferOutput, outPut, TransferAccount.Out)
                    if (inPut != AppApplication.applicationContext.getString(R.string.fast_trans_service_null)) {
                        selectInOutPlatform(tvBalanceInput, tvTransferInput, inPut, TransferAccount.In)
                    }
                }
            })
    }

    // 初始化或選取下拉詞彙時
    private fun selectInOutPlatform(
        tvBalance: TextView,
        tvTitle: TextView,
        selectName: String,
        trans: TransferAccount
    ) {
        // Every entry whose title matches is handled. A platform shows 0, disables submit and
        // clears its side's flag until the presenter's account check reaches updateBalanceForItem
        // with these views and index i. The member entry sets the flag right away, shows the
        // cached main balance and clears recorded failures through updateServiceStatus.
        tvTitle.text = selectName
        serviceArray.forEachIndexed { i, item ->
            if (item.title == selectName) {
                if (item.gameType != MEMBER) {
                    tvBalance.text = "0"
                    tvBalance.visibility = View.VISIBLE
                    rlSubmitEnable(false)
                    setGetBalanceRespFlag(trans, false)
                    presenter.checkAccount(item.gameType, "", selectName, trans, tvTitle, tvBalance, i)
                } else {
                    setGetBalanceRespFlag(trans, true)
                    tvBalance.visibility = View.VISIBLE
                    tvBalance.text =
                        getBalanceFormat(KuCache.getInstance().mainAccountBalance!!)
                    updateServiceStatus(selectName, true, trans)
                }
            }
        }
    }

    /**
     * compareTo ignores scale, so 0.99 is shown in black while 1 and 1.00 are shown in green.
     */
    private fun resetTvMemberBalance(bigDecimal: BigDecimal) {
        val colorAccountBalance = if (bigDecimal.compareTo(BigDecimal.ONE) < 0) {
            // 餘額小於1，字體為黑色
            R.color.colorBlack
        } else {
            // 餘額大於等於1，字體為 #00af1d
            R.color.color_00af1d
        }
        tvMemberBalance.setTextColor(ContextCompat.getColor(context, colorAccountBalance))
        // 會員帳號內剩餘金額
        tvMemberBalance.text = Constant.decimalFormat(bigDecimal)
    }

    private fun getBalanceFormat(balance: BigDecimal): String {
        return Constant.decimalFormat(balance)
    }

    /**
     * The blacklisted state empties both balance texts, so submit stays disabled there whatever
     * the flags hold.
     */
    fun checkRlSubmit() {
        val enable = tvBalanceOutput.length() != 0 && tvBalanceInput.length() != 0 &&
                tvTransAmount.length() != 0 && isCheckAccountOut.get() &&
                isCheckAccountIn.get()
        rlSubmitEnable(enable)
    }

    /**
     * The background colour and isEnabled always change together, blue for enabled and grey for
     * disabled.
     */
    private fun rlSubmitEnable(b: Boolean) {
        if (b) {
            rlSubmit.background = KResourceUtil.getSimpleBackground(
                R.color.color_2782d7,
                null,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)
            )
            rlSubmit.isEnabled = true
        } else {
            rlSubmit.background = KResourceUtil.getSimpleBackground(
                R.color.color_BBB,
                null,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)
            )
            rlSubmit.isEnabled = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The last click time lives in KuCache, so the 30-second cooldown outlives this view,
            // and a missing value reads as 0, so the first click passes. Because of abs, a stored
            // time ahead of the clock also blocks. For example, a click 29999 ms after the last
            // one is refused, while one 30000 ms after it goes through. The time is stored before
            // the request is made.
            R.id.rlAllBackToMember -> {
                val timeIntervalByTransferAll =
                    KuCache.getInstance().get<Any>(
                        R.string.TimeIntervalByTransferAll
                    ).`object`?.toString()?.toLong() ?: 0
                val currentTimeMil = System.currentTimeMillis()
                if (abs(currentTimeMil - timeIntervalByTransferAll) < 30000L) {
                    KuDialogHelper.showAndBlock(DialogMessage(R.string.click_trans_back_too_fast))
                    return
                }
                KuCache.getInstance().put(R.string.TimeIntervalByTransferAll, currentTimeMil)
                KuNetworkUtil.getInstance().run(context) {
                    KuDialogHelper.showLoadingDialog()
                    presenter.transferAllBackToMain()
                }

            }
            R.id.rlSubmit -> {
                checkSubmit()
            }
            R.id.rlTransferOutput, R.id.rlTransferInput -> {
                showSelectorDialog()
            }
        }
    }

    /**
     * The throttled refresh runs even when blacklisted, before the early return that keeps the
     * selector closed.
     */
    private fun showSelectorDialog() {
        // 節流期間內只重新取得一次所有餘額
        if (clickUtil.canRequest()) {
            getAllBalance(true)
        }
        if ((isBlackList)) return
        if (selectorDialog != null) {
            selectorDialog!!.show()
        }
    }

    /**
     * Maps a side to its flag, and checkRlSubmit needs both flags true.
     */
    private fun setGetBalanceRespFlag(trans: TransferAccount, hasResp: Boolean) {
        when (trans) {
            TransferAccount.Out -> isCheckAccountOut.set(hasResp)
            TransferAccount.In -> isCheckAccountIn.set(hasResp)
        }
    }

    /**
     * The checks run in order: an empty amount shows a prompt; a pm_live target below 5 points
     * shows a dialog; then the ClickUtil.isFastRequest(1500) guard; then the presenter submit. For
     * example, "4" into pm_live is stopped and "5" passes, because only compareTo < 0 blocks.
     */
    private fun checkSubmit() {
        if (tvTransAmount.text.toString().isEmpty()) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.platform_trans_please_point_input))
        } else {
            // 轉入 pm_live 時，轉換點數需大於等於5點
            if (tvTransferInput.text.toString() == AppApplication.applicationContext
                    .getString(R.string.fast_trans_service_pm_live)
            ) {
                val transAmount = BigDecimal(tvTransAmount.text.toString())
                if (transAmount.compareTo(BigDecimal(5)) < 0) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(
                            this,
                            HtmlCompat.fromHtml(
                                AppApplication.applicationContext.getString(
                                    R.string.fast_trans_dialog_trains_fail_under_five_points
                                ),
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            )
                        )
                    ) {
                        // This dialog can't be dismissed by the back key or an outside touch, and
                        // its listener clears the entered amount.
                        SimpleMessageDialog(it).apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setListener { tvTransAmount.setText("") }
                        }
                    }
                    return
                }
            }
            if (!ClickUtil.isFastRequest(1500)) return
            KuNetworkUtil.getInstance().run(context) {
                KuDialogHelper.showLoadingDialog()
                var toGameType = ""
                var fromGameType = ""
                // The loop has no break, so if two entries share a title, the later entry's
                // gameType wins.
                for (t in serviceArray) {
                    if (tvTransferInput.text.toString() == t.title) {
                        toGameType = t.gameType
                    }
                    if (tvTransferOutput.text.toString() == t.title) {
                        fromGameType = t.gameType
                    }
                }
                // Each game type is matched by title; if a title is not found it stays empty.
                presenter.submitTransaction(
                    fromGameType,
                    toGameType,
                    BigDecimal(tvTransAmount.text.toString())
                )
            }
        }
    }

    /**
     * When only the member can transfer, setTransferDialogAdapter locks the form and returns
     * false, so the list update and balance fetch below still run. The early return happens only
     * in the unlocked state with onlyUpdateData. For example, updateListClearTxt clears both rows,
     * refreshes the dialog list and refetches every balance, while the default onlyUpdateInOut
     * clears rows and refreshes the list but fetches only the member balance.
     */
    fun getPlatformTransferGamesStatusAndEntrance(status: Int = onlyUpdateInOut) {
        serviceArray = ArrayList()
        val getPlatformTransferGamesStatus = KuCache.getInstance()
            .platformTransferGamesStatusList
        if (getPlatformTransferGamesStatus != null) {
            // 加入會員
            serviceArray.add(
                TransferItem(
                    context.getString(R.string.fast_trans_service_member),
                    MEMBER,
                    KuCache.getInstance().mainAccountBalance,
                    true
                )
            )
            // 平台資料的部分
            for (getPlatformTransferGamesStatusResp in getPlatformTransferGamesStatus) {
                serviceArray.add(
                    TransferItem(
                        getPlatformTransferGamesStatusResp.serviceName,
                        getPlatformTransferGamesStatusResp.serviceID,
                        getPlatformTransferGamesStatusResp.isMaintain,
                        getPlatformTransferGamesStatusResp.isEnbaleTransfer,
                        getPlatformTransferGamesStatusResp.serviceID == "FriendReward"
                    )
                )
            }
        }
        val enableTransferList = serviceArray.filter { item: TransferItem -> item.isEnableTransfer }
        // 只有會員本身可轉帳時，視為無可轉帳的服務
        val isServiceDisableTransfer = enableTransferList.size == 1
        if (setTransferDialogAdapter(isServiceDisableTransfer, status))
            return
        //更新表單內容
        if (status != updateListNoClearTex) {
            //更新表單內容
            selectorDialog?.updateList(enableTransferList)
        }
        //Call API, 「切換/更新表單」時才需要更新可轉出總額
        val updateServiceList = status == updateListNoClearTex ||
                status == updateListClearTxt
        getAllBalance(updateServiceList)
    }

    /**
     * Besides the member balance request, updateServiceList zeroes the total and marks every entry
     * as loading. updateMemberBalance later fetches only entries still loading, so this marking
     * decides which services get queried.
     */
    private fun getAllBalance(
        updateServiceList: Boolean = false
    ) {
        presenter.getMemberBalance(updateServiceList)
        if (updateServiceList) {
            // 因為需要取得新的可轉出總額，所以要把目前餘額和service service餘額清零
            expandTotalB = BigDecimal.ZERO
            resetTvMemberBalance(expandTotalB)
            for (item in serviceArray) {
                item.setLoading(true)
            }

        }
    }

    /**
     * Returns true only in the unlocked state with onlyUpdateData, telling the caller to stop. The
     * locked branch only changes texts, visibility, submit and the keyboard. The row click
     * listeners stay set, and showSelectorDialog checks isBlackList instead.
     */
    private fun setTransferDialogAdapter(isServiceDisableTransfer: Boolean, status: Int): Boolean {
        if (isServiceDisableTransfer) {
            isBlackList = true
            tvTransferInput.setText(R.string.plasform_trans_can_not_select)
            tvTransferInput.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_FF0000
                )
            )
            tvTransferOutput.setText(R.string.plasform_trans_can_not_select)
            tvTransferOutput.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_FF0000
                )
            )
            tvBalanceInput.text = ""
            tvBalanceInput.visibility = View.GONE
            tvBalanceOutput.text = ""
            tvBalanceOutput.visibility = View.GONE
            imgTransferInputArrow.visibility = View.INVISIBLE
            imgTransferOutputArrow.visibility = View.INVISIBLE
            rlSubmitEnable(false)
            tvTransAmount.clearFocus()
            softKeyboard.visibility = View.GONE
        } else {
            if (status == onlyUpdateData) {
                return true
            }
            if (status != updateListNoClearTex) {
                clearInputAndOutput()
            }
            isBlackList = false
        }
        return false
    }

    /**
     * The status passed here has no effect, because the locked branch ignores it.
     */
    fun allPlatformMaintain() {
        setTransferDialogAdapter(true, onlyUpdateData)
    }

    //清空轉出入欄位
    private fun clearInputAndOutput() {
        // Leaves the member on the out side and no target on the in side. The empty input balance
        // keeps checkRlSubmit off until a target is chosen. The check flags are not touched here.
        tvBalanceOutput.visibility = View.VISIBLE
        tvBalanceOutput.text = getBalanceFormat(
            KuCache.getInstance().mainAccountBalance!!
        )
        tvTransferOutput.setText(R.string.fast_trans_service_member)
        imgTransferOutputArrow.visibility = View.VISIBLE
        // 轉入欄位
        imgTransferInputArrow.visibility = View.VISIBLE
        tvBalanceInput.text = ""
        tvBalanceInput.visibility = View.GONE
        tvTransferInput.setText(R.string.fast_trans_service_null)
        tvTransferInput.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_2782d7
            )
        )
        tvTransferOutput.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorBlack
            )
        )
    }

    /**
     * A failure records the name in its side's slot, and any success clears both slots. The joined
     * names are only tested for emptiness, and the hint always shows the fixed
     * fast_trans_dialog_maintain text in red. For example, if Out fails for a service, the amount
     * is cleared, the field is disabled and the keyboard hidden; a later success for either side
     * enables them again.
     */
    fun updateServiceStatus(className: String?, isSuccess: Boolean, trans: TransferAccount) {
        if (!isSuccess) {
            if (trans == TransferAccount.In) {
                failClassNameArr[1] = className
            } else {
                failClassNameArr[0] = className
            }
        } else {
            failClassNameArr[0] = null
            failClassNameArr[1] = null
        }
        val stringBuilder = StringBuilder()
        for (classNameArr in failClassNameArr) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("、")
            }
            if (classNameArr != null && classNameArr.isNotEmpty()) {
                stringBuilder.append(classNameArr)
            }
        }
        if (stringBuilder.isEmpty()) {
            tvTransAmount.setHint(R.string.fast_trans_dialog_trans_hint)
            tvTransAmount.isEnabled = true
            softKeyboard.visibility = View.VISIBLE
        } else {
            val maintainString = context.getString(R.string.fast_trans_dialog_maintain)
            val fontMaintenaceCount = "<font color=\"#F00000\">$maintainString</font>"
            tvTransAmount.setText("")
            tvTransAmount.hint = HtmlCompat.fromHtml(
                fontMaintenaceCount, HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                tvTransAmount,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
            )
            tvTransAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvTransAmount.setEnabled(false)
            softKeyboard.visibility = View.GONE
        }
        checkRlSubmit()
    }


    /**
     * Index 0 is taken as the member entry. When memberStatus is non-zero, the output text shows
     * the cached mainAccountBalance rather than the response amount. With updateServiceList, the
     * total restarts at the member balance and each non-member entry still loading is requested
     * with a shared key and its index. A null response only clears the loading marks and leaves
     * the total as it was.
     */
    fun updateMemberBalance(getBalanceResp: GetBalanceResp?, updateServiceList: Boolean = false) {
        if (getBalanceResp != null) {

            val item = serviceArray[0]
            item.balance = getBalanceResp.balanceAmount
            item.setLoading(false)

            if (KuCache.getInstance().memberStatus != 0) {
                if (item.gameType == MEMBER) {
                    if (isBlackList) {
                        tvBalanceOutput.text = ""
                        tvBalanceOutput.visibility = View.GONE
                    } else {
                        tvBalanceOutput.visibility = View.VISIBLE
                        tvBalanceOutput.text = getBalanceFormat(
                            KuCache.getInstance().mainAccountBalance!!
                        )
                    }
                }
            }
            selectorDialog?.updateBalance(item)
            mListener?.getMemberBalanceInfo(item.balance)
            if (updateServiceList) {
                // 以會員餘額作為新的可轉出總額起始值
                expandTotalB = item.balance
                resetTvMemberBalance(expandTotalB)
                // The key is the identity-based hash of a freshly built array, not a hash of the
                // list contents.
                val key = serviceArray.toArray().hashCode() // 用來記錄「取多點帳號的服務」
                serviceArray.forEachIndexed { index, item ->
                    if (item.isLoading() && item.gameType != MEMBER) {
                        presenter.getBalance(item.gameType, key, index, 100)
                    }
                }
            }
        } else {
            for (service in serviceArray) {
                service.setLoading(false)
            }
        }
    }

    /**
     * Synchronized on this view together with updateBalanceError. Each call adds its balance to
     * the running total. For example, member 100, service A 20 and a failed service B (counted as
     * 0 and marked maintain) give a total of 120.
     */
    @Synchronized
    fun updateBalance(getBalanceResp: GetBalanceResp?, index: Int) {
        val item = serviceArray[index]
        if (getBalanceResp != null) {
            item.balance = getBalanceResp.balanceAmount
            item.setMaintain(false)
        } else {
            item.balance = BigDecimal(0)
            item.setMaintain(true)
        }
        item.setLoading(false)
        expandTotalB = expandTotalB.add(item.balance)
        resetTvMemberBalance(expandTotalB)
        selectorDialog?.updateBalance(item)
    }


    /**
     * The answer is applied only if the row still shows the title at that index. If the user picks
     * A and switches to B before A's answer arrives, A's answer is ignored and the flag waits for
     * B. checkRlSubmit runs either way.
     */
    fun updateBalanceForItem(
        data: GetBalanceResp, tvService: TextView, tvBalance: TextView,
        index: Int, trans: TransferAccount
    ) {
        if (serviceArray[index].title == tvService.text.toString()) {
            setGetBalanceRespFlag(trans, true)
            tvBalance.visibility = View.VISIBLE
            tvBalance.text = data.balanceAmount.let { it ->
                getBalanceFormat(
                    it
                )
            }
        }
        checkRlSubmit()
    }

    /**
     * The entry is changed only if its gameType still matches, so a rebuilt list with a different
     * order is left alone. Unlike updateBalance, nothing is added to the total.
     */
    @Synchronized
    fun updateBalanceError(gameType: String, index: Int) {
        val item = serviceArray[index]
        if (gameType == item.gameType) {
            item.setLoading(false)
            item.setMaintain(true)
            item.balance = BigDecimal(0)
        }
        selectorDialog?.updateBalance(item)
    }


    /**
     * The amount is cleared whether or not a message was shown.
     */
    fun showErrorMessage(errorMessage: String?) {
        if (errorMessage != null) {
            KuDialogHelper.showAndBlock(DialogMessage(this, errorMessage))
        }
        tvTransAmount.text = ""
    }

    /**
     * The source entry is reduced and the target raised by the amount. The member check then runs
     * on the already updated balance: the member balance goes to the cache and output text when
     * that balance minus the amount is not negative, and is otherwise refetched. For example,
     * member 100 sending 30 becomes 70, and since 40 is not negative, 70 is cached. A full refresh
     * with field clearing follows.
     */
    fun updateTransactionResult(
        fromGameType: String,
        toGameType: String,
        transferAmount: BigDecimal
    ) {
        clickUtil.lastReqTime = 0L
        // update local balance
        for (item in serviceArray) {
            if (item.gameType == fromGameType) {
                item.balance = item.balance.subtract(transferAmount)
            } else if (item.gameType == toGameType) {
                item.balance = item.balance.add(transferAmount)
            }
            if (item.gameType == MEMBER) {
                if ((item.balance.subtract(transferAmount))
                        .compareTo(BigDecimal.ZERO) >= 0
                ) {
                    KuCache.getInstance().mainAccountBalance = item.balance
                    tvBalanceOutput.text = getBalanceFormat(item.balance)
                } else {
                    presenter.getMemberBalance()
                }
            }
        }
        tvTransAmount.text = ""
        presenter.getPlatformTransferGamesStatusAndEntrance(
            updateListClearTxt
        )
    }

    /**
     * No local arithmetic happens here, so the balances come only from the refresh requested
     * below.
     */
    fun updateTransactionResultForAll() {
        clickUtil.lastReqTime = 0L
        tvTransAmount.setText("")
        presenter.getPlatformTransferGamesStatusAndEntrance(
            updateListClearTxt
        )
    }

    /**
     * Only the selector dialog is dismissed, and no presenter work is cancelled here.
     */
    fun destroyView() {
        selectorDialog?.dismiss()
    }

    /**
     * Selects which check flag and which failure slot a result belongs to.
     */
    enum class TransferAccount {
        In, Out
    }

    /**
     * MEMBER marks the main account entry. For the status codes, 0 refetches every balance without
     * clearing rows or sending the list to the dialog. 1 clears rows, sends the list and refetches
     * everything. 2 stops right after the lock check when unlocked. 3 clears rows, sends the list
     * and fetches only the member balance.
     */
    companion object {
        const val MEMBER = "Member"
        const val updateListNoClearTex = 0
        const val updateListClearTxt = 1
        const val onlyUpdateData = 2
        const val onlyUpdateInOut = 3

    }
}
