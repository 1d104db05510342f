package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.api.req.CoinType
import net.ku.sm.data.SmCache
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import net.ku.sm.value.Constant
import org.slf4j.Logger

open class SportRoomView @JvmOverloads constructor(
    context: Context,

    private val logger: Logger,
    protected val roomChatView: RoomChatView
) :ConstraintLayout(context), KeyboardHeightObserver, TouchBgContract, ViewDataChange {

    var viewListener: ViewContract? = null
    var currentRotation: Int = -1
    var currentKeyboardHeight: Int = 0

    fun updateDepositPoint(){
        // The free-point balance is refreshed only when the account shows free points; otherwise
        // the field keeps its old text.
        tvGiftBalance.text = Constant.decimalFormat(SmCache.getDepositPoint(CoinType.SmPoint))
        SmCache.accountInfo?.let { accountInfo ->
            if (accountInfo.showFreePoint) {
                tvGiftFree.text = Constant.decimalFormat(SmCache.getDepositPoint(CoinType.FreePoint))
            }
        }
        sendGiftView.updateDepositPoint()
    }

    /**
     * Closes one layer per back press in priority order: keyboard, send-gift view, gift group,
     * quick messages, emoji, chatroom toggle, then leaving full screen. It returns false only when
     * none applies, so the caller handles back itself.
     */
    fun onBackPress(): Boolean {
        if (roomChatView.inputView.isFocused) {
            hideSoftKeyboard(this)
            checkToShowInputList(null)
            return true
        } else if (sendGiftView.visibility == View.VISIBLE) {
            sendGiftView.visibility = View.GONE
            return true
        }else if (groupGift.visibility == View.VISIBLE) {
            ivGiftClose.performClick()
            return true
        } else if (roomChatView.inputQuickMsg.isChecked) {
            checkToShowInputList(null)
            return true
        } else if (roomChatView.inputEmoji.isChecked) {
            checkToShowInputList(null)
            return true
        } else if (roomPlayerControl.tbChatroom.isChecked) {
            roomPlayerControl.tbChatroom.isChecked = false
            return true
        } else if (!roomPlayerControl.tbFullScreen.isChecked) {
            roomPlayerControl.tbFullScreen.isChecked = true
            return true
        }
        return false
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int, isRotationChange: Boolean, functionAfterChange: () -> Unit) {
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        logger.debug("onKeyboardHeightChanged, height: $height, " +
                "currentKeyboardHeight: $currentKeyboardHeight, " +
                "screenHeight: $screenHeight, " +
                "currentRotation: $currentRotation, " +
                "display.rotation: ${display?.rotation}")
        // Page swiping follows keyboard presence: any positive height counts.
        checkAndSetRoomPagerSwipe(height > 0)
        // Operator precedence: the && chain binds first, so a rotation change alone makes this a
        // keyboard event even when the input is unfocused. Otherwise the height must fall strictly
        // between 15% and 85% of the screen height, e.g. 300 to 1700 px on a 2000 px screen, and
        // the rotation must be unchanged since the last recorded one.
        val isKeyboardEvent = roomChatView.inputView.isFocused &&
                                        height > screenHeight * 0.15 && height < screenHeight * 0.85 &&
                                        currentRotation == display.rotation || isRotationChange
        // Collapse path: a small height after a keyboard had been tracked with no rotation change,
        // or the listener reporting landscape while the display is back at ROTATION_0. Any other
        // non-keyboard event only runs the callback.
        if (!isKeyboardEvent && (
                    height < screenHeight * 0.15 &&
                    currentRotation == display?.rotation &&
                    currentKeyboardHeight != 0 ||
            (viewListener?.rotation == Surface.ROTATION_90 || viewListener?.rotation == Surface.ROTATION_270) && display?.rotation == Surface.ROTATION_0)) {
            // 旋轉後首次出現的鍵盤事件，或手機決定收鍵盤, 不執行編輯欄跟著鍵盤高度
            if (!(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    (groupGift.visibility == View.VISIBLE ||
                            sendGiftView.visibility == View.VISIBLE ||
                            roomChatView.inputQuickMsg.isChecked ||
                            roomChatView.inputEmoji.isChecked))) {
                hideSelectAndTitleBar()
                // Zeroing the height here makes later small-height reports skip this collapse
                // until a keyboard is tracked again.
                currentKeyboardHeight = 0
                roomChatView.inputView.clearFocus()
                (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).run {
                    bottomMargin = 0
                    roomBottomViewPager.layoutParams = this
                }
                if (!roomChatView.inputEmoji.isChecked && !roomChatView.inputQuickMsg.isChecked &&
                    groupGift.visibility != View.VISIBLE &&
                    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, false)
                    (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        (roomPlayerControl.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = flRoomPlayer.id
                        }
                        (ivRoomMcSwitchOnBg.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = flRoomPlayer.id
                        }
                        (ivRoomMcSwitchOffBg.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = flRoomPlayer.id
                        }
                        (ivPlayerLoadingBg.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = flRoomPlayer.id
                        }
                    }
                    (lavGiftMsgAv.layoutParams as ConstraintLayout.LayoutParams).run {
                        width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                    }
                    (giftMsgBottomBlock.layoutParams as ConstraintLayout.LayoutParams).run {
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        verticalBias = 1 - getGiftMsgMarginBottomPercent(Configuration.ORIENTATION_LANDSCAPE)
                    }
                    if (!roomChatView.inputEmoji.isChecked &&
                        !roomChatView.inputQuickMsg.isChecked &&
                        groupGift.visibility != View.VISIBLE) {
                        dmkRoom.visibility = View.VISIBLE
                    }
                }
                // The callback is delayed 300 ms here but 100 ms on the keyboard path, so it runs
                // after the collapsed layout has been posted.
                roomChatView.postDelayed({ functionAfterChange() }, 300)
                if (!roomChatView.inputEmoji.isChecked) {
                    roomChatView.setInputEllipsize(false)
                }
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    roomChatView.setInputToFullScreen(false)
                    viewListener?.setFullScreen(true)
                }
                roomChatView.chatScrollToBottom()
            } else {
                functionAfterChange()
            }
        } else if (!isKeyboardEvent) {
            functionAfterChange()
        } else {
            //鍵盤事件，執行編輯欄跟著鍵盤高度
            checkToShowInputList(null)
            roomChatView.setInputEllipsize(true)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && roomChatView.inputView.isFocused) {
                roomChatView.setInputToFullScreen(true)
                viewListener?.setFullScreenEdit()
            }
            // The margin check makes repeated reports of the same height skip relayout. A missing
            // or non-margin LayoutParams counts as 0, so a first positive height always applies.
            if ((roomBottomViewPager.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0 != height) {
                hideSelectAndTitleBar()
                currentKeyboardHeight = height
                (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).run {
                    bottomMargin = height
                    roomBottomViewPager.layoutParams = this
                }
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, true)
                    (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
                        // With the keyboard up in landscape the player, the MC backgrounds and the
                        // loading background are anchored to the pager above the keyboard. The
                        // collapse path anchors them back to the player frame or parent.
                        bottomToBottom = roomBottomViewPager.id
                        (roomPlayerControl.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = flRoomPlayer.id
                        }
                        (ivRoomMcSwitchOnBg.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = roomBottomViewPager.id
                        }
                        (ivRoomMcSwitchOffBg.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = roomBottomViewPager.id
                        }
                        (ivPlayerLoadingBg.layoutParams as ConstraintLayout.LayoutParams).run {
                            bottomToBottom = roomBottomViewPager.id
                        }
                    }
                    (lavGiftMsgAv.layoutParams as ConstraintLayout.LayoutParams).run {
                        width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                    }
                    (giftMsgBottomBlock.layoutParams as ConstraintLayout.LayoutParams).run {
                        bottomToBottom = flRoomPlayer.id
                        // Fixed bias here. When collapsed it is recomputed as 1 minus the
                        // landscape margin percentage, e.g. a 0.2 margin gives 0.8.
                        verticalBias = 0.9f
                    }
                    dmkRoom.visibility = View.GONE
                    hidePlayerControlers()
                }
            }
            roomChatView.chatScrollToBottom()
            roomChatView.roomInputBar.also { editText ->
                editText.postDelayed({
                    functionAfterChange()
                    if (editText.etInput.isVisible &&
                        editText.etInput.isEnabled &&
                        !editText.etInput.hasFocus() &&
                        !editText.tbEmoji.isChecked) {
                        editText.etInput.requestFocus()
                    }
                }, 100)
            }
        }
    }

    private fun hideSelectAndTitleBar() {
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) return
        // Collapse the select bar when the input bar has moved up over it, otherwise restore it
        post {
            // Runs in post so the positions are read after the new bottom margin has been laid
            // out. Portrait only, per the early return.
            if (getViewPosInWindow(roomInputBarSpace).top <= getViewPosInWindow(selectBar).bottom) {
                // A height of 1 rather than 0 collapses the bar, and the player is pinned to the
                // parent top with topToBottom cleared (-1).
                selectBar.layoutParams.height = 1
                (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
                    topToBottom = -1
                    topToTop = 0
                    flRoomPlayer.layoutParams = this
                }
                selectLine.visibility = View.GONE
            } else {
                selectBar.layoutParams.height =
                    context.resources.getDimensionPixelSize(R.dimen.sm_show_room_select_bar_height)
                (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
                    topToBottom = roomNavigation.id
                    topToTop = -1
                    flRoomPlayer.layoutParams = this
                }
                selectLine.visibility = View.VISIBLE
            }
        }
    }

}
