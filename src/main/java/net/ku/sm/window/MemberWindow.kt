/*
 * A popup card that shows the signed-in member's avatar, level, month and week rank badges,
 * nickname and two point balances. It also offers buttons for transfer, bet record, gift record
 * and changing the avatar. The constructor inflates the layout, styles the views and wires each
 * button to dismiss the popup before calling the matching OnWindowClickListener method. show()
 * works as a toggle: if the popup is already open it only dismisses it. Otherwise it reloads
 * badges, balances, nickname and level from SmCache, then positions the card above the anchor
 * view. Tapping a rank badge opens a tip that rankTipDismissAni fades out and hides.
 */
package net.ku.sm.window

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.api.req.CoinType
import net.ku.sm.data.SmCache
import net.ku.sm.dialog.SelectHeadDialog
import net.ku.sm.ui.ChatRankTipView
import net.ku.sm.ui.MxImageView
import net.ku.sm.util.getRankDrawable
import net.ku.sm.util.getSMAccountLevelIcon
import net.ku.sm.util.getSMAccountLevelStr
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Constant

/**
 * Outside touches do not close the popup, because it is neither focusable nor outside-touchable.
 * It closes through a button, which dismisses before calling the listener, or through a second
 * show() call.
 */
class MemberWindow(
    context: Context,
    private val listener: OnWindowClickListener
) : PopupWindow(context) {
    private val memberWindowView: ConstraintLayout
    private val rlIcon: RelativeLayout
    private val imgIcon: MxImageView

    private val imgLevel: AppCompatImageView
    private val tvLevel: TextView
    private val imgMonthRank: AppCompatImageView
    private val imgWeekRank: AppCompatImageView
    /**
     * Assigned in init. The animator below refers to it, but only from listeners that run after
     * start() or cancel(), and both happen after init.
     */
    private lateinit var tvRankTip: ChatRankTipView
    /**
     * Keeps the tip fully visible for 2000 ms, fades alpha from 1 to 0 over 100 ms, then sets the
     * tip to GONE. Cancelling also sets it to GONE. So every call to cancel() hides the tip, and
     * showRankTip must make it visible only after cancelling.
     */
    private val rankTipDismissAni: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).apply {
        duration = 100
        startDelay = 2000
        addUpdateListener { anim ->
            anim.animatedValue.let { if (it is Float) tvRankTip.alpha = it }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) { tvRankTip.visibility = View.GONE }
            override fun onAnimationCancel(p0: Animator) { tvRankTip.visibility = View.GONE }
            override fun onAnimationStart(p0: Animator) {}
        })
    }

    private val tvAccount: TextView

    private val tvRecord: TextView
    private val tvBalance: TextView

    private val tvPoint: TextView
    private val tvTransfer: TextView
    private val tvGiftRecord: TextView

    init {
        // All findViewById calls below depend on this layout being set as the content view first.
        setContentView(View.inflate(context, R.layout.sm_window_member2, null))
        memberWindowView = contentView.findViewById(R.id.sm_member_window_view)
        rlIcon = contentView.findViewById(R.id.sm_rl_icon)
        imgIcon = contentView.findViewById(R.id.sm_img_icon)

        imgLevel = contentView.findViewById(R.id.sm_img_level)
        tvLevel = contentView.findViewById(R.id.sm_tv_level)
        imgMonthRank = contentView.findViewById(R.id.sm_img_month_rank)
        imgWeekRank = contentView.findViewById(R.id.sm_img_week_rank)
        tvAccount = contentView.findViewById(R.id.sm_tv_account)
        tvRecord = contentView.findViewById(R.id.sm_tv_tv_record)
        tvBalance = contentView.findViewById(R.id.sm_tv_balance)
        tvPoint = contentView.findViewById(R.id.sm_tv_point)
        tvTransfer = contentView.findViewById(R.id.sm_tv_transfer)
        tvGiftRecord = contentView.findViewById(R.id.sm_tv_gift_record)
        tvRankTip = contentView.findViewById(R.id.sm_tv_rank_tip)


        imgIcon?.apply {
            setStrokeColor(ContextCompat.getColor(contentView.context, R.color.sm_color_ddd))
            // Draws a 1dp ring around the avatar. The dp value is converted with the system
            // display metrics, not the window context's metrics.
            setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics))
        }

        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.sm_window_background))

        // Converts 5dp to pixels for the popup's shadow depth.
        elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)

        // Tapping anywhere on the card hides an open rank tip right away, without waiting for the
        // fade.
        memberWindowView.setOnClickListener {
            dismissRankTip()
        }

        // Closes the popup first and then hands control to the listener, so the avatar editor does
        // not open on top of this card.
        rlIcon?.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                dismiss()
                listener.onEditIcon()
            }
        }))
        //圓角邊框改變事件
        tvTransfer?.touchChangeSetting(
            {
                // Pressed look: a solid fill in the tone colour with white text. The 100dp corner
                // radius is larger than the button's half-height, and GradientDrawable caps the
                // radius, so the ends are fully rounded.
                val gradientDrawable = GradientDrawable()

                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))
                val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
                gradientDrawable.setCornerRadius(cornerRadius)
                tvTransfer?.background = gradientDrawable
                tvTransfer?.setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))
            },
            {
                // Released look: the same rounded shape drawn as a 1dp outline in the tone colour,
                // with tone-coloured text.
                val gradientDrawable = GradientDrawable()
                val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
                gradientDrawable.setStroke(strokeWidth.toInt(), ContextCompat.getColor(context, R.color.sm_color_tone_second))

                val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
                gradientDrawable.setCornerRadius(cornerRadius)
                tvTransfer?.background = gradientDrawable
                tvTransfer?.setTextColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))

            }
        )
        // Applies the released outline once here so the button already has its resting style
        // before any touch.
        val gradientDrawable = GradientDrawable()
        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
        gradientDrawable.setStroke(strokeWidth.toInt(), ContextCompat.getColor(context, R.color.sm_color_tone_second))

        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
        gradientDrawable.setCornerRadius(cornerRadius)
        tvTransfer?.background = gradientDrawable

        tvTransfer?.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                dismiss()
                listener.onTransfer()
            }
        }))
        // The first lambda sets the pressed style (grey stroke) and the second restores the
        // released style. Text stays black in both.
        tvRecord?.touchChangeSetting(
            {
                tvRecord?.setBackgroundResource(R.drawable.sm_btn_stroke_gray_c6cad5_background)
                tvRecord?.setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            },
            {
                tvRecord?.setBackgroundResource(R.drawable.sm_btn_black_stroke_white_background)
                tvRecord?.setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            })
        tvRecord?.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                dismiss()
                listener.onTvRecord()
            }
        }))


        tvGiftRecord?.touchChangeSetting(
            { //down
                tvGiftRecord?.setBackgroundResource(R.drawable.sm_btn_stroke_gray_c6cad5_background)
                tvGiftRecord?.setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            },
            {// up
                tvGiftRecord?.setBackgroundResource(R.drawable.sm_btn_black_stroke_white_background)
                tvGiftRecord?.setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            })

        tvGiftRecord?.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(v: View) {
                dismiss()
                listener.onGiftRecord()
            }
        }))

        // Sizes the money and gift icons on the balance labels at 20dp square.
        val drawableSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt()
        tvBalance?.setDrawable(drawableSize, drawableSize, R.drawable.sm_icon_money, 0)
        tvPoint?.setDrawable(drawableSize, drawableSize, R.drawable.sm_icon_gift_pink, 0)


        // Swallow clicks so tapping the tip does not dismiss it
        tvRankTip.setOnClickListener { }

        // Give the narrower of the transfer / gift record buttons the width of the wider one
        val constraintSet = ConstraintSet()
        // Measures each button's text width with that view's own paint. Padding and the current
        // layout width are ignored.
        val tm = tvTransfer.paint.measureText(tvTransfer.text.toString())
        val gm = tvGiftRecord.paint.measureText(tvGiftRecord.text.toString())
        if (tm != gm) {
            constraintSet.clone(memberWindowView)
            // The wider label becomes the anchor. Example: tm = 120 and gm = 90 gives target =
            // gift record and anchor = transfer. If the widths are equal, the layout is left
            // unchanged.
            val (target, anchor) = if (tm > gm) Pair(R.id.sm_tv_gift_record, R.id.sm_tv_transfer) else Pair(R.id.sm_tv_transfer, R.id.sm_tv_gift_record)
            constraintSet.connect(target, ConstraintSet.START, anchor, ConstraintSet.START)
            constraintSet.connect(target, ConstraintSet.END, anchor, ConstraintSet.END)
            // A width of 0 means match-constraint. With start and end tied to the anchor's edges
            // and both margins at 0, the target spans exactly the anchor's width.
            constraintSet.constrainWidth(target, 0)
            constraintSet.setMargin(target, ConstraintSet.START, 0)
            constraintSet.setMargin(target, ConstraintSet.END, 0)
            constraintSet.applyTo(memberWindowView)
        }
    }


    fun updateView() {
    }

    fun updateIcon(selectHead: SelectHeadDialog.HeadIcon) {
        // The default head drawable is shown both while the image loads and when iconUrl is null.
        val icon = R.drawable.sm_icon_head_15
        val requestOptions = RequestOptions().apply {
            placeholder(icon) // 佔位圖,即未加载出圖片前顯示的圖片
            fallback(icon) // 当 url 为空的時候顯示的圖片
            priority(Priority.IMMEDIATE) // 优先级
            diskCacheStrategy(DiskCacheStrategy.NONE) // 緩存策略（这里設定不緩存）
        }
        // Binding the request to imgIcon lets Glide replace any earlier load still pending on that
        // view. Because disk caching is off, each call fetches the image again.
        Glide.with(imgIcon).load(selectHead.iconUrl).apply(requestOptions).into(imgIcon)
    }

    fun updateAccountLevel(level: Int) {
        // Falls back to the level-1 icon when the level has no icon mapping. The text still comes
        // from getSMAccountLevelStr with the original level.
        val icon = getSMAccountLevelIcon(level) ?: R.drawable.sm_icon_level1_v3
        imgLevel.setImageResource(icon)
        tvLevel.text = getSMAccountLevelStr(level)
    }

    /**
     * Rebuilds both rank badges from the tag strings in SmCache.getUT(). For example, "dbm_2" sets
     * the month badge to getRankDrawable("2") and stores "2" for the tip. A tag is used only if
     * getRankDrawable returns a drawable. If several tags match, the last one wins.
     */
    fun updateUT() {
        var monthRank: Int? = null
        var monthRankStr: String? = null

        var weekRank: Int? = null
        var weekRankStr: String? = null

        SmCache.getUT().forEach { item ->
            when {
                // Month-rank tags. The text after the prefix is both the lookup key for the
                // drawable and the rank shown in the tip.
                item.startsWith("dbm_") -> {
                    item.replace("dbm_", "").apply {
                        getRankDrawable(this)?.let {
                            monthRank = it
                            monthRankStr = this
                        }
                    }
                }

                // Week-rank tags, handled exactly like month tags. Any other tag is ignored.
                item.startsWith("dbw_") -> {
                    item.replace("dbw_", "").apply {
                        getRankDrawable(this)?.let {
                            weekRank = it
                            weekRankStr = this
                        }
                    }
                }
            }
        }
        // With no usable month tag the badge is GONE, so it takes no space. The ?: 0 fallback is
        // never reached, because null is handled in the branch above.
        imgMonthRank.apply {
            if (monthRank == null || monthRankStr == null) {
                visibility = View.GONE
            } else {
                setImageResource(monthRank ?: 0)
                visibility = View.VISIBLE
                // Ranks "1" to "3" have their own strings. Any other rank is put into the generic
                // format, so "7" fills sm_rank_month_other with "7".
                setOnClickListener {
                    monthRankStr?.let { rank ->
                        showRankTip(
                            when (rank) {
                                "1" -> imgMonthRank.context.getString(R.string.sm_rank_month_one)
                                "2" -> imgMonthRank.context.getString(R.string.sm_rank_month_two)
                                "3" -> imgMonthRank.context.getString(R.string.sm_rank_month_three)
                                else -> String.format(
                                    imgMonthRank.context.getString(R.string.sm_rank_month_other),
                                    rank
                                )
                            }, imgMonthRank)
                    }
                }
            }
        }

        // Same rules as the month badge, using the week strings.
        imgWeekRank.apply {
            if (weekRank == null || weekRankStr == null) {
                visibility = View.GONE
            } else {
                setImageResource(weekRank ?: 0)
                visibility = View.VISIBLE
                setOnClickListener {
                    weekRankStr?.let { rank ->
                        showRankTip(
                            when (rank) {
                                "1" -> imgWeekRank.context.getString(R.string.sm_rank_week_one)
                                "2" -> imgWeekRank.context.getString(R.string.sm_rank_week_two)
                                "3" -> imgWeekRank.context.getString(R.string.sm_rank_week_three)
                                else -> String.format(
                                    imgWeekRank.context.getString(R.string.sm_rank_week_other),
                                    rank
                                )
                            }, imgWeekRank)
                    }
                }
            }
        }
    }

    /**
     * Cancelling first clears any pending fade. Its cancel listener sets the tip to GONE, which is
     * why visibility is restored afterwards through the ConstraintSet.
     */
    private fun showRankTip(tip: String, targetView: View) {
        rankTipDismissAni.cancel()
        tvRankTip.text = tip

        // Resets alpha to 1 because an earlier fade may have left the tip partly or fully
        // transparent. It also aligns the tip's start edge with the tapped badge.
        ConstraintSet().apply {
            clone(memberWindowView)
            setAlpha(tvRankTip.id, 1f)
            connect(tvRankTip.id, ConstraintSet.START, targetView.id, ConstraintSet.START)
            setVisibility(tvRankTip.id, View.VISIBLE)
            applyTo(memberWindowView)
        }
        // Restarts the countdown: 2000 ms of full visibility, then the fade.
        rankTipDismissAni.start()
    }

    /**
     * Hides the tip immediately. The cancel listener also sets GONE, and setting it again here is
     * harmless.
     */
    private fun dismissRankTip() {
        rankTipDismissAni.cancel()
        tvRankTip.visibility = View.GONE
    }

    /**
     * Reads the cached amount for the coin type and formats it with Constant.decimalFormat.
     * SmPoint goes to the balance label and FreePoint to the point label. Any other type is
     * fetched and formatted but not shown.
     */
    fun updateBalance(coinType: CoinType) {
        SmCache.getDepositPoint(coinType).run { Constant.decimalFormat(this) }.let {
            when (coinType) {
                CoinType.SmPoint -> tvBalance?.text = it
                CoinType.FreePoint -> tvPoint?.text = it
                else -> {}
            }
        }
    }

    fun show(view: View) {
        // Acts as a toggle: when already showing, it dismisses and returns without refreshing or
        // reopening.
        if (isShowing) dismiss().also { return }
        // Clears a tip left from an earlier opening before the content is refreshed.
        dismissRankTip()
        // 更新ut
        updateUT()
        // smt, fpt 更新余额
        updateBalance(CoinType.SmPoint)
        updateBalance(CoinType.FreePoint)
        // 設定账号
        tvAccount.text =SmCache.accountInfo?.nickName ?:""
        // 设定会员等级svlevel
        updateAccountLevel(SmCache.accountInfo?.level ?: 1)

        // INVISIBLE rather than GONE keeps the label's space, so the card keeps the same size
        // whether free points are shown or not.
        tvPoint.visibility = if (SmCache.accountInfo?.showFreePoint == true) View.VISIBLE else View.INVISIBLE

        // Measures before showing so the offsets below can use the content's real size.
        contentView.measure(makeDropDownMeasureSpec(width), makeDropDownMeasureSpec(height))

        // Example: on a 1080 px wide screen, xOff = (1080 * 0.015).toInt() = 16.
        val xOff = (view.context.resources.displayMetrics.widthPixels * (1.5f / 100)).toInt()
        // showAsDropDown places the popup's top-left at the anchor's bottom-left plus these
        // offsets. This x puts the popup's right edge xOff pixels left of the anchor's right edge.
        // Example: anchor width 100 and popup width 300 give x = -300 + 100 - 16 = -216.
        val x = -contentView.measuredWidth + view.width - xOff
        // Moves up by the popup height plus the anchor height, so the card sits above the anchor
        // with its bottom 7dp above the anchor's top. Example: popup 200, anchor 40 and 7dp = 21
        // px give y = -261.
        val y = -contentView.measuredHeight - view.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).toInt()

        showAsDropDown(view, x, y)
    }

    /**
     * Turns a PopupWindow width or height into a measure spec. WRAP_CONTENT becomes UNSPECIFIED,
     * so the content takes its natural size. Any other value is used as an EXACTLY size.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode = if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.UNSPECIFIED
        } else {
            View.MeasureSpec.EXACTLY
        }

        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }


    /**
     * Implemented by the caller. Each button handler here dismisses the popup before calling one
     * of these methods.
     */
    interface OnWindowClickListener {
        fun onGiftRecord() // 礼物赠送纪录
        fun onTvRecord() // 下注纪录
        fun onEditIcon() // 修改头像
        fun onTransfer() // 转点
        fun onPointRecord() // 点数记录
        fun onGetPoint() //领取点数
    }
}
