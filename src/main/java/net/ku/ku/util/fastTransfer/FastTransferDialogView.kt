/*
 * Implements the quick-transfer panel that moves points from the main wallet into one game
 * platform or starts that game, as a RelativeLayout that inflates its layout and adds a lock
 * overlay over the scroll content. A host calls showFastTransDialogView with a game, its balance
 * and an optional status code; that call resets state, maps the code to a maintenance message and
 * button states, rewires the click handlers and shows the panel. The amount field is fed by a soft
 * keyboard and quick-amount buttons and is clamped to mainPoint, which a LiveData observer or
 * setMainPointBySM keeps current. Transfers and game starts go to OnFastTransferViewListener after
 * button states are snapshotted and controls disabled; changeFastTransferBtnStatus(true) restores
 * them. While lockTransferUpdate is true, button updates are frozen except for calls that pass the
 * isDDD bypass flag.
 */
package net.ku.ku.util.fastTransfer

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.data.api.response.GetAnchorBalanceResp
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.util.android.livedata.ViewObserver
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode

/**
 * Has no primary constructor, so each of the three secondary constructors repeats the same setup;
 * property initializers such as contentWidth run before each constructor body, and amountWatcher
 * is lazy, so both are usable there.
 */
open class FastTransferDialogView : RelativeLayout {
    private var nsvContent: NestedScrollView
    private var tvMainDeposit: TextView
    private var tvGameDeposit: TextView
    private var tvTransactionNumber: KuKeyboardTextView
    private var llContent: LinearLayout
    private var llFastTransDialogClose: LinearLayout
    private var imgFreePointInfo: AppCompatImageView
    private var softKeyboard: KeyboardVIew
    /**
     * Exposes the content container to callers; it is assigned in every constructor, so reading it
     * after construction does not throw.
     */
    lateinit var llContentX: View
    private var btnTransactionBet100: Button
    private var btnTransactionBet500: Button
    private var btnTransactionBet1000: Button
    private var btnTransactionBet2000: Button
    private var btnSubmitTransaction: Button

    private var btnStartGame: Button

    private var btnTransactionAllToGame: Button
    private var tvTransactionMaintain: AppCompatTextView
    private var rlFreePoint: RelativeLayout
    private var tvTransactionTip: TextView
    private var imgFreePointLoading: ProgressBar
    private var tvFreePoint: TextView
    private var btnStartGameLine: LinearLayout
    private var vContentBg: View
    private var tvGameName: TextView
    private lateinit var logoutLockView: View

    /**
     * Chosen per showFastTransDialogView call; in lobby mode the start button becomes a
     * transfer-everything-back action, and onTvMainDepositChange also drives that button from the
     * game balance text.
     */
    private var isGameLobby = false
    private var mGame: Game? = null
    /**
     * One-shot flag: showMultiLoginView sets it, and the next showFastTransDialogView keeps the
     * overlay visible once and then clears it, so a later show hides the overlay again.
     */
    private var isShowMultiLoginView = false

    /**
     * The three *Status fields are snapshots of button enabled states, taken just before a
     * transfer or game start disables everything; changeFastTransferBtnStatus(true) re-enables
     * only the buttons whose snapshot was true.
     */
    private var btnStartGameStatus = true
    private var btnTransactionAllToGameStatus = true
    private var btnSubmitTransactionStatus = true

    /**
     * Upper bound for the amount field: amountWatcher and setBet clamp to it. It is updated by the
     * balance observer and by setMainPointBySM; it starts at zero, so before either runs any typed
     * amount above zero is cut back to "0".
     */
    private var mainPoint = BigDecimal.ZERO
    private var listener: OnFastTransferViewListener? = null
    private var btnStartGameStyleChangeListener: OnBtnStartGameStyleChangeListener? = null
    private var enableChangeListener: OnEnableChangeListener? = null

    /**
     * When true, the setBtn*Enable methods and onTvMainDepositChange return early unless called
     * with isDDD = true. showFastTransDialogView resets it to false and then may set it again from
     * the status code; fastTransBusyForDDD also sets it.
     */
    var lockTransferUpdate = false

    /**
     * Panel width in pixels: screen width times the fraction from ku_fast_tran_width_default (0.88
     * if that value cannot be read), capped at ku_fast_tran_max_width. For example, a 1080 px
     * screen gives 1080 × 0.88 = 950 px; with a 900 px cap the result is 900.
     */
    val contentWidth: Int = run {
        val app = AppApplication.applicationContext
        val resources = app.resources
        val screenWidth = resources.displayMetrics.widthPixels

        val floatValue = TypedValue()
        // getValue with resolveRefs = true fills floatValue; any failure, including a value that
        // is not a float, falls back to 0.88.
        val widthPercent = try {
            resources.getValue(R.dimen.ku_fast_tran_width_default, floatValue, true)
            floatValue.float
        } catch (e: Throwable) {
            0.88f
        }

        val preferredWidth = (screenWidth * widthPercent).toInt()
        val maxWidth = resources.getDimensionPixelSize(R.dimen.ku_fast_tran_max_width)

        return@run minOf(preferredWidth, maxWidth)
    }

