package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.updateReferenceIds
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import net.ku.sm.value.Constant

open class SportRoomView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs), KeyboardHeightObserver,
    TouchBgContract,
    ViewDataChange {

    private var isBeautyRoom = false
    private val roomChatView: RoomChatView
    private var oriOrientation = 0
    private var quickMsgAndStickerViewHeight = 0

    private fun getGiftAnimationSize(targetOrientation: Int): Int {
        val res = context.resources
        // The base width is always 768dp converted with system display metrics, so the result
        // scales only by percent, never by this view's own width.
        val width = Resources.getSystem().displayMetrics.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 768f, it).toInt()
        }
        val widthScreen = res.displayMetrics.widthPixels / res.displayMetrics.density
        // The message text size is reset to the dimen before the percent is picked, so the 12sp
        // override applies only while the landscape condition holds.
        val percent = getGiftMsg().setTextSize(context.resources.getDimension(R.dimen.sm_send_gift_msg_text_text_size)).run {
            when (targetOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> when {
                    widthScreen < 360f -> 0.4f
                    // Widths of 374 to 375dp and similar gaps between ranges fall through to the
                    // else branch and get 1.0.
                    widthScreen in 360f..374f -> 0.58f
                    widthScreen in 375f..499f -> 0.6f
                    widthScreen in 500f..767f -> 0.8f
                    else -> 1.0f
                }
                else -> {
                    var percentTemp = when {
                        widthScreen < 500 -> 0.4f
                        widthScreen in 500f..529f -> 0.4f
                        widthScreen in 530f..611f -> 0.4f
                        widthScreen in 612f..723f -> 0.6f
                        widthScreen in 724f..767f -> 0.5f
                        widthScreen in 768f..961f -> 0.6f
                        widthScreen in 962f..1299f -> 0.7f
                        else -> 1.0f
                    }
                    val bottomMargin = (getRoomBottomViewPager().layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    // A bottom margin, a visible gift background or a checked quick-message or
                    // emoji toggle shrinks the share by 0.33 and drops the message text to 12sp;
                    // for example, 0.6 becomes 0.27.
                    if (bottomMargin != 0 || getGiftBackground().isVisible || roomChatView.inputQuickMsg.isChecked || roomChatView.inputEmoji.isChecked) {
                        percentTemp -= 0.33f
                        getGiftMsg().setTextSize(
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                12f,
                                Resources.getSystem().displayMetrics
                            )
                        )
                    }
                    percentTemp
                }
            }
        }
        // Example: portrait at 400dp wide gives 0.6, so the result is 60% of 768dp.
        return (width * percent).toInt()
    }

    /**
     * In landscape, two rows share the quick-message and sticker panel height minus 45dp and 2dp;
     * for example, a 300px panel with a density of 1 gives (300-45-2)/2 = 126.
     */
    private fun getStickerItemHeight() = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        (quickMsgAndStickerViewHeight - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 45f, Resources.getSystem().displayMetrics
        ).toInt() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                ) / 2
    } else {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            80f,
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    private fun getAudienceStr(people: Int?): String {
        // A null count gives an empty string.
        return people?.let { Constant.decimalFormat(it) }.orEmpty()
    }

    private fun isBeautyRoom(data: WsData.RoomDataItem) {
        val temp = !data.liveName.isNullOrEmpty()
        // The player control is told only when the flag changes, not on every room update.
        if (isBeautyRoom != temp) {
            isBeautyRoom = temp
            getRoomPlayerControl().isBeautyRoom(isBeautyRoom)
        }
    }

    protected open fun showVsTitle(show: Boolean) {
        getGroupRoomVsTitle().isVisible = show
    }

    protected open fun showRoomTitle() {
        updateReferenceIds(getGroupRoomVertical(), false, getTvRoomTitle().id)
        getTvRoomTitle().isGone = true
        showVsTitle(true)
    }

    private fun checkAndSetRoomPagerSwipe(forceLock: Boolean = false) {
        // Landscape or any open gift, emoji or quick-message panel locks paging; otherwise swiping
        // is enabled again.
        if (forceLock || Configuration.ORIENTATION_LANDSCAPE == oriOrientation || getGroupGift().isVisible || getGroupEmoji().isVisible || getRvQuickMsg().isVisible) {
            getRoomBottomViewPager().setSwipeable(false)
        } else {
            getRoomBottomViewPager().setSwipeable(true)
        }
    }

    fun notifySticker() {
        getStickerAdapter().updateStickerMenuList(true)
        roomChatView.notifyChatView()
    }
}
