package net.ku.sm.activity.view.sport

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.gift.giftJson
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.updateReferenceIds
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class SportRoomView : ConstraintLayout, KeyboardHeightObserver, TouchBgContract, ViewDataChange {

    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr,
    )

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    var viewListener: ViewContract? = null

    private var currentChatViewIsShowingInput = false

    private var isSetDefaultEnd = false
    private var firstRoomResp: FirstRoomResp? = null
    private var wsData: WsData.RoomDataItem? = null

    private var isBeautyRoom = false

    private val viewPagerList = mutableListOf<SwipeViewPagerContentLayout>()
    private val quickMsgAdapter: QuickMsgAdapter
    protected val roomChatView: RoomChatView
    private var isQuitFromHot = false

    /**
     * Rebuilds the room UI from the cached firstRoomResp. It does nothing while that response or
     * its data is null. isSetDefaultEnd is set only after a full pass.
     */
    protected fun updateView(isReconnect: Boolean, fromMaintain: Boolean = false) {
        firstRoomResp?.data?.also { data ->

            isBeautyRoom(data)
            // The size is recorded before the rank page is added or removed. The pager adapter is
            // then rebuilt only when the page count actually changed.
            val oldSize = viewPagerList.size

            if (!data.preview.isNullOrEmpty()) {
                // Backslashes are turned into forward slashes so the path can be used in an image
                // URL. For example, "a\b.png" becomes "a/b.png".
                val previewImgUrl = data.preview.replace("\\", "/")

                Glide.with(ivRoomHead).load(ImgHostUrl(previewImgUrl)).into(ivRoomHead)

                groupRoomVertical.updateReferenceIds(
                    true,
                    ivRoomHead.id,
                    clRoomRank.id,
                )

                roomPlayerControl.showHeader(
                    isVisible = true,
                    headerIconUrl = previewImgUrl
                )

                // The rank page is added at most once, so repeated updates never create duplicate
                // RoomRankView pages. A null liveId becomes 0.
                if (viewPagerList.firstOrNull { it is RoomRankView } == null) {
                    viewPagerList.add(RoomRankView(data.liveId ?: 0, context))
                }
            } else {
                groupRoomVertical.updateReferenceIds(
                    false,
                    ivRoomHead.id,
                    clRoomRank.id,
                )

                ivRoomHead.visibility = View.GONE
                clRoomRank.visibility = View.GONE
                roomPlayerControl.showHeader(isVisible = false, headerIconUrl = "")
                viewPagerList.firstOrNull { it is RoomRankView }?.also {
                    viewPagerList.remove(it)
                }
            }

            if (oldSize != viewPagerList.size) {
                roomBottomViewPager.setAdapter(SwipeViewPagerAdapter(viewPagerList))
            }

            sportRHallView.bindRoomId(data.mode, data.schId)
            beautyRHallView.bindRoomId(data.mode, data.schId)
            roomChatView.showOrHideBtnGift(
                isShow = isBeautyRoom && SmCache.checkToShowGift()
            )
            updateAllowDonate()

            data.schT?.also { scheduleTitle ->
                updateRoomName(scheduleTitle = scheduleTitle)
                roomPlayerControl.tvAudience.text = getAudienceStr(people = data.people)
            }

            logger.debug("updateView isLive: ${data.isLive}, ${firstRoomResp?.isLive}")
            roomChatView.setTalkEnabledAndHint()

            // sw is used only when it has exactly two entries. Index 1 holds the MC list, and any
            // other size is handled like a missing switch.
            val sw = data.sw?.takeIf { it.size == 2 }

            if (sw != null) {
                val mcList = sw[1]

                // The MC list and the beauty-room channel switch appear only when there are at
                // least two MCs. With zero or one MC, both are hidden.
                if (mcList.count() > 1) {
                    sportMCListAdapter.update(list = mcList, schId = data.schId)
                    if (isBeautyRoom) roomPlayerControl.showChannelSwitch(true)
                } else {
                    groupMcList.visibility = View.GONE
                    roomPlayerControl.showChannelSwitch(false)
                }

                // A preview image marks the "on" switch as selected. That button loses its touch
                // effect and gets the highlight colour, while the "off" button stays pressable.
                // Without a preview, the two roles are reversed.
                if (!data.preview.isNullOrEmpty()) {
                    ivRoomMcSwitchOnBg.setOnTouchListener(null)
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOn.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_y_highlight)
                    tvRoomMcSwitchOn.setTextColor(ContextCompat.getColor(context, R.color.sm_color_e5ac39))

                    ivRoomMcSwitchOffBg.addTouchAlphaEffect(
                        targetViews = listOf(ivRoomMcSwitchOffBg, ivRoomMcSwitchOff, tvRoomMcSwitchOff),
                        alphaStart = 1F, alphaEnd = 0.75F,
                    )
                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOff.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_n)
                    tvRoomMcSwitchOff.setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))
                } else {
                    ivRoomMcSwitchOnBg.addTouchAlphaEffect(
                        targetViews = listOf(ivRoomMcSwitchOnBg, ivRoomMcSwitchOn, tvRoomMcSwitchOn),
                        alphaStart = 1F, alphaEnd = 0.75F,
                    )
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOn.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_y)
                    tvRoomMcSwitchOn.setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))

                    ivRoomMcSwitchOffBg.setOnTouchListener(null)
                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOff.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_n_highlight)
                    tvRoomMcSwitchOff.setTextColor(ContextCompat.getColor(context, R.color.sm_color_e5ac39))
                }

                // Refreshes the player controls when they are visible but the MC list is not. The
                // refresh passes false.
                if (roomPlayerControl.isVisible && !groupMcList.isVisible) showPlayerControlers(false)
            }

            if (sw == null) {
                groupRoomSwitch.visibility = View.GONE
                roomPlayerControl.showChannelSwitch(false)
                groupMcList.visibility = View.GONE
                if (roomPlayerControl.isVisible) showPlayerControlers()
            }

            // The toggle states are the inverse of the cached flags. A checked volume toggle means
            // not muted, and a checked gift toggle means gift animation is off.
            roomPlayerControl.tbVolume.isChecked = !SmCache.volumeIsMute.get()
            roomPlayerControl.tbBlockGift.isChecked = !SmCache.giftAnimationEnalbe.get()
            checkShowOrHideGiftMsg()

            // After a reconnect, an open gift panel is refreshed by showing it again with no
            // argument.
            if (isReconnect && groupGift.isVisible == true) {
                showGiftView(null)
            }

            isSetDefaultEnd = true
        }
    }

    /**
     * Registering here pairs with the removal in onDetachedFromWindow, so the keyboard provider
     * only calls back while this view is attached. The context is only used when it is a
     * LiveActivity.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LiveActivity)?.keyboardHeightProvider?.setKeyboardHeightObserver(this)
    }

    // detach 时呼叫
    override fun onDetachedFromWindow() {
        // Drops the cached FirstRoomResp for this schedule so a later entry loads fresh data. With
        // no wsData the key falls back to 0.
        SmCache.put(FirstRoomResp::class.java, wsData?.schId ?: 0, null)
        // When leaving because of a quit from hot, the stream and the keyboard observer are both
        // left in place. Every other detach stops playback and unregisters the observer.
        if (!isQuitFromHot) {
            stopStream()
            (context as? LiveActivity)?.keyboardHeightProvider?.removeKeyboardHeightObserver(this)
        }
        // The room is left only when the listener does not report that a room view is current. A
        // null listener counts as not current, so leaveRoom runs in that case too.
        if (viewListener?.currentViewIsRoom() != true) {
            leaveRoom()
        }
        closeAll()
        giftJson.clear()
        dmkRoom?.release()
        viewListener?.cleanSystemUiVisibilityChangeListener()
        // The parent detach runs last, after all the room state above has been released.
        super.onDetachedFromWindow()
    }

    private fun resetJerseyVisible(targetOrientation: Int) {
        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            jerseyColorsViewA.visibility = View.GONE
            jerseyColorsViewB.visibility = View.GONE
        } else {
            jerseyColorsViewA.visibility = View.VISIBLE
            jerseyColorsViewB.visibility = View.VISIBLE
        }
    }

    /**
     * 重新设置按钮view的位置
     * targetOrientation -> 目标旋转朝向
     */
    @SuppressLint("RestrictedApi")
    fun resetChatRoomViewAllConstraints(targetOrientation: Int, fromMaintain: Boolean) {
        // Builds a ConstraintSet from the current layout, adjusts it for the target orientation,
        // and applies it in one step.
        logger.debug("resetChatRoomViewAllConstraints, targetOrientation: $targetOrientation")
        val tempCs = ConstraintSet()
        val rootView = this
        tempCs.clone(rootView)

        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            tempCs.connect(
                R.id.sm_room_bottom_view_pager, ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP
            )
            // Clearing the START side leaves the chat pager attached at the top.
            // resetChatViewWidth later decides its width and whether START is reconnected.
            tempCs.clear(R.id.sm_room_bottom_view_pager, ConstraintSet.START)

            // A rotation coming from maintenance keeps the chat pager's visibility as it is.
            // Otherwise the pager is hidden in landscape.
            if (!fromMaintain) tempCs.setVisibility(R.id.sm_room_bottom_view_pager, View.GONE)
            tempCs.setVisibility(R.id.sm_room_input_bar_space, View.GONE)

            // In landscape the player ends where the chat pager starts, so a wider chat column
            // narrows the player.
            tempCs.connect(
                R.id.sm_fl_show_room_player, ConstraintSet.END, R.id.sm_room_bottom_view_pager, ConstraintSet.START
            )

            tempCs.connect(
                R.id.sm_rv_quick_msg, ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM
            )
            tempCs.constrainWidth(
                R.id.sm_lav_gift_msg_av,
                getGiftAnimationSize(targetOrientation)
            )
            val marginPercent = getGiftMsgMarginBottomPercent(targetOrientation)
            // A bias of 1 minus the margin fraction places the block that far up from the bottom.
            // For example, a 0.2 margin gives a bias of 0.8.
            tempCs.setVerticalBias(
                R.id.sm_gift_msg_bottom_block,
                1 - marginPercent
            )

            tempCs.connect(R.id.sm_gift_msg, ConstraintSet.BOTTOM, R.id.sm_gift_msg_bottom_block, ConstraintSet.TOP)

            tempCs.constrainHeight(
                R.id.sm_iv_show_room_mc_switch_on_bg,
                resources.getDimensionPixelSize(R.dimen.sm_show_room_switch_bg_fullscreen_height)
            )
            tempCs.setDimensionRatio(R.id.sm_iv_show_room_mc_switch_on, "1:0.45")
            tvRoomMcSwitchOn.textSize = 17F

            tempCs.constrainHeight(
                R.id.sm_iv_show_room_mc_switch_off_bg,
                resources.getDimensionPixelSize(R.dimen.sm_show_room_switch_bg_fullscreen_height)
            )
            tempCs.setDimensionRatio(R.id.sm_iv_show_room_mc_switch_off, "1:0.45")
            tvRoomMcSwitchOff.textSize = 17F

            tempCs.constrainHeight(R.id.sm_space_block_margin, ConstraintLayout.LayoutParams.WRAP_CONTENT)

            tempCs.connect(
                R.id.sm_chat_clear_tip,
                ConstraintSet.TOP,
                ConstraintLayout.LayoutParams.PARENT_ID,
                ConstraintSet.TOP
            )
            tempCs.connect(
                R.id.sm_chat_clear_tip,
                ConstraintSet.BOTTOM,
                ConstraintLayout.LayoutParams.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            tempCs.constrainMaxHeight(
                R.id.sm_rv_mc_list,
                context.resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_max_height_landscape)
            )

            tempCs.constrainMinWidth(
                R.id.sm_rv_mc_list,
                context.resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_width_full_screen)
            )

            sportMCListAdapter.switchFullScreenMode(isFullScreenMode = true)
        } else {
            // 如果沒顯示，不處理
            if (!clRoomChat.isSelected) {
                // In portrait nothing is changed while the chat tab is not selected, and
                // resetChatViewWidth is skipped as well.
                return
            }

            tempCs.connect(
                R.id.sm_room_bottom_view_pager, ConstraintSet.TOP, R.id.sm_selectBar, ConstraintSet.BOTTOM
            )
            tempCs.connect(
                R.id.sm_room_bottom_view_pager, ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START
            )
            tempCs.setVisibility(R.id.sm_room_bottom_view_pager, View.VISIBLE)
            tempCs.setVisibility(R.id.sm_room_input_bar_space, View.VISIBLE)

            tempCs.connect(
                R.id.sm_fl_show_room_player, ConstraintSet.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.END
            )

            tempCs.connect(R.id.sm_rv_quick_msg, ConstraintSet.BOTTOM, R.id.sm_room_input_bar_space, ConstraintSet.TOP)
            tempCs.constrainWidth(
                R.id.sm_lav_gift_msg_av,
                getGiftAnimationSize(targetOrientation)
            )
            tempCs.setVerticalBias(
                R.id.sm_gift_msg_bottom_block,
                1 - getGiftMsgMarginBottomPercent(targetOrientation)
            )

            tempCs.connect(R.id.sm_gift_msg, ConstraintSet.BOTTOM, R.id.sm_gift_msg_bottom_barrier, ConstraintSet.TOP)

            val inputBar = roomChatView.roomInputBar
            // The input bar's tag is true when input is open. In that case the emoji panel is
            // shown again, and quick messages are shown only if the adapter has items.
            if (inputBar.inputSendBg.tag == true) {
                inputBar.showOrHideEmoji(true)
                inputBar.showOrHideQuickMsg(quickMsgAdapter.itemCount > 0)
            }

            tempCs.constrainHeight(
                R.id.sm_iv_show_room_mc_switch_on_bg,
                resources.getDimensionPixelSize(R.dimen.sm_show_room_switch_bg_height)
            )
            tempCs.setDimensionRatio(R.id.sm_iv_show_room_mc_switch_on, "1:0.35")
            tvRoomMcSwitchOn.textSize = 15F

            tempCs.constrainHeight(
                R.id.sm_iv_show_room_mc_switch_off_bg,
                resources.getDimensionPixelSize(R.dimen.sm_show_room_switch_bg_height)
            )
            tempCs.setDimensionRatio(R.id.sm_iv_show_room_mc_switch_off, "1:0.35")
            tvRoomMcSwitchOff.textSize = 15F

            tempCs.constrainHeight(
                R.id.sm_space_block_margin,
                context.resources.getDimensionPixelSize(R.dimen.sm_show_room_block_msg_margin)
            )

            tempCs.connect(
                R.id.sm_chat_clear_tip, ConstraintSet.TOP, R.id.sm_room_bottom_view_pager, ConstraintSet.TOP
            )
            tempCs.connect(
                R.id.sm_chat_clear_tip, ConstraintSet.BOTTOM, R.id.sm_room_bottom_view_pager, ConstraintSet.BOTTOM
            )

            tempCs.constrainMaxHeight(
                R.id.sm_rv_mc_list,
                context.resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_max_height)
            )

            tempCs.constrainMinWidth(
                R.id.sm_rv_mc_list,
                context.resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_width)
            )

            sportMCListAdapter.switchFullScreenMode(isFullScreenMode = false)
        }

        tempCs.applyTo(rootView)
        // Called after applyTo so the width pass clones the constraints that were just applied. It
        // always resets to the state with no input shown.
        resetChatViewWidth(targetOrientation, false)
    }

    /**
     * Sets the chat pager width. It is applied as a separate ConstraintSet pass, so it must run
     * after any full constraint reset.
     */
    fun resetChatViewWidth(targetOrientation: Int, showInputs: Boolean = false) {
        currentChatViewIsShowingInput = showInputs
        val tempCs = ConstraintSet()
        val rootView = this
        tempCs.clone(rootView)

        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // While input is shown in landscape, the player frame is disabled so taps go to the
            // chat panel.
            flRoomPlayer.isEnabled = !showInputs

            // Chat
            tempCs.clear(R.id.sm_room_bottom_view_pager, ConstraintSet.START)
            // With input shown in landscape, the chat stretches from the center guideline to the
            // end of the screen. Otherwise it has a fixed width of 240dp. That value uses the
            // system display metrics, so on a density of 3 it comes to 720px.
            val landscapeChatWidth = if (showInputs) {
                ConstraintSet.MATCH_CONSTRAINT
            } else {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    240F,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }

            if (showInputs) tempCs.connect(
                R.id.sm_room_bottom_view_pager, ConstraintSet.START, R.id.sm_gl_show_room_landscape_center_line, ConstraintSet.START
            )

            tempCs.constrainWidth(R.id.sm_room_bottom_view_pager, landscapeChatWidth)

        } else {
            flRoomPlayer.isEnabled = true
            // In portrait the chat width always matches its constraints, whatever showInputs is.
            tempCs.constrainWidth(R.id.sm_room_bottom_view_pager, ConstraintSet.MATCH_CONSTRAINT)
        }

        tempCs.applyTo(rootView)
    }
}