    /**
     * Inflates the layout into this view and caches its children; every findViewById must run
     * before initLogoutLockView, which aligns the overlay to nsvContent by id.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.layout_fast_transfer_view, this)
        // Clickable and focusable so taps on the panel background are consumed by this view and do
        // not reach views underneath.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        nsvContent = findViewById(R.id.nsvContent)
        tvMainDeposit = findViewById(R.id.tvMainDeposit)
        tvGameDeposit = findViewById(R.id.tvGameDeposit)
        llContent = findViewById(R.id.llContent)
        tvTransactionNumber = findViewById(R.id.tvTransactionNumber)
        llFastTransDialogClose = findViewById(R.id.llFastTransDialogClose)
        imgFreePointInfo = findViewById(R.id.imgFreePointInfo)
        softKeyboard = findViewById(R.id.softKeyboard)
        btnTransactionBet100 = findViewById(R.id.btnTransactionBet100)
        btnTransactionBet500 = findViewById(R.id.btnTransactionBet500)
        btnTransactionBet1000 = findViewById(R.id.btnTransactionBet1000)
        btnTransactionBet2000 = findViewById(R.id.btnTransactionBet2000)
        btnSubmitTransaction = findViewById(R.id.btnSubmitTransaction)
        btnStartGame = findViewById(R.id.btnStartGame)
        btnTransactionAllToGame = findViewById(R.id.btnTransactionAllToGame)
        tvTransactionMaintain = findViewById(R.id.tvTransactionMaintain)
        rlFreePoint = findViewById(R.id.rlFreePoint)
        tvTransactionTip = findViewById(R.id.tvTransactionTip)
        imgFreePointLoading = findViewById(R.id.imgFreePointLoading)
        tvFreePoint = findViewById(R.id.tvFreePoint)
        btnStartGameLine = findViewById(R.id.btnStartGameLine)
        vContentBg = findViewById(R.id.vContentBg)
        tvGameName = findViewById(R.id.tvGameName)

        // createFromAsset throws if the font asset is missing, so construction depends on that
        // file being packaged.
        val typeface = Typeface.createFromAsset(context.assets, "helvetica bold.ttf")
        tvMainDeposit.typeface = typeface
        tvGameDeposit.typeface = typeface

        // Added after inflation, so the overlay is the last child and draws above the inflated
        // content; it starts GONE.
        addView(initLogoutLockView(context))

        // 設定彈窗寬度
        llContentX = llContent
        // Reassigns the mutated params so the new width takes effect on the next layout pass.
        llContent.layoutParams = llContent.layoutParams.apply {
            width = contentWidth
        }

        tvTransactionNumber.setTextSize(18f)
        // Clamps typed amounts to mainPoint; bindSoftKeyboard(true) below adds the same watcher
        // again.
        tvTransactionNumber.addTextChangedListener(amountWatcher)
        // Empty focus and click listeners replace any listener set for this view, so input reaches
        // it only through the bound soft keyboard.
        tvTransactionNumber.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
        tvTransactionNumber.setOnClickListener { }
        bindSoftKeyboard(true)

        // Closing hides the panel and, in MainActivityKt, its footer and action-bar masks, then
        // calls onFooterChange with its default null index.
        llFastTransDialogClose.setOnClickListener {
            visibility = GONE
            if (context is MainActivityKt) {
                context.setFooterBottomMaskVisibility(GONE)
                context.setActionBarMaskVisibility(GONE)
            }
            listener?.onFooterChange()
        }
        imgFreePointInfo.setOnClickListener {
            // The elvis return skips the callback if the click listener receives no view.
            listener?.showFreePointTip(it ?: return@setOnClickListener)
        }

        // The start button begins disabled; lockTransferUpdate is still false here, so this call
        // always applies.
        setBtnStartGameEnable(false)
    }

    /**
     * Same setup as the single-argument constructor, used when inflating from XML; any change in
     * one constructor has to be copied into the other two.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), R.layout.layout_fast_transfer_view, this)
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        nsvContent = findViewById(R.id.nsvContent)
        tvMainDeposit = findViewById(R.id.tvMainDeposit)
        tvGameDeposit = findViewById(R.id.tvGameDeposit)
        llContent = findViewById(R.id.llContent)
        tvTransactionNumber = findViewById(R.id.tvTransactionNumber)
        llFastTransDialogClose = findViewById(R.id.llFastTransDialogClose)
        imgFreePointInfo = findViewById(R.id.imgFreePointInfo)
        softKeyboard = findViewById(R.id.softKeyboard)
        btnTransactionBet100 = findViewById(R.id.btnTransactionBet100)
        btnTransactionBet500 = findViewById(R.id.btnTransactionBet500)
        btnTransactionBet1000 = findViewById(R.id.btnTransactionBet1000)
        btnTransactionBet2000 = findViewById(R.id.btnTransactionBet2000)
        btnSubmitTransaction = findViewById(R.id.btnSubmitTransaction)
        btnStartGame = findViewById(R.id.btnStartGame)
        btnTransactionAllToGame = findViewById(R.id.btnTransactionAllToGame)
        tvTransactionMaintain = findViewById(R.id.tvTransactionMaintain)
        rlFreePoint = findViewById(R.id.rlFreePoint)
        tvTransactionTip = findViewById(R.id.tvTransactionTip)
        imgFreePointLoading = findViewById(R.id.imgFreePointLoading)
        tvFreePoint = findViewById(R.id.tvFreePoint)
        btnStartGameLine = findViewById(R.id.btnStartGameLine)
        vContentBg = findViewById(R.id.vContentBg)
        tvGameName = findViewById(R.id.tvGameName)

        val typeface = Typeface.createFromAsset(context.assets, "helvetica bold.ttf")
        tvMainDeposit.typeface = typeface
        tvGameDeposit.typeface = typeface

        addView(initLogoutLockView(context))

        // 設定彈窗寬度
        llContentX = llContent
        llContent.layoutParams = llContent.layoutParams.apply {
            width = contentWidth
        }

        tvTransactionNumber.setTextSize(18f)
        tvTransactionNumber.addTextChangedListener(amountWatcher)
        tvTransactionNumber.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
        tvTransactionNumber.setOnClickListener { }
        bindSoftKeyboard(true)

        llFastTransDialogClose.setOnClickListener {
            visibility = GONE
            if (context is MainActivityKt) {
                context.setFooterBottomMaskVisibility(GONE)
                context.setActionBarMaskVisibility(GONE)
            }
            listener?.onFooterChange()
        }
        imgFreePointInfo.setOnClickListener {
            listener?.showFreePointTip(it ?: return@setOnClickListener)
        }

        setBtnStartGameEnable(false)
    }

    /**
     * Three-argument form with a default style attribute; its body repeats the other constructors
     * line for line.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle,
    ) {
        View.inflate(getContext(), R.layout.layout_fast_transfer_view, this)
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        nsvContent = findViewById(R.id.nsvContent)
        tvMainDeposit = findViewById(R.id.tvMainDeposit)
        tvGameDeposit = findViewById(R.id.tvGameDeposit)
        llContent = findViewById(R.id.llContent)
        tvTransactionNumber = findViewById(R.id.tvTransactionNumber)
        llFastTransDialogClose = findViewById(R.id.llFastTransDialogClose)
        imgFreePointInfo = findViewById(R.id.imgFreePointInfo)
        softKeyboard = findViewById(R.id.softKeyboard)
        btnTransactionBet100 = findViewById(R.id.btnTransactionBet100)
        btnTransactionBet500 = findViewById(R.id.btnTransactionBet500)
        btnTransactionBet1000 = findViewById(R.id.btnTransactionBet1000)
        btnTransactionBet2000 = findViewById(R.id.btnTransactionBet2000)
        btnSubmitTransaction = findViewById(R.id.btnSubmitTransaction)
        btnStartGame = findViewById(R.id.btnStartGame)
        btnTransactionAllToGame = findViewById(R.id.btnTransactionAllToGame)
        tvTransactionMaintain = findViewById(R.id.tvTransactionMaintain)
        rlFreePoint = findViewById(R.id.rlFreePoint)
        tvTransactionTip = findViewById(R.id.tvTransactionTip)
        imgFreePointLoading = findViewById(R.id.imgFreePointLoading)
        tvFreePoint = findViewById(R.id.tvFreePoint)
        btnStartGameLine = findViewById(R.id.btnStartGameLine)
        vContentBg = findViewById(R.id.vContentBg)
        tvGameName = findViewById(R.id.tvGameName)

        val typeface = Typeface.createFromAsset(context.assets, "helvetica bold.ttf")
        tvMainDeposit.typeface = typeface
        tvGameDeposit.typeface = typeface

        addView(initLogoutLockView(context))

        // 設定彈窗寬度
        llContentX = llContent
        llContent.layoutParams = llContent.layoutParams.apply {
            width = contentWidth
        }
        tvTransactionNumber.setTextSize(18f)
        tvTransactionNumber.addTextChangedListener(amountWatcher)
        tvTransactionNumber.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
        tvTransactionNumber.setOnClickListener { }
        bindSoftKeyboard(true)

        llFastTransDialogClose.setOnClickListener {
            visibility = GONE
            if (context is MainActivityKt) {
                context.setFooterBottomMaskVisibility(GONE)
                context.setActionBarMaskVisibility(GONE)
            }
            listener?.onFooterChange()
        }
        imgFreePointInfo.setOnClickListener { listener?.showFreePointTip(it ?: return@setOnClickListener) }

        setBtnStartGameEnable(false)
    }

    /**
     * Resolves a color resource with the view's own context, which handles theme and API
     * differences through ContextCompat.
     */
    private fun setTextColorE(textView: TextView, @ColorRes color: Int) {
        textView.setTextColor(ContextCompat.getColor(textView.context, color))
    }

