/*
 * Exposes the child views of a room screen built on ConstraintLayout as typed, protected
 * properties for subclasses to drive. The views cover a navigation strip, a player area with
 * loading and error states, a five-item tab bar, host list and switch controls, gift, sticker and
 * quick-message panels, toast tips and layout anchors. Each property gets its view through the
 * bindView delegate by resource id, so nothing here is assigned directly. The class is also typed
 * as a keyboard-height observer, a touch-background contract and a view-data-change receiver, so
 * it can be passed wherever those roles are expected.
 */
package net.ku.sm.activity.view.sport

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import net.ku.ku.module.common.util.exts.bindView
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.view.gift.GiftMsgView
import net.ku.sm.activity.view.gift.GiftTestView
import net.ku.sm.activity.view.gift.GiftView
import net.ku.sm.activity.view.room.RoomPlayerControlView
import net.ku.sm.activity.view.room.RoomToastTip
import net.ku.sm.activity.view.talk.ChatClearTip
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.ShadowBgView
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.sendGift.SendGiftView
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.danmaku.master.flame.danmaku.ui.widget.DanmakuTextureView
import net.ku.sm.util.keyboard.KeyboardHeightObserver

open class SportRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs),
    KeyboardHeightObserver,
    TouchBgContract,
    ViewDataChange {

    /**
     * Every read of these properties goes through bindView's getValue with the given R.id. Close
     * is bound twice, as an image and as a Button with its own id.
     */
    protected val roomNavigation: View by bindView(R.id.roomNavigation)
    protected val ivRoomClose: AppCompatImageView by bindView(R.id.ivRoomClose)
    protected val btnRoomClose: Button by bindView(R.id.btnRoomClose)
    protected val tvRoomTitle: AppCompatTextView by bindView(R.id.tvRoomTitle)
    protected val tvRoomVsTeamA: AppCompatTextView by bindView(R.id.tvRoomVsTeamA)
    protected val tvRoomVsTeamB: AppCompatTextView by bindView(R.id.tvRoomVsTeamB)

    /**
     * Player area: two nested RelativeLayouts around the stream layout, plus a loading background,
     * a Lottie animation and a loading text. Two jersey-colour views pair with the two team labels
     * above.
     */
    protected val flRoomPlayer: RelativeLayout by bindView(R.id.flRoomPlayer)
    protected val rlRoomPlayer: RelativeLayout by bindView(R.id.rlRoomPlayer)
    protected val mxStreamLayout: MxStreamLayout by bindView(R.id.mxStreamLayout)
    protected val ivPlayerLoadingBg: AppCompatImageView by bindView(R.id.ivPlayerLoadingBg)
    protected val lavPlayerLoading: LottieAnimationView by bindView(R.id.lavPlayerLoading)
    protected val tvPlayerLoading: TextView by bindView(R.id.tvPlayerLoading)
    protected val jerseyColorsViewA: JerseyColorsView by bindView(R.id.jerseyColorsViewA)
    protected val jerseyColorsViewB: JerseyColorsView by bindView(R.id.jerseyColorsViewB)

    /**
     * Tab bar: each of the five containers pairs with the icon of the same suffix below it.
     * selectLine is one view shared by all tabs, not one per tab.
     */
    protected val selectBar: View by bindView(R.id.selectBar)
    protected val clRoomChat: ConstraintLayout by bindView(R.id.clRoomChat)
    protected val clRoomRadarChart: ConstraintLayout by bindView(R.id.clRoomRadarChart)
    protected val clRoomBeauty: ConstraintLayout by bindView(R.id.clRoomBeauty)
    protected val clRoomSport: ConstraintLayout by bindView(R.id.clRoomSport)
    protected val clRoomRank: ConstraintLayout by bindView(R.id.clRoomRank)

    protected val ivRoomChat: AppCompatImageView by bindView(R.id.ivRoomChat)
    protected val ivRoomRadarChart: AppCompatImageView by bindView(R.id.ivRoomRadarChart)
    protected val ivRoomBeauty: AppCompatImageView by bindView(R.id.ivRoomBeauty)
    protected val ivRoomSport: AppCompatImageView by bindView(R.id.ivRoomSport)
    protected val ivRoomRank: AppCompatImageView by bindView(R.id.ivRoomRank)

    protected val selectLine: View by bindView(R.id.selectLine)

    /**
     * Setting a Group's visibility applies to every view it references, and it overrides those
     * views' own visibility on the next layout. Toggle the group rather than its members, or the
     * group will undo the change.
     */
    protected val groupVideoError: Group by bindView(R.id.groupVideoError)
    protected val imgVideoErrorBg: AppCompatImageView by bindView(R.id.imgVideoErrorBg)
    protected val imgVideoError: AppCompatImageView by bindView(R.id.imgVideoError)
    protected val tvVideoError: TextView by bindView(R.id.tvVideoError)

    /**
     * The danmaku layer draws into a TextureView, so it is composited in the normal view hierarchy
     * like any other view.
     */
    protected val dmkRoom: DanmakuTextureView by bindView(R.id.dmkRoom)
    protected val roomPlayerControl: RoomPlayerControlView by bindView(R.id.roomPlayerControl)

    /**
     * Host list: a RecyclerView with a two-part close button and its own Group.
     */
    protected val ivRoomHead: MxImageView by bindView(R.id.ivRoomHead)
    protected val rvMcList: RecyclerView by bindView(R.id.rvMcList)
    protected val ivMcListCloseBg: ImageView by bindView(R.id.ivMcListCloseBg)
    protected val ivMcListClose: ImageView by bindView(R.id.ivMcListClose)
    protected val groupMcList: Group by bindView(R.id.groupMcList)

    /**
     * Each switch state has its own background, icon and text. Both states hang under
     * groupRoomSwitch, so hiding the group hides both.
     */
    protected val ivRoomMcSwitchOnBg: AppCompatImageView by bindView(R.id.ivRoomMcSwitchOnBg)
    protected val ivRoomMcSwitchOn: AppCompatImageView by bindView(R.id.ivRoomMcSwitchOn)
    protected val tvRoomMcSwitchOn: TextView by bindView(R.id.tvRoomMcSwitchOn)
    protected val ivRoomMcSwitchOffBg: AppCompatImageView by bindView(R.id.ivRoomMcSwitchOffBg)
    protected val ivRoomMcSwitchOff: AppCompatImageView by bindView(R.id.ivRoomMcSwitchOff)
    protected val tvRoomMcSwitchOff: TextView by bindView(R.id.tvRoomMcSwitchOff)
    protected val groupRoomSwitch: Group by bindView(R.id.groupRoomSwitch)

    /**
     * Gift message row: a static icon, a Lottie animation, the message view, and a Space below it
     * that only holds room.
     */
    protected val ivGiftMsgIcon: AppCompatImageView by bindView(R.id.ivGiftMsgIcon)
    protected val lavGiftMsgAv: LottieAnimationView by bindView(R.id.lavGiftMsgAv)
    protected val giftMsg: GiftMsgView by bindView(R.id.giftMsg)
    protected val giftMsgBottomBlock: Space by bindView(R.id.giftMsgBottomBlock)
    protected val tvBulletModeMsg: RoomToastTip by bindView(R.id.tvBulletModeMsg)

    /**
     * Sticker panel: a menu list and an item list, each under its own divider line, collected in
     * groupEmoji for showing and hiding.
     */
    protected val stickerBackground: View by bindView(R.id.stickerBackground)
    protected val stickerLine: View by bindView(R.id.stickerLine)
    protected val rvStickerMenu: RecyclerView by bindView(R.id.rvStickerMenu)
    protected val imgStickerVisible: AppCompatImageView by bindView(R.id.imgStickerVisible)
    protected val stickerLine2: View by bindView(R.id.stickerLine2)
    protected val rvStickerList: RecyclerView by bindView(R.id.rvStickerList)
    protected val groupEmoji: Group by bindView(R.id.groupEmoji)

    /**
     * Gift panel: shadow and bottom backgrounds around GiftView, a close icon, and three texts for
     * the balance, free and transfer entries, gathered in groupGift.
     */
    protected val giftBackground: ShadowBgView by bindView(R.id.giftBackground)
    protected val giftTopLine: View by bindView(R.id.giftTopLine)
    protected val giftBottomBackground: View by bindView(R.id.giftBottomBackground)
    protected val giftView: GiftView by bindView(R.id.giftView)
    protected val ivGiftClose: ImageView by bindView(R.id.ivGiftClose)
    protected val giftBorderBottomLine: View by bindView(R.id.giftBorderBottomLine)
    protected val tvGiftBalance: TextView by bindView(R.id.tvGiftBalance)
    protected val tvGiftFree: TextView by bindView(R.id.tvGiftFree)
    protected val tvGiftTransfer: TextView by bindView(R.id.tvGiftTransfer)
    protected val groupGift: Group by bindView(R.id.groupGift)

    protected val sendGiftView: SendGiftView by bindView(R.id.sendGiftView)

    /**
     * Space views draw nothing; they only take up room that other views can be constrained to.
     * Resizing one moves whatever is attached to it.
     */
    protected val quickMsgSpace: Space by bindView(R.id.quickMsgSpace)
    protected val rvQuickMsg: RecyclerView by bindView(R.id.rvQuickMsg)

    protected val groupRoomVertical: Group by bindView(R.id.groupRoomVertical)
    protected val groupRoomVsTitle: Group by bindView(R.id.groupRoomVsTitle)
    protected val groupPlayerLoading: Group by bindView(R.id.groupPlayerLoading)

    /**
     * The toast tip and the block tip each come with a pair of Spaces, one for the tip and one for
     * its margin.
     */
    protected val spaceToastMsg: Space by bindView(R.id.spaceToastMsg)
    protected val spaceToastMsgMargin: Space by bindView(R.id.spaceToastMsgMargin)
    protected val tvToastMsg: RoomToastTip by bindView(R.id.tvToastMsg)
    protected val spaceBlockMsg: Space by bindView(R.id.spaceBlockMsg)
    protected val spaceBlockMargin: Space by bindView(R.id.spaceBlockMargin)
    protected val tvBlockMsg: RoomToastTip by bindView(R.id.tvBlockMsg)
    protected val giftTest: GiftTestView by bindView(R.id.giftTest)

    /**
     * A Guideline has zero size and is never drawn. Views constrained to it move when its position
     * changes.
     */
    protected val glRoomLandscapeCenterLine: Guideline by bindView(R.id.glRoomLandscapeCenterLine)
    protected val roomBottomViewPager: SwipeViewPager by bindView(R.id.roomBottomViewPager)
    protected val roomInputBarSpace: Space by bindView(R.id.roomInputBarSpace)

    /**
     * Last bound view; it is typed as ChatClearTip, so reading it needs a view of that type under
     * this id.
     */
    protected val chatClearTip: ChatClearTip by bindView(R.id.chatClearTip)
}
