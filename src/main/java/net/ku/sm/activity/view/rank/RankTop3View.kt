/*
 * A ConstraintLayout that shows one podium entry of a top-three ranking: an avatar in a decorated
 * gradient circle, a live or language badge or an account-level icon, a name and an amount.
 * initView is meant to be called once to offset the avatar sideways for rank 2 or 3. updateData
 * clears the badges and text, then refills them and re-derives the circle radius, decoration, view
 * size, scale and vertical offset from dimension resources chosen by rank. Any rank other than 1
 * to 3 leaves the circle styling, size, scale and position as they were.
 */
package net.ku.sm.activity.view.rank

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import java.math.BigDecimal
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.ui.MxDecorationCircleImageView
import net.ku.sm.ui.SMRankLiveView
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.getSMAccountLevelIcon
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.Constant
import net.ku.sm.value.LiveLang

/**
 * Suppresses the lint check for touch listeners, since setupTouchEffect installs one on imgRank
 * through touchChangeSetting.
 */
@SuppressLint("ClickableViewAccessibility")
class RankTop3View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These delegated view properties are bound to ids in sm_layout_rank_top_3, which init
     * inflates into this view.
     */
    private val clickBg by R.id.sm_click_bg.findView<Layer>()
    private val imgRank by R.id.sm_img_rank.findView<MxDecorationCircleImageView>()
    private val tvRankLive by R.id.sm_tv_rank_live.findView<SMRankLiveView>()
    private val imgRankLevel by R.id.sm_img_rank_level.findView<AppCompatImageView>()
    private val tvRankName by R.id.sm_tv_rank_name.findView<TextView>()
    private val tvRankAmount by R.id.sm_tv_rank_amount.findView<TextView>()

    init {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(context, R.layout.sm_layout_rank_top_3, this)
    }

    /**
     * Rank 2 gets an end margin of bgW and rank 3 a start margin; other ranks keep their margins.
     * Margins are only set here, never cleared, so a second call with another rank keeps the
     * earlier margin too.
     */
    fun initView(bgW: Int, rank: Int) {
        val layoutParams = imgRank.layoutParams as LayoutParams
        when(rank) {
            2 -> {
                layoutParams.marginEnd = bgW
            }
            3 -> {
                layoutParams.marginStart = bgW
            }
        }
        // Reassigning the params makes the margin change take effect through a new layout request.
        imgRank.layoutParams = layoutParams
    }

    /**
     * When data is null, the name and amount are blank, the default head icon is shown, the badges
     * stay hidden and the touch effect is removed, but both click listeners are still installed.
     */
    fun updateData(data: RankData?, isBeauty: Boolean, rank: Int, clickEvent: (() -> Unit)? = null) {
        // This colour is used only for the amount text.
        val primaryColor = if (isBeauty) { R.color.sm_color_ff6666 } else { R.color.sm_color_tone_third }

        setupCircleRadius(rank)

        // 设置 Decoration Config
        setupDecorationConfig(rank)

        setupLineGradientColorOfCircle(rank)
        setupImgRankViewSize(rank)
        setupScaleHeadImage(rank)
        setupAllPosition(rank)
        setupTouchEffect(data)

        // A non-empty preview has its backslashes turned into forward slashes, for example
        // "a\b.png" becomes "a/b.png". Null or "" gives null, which selects the default icon.
        val ftUrl = data?.preview.takeIf { it?.isNotEmpty() == true }?.replace("\\", "/")

        val defaultIcon = ContextCompat.getDrawable(context, R.drawable.sm_icon_head_15)

        // These views are reset on every call so that a badge or text from earlier data does not
        // remain when the new data lacks it.
        tvRankLive.isVisible = false
        imgRankLevel.isVisible = false
        tvRankName.text = ""
        tvRankAmount.text = ""

        if (ftUrl != null) {
            // The placeholder is shown while the image loads, and the fallback is shown if the
            // model resolves to null.
            Glide.with(context)
                .asBitmap()
                .load(ImgHostUrl(ftUrl))
                .placeholder(defaultIcon)
                .fallback(defaultIcon)
                .into(imgRank)
        } else {
            imgRank.setImageDrawable(defaultIcon)
        }

        data?.let {
            tvRankName.text = it.name
            // The beauty ranking shows meas unchanged; otherwise the amount is "$ " followed by
            // num formatted through Constant.decimalFormat.
            tvRankAmount.text = if (isBeauty) {
                it.meas
            } else {
                "$ " + Constant.decimalFormat(it.num)
            }
            tvRankAmount.setTextColor(ContextCompat.getColor(tvRankAmount.context, primaryColor))
        }

        if (isBeauty) {
            data?.let {
                when {
                    // Both branches use the same red background, so isPrivate changes only the
                    // label.
                    it.isPrivate -> {
                        tvRankLive.text = "18+"
                        tvRankLive.setBgColor(R.color.sm_color_ff0000)
                    }
                    else -> {
                        tvRankLive.text = "LIVE"
                        tvRankLive.setBgColor(R.color.sm_color_ff0000)
                    }
                }

                // The badge is visible only when live is true, whatever its label says.
                tvRankLive.isVisible = it.live

                // The language icon appears only when liveLang maps to an enum that has an icon;
                // otherwise it stays hidden from the reset above. The params are changed in place
                // so the icon becomes a square of sm_rank_top_3_level_size.
                LiveLang.getEnum(it.liveLang)?.icon?.let { imgRes ->
                    imgRankLevel.apply {
                        layoutParams.apply {
                            height = this@RankTop3View.resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_level_size)
                            width = height
                        }
                        setImageResource(imgRes)
                        isVisible = true
                    }
                }
            }
        } else {
            data?.let {
                // Outside the beauty ranking, the same image view shows the account-level icon
                // instead, sized the same way.
                getSMAccountLevelIcon(it.level)?.let { imageRes ->
                    imgRankLevel.apply {
                        layoutParams.apply {
                            height = this@RankTop3View.resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_level_size)
                            width = height
                        }
                        setImageResource(imageRes)
                        isVisible = true
                    }
                }
            }
        }

        // Listeners are replaced on each call. The avatar and the background layer both invoke the
        // same clickEvent, which may be null.
        imgRank.setCustomClickListener(
            ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    clickEvent?.invoke()
                }
            })
        )

        clickBg.setCustomClickListener(
            ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    clickEvent?.invoke()
                }
            })
        )
    }

    /**
     * With no data, the touch listener is removed and the brightness is reset to 0, so an avatar
     * left brightened by an earlier press does not stay lit.
     */
    private fun setupTouchEffect(data: RankData?) {
        if (data == null) {
            imgRank.setOnTouchListener(null)
            imgRank.setBrightness(0.0f)
            return
        }
        // Brightness goes up to 20 on touch down and back to 0 on touch up.
        imgRank.touchChangeSetting(
            touchDown = {
                imgRank.setBrightness(20.0f)
            },
            touchUp = {
                imgRank.setBrightness(0.0f)
            }
        )
    }

    /**
     * The avatar is moved down by the decoration height less 2dp. For example, a height of 30 px
     * and a density of 3 give 30 - 6 = 24. The 2dp uses the system display metrics, not this
     * view's resources.
     */
    private fun setupAllPosition(rank: Int) {
        getDecorationSize(rank)?.let {
            val bottomOffsetY = it.height.toFloat()
            val safeValue = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2F,
                Resources.getSystem().displayMetrics
            )
            imgRank.translationXYForCircleType(0f, bottomOffsetY - safeValue.toInt())
        }
    }

    /**
     * scale = diameter / (diameter + 2 × decoration height). For example, 81 / (81 + 2 × 20) = 81
     * / 121 ≈ 0.67. If the rank is not 1 to 3, the scale is left unchanged.
     */
    private fun setupScaleHeadImage(rank: Int) {
        val rankCircleDiameter = calculateAndGetRankCircleDiameter(rank)
        val headImageMinSize = calculateAndGetHeadImageMinSize(rank)
        if (rankCircleDiameter == null || headImageMinSize == null) { return }
        val scale = rankCircleDiameter.toFloat() / headImageMinSize.toFloat()
        imgRank.setScaleXY(scale, scale)
    }

    /**
     * The params are enlarged in place to leave room for the decoration on both sides of the
     * circle; the new size applies at the next layout pass.
     */
    private fun setupImgRankViewSize(rank: Int) {
        calculateAndGetHeadImageMinSize(rank)?.let {
            imgRank.layoutParams.width = it
            imgRank.layoutParams.height = it
        }
    }

    private fun setupCircleRadius(rank: Int) {
        getRankCircleRadius(rank)?.let {
            imgRank.setRadius(it)
        }
    }

    // 依名次設定圓框漸層色
    private fun setupLineGradientColorOfCircle(rank: Int) {
        // Each gradient has three stops: edge, a lighter middle, then the same edge colour again.
        val colorsRes = when(rank) {
            1 -> {
                arrayListOf(R.color.sm_color_efae00, R.color.sm_color_f4db00, R.color.sm_color_efae00)
            }
            2 -> {
                arrayListOf(R.color.sm_color_b3b3b4, R.color.sm_color_d7d7d8, R.color.sm_color_b3b3b4)
            }
            3 -> {
                arrayListOf(R.color.sm_color_a06953, R.color.sm_color_d29803, R.color.sm_color_a06953)
            }
            else -> null
        }
        if (colorsRes != null) {
            imgRank.setCircleGradientColor(colorsRes)
        }
    }

    // 動態更新圖標
    private fun setupDecorationConfig(rank: Int) {
        // For ranks other than 1 to 3, the early return below fires before any config is set, so
        // imgRank keeps its previous decoration.
        val decorationDegrees = when(rank) { 1, 2, 3 -> { resources.getInteger(R.integer.sm_rank_top_3_rank_icon_degrees) } else -> null }
        val decorationSize = getDecorationSize(rank)
        // 獲取 Drawable 資源 ID
        val drawableResId = when(rank) {
            1 -> R.drawable.sm_icon_rank01  // 第一名圖標
            2 -> R.drawable.sm_icon_rank02  // 第二名圖標
            3 -> R.drawable.sm_icon_rank03  // 第三名圖標
            else -> null
        } ?: return
        val drawable = ContextCompat.getDrawable(context, drawableResId) ?: return
        // A missing size falls back to 0, although ranks 1 to 3 always have a size.
        val decorationWidth = decorationSize?.width?.toFloat() ?: 0f
        val decorationHeight = decorationSize?.height?.toFloat() ?: 0f
        // This 2dp vertical offset is applied to the decoration inside the circle view.
        val translationY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, Resources.getSystem().displayMetrics)
        val rotationDegrees = decorationDegrees?.toFloat() ?: 0f
        val decorationConfig = MxDecorationCircleImageView.DecorationConfig(
            decoration = drawable,
            width = decorationWidth,
            height = decorationHeight,
            translationY = translationY,
            degrees = rotationDegrees
        )
        imgRank.setDecorationConfig(decorationConfig)
    }

    /**
     * diameter = ceil(2 × radius). The float goes through its string form into a BigDecimal, for
     * example 40.25 → 80.5 → 81.
     */
    private fun calculateAndGetRankCircleDiameter(rank: Int): Int? {
        val radius = getRankCircleRadius(rank) ?: return null
        val radiusBigDecimal = BigDecimal(radius.toString())
        val multiplyValue = BigDecimal.valueOf(2L)
        val result = radiusBigDecimal.multiply(multiplyValue)
        return Math.ceil(result.toDouble()).toInt()
    }

    /**
     * The circle diameter plus twice the decoration height, for example 81 + 2 × 20 = 121 px.
     */
    private fun calculateAndGetHeadImageMinSize(rank: Int): Int? {
        val rankCircleDiameter = calculateAndGetRankCircleDiameter(rank)
        val decorationSize = getDecorationSize(rank)
        if (rankCircleDiameter == null || decorationSize == null) { return null }
        return rankCircleDiameter + (decorationSize.height * 2)
    }

    /**
     * The radius comes from getDimension, in pixels as a float; ranks 2 and 3 share the same
     * dimension.
     */
    private fun getRankCircleRadius(rank: Int): Float? {
        val result = when(rank) {
            1 -> {
                resources.getDimension(R.dimen.sm_rank_top_3_1st_draw_circle_radius)
            }
            2 -> {
                resources.getDimension(R.dimen.sm_rank_top_3_2nd_and_3rd_draw_circle_radius)
            }
            3 -> {
                resources.getDimension(R.dimen.sm_rank_top_3_2nd_and_3rd_draw_circle_radius)
            }
            else -> null
        }
        return result
    }

    /**
     * getDimensionPixelSize converts to whole pixels; ranks 2 and 3 share one width and one
     * height.
     */
    private fun getDecorationSize(rank: Int): Size? {
        val result = when(rank) {
            1 -> {
                val width = resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_1st_decoration_width)
                val height = resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_1st_decoration_height)
                Size(width, height)
            }
            2 -> {
                val width = resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_2nd_and_3rd_decoration_width)
                val height = resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_2nd_and_3rd_decoration_height)
                Size(width, height)
            }
            3 -> {
                val width = resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_2nd_and_3rd_decoration_width)
                val height = resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_2nd_and_3rd_decoration_height)
                Size(width, height)
            }
            else -> null
        }
        return result
    }

}
