/*
 * A custom ConstraintLayout that inflates the room player's control overlay, binds its child views
 * and forwards user taps to an OnRoomPlayerControlListener. Each constructor inflates the layout
 * into this view and then calls findViews. setEvent must be called before the controls report
 * anything: it stores mListener and wires every button. Toggling full screen runs through
 * updateScreenStatus, which scales and shifts the bottom controls. resetScreenMode and the chat
 * toggle change which views are visible, then schedule a delayed pass that recomputes the maximum
 * widths of the title texts.
 */
package net.ku.sm.activity.view.room

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Space
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.sport.JerseyColorsView
import net.ku.sm.ui.MxImageView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.scale
import net.ku.sm.util.extensions.updateReferenceIds
import net.ku.sm.util.glide.ImgHostUrl

class RoomPlayerControlView : ConstraintLayout {
    private lateinit var ivPlayerTopControlBg: AppCompatImageView
    private lateinit var ivHead: MxImageView
    lateinit var tvFullScreenTitle: TextView
        private set
    private lateinit var ivAudience: AppCompatImageView
    lateinit var tvAudience: TextView
        private set
    private lateinit var roomPlayerControlTitleGroup: Group
    lateinit var ivPlayerBottomControlBg: AppCompatImageView
        private set
    private lateinit var playerControlRFlow: Flow
    private lateinit var volumeBg: Space
    lateinit var tbVolume: ToggleButton
        private set
    private lateinit var ivChannelRefresh: AppCompatImageView
    private lateinit var tvChannelTitle: TextView
    lateinit var ivChannelSwitch: AppCompatImageView
        private set
    private lateinit var ivBulletScreen: AppCompatImageView
    private lateinit var blockGiftBg: Space
    lateinit var tbBlockGift: ToggleButton
        private set
    private lateinit var chatroomBg: Space
    lateinit var tbChatroom: ToggleButton
        private set
    /**
     * Public read access lets callers reach the full-screen tap area; only this class reassigns
     * it.
     */
    lateinit var fullScreenBg: Space
        private set
    lateinit var tbFullScreen: ToggleButton
        private set
    lateinit var jerseyColorsViewA: JerseyColorsView
        private set
    lateinit var jerseyColorsViewB: JerseyColorsView
        private set
    private lateinit var clTitle: ConstraintLayout
    lateinit var tvFullScreenTitleTeamA: TextView
        private set
    lateinit var tvFullScreenTitleTeamB: TextView
        private set
    /**
     * Translations restored when full screen is checked; both start at 0 and no code in this class
     * assigns them again.
     */
    private var originTranslationX = 0f
    private var originTranslationY = 0f
    /**
     * A ratio of 1 means no scaling; it is the scale used while the full-screen toggle is checked.
     */
    private val originScaleRatio = 1f
    private val fullScreenScaleRatio = 1.5f
    /**
     * Applied only to tbVolume while unchecked; for example, a 10px margin dimension gives a 12px
     * horizontal shift.
     */
    private val fullScreenTranslationX = resources.getDimension(R.dimen.sm_show_room_player_control_margin_vertical) * 1.2f
    /**
     * Works out to minus one eighth of the bottom background height, because (1.5 - 1) / 4 =
     * 0.125; an 80px height gives -10px, moving the items up.
     */
    private val fullScreenTranslationY = -resources.getDimension(R.dimen.sm_show_room_player_bottom_control_bg_height) * (fullScreenScaleRatio - originScaleRatio) / 4
    /**
     * Null until setEvent runs, so before that updateScreenStatus changes scale and translation
     * without notifying anyone.
     */
    private var mListener: OnRoomPlayerControlListener? = null

