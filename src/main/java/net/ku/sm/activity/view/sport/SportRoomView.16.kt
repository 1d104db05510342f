package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.view.beautyInroduction.BeautyIntroductionViewV2
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.keyboard.KeyboardHeightObserver

class SportRoomView constructor(context: Context) : ConstraintLayout(context),
    KeyboardHeightObserver,
    TouchBgContract, ViewDataChange {

    /**
     * Keyboard height in pixels; any value above zero counts as the keyboard being open when
     * deciding whether to show the controls in landscape.
     */
    private var currentKeyboardHeight = 0
    var firstRoomResp: FirstRoomResp? = null
        private set
    val roomChatView: RoomChatView

    /**
     * Shows the player controls and, where rooms can be switched, the switch buttons; then
     * schedules a hide after 3000 ms. When isResetExpirationTime is false the tag is not updated,
     * so the earlier deadline still decides whether that hide runs.
     */
    fun showPlayerControlers(isResetExpirationTime: Boolean, hideMCList: Boolean) {
        // 隱藏MC列表
        if (hideMCList) {
            groupMcList.visibility = RecyclerView.GONE
        }

        // In landscape, while the emoji panel, quick message panel, gift group or keyboard is
        // open, the controls are not shown unless the MC list is already visible. This return
        // happens before the deadline is reset and before any hide callback is scheduled.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            && (roomChatView.inputEmoji.isChecked || roomChatView.inputQuickMsg.isChecked
            || groupGift.visibility == RecyclerView.VISIBLE || currentKeyboardHeight > 0)
        ) {
            if (groupMcList.visibility != RecyclerView.VISIBLE) return
        }
        // Each call that resets the deadline schedules its own 3000 ms callback, but only the
        // callback running after the latest deadline passes the check below. For example, calls at
        // t=0 and t=2000 set the tag to 3000 then 5000; the first callback, at 3000, sees
        // 3000-5000 < 0 and does nothing.
        if (isResetExpirationTime) {
            // flRoomPlayer.tag  controller消失時間,如果超過這個時間就會設置成gone
            flRoomPlayer.tag = Date().time + 3000
        }

        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomPlayerControl.resetConstrainTitleMaxWidth()
            roomPlayerControl.visibility = View.VISIBLE
            roomPlayerControl.alpha = 1f
            roomPlayerControl.isEnabled = true

            // The room switch buttons appear only when there are switch entries and the MC list is
            // not showing, so the two groups are never made visible together by this method.
            if (!firstRoomResp?.data?.sw.isNullOrEmpty() &&
                groupMcList.visibility != RecyclerView.VISIBLE
            ) {
                groupRoomSwitch.visibility = RecyclerView.VISIBLE
                groupRoomSwitch.referencedIds.map {
                    // Members are looked up through the activity, so the context must be a
                    // LiveActivity or the cast throws. A missing id gives null, which the safe
                    // calls skip.
                    val view = (context as LiveActivity).findViewById<View>(it)
                    view?.alpha = 1f
                    view?.isEnabled = true
                }
                ivRoomMcSwitchOnBg.isEnabled = true
                ivRoomMcSwitchOffBg.isEnabled = true

                // While the bullet mode message is visible, both switch buttons are dimmed to the
                // same 0.6 alpha, so neither looks selected.
                if (tvBulletModeMsg.visibility == View.VISIBLE) {
                    ivRoomMcSwitchOnBg.alpha = 0.6f
                    tvRoomMcSwitchOn.alpha = 0.6f
                    ivRoomMcSwitchOn.alpha = 0.6f
                    ivRoomMcSwitchOffBg.alpha = 0.6f
                    tvRoomMcSwitchOff.alpha = 0.6f
                    ivRoomMcSwitchOff.alpha = 0.6f
                } else {
                    // With no preview data the "off" button is drawn as selected (85 background,
                    // full alpha) and "on" as unselected; with preview data the roles are swapped.
                    if (firstRoomResp?.data?.preview.isNullOrEmpty()) {
                        ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                        ivRoomMcSwitchOnBg.alpha = 0.75f
                        tvRoomMcSwitchOn.alpha = 0.75f
                        ivRoomMcSwitchOn.alpha = 0.75f
                        ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                        ivRoomMcSwitchOffBg.alpha = 1f
                        tvRoomMcSwitchOff.alpha = 1f
                        ivRoomMcSwitchOff.alpha = 1f
                    } else {
                        ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                        ivRoomMcSwitchOnBg.alpha = 1f
                        tvRoomMcSwitchOn.alpha = 1f
                        ivRoomMcSwitchOn.alpha = 1f
                        ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                        ivRoomMcSwitchOffBg.alpha = 0.75f
                        tvRoomMcSwitchOff.alpha = 0.75f
                        ivRoomMcSwitchOff.alpha = 0.75f
                    }
                }
            }
        } else {
            // Unlike landscape, portrait does not reset the title max width before showing the
            // control.
            roomPlayerControl.visibility = View.VISIBLE
            roomPlayerControl.alpha = 1f
            roomPlayerControl.isEnabled = true

            if (!firstRoomResp?.data?.sw.isNullOrEmpty()
                && groupMcList.visibility != RecyclerView.VISIBLE
            ) {
                groupRoomSwitch.visibility = RecyclerView.VISIBLE
                groupRoomSwitch.referencedIds.map {
                    val view = (context as LiveActivity).findViewById<View>(it)
                    view?.alpha = 1f
                    view?.isEnabled = true
                }
                ivRoomMcSwitchOnBg.isEnabled = true
                ivRoomMcSwitchOffBg.isEnabled = true

                if (tvBulletModeMsg.visibility == View.VISIBLE) {
                    ivRoomMcSwitchOnBg.alpha = 0.6f
                    tvRoomMcSwitchOn.alpha = 0.6f
                    ivRoomMcSwitchOn.alpha = 0.6f
                    ivRoomMcSwitchOffBg.alpha = 0.6f
                    tvRoomMcSwitchOff.alpha = 0.6f
                    ivRoomMcSwitchOff.alpha = 0.6f
                } else {
                    if (firstRoomResp?.data?.preview.isNullOrEmpty()) {
                        ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                        ivRoomMcSwitchOnBg.alpha = 0.75f
                        tvRoomMcSwitchOn.alpha = 0.75f
                        ivRoomMcSwitchOn.alpha = 0.75f
                        ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                        ivRoomMcSwitchOffBg.alpha = 1f
                        tvRoomMcSwitchOff.alpha = 1f
                        ivRoomMcSwitchOff.alpha = 1f
                    } else {
                        ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                        ivRoomMcSwitchOnBg.alpha = 1f
                        tvRoomMcSwitchOn.alpha = 1f
                        ivRoomMcSwitchOn.alpha = 1f
                        ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                        ivRoomMcSwitchOffBg.alpha = 0.75f
                        tvRoomMcSwitchOff.alpha = 0.75f
                        ivRoomMcSwitchOff.alpha = 0.75f
                    }
                }
            }
        }

        // 倒數結束後要關閉Player狀態
        flRoomPlayer.postDelayed({
            // The tag holds a deadline in epoch milliseconds; if a later call pushed it forward,
            // this callback is stale and returns so the newer callback hides the controls instead.
            // A tag that is not a number throws here.
            if (Date().time - flRoomPlayer.tag.toString().toLong() < 0) return@postDelayed
            // The hide runs only while the activity's current view is this room or the beauty
            // introduction view; otherwise the controls keep whatever state they have.
            if (((context as LiveActivity).getCurrentView() is SportRoomView)
                || ((context as LiveActivity).getCurrentView() is BeautyIntroductionViewV2)) {
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    MxViewAnimationUtil.fadeOutAnimation(roomPlayerControl)
                    // The MC list and room switch group are faded and later hidden only when the
                    // room has switch entries; with an empty or null list only the player control
                    // is hidden.
                    if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                        run {
                            groupMcList.referencedIds.forEach { id ->
                                MxViewAnimationUtil.fadeOutAnimation(
                                    (context as LiveActivity).findViewById<View>(id)
                                )
                            }
                            groupRoomSwitch.referencedIds.forEach { id ->
                                MxViewAnimationUtil.fadeOutAnimation(
                                    (context as LiveActivity).findViewById<View>(id)
                                )
                            }
                        }
                    }

                    // Here you can decide how long to wait until fading out the view
                    roomPlayerControl.postDelayed({
                        roomPlayerControl.visibility = View.GONE
                        if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                            groupRoomSwitch.visibility = RecyclerView.GONE
                            groupMcList.visibility = RecyclerView.GONE
                        }
                    }, 100) // 100 milliseconds to delay hiding the view
                } else {
                    MxViewAnimationUtil.fadeOutAnimation(roomPlayerControl)
                    if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                        run {
                            groupMcList.referencedIds.forEach { id ->
                                MxViewAnimationUtil.fadeOutAnimation(
                                    (context as LiveActivity).findViewById<View>(id)
                                )
                            }
                            groupRoomSwitch.referencedIds.forEach { id ->
                                MxViewAnimationUtil.fadeOutAnimation(
                                    (context as LiveActivity).findViewById<View>(id)
                                )
                            }
                        }
                    }


                    // Here you can decide how long to wait until fading out the view
                    roomPlayerControl.postDelayed({
                        roomPlayerControl.visibility = View.GONE
                        if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                            groupRoomSwitch.visibility = RecyclerView.GONE
                            groupMcList.visibility = RecyclerView.GONE
                        }
                    }, 100) // 100 milliseconds to delay hiding the view
                }
            }
        }, 3000)
    }

    /**
     * Fades out the player controls at once, with no deadline check, then sets them GONE after 100
     * ms. The MC list is faded only if it is visible, but it is set to GONE whenever switch
     * entries exist.
     */
    fun hidePlayerControlers() {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fade out the roomPlayerControl view
            MxViewAnimationUtil.fadeOutAnimation(roomPlayerControl)

            // Fade out views if groupMcList.visibility is VISIBLE in landscape mode
            if (groupMcList.visibility == RecyclerView.VISIBLE) {
                run {
                    groupMcList.referencedIds.forEach { id ->
                        MxViewAnimationUtil.fadeOutAnimation(
                            (context as LiveActivity).findViewById<View>(id)
                        )
                    }
                }
            }
            // Fade out the room switch views if there are rooms to switch to
            if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                run {
                    groupRoomSwitch.referencedIds.forEach { id ->
                        MxViewAnimationUtil.fadeOutAnimation(
                            (context as LiveActivity).findViewById<View>(id)
                        )
                    }
                }
            }

        } else {
            // Fade out the roomPlayerControl view
            MxViewAnimationUtil.fadeOutAnimation(roomPlayerControl)

            // Fade out the room switch views if there are rooms to switch to
            if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                run {
                    groupRoomSwitch.referencedIds.forEach { id ->
                        MxViewAnimationUtil.fadeOutAnimation(
                            (context as LiveActivity).findViewById<View>(id)
                        )
                    }
                }
            }

            // Fade out views if groupMcList.visibility is VISIBLE in portrait mode
            if (groupMcList.visibility == RecyclerView.VISIBLE) {
                run {
                    groupMcList.referencedIds.forEach { id ->
                        MxViewAnimationUtil.fadeOutAnimation(
                            (context as LiveActivity).findViewById<View>(id)
                        )
                    }
                }
            }

        }

        // Hide the views after 100ms (if an animation takes longer make this bigger)
        roomPlayerControl.postDelayed({
            roomPlayerControl.visibility = View.GONE
            if (!firstRoomResp?.data?.sw.isNullOrEmpty()) {
                groupRoomSwitch.visibility = RecyclerView.GONE
                groupMcList.visibility = RecyclerView.GONE
            }
        }, 100) // 100 milliseconds to delay hiding the view
    }
}