    /**
     * Tints the existing background drawable instead of replacing it, so shape and corners from
     * the layout are kept.
     */
    private fun setBackgroundTintListE(target: View, @ColorRes color: Int) {
        ViewCompat.setBackgroundTintList(
            target,
            ColorStateList.valueOf(ContextCompat.getColor(target.context, color)),
        )
    }

    /**
     * Created lazily on first access, which happens in the constructor; one instance is shared so
     * bindSoftKeyboard can add and remove the same watcher.
     */
    private val amountWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            /**
             * Runs after each edit; setting the text here fires the watcher again, but the second
             * pass sees input equal to mainPoint and stops. With mainPoint = 300, typing 350
             * replaces the field with "300".
             */
            override fun afterTextChanged(editable: Editable) {
                // 輸入金額不可超過主錢包餘額
                val editStr = editable.toString()
                // An empty field is allowed and never clamped; this also lets clearPoint reset the
                // field.
                if (editStr.isEmpty()) {
                    return
                }
                // Text that does not parse as a BigDecimal counts as zero, so it is never above
                // mainPoint and is left as typed.
                val input = runCatching { BigDecimal(editStr) }.getOrDefault(BigDecimal.ZERO)
                if (input > mainPoint) {
                    tvTransactionNumber.text = mainPoint.toString()
                }
            }
        }
    }

    /**
     * 是否綁定按鍵
     *
     * @param enable isEnable
     */
    fun bindSoftKeyboard(enable: Boolean) {
        // Enabling binds the soft keyboard to the amount field and re-adds the clamp watcher;
        // disabling unbinds it, removes the watcher and clears focus. Either way the enable
        // listener is notified and the four quick-amount buttons follow the same state.
        if (enable) {
            softKeyboard.bindView(tvTransactionNumber, true)
            tvTransactionNumber.addTextChangedListener(amountWatcher)
        } else {
            softKeyboard.unBindView()
            tvTransactionNumber.removeTextChangedListener(amountWatcher)
            tvTransactionNumber.clearFocus()
        }
        enableChangeListener?.enableChange(enable)

        btnTransactionBet100.isEnabled = enable
        btnTransactionBet500.isEnabled = enable
        btnTransactionBet1000.isEnabled = enable
        btnTransactionBet2000.isEnabled = enable
    }

    /**
     * 轉入後 / 維護可操作狀態
     *
     * @param enable enable
     */
    fun setBtnSubmitTransactionEnable(enable: Boolean, isDDD: Boolean = false) {
        // Ignored while lockTransferUpdate is true unless isDDD is passed; the fastTransBusy path
        // passes true so it can still disable the buttons during a lock.
        if (lockTransferUpdate && !isDDD) {
            return
        }
        btnSubmitTransaction.isEnabled = enable
        // Enabled and disabled states differ only by background tint here; the label color is left
        // unchanged.
        val color = if (enable) R.color.color_45b5d9 else R.color.color_BBB
        setBackgroundTintListE(btnSubmitTransaction, color)
    }

    /**
     * 立即周遊 / 維護可操作狀態
     *
     * @param enable enable
     */
    fun setBtnStartGameEnable(enable: Boolean, isDDD: Boolean = false) {
        if (lockTransferUpdate && !isDDD) {
            return
        }
        btnStartGame.isEnabled = enable
        // The optional style listener may take over styling; only an explicit true from it skips
        // the default colors, so a missing listener or false applies the orange-on-white or
        // grey-on-light-grey defaults.
        val isHandle = btnStartGameStyleChangeListener?.enableChange(btnStartGame, enable)
        if (isHandle != true) {
            if (enable) {
                setTextColorE(btnStartGame, R.color.color_ff8300)
                setBackgroundTintListE(btnStartGame, R.color.colorWhite)
            } else {
                setTextColorE(btnStartGame, R.color.color_a1a1a1)
                setBackgroundTintListE(btnStartGame, R.color.color_EEEEEE)
            }
        }
    }

    /**
     * 全額周遊 / 維護可操作狀態
     *
     * @param enable enable
     */
    fun setBtnTransactionAllToGameEnable(enable: Boolean, isDDD: Boolean = false) {
        if (lockTransferUpdate && !isDDD) {
            return
        }
        btnTransactionAllToGame.isEnabled = enable
        // Swaps the whole background drawable rather than tinting it, unlike the other two
        // buttons.
        btnTransactionAllToGame.setBackgroundResource(
            if (enable) {
                R.drawable.btn_fast_orange_background
            } else {
                R.drawable.btn_fast_all_point_to_game_background_gray
            },
        )
    }

    /**
     * 維護訊息
     *
     * @param tip tip
     */
    fun showFastTransferMaintainTip(@StringRes tip: Int) {
        // Resolves the resource and delegates to the String overload, so an empty string resource
        // is also ignored.
        val msg = context.getString(tip)
        showFastTransferMaintainTip(msg)
    }

    fun showFastTransferMaintainTip(tip: String) {
        // An empty tip returns before touching the view, so the tip keeps its current visibility;
        // showFastTransDialogView relies on this for the codes that map to an empty message.
        if (tip.isEmpty()) return
        tvTransactionMaintain.text = tip
        tvTransactionMaintain.visibility = VISIBLE
    }

    /**
     * 改變可操作狀態
     *
     * @param open open
     */
    fun changeFastTransferBtnStatus(open: Boolean) {
        // Disables every control first, then, when open is true, re-enables only the buttons whose
        // snapshot was true; submit also needs a non-empty amount. Finally onTvMainDepositChange
        // re-checks keyboard binding and all-to-game from the current balance. All of these
        // respect lockTransferUpdate.
        Constant.LOGGER.debug("open:$open，lockTransferUpdate:$lockTransferUpdate")
        setBtnStartGameEnable(false)
        setBtnTransactionAllToGameEnable(false)
        setBtnSubmitTransactionEnable(false)
        bindSoftKeyboard(false)
        // The grey field background marks the amount field as inactive; onTvMainDepositChange
        // switches it back to white when input is allowed.
        tvTransactionNumber.setBackgroundResource(R.drawable.txt_new_dialog_content_background_e5e5e5)
        if (open) {
            if (btnStartGameStatus) {
                setBtnStartGameEnable(true)
            }
            if (btnTransactionAllToGameStatus) {
                setBtnTransactionAllToGameEnable(true)
            }
            if (btnSubmitTransactionStatus) {
                if (tvTransactionNumber.text.isNotEmpty()) {
                    setBtnSubmitTransactionEnable(true)
                }
            }
            onTvMainDepositChange()
        }
    }

    /**
     * 多重登入 view
     */
    fun showMultiLoginView() {
        isShowMultiLoginView = true
        // Shows the overlay now and also sets the flag, so the next showFastTransDialogView keeps
        // it visible instead of hiding it.
        logoutLockView.visibility = VISIBLE
    }

    /**
     * Builds the multi-login overlay in code: a vertical, centered LinearLayout aligned to the
     * four edges of nsvContent and pushed down by the title height plus 1 dp so the header stays
     * visible. It is clickable and focusable so it absorbs touches meant for the controls below.
     */
    private fun initLogoutLockView(context: Context): View {
        val logoutRoot = LinearLayout(context)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
        params.addRule(ALIGN_START, nsvContent.id)
        params.addRule(ALIGN_END, nsvContent.id)
        params.addRule(ALIGN_TOP, nsvContent.id)
        params.addRule(ALIGN_BOTTOM, nsvContent.id)
        val headerHeight = context.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_title_height) +
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    Resources.getSystem().displayMetrics,
                ).toInt()
        params.setMargins(0, headerHeight, 0, 0)
        logoutRoot.layoutParams = params
        logoutRoot.orientation = LinearLayout.VERTICAL
        logoutRoot.setBackgroundResource(R.drawable.ts_dialog_color_fff_background)
        logoutRoot.isClickable = true
        logoutRoot.isFocusable = true
        logoutRoot.isFocusableInTouchMode = true
        logoutRoot.gravity = Gravity.CENTER

        // Inner width used to size the children: contentWidth minus padding on both sides. For
        // example, 900 − 2 × 30 = 840 px gives a 168 px square icon (20%) and a 798 px wide
        // message (95%).
        val width = contentWidth - context.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_padding) * 2

        val logoutIcon = ImageView(context)
        logoutIcon.layoutParams = LinearLayout.LayoutParams((width * 0.2).toInt(), (width * 0.2).toInt())
        logoutIcon.scaleType = ImageView.ScaleType.FIT_XY
        logoutIcon.setImageResource(R.drawable.ic_icon_maintain_w)

        val logoutMsg = TextView(context)
        val msgParams = LinearLayout.LayoutParams(
            (width * 0.95).toInt(),
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        msgParams.setMargins(
            0,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            0,
            0,
        )
        logoutMsg.layoutParams = msgParams
        // The text size integer is applied in sp, because TextView.setTextSize(float) uses scaled
        // pixels.
        logoutMsg.textSize = context.resources.getInteger(R.integer.faster_tran_btn_text_size).toFloat()
        logoutMsg.gravity = Gravity.CENTER
        logoutMsg.text = context.getString(R.string.fast_trans_dialog_multi_login)
        logoutMsg.setTextColor(Color.BLACK)
        logoutMsg.setLineSpacing(0f, 1.2f)
        logoutRoot.addView(logoutIcon)
        logoutRoot.addView(logoutMsg)
        logoutRoot.visibility = GONE
        logoutLockView = logoutRoot
        return logoutLockView
    }

    /**
     * 轉帳遊戲是否在維護
     *
     * @return Boolean
     */
    private val isTransferMaintain: Boolean
        get() = !KuCache.getInstance().isPlatformTransfer || tvTransactionMaintain.visibility == VISIBLE

    /**
     * 娛樂城餘額變化
     */
    fun onTvMainDepositChange() {
        // Recomputes control states from the current texts and does nothing while
        // lockTransferUpdate is true. Submit follows whether an amount is entered; keyboard,
        // all-to-game and field style follow the main-wallet text and maintenance state; in lobby
        // mode the start button follows the game balance text.
        Constant.LOGGER.debug("isGameLobby:$isGameLobby，lockTransferUpdate:$lockTransferUpdate")
        if (lockTransferUpdate) {
            return
        }
        if (tvTransactionNumber.text.isNotEmpty()) {
            setBtnSubmitTransactionEnable(true)
        } else {
            setBtnSubmitTransactionEnable(false)
        }
        // Compares the formatted balance text with "0", so it depends on how
        // Constant.decimalFormat renders zero. It enables input only when the amount field is
        // itself enabled, but it disables input whenever the balance is zero or transfer is under
        // maintenance.
        if (tvMainDeposit.text.toString() != "0" && !isTransferMaintain) {
            if (tvTransactionNumber.isEnabled) {
                setBtnTransactionAllToGameEnable(true)
                bindSoftKeyboard(true)
                tvTransactionNumber.setBackgroundResource(R.drawable.txt_new_dialog_content_background_white)
                tvTransactionNumber.requestFocus()
            }
        } else {
            setBtnTransactionAllToGameEnable(false)
            bindSoftKeyboard(false)
            tvTransactionNumber.setBackgroundResource(R.drawable.txt_new_dialog_content_background_e5e5e5)
        }
        if (isGameLobby) {
            // Lobby mode enables the move-all-back button only when the game balance text is
            // neither "0" nor the loading placeholder, so a balance still being fetched keeps it
            // disabled.
            if (tvGameDeposit.text.toString() != "0" &&
                tvGameDeposit.text.toString() !=
                AppApplication.applicationContext.getString(R.string.fast_trans_dialog_now_loading)
            ) {
                setBtnStartGameEnable(true)
            } else {
                setBtnStartGameEnable(false)
            }
        }
    }

    /**
     * 打開快速轉帳頁面
     *
     * @param game      game
     * @param balance   balance
     * @param code      code
     * @param owner     owner
     * @param isGameLobby isGameLobby
     */
    fun showFastTransDialogView(
        game: Game,
        balance: BigDecimal,
        code: StatusCode?,
        owner: LifecycleOwner,
        isGameLobby: Boolean,
    ) {
        // Convenience overload with event 0 and no init flag; the other overloads also forward to
        // the seven-argument version.
        showFastTransDialogView(
            0,
            game,
            balance,
            code,
            owner,
            isGameLobby,
        )
    }

    fun showFastTransDialogView(
        game: Game,
        balance: BigDecimal,
        code: StatusCode?,
        isGameLobby: Boolean,
        isInitDialog: Boolean,
    ) {
        // Passes a null owner, so the main-wallet observer is not registered and mainPoint must be
        // set through setMainPointBySM.
        showFastTransDialogView(
            0,
            game,
            balance,
            code,
            null,
            isGameLobby,
            isInitDialog,
        )
    }

    fun showFastTransDialogView(
        event: Int,
        game: Game,
        balance: BigDecimal,
        code: StatusCode?,
        owner: LifecycleOwner,
    ) {
        // Non-lobby overload that keeps the caller's event value.
        showFastTransDialogView(
            event,
            game,
            balance,
            code,
            owner,
            false,
        )
    }

    fun showFastTransDialogView(
        event: Int,
        game: Game,
        balance: BigDecimal,
        code: StatusCode?,
        owner: LifecycleOwner?,
        isGameLobby: Boolean,
        isInitDialog: Boolean? = false,
    ) {
        // Main entry point; it runs fully on every open. It resets the lock, resolves the
        // effective status code, sets up lobby or game mode, observes the main wallet if an owner
        // is given, clears the amount, rewires every button handler with this call's event, game
        // and balance, applies the status code and finally makes the panel visible.
        mGame = game
        // Cleared first so the enable calls below take effect; a status code later in this method
        // may lock it again.
        lockTransferUpdate = false
        var maintainCode = code
        Constant.LOGGER.debug("gameID :{}， gamePageType :{}", game.ID, game.pageType)

        /** 封鎖的遊戲商 => 4008 */
        if (listener?.isServiceInBlack(game) == true) {
            // A blacklisted provider is forced to SC4008, which the status switch below treats as
            // open with an empty message.
            maintainCode = StatusCode.SC4008
        }

        this.isGameLobby = isGameLobby
        if (isGameLobby) {
            // Lobby mode hides the footer through the listener, and when platform transfer is
            // unavailable it forces SC9999, which shows the balance with a maintenance hint but
            // still enables the start button.
            listener?.onFooterChange(GONE)
            btnStartGame.setText(R.string.fast_trans_dialog_all_back_to_member)
            if (!KuCache.getInstance().isPlatformTransfer) { // 轉帳維護中
                maintainCode = StatusCode.SC9999
            }
        } else {
            btnStartGame.setText(R.string.fast_trans_dialog_enter_game)
        }

        // Free-point row and tip text depend only on the game, so they are reset on each open.
        rlFreePoint.visibility = if (game.hasFreePoint) VISIBLE else GONE
        tvTransactionTip.visibility = if (game.platform == Platform.PMLive) VISIBLE else GONE

        // 主錢包餘額變化時更新顯示
        owner?.let {
            // Each balance change updates mainPoint, the displayed main balance and the control
            // states. Each call with a non-null owner registers another observer instance.
            KuCache.getInstance().mainAccBalance.observe(
                it,
                object : ViewObserver<BigDecimal, TextView>(tvMainDeposit) {
                    override fun onChanged(value: BigDecimal) {
                        mainPoint = value
                        view.text = Constant.decimalFormat(value)
                        onTvMainDepositChange()
                    }
                },
            )
        }

        // 遊戲廳
        tvGameName.setText(game.platform.fastTransferTitle)

        // 維護訊息
        var msg = ""
        tvTransactionNumber.text = ""
        // isInitDialog is nullable, so only an explicit false enables the start button here; true
        // or null leave it disabled. Example: isInitDialog = null gives (null == false) = false.
        setBtnStartGameEnable(isInitDialog == false)
        bindSoftKeyboard(true)
        tvTransactionMaintain.visibility = GONE

        // Consumes the one-shot multi-login flag so the overlay survives exactly one reopen.
        if (isShowMultiLoginView) {
            logoutLockView.visibility = VISIBLE
            isShowMultiLoginView = false
        } else {
            logoutLockView.visibility = GONE
        }
        // Without a status code the game balance shows the loading text during initial opening,
        // otherwise the formatted balance; with a code the switch below sets the text.
        if (maintainCode == null) {
            // 遊戲狀態
            if (isInitDialog == true) {
                tvGameDeposit.text =
                    AppApplication.applicationContext.getText(R.string.fast_trans_dialog_now_loading)
            } else {
                tvGameDeposit.text = Constant.decimalFormat(balance)
            }
        }

                // Handlers are reassigned on every open so their closures see this call's event,
                // game, balance and isGameLobby.
                btnStartGame.setOnClickListener {
                    // Lobby mode snapshots and disables the controls before calling onStartGame.
                    // Game mode transfers the typed amount first through the submit handler,
                    // including its checks, or starts the game directly when the field is empty,
                    // then syncs the activity masks with this view's visibility.
                    if (isGameLobby) { // 全額周遊
                        btnSubmitTransactionStatus = btnSubmitTransaction.isEnabled
                        btnTransactionAllToGameStatus = btnTransactionAllToGame.isEnabled
                        btnStartGameStatus = btnStartGame.isEnabled
                        changeFastTransferBtnStatus(false)
                        listener?.onStartGame(event, game, balance)
                    } else { // 立即周遊
                        // 轉入
                        if (tvTransactionNumber.text.isNotEmpty()) {
                            btnSubmitTransaction.performClick()
                        } else {
                            listener?.onStartGame(event, game, balance)
                        }
                        if (context is MainActivityKt) {
                            (context as MainActivityKt).setFooterBottomMaskVisibility(getVisibility())
                            (context as MainActivityKt).setActionBarMaskVisibility(getVisibility())
                        }
                    }
                }

                // 轉入
                btnSubmitTransaction.setOnClickListener {
                    // Drops repeated taps that ClickUtil reports as too fast.
                    if (ClickUtil.isFastClick) {
                        return@setOnClickListener
                    }
                    // An empty or unparsable amount becomes zero and ends in the amount-is-null
                    // dialog.
                    val input = if (tvTransactionNumber.text.isNotEmpty()) {
                        runCatching {
                            BigDecimal(tvTransactionNumber.text.toString())
                        }.getOrDefault(BigDecimal.ZERO)
                    } else {
                        BigDecimal.ZERO
                    }
                    if (input > BigDecimal.ZERO) {
                        // Checks against the cached main balance, not mainPoint, and clears the
                        // field on failure. Example: input 800 with a cached balance of 650 shows
                        // the dialog and empties the field.
                        if (input > KuCache.getInstance().mainAccountBalance) {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    this,
                                    R.string.fast_trans_dialog_cant_more_than_main_balance,
                                ),
                            )
                            tvTransactionNumber.text = ""
                            return@setOnClickListener
                        }

                        // PMLive needs at least 5 points per transfer; an input of 3 shows the
                        // HTML warning and clears the field.
                        if (game.platform == Platform.PMLive && input < BigDecimal(5)) {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    this,
                                    HtmlCompat.fromHtml(
                                        AppApplication.applicationContext.getString(
                                            R.string.fast_trans_dialog_trains_fail_under_five_points,
                                        ),
                                        HtmlCompat.FROM_HTML_MODE_COMPACT,
                                    ),
                                ),
                            )
                            tvTransactionNumber.text = ""
                            return@setOnClickListener
                        }

                        // Snapshot the current button states before disabling everything, so
                        // changeFastTransferBtnStatus(true) can restore exactly these after
                        // onTransfer finishes.
                        btnSubmitTransactionStatus = btnSubmitTransaction.isEnabled
                        btnTransactionAllToGameStatus = btnTransactionAllToGame.isEnabled
                        btnStartGameStatus = btnStartGame.isEnabled
                        changeFastTransferBtnStatus(false)
                        listener?.onTransfer(event, game, input)
                    } else {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                this,
                                R.string.fast_trans_dialog_amount_is_null,
                            ),
                        )
                    }
                }

                // 全額轉入
                btnTransactionAllToGame.setOnClickListener {
                    // Transfers the whole cached main balance. The PMLive minimum is checked
                    // against mainPoint, while the amount sent is read from the cache.
                    if (KuCache.getInstance().mainAccountBalance > BigDecimal.ZERO) {
                        if (game.platform == Platform.PMLive && mainPoint < BigDecimal(5)) {
                            // 使用 html 內容顯示文字
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    this,
                                    HtmlCompat.fromHtml(
                                        AppApplication.applicationContext.getString(
                                            R.string.fast_trans_dialog_trains_fail_under_five_points,
                                        ),
                                        HtmlCompat.FROM_HTML_MODE_COMPACT,
                                    ),
                                ),
                            )
                            return@setOnClickListener
                        }
                        btnSubmitTransactionStatus = btnSubmitTransaction.isEnabled
                        btnTransactionAllToGameStatus = btnTransactionAllToGame.isEnabled
                        btnStartGameStatus = btnStartGame.isEnabled
                        changeFastTransferBtnStatus(false)
                        listener?.onTransfer(event, game, KuCache.getInstance().mainAccountBalance)
                    } else {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                this,
                                R.string.fast_trans_dialog_amount_is_null,
                            ),
                        )
                    }
                }

        // Applies the status code. With no code, the final onTvMainDepositChange recomputes submit
        // from the just-cleared amount, so submit ends disabled until an amount is entered.
        when (maintainCode) {
            null -> {
                setBtnSubmitTransactionEnable(true)
                bindSoftKeyboard(true)
                setBtnStartGameEnable(isInitDialog == false)
                onTvMainDepositChange()
            }
            else -> {
                // 遊戲狀態
                var isOpen = false
                // Each branch picks the tip text and may set the game balance text or lock
                // updates. SC1216 and SC1217 always lock, SC1002 and SC5999 lock only for
                // Platform.DDD, and SC1218, SC4018 and SC4008 leave the controls open with no tip.
                msg = when (maintainCode) {
                    StatusCode.SC1216 -> {
                        lockTransferUpdate = true
                        tvGameDeposit.setText(R.string.fast_trans_dialog_busy)
                        context.getString(R.string.fast_trans_dialog_busy)
                    }
                    StatusCode.SC1217 -> {
                        lockTransferUpdate = true
                        tvGameDeposit.setText(R.string.fast_trans_dialog_now_loading)
                        context.getString(R.string.fast_trans_dialog_now_loading)
                    }
                    StatusCode.SC2001 -> {
                        tvGameDeposit.setText(R.string.fast_trans_dialog_now_loading)
                        context.getString(R.string.fast_trans_dialog_now_loading)
                    }
                    StatusCode.SC1002, StatusCode.SC5999 -> {
                        if (game.platform == Platform.DDD) {
                            lockTransferUpdate = true
                            tvGameDeposit.setText(R.string.fast_trans_dialog_maintain)
                        }
                        context.getString(R.string.fast_trans_dialog_maintain)
                    }
                    StatusCode.SC9999 -> {
                        tvGameDeposit.text = Constant.decimalFormat(balance)
                        context.getString(R.string.fast_trans_dialog_maintain_hint_a)
                    }
                    StatusCode.SC1218, StatusCode.SC4018, StatusCode.SC4008 -> {
                        isOpen = true
                        ""
                    }
                    else -> {
                        // Any other code builds the tip from the game's maintenance title followed
                        // by the generic maintenance text.
                        context.getString(game.maintainTitle) +
                            context.getString(R.string.fast_trans_dialog_maintain_msg)
                    }
                }
                showFastTransferMaintainTip(msg)
                // For a non-DDD game locked above, the setBtn calls here return early, so those
                // buttons keep the state set earlier in this method; DDD games pass the bypass
                // flag and are always updated.
                bindSoftKeyboard(isOpen)
                setBtnStartGameEnable(isOpen, game.platform == Platform.DDD)

                setBtnSubmitTransactionEnable(false, game.platform == Platform.DDD)
                setBtnTransactionAllToGameEnable(isOpen, game.platform == Platform.DDD)

                // SC9999 sets no lock, so this always re-enables the start button after the isOpen
                // = false pass disabled it.
                if (maintainCode == StatusCode.SC9999) {
                    setBtnStartGameEnable(true)
                }
            }
        }

        // Closes any loading dialog the caller opened before requesting this view.
        KuDialogHelper.dismissLoadingDialog()
        visibility = VISIBLE

        // Keeps the activity masks in step with the panel, which is visible at this point.
        if (context is MainActivityKt) {
            (context as MainActivityKt).setFooterBottomMaskVisibility(getVisibility())
            (context as MainActivityKt).setActionBarMaskVisibility(getVisibility())
        }

        // 轉入
        btnTransactionBet100.setOnClickListener { setBet(BigDecimal(100)) }

        btnTransactionBet500.setOnClickListener { setBet(BigDecimal(500)) }

        btnTransactionBet1000.setOnClickListener { setBet(BigDecimal(1000)) }

        btnTransactionBet2000.setOnClickListener { setBet(BigDecimal(2000)) }
    }

    /**
     * 設定積分
     *
     * @param bet 積分
     */
    private fun setBet(bet: BigDecimal) {
        // Adds bet to the current amount and caps it at mainPoint. Example: 300 + 500 = 800 with
        // mainPoint 650 leaves "650". Text that cannot be parsed throws, and that exception is
        // only logged, so the field is left unchanged.
        try {
            val temp = if (tvTransactionNumber.text.toString().isNotEmpty()) {
                BigDecimal(tvTransactionNumber.text.toString())
            } else {
                BigDecimal.ZERO
            }
            val total = temp + bet
            // Focus is requested before the text is set, so the edit happens on the focused field.
            tvTransactionNumber.requestFocus()
            if (total > mainPoint) {
                tvTransactionNumber.text = "$mainPoint"
            } else {
                tvTransactionNumber.text = "$total"
            }
        } catch (e: Exception) {
            Constant.LOGGER.error("setBet:{}", e)
        }
    }

    /**
     * 更新轉帳遊戲維護狀態
     *
     * @param event event
     */
    fun updateTransferMaintain(event: Int) {
        // Switches to transfer maintenance: disables input and all-to-game, clears the amount and
        // shows the tip for event 0 or 1. The start button is left as it is, and the panel is made
        // visible.
        KuDialogHelper.dismissLoadingDialog()
        bindSoftKeyboard(false)
        setBtnTransactionAllToGameEnable(false)
        tvTransactionNumber.setBackgroundResource(R.drawable.txt_new_dialog_content_background_e5e5e5)
        val msgId: Int = when (event) {
            0 ->
                R.string.fast_trans_dialog_maintain_hint_b

            1 ->
                R.string.fast_trans_dialog_maintain
            else -> 0
        }
        clearPoint()
        showFastTransferMaintainTip(msgId)
        setBtnSubmitTransactionEnable(false)
        visibility = VISIBLE
    }

    /**
     * 顯示轉帳遊戲維護訊息
     *
     * @param message msg
     */
    fun showPlatformMaintain(message: String) {
        // Like updateTransferMaintain, but it keeps the start button enabled and also shows the
        // message in a blocking dialog.
        bindSoftKeyboard(false)
        setBtnTransactionAllToGameEnable(false)
        setBtnSubmitTransactionEnable(false)
        setBtnStartGameEnable(true)
        clearPoint()
        showFastTransferMaintainTip(R.string.fast_trans_dialog_maintain_hint_b)
        KuDialogHelper.showAndBlock(DialogMessage(message))
    }

    /**
     * DDD 系統忙碌，只嚴格限制轉帳不能生效
     *
     * @param message 顯示msg
     */
    fun fastTransBusyForDDD(@StringRes message: Int) {
        // Locks before the busy state is applied; fastTransBusy then passes the bypass flag, so
        // the buttons are still disabled while later updates without the flag are ignored.
        lockTransferUpdate = true
        val msg = context.getString(message)
        fastTransBusy(msg)
    }

    /**
     * DDD 系統忙碌，限制所有可操作功能
     *
     * @param message 顯示msg
     */
    private fun fastTransBusy(message: String) {
        // Disables every control and shows the message both as the tip and in place of the game
        // balance.
        bindSoftKeyboard(false)
        // 遊戲狀態
        showFastTransferMaintainTip(message)
        tvGameDeposit.text = message
        setBtnStartGameEnable(false, true)
        setBtnSubmitTransactionEnable(false, true)
        setBtnTransactionAllToGameEnable(false, true)
    }

    /*
        免費積分是否有餘額的顯示更新
         */
    fun updateAnchorBalance(data: GetAnchorBalanceResp?) {
        // A null response shows the spinner and schedules another getAnchorBalance in 10 seconds,
        // only if the panel is still visible then; repeated null results keep polling every 10
        // seconds. Until data arrives, the label is formatted with an empty value.
        var pointStr = ""
        if (data != null) {
            imgFreePointLoading.visibility = GONE
            pointStr = Constant.decimalFormat(data.anchorBalanceAmount)
        } else {
            imgFreePointLoading.visibility = VISIBLE
            imgFreePointLoading.postDelayed({
                if (visibility == VISIBLE) {
                    listener?.getAnchorBalance()
                }
            }, 1000 * 10)
        }
        tvFreePoint.visibility = VISIBLE
        tvFreePoint.text =
            String.format(context.getString(R.string.fast_trans_dialog_lover_free_point), pointStr)
    }

    fun setListener(listener: OnFastTransferViewListener) {
        this.listener = listener
    }

    fun setBtnStartGameStyleChangeListener(listener: OnBtnStartGameStyleChangeListener) {
        btnStartGameStyleChangeListener = listener
        // Posted so the listener inspects the button after the current layout pass; the separator
        // line is shown only for a non-default style.
        post {
            val isDefaultStyle = listener.defaultStyle(btnStartGame)
            btnStartGameLine.visibility = if (!isDefaultStyle) VISIBLE else GONE
        }
    }

    fun setTransactionNumberEnableChangeListener(listener: OnEnableChangeListener) {
        enableChangeListener = listener
    }

    fun clearPoint() {
        tvTransactionNumber.text = ""
    }

    /**
     * Passes the flag to the amount field and replaces the content background's params with new
     * full-size ones with no margins, which also drops any layout rules from XML.
     */
    fun setIgnoreFocusToShow(isShow: Boolean) {
        tvTransactionNumber.setIgnoreFocusToShow(isShow)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )

        params.setMargins(0, 0, 0, 0)
        vContentBg.layoutParams = params
    }

    /**
     * 主錢包餘額（By 外網API）
     *
     * @param point point
     */
    fun setMainPointBySM(point: BigDecimal) {
        // Sets only the clamping bound; the displayed main balance and button states are not
        // refreshed here.
        mainPoint = point
    }

    interface OnFastTransferViewListener {
        /**
         * Called with no argument when the panel closes and with GONE when it opens in lobby mode;
         * implementers may ignore it through the default body.
         */
        fun onFooterChange(index: Int? = null) {}

        /**
         * Called for lobby move-all-back and for starting a game when no amount is entered;
         * balance is the value passed to the last showFastTransDialogView.
         */
        fun onStartGame(event: Int, game: Game, balance: BigDecimal) // 立即周遊

        /**
         * Receives the validated amount: the typed value or the whole cached main balance.
         * Controls are already disabled when it is called.
         */
        fun onTransfer(event: Int, game: Game, amount: BigDecimal)

        fun showFreePointTip(targetView: View)

        /**
         * Checked once per open; true forces status code SC4008.
         */
        fun isServiceInBlack(game: Game): Boolean

        /**
         * Polled from updateAnchorBalance while the response is null; the result should be fed
         * back to updateAnchorBalance.
         */
        fun getAnchorBalance()
    }

    interface OnBtnStartGameStyleChangeListener {
        fun defaultStyle(btnStartGame: Button): Boolean
        /**
         * Returning true means the listener styled the button itself and the default colors are
         * skipped.
         */
        fun enableChange(btnStartGame: Button, enable: Boolean): Boolean
    }

    interface OnEnableChangeListener {
        /**
         * Called on every bindSoftKeyboard call with the same enable value, including repeated
         * calls with an unchanged value.
         */
        fun enableChange(enable: Boolean)
    }
}
