/*
 * Shows a gift-sending panel where the user picks a quantity from 1 to 99 and donates the selected
 * gift. A counter text field is the single source of truth: the minus and plus buttons, the bound
 * keyboard and refresh calls all write text into it. Its TextWatcher clamps the value, stores it
 * in currentCount, enables or disables the buttons and recomputes the total price and tip.
 * setInitData must supply gift data before sending does anything. The send button picks free
 * points or SM points from the cached balances and either hands a DonateGiftReq to the listener or
 * asks it to show a transfer dialog.
 */
package net.ku.sm.ui.sendGift

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicInteger
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.data.SmCache
import net.ku.sm.data.giftMap
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.ui.MarqueeTextView
import net.ku.sm.ui.keyboard.SMKeyboardView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.textOfHtml
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.Constant

class SendGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Child views from the inflated layout; setView inflates it before any of them is touched.
     */
    private val ivSendGiftClose: ImageView by R.id.sm_iv_send_gift_close.findView()
    private val ivSendGiftPreview: ImageView by R.id.sm_iv_send_gift_preview.findView()
    private val tvSendGiftName: MarqueeTextView by R.id.sm_tv_send_gift_name.findView()
    private val tvSendGiftNum: TextView by R.id.sm_tv_send_gift_num.findView()
    private val tvSendGiftTip: TextView by R.id.sm_tv_send_gift_tip.findView()
    private val tvSendGiftCount: TextView by R.id.sm_tv_send_gift_count.findView()
    private val ivSendGiftMinus: ImageFilterView by R.id.sm_iv_send_gift_minus.findView()
    private val ivSendGiftPlus: ImageFilterView by R.id.sm_iv_send_gift_plus.findView()
    private val tvSendGift: TextView by R.id.sm_btn_send_gift.findView()
    private val keyboard: SMKeyboardView by R.id.sm_keyboard.findView()

    /**
     * Receives send, transfer-dialog and visibility callbacks; null until setSendGiftListener is
     * called, so events before then are dropped.
     */
    private var listener: SendGiftListener? = null

    /**
     * Gift shown in the panel; send and updateGiftTip return early while it is null.
     */
    private var data: WsData.GiftData? = null
    private val defaultDrawable: Drawable? by lazy(GiftLoadingDrawable)

    /**
     * Last accepted quantity, kept in 1..maxValue by the counter's TextWatcher.
     */
    private val currentCount = AtomicInteger(1)

    private val maxValue = 99

    init {
        setView()
    }

    // dp -> px
    private fun dpToPx(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)

    /**
     * Inflation has to come first, because setEvent and updateViewByWindowWidth reach the child
     * views.
     */
    private fun setView() {
        inflate(context, R.layout.sm_layout_send_gift_new, this)

        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_e6000000))
            val radius = dpToPx(15f)
            // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the top two corners are rounded by 15dp.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        // A clickable root takes the touches itself, so taps on empty parts of the panel do not
        // reach views underneath.
        isClickable = true

        isFocusable = true
        setEvent()

        updateViewByWindowWidth()
    }

    /**
     * Square corners in landscape or when a header sits above the panel; otherwise the rounded top
     * corners from setView come back.
     */
    fun changeBackground(orientation: Int, isShowGiftViewHeader: Boolean = false) {
        val dp15 = dpToPx(15f)
        val dp0 = 0f
        background = if (orientation == Configuration.ORIENTATION_LANDSCAPE || isShowGiftViewHeader) {
            GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_e6000000))
                cornerRadii = floatArrayOf(dp0, dp0, dp0, dp0, dp0, dp0, dp0, dp0)
            }
        } else {
            GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_e6000000))
                cornerRadii = floatArrayOf(dp15, dp15, dp15, dp15, dp0, dp0, dp0, dp0)
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun setEvent() {
        ivSendGiftClose.run {
            alpha = 0.5f
            addTouchAlphaEffect(touchAlpha = 1f, normalAlpha = 0.5f)
            // Hiding goes through the overridden setVisibility, so the listener also hears about
            // closes.
            setOnClickListener { this@SendGiftView.visibility = GONE }
        }

        keyboard.bindTextView(tvSendGiftCount)

        tvSendGiftCount.run {
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_2c2c2c))
                cornerRadius = dpToPx(5f)
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val input = s?.toString()

                    // A leading zero is rejected by clearing the field; that reassignment
                    // re-enters this watcher with empty text, which stores a count of 1 while the
                    // field stays blank.
                    if (input?.startsWith("0") == true) {
                        text = ""
                        keyboard.updatePreInput("")
                        return
                    }

                    // Empty or unparsable input counts as 1; parsing failures, such as a value too
                    // large for Int, are caught by runCatching.
                    val curValue = if (input.isNullOrEmpty()) 1 else runCatching { input.toInt() }.getOrDefault(1)
                    // For example, typing 150 writes "99" back, the watcher runs again with 99 and
                    // that pass stores it; this pass returns early.
                    if (curValue > maxValue) {
                        text = maxValue.toString()
                        keyboard.updatePreInput(maxValue)
                        return
                    }

                    currentCount.set(curValue)
                    val curCount = currentCount.get()
                    val bigCount = BigDecimal(curCount)

                    // Minus is dimmed at 1 and plus at 99, so the buttons can't step outside the
                    // range.
                    setMinusOrPlusEnable(ivSendGiftMinus, bigCount > BigDecimal.ONE)
                    setMinusOrPlusEnable(ivSendGiftPlus, bigCount < BigDecimal(maxValue))
                    updateGiftTip(bigCount)
                }
            })
        }

        ivSendGiftMinus.run {
            // Minus only writes text; the watcher then stores the new count. A blank field is
            // reset to 1 rather than decremented.
            setOnClickListener {
                var curCount = currentCount.get()
                val inputStr = tvSendGiftCount.text
                curCount = when {
                    inputStr.isNullOrEmpty() -> 1
                    curCount > 1 -> --curCount
                    else -> curCount
                }
                tvSendGiftCount.text = curCount.toString()
            }
            touchChangeSetting({ crossfade = 1f }, { crossfade = 0f })
        }

        ivSendGiftPlus.run {
            // Plus mirrors minus, stopping at maxValue; the watcher again does the storing and UI
            // updates.
            setOnClickListener {
                var curCount = currentCount.get()
                val inputStr = tvSendGiftCount.text
                curCount = when {
                    inputStr.isNullOrEmpty() -> 1
                    curCount < maxValue -> ++curCount
                    else -> curCount
                }
                tvSendGiftCount.text = curCount.toString()
            }
            touchChangeSetting({ crossfade = 1f }, { crossfade = 0f })
        }

        val bgNor = GradientDrawable().apply {
            setStroke(dpToPx(1f).toInt(), ContextCompat.getColor(context, R.color.sm_color_c9a454))
            cornerRadius = dpToPx(5f)
        }
        val bgPre = GradientDrawable().apply {
            setStroke(dpToPx(1f).toInt(), ContextCompat.getColor(context, R.color.sm_color_c9a454))
            setColor(ContextCompat.getColor(context, R.color.sm_color_33d2a454))
            cornerRadius = dpToPx(5f)
        }

        tvSendGift.run {
            background = bgNor
            setCustomClickListener(ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    // Without gift data or a unit price, the click does nothing.
                    val data = data ?: return
                    val giftPoint = data.num ?: return
                    val presentTimes = tvSendGiftCount.text

                    // A blank counter is filled with "1" on the first click, and only a second
                    // click sends.
                    if (presentTimes.isNullOrEmpty())
                        tvSendGiftCount.text = "1"
                    else {
                        val curCount = currentCount.get()
                        //送禮扣款的總K點
                        val totalPoint = giftPoint.multiply(BigDecimal(curCount))
                        //所需扣款的幣別
                        val coinType =
                            if (totalPoint <= SmCache.getDepositPoint(CoinType.FreePoint)) CoinType.FreePoint
                            else CoinType.SmPoint

                        // For example, price 10 and count 3 give a total of 30. With 20 free
                        // points and 50 SM points, SM points are chosen and sent; with 20 SM
                        // points, the transfer dialog is shown instead.
                        if (coinType == CoinType.FreePoint ||
                            (coinType == CoinType.SmPoint && totalPoint <= SmCache.getDepositPoint(CoinType.SmPoint))
                        ) {

                            // Hiding before the callback means the listener sees
                            // visibleEvent(GONE) before sendGift.
                            this@SendGiftView.visibility = GONE
                            val donateGiftReq = DonateGiftReq(
                                coinType = coinType.type,
                                giftSettingId = data.id,
                                qty = curCount,
                                unitPrice = giftPoint.toInt()
                            )
                            listener?.sendGift(donateGiftReq)
                        } else
                            listener?.showTransferDialog()
                    }
                }
            }).setInterval(100))

            touchChangeSetting({
                background = bgPre
            }, {
                background = bgNor
            })
        }
    }

    /**
     * With refresh, the count goes back to 1 and the keyboard's pending input is cleared. Without
     * it, the current quantity is kept for the new gift data.
     */
    fun setInitData(data: WsData.GiftData, refresh: Boolean = true) {
        if (refresh) {
            currentCount.set(1)
            keyboard.resetPreInput()
        }

        setInitData(data, ivSendGiftPreview, tvSendGiftName, tvSendGiftNum, tvSendGiftCount, refresh)
    }

    @SuppressLint("SetTextI18n")
    private fun setInitData(
        data: WsData.GiftData, preview: ImageView, giftName: MarqueeTextView,
        giftNum: TextView, giftCount: TextView, refresh: Boolean = false
    ) {
        val preViewSrc = data.preview
        // A bitmap already in giftMap for this preview key is used directly. Otherwise the path,
        // with backslashes turned into forward slashes, is loaded through ImgHostUrl with the
        // loading drawable as placeholder.
        val bitmap = giftMap[preViewSrc]

        if (bitmap != null) {
            Glide.with(preview).load(bitmap).into(preview)
        } else {
            val url = preViewSrc?.replace("\\", "/") .orEmpty()
            (defaultDrawable as? Animatable)?.start()
            Glide.with(preview).load(ImgHostUrl(url))
                    .placeholder(defaultDrawable).fallback(defaultDrawable).into(preview)
        }

        giftName.text = data.name
        // data is assigned before the counter text or tip is touched, so updateGiftTip prices the
        // new gift.
        this.data = data

        // This shows the unit price for a moment. Both branches below end in updateGiftTip, either
        // through the watcher or directly, and it replaces the text with the total.
        giftNum.text = data.num.toString()

        if (refresh)
            giftCount.text = currentCount.get().toString()
        else
            updateGiftTip(BigDecimal(currentCount.get()))
    }

    /**
     * Null until setInitData has been called.
     */
    fun getCurrentGiftId() = data?.id

    fun setSendGiftListener(listener: SendGiftListener) {
        this.listener = listener
    }

    private fun setMinusOrPlusEnable(img: ImageView, enable: Boolean) {
        img.isEnabled = enable
        // Alpha 77 of 255 dims a disabled button; the drawable itself is changed, not the view.
        img.drawable?.alpha = if (enable) 255 else 77
    }

    @SuppressLint("SetTextI18n")
    fun updateDepositPoint() {
        // Reassigning the same text re-runs the TextWatcher, so the tip is re-evaluated against
        // freshly cached deposit balances.
        tvSendGiftCount.text = tvSendGiftCount.text
    }

    fun updateViewByWindowWidth() {
        val resources = context.resources
        //將pixels變為dp單位
        val dpWidthPixels = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val defineWidth = 530
        ConstraintSet().run {
            clone(this@SendGiftView)
            if (dpWidthPixels < defineWidth) {
                constrainWidth(R.id.sm_tv_send_gift_count, resources.getDimensionPixelSize(R.dimen.sm_send_gift_view_count_width))
                constrainWidth(R.id.sm_iv_send_gift_minus, resources.getDimensionPixelSize(R.dimen.sm_send_gift_view_minus_and_plus_width))
                constrainWidth(R.id.sm_iv_send_gift_plus, resources.getDimensionPixelSize(R.dimen.sm_send_gift_view_minus_and_plus_width))
                constrainWidth(R.id.sm_btn_send_gift, resources.getDimensionPixelSize(R.dimen.sm_send_gift_view_count_width))
            } else {
                // A width of 0 lets the constraints size the view, and the percent width then
                // applies.
                constrainWidth(R.id.sm_tv_send_gift_count, 0)
                constrainPercentWidth(R.id.sm_tv_send_gift_count, 0.34057695f)
                constrainWidth(R.id.sm_iv_send_gift_minus, 0)
                constrainPercentWidth(R.id.sm_iv_send_gift_minus, 0.13932693f)
                constrainWidth(R.id.sm_iv_send_gift_plus, 0)
                constrainPercentWidth(R.id.sm_iv_send_gift_plus, 0.13932693f)
                constrainWidth(R.id.sm_btn_send_gift, 0)
                constrainPercentWidth(R.id.sm_btn_send_gift, 0.3007692f)
            }
            applyTo(this@SendGiftView)
        }
    }

    /**
     * The total is unit price times quantity, with BigDecimal keeping the decimals. The free-point
     * tip shows only when the account enables free points and the total fits within the free
     * balance. Any exception is logged rather than thrown, so one bad update does not crash the
     * watcher.
     */
    private fun updateGiftTip(curCount: BigDecimal) {
        try {
            val giftPoint = data?.num ?: return
            val pointType = giftPoint.multiply(curCount)
            tvSendGiftNum.text = Constant.decimalFormat(pointType)

            /*決定要顯示免費k點或SMPoint邀客課幣*/
            if (SmCache.accountInfo?.showFreePoint == true && pointType <= SmCache.getDepositPoint(CoinType.FreePoint))
                tvSendGiftTip.textOfHtml(R.string.sm_send_gift_free_tip)
            else
                tvSendGiftTip.textOfHtml(R.string.sm_send_gift_sm_tip)

        } catch (t: Throwable) {
            SmApp.logger.error("updateGiftTip fail: {}", t)
        }
    }

    /**
     * Every visibility change, including the close button and a successful send, is forwarded to
     * the listener.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        listener?.visibleEvent(visibility)
    }
}