    /**
     * The layout has to be inflated before findViews, because the lookups only find children that
     * are already attached to this view.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.sm_layout_room_player_control, this)
        findViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.sm_layout_room_player_control, this)
        findViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.sm_layout_room_player_control, this)
        findViews()
    }

    /**
     * Binds each lateinit field to its child by id; no other method may touch these fields before
     * this runs.
     */
    private fun findViews() {
        ivPlayerTopControlBg = findViewById(R.id.sm_iv_player_top_control_bg)
        ivHead = findViewById(R.id.sm_iv_head)
        tvFullScreenTitle = findViewById(R.id.sm_tv_full_screen_title)
        ivAudience = findViewById(R.id.sm_iv_audience)
        tvAudience = findViewById(R.id.sm_tv_audience)
        roomPlayerControlTitleGroup = findViewById(R.id.sm_room_player_control_title_group)
        ivPlayerBottomControlBg = findViewById(R.id.sm_iv_player_bottom_control_bg)
        playerControlRFlow = findViewById(R.id.sm_player_control_r_flow)
        volumeBg = findViewById(R.id.sm_volume_bg)
        tbVolume = findViewById(R.id.sm_tb_volume)
        ivChannelRefresh = findViewById(R.id.sm_iv_channel_refresh)
        tvChannelTitle = findViewById(R.id.sm_tv_channel_title)
        ivChannelSwitch = findViewById(R.id.sm_iv_channel_switch)
        ivBulletScreen = findViewById(R.id.sm_iv_bullet_screen)
        blockGiftBg = findViewById(R.id.sm_block_gift_bg)
        tbBlockGift = findViewById(R.id.sm_tb_block_gift)
        chatroomBg = findViewById(R.id.sm_chatroom_bg)
        tbChatroom = findViewById(R.id.sm_tb_chatroom)
        fullScreenBg = findViewById(R.id.sm_full_screen_bg)
        tbFullScreen = findViewById(R.id.sm_tb_full_screen)
        jerseyColorsViewA = findViewById(R.id.sm_jv_a)
        jerseyColorsViewB = findViewById(R.id.sm_jv_b)
        clTitle = findViewById(R.id.sm_cl_title)
        tvFullScreenTitleTeamA = findViewById(R.id.sm_tv_full_screen_title_team_a)
        tvFullScreenTitleTeamB = findViewById(R.id.sm_tv_full_screen_title_team_b)
    }

    /**
     * The 50ms postDelayed lets layout finish first, so the measured widths of ivHead,
     * ivPlayerTopControlBg and tvFullScreenTitle are current. The jersey widths, by contrast, come
     * from the cloned ConstraintSet. Example: width 1000, jersey widths 40 with gap 9, head 60
     * plus margin 10, padding 24: total = 1000 - 49 - 49 - 70 - 24 = 808; a 200px title gives (808
     * - 200 - 18) / 2 = 295 per team.
     */
    fun resetConstrainTitleMaxWidth() {
        // 間距 = gap * 2
        // padding = sm_sport_room_full_screen_title_margin * 2
        // 總寬度 = ParentWidth - ImgWidthA - ImgWidthB - ImgWidthHead - padding
        // 平均寬度 = (總寬度 - TitleNameWidth - 間距) / 2
        // 賽事名稱, 不設定 min, 設定 max = 總寬度
        // 隊伍名稱, 不設定 min, 設定 max = 平均寬度
        postDelayed({
            val set = ConstraintSet()
            set.clone(clTitle)
            // One pixel is added to the dimension, and the result is counted once after each
            // visible jersey view and twice between the title and the team names.
            val gap = resources.getDimensionPixelSize(R.dimen.sm_sport_room_full_screen_jersey_flow_gap) + 1
            // A jersey view that is not VISIBLE, including GONE in portrait, takes up no space.
            val imgWidthA = if (jerseyColorsViewA.visibility == VISIBLE) set.getWidth(R.id.sm_jv_a) + gap else 0
            val imgWidthB = if (jerseyColorsViewB.visibility == VISIBLE) set.getWidth(R.id.sm_jv_b) + gap else 0
            val paddingHead = resources.getDimensionPixelSize(R.dimen.sm_show_room_beauty_img_margin_start)
            val imgWidthHead = if (ivHead.visibility == VISIBLE) ivHead.width + paddingHead else 0
            val padding = resources.getDimensionPixelSize(R.dimen.sm_sport_room_full_screen_title_margin) * 2
            val totalMaxWidth = ivPlayerTopControlBg.width - imgWidthA - imgWidthB - imgWidthHead - padding
            val titleNameWidth = tvFullScreenTitle.width
            // Integer division rounds down; a negative total leaves negative maximum widths.
            val teamMaxWidth = (totalMaxWidth - titleNameWidth - gap * 2) / 2

            set.constrainMaxWidth(R.id.sm_tv_full_screen_title, totalMaxWidth)
            set.constrainMaxWidth(R.id.sm_tv_full_screen_title_team_a, teamMaxWidth)
            set.constrainMaxWidth(R.id.sm_tv_full_screen_title_team_b, teamMaxWidth)
            // Writes the three maximum widths back into clTitle, together with every other
            // constraint that was cloned.
            set.applyTo(clTitle)
        }, 50)
    }

