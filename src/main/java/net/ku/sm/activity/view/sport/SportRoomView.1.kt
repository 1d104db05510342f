/*
 * Declares the sport room screen as a ConstraintLayout that also takes keyboard height updates,
 * background touches and data change notices. Almost every view is a read-only property delegated
 * to FindViewLoader with a layout id, so each access goes through that delegate instead of a
 * stored field. The remaining members are mutable room state, most of it starting empty, false or
 * 0: rotation and keyboard bookkeeping, the room item and first-room response, mute and setup
 * flags, the gift message lock and helpers, the page list, the speed-test results and the transfer
 * dialog.
 */
package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicBoolean
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.util.HlsTestResult
import net.ku.sm.util.SldpHlsTestResult
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Sport room screen: the player and video error views, the room chat, beauty and
 * sport halls, the gift, sticker and quick message areas, and the toast and block
 * message views.
 */
class SportRoomView : ConstraintLayout, KeyboardHeightObserver, TouchBgContract, ViewDataChange {
    /**
     * The only constructor takes a Context. After the ConstraintLayout super call, the property
     * initialisers below run in declaration order, so roomChatView and both hall views are built
     * from this same Context.
     */
    constructor(context: Context) : super(context)
    /**
     * Keyed to SportRoomView itself, so every instance logs under that class name.
     */
    private val logger: Logger = LoggerFactory.getLogger(SportRoomView::class.java)
    /**
     * Public flag that starts false; outside code reads and sets it, and nothing in this class
     * changes it.
     */
    var isRotationChange = false
    /**
     * Last recorded keyboard height; 0 means none is recorded.
     */
    private var currentKeyboardHeight: Int = 0
    /**
     * Width kept for the sticker menu; 0 means no width has been taken yet.
     */
    private var stickMenuWidth: Int = 0
    /**
     * Last known display rotation, starting at 0.
     */
    private var currentRotation: Int = 0
    /**
     * Host callbacks, null until assigned, so each use needs a null-safe call.
     */
    private var viewListener: ViewContract? = null

    /**
     * Room item on display; null until one is assigned.
     */
    private var wsData: WsData.RoomDataItem? = null
    /**
     * Built on first access through Kotlin's lazy. Its default mode synchronises that first
     * creation, so at most one adapter exists per view.
     */
    private val sportMCListAdapter by lazy { MCListAdapter() }
    // 房間
    private val roomNavigation: View by FindViewLoader(R.id.fl_room_navigation)
    private val ivRoomClose: ImageView by FindViewLoader(R.id.iv_room_close_bg)
    private val btnRoomClose: ImageView by FindViewLoader(R.id.iv_room_close)
    private val tvRoomTitle: TextView by FindViewLoader(R.id.tv_room_title)
    private val tvRoomVsTeamA: TextView by FindViewLoader(R.id.tv_room_vs_team_a)
    private val tvRoomVsTeamB: TextView by FindViewLoader(R.id.tv_room_vs_team_b)
    private val flRoomPlayer: FrameLayout by FindViewLoader(R.id.fl_room_player)
    private val rlRoomPlayer: RelativeLayout by FindViewLoader(R.id.rl_room_player)
    private val mxStreamLayout: View by FindViewLoader(R.id.mx_stream_layout)
    private val ivPlayerLoadingBg: ImageView by FindViewLoader(R.id.iv_player_loading_bg)
    private val lavPlayerLoading: View by FindViewLoader(R.id.lav_player_loading)
    private val tvPlayerLoading: TextView by FindViewLoader(R.id.tv_player_loading)
    private val selectBar: View by FindViewLoader(R.id.select_line_left)
    /**房間頻道選擇*/
    private val clRoomChat: ConstraintLayout by FindViewLoader(R.id.cl_room_chat)
    private val clRoomRadarChart: ConstraintLayout by FindViewLoader(R.id.cl_room_radar_chart)
    private val clRoomBeauty: ConstraintLayout by FindViewLoader(R.id.cl_room_beauty)
    private val clRoomSport: ConstraintLayout by FindViewLoader(R.id.cl_room_sport)
    private val clRoomRank: ConstraintLayout by FindViewLoader(R.id.cl_room_rank)
    private val ivRoomChat: ImageView by FindViewLoader(R.id.iv_room_chat)
    private val ivRoomRadarChart: ImageView by FindViewLoader(R.id.iv_bar_chart)
    private val ivRoomBeauty: ImageView by FindViewLoader(R.id.iv_room_beauty)
    private val ivRoomSport: ImageView by FindViewLoader(R.id.iv_room_sport)
    private val ivRoomRank: ImageView by FindViewLoader(R.id.iv_room_rank)
    private val selectLine: View by FindViewLoader(R.id.select_line_right)

