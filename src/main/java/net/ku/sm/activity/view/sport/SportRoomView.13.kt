package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.view.Surface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.talk.changeGiftViewTabByChat
import net.ku.sm.data.bean.Chat
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import org.slf4j.Logger

open class SportRoomView @JvmOverloads constructor(
    context: Context,
) : ConstraintLayout(context), KeyboardHeightObserver, TouchBgContract, ViewDataChange {

    private val logger: Logger

    // 紀錄 Key Board 目前高度
    private var currentKeyboardHeight = 0

    // 貼圖選單寬度
    private var stickMenuWidth = 0

    private val roomChatView: RoomChatView

    // 橫向全螢幕 快速交談最大高度 還有進場特效與貼圖選單的寬度
    private var quickMsgAndStickerViewHeight = 0

    private var viewListener: ViewContract? = null

    /**
     * 顯示交談相關的 View：表情貼圖、快速交談、送禮的 Layout
     *
     * @param showGiftView true: 顯示禮物, false: 不顯示禮物
     */
    private fun checkToShowInputList(
        showGiftView: Boolean,
        data: Chat?
    ) {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隱藏播放控制 Layout
            hidePlayerControlers()
        }

        // 準備要顯示的 ViewGroup
        val toShowView: View? = when {
            // The branches are checked in order: emoji first, then quick message, then gift. Only
            // one panel is set up per call, even if more than one flag is set.
            roomChatView.inputEmoji.isChecked -> {
                // 貼圖選單寬度尚未取得時，使用目前 View 的寬度
                if (stickMenuWidth == 0) stickMenuWidth = width
                stickerAdapter.updateStick(stickMenuWidth, stickerItemHeight)
                // 顯示 選表情 的 ViewGroup
                groupEmoji.apply {
                    visibility = View.VISIBLE
                }.also {
                    // 鍵盤開起表情訊息，可能已收到很多字，滾到訊息底部
                    roomChatView.chatScrollToBottom()
                    roomChatView.setInputEllipsize(true)
                    // 橫向顯示表情與貼圖介面
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        roomChatView.setInputToFullScreen(true)
                        // room chat view init anchor point
                        resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, true)

                        // Bottom ViewPager 距離螢幕底部 0
                        (roomBottomViewPager.layoutParams as LayoutParams).apply {
                            bottomMargin = 0
                        }
                        // The landscape sticker layout sits at the screen bottom with no keyboard
                        // gap, so the saved keyboard height is reset to 0 to match.
                        currentKeyboardHeight = 0

                        // init sticker list view
                        (stickerLine.layoutParams as LayoutParams).apply {
                            bottomToTop = LayoutParams.UNSET
                            bottomToBottom = LayoutParams.PARENT_ID
                            bottomMargin = quickMsgAndStickerViewHeight
                        }

                        (rvStickerMenu.layoutParams as LayoutParams).apply {
                            bottomToTop = LayoutParams.UNSET
                            topToBottom = stickerLine.id
                        }
                        (stickerLine2.layoutParams as LayoutParams).apply {
                            bottomToTop = LayoutParams.UNSET
                            topToBottom = rvStickerMenu.id
                        }
                        (rvStickerList.layoutParams as LayoutParams).apply {
                            topToBottom = stickerLine2.id
                            // A height of 0 is match-constraint, so the sticker list fills the
                            // space left below stickerLine2.
                            height = 0
                        }

                        // 主播畫面整個往上移動與全螢幕介面底部接齊
                        (flRoomPlayer.layoutParams as LayoutParams).apply {
                            bottomToBottom = roomBottomViewPager.id
                        }
                        // 隱藏播放控制畫面
                        roomPlayerControl.visibility = View.GONE

                        (lavGiftMsgAv.layoutParams as LayoutParams).apply {
                            width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                        }

                        // 進場特效調整
                        (giftMsgBottomBlock.layoutParams as LayoutParams).apply {
                            // These three landscape branches all use the same 0.9 bias against
                            // flRoomPlayer. On close the bias returns to 1 minus the landscape
                            // margin percent, anchored to the parent.
                            verticalBias = 0.9f
                            bottomToBottom = flRoomPlayer.id
                        }
                    } else {
                        // Bottom ViewPager 距離螢幕底部設定
                        (roomBottomViewPager.layoutParams as LayoutParams).apply {
                            bottomMargin = 0
                        }
                        currentKeyboardHeight = 0
                    }

                    // 隱藏選擇列與標題列
                    hideSelectAndTitleBar()
                }
            }

            roomChatView.inputQuickMsg.isChecked -> {
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    roomChatView.chatScrollToBottom()
                }
                roomChatView.setInputEllipsize(false)

                // set quickMsgList height
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // room chat view init anchor point
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, true)

                    // calculate quickMsgList height
                    quickMsgSpace.layoutParams.height = quickMsgAndStickerViewHeight

                    // 橫向顯示快速交談介面 Bottom ViewPager 距離螢幕底部設定
                    (roomBottomViewPager.layoutParams as LayoutParams).apply {
                        bottomMargin = quickMsgAndStickerViewHeight
                    }

                    // 主播畫面整個往上移動與全螢幕介面底部接齊
                    (flRoomPlayer.layoutParams as LayoutParams).apply {
                        bottomToBottom = roomBottomViewPager.id
                    }
                    // 隱藏播放控制畫面
                    roomPlayerControl.visibility = View.GONE

                    (lavGiftMsgAv.layoutParams as LayoutParams).apply {
                        width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                    }

                    // 進場特效調整
                    (giftMsgBottomBlock.layoutParams as LayoutParams).apply {
                        verticalBias = 0.9f
                        bottomToBottom = flRoomPlayer.id
                    }
                } else {
                    // calculate quickMsgList height
                    quickMsgSpace.layoutParams.height =
                        context.resources.getDimensionPixelSize(R.dimen.sm_beauty_room_quick_msg_list_max_height)

                    // Bottom ViewPager 距離螢幕底部設定
                    (roomBottomViewPager.layoutParams as LayoutParams).apply {
                        bottomMargin = 0
                    }
                    currentKeyboardHeight = 0
                }

                // 顯示 快速交談 的 ViewGroup
                rvQuickMsg.apply {
                    visibility = View.VISIBLE
                }
            }

            showGiftView -> {
                sendGiftView.updateViewByWindowWidth()
                giftView.updateViewByWindowWidth()

                // 背景設定成透明色
                setBackgroundResource(R.color.sm_color_transparent)

                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //顯示送禮 ViewGroup 橫向時隱藏彈幕畫面
                    dmkRoom.visibility = View.GONE
                    // 隱藏播放控制 Layout
                    hidePlayerControlers()

                    // 顯示送禮 ViewGroup 時需要讓聊天滾到底部
                    roomChatView.chatScrollToBottom()
                }
                // The gift group is made visible before updateList and the tab change, so the gift
                // view refreshes while it is shown.
                groupGift.apply {
                    visibility = View.VISIBLE
                }.apply {
                    // 重新取得禮物列表
                    giftView.updateList()
                    // 請 GiftView 依聊天資料切換禮物分頁
                    giftView.changeGiftViewTabByChat(data)
                }.also {
                    roomChatView.setInputEllipsize(false)
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 調整 room chat view anchor point
                        resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, true)
                        // 橫向顯示送禮介面 Bottom ViewPager 距離螢幕底部設定，於下次繪製前處理
                        val params = roomBottomViewPager.layoutParams as LayoutParams
                        // Runs once just before the next draw, when the gift layout is already
                        // visible, so the closure can set the bottom pager margin. Setting it now
                        // could use sizes from before the gift panel was laid out.
                        OneShotPreDrawListener.add(this, SportRoomViewClosure(this, params, this))

                        // 主播畫面整個往上移動與全螢幕介面底部接齊
                        (flRoomPlayer.layoutParams as LayoutParams).apply {
                            bottomToBottom = roomBottomViewPager.id
                        }
                        // 重新調整多媒體 聲音調整 底部對齊關係
                        (roomPlayerControl.layoutParams as LayoutParams).apply {
                            // 讓多媒體操作 Layout 對齊主播畫面底部
                            bottomToBottom = flRoomPlayer.id
                        }

                        (lavGiftMsgAv.layoutParams as LayoutParams).apply {
                            width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                        }

                        // 進場特效調整
                        (giftMsgBottomBlock.layoutParams as LayoutParams).apply {
                            verticalBias = 0.9f
                            bottomToBottom = flRoomPlayer.id
                        }
                    }
                }
            }

            else -> null
        }

        if (toShowView != null) {
            // Posted so that focus is cleared and the keyboard hidden only after the chosen panel
            // is visible. Otherwise the focused chat input would pick up the emoji, quick message
            // or gift choice as typed text.
            toShowView.post {
                // 如果不是其他輸入 View 的的選項，那把焦點在 chat view 的拿掉並把鍵盤收起
                // (調整窗口大小 Layout 焦點會自動在 chat view，不拿掉送出文字會在 chat view 出現)
                roomChatView.inputView.takeIf { it.isFocused }?.also {
                    // 隱藏鍵盤
                    hideSoftKeyboard()
                    // 真起其他輸入點，要拿掉原來輸入框焦點，要不然之後再調整用鍵盤輸入 "剛剛選的表情、快速交談、送禮…" 進入 chat view 並送出
                    it.clearFocus()
                }

                // Runs on every path that opens a panel, so that paging in the room follows the
                // panel that is now visible.
                checkAndSetRoomPagerSwipe()
            }
        }
    }

    /**
     * 交談相關的 View 顯示控制
     * @param v view 要顯示表情，快速交談，禮物的 View，如果是 null 那是由顯示 other input view 轉回來
     * @param data 如果是 v == roomChatView.roomInputBar.giftBg ，可能有需要顯示主播專屬禮物
     */
    @Synchronized
    private fun checkToShowInputList(
        v: View?,
        data: Chat? = null
    ) {
        logger.debug("checkToShowInputList: $v")

        // 是否顯示 Send Gift View
        var showGiftView = false

        // Each opening branch hides the other panels first and sets showGiftView. The later
        // overload then shows only the chosen one.
        when {
            // 點表情 icon
            v == roomChatView.inputEmoji && roomChatView.inputEmoji.isChecked -> {
                //如果先前選擇禮物 介面 隱藏禮物端單
                sendGiftView.visibility = View.GONE
                roomChatView.inputQuickMsg.isChecked = false
                rvQuickMsg.visibility = View.GONE

                // 鍵盤開起表情訊息，可能已收到很多字，滾到訊息底部
                roomChatView.chatScrollToBottom()

                // 隱藏選擇列與標題列
                hideSelectAndTitleBar()

                // 如果禮物 Layout 顯示，先把背景透明隱藏 禮物選項 Layout
                if (groupGift.visibility != View.GONE) {
                    // 回復禮物顯示前，背景設定成原來純透明色
                    setBackgroundResource(R.color.sm_color_transparent)
                    groupGift.visibility = View.GONE
                }

                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 橫向時隱藏彈幕畫面
                    dmkRoom.visibility = View.GONE
                    // 隱藏播放控制 Layout
                    hidePlayerControlers()
                }
            }
            // 點快速交談
            v == roomChatView.inputQuickMsg && roomChatView.inputQuickMsg.isChecked -> {
                //如果先前選擇禮物 介面 隱藏禮物端單
                sendGiftView.visibility = View.GONE
                roomChatView.inputEmoji.isChecked = false
                groupEmoji.visibility = View.GONE

                // 隱藏選擇列與標題列
                hideSelectAndTitleBar()

                // 如果禮物 Layout 顯示，先把背景透明隱藏 禮物選項 Layout
                if (groupGift.visibility != View.GONE) {
                    // 回復禮物顯示前，背景設定成原來純透明色
                    setBackgroundResource(R.color.sm_color_transparent)
                    groupGift.visibility = View.GONE
                }
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 滾到訊息底部
                    roomChatView.chatScrollToBottom()
                    // 橫向時隱藏彈幕畫面
                    dmkRoom.visibility = View.GONE
                    // 隱藏播放控制 Layout
                    hidePlayerControlers()
                }
            }
            // 點連續送禮 icon，或者 解除禮物列表顯示狀態
            v == roomChatView.roomInputBar.giftBg || (v == null && groupGift.visibility == View.VISIBLE) -> {
                // 真的有需要顯示 SendGiftView
                showGiftView = true

                // 隱藏表情訊息
                roomChatView.inputEmoji.isChecked = false
                groupEmoji.visibility = View.GONE
                // 隱藏快速交談
                roomChatView.inputQuickMsg.isChecked = false
                rvQuickMsg.visibility = View.GONE

                // 隱藏選擇列與標題列
                hideSelectAndTitleBar()

                // 橫向時滾到訊息底部
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    roomChatView.chatScrollToBottom()
                }
            }
            // 其他情況把所有 自訂的 View 顯示都關閉
            roomChatView.inputEmoji.isChecked || roomChatView.inputQuickMsg.isChecked || groupGift.visibility == View.VISIBLE -> {
                // 取消表情與快速交談的選取
                roomChatView.inputQuickMsg.isChecked = false
                roomChatView.inputEmoji.isChecked = false
                roomChatView.setInputEllipsize(false)

                // 不需要顯示送禮 ViewGroup 也準備關閉 chat view 的 width
                if (viewListener?.rotation == Surface.ROTATION_90
                    || viewListener?.rotation == Surface.ROTATION_270
                ) {
                    // 隱藏送禮 ViewGroup 橫向時恢復彈幕畫面
                    dmkRoom.visibility = View.VISIBLE
                    roomChatView.setInputToFullScreen(false)

                    // room chat view init anchor point
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, false)

                    // calculate quickMsgSpace height
                    quickMsgSpace.layoutParams.height = resources.getDimensionPixelSize(
                        R.dimen.sm_beauty_room_quick_msg_list_max_height
                    )

                    // sticker view init rules
                    (stickerLine.layoutParams as LayoutParams).apply {
                        bottomToTop = rvStickerMenu.id
                        bottomToBottom = LayoutParams.UNSET
                        bottomMargin = 0
                    }
                    (rvStickerMenu.layoutParams as LayoutParams).apply {
                        bottomToTop = stickerLine2.id
                        topToBottom = LayoutParams.UNSET
                    }
                    (stickerLine2.layoutParams as LayoutParams).apply {
                        bottomToTop = rvStickerList.id
                        topToBottom = LayoutParams.UNSET
                    }
                    (rvStickerList.layoutParams as LayoutParams).apply {
                        topToBottom = LayoutParams.UNSET
                        height =
                            context.resources.getDimensionPixelSize(R.dimen.sm_beauty_room_emoji_list_content_height)
                    }

                    // Bottom ViewPager 距離螢幕底部設定
                    (roomBottomViewPager.layoutParams as LayoutParams).apply {
                        bottomMargin = 0
                    }
                    currentKeyboardHeight = 0

                    // 主播畫面底部對齊螢幕底部
                    (flRoomPlayer.layoutParams as LayoutParams).apply {
                        bottomToBottom = LayoutParams.PARENT_ID
                    }

                    // 重新調整多媒體 聲音調整 底部對齊關係
                    (roomPlayerControl.layoutParams as LayoutParams).apply {
                        // 讓多媒體操作 Layout 對齊主播畫面底部
                        bottomToBottom = flRoomPlayer.id
                    }

                    (lavGiftMsgAv.layoutParams as LayoutParams).apply {
                        width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                    }

                    // 進場特效調整
                    (giftMsgBottomBlock.layoutParams as LayoutParams).apply {
                        // Returns the gift entry effect to its normal position. Its value depends
                        // on getGiftMsgMarginBottomPercent.
                        verticalBias = 1 - getGiftMsgMarginBottomPercent(Configuration.ORIENTATION_LANDSCAPE)
                        bottomToBottom = LayoutParams.PARENT_ID
                    }

                    // 先前有顯示輸入介面時，滾到訊息底部
                    if (groupGift.visibility == View.VISIBLE
                        || sendGiftView.visibility == View.VISIBLE
                        || rvQuickMsg.visibility == View.VISIBLE
                        || groupEmoji.visibility == View.VISIBLE
                    ) {
                        roomChatView.chatScrollToBottom()
                    }
                }

                // 禮物 Layout 背景設定成原來純透明色
                setBackgroundResource(R.color.sm_color_transparent)
                // All panels are hidden after the landscape block, so the visibility check above
                // still sees the earlier state.
                groupGift.visibility = View.GONE
                sendGiftView.visibility = View.GONE
                rvQuickMsg.visibility = View.GONE
                groupEmoji.visibility = View.GONE
                checkAndSetRoomPagerSwipe()

                // 隱藏選擇列與標題列
                hideSelectAndTitleBar()

                return
            }
            else -> {
                return
            }
        }

        // Runs only for the opening branches. The input first leaves its fullscreen mode, and the
        // emoji branch sets it again later.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomChatView.setInputToFullScreen(false)

            // 橫向時設定全螢幕
            viewListener?.setFullScreen(true)
        }

        // 交由 checkToShowInputList 來做點表情 icon , 點快速交談, 點連續送禮 icon, 解除禮物列表顯示狀態, 回復 chat view 原本的位置, 解除透明背景
        checkToShowInputList(showGiftView, data)
    }

    fun showToastMsg(msg: String) {
        // The toast hides itself after 800 ms.
        tvToastMsg.show(msg, 800L)
    }

    private fun dismissToastMsg() {
        tvToastMsg.hide()
    }

    private fun showBlockMsg(msg: String) {
        // 依螢幕方向調整 blockMsg 位置
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (tvBlockMsg.layoutParams as LayoutParams).apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
        } else {
            (tvBlockMsg.layoutParams as LayoutParams).apply {
                topToTop = LayoutParams.UNSET
                bottomToBottom = spaceBlockMargin.id
            }
        }
        tvBlockMsg.show(msg, 800L)
    }

}