    /**
     * Each Space background only flips the checked state of its ToggleButton. The toggle's own
     * checked-change listener then sends the callback, so a tap on either the background or the
     * button notifies the listener once.
     */
    fun setEvent(listener: OnRoomPlayerControlListener) {
        mListener = listener
        ivPlayerBottomControlBg.setOnClickListener { listener.onFooterClick() }
        ivHead.addTouchAlphaEffect(touchAlpha = 0.6f)
        ivHead.setCustomClickListener(ClickType(RoomPlayerControlViewSetEventClosure2(listener)))

        fullScreenBg.addTouchAlphaEffect(tbFullScreen, 0.6f, 1f)
        // Setting isChecked fires the tbFullScreen listener below; nothing is notified from here
        // directly.
        fullScreenBg.setOnClickListener {
            tbFullScreen.isChecked = !tbFullScreen.isChecked
        }
        tbFullScreen.addTouchAlphaEffect(tbFullScreen, 0.6f, 1f)
        // Passes a value equal to the toggle's current state, so updateScreenStatus takes its
        // notify-and-apply branch.
        tbFullScreen.setOnCheckedChangeListener { _, isChecked ->
            SmApp.logger.debug("sm_tb_full_screen, isChecked: $isChecked")
            updateScreenStatus(isChecked)
        }

        fullScreenBg.visibility = VISIBLE

        chatroomBg.addTouchAlphaEffect(tbChatroom, 0.6f, 1f)
        chatroomBg.setOnClickListener {
            tbChatroom.isChecked = !tbChatroom.isChecked
        }
        tbChatroom.addTouchAlphaEffect(tbChatroom, 0.6f, 1f)
        // After notifying the listener, the title widths are recomputed.
        tbChatroom.setOnCheckedChangeListener { _, isChecked ->
            listener.chatRoomChange(isChecked)
            resetConstrainTitleMaxWidth()
        }

        volumeBg.addTouchAlphaEffect(tbVolume, 0.6f, 1f)
        volumeBg.setOnClickListener {
            tbVolume.isChecked = !tbVolume.isChecked
        }
        tbVolume.addTouchAlphaEffect(tbVolume, 0.6f, 1f)
        tbVolume.setOnCheckedChangeListener { _, isChecked ->
            listener.volumeChange(isChecked)
        }
        volumeBg.visibility = VISIBLE

        // The touch effect here is given both the refresh icon and the channel title.
        ivChannelRefresh.addTouchAlphaEffect(listOf(ivChannelRefresh, tvChannelTitle), 0.6f, 1f)
        ivChannelRefresh.setOnClickListener {
            listener.onChannelRefresh()
        }

        blockGiftBg.addTouchAlphaEffect(tbBlockGift, 0.6f, 1f)
        blockGiftBg.setOnClickListener {
            tbBlockGift.isChecked = !tbBlockGift.isChecked
        }
        tbBlockGift.addTouchAlphaEffect(tbBlockGift, 0.6f, 1f)
        tbBlockGift.setOnCheckedChangeListener { _, isChecked: Boolean ->
            listener.blockGift(isChecked)
        }
        ivChannelSwitch.addTouchAlphaEffect(ivChannelSwitch, 0.6f, 1f)
        ivChannelSwitch.setOnClickListener {
            listener.onChannelSwitch()
        }
        ivBulletScreen.addTouchAlphaEffect(ivBulletScreen, 0.6f, 1f)
        ivBulletScreen.setOnClickListener {
            listener.onBulletScreen()
        }
    }

    /**
     * Every bottom control and its background get the same ratio, so they grow or shrink together.
     */
    private fun scaleBottomControlItem(ratio: Float) {
        tbFullScreen.scale(ratio)
        ivChannelRefresh.scale(ratio)
        tvChannelTitle.scale(ratio)
        ivBulletScreen.scale(ratio)
        tbBlockGift.scale(ratio)
        tbChatroom.scale(ratio)
        tbVolume.scale(ratio)
        ivChannelSwitch.scale(ratio)

        ivPlayerBottomControlBg.scale(ratio)
    }

    /**
     * Only the volume toggle is shifted horizontally; the other items keep their X translation.
     */
    private fun translationXBottomControlItem(x: Float) {
        tbVolume.translationX = x
    }

    private fun translationYBottomControlItem(y: Float) {
        tbFullScreen.translationY = y
        ivChannelRefresh.translationY = y
        tvChannelTitle.translationY = y
        ivBulletScreen.translationY = y
        tbBlockGift.translationY = y
        tbChatroom.translationY = y
        tbVolume.translationY = y
        ivChannelSwitch.translationY = y
    }

    /**
     * Maps mode 0, 1 and 2 to an icon and a label string. Any other value leaves the current icon
     * as it is and returns null.
     */
    fun changeBulletMode(mode: Int): String? {
        return when (mode) {
            0 -> {
                ivBulletScreen.setImageResource(R.drawable.sm_svg_ic_btn_bullet_screen_half)
                context.resources.getString(R.string.sm_room_bullet_mode_half)
            }
            1 -> {
                ivBulletScreen.setImageResource(R.drawable.sm_svg_ic_btn_bullet_screen_hide)
                context.resources.getString(R.string.sm_room_bullet_mode_hide)
            }
            2 -> {
                ivBulletScreen.setImageResource(R.drawable.sm_svg_ic_btn_bullet_screen_full)
                context.resources.getString(R.string.sm_room_bullet_mode_full)
            }
            else -> null
        }
    }