    /** Player Error */
    private val groupVideoError: Group by FindViewLoader(R.id.group_video_error)
    private val imgVideoErrorBg: ImageView by FindViewLoader(R.id.img_video_error_bg)
    private val imgVideoError: ImageView by FindViewLoader(R.id.img_video_error)
    private val tvVideoError: TextView by FindViewLoader(R.id.tv_video_error)

    /** Player control */
    private val dmkRoom: SmtDanmakuView by FindViewLoader(R.id.dmk_room)
    private val roomPlayerControl: View by FindViewLoader(R.id.room_player_control)

    /** Beauty */
    private val ivRoomHead: ImageView by FindViewLoader(R.id.iv_room_head)

    /** Sport MC list */
    private val rvMcList: RecyclerView by FindViewLoader(R.id.rv_mc_list)
    private val ivMcListCloseBg: ImageView by FindViewLoader(R.id.iv_mclist_close_bg)
    private val ivMcListClose: ImageView by FindViewLoader(R.id.iv_mclist_close)
    private val groupMcList: Group by FindViewLoader(R.id.group_mclist)

    /** Room switches */
    private val ivRoomMcSwitchOnBg: ImageView by FindViewLoader(R.id.iv_room_mc_switch_on_bg)
    private val ivRoomMcSwitchOn: ImageView by FindViewLoader(R.id.iv_room_mc_switch_on)
    private val tvRoomMcSwitchOn: TextView by FindViewLoader(R.id.tv_room_mc_switch_on)
    private val ivRoomMcSwitchOffBg: ImageView by FindViewLoader(R.id.iv_room_mc_switch_off_bg)
    private val ivRoomMcSwitchOff: ImageView by FindViewLoader(R.id.iv_room_mc_switch_off)
    private val tvRoomMcSwitchOff: TextView by FindViewLoader(R.id.tv_room_mc_switch_off)
    private val groupRoomSwitch: Group by FindViewLoader(R.id.group_room_mc_switch)
    /**
     * Fixed at 0 here; as a private val it can be neither reassigned nor overridden.
     */
    private val programMode: Int = 0
    /**
     * Public mute request, false until set from outside.
     */
    var isSetPlayerMute = false
    private var isSetDefaultEnd = false
    /**
     * First-room response for the room; null until assigned.
     */
    private var firstRoomResp: FirstRoomResp? = null

    // gift
    private val ivGiftMsgIcon: ImageView by FindViewLoader(R.id.iv_gift_msg_icon)
    private val lavGiftMsgAv: View by FindViewLoader(R.id.lav_gift_msg_av)
    private val giftMsg: View by FindViewLoader(R.id.gift_msg)
    private val giftMsgBottomBlock: ImageView by FindViewLoader(R.id.bg_gift_msg_bottom_block)
    private val tvBulletModeMsg: TextView by FindViewLoader(R.id.tv_bullet_mode_msg)
    /**
     * Created on first use with animEnd and reused on every later access.
     */
    private val giftMSgHelper by lazy { GiftMsgHelper(animEnd) }
    /**
     * Starts unlocked; AtomicBoolean keeps reads and writes consistent across threads.
     */
    private val giftMsgLock = AtomicBoolean(false)
    /**
     * One danmaku helper per view, created together with it.
     */
    private val dmkHelper = DanmakuHelper()

    // Sticker (emoji, sticker)
    protected var stickerAdapter: StickerAdapter? = null
        private set
    private val stickerBackground: View by FindViewLoader(R.id.sticker_background)
    private val stickerLine: View by FindViewLoader(R.id.sticker_line)
    private val rvStickerMenu: RecyclerView by FindViewLoader(R.id.rv_sticker_menu)
    private val imgStickerVisible: ImageView by FindViewLoader(R.id.img_sticker_visible)
    private val stickerLine2: View by FindViewLoader(R.id.sticker_line)
    private val rvStickerList: RecyclerView by FindViewLoader(R.id.rv_sticker_list)
    private val groupEmoji: Group by FindViewLoader(R.id.group_emoji)
    /**
     * Sticker menu mode fixed at NOT_FREE for this screen.
     */
    private val stickerMenuType = StickerMenuMode.NOT_FREE

    // Gift (Real stickers & emoji)
    private val giftBackground: ImageView by FindViewLoader(R.id.gift_background)
    private val giftTopLine: Guideline by FindViewLoader(R.id.glDescTop)
    private val giftBottomBackground: ImageView by FindViewLoader(R.id.gift_bottom_background)
    private val giftView: FragmentContainerView by FindViewLoader(R.id.gift_View)
    private val ivGiftClose: ImageView by FindViewLoader(R.id.iv_gift_close)
    private val giftBorderBottomLine: View by FindViewLoader(R.id.gift_border_bottom_line)
    private val tvGiftBalance: TextView by FindViewLoader(R.id.tv_gift_balance)
    private val tvGiftFree: TextView by FindViewLoader(R.id.tv_free)
    private val tvGiftTransfer: TextView by FindViewLoader(R.id.tv_gift_transfer)
    private val groupGift: Group by FindViewLoader(R.id.group_gift)

    // GiftTest
    private val giftTest: Group by FindViewLoader(R.id.group_gift_test)

    // Sendgift
    private val sendGiftView: FragmentContainerView by FindViewLoader(R.id.sendgift_View)

    /** QuickMsg */
    private val quickMsgSpace: View by FindViewLoader(R.id.quick_message_space)
    private val rvQuickMsg: RecyclerView by FindViewLoader(R.id.rv_quick_message)
    /**
     * Quick message adapter created eagerly with no arguments.
     */
    private val quickMsgAdapter = QuickMsgAdapter()

    /**
     * Unlike the delegated views above, the chat page and both hall pages are created eagerly when
     * the view is constructed, one instance each.
     */
    private val roomChatView = RoomChatView(context)
    private val sportRHallView = RHallView(context)
    private val beautyRHallView = RHallView(context)
    private val groupRoomVertical: Group by FindViewLoader(R.id.group_room_vertical)
    private val groupRoomVsTitle: Group by FindViewLoader(R.id.group_room_vs_title)
    private val groupPlayerLoading: Group by FindViewLoader(R.id.group_player_loading)

    /**
     * Typed as a read-only List over an empty ArrayList, so no page can be added through this
     * reference.
     */
    private val viewPagerList: List<SwipeViewPagerContentLayout> = ArrayList()
    private val glRoomLandscapeCenterLine: Guideline by FindViewLoader(R.id.glRoomLandscapeCenterLine)
    private val roomBottomViewPager: View by FindViewLoader(R.id.roomBottomViewPager)
    private val roomInputBarSpace: View by FindViewLoader(R.id.roomInputBarSpace)
    private val chatClearTip: View by FindViewLoader(R.id.chat_clear_tip)
    // Jersey colour views sit inside the rank tab, so they load after clRoomRank
    private val jerseyColorsViewA: View by FindViewLoader(clRoomRank, R.id.view_jersey_color_a)
    private val jerseyColorsViewB: View by FindViewLoader(clRoomRank, R.id.view_jersey_color_b)
    private val spaceToastMsg: View by FindViewLoader(R.id.spaceToastMsg) //確保雙行時背景高度
    private val spaceToastMsgMargin: View by FindViewLoader(R.id.spaceToastMsgMargin)
    private val tvToastMsg: TextView by FindViewLoader(R.id.tv_toast_msg)
    private val baseToastTextSize = 12f //設定toast textSize
    private val spaceBlockMsg: View by FindViewLoader(R.id.spaceBlockMsg)
    private val spaceBlockMargin: View by FindViewLoader(R.id.spaceBlockMargin)
    private val tvBlockMsg: TextView by FindViewLoader(R.id.tv_block_msg)
    /**
     * Mutable height value starting at 150.
     */
    private var quickMsgAndStickerViewHeight = 150
    private var currentChatViewIsShowingInput = false
    private var isBeautyRoom = false // 熱門機制判斷-用戶點選美人遊戲視為切換Room行為(不計次數,不加速)
    private var oriOrientation = Configuration.ORIENTATION_PORTRAIT //初始螢幕方向、用於rotation時判斷oriOrientation的進到哪一方法
    private var isFromMCSwitch = true//防止MC切換進入房間錯誤顯示
    private var isQuitFromHot = false // 視為退出房間-熱門機制

    /**
     * Transfer dialog, null until assigned from outside.
     */
    var transferDialog: BaseSMTransferDialog? = null
    /**
     * A val set to null, so it stays null for the whole life of the instance.
     */
    val ijkRenderCallback: SportRoomViewIjkRenderCallback? = null
    /**
     * Speed-test state: a flag starting false, plus one result holder per test kind, both null at
     * start.
     */
    var isHlsTest = false
    var hlsTestResult: HlsTestResult? = null
    var sldpHlsTestResult: SldpHlsTestResult? = null
}