    /**
     * A null id returns early, so the title keeps its previous text.
     */
    fun setChannelTitle(preferIDd: Int?) {
        tvChannelTitle.text = (preferIDd ?: return).toString()
    }

    /**
     * Beauty rooms show the block-gift controls; all other rooms hide them.
     */
    fun setBeautyRoom(isBeautyRoom: Boolean) {
        showBlockGift(isBeautyRoom)
    }

    /**
     * Landscape shows the title group, the chat toggle, the bullet button and both jersey views,
     * and spreads the right-side Flow. Any other orientation hides them and packs the Flow. The
     * width pass always runs afterwards, and it then sees the new jersey visibility.
     */
    fun resetScreenMode(targetOrientation: Int) {
        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomPlayerControlTitleGroup.visibility = VISIBLE

            chatroomBg.visibility = VISIBLE
            tbChatroom.visibility = VISIBLE

            ivBulletScreen.visibility = VISIBLE

            playerControlRFlow.setHorizontalStyle(Flow.CHAIN_SPREAD_INSIDE)
            jerseyColorsViewA.visibility = VISIBLE
            jerseyColorsViewB.visibility = VISIBLE
        } else {
            roomPlayerControlTitleGroup.visibility = GONE

            chatroomBg.visibility = GONE
            tbChatroom.visibility = GONE

            ivBulletScreen.visibility = GONE

            playerControlRFlow.setHorizontalStyle(Flow.CHAIN_PACKED)
            jerseyColorsViewA.visibility = GONE
            jerseyColorsViewB.visibility = GONE
        }
        resetConstrainTitleMaxWidth()
    }

    /**
     * VISIBLE when show is true, GONE otherwise.
     */
    fun showChannelSwitch(show: Boolean) {
        if (show) {
            ivChannelSwitch.visibility = VISIBLE
        } else {
            ivChannelSwitch.visibility = GONE
        }
    }

    fun showBlockGift(show: Boolean) {
        if (show) {
            blockGiftBg.visibility = VISIBLE
            tbBlockGift.visibility = VISIBLE
        } else {
            blockGiftBg.visibility = GONE
            tbBlockGift.visibility = GONE
        }
    }

    /**
     * When show is true, ivHead's id goes to updateReferenceIds with true and the image is loaded
     * through Glide from src wrapped in ImgHostUrl. When show is false, src is ignored, the call
     * passes false and ivHead is also set GONE directly.
     */
    fun showHeader(show: Boolean, src: String) {
        if (show) {
            roomPlayerControlTitleGroup.updateReferenceIds(true, ivHead.id)
            Glide.with(ivHead).load(ImgHostUrl(src)).into(ivHead)
        } else {
            roomPlayerControlTitleGroup.updateReferenceIds(false, ivHead.id)
            ivHead.visibility = GONE
        }
    }

    /**
     * If the requested state differs from the toggle, the method only sets isChecked. The
     * checked-change listener then calls back in with a matching value, so the work runs once, in
     * the else branch. Checked restores scale 1 and the origin translations. Unchecked applies
     * scale 1.5, the X shift on volume and the upward Y shift.
     */
    fun updateScreenStatus(isChecked: Boolean) {
        if (isChecked != tbFullScreen.isChecked) {
            tbFullScreen.isChecked = isChecked
        } else {
            mListener?.fullScreenChange(isChecked)
            if (isChecked) {
                scaleBottomControlItem(originScaleRatio)
                translationXBottomControlItem(originTranslationX)
                translationYBottomControlItem(originTranslationY)
            } else {
                scaleBottomControlItem(fullScreenScaleRatio)
                translationXBottomControlItem(fullScreenTranslationX)
                translationYBottomControlItem(fullScreenTranslationY)
            }
        }
    }

    /**
     * The last four callbacks have empty default bodies, so implementers may leave them out.
     */
    interface OnRoomPlayerControlListener {
        fun fullScreenChange(isChecked: Boolean)
        fun volumeChange(isChecked: Boolean)
        fun chatRoomChange(isChecked: Boolean)
        fun onChannelRefresh()
        fun onBulletScreen()
        fun onChannelSwitch() {}
        fun blockGift(isChecked: Boolean) {}
        fun onHeaderClick() {}
        fun onFooterClick() {}
    }
}
