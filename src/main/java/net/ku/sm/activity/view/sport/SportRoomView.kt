/*
 * Drives one live sport room screen inflated from sm_layout_show_room: the player, tab strip,
 * bottom pager, and the gift, sticker and quick message panels, reacting to keyboard, rotation and
 * push events. setTag with a WsData.RoomDataItem starts loading: it takes a cached FirstRoomResp,
 * registers push handlers and calls getRsFirstData, whose response path runs updateView and
 * speedTest. oriOrientation, currentKeyboardHeight and the chat input toggles are shared state
 * that checkToShowInputList and onKeyboardHeightChanged both read and rewrite. flRoomPlayer.tag
 * holds the time after which the controls may fade. onDetachedFromWindow clears the cache entry
 * and, unless leaving through a beauty hall item or an MC switch, stops the stream.
 */
package net.ku.sm.activity.view.sport

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.hardware.display.DisplayManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SMLifecycleCallback
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.beautyInroduction.BeautyIntroductionViewV2
import net.ku.sm.activity.view.beautyInroduction.IntroductionTarget
import net.ku.sm.activity.view.gift.GiftMsgView
import net.ku.sm.activity.view.gift.GiftTestView
import net.ku.sm.activity.view.gift.GiftView
import net.ku.sm.activity.view.gift.giftJson
import net.ku.sm.activity.view.rhall.BEAUTY_TYPE
import net.ku.sm.activity.view.rhall.OnRHallListener
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.rhall.SPORT_TYPE
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.room.RoomPlayerControlView
import net.ku.sm.activity.view.room.RoomRadarChart
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.activity.view.room.RoomToastTip
import net.ku.sm.activity.view.talk.ChatClearTip
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerListAdapter
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.activity.view.talk.changeGiftViewTabByChat
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.Sticker
import net.ku.sm.data.TestAccount
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.bean.QuickMsg
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.ClearT
import net.ku.sm.service.push.UpdateRoom
import net.ku.sm.service.req.CTalk
import net.ku.sm.service.req.CstRoomM
import net.ku.sm.service.req.FirstRoom
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.service.resp.LastUseDomain
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.ShadowBgView
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.sendGift.SendGiftListener
import net.ku.sm.ui.sendGift.SendGiftView
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.util.HlsTestResult
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.SldpHlsTestResult
import net.ku.sm.util.SpeedTestState
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.danmaku.master.flame.danmaku.ui.widget.DanmakuTextureView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.extensions.updateReferenceIds
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import net.ku.sm.value.Constant
import net.ku.sm.value.Sport
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Open, so subclasses can override programMode, stickerMenuType and the open methods. attrs
 * defaults to null, and the default style attribute is always 0. Everything is wired from init, so
 * the layout works right after construction, but no room loads until setTag receives a
 * WsData.RoomDataItem.
 */
open class SportRoomView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs, 0), KeyboardHeightObserver, TouchBgContract, ViewDataChange {
    /**
     * Last keyboard height applied as roomBottomViewPager's bottom margin; 0 whenever no keyboard
     * is in play. Panels that take the keyboard's place, background taps that close the gift
     * panel, and the gift close button all reset it to 0. showPlayerControlers refuses to show the
     * controls in landscape while it is above 0.
     */
    private var currentKeyboardHeight = 0
    /**
     * Set by updateIsBeautyRoom: true when the room item has a non-empty liveName. It chooses what
     * getCl reports to the chat (0 for beauty, 1 otherwise), gates the gift button and the gift
     * test panel, and decides whether the channel switch appears when there are several MC
     * entries.
     */
    private var isBeautyRoom = false
    /**
     * Sent as the mode in FirstRoom and CstRoomM requests. It is also copied into every
     * DonateGiftReq and into the RoomDataItem that switchMCStatus builds. Subclasses may override
     * it.
     */
    internal open val programMode = 1
    /**
     * Read once, in initRecyclerView, which runs from this class's init. Under Kotlin's
     * initialisation order, an override backed by a subclass field is still unset at that moment,
     * so an override must not depend on subclass state.
     */
    internal open val stickerMenuType = StickerMenuMode.Sport

    /**
     * Its height becomes the gift test panel's top margin, and hideSelectAndTitleBar hangs the
     * player under it again when the select bar is restored.
     */
    private val roomNavigation by findView<View>(R.id.sm_show_room_navigation)
    private val ivRoomClose by findView<AppCompatImageView>(R.id.sm_iv_show_room_close)
    private val btnRoomClose by findView<Button>(R.id.sm_btn_show_room_close)
    internal val tvRoomTitle by findView<AppCompatTextView>(R.id.sm_tv_show_room_title)
    private val tvRoomVsTeamA by findView<AppCompatTextView>(R.id.sm_tv_show_room_vs_team_a)
    private val tvRoomVsTeamB by findView<AppCompatTextView>(R.id.sm_tv_show_room_vs_team_b)
    /**
     * The player frame. In landscape its bottom constraint flips between the parent and the pager
     * as panels open, and resetChatViewWidth sets its enabled flag. showPlayerControlers and
     * switchMCStatus reuse its tag as a numeric deadline.
     */
    internal val flRoomPlayer by findView<RelativeLayout>(R.id.sm_fl_show_room_player)
    private val rlRoomPlayer by findView<RelativeLayout>(R.id.sm_rl_show_room_player) //播放器結構
    internal val mxStreamLayout by findView<MxStreamLayout>(R.id.sm_mxStreamLayout)
    private val ivPlayerLoadingBg by findView<AppCompatImageView>(R.id.sm_iv_player_loading_bg) //loading 頁
    private val lavPlayerLoading by findView<LottieAnimationView>(R.id.sm_lav_player_loading) //加載動畫: lav -> lottieAnimationView
    private val tvPlayerLoading by findView<TextView>(R.id.sm_tv_player_loading) //加載文字
    /**
     * Bar under the navigation; hideSelectAndTitleBar collapses it to a height of 1 when the input
     * bar moves up over it.
     */
    private val selectBar by findView<View>(R.id.sm_selectBar)
    /**
     * The five tab containers. changeListView clears isSelected on all of them before selecting
     * one, so at most one is selected at a time.
     */
    private val clRoomChat by findView<ConstraintLayout>(R.id.sm_cl_show_room_chat)
    private val clRoomRadarChart by findView<ConstraintLayout>(R.id.sm_cl_show_room_radar_chart)
    private val clRoomBeauty by findView<ConstraintLayout>(R.id.sm_cl_show_room_beauty)
    private val clRoomSport by findView<ConstraintLayout>(R.id.sm_cl_show_room_sport)
    private val clRoomRank by findView<ConstraintLayout>(R.id.sm_cl_show_room_rank)
    private val ivRoomChat by findView<AppCompatImageView>(R.id.sm_iv_show_room_chat)
    private val ivRoomRadarChart by findView<AppCompatImageView>(R.id.sm_iv_show_room_radar_chart)
    private val ivRoomBeauty by findView<AppCompatImageView>(R.id.sm_iv_show_room_beauty)
    private val ivRoomSport by findView<AppCompatImageView>(R.id.sm_iv_show_room_sport)
    private val ivRoomRank by findView<AppCompatImageView>(R.id.sm_iv_show_room_rank)
    private val selectLine by findView<View>(R.id.sm_select_line) // 下方 tablane挑選線
    /**
     * Error group shown in place of the loading group by checkIsCanWatch and showError.
     */
    private val groupVideoError by findView<Group>(R.id.sm_group_video_error)
    private val imgVideoErrorBg by findView<AppCompatImageView>(R.id.sm_img_video_error_bg)
    private val imgVideoError by findView<AppCompatImageView>(R.id.sm_img_video_error)
    private val tvVideoError by findView<TextView>(R.id.sm_tv_video_error)
    /**
     * Danmaku surface. resetScreenMode shows it in landscape and hides it in portrait, and
     * landscape input panels hide it again while they are open.
     */
    private val dmkRoom by findView<DanmakuTextureView>(R.id.sm_dmk_show_room)
    internal val roomPlayerControl by findView<RoomPlayerControlView>(R.id.sm_room_player_control) // 播放器控制器
    private val ivRoomHead by findView<MxImageView>(R.id.sm_iv_show_room_head) // 主播頭像
    /**
     * MC list driven by sportMCListAdapter. onChannelSwitch opens it, and the ivMcListCloseBg
     * click closes it and restarts the stream.
     */
    private val rvMcList by findView<RecyclerView>(R.id.sm_rv_mc_list) // MC List
    private val ivMcListCloseBg by findView<ImageView>(R.id.sm_iv_mc_list_close_bg)
    private val ivMcListClose by findView<ImageView>(R.id.sm_iv_mc_list_close)
    private val groupMcList by findView<Group>(R.id.sm_group_mc_list) // MC List 元件群組
    /**
     * Two switch buttons. updateView highlights the 'on' trio when the room has a preview and the
     * 'off' trio otherwise.
     */
    private val ivRoomMcSwitchOnBg by findView<AppCompatImageView>(R.id.sm_iv_show_room_mc_switch_on_bg)
    private val ivRoomMcSwitchOn by findView<AppCompatImageView>(R.id.sm_iv_show_room_mc_switch_on)
    private val tvRoomMcSwitchOn by findView<TextView>(R.id.sm_tv_show_room_mc_switch_on)
    private val ivRoomMcSwitchOffBg by findView<AppCompatImageView>(R.id.sm_iv_show_room_mc_switch_off_bg)
    private val ivRoomMcSwitchOff by findView<AppCompatImageView>(R.id.sm_iv_show_room_mc_switch_off)
    private val tvRoomMcSwitchOff by findView<TextView>(R.id.sm_tv_show_room_mc_switch_off)
    private val groupRoomSwitch by findView<Group>(R.id.sm_group_show_room_switch)
    /**
     * Gift message views; checkShowOrHideGiftMsg sets their alpha to 0 or 1.
     */
    internal val ivGiftMsgIcon by findView<AppCompatImageView>(R.id.sm_iv_gift_msg_icon)
    internal val lavGiftMsgAv by findView<LottieAnimationView>(R.id.sm_lav_gift_msg_av)
    internal val giftMsg by findView<GiftMsgView>(R.id.sm_gift_msg)
    /**
     * Spacer whose vertical bias sets how high above the bottom the gift message sits; the bias
     * comes from getGiftMsgMarginBottomPercent or is fixed at 0.9 while a landscape panel is open.
     */
    private val giftMsgBottomBlock by findView<Space>(R.id.sm_gift_msg_bottom_block)
    private val tvBulletModeMsg by findView<RoomToastTip>(R.id.sm_tv_bullet_mode_msg) //可選擇彈幕或一般模式
    /**
     * Sticker panel pieces. In landscape, checkToShowInputList rechains them top-down from
     * stickerLine, and closing the panel chains them back bottom-up.
     */
    private val stickerBackground by findView<View>(R.id.sm_v_sticker_background)
    private val stickerLine by findView<View>(R.id.sm_v_sticker_line)
    private val rvStickerMenu by findView<RecyclerView>(R.id.sm_rv_stickerMenu)
    private val imgStickerVisible by findView<AppCompatImageView>(R.id.sm_img_stickerVisible)
    private val stickerLine2 by findView<View>(R.id.sm_v_sticker_line2)
    private val rvStickerList by findView<RecyclerView>(R.id.sm_rv_stickerList)
    private val groupEmoji by findView<Group>(R.id.sm_group_emoji)
    /**
     * Gift panel background; changeGiftBackground changes its corners, shadow and top anchor with
     * the orientation.
     */
    private val giftBackground by findView<ShadowBgView>(R.id.sm_v_gift_background)
    private val giftTopLine by findView<View>(R.id.sm_v_gift_top_line)
    private val giftBottomBackground by findView<View>(R.id.sm_v_gift_bottom_background)
    internal val giftView by findView<GiftView>(R.id.sm_gift_view)
    private val ivGiftClose by findView<ImageView>(R.id.sm_iv_gift_close)
    private val giftBorderBottomLine by findView<View>(R.id.sm_gift_border_bottom_line)
    private val tvGiftBalance by findView<TextView>(R.id.sm_tv_gift_balance)
    private val tvGiftFree by findView<TextView>(R.id.sm_tv_gift_free)
    private val tvGiftTransfer by findView<TextView>(R.id.sm_tv_gift_transfer)
    /**
     * Gift panel group. Its visibility is what most code tests to learn whether the gift panel is
     * open.
     */
    protected val groupGift by findView<Group>(R.id.sm_group_gift)
    /**
     * Send panel for one chosen gift; it opens when a gift is tapped and always closes before the
     * rest of the gift panel.
     */
    protected val sendGiftView by findView<SendGiftView>(R.id.sm_send_gift_view)
    private val quickMsgSpace by findView<Space>(R.id.sm_quick_msg_space)
    private val rvQuickMsg by findView<RecyclerView>(R.id.sm_rv_quick_msg)
    /**
     * Views shown only in portrait. The head image, rank tab and radar tab ids are added to and
     * removed from this group as those views come and go.
     */
    internal val groupRoomVertical by findView<Group>(R.id.sm_group_show_room_vertical)
    internal val groupRoomVsTitle by findView<Group>(R.id.sm_group_show_room_vs_title)
    private val groupPlayerLoading by findView<Group>(R.id.sm_group_player_loading) //加載頁群組
    private val spaceToastMsg by findView<Space>(R.id.sm_space_toast_msg)
    private val spaceToastMsgMargin by findView<Space>(R.id.sm_space_toast_msg_margin)
    private val tvToastMsg by findView<RoomToastTip>(R.id.sm_tv_toast_msg)
    private val spaceBlockMsg by findView<Space>(R.id.sm_space_block_msg) // 封鎖訊息
    private val spaceBlockMargin by findView<Space>(R.id.sm_space_block_margin)
    private val tvBlockMsg by findView<RoomToastTip>(R.id.sm_tv_block_msg)
    /**
     * Test panel shown only to test accounts in beauty rooms; checkExtraClickOnBackground swallows
     * taps inside it.
     */
    private val giftTest by findView<GiftTestView>(R.id.sm_gift_test)
    /**
     * Guideline the chat pager starts from in landscape while inputs are shown; resetChatViewWidth
     * connects to it by id.
     */
    private val glRoomLandscapeCenterLine by findView<Guideline>(R.id.sm_gl_show_room_landscape_center_line)
    private val roomBottomViewPager by findView<SwipeViewPager>(R.id.sm_room_bottom_view_pager)//底部 viewpager
    private val roomInputBarSpace by findView<Space>(R.id.sm_room_input_bar_space)//輸入框與底部菜單欄中間的空白

    //輕觸聊天可見
    private val chatClearTip by findView<ChatClearTip>(R.id.sm_chat_clear_tip)
    /**
     * Jersey colour swatches under the portrait title; the player control view has its own pair
     * for full screen.
     */
    private val jerseyColorsViewA by findView<JerseyColorsView>(R.id.sm_jv_a)
    private val jerseyColorsViewB by findView<JerseyColorsView>(R.id.sm_jv_b)

    /**
     * Uses this::class, so a subclass logs under its own class name.
     */
    internal val logger: Logger = LoggerFactory.getLogger(this::class.java)

    /**
     * The context cast gives null when the host does not implement ViewContract. Every call goes
     * through ?., so nothing happens for such a host.
     */
    internal var viewListener: ViewContract? = null

    /**
     * MC list adapter, created lazily on first use.
     */
    private val sportMCListAdapter by lazy(SportRoomViewSportMCListAdapterClosure2)

    /**
     * Chat page, built with a listener that lets it reach back into this view for keyboard, gift,
     * sticker and quick message state. It must be declared before quickMsgAdapter, whose
     * initialiser registers with it.
     */
    internal val roomChatView = RoomChatView(context, object : RoomChatView.OnRoomChatListener {
        override fun checkToShowInputList(v: View?) {
            this@SportRoomView.checkToShowInputList(v)
        }

        override fun showBlockMsg(msg: String) {
            this@SportRoomView.showBlockMsg(msg)
        }

        // Runs the keyboard-closed layout path with height 0 and hands afterFun along as the
        // callback; see onKeyboardHeightChanged for when it runs.
        override fun hideKeyboard(afterFun: () -> Unit) {
            this@SportRoomView.onKeyboardHeightChanged(0, context.resources.configuration.orientation, functionAfterChange = afterFun)
        }

        override fun getCurrentKeyboardHeight(): Int {
            return currentKeyboardHeight
        }

        // Reports oriOrientation, the orientation resetScreenMode last laid out. During a rotation
        // it can lag behind the live configuration.
        override fun getRoomOrientation(): Int {
            return oriOrientation
        }

        override fun showGiftView(data: Chat?) {
            this@SportRoomView.showGiftView(data)
        }

        // Returns true when it closed something. With onlyCloseSend, only the send panel goes.
        // Otherwise the send panel is hidden first, so the ivGiftClose click that follows skips
        // its send-only branch and closes the whole gift group.
        override fun closeGiftView(onlyCloseSend: Boolean): Boolean {
            if (onlyCloseSend) {
                sendGiftView.setVisibility(View.GONE)
                return true
            } else if (groupGift.visibility == View.VISIBLE) {
                sendGiftView.setVisibility(View.GONE)
                ivGiftClose.performClick()
                return true
            }
            return false
        }

        // True while either the gift group or the send panel is showing.
        override fun giftViewIsShowing(): Boolean {
            return groupGift.visibility == View.VISIBLE || sendGiftView.visibility == View.VISIBLE
        }

        override fun getQuickMsgView(): RecyclerView {
            return rvQuickMsg
        }

        // stickerAdapter is lateinit and assigned in initRecyclerView; a call before that throws
        // UninitializedPropertyAccessException.
        override fun getStickerAdapter(): StickerAdapter {
            return this@SportRoomView.stickerAdapter
        }

        // 0 for a beauty room, 1 otherwise.
        override fun getCl(): Int {
            return if (isBeautyRoom) 0 else 1
        }

        // The first call creates giftMSgHelper through its lazy delegate.
        override fun doGiftMsgParse(data: List<Chat>) {
            giftMSgHelper.doGiftMsgParse(data)
        }
    })

    /**
     * The two hall pages differ only in the type they are created with; onPageSelected and
     * updateRHallView tell them apart by identity.
     */
    private val beautyRHallView = RHallView(context, BEAUTY_TYPE)

    private val sportRHallView = RHallView(context, SPORT_TYPE)

    /**
     * Pages backing roomBottomViewPager, starting as chat, beauty hall, sport hall. A
     * RoomRadarChart may be inserted right after chat and a RoomRankView appended at the end.
     * Whenever the size changes, a fresh SwipeViewPagerAdapter is built from this list. Code finds
     * pages by identity or type, never by a fixed index.
     */
    private val viewPagerList: MutableList<SwipeViewPagerContentLayout> = mutableListOf(roomChatView, beautyRHallView, sportRHallView)
    /**
     * Orientation the layout was last built for. resetScreenMode writes it last, after its checks
     * have used the old value, and onResume compares it with the live configuration.
     */
    private var oriOrientation = Configuration.ORIENTATION_PORTRAIT

    /**
     * Bound to dmkRoom in initDmkView and shared with the chat page through setDanmakuHelper.
     */
    private val dmkHelper = DanmakuHelper()

    /**
     * Tapping a quick message first closes any open input panel, then sends the message through
     * the chat.
     */
    private val quickMsgAdapter: QuickMsgAdapter = QuickMsgAdapter(object : QuickMsgAdapter.OnItemListener {
        override fun click(quickMsg: QuickMsg) {
            checkToShowInputList(null)
            roomChatView.sendAddQT(quickMsg)
        }
    }).apply {
        // Registers the adapter with the chat page. roomChatView is already initialised here
        // because property initialisers run in declaration order.
        roomChatView.setQuickMsgAdapter(this)
    }
    /**
     * Pixel height of the landscape sticker and quick message area: three dimension resources plus
     * 1 dp converted by toPxInt. It becomes the pager's bottom margin for landscape quick messages
     * and the sticker line's bottom margin for landscape emoji, and it is the base of
     * getStickerItemHeight.
     */
    private val quickMsgAndStickerViewHeight =
        resources.getDimensionPixelSize(R.dimen.sm_chat_sticker_view_and_quick_msg_view_height) +
                resources.getDimensionPixelSize(R.dimen.sm_show_room_chat_footer_bar_height) +
                resources.getDimensionPixelSize(R.dimen.sm_send_gift_tab_height) +
                1.toPxInt()
    /**
     * Created on first use with this view.
     */
    internal val giftMSgHelper by lazy {
        SportRoomViewGiftMSgHelperClosure2x1(this)
    }
    /**
     * True while a tab other than chat is selected; through checkShowOrHideGiftMsg it forces the
     * gift message alpha to 0.
     */
    private val giftMsgLock = AtomicBoolean(false)
    /**
     * Assigned at the end of init. releaseIjk shuts down its schedule and removes it from the
     * player's render callbacks.
     */
    internal var ijkRenderCallback: SportRoomViewIjkRenderCallbackClosure

    /**
     * Portrait toast text size read with getDimension, so a pixel value. The block and bullet-mode
     * tips reuse it.
     */
    private val baseToastTextSize = resources.getDimension(R.dimen.sm_show_room_portrait_toast_tip_text_size)

    /**
     * Set to true by the display listener when the screen flips between the two landscape
     * rotations.
     */
    var isRotationChange = false
    /**
     * Width used to lay out the sticker menu. resetScreenMode stores the view's width at call
     * time, and checkToShowInputList falls back to the live width while this is still 0.
     */
    private var stickMenuWidth = 0
    /**
     * Last display rotation seen by the display listener. onKeyboardHeightChanged treats a height
     * change as a keyboard event only while this still equals the display's rotation. setTag
     * restores it from targetRotation when a room is entered in landscape.
     */
    protected var currentRotation = 0
    /**
     * Room item handed to setTag; only this class and subclasses can write it.
     */
    var wsData: WsData.RoomDataItem? = null
        protected set
    /**
     * Room response. setTag takes it from SmCache, request callbacks replace it and UpdateRoom
     * pushes patch its data. Most methods do nothing while it or its data is null.
     */
    var firstRoomResp: FirstRoomResp? = null
    /**
     * When true, the ws/SLDP speed test callback keeps the stream muted whatever tbVolume says.
     */
    var isSetPlayerMute = false
    /**
     * Becomes true at the end of the first updateView. Until then, volume changes don't re-show
     * the controls, blockGift is ignored, and closing the MC list doesn't reload the stream.
     */
    private var isSetDefaultEnd = false
    /**
     * Assigned in initRecyclerView during init.
     */
    protected lateinit var stickerAdapter: StickerAdapter
    /**
     * Taken from a LiveActivity host in initTransferDialog; null for any other host.
     */
    var transferDialog: BaseSMTransferDialog? = null
    /**
     * Set true when speedTest takes the HLS path; onChannelRefresh then reads hlsTestResult
     * instead of sldpHlsTestResult.
     */
    var isHlsTest = false
    /**
     * Last results of the HLS and the ws/SLDP speed tests, each stored by its test's callback.
     */
    var hlsTestResult: HlsTestResult? = null
    var sldpHlsTestResult: SldpHlsTestResult? = null
    /**
     * Also governs onDetachedFromWindow: while true, the stream keeps playing and the keyboard
     * observer stays registered. Beauty hall item clicks and switchMCStatus set it.
     */
    protected var isQuitFromHot = false // 視為退出房間-熱門機制
    /**
     * Starts true, and setTag sets it true again when it forces portrait. Any forced
     * resetScreenMode clears it, and while it is true that forced reset does not show the
     * controls.
     */
    private var isFromMCSwitch = true //防止MC切換進入房間錯誤顯示
    /**
     * Last showInputs value given to resetChatViewWidth.
     */
    private var currentChatViewIsShowingInput = false
    /**
     * Registered in initRotationChangeListener and again in onAttachedToWindow; unregistered in
     * onDetachedFromWindow.
     */
    private lateinit var rotationDisplayListener: DisplayManager.DisplayListener

    /**
     * Order matters here. The layout is inflated before any findView property is touched.
     * initRecyclerView assigns stickerAdapter before anything can read it. In portrait,
     * initListener's tab click already runs changeListView. ijkRenderCallback is assigned last.
     */
    init {
        viewListener = context as? ViewContract

        // Passing this as the root attaches the inflated children directly to SportRoomView.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_show_room, this)

        isFocusable = true
        isFocusableInTouchMode = true

        initView()
        initRecyclerView()
        initListener()
        initTransferDialog()
        initDmkView()

        // 新增方向改變監聽
        initRotationChangeListener()

        //添加接收器
        ijkRenderCallback = SportRoomViewIjkRenderCallbackClosure(this)
    }

    private fun initView() {
        // Applies the player ratio for the orientation the view is created in.
        resetFlRoomPlayerConstrain(context.resources.configuration.orientation)

        // Overridable; here it hides the plain title and shows the VS title.
        showRoomTitle()

        // 贈送禮物
        giftBottomBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_white))
        // Pill background: a 100 dp corner radius is far larger than the button's height, so both
        // ends come out fully rounded.
        tvGiftTransfer.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
        }
        // One dimension serves as both the width and height of the balance and free-point icons.
        context.resources.getDimensionPixelSize(R.dimen.sm_beauty_room_balance_icon_size).apply {
            tvGiftBalance.setDrawable(this, this, R.drawable.sm_icon_money, 0)
            tvGiftFree.setDrawable(this, this, R.drawable.sm_icon_gift_pink, 0)
        }
        // Only accounts with showFreePoint get the free-point text added to the gift group's
        // reference ids; for other accounts, showing the group never shows that text.
        if (SmCache.accountInfo?.showFreePoint == true) {
            groupGift.updateReferenceIds(true, tvGiftFree.id)
        }
        // Fills the balance text, the free-point text when shown, and the send panel's balance.
        updateDepositPoint()
        sendGiftView.run {
            setSendGiftListener(object : SendGiftListener {
                override fun sendGift(req: DonateGiftReq) {
                    // Abandons the gift when the room response lacks schId or liveId; no request
                    // is sent.
                    req.roomId = firstRoomResp?.data?.schId?.toString() ?: return
                    req.anchorChannelId = firstRoomResp?.data?.liveId ?: return
                    req.programMode = programMode
                    (this@SportRoomView.context as? LiveActivity)?.apply {
                        presenter?.donateGift(req, this@SportRoomView, SportRoomViewInitViewSendGiftClosure2x2(this@SportRoomView, req))
                    }
                    // Closes the gift panel once the request is handed off; this runs whether or
                    // not the host is a LiveActivity.
                    ivGiftClose.performClick()
                }

                override fun showTransferDialog() {
                    transferDialog?.showBaseTransferDialog()
                }

                // Colours the bottom strip and border black while the send panel is visible, and
                // restores white and d6d6d6 for any other visibility.
                override fun visibleEvent(visible: Int) {
                    when (visible) {
                        View.VISIBLE -> {
                            giftBottomBackground.setBackgroundColor(ContextCompat.getColor(this@SportRoomView.context, R.color.sm_color_black))
                            giftBorderBottomLine.setBackgroundColor(ContextCompat.getColor(this@SportRoomView.context, R.color.sm_color_black))
                        }
                        else -> {
                            giftBottomBackground.setBackgroundColor(ContextCompat.getColor(this@SportRoomView.context, R.color.sm_color_white))
                            giftBorderBottomLine.setBackgroundColor(ContextCompat.getColor(this@SportRoomView.context, R.color.sm_color_d6d6d6))
                        }
                    }
                }
            })
        }
        // Gift message styling; its colour resolves through SmApp.appContext rather than this
        // view's context.
        giftMsg.run {
            mBackground = GradientDrawable().apply {
                setColor(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_cc000000))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
            }
            setTextColor(R.color.sm_color_white)
            // The start padding is used for left and right and the top padding for top and bottom;
            // the start@ label keeps the outer value reachable inside the inner apply.
            context.resources.getDimensionPixelSize(R.dimen.sm_send_gift_msg_text_padding_start).apply start@{
                context.resources.getDimensionPixelSize(R.dimen.sm_send_gift_msg_text_padding_top).apply {
                    setBgPadding(this@start, this, this@start, this)
                }
            }
            setTextSize(context.resources.getDimension(R.dimen.sm_send_gift_msg_text_text_size))
            setGravity(Gravity.CENTER)
            setTypeface(Typeface.DEFAULT_BOLD)
            setHorizontalBias(0.5f)
            setFlowHorizontalBias(0.5f)
        }

        // 顯示系統訊息
        tvToastMsg.apply {
            // Caps the toast at 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
            this.setMaxWidth((context.resources.displayMetrics.widthPixels * (80.0f / 100.0f)).toInt())
            this.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
            }
            this.setTextSize(baseToastTextSize)
        }

        // 顯示圍堵訊息
        tvBlockMsg.apply {
            this.setMaxWidth((context.resources.displayMetrics.widthPixels * (80.0f / 100.0f)).toInt())
            this.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
            }
            this.setTextSize(baseToastTextSize)
        }

        // 設定預設畫面
        Glide.with(context)
            .load(R.drawable.sm_bg_video)
            .into(ivPlayerLoadingBg)
        Glide.with(context)
            .load(R.drawable.sm_bg_video)
            .into(imgVideoErrorBg)

        // 連麥開關
        ivRoomMcSwitchOnBg.setOnClickListener(::onSwitchToMcClick)
        ivRoomMcSwitchOffBg.setOnClickListener(::onSwitchToMainClick)

        roomBottomViewPager.run {
            // Keeps every page alive. showOrHideRadarChartTabByMatchId resets this after the list
            // changes size.
            offscreenPageLimit = viewPagerList.size
            adapter = SwipeViewPagerAdapter(viewPagerList)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Tells the adapter when a drag starts and when scrolling settles, each time
                // passing the current item.
                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.startDragging(position = roomBottomViewPager.currentItem)
                        }

                        ViewPager.SCROLL_STATE_IDLE -> {
                            (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.onIDLE(position = roomBottomViewPager.currentItem)
                        }
                    }
                }

                // Runs on every scroll step, including programmatic page changes, so any page
                // movement hides the keyboard and closes open input panels.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    this@SportRoomView.hideSoftKeyboard()
                    checkToShowInputList(null)
                }

                // Keeps the tab strip in step with swipes by mapping the newly selected page back
                // to its tab; changeListView then points the pager at that same page.
                override fun onPageSelected(position: Int) {
                    (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.apply {
                        updatePosition(position)
                        viewList.getOrNull(position)?.apply {
                            when (this) {
                                roomChatView -> {
                                    changeListView(clRoomChat)
                                }
                                is RoomRadarChart -> {
                                    changeListView(clRoomRadarChart)
                                }
                                beautyRHallView -> {
                                    changeListView(clRoomBeauty)
                                }
                                sportRHallView -> {
                                    changeListView(clRoomSport)
                                }
                                is RoomRankView -> {
                                    changeListView(clRoomRank)
                                }
                            }
                        }
                    }
                }
            })
        }

        // Created in landscape: the pager and the portrait-only group start hidden.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomBottomViewPager.visibility = View.GONE
            groupRoomVertical.visibility = View.GONE
        }
        // Swipe is allowed only in portrait with no panel open.
        checkAndSetRoomPagerSwipe()
    }

    // Second channel group: opens the MC list when it holds several entries,
    // otherwise switches to its only stream when no preview is set.
    private fun onSwitchToMcClick(view: View) {
        showPlayerControlers()
        // Acts only when sw has exactly two entries; the MC entries are read from sw[1].
        if (!firstRoomResp?.data?.sw.isNullOrEmpty() && firstRoomResp?.data?.sw?.size == 2) {
            firstRoomResp?.data?.sw?.get(1)?.let { list ->
                if (list.size > 1) {
                    // Several MC entries: clicking the channel switch button lets onChannelSwitch
                    // open the list.
                    roomPlayerControl.ivChannelSwitch.performClick()
                } else if (firstRoomResp?.data?.preview.isNullOrEmpty()) {
                    // With one entry it switches straight to that entry, but only while preview is
                    // empty, the state in which updateView highlights the 'off' button.
                    switchMCStatus(list[0].schId, list[0].liveName)
                }
            }
        }
    }

    // With a preview set, switches back to the first stream of the first channel group.
    private fun onSwitchToMainClick(view: View) {
        // Preview non-empty is the state in which updateView highlights the 'on' button. The
        // switch passes an empty liveName, so updateIsBeautyRoom treats the next room as
        // non-beauty.
        showPlayerControlers()
        if (!firstRoomResp?.data?.preview.isNullOrEmpty()
            && !firstRoomResp?.data?.sw.isNullOrEmpty()
            && firstRoomResp?.data?.sw?.size == 2) {
            firstRoomResp?.data?.sw?.get(0)?.let { list ->
                switchMCStatus(list[0].schId, "")
            }
        }
    }

    /**
     * In landscape the player drops its ratio and stretches to the parent bottom; in portrait it
     * uses a fixed 1:0.56 ratio and the bottom constraint is cleared by setting it to UNSET.
     */
    private fun resetFlRoomPlayerConstrain(orientation: Int) {
        flRoomPlayer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.dimensionRatio = null
                this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }else {
                // Width to height 1 to 0.56: a 1080 px wide player is laid out about 605 px tall.
                this.dimensionRatio = "1:0.56"
                this.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
        }
    }
    private fun initListener() {
        // Touching the close button also fades ivRoomClose.
        btnRoomClose.addTouchAlphaEffect(ivRoomClose)
        btnRoomClose.setOnClickListener(::onBackClick)


        clRoomChat.setOnClickListener(::onChatTabClick)

        clRoomRadarChart.setOnClickListener(::onRadarChartTabClick)

        clRoomBeauty.setOnClickListener(::onBeautyTabClick)

        clRoomSport.setOnClickListener(::onSportTabClick)

        clRoomRank.setOnClickListener(::onRankTabClick)

        ivRoomHead.addTouchAlphaEffect(touchAlpha = 0.6f)

        // Head image tap: scrolls the chat to the end, opens the full introduction page for
        // wsData's liveId (0 when unknown), collapses the gift test panel, checks tbFullScreen,
        // and hides the controls 300 ms later.
        ivRoomHead.setCustomClickListener(ClickType(object: OnCustomClickListener {
            override fun mainEvent(view: View) {
                roomChatView.chatScrollToBottom()
                viewListener?.changeToViewFull("LIVE_INDEX_BEAUTY_INTRODUCTION",
                    IntroductionTarget(wsData?.liveId ?: 0, mFromRoom = true))
                giftTest.collapse()
                roomPlayerControl.tbFullScreen.isChecked = true
                flRoomPlayer.postDelayed({
                    hidePlayerControlers()
                }, 300)
            }
        }))

        // Player taps go to onRoomPlayerClick; maintainOver also clicks here to hide visible
        // controls.
        flRoomPlayer.setOnClickListener(::onRoomPlayerClick)

        roomPlayerControl.setEvent(object : RoomPlayerControlView.OnRoomPlayerControlListener {
            // Checked means portrait, unchecked means landscape.
            override fun fullScreenChange(isChecked: Boolean) {
                // While actions are locked, the toggle is put back to match the current
                // configuration (checked in portrait) and nothing else happens.
                if (viewListener?.isActionLock == true){
                    roomPlayerControl.tbFullScreen.isChecked = (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    return
                } else if(!isChecked && viewListener?.canChangeOrientation() == false){
                    roomPlayerControl.tbFullScreen.isChecked = true
                    return
                }

                // Set before either orientation change.
                stickerAdapter.focusScrollMenu = true
                if (isChecked) {


                    // 1 is Configuration.ORIENTATION_PORTRAIT. The layout is reset now, and reset
                    // again with forceChange once the host's system UI callback fires after the
                    // orientation change.
                    resetScreenMode(1)
                    checkAndSetRoomPagerSwipe()

                    viewListener?.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.OnSystemUiVisibilityChangeListener { visibility ->
                        resetScreenMode(1,true)
                        roomChatView.chatScrollToBottom()
                    })
                } else {
                    // Before going landscape: gift messages are locked, chat panels hidden, and
                    // the pager put back on the chat page.
                    openOrCloseGiftMsg(false)
                    hideChatView()

                    roomBottomViewPager.setCurrentItem(viewPagerList.indexOf(roomChatView).takeUnless { it < -1 } ?: 0)

                    // 2 is Configuration.ORIENTATION_LANDSCAPE; as for portrait, a forced reset
                    // follows in the callback.
                    resetScreenMode(2)

                    checkAndSetRoomPagerSwipe()

                    viewListener?.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, View.OnSystemUiVisibilityChangeListener { visibility ->
                        resetScreenMode(2, true)
                        roomChatView.chatScrollToBottom()
                    })
                    roomChatView.dismissInputTip()
                }
            }

            // Checked overlays the chat in full screen. The player's aspect mode and the chat
            // visibility switch together, then the controls' fade timer restarts.
            override fun chatRoomChange(isChecked: Boolean) {
                viewListener?.cleanSystemUiVisibilityChangeListener()

                if (isChecked) {
                    // show chat view
                    mxStreamLayout.setAspectRatio(0)
                    roomChatView.setInputEllipsize(false)
                    roomChatView.setInputToFullScreen(false)

                    // 顯示內容
                    showChatView()



                } else {
                    // hide chat view
                    mxStreamLayout.setAspectRatio(3)

                    // 隱藏內容
                    hideChatView()

                }

                showPlayerControlers()
            }

            override fun volumeChange(isChecked: Boolean) {
                // Stores the muted state, the inverse of the toggle, in SmCache so that updateView
                // restores tbVolume the same way in the next room.
                SmCache.volumeIsMute.set(!isChecked)
                if (isChecked) {
                    mxStreamLayout.unmute()
                } else {
                    mxStreamLayout.mute()
                }
                if(isSetDefaultEnd) {
                    showPlayerControlers()
                }
            }

            // Opens the MC list only when it is closed, sw has two entries and sw[1] has at least
            // two MC entries. For example, sw = [[main], [a]] only refreshes the controls' timer.
            override fun onChannelSwitch() {
                if(groupMcList.visibility == VISIBLE
                    || firstRoomResp?.data?.sw?.size != 2 || (firstRoomResp?.data?.sw?.get(1)?.size ?: 0) < 2
                ){
                    showPlayerControlers()
                    return
                }

                (rvMcList.layoutManager as LinearLayoutManager).scrollToPosition(0)
                // Shown scrolled to its first entry; the LinearLayoutManager cast just above
                // matches the manager set in initRecyclerView.
                groupMcList.isVisible = true

                // While the bullet-mode tip is up, the list is dimmed to 0.4, matching what
                // showMsg applies.
                if(tvBulletModeMsg.visibility == VISIBLE){
                    rvMcList.alpha = .4f
                    ivMcListCloseBg.alpha = .4f
                    ivMcListClose.alpha = .4f
                } else {
                    rvMcList.alpha = 1f
                    ivMcListCloseBg.alpha = .65f
                    ivMcListClose.alpha = .65f
                }

                // Each referenced view is looked up by id through the host, then enabled and
                // shown. The host must be a LiveActivity, or the cast throws.
                groupMcList.referencedIds.forEach {
                    (context as LiveActivity).findViewById<View>(it)?.run {
                        isEnabled = true
                        isVisible = true
                    }
                }

                // The switch buttons stay hidden while the list is open.
                groupRoomSwitch.isVisible = false
                showPlayerControlers()
            }

            override fun onChannelRefresh() {

                // No line change while the error page is showing.
                if (groupVideoError.visibility == VISIBLE) {
                    return
                }

                firstRoomResp?.let {

                    // Takes the next line from whichever test ran last. sort stays null when there
                    // is no result, and speedTest then gets no preferred domain.
                    val sort = if (isHlsTest) {
                        hlsTestResult?.next()?.first
                    } else {
                        sldpHlsTestResult?.next()?.sort
                    }

                    roomPlayerControl.setChannelTitle(sort)
                    // Muted during the new test; the ws/SLDP callback unmutes according to
                    // tbVolume unless isSetPlayerMute is set.
                    mxStreamLayout.mute()

                    speedTest(it, sort)
                }

                showPlayerControlers()
            }

            override fun onBulletScreen() {
                // The helper flips the mode and returns the new one; it is cached for later rooms,
                // applied to the control and announced with a tip.
                val isOpen = dmkHelper.changeBulletScreenMode()

                SmCache.bulletMode.set(isOpen)
                changeBulletMode(isOpen)

                showPlayerControlers()
            }

            override fun blockGift(isChecked: Boolean) {
                // Ignored until the first updateView has finished.
                if(!isSetDefaultEnd) return
                checkShowOrHideGiftMsg()
                // Checked means block, so the cached animation flag is the inverse.
                SmCache.giftAnimationEnalbe.set(!isChecked)
                if (isChecked) {
                    //關閉禮物
                    showMsg(context.resources.getString(R.string.sm_room_send_gift_close))
                } else {
                    //打開禮物
                    showMsg(context.resources.getString(R.string.sm_room_send_gift_open))
                }
                showPlayerControlers()
            }

            // Same path as the head image tap, except the gift test panel is not collapsed.
            override fun onHeaderClick() {
                roomChatView.chatScrollToBottom()
                viewListener?.changeToViewFull("LIVE_INDEX_BEAUTY_INTRODUCTION",
                    IntroductionTarget(wsData?.liveId ?: 0, mFromRoom = true))
                roomPlayerControl.tbFullScreen.isChecked = true
                flRoomPlayer.postDelayed({
                    hidePlayerControlers()
                }, 300)
            }

            override fun onFooterClick() {
                showPlayerControlers()
            }

        })


        // In portrait the chat tab is selected at startup, which runs changeListView and
        // updateRvChat.
        if(context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE){
            clRoomChat.performClick()
        }

        ivMcListCloseBg.addTouchAlphaEffect(listOf<ImageView>(ivMcListCloseBg, ivMcListClose), .45f ,.65f)

        // Closing the MC list reloads the stream once the room is set up, brings back the switch
        // buttons, and disables and hides every view the group references.
        ivMcListCloseBg.setOnClickListener {
            groupMcList.isVisible = false
            if (isSetDefaultEnd) {
                onViewStopReloadAndReplay(this)
            }
            groupRoomSwitch.isVisible = true

            groupMcList.referencedIds.forEach {
                (context as LiveActivity).findViewById<View>(it)?.run {
                    isEnabled = false
                    isVisible = false
                }
            }
        }

    }

    // Stops the stream and plays it again on the line a new speed test picks.
    private fun onViewStopReloadAndReplay(view: View) {
        // Stops and resumes the player, then runs a speed test with no preferred line when a room
        // response is present.
        mxStreamLayout.onStop()
        mxStreamLayout.onResume()
        firstRoomResp?.let { speedTest(it) }
    }

    private fun onBackClick(view: View) {
        viewListener?.onBack()
    }

    private fun onChatTabClick(view: View) {
        changeListView(clRoomChat)
    }

    private fun onRadarChartTabClick(view: View) {
        changeListView(clRoomRadarChart)
    }

    private fun onBeautyTabClick(view: View) {
        changeListView(clRoomBeauty)
    }

    private fun onSportTabClick(view: View) {
        changeListView(clRoomSport)
    }

    private fun onRankTabClick(view: View) {
        changeListView(clRoomRank)
    }

    // Tapping the player toggles the controls, unless the MC list is open
    private fun onRoomPlayerClick(view: View) {
        if (roomPlayerControl.visibility == View.GONE) {
            showPlayerControlers()
        } else if (groupMcList.visibility != View.VISIBLE) {
            hidePlayerControlers()
        }
    }

    private fun onRoomInfoClick(view: View) {
        // Shows the controls and moves their fade-out deadline 3 s ahead.
        showPlayerControlers(isResetExpirationTime = true)
    }

    private fun initRecyclerView() {
        this.beautyRHallView.setOnRHallItemClickListener(object : OnRHallListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                // Leaving for a beauty room keeps the stream and the keyboard observer through the
                // detach that follows.
                isQuitFromHot = true
                viewListener?.changeToViewByLiveId(data.liveId ?: 0, data.preview, data.liveName, true, true,
                    functionAfterChange = SportRoomViewInitRecyclerViewOnItemClickClosure1x1(this@SportRoomView))
            }
        })
        this.sportRHallView.setOnRHallItemClickListener(object : OnRHallListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                // Sport hall items open another sport room without setting isQuitFromHot.
                viewListener?.changeToViewFull("LIVE_INDEX_SPORT_ROOM", data, false,
                    SportRoomViewInitRecyclerViewOnItemClickClosure2x1(this@SportRoomView))
            }
        })

        // Tapping the gift background closes only the send panel.
        giftBackground.setOnClickListener {
            sendGiftView.visibility = View.GONE
        }

        // An empty listener still makes the bottom strip clickable, so taps on it are consumed
        // instead of reaching views behind it.
        giftBottomBackground.setOnClickListener { }

        // The close icon rests at 0.5 alpha and goes to 1.0 while touched.
        ivGiftClose.setAlpha(0.5f)
        ivGiftClose.addTouchAlphaEffect(touchAlpha = 1.0f, normalAlpha = 0.5f)
        ivGiftClose.setOnClickListener {
            // First close only the send panel; a second tap closes the whole gift group
            if (sendGiftView.visibility == View.VISIBLE) {
                sendGiftView.visibility = View.GONE
                // Landscape restore after the send panel closes: danmaku back, chat back to its
                // narrow 240 dp width, no keyboard margin, controls pinned to the player, and the
                // gift message sized and placed for landscape.
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dmkRoom.visibility = View.VISIBLE
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, false)
                    roomBottomViewPager.layoutParams =
                        (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                            bottomMargin = 0
                            currentKeyboardHeight = 0
                        }
                    (roomPlayerControl.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = flRoomPlayer.id
                    (lavGiftMsgAv.layoutParams as ConstraintLayout.LayoutParams).width =
                        getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                    (giftMsgBottomBlock.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // The bias is 1 minus the table value: a 420 dp tall landscape screen
                        // gives 0.35, so the bias is 0.65.
                        verticalBias = 1 - getGiftMsgMarginBottomPercent(Configuration.ORIENTATION_LANDSCAPE)
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
                return@setOnClickListener
            }
            // Full close: transparent background and group hidden. In landscape the same restore
            // runs as above, and the player's bottom also goes back to the parent.
            setBackgroundResource(R.color.sm_color_transparent)
            groupGift.visibility = View.GONE
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                roomChatView.chatScrollToBottom()
                dmkRoom.visibility = View.VISIBLE
                resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, false)
                roomBottomViewPager.layoutParams =
                    (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = 0
                        currentKeyboardHeight = 0
                    }
                (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
                    ConstraintLayout.LayoutParams.PARENT_ID
                (roomPlayerControl.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = flRoomPlayer.id
                (lavGiftMsgAv.layoutParams as ConstraintLayout.LayoutParams).width =
                    getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                (giftMsgBottomBlock.layoutParams as ConstraintLayout.LayoutParams).apply {
                    verticalBias = 1 - getGiftMsgMarginBottomPercent(Configuration.ORIENTATION_LANDSCAPE)
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            // Swipe comes back if no other panel remains open.
            checkAndSetRoomPagerSwipe()
        }

        // Pressed and released backgrounds for the transfer button, both with a 45 dp radius.
        tvGiftTransfer.touchChangeSetting({
            tvGiftTransfer.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_ff7575))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f,
                    Resources.getSystem().displayMetrics)
            }
        }, {
            tvGiftTransfer.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f,
                    Resources.getSystem().displayMetrics)
            }
        })
        tvGiftTransfer.setOnClickListener { view ->
            transferDialog?.showBaseTransferDialog()
        }
        giftView.also {
            it.setOnItemClickListener(object :GiftView.OnItemClickListener{
                // Opens the send panel for the tapped gift, or closes it when it is already open
                override fun onItemClick(data: WsData.GiftData) {
                    // Only a GONE panel is filled with the gift and shown; a VISIBLE or INVISIBLE
                    // one ends up GONE.
                    sendGiftView.visibility = sendGiftView.takeIf { view -> view.visibility == View.GONE }?.run {
                        setInitData(data)
                        View.VISIBLE
                    } ?: View.GONE
                }
                override fun hideSendView() {
                    sendGiftView?.run {
                        visibility = View.GONE
                    }
                }
                // After the gift list refreshes, an open send panel is refreshed in place with the
                // new data for the same gift id. Nothing happens when the panel is hidden, the id
                // is empty or the gift is no longer in the list.
                override fun updateDone(dataList: List<WsData.GiftData>) {

                    val currentGiftId = sendGiftView?.run {
                        if (visibility != View.VISIBLE) {
                            return@run null
                        }
                        return@run getCurrentGiftId()
                    }?.takeIf { it.isNotEmpty() } ?: return
                    val currentGift = dataList.firstOrNull{
                        return@firstOrNull currentGiftId == it.id
                    } ?: return
                    sendGiftView.setInitData(currentGift, refresh = false)
                }
            })
            it.setTabListener(object :GiftView.TabListener{
                override fun onTabHeightChanged() {
                    // Landscape only: keeps the pager above the gift view plus the footer bar. The
                    // params are changed in place, so requestLayout is needed.
                    if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val tmpParams = roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams
                        tmpParams.bottomMargin = giftView.height +
                                resources.getDimensionPixelSize(R.dimen.sm_show_room_chat_footer_bar_height)
                        requestLayout()
                    }
                }

                override fun onIsShowTabHeaderChanged(isShow: Boolean) {
                    // Square corners while the tab header shows, for both the send panel and the
                    // background.
                    sendGiftView.changeBackground(oriOrientation,isShow)
                    changeGiftBackground(oriOrientation, isShow)
                }
            })
            it.updateList()
        }

        // stickerMenuType is read here, during init.
        stickerAdapter = StickerAdapter(context, stickerMenuType, rvStickerMenu, rvStickerList,
            imgStickerVisible, ContextCompat.getColor(context, R.color.sm_color_black))
        stickerAdapter.setStickerListener(object : StickerAdapter.StickerListener {
            // Expanding or collapsing rechecks whether the input bar now overlaps the select bar.
            override fun expand(expand: Boolean) {
                hideSelectAndTitleBar()
            }
        })
        stickerAdapter.setOnItemClickListener(object : StickerListAdapter.OnItemClickListener {
            override fun onItemClick(data: Sticker, onlyEmoji: Boolean) {
                // Emoji are inserted at the cursor. A selection outside 0..length, for example -1
                // when the field has no selection, appends at the end instead. Stickers are sent
                // as a message.
                if (onlyEmoji) {
                    val editText = roomChatView.inputView
                    val inputStr = editText.editableText ?: return
                    val curCursorPos = editText.selectionStart
                    if (curCursorPos < 0 || curCursorPos > inputStr.length) {
                        inputStr.append(data.code)
                    } else {
                        inputStr.insert(curCursorPos, data.code)
                    }
                } else {
                    roomChatView.sendAddTSticker(data)
                }
            }
        })
        stickerAdapter.update()

        rvQuickMsg.setHasFixedSize(true)
        rvQuickMsg.layoutManager = LinearLayoutManager(rvQuickMsg.context)
        rvQuickMsg.adapter = quickMsgAdapter
        // The chat starts empty.
        this.roomChatView?.cleanChat()

        this.rvMcList?.adapter = this.sportMCListAdapter
        // A vertical LinearLayoutManager, which onChannelSwitch's cast relies on.
        this.rvMcList!!.layoutManager = LinearLayoutManager(context)
        this.sportMCListAdapter.setOnItemClickListener(object : SportMCListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, list: MutableList<WsData.SchData>) {
                // The tapped schId is compared with the playing room's. With no room response the
                // comparison is against null, so a non-null schId always switches.
                var schId = list.get(position).schId
                // Tapping the MC already playing only shows the controls
                if ((if (firstRoomResp == null) null else firstRoomResp!!.data).let { schId != (it?.schId ?: null) }) {
                    val mcItem = list[position]
                    switchMCStatus(mcItem.schId,mcItem.liveName)
                } else {
                    showPlayerControlers()
                }
            }
        })
    }

    /**
     * 彈幕初始化
     */
    private fun initDmkView() {
        // Binds the danmaku view with the cached mode and shares the helper with chat.
        // changeBulletMode runs with firstInit true, so no tip appears at startup.
        dmkHelper.bindDmkView(context, dmkRoom, SmCache.bulletMode.get())
        roomChatView.setDanmakuHelper(dmkHelper)
        changeBulletMode(SmCache.bulletMode.get(), true)

        tvBulletModeMsg.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
        }
        tvBulletModeMsg.textSize = baseToastTextSize
    }

    private fun initRotationChangeListener() {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        rotationDisplayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}

            override fun onDisplayRemoved(displayId: Int) {}

            // display is this view's Display and is null while detached; nothing happens then.
            override fun onDisplayChanged(displayId: Int) {
                if (display != null) {
                    // Acts only when the rotation actually changed.
                    if (currentRotation != display.rotation) {
                        // Landscape flipped to the other side: restore full screen or re-layout for the keyboard
                        if ((currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270)
                            && (display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270)
                        ) {
                            // The keyboard height is captured now because the delayed work runs
                            // 200 ms later, when currentKeyboardHeight may already differ.
                            isRotationChange = true
                            val keyboardHeight = currentKeyboardHeight
                            flRoomPlayer.postDelayed({
                                // No keyboard: full screen is reapplied. With a keyboard and no
                                // emoji, quick message or gift panel open, the margin is zeroed
                                // and onKeyboardHeightChanged runs with height 0 and
                                // isRotationChange true. That flag forces its keyboard branch,
                                // which skips the margin update because the margin is already 0
                                // and runs the closure that carries the saved height.
                                if (keyboardHeight == 0) {
                                    viewListener?.setFullScreen(true)
                                } else {
                                    if (!(roomChatView.inputEmoji.isChecked || roomChatView.inputQuickMsg.isChecked || groupGift.isVisible)) {
                                        val layoutParams = roomBottomViewPager.layoutParams as LayoutParams
                                        layoutParams.bottomMargin = 0
                                        if (keyboardHeight > 0) {
                                            onKeyboardHeightChanged(
                                                0,
                                                context.resources.configuration.orientation,
                                                true,
                                                SportRoomViewInitRotationChangeListenerOnDisplayChangedClosure1x1x1x2(this@SportRoomView, keyboardHeight)
                                            )
                                        }
                                    }
                                }
                            }, 200)
                        }
                    }
                    // Stored on every display change and passed to the host, even when the
                    // rotation is unchanged.
                    currentRotation = display.rotation
                    viewListener?.setRotation(currentRotation)
                }
            }
        }
        // A null handler delivers callbacks on the looper of the thread that registers.
        displayManager.registerDisplayListener(rotationDisplayListener, null)
    }

    private fun initTransferDialog() {
        // Null unless the host is a LiveActivity.
        transferDialog = (context as? LiveActivity)?.transferDialog
    }

    protected open fun registerRsEvent() {
        val push = Repo.rs()
        // UpdateRoom pushes are buffered with a buffer time of 1000L and delivered merged, as a
        // list.
        val buffer = Repo.RsPushBuffer(push.wsRepo, UpdateRoom::class.java, 1000L)
        Repo.RsPushBufferMerge(
            buffer.wsRepo,
            buffer.clz,
            buffer.bufferTime,
            null,
            SportRoomViewRegisterRsEventInlinedMergePDefaultClosure(Repo.RsPushBuffer.Companion)
        ).onEventP(this) { resp ->
            resp.forEach { data ->
                data.data?.let {
                    // Each update is merged into the current response data before any view work.
                    firstRoomResp?.data?.updateValue(it)
                }
                data.isLive?.let {
                    firstRoomResp?.data?.isLive = it
                }
                (context as? Activity)?.runOnUiThread {
                    setupJerseyColor(firstRoomResp?.data)
                    showOrHideRadarChartTabByMatchId(firstRoomResp?.data)

                    // Live only when the response is live and its data either has no live flag or
                    // has 1; anything else shows the close page.
                    if (firstRoomResp?.isLive == 1) {
                        if (firstRoomResp?.data?.isLive == null || firstRoomResp?.data?.isLive == 1) {
                            updateView(false)
                        } else {
                            showCloseView()
                        }
                    } else {
                        showCloseView()
                    }
                    // A chVal in the push triggers a new line test, but only when the viewer may
                    // watch; checkIsCanWatch also switches between the loading and error pages.
                    data.data?.chVal?.let {
                        if (checkIsCanWatch() && firstRoomResp != null) {
                            mxStreamLayout.mute()
                            firstRoomResp?.let { resp ->
                                speedTest(resp) //影片換線
                            }
                        }
                    }
                }
            }
        }

        // Chat registers its own push handlers with this view as owner.
        roomChatView.registerEvent(this)

        giftMSgHelper.handleSendGM(this, SportRoomViewRegisterRsEventClosure2(this))

        val clearTPush = Repo.rs()
        val onClearT: (ClearT?) -> Unit = {
            (context as? Activity)?.runOnUiThread {
                // A ClearT push empties the chat on the UI thread.
                roomChatView.cleanChat()
                if (roomBottomViewPager.isVisible && roomBottomViewPager.currentItemView == roomChatView) {
                    chatClearTip.show(3000)
                }
            }
        }
        val clearTCallback = SportRoomViewRegisterRsEventInlinedOnEventCClosure(onClearT)
        Callback.create(ClearT::class.java, this, clearTCallback)
            .then(SportRoomViewRegisterRsEventInlinedOnEventCClosure2(clearTPush))
    }

    /**
     * Change all listView to un select, change because to select
     * @param view click view
     */
    @Synchronized
    private fun changeListView(view: ConstraintLayout) {
        // Every tab is cleared first, so exactly one ends up selected.
        clRoomChat.isSelected = false
        clRoomRadarChart.isSelected = false
        clRoomBeauty.isSelected = false
        clRoomSport.isSelected = false
        clRoomRank.isSelected = false

        // The selection line is anchored to both edges of the chosen tab.
        view.isSelected = true
        selectLine.apply {
            this.updateLayoutParams<LayoutParams> {
                this.startToStart = view.id
                this.endToEnd = view.id
            }
        }

        // Every tab gets the touch effect; the selected tab's touch listener is then cleared.
        clRoomChat.addTouchAlphaEffect()
        clRoomRadarChart.addTouchAlphaEffect()
        clRoomBeauty.addTouchAlphaEffect()
        clRoomSport.addTouchAlphaEffect()
        clRoomRank.addTouchAlphaEffect()

        view.setOnTouchListener(null)

        ivRoomChat.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_chatroom_off))
        ivRoomRadarChart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_data_off))
        ivRoomBeauty.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_beautyreco_off))
        ivRoomSport.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_sportreco_off))
        ivRoomRank.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_rank_off))

        // Chat unlocks gift messages; every other tab locks them to alpha 0 and hides the chat
        // panels.
        when (view) {
            clRoomChat -> {
                ivRoomChat.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_chatroom_on))
                openOrCloseGiftMsg(false)
                updateRvChat()
            }
            clRoomRadarChart -> {
                ivRoomRadarChart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_data_on))
                openOrCloseGiftMsg(true)
                updateRvRadarChart()
            }
            clRoomBeauty -> {
                ivRoomBeauty.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_beautyreco_on))
                openOrCloseGiftMsg(true)
                updateRHallView(BEAUTY_TYPE)
            }
            clRoomSport -> {
                ivRoomSport.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_sportreco_on))
                openOrCloseGiftMsg(true)
                updateRHallView(SPORT_TYPE)
            }
            clRoomRank -> {
                ivRoomRank.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_rank_on))
                openOrCloseGiftMsg(true)
                updateRvRank()
            }
        }
    }

    private fun updateRvChat() {
        showChatView()

        // Pages are found by identity; a page missing from the list leaves the pager where it is.
        val index = viewPagerList.indexOf(roomChatView)
        if (index > -1) {
            roomBottomViewPager.currentItem = index
        }
    }

    private fun updateRvRadarChart() {
        hideChatView()
        val index = viewPagerList.indexOfFirst {
            it is RoomRadarChart
        }
        // The cast is safe because the index came from a type check.
        if (index > -1) {
            roomBottomViewPager.currentItem = index
            (viewPagerList[roomBottomViewPager.currentItem] as RoomRadarChart).scrollToTop()
        }
    }

    private fun updateRHallView(type: Int) {
        hideChatView()
        // type 3 selects the beauty hall, anything else the sport hall
        val layout = if (type == BEAUTY_TYPE) {
            beautyRHallView
        } else {
            sportRHallView
        }
        val index = viewPagerList.indexOf(layout)
        if (index > -1) {
            roomBottomViewPager.currentItem = index
        }
    }

    private fun updateRvRank() {
        hideChatView()
        val index = viewPagerList.indexOfFirst {
            it is RoomRankView
        }
        if (index > -1) {
            roomBottomViewPager.currentItem = index
        }
    }

    /**
     * Update room name
     */
    open fun updateRoomName(schT: WsData.SchT) {
        // The same team names go to the portrait title and the full-screen title, with 'VS' at
        // text size 16 in grey between them; the title width is then recomputed.
        val teamAName: String? = schT.getTa()
        val teamBName: String? = schT.getTb()

        tvRoomVsTeamA.text = teamAName
        tvRoomVsTeamB.text = teamBName
        roomPlayerControl.apply {
            tvFullScreenTitleTeamA.text = teamAName
            tvFullScreenTitleTeamB.text = teamBName
            tvFullScreenTitle.apply {
                text = "VS"
                setTextColor(ContextCompat.getColor(this@SportRoomView.context, R.color.sm_color_aaa))
                textSize = 16f
            }
            resetConstrainTitleMaxWidth()
        }
    }

    override fun setTag(tag: Any?) {
        // Only a WsData.RoomDataItem starts a room load; any other tag is just stored.
        if (tag != null && tag is WsData.RoomDataItem) {
            val tempWsData = tag
            wsData = tempWsData

            if(tempWsData.schT != null) {
                tempWsData.schT?.let { title ->
                    this.updateRoomName(title)
                    roomPlayerControl.tvAudience.text = getAudienceStr(tempWsData.people)
                }



            }



            updateIsBeautyRoom(tempWsData)
            // The gift button stays hidden until updateView decides.
            roomChatView.showOrHideBtnGift(false)
            // Cached response for this schId, or null, in which case getRsFirstData requests one.
            firstRoomResp = wsData?.let { SmCache.firstRoomData(it.schId) }

            // A room the cache marks as not live goes straight to the close page, posted to the
            // view's queue; this return also skips super.setTag.
            if (firstRoomResp?.isLive == 0) {
                rootView.post { showCloseView() }
                return
            }else{
                registerRsEvent()
                // Push handlers are registered before the first data load.
                getRsFirstData(false, afterRequest = SportRoomViewSetTagClosure1x1x4)
            }

            // 強制切換成直式
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The toggle click starts the switch, and isFromMCSwitch keeps the forced reset
                // that follows from showing the controls.
                isFromMCSwitch = true
                roomPlayerControl.tbFullScreen.performClick()
                // 還原設置點的旋轉角度
                this.currentRotation = tempWsData.targetRotation
            }
        }

        super.setTag(tag)
    }

    private fun changeGiftBackground(orientation: Int, isShowGiftTabHeader: Boolean) {
        // Landscape: square, no shadow, top aligned with the gift view. Portrait: a shadow offset,
        // top at the shadow space, and top corners rounded only when the tab header is hidden.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            giftBackground.let {
                it.setCornerRadius(0f, 0f, 0f, 0f)
                it.setShadowOffset(0f, 0f)
                (it.layoutParams as LayoutParams).topToTop = R.id.sm_gift_view
            }
        } else {
            giftBackground.let {
                val cornerRadius = it.context.resources.getDimension(R.dimen.sm_room_gift_view_bg_radius)
                // vertical 時，如果有 tabHeader，就長方形
                if (isShowGiftTabHeader) {
                    it.setCornerRadius(0f, 0f, 0f, 0f)
                } else {
                    it.setCornerRadius(cornerRadius, cornerRadius, 0f, 0f)
                }
                it.setShadowOffset(
                    0f,
                    it.context.resources.getDimension(R.dimen.sm_room_gift_view_shadow_off_y)
                )
                (it.layoutParams as LayoutParams).topToTop = R.id.sm_space_gift_bg_shadow
            }
        }
    }


    /**
     * 重置 screen mode 相關 view 的約束
     *
     * @param targetOrientation 目標態
     * @param forceChange 是否強制切換
     * @param fromMaintain 是否來自 maintain 的離開
     */
    fun resetScreenMode(targetOrientation: Int, forceChange: Boolean = false, fromMaintain: Boolean = false) {
        logger.debug("on resetScreenMode, targetOrientation: $targetOrientation, orientation: $oriOrientation, forceChange: $forceChange, fromMaintain: $fromMaintain")
        // Nothing to do when already in the target orientation and not forced.
        if (this.oriOrientation == targetOrientation && !forceChange) {
            return
        }
        // Records the width at call time for the sticker menu.
        stickMenuWidth = width
        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.resetFlRoomPlayerConstrain(targetOrientation)
            (tvToastMsg.layoutParams as LayoutParams).apply {
                // The landscape toast is centred vertically on the parent.
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }.apply {
                tvToastMsg.layoutParams = this
            }
            groupRoomVertical.isVisible = false
            this.showVsTitle(false)
            // After maintenance the chat toggle keeps its state.
            if (!fromMaintain) {
                this.roomPlayerControl.tbChatroom.isChecked = false
            }
            this.roomPlayerControl.resetScreenMode(targetOrientation)
            // Danmaku is cleared unless this is a maintenance exit with the danmaku still running.
            if (!fromMaintain || dmkRoom.isPaused) {
                dmkRoom.clearDanmakusOnScreen()
            }
            dmkRoom.isVisible = true
        } else {
            this.resetFlRoomPlayerConstrain(targetOrientation)
            (tvToastMsg.layoutParams as LayoutParams).apply {
                // The portrait toast hangs below spaceToastMsgMargin.
                topToTop = spaceToastMsgMargin.id
                bottomToBottom = LayoutParams.UNSET
            }.apply {
                tvToastMsg.layoutParams = this
            }
            groupRoomVertical.isVisible = true
            this.showVsTitle(true)
            // A forced portrait reset unchecks the chat toggle.
            if (forceChange) {
                this.roomPlayerControl.tbChatroom.isChecked = false
            }
            if (!fromMaintain) {
                // Reselects the chat tab, except after maintenance.
                this.clRoomChat.performClick()
            }
            this.roomPlayerControl.resetScreenMode(targetOrientation)
            // The switch buttons and loading background are re-pinned to the player's bottom,
            // undoing the anchors the landscape keyboard path sets.
            dmkRoom.isVisible = false
            (ivRoomMcSwitchOnBg.layoutParams as LayoutParams).bottomToBottom = flRoomPlayer.id
            (ivRoomMcSwitchOffBg.layoutParams as LayoutParams).bottomToBottom = flRoomPlayer.id
            (ivPlayerLoadingBg.layoutParams as LayoutParams).bottomToBottom = flRoomPlayer.id
        }

        // update ChatRoomView
        resetChatRoomViewAllConstraints(targetOrientation, fromMaintain)
        // Jersey swatches under the title show only in portrait.
        this.resetJerseyVisible(targetOrientation)
        sendGiftView.changeBackground(targetOrientation, giftView.isShowTabHeader())
        this.changeGiftBackground(targetOrientation, giftView.isShowTabHeader())

        // The toast, block and bullet-mode tips take padding and text size from the resources for
        // the target orientation.
        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            giftTopLine.isVisible = true
            val paddingH = resources.getDimensionPixelSize(R.dimen.sm_show_room_landscape_toast_tip_padding_left_and_right)
            val paddingV = resources.getDimensionPixelSize(R.dimen.sm_show_room_landscape_toast_tip_padding_top_and_bottom)
            val textSize = resources.getDimension(R.dimen.sm_show_room_landscape_toast_tip_text_size)
            tvToastMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvToastMsg.setTextSize(textSize)
            tvBlockMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBlockMsg.setTextSize(textSize)
            tvBulletModeMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBulletModeMsg.setTextSize(textSize)
        } else {
            giftTopLine.isVisible = false
            val paddingH = resources.getDimensionPixelSize(R.dimen.sm_show_room_portrait_toast_tip_padding_left_and_right)
            val paddingV = resources.getDimensionPixelSize(R.dimen.sm_show_room_portrait_toast_tip_padding_top_and_bottom)
            val textSize = resources.getDimension(R.dimen.sm_show_room_portrait_toast_tip_text_size)
            tvToastMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvToastMsg.setTextSize(textSize)
            tvBlockMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBlockMsg.setTextSize(textSize)
            tvBulletModeMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBulletModeMsg.setTextSize(textSize)
        }

        // The first, unforced call has already stored the target in oriOrientation, so this
        // matches the forced call made from the orientation callback. The controls then appear,
        // except on entry through an MC switch or after maintenance.
        if (oriOrientation == targetOrientation && !isFromMCSwitch && forceChange && !fromMaintain) {
            showPlayerControlers()
        }

        // Any forced reset ends the MC-switch entry state.
        if (forceChange) {
            isFromMCSwitch = false
        }


        // Written last, so the checks above still see the previous orientation.
        this.oriOrientation = targetOrientation

        this.hideSelectAndTitleBar()
        // The forced call is the callback's follow-up, so the host's system UI listener is no
        // longer needed.
        if (forceChange) {
            viewListener?.cleanSystemUiVisibilityChangeListener()
        }
    }

    open fun getRsFirstData(isReconnect: Boolean, fromMaintain: Boolean = false, keepL: Int = 1, afterRequest:  () -> Unit ) {


        logger.debug("getRsFirstData, isReconnect: $isReconnect fromMaintain: $fromMaintain, firstRoomResp: $firstRoomResp")
        // Fresh entry with a cached response: no request is sent. The response handling and chat
        // history are posted to the player's queue, and afterRequest runs after them.
        if (!isReconnect && !fromMaintain && (firstRoomResp != null)) {
            mxStreamLayout.post {
                getRsFirsDataResponse(false)
                getTalkData(true)
                afterRequest()
            }
        } else {
            // Without wsData nothing is sent and afterRequest never runs.
            wsData?.let { wsData ->
                val rs = if (isReconnect) {
                    // Reconnects send CstRoomM with keepL; other loads send FirstRoom.
                    Repo.rs(CstRoomM(this.programMode, wsData.schId, 1, keepL))
                } else {
                    Repo.rs(FirstRoom(this.programMode, wsData.schId, 1))
                }
                // keepL 2 sends without waiting and runs afterRequest at once; any other value
                // waits for a FirstRoomResp. reconnect(false) passes 2, reconnect(true) passes 1
                // and maintainOver passes 0.
                if (2 != keepL) {
                    rs.sendPRs(
                        rs.action,
                        Callback.create(
                            FirstRoomResp::class.java,
                            this,
                            SportRoomViewGetRsFirstDataClosure2x1x1(fromMaintain, this, isReconnect, afterRequest),
                            timeout = rs.timeout,
                            timeoutCb = rs.timeoutCb,
                            sendFailCb = rs.sendFailCb
                        )
                    )
                } else {
                    rs.sendNoCallBack()
                    afterRequest()
                }
            }
        }
    }

    private fun showOrHideRadarChartTabByMatchId(data: WsData.RoomDataItem?) {
        // Sport type from Sport.getEnum(pt), logged for tracing.
        val sport = firstRoomResp?.data?.pt?.let { pt ->
            Sport.getEnum(pt).also {
                logger.debug("firstRoomResp, sportType: $it, pt:$pt")
            }
        }

        val (leagueId, matchId) = run {
            // mId is split on '-': "12-345" gives league "12" and match "345", extra parts are
            // ignored, and a single part or null gives empty ids.
            val idString = data?.mId
            idString?.let {
                logger.debug("firstRoomResp, 設置雷達動畫圖mId: \"$idString\"")
                val ids = it.split("-")
                return@run if (ids.size >= 2) {
                    Pair(ids[0], ids[1])
                } else {
                    Pair("", "") //例外狀況
                }
            } ?: run {
                Pair("", "")
            }
        }
        // The size and current page are taken before the list changes, so the same page can be
        // found again afterwards.
        val initialSize = viewPagerList.size
        val currentVpListView = viewPagerList[roomBottomViewPager.currentItem]
        // With both ids the radar tab is shown. An existing chart is reconfigured and reopened;
        // otherwise a new chart loads and is inserted right after chat.
        if (leagueId.isNotEmpty() && matchId.isNotEmpty()) {
            val chatRoomViewIndex = viewPagerList.indexOf(roomChatView)
            if (chatRoomViewIndex != -1) {
                clRoomRadarChart.isVisible = true
                groupRoomVertical.updateReferenceIds(true,clRoomRadarChart.id)
                val roomRadarChart =
                    viewPagerList.firstOrNull { it is RoomRadarChart } as? RoomRadarChart
                if (roomRadarChart != null) {
                    roomRadarChart.updateConfig(matchId, leagueId, sport)
                    roomRadarChart.openChart()
                } else {
                    val chart = RoomRadarChart(context)
                    chart.updateConfig(matchId, leagueId, sport)
                    chart.loadUrl()
                    viewPagerList.add(chatRoomViewIndex + 1, chart)
                }
            }
        } else {
            // Without ids, any chart is closed, its tab hidden and its page removed.
            val roomRadarChartIndex = viewPagerList.indexOfFirst { it is RoomRadarChart }
            if (roomRadarChartIndex != -1) {
                (viewPagerList[roomRadarChartIndex] as RoomRadarChart).closeChart()
                clRoomRadarChart.isVisible = false
                groupRoomVertical.updateReferenceIds(false,clRoomRadarChart.id)
                viewPagerList.removeAt(roomRadarChartIndex)
            }
        }
        // On a size change the adapter is rebuilt and the pager returns to the hall of the same
        // type or to the rank page; any other page falls back to index 0.
        if (initialSize != viewPagerList.size) {
            val findView = when (currentVpListView) {
                is RHallView -> {
                    val type = currentVpListView.currentType
                    viewPagerList.first { it is RHallView && it.currentType == type }
                }

                is RoomRankView -> {
                    viewPagerList.first { it is RoomRankView }
                }

                else -> {
                    null
                }
            }
            // indexOf(null) is -1, which also maps to 0.
            val index = viewPagerList.indexOf(findView).takeIf { it != -1 } ?: 0
            roomBottomViewPager.adapter = SwipeViewPagerAdapter(viewPagerList)
            // In landscape the method returns here, so neither the tab nor offscreenPageLimit is
            // touched.
            if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return
            }
            when (findView) {
                is RHallView -> when (findView.currentType) {
                    // Hall type 1 selects the sport tab and 3 the beauty tab; any other type
                    // leaves the tab as it was.
                    1 -> changeListView(clRoomSport)
                    3 -> changeListView(clRoomBeauty)
                }

                is RoomRankView -> changeListView(clRoomRank)
                else -> changeListView(clRoomChat)
            }
            roomBottomViewPager.setCurrentItem(index)
        }
        // Keeps every page alive after the list changed.
        roomBottomViewPager.offscreenPageLimit = viewPagerList.size
    }

    fun getRsFirsDataResponse(isReconnect: Boolean, fromMaintain: Boolean = false) {
        wsData?.run {
            // Drops the cached response for this schId, so the next setTag for the room requests
            // fresh data.
            SmCache.put(FirstRoomResp::class.java, schId, null)
        }
        // A first load in landscape forces the landscape layout.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isReconnect && !fromMaintain) {
            resetScreenMode(Configuration.ORIENTATION_LANDSCAPE, true)
        }
        setupJerseyColor(firstRoomResp?.data)
        showOrHideRadarChartTabByMatchId(firstRoomResp?.data)
        // A room without a live flag is treated as live
        if (firstRoomResp?.data?.isLive != null && firstRoomResp?.data?.isLive != 1) {
            showCloseView()
        } else {
            updateView(isReconnect, fromMaintain)
        }

        // Lines are tested only when the account may watch.
        if (checkIsCanWatch()) {
            firstRoomResp?.let { speedTest(it) }
        }
    }

    private fun setupJerseyColor(data: WsData.RoomDataItem?) {
        // Logs both colours, even when data is null.
        SmApp.logger.info("JerseyA:${data?.jerseyA}, JerseyB:${data?.jerseyB} ")
        data?.let {
            // A missing colour leaves the previous one in place.
            it.jerseyA?.let { jerseyA ->
                jerseyColorsViewA.setColors(jerseyA)
                roomPlayerControl.jerseyColorsViewA.setColors(jerseyA)
            }
            it.jerseyB?.let { jerseyB ->
                jerseyColorsViewB.setColors(jerseyB)
                roomPlayerControl.jerseyColorsViewB.setColors(jerseyB)
            }
            // 直播間顯示配色
            if (oriOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Only the pair for the current layout is made visible; the other pair keeps its
                // visibility.
                jerseyColorsViewA.visibility = VISIBLE
                jerseyColorsViewB.visibility = VISIBLE
            } else {
                roomPlayerControl.jerseyColorsViewA.visibility = VISIBLE
                roomPlayerControl.jerseyColorsViewB.visibility = VISIBLE
            }
        }
    }

    fun getTalkData(scrollToBottom: Boolean) {
        firstRoomResp?.let {
            // Nothing loads for a response marked not live.
            if (it.isLive == 0) return
        }
        firstRoomResp?.data?.let {
            // Gift messages are bound to the room before the chat history is fetched.
            giftMSgHelper.bindRoom(it.mode, it.schId)
            roomChatView.getTalkData(it, scrollToBottom, this)
        }
    }

    fun retrySpeedTest() {
        logger.debug("speedTestState is finish:${mxStreamLayout.hlsSpeedTestState() is SpeedTestState.Finish}")
        // Retries only once the HLS speed test has finished. The follow-up runs on the main
        // dispatcher, and failures are logged.
        if (mxStreamLayout.hlsSpeedTestState() is SpeedTestState.Finish) {
            mxStreamLayout.stateOfPromiseD {
                withContext(Dispatchers.Main, SportRoomViewRetrySpeedTestClosure1x1(this@SportRoomView))
            }.onFailure {
                logger.error("error", it)
            }
        }
    }

    fun releaseIjk(){
        // Order: stop the schedule, detach the callback, then stop playback.
        ijkRenderCallback.shutdownSchedule()
        mxStreamLayout.ijkVideoView.removeRenderCallback(ijkRenderCallback)
        mxStreamLayout.ijkVideoView.stopPlayback()
    }

    fun speedTest(data: FirstRoomResp, prefer: Int? = null) {
        // Does nothing when the response has no chVal; otherwise the loading page shows while the
        // test runs.
        data.data?.chVal?.run {
            groupPlayerLoading.visibility = VISIBLE
            logger.debug("streamType:${MxStreamLayout.streamType(this)}")
            // A vs other than null or 1 takes the ws/SLDP test; null or 1 takes the HLS test.
            if (data.data?.vs != null && data.data?.vs != 1) {
                //ws
                val domain = data.domain ?: return
                // prefer picks a domain by id; when none matches, no last-used domain is passed to
                // the test.
                val lowDomain = domain.firstOrNull { it.id == prefer }
                val lastUseDomain = lowDomain?.let {
                    LastUseDomain().apply {
                        // A cdn containing "_sldp" is remembered as the SLDP domain, any other as
                        // the ws domain.
                        if (it.cdn.contains("_sldp"))
                            lastSldpDomain.set(it)
                        else
                            lastWsDomain.set(it)
                    }
                }
                val schId = data.data?.chVal ?: ""
                mxStreamLayout.speedTest(schId,domain,lastUseDomain,groupPlayerLoading,{

                    logger.error("it:$it")
                    sldpHlsTestResult = it
                    roomPlayerControl.setChannelTitle(it.result.sort)
                    // isSetPlayerMute wins; otherwise the audio follows the volume toggle.
                    if (isSetPlayerMute) {
                        mxStreamLayout.mute()
                    } else {
                        if (roomPlayerControl.tbVolume.isChecked) {
                            mxStreamLayout.unmute()
                        } else {
                            mxStreamLayout.mute()
                        }
                    }
                })
            } else {
                // HLS failures go to showError, and a missing result retries through
                // retrySpeedTest.
                isHlsTest = true
                mxStreamLayout.hlsSpeedTest(data, prefer, this@SportRoomView::showError, groupPlayerLoading) {
                    hlsTestResult = it
                    it.result?.let { result ->
                        mxStreamLayout.stateOfPromiseD(SportRoomViewSpeedTestClosure2x1x1(this@SportRoomView, result))
                    } ?: retrySpeedTest()
                }
            }
        }
    }

    protected fun updateView(isReconnect: Boolean, fromMaintain: Boolean = false) {
        firstRoomResp?.data?.also { data ->

            updateIsBeautyRoom(data)
            // The old size tells whether the rank page was added or removed.
            val oldSize = viewPagerList.size

            if (!data.preview.isNullOrEmpty()) {
                // Backslashes become slashes before loading, e.g. a\b.jpg becomes a/b.jpg.
                val previewImgUrl = data.preview!!.replace("\\", "/")

                Glide.with(ivRoomHead).load(ImgHostUrl(previewImgUrl)).into(ivRoomHead)

                // With a preview, the head image and rank tab join the portrait group and a rank
                // page is appended once.
                groupRoomVertical.updateReferenceIds(
                    true,
                    ivRoomHead.id,
                    clRoomRank.id,
                )

                roomPlayerControl.showHeader(
                    show = true,
                    src = previewImgUrl
                )

                if (viewPagerList.firstOrNull { it is RoomRankView } == null) {
                    viewPagerList.add(RoomRankView(data.liveId ?: 0, context))
                }
            } else {
                // Without a preview, both leave the group and are hidden, and the rank page is
                // removed.
                groupRoomVertical.updateReferenceIds(
                    false,
                    ivRoomHead.id,
                    clRoomRank.id,
                )

                ivRoomHead.visibility = View.GONE
                clRoomRank.visibility = View.GONE
                roomPlayerControl.showHeader(show = false, src = "")
                viewPagerList.firstOrNull { it is RoomRankView }?.also {
                    viewPagerList.remove(it)
                }
            }

            // The adapter is rebuilt only when the page count changed.
            if (oldSize != viewPagerList.size) {
                roomBottomViewPager.setAdapter(SwipeViewPagerAdapter(viewPagerList))
            }

            sportRHallView.bindRoomId(data.mode, data.schId)
            beautyRHallView.bindRoomId(data.mode, data.schId)
            // The gift button appears only in beauty rooms, and only when SmCache allows gifts.
            roomChatView.showOrHideBtnGift(
                show = isBeautyRoom && SmCache.checkToShowGift()
            )
            updateAllowDonate()

            data.schT?.also { scheduleTitle ->
                updateRoomName(schT = scheduleTitle)
                roomPlayerControl.tvAudience.text = getAudienceStr(people = data.people)
            }

            logger.debug("updateView isLive: ${data.isLive}, ${firstRoomResp?.isLive}")
            roomChatView.setTalkEnabledAndHint()

            // sw is used only when it has exactly two entries.
            val sw = data.sw?.takeIf { it.size == 2 }

            if (sw != null) {
                val mcList = sw[1]

                // Several MC entries fill the list, given the current schId; the channel switch
                // shows only in beauty rooms.
                if (mcList.count() > 1) {
                    sportMCListAdapter.update(mcList.toMutableList(), data.schId)
                    if (isBeautyRoom) roomPlayerControl.showChannelSwitch(true)
                } else {
                    groupMcList.visibility = View.GONE
                    roomPlayerControl.showChannelSwitch(false)
                }

                // With a preview, the 'on' trio is highlighted and has its touch listener cleared,
                // while the 'off' trio gets the touch effect; without a preview the roles swap.
                if (!data.preview.isNullOrEmpty()) {
                    ivRoomMcSwitchOnBg.setOnTouchListener(null)
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOn.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_y_highlight)
                    tvRoomMcSwitchOn.setTextColor(ContextCompat.getColor(context, R.color.sm_color_e5ac39))

                    ivRoomMcSwitchOffBg.addTouchAlphaEffect(
                        target = listOf(ivRoomMcSwitchOffBg, ivRoomMcSwitchOff, tvRoomMcSwitchOff),
                        normalAlpha = 1F, touchAlpha = 0.75F,
                    )
                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOff.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_n)
                    tvRoomMcSwitchOff.setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))
                } else {
                    ivRoomMcSwitchOnBg.addTouchAlphaEffect(
                        target = listOf(ivRoomMcSwitchOnBg, ivRoomMcSwitchOn, tvRoomMcSwitchOn),
                        normalAlpha = 1F, touchAlpha = 0.75F,
                    )
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOn.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_y)
                    tvRoomMcSwitchOn.setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))

                    ivRoomMcSwitchOffBg.setOnTouchListener(null)
                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOff.setImageResource(R.drawable.sm_svg_ic_icon_mc_switch_n_highlight)
                    tvRoomMcSwitchOff.setTextColor(ContextCompat.getColor(context, R.color.sm_color_e5ac39))
                }

                // Refreshes visible controls without moving their fade-out deadline.
                if (roomPlayerControl.isVisible && !groupMcList.isVisible) showPlayerControlers(false)
            }

            if (sw == null) {
                groupRoomSwitch.visibility = View.GONE
                roomPlayerControl.showChannelSwitch(false)
                groupMcList.visibility = View.GONE
                if (roomPlayerControl.isVisible) showPlayerControlers()
            }

            // The toggles are restored from SmCache: volume checked when not muted, block gift
            // checked when animations are off.
            roomPlayerControl.tbVolume.isChecked = !SmCache.volumeIsMute.get()
            roomPlayerControl.tbBlockGift.isChecked = !SmCache.giftAnimationEnalbe.get()
            checkShowOrHideGiftMsg()

            // On reconnect, an open gift panel is laid out again.
            if (isReconnect && groupGift.isVisible == true) {
                showGiftView(null)
            }

            // From here on, blockGift, volume changes and MC list closing do their full work.
            isSetDefaultEnd = true
        }
    }

    override fun onAttachedToWindow() {
        // Registers as keyboard observer with a LiveActivity host and registers the display
        // listener.
        super.onAttachedToWindow()
        (context as? LiveActivity)?.keyboardHeightProvider?.setKeyboardHeightObserver(this)
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).registerDisplayListener(rotationDisplayListener, null)
    }

    // detach 时呼叫
    override fun onDetachedFromWindow() {
        // Clears the cached response, keyed by 0 when there is no wsData.
        SmCache.put(FirstRoomResp::class.java, wsData?.schId ?: 0, null)
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(rotationDisplayListener)
        // Leaving through a beauty hall item or an MC switch keeps the stream and the keyboard
        // observer.
        if (!isQuitFromHot) {
            stopStream()
            (context as? LiveActivity)?.keyboardHeightProvider?.removeKeyboardHeightObserver(this)
        }
        // Leaves the room only when the host's current view is not a room.
        if (viewListener?.currentViewIsRoom() != true) {
            leaveRoom()
        }
        // Full reset of the overlays, then the gift data, danmaku and system UI listener are
        // released.
        closeAll()
        giftJson.clear()
        dmkRoom?.release()
        viewListener?.cleanSystemUiVisibilityChangeListener()
        super.onDetachedFromWindow()
    }

    private fun resetJerseyVisible(targetOrientation: Int) {
        // Swatches are hidden in landscape and shown in portrait.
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
        logger.debug("resetChatRoomViewAllConstraints, targetOrientation: $targetOrientation")
        // Works on a copy of the current constraints and applies them at the end.
        val tempCs = ConstraintSet()
        val rootView = this
        tempCs.clone(rootView)

        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: the pager moves to the top, hidden unless returning from maintenance, and
            // the player ends at the pager's start so they sit side by side.
            tempCs.connect(
                R.id.sm_room_bottom_view_pager, ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP
            )
            tempCs.clear(R.id.sm_room_bottom_view_pager, ConstraintSet.START)

            if (!fromMaintain) tempCs.setVisibility(R.id.sm_room_bottom_view_pager, View.GONE)
            tempCs.setVisibility(R.id.sm_room_input_bar_space, View.GONE)

            tempCs.connect(
                R.id.sm_fl_show_room_player, ConstraintSet.END, R.id.sm_room_bottom_view_pager, ConstraintSet.START
            )

            // Quick messages drop to the screen bottom, since the input bar space is gone.
            tempCs.connect(
                R.id.sm_rv_quick_msg, ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM
            )
            tempCs.constrainWidth(
                R.id.sm_lav_gift_msg_av,
                getGiftAnimationSize(targetOrientation)
            )
            // The gift message block's bias is 1 minus the landscape table value.
            val marginPercent = getGiftMsgMarginBottomPercent(targetOrientation)
            tempCs.setVerticalBias(
                R.id.sm_gift_msg_bottom_block,
                1 - marginPercent
            )

            tempCs.connect(R.id.sm_gift_msg, ConstraintSet.BOTTOM, R.id.sm_gift_msg_bottom_block, ConstraintSet.TOP)

            // The switch buttons grow to the full-screen height, with a 1:0.45 icon ratio and 17
            // sp text.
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

            // The clear tip is centred vertically on the whole screen.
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

            // The MC list's limits switch to the landscape sizes.
            tempCs.constrainMaxHeight(
                R.id.sm_rv_mc_list,
                context.resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_max_height_landscape)
            )

            tempCs.constrainMinWidth(
                R.id.sm_rv_mc_list,
                context.resources.getDimensionPixelSize(R.dimen.sm_room_mc_list_width_full_screen)
            )

            sportMCListAdapter.switchFullScreenMode(enable = true)
        } else {
            // 如果沒顯示，不處理
            if (!clRoomChat.isSelected) {
                // With the chat tab not selected, nothing is applied, and resetChatViewWidth is
                // not called either.
                return
            }

            // Portrait: the pager sits below the select bar across the full width, and the player
            // spans the full width again.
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

            // Quick messages rest on the input bar space.
            tempCs.connect(R.id.sm_rv_quick_msg, ConstraintSet.BOTTOM, R.id.sm_room_input_bar_space, ConstraintSet.TOP)
            tempCs.constrainWidth(
                R.id.sm_lav_gift_msg_av,
                getGiftAnimationSize(targetOrientation)
            )
            tempCs.setVerticalBias(
                R.id.sm_gift_msg_bottom_block,
                1 - getGiftMsgMarginBottomPercent(targetOrientation)
            )

            // The gift message rests on the bottom barrier.
            tempCs.connect(R.id.sm_gift_msg, ConstraintSet.BOTTOM, R.id.sm_gift_msg_bottom_barrier, ConstraintSet.TOP)

            val inputBar = roomChatView.roomInputBar
            // When the input bar's send background has a tag equal to true, emoji come back, and
            // quick messages too when there are any.
            if (inputBar.inputSendBg.tag == true) {
                inputBar.showOrHideEmoji(true)
                inputBar.showOrHideQuickMsg(quickMsgAdapter.itemCount > 0)
            }

            // The switch buttons return to the normal height, 1:0.35 icons and 15 sp text.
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

            // The clear tip is centred on the pager.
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

            sportMCListAdapter.switchFullScreenMode(enable = false)
        }

        // Applies the constraints, then resets the chat width with no inputs shown.
        tempCs.applyTo(rootView)
        resetChatViewWidth(targetOrientation, false)
    }

    fun resetChatViewWidth(targetOrientation: Int, showInputs: Boolean = false) {
        // Records whether inputs are shown.
        currentChatViewIsShowingInput = showInputs
        val tempCs = ConstraintSet()
        val rootView = this
        tempCs.clone(rootView)

        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the player ignores taps while inputs are up.
            flRoomPlayer.isEnabled = !showInputs

            // Chat
            tempCs.clear(R.id.sm_room_bottom_view_pager, ConstraintSet.START)
            // With inputs, the pager stretches from the centre guideline; otherwise it is 240 dp
            // wide, 720 px at density 3.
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
            // Portrait: the player takes taps again and the pager fills its constraints.
            flRoomPlayer.isEnabled = true
            tempCs.constrainWidth(R.id.sm_room_bottom_view_pager, ConstraintSet.MATCH_CONSTRAINT)
        }

        tempCs.applyTo(rootView)
    }

    fun updateDepositPoint(){
        // Balance from SmCache; the free-point value is filled only for accounts that show it.
        tvGiftBalance.text = Constant.decimalFormat(SmCache.getDepositPoint(CoinType.SmPoint))
        SmCache.accountInfo?.let { accountInfo ->
            if (accountInfo.showFreePoint) {
                tvGiftFree.text = Constant.decimalFormat(SmCache.getDepositPoint(CoinType.FreePoint))
            }
        }
        sendGiftView.updateDepositPoint()
    }

    fun onBackPress(): Boolean {
        // Back dismisses one thing per press, in this order: keyboard, send panel, gift panel,
        // quick messages, emoji, chat overlay, landscape. It returns false only when nothing is
        // left, e.g. portrait with no panel open.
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
        // System screen height in pixels, the base for the 15% and 85% keyboard thresholds.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        logger.debug("onKeyboardHeightChanged, height: $height, " +
                "currentKeyboardHeight: $currentKeyboardHeight, " +
                "screenHeight: $screenHeight, " +
                "currentRotation: $currentRotation, " +
                "display.rotation: ${display?.rotation}")
        // Pager swipe is locked while any positive height is reported.
        checkAndSetRoomPagerSwipe(height > 0)
        // A keyboard event is a height between 15% and 85% of the screen while the input has focus
        // and the rotation is unchanged, or any call flagged as a rotation change. With a 2400 px
        // screen, 900 qualifies and 100 does not.
        val isKeyboardEvent = roomChatView.inputView.isFocused &&
                                        height > screenHeight * 0.15 && height < screenHeight * 0.85 &&
                                        currentRotation == display.rotation || isRotationChange
        // Closing path: a non-keyboard event where the height fell under 15% after a keyboard had
        // been recorded, or where the host still reports a landscape rotation while the display is
        // back at 0.
        if (!isKeyboardEvent && (
                    height < screenHeight * 0.15 &&
                    currentRotation == display?.rotation &&
                    currentKeyboardHeight != 0 ||
            (viewListener?.getRotation() == Surface.ROTATION_90 || viewListener?.getRotation() == Surface.ROTATION_270) && display?.rotation == Surface.ROTATION_0)) {
            // 旋轉後首次出現的鍵盤事件，或手機決定收鍵盤, 不執行編輯欄跟著鍵盤高度
            if (!(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    (groupGift.visibility == View.VISIBLE ||
                            sendGiftView.visibility == View.VISIBLE ||
                            roomChatView.inputQuickMsg.isChecked ||
                            roomChatView.inputEmoji.isChecked))) {
                // Skipped in landscape while a gift, send, quick message or emoji panel is open;
                // those keep their own layout, and only functionAfterChange runs.
                hideSelectAndTitleBar()
                currentKeyboardHeight = 0
                roomChatView.inputView.clearFocus()
                (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).run {
                    bottomMargin = 0
                    roomBottomViewPager.layoutParams = this
                }
                // In landscape with no panel: the chat goes back to 240 dp, the player and its
                // overlays are pinned to the parent bottom, the gift message is placed by the
                // landscape table, and danmaku is shown.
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
                // The callback runs 300 ms later, after the layout changes.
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
            // Landscape typing switches the input and the host into full-screen edit.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && roomChatView.inputView.isFocused) {
                roomChatView.setInputToFullScreen(true)
                viewListener?.setFullScreenEdit()
            }
            // The layout changes only when the pager's margin differs from the new height, so
            // repeated reports of the same height do nothing.
            if ((roomBottomViewPager.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0 != height) {
                hideSelectAndTitleBar()
                currentKeyboardHeight = height
                (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).run {
                    bottomMargin = height
                    roomBottomViewPager.layoutParams = this
                }
                // Landscape: the chat widens from the centre line, the player and switch buttons
                // end at the pager, the gift message sits at bias 0.9 inside the player, and
                // danmaku and controls are hidden.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, true)
                    (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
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
                        verticalBias = 0.9f
                    }
                    dmkRoom.visibility = View.GONE
                    hidePlayerControlers()
                }
            }
            roomChatView.chatScrollToBottom()
            // After 100 ms the callback runs, and the input regains focus if it is visible,
            // enabled and unfocused and the emoji toggle is off.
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
        // Portrait only.
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) return
        // Collapse the select bar when the input bar has moved up over it, otherwise restore it
        post {
            // Posted, so the window positions come from the finished layout.
            if (getViewPosInWindow(roomInputBarSpace).top <= getViewPosInWindow(selectBar).bottom) {
                // A height of 1 rather than 0 collapses the bar, and the player is pinned to the
                // parent top with topToBottom cleared (UNSET).
                selectBar.layoutParams.height = 1
                (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
                    topToBottom = ConstraintLayout.LayoutParams.UNSET
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    // Setting flRoomPlayer.layoutParams requests a layout, which also applies the
                    // selectBar height changed in place above.
                    flRoomPlayer.layoutParams = this
                }
                selectLine.visibility = View.GONE
            } else {
                // Otherwise the bar returns to its dimension height, the player hangs under the
                // navigation again and the selection line returns.
                selectBar.layoutParams.height =
                    context.resources.getDimensionPixelSize(R.dimen.sm_show_room_select_bar_height)
                (flRoomPlayer.layoutParams as ConstraintLayout.LayoutParams).run {
                    topToBottom = roomNavigation.id
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    flRoomPlayer.layoutParams = this
                }
                selectLine.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 顯示交談相關的 View：表情貼圖、快速交談、送禮的 Layout
     *
     * @param showGiftView true: 顯示禮物, false: 不顯示禮物
     */
    private fun checkToShowInputList(
        showGiftView: Boolean,
        data: Chat?
    ) {
        // In landscape the controls are hidden before any panel shows.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隱藏播放控制 Layout
            hidePlayerControlers()
        }

        // 準備要顯示的 ViewGroup
        val toShowView: View? = when {
            // Emoji take precedence over quick messages, which take precedence over the gift
            // panel; the view each branch yields is used below.
            roomChatView.inputEmoji.isChecked -> {
                // 貼圖選單寬度尚未取得時，使用目前 View 的寬度
                if (stickMenuWidth == 0) stickMenuWidth = width
                // The item height is 80 dp in portrait, or half of the landscape area minus 47 dp;
                // see getStickerItemHeight.
                stickerAdapter.updateStick(stickMenuWidth, getStickerItemHeight())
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
                            // Landscape emoji: the pager rests on the bottom, and the sticker
                            // pieces chain down from a line quickMsgAndStickerViewHeight above it,
                            // with the list filling the rest at height 0.
                            bottomMargin = 0
                        }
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
                            height = 0
                        }

                        // 主播畫面整個往上移動與全螢幕介面底部接齊
                        (flRoomPlayer.layoutParams as LayoutParams).apply {
                            // The player ends where the pager does, and the controls are hidden.
                            bottomToBottom = roomBottomViewPager.id
                        }
                        // 隱藏播放控制畫面
                        roomPlayerControl.visibility = View.GONE

                        (lavGiftMsgAv.layoutParams as LayoutParams).apply {
                            width = getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                        }

                        // 進場特效調整
                        (giftMsgBottomBlock.layoutParams as LayoutParams).apply {
                            // The gift message sits at bias 0.9 inside the player while a panel is
                            // open.
                            verticalBias = 0.9f
                            bottomToBottom = flRoomPlayer.id
                        }
                    } else {
                        // Bottom ViewPager 距離螢幕底部設定
                        (roomBottomViewPager.layoutParams as LayoutParams).apply {
                            // Portrait emoji: no keyboard margin.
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
                        // Landscape quick messages: the list area and the pager's bottom margin
                        // both equal quickMsgAndStickerViewHeight.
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
                        // Portrait quick messages use a fixed maximum height and no keyboard
                        // margin.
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
                // Both gift views resize to the window width before showing.
                sendGiftView.updateViewByWindowWidth()
                giftView.updateViewByWindowWidth()

                // 背景設定成透明色
                setBackgroundResource(R.color.sm_color_transparent)

                // Landscape gift: danmaku and controls are hidden, and the chat scrolls to the
                // end.
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //顯示送禮 ViewGroup 橫向時隱藏彈幕畫面
                    dmkRoom.visibility = View.GONE
                    // 隱藏播放控制 Layout
                    hidePlayerControlers()

                    // 顯示送禮 ViewGroup 時需要讓聊天滾到底部
                    roomChatView.chatScrollToBottom()
                }
                groupGift.apply {
                    // Shown, then the gift list is refreshed and switched to the tab that matches
                    // the chat data.
                    visibility = View.VISIBLE
                }.apply {
                    // 重新取得禮物列表
                    giftView.updateList()
                    // 請 GiftView 依聊天資料切換禮物分頁
                    changeGiftViewTabByChat(giftView, data)
                }.also {
                    roomChatView.setInputEllipsize(false)
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 調整 room chat view anchor point
                        resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, true)
                        // 橫向顯示送禮介面 Bottom ViewPager 距離螢幕底部設定，於下次繪製前處理
                        val params = roomBottomViewPager.layoutParams as LayoutParams
                        OneShotPreDrawListener.add(this, SportRoomViewClosure(this, params, this))

                        // 主播畫面整個往上移動與全螢幕介面底部接齊
                        (flRoomPlayer.layoutParams as LayoutParams).apply {
                            // The player ends at the pager, with the controls kept on the player.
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

        // Once the panel has shown, the swipe lock is rechecked.
        if (toShowView != null) {
            toShowView.post {
                // 如果不是其他輸入 View 的的選項，那把焦點在 chat view 的拿掉並把鍵盤收起
                // (調整窗口大小 Layout 焦點會自動在 chat view，不拿掉送出文字會在 chat view 出現)
                roomChatView.inputView.takeIf { it.isFocused }?.also {
                    // 隱藏鍵盤
                    hideSoftKeyboard()
                    // 真起其他輸入點，要拿掉原來輸入框焦點，要不然之後再調整用鍵盤輸入 "剛剛選的表情、快速交談、送禮…" 進入 chat view 並送出
                    it.clearFocus()
                }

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
        // Logs the view that triggered the call.
        logger.debug("checkToShowInputList: $v")

        // 是否顯示 Send Gift View
        var showGiftView = false

        // Branches in order: emoji tapped on, quick messages tapped on, gift icon, any other panel
        // open, nothing open. A null call while the gift group is visible takes the gift branch,
        // so the gift panel is laid out again rather than closed.
        when {
            // 點表情 icon
            v == roomChatView.inputEmoji && roomChatView.inputEmoji.isChecked -> {
                //如果先前選擇禮物 介面 隱藏禮物端單
                sendGiftView.visibility = View.GONE
                // Quick messages and the gift panel close, so only emoji remain.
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
                // Emoji and the gift panel close, so only quick messages remain.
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
                // Emoji and quick messages close before the gift panel shows.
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
                // Every open panel closes. In landscape (host rotation 90 or 270), the chat,
                // sticker chain, pager and player go back to their resting layout.
                roomChatView.inputEmoji.isChecked = false
                roomChatView.setInputEllipsize(false)

                // 不需要顯示送禮 ViewGroup 也準備關閉 chat view 的 width
                if (viewListener?.getRotation() == Surface.ROTATION_90
                    || viewListener?.getRotation() == Surface.ROTATION_270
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
                        // The sticker pieces chain upward from the list again, with the list at
                        // its fixed height.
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
                // Every panel is hidden; this branch returns without calling the second overload.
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
                // Nothing open and no matching tap: nothing to do.
                return
            }
        }

        // Landscape panels keep the input out of full-screen edit and the host in full screen.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomChatView.setInputToFullScreen(false)

            // 橫向時設定全螢幕
            viewListener?.setFullScreen(true)
        }

        // 交由 checkToShowInputList 來做點表情 icon , 點快速交談, 點連續送禮 icon, 解除禮物列表顯示狀態, 回復 chat view 原本的位置, 解除透明背景
        checkToShowInputList(showGiftView, data)
    }

    fun showToastMsg(msg: String) {
        tvToastMsg.show(msg, 800L)
    }

    private fun dismissToastMsg() {
        tvToastMsg.hide()
    }

    private fun showBlockMsg(msg: String) {
        // 依螢幕方向調整 blockMsg 位置
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (tvBlockMsg.layoutParams as LayoutParams).apply {
                // Landscape: centred vertically. Portrait: bottom on spaceBlockMargin, whose
                // height resetChatRoomViewAllConstraints sets.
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

    private fun showGiftView(data: Chat?) {
        // Uses the gift icon as the source so the gift branch runs, then asks a LiveActivity host
        // to refresh the balance.
        checkToShowInputList(roomChatView.roomInputBar.giftBg, data)
        val activity= context as? LiveActivity
        activity?.presenter?.refreshDepositPoint()
    }

    private fun dismissBlockMsg() {
        tvBlockMsg.hide()
    }

    fun onResume(fromMaintainOver: Boolean = false) {
        (roomBottomViewPager.currentItemView as? SMLifecycleCallback)?.onResume()
        // The current page resumes even without an SM login; everything after this needs one.
        if (!SmApp.isSMLogin) {
            return
        }
        mxStreamLayout.onResume()

        val isLive = 1 == firstRoomResp?.data?.isLive

        // If the orientation changed while away from a live room, the control updates its screen
        // state, passing true for portrait.
        if (isLive && oriOrientation != context.resources.configuration.orientation) {
            roomPlayerControl.updateScreenStatus(context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
        } else if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Otherwise, landscape reapplies full screen and, for a live room, the narrow chat
            // width (2 is landscape).
            viewListener?.setFullScreen(true)

            if (firstRoomResp?.data?.isLive == 1) {
                resetChatViewWidth(2, false)
            }
        }

        // Danmaku resumes, once prepared, unless this follows maintenance with the danmaku still
        // running.
        if (!fromMaintainOver || dmkRoom.isPaused) {
            if (dmkRoom.isPrepared) {
                dmkRoom.resume()
            }
        }
    }

    fun onPause() {
        (roomBottomViewPager.currentItemView as? SMLifecycleCallback)?.onPause()
        // Landscape with no gift panel open: the keyboard is treated as closed and hidden.
        if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE && !groupGift.isVisible && !sendGiftView.isVisible) {
            onKeyboardHeightChanged(0, oriOrientation)
            hideSoftKeyboard()
        }
    }

    fun onStop(fromMaintainOver: Boolean = false) {
        // The player is stopped and closed with the loading page up, so the next resume starts
        // from it.
        mxStreamLayout.onStop()
        mxStreamLayout.mute()
        mxStreamLayout.closePlayer()
        groupPlayerLoading.isVisible = true
        if (SmApp.isSMLogin) {
            disConnectChat()
        }
        // Danmaku keeps its state across maintenance.
        if (!fromMaintainOver) {
            if (dmkRoom.isPrepared) {
                dmkRoom.pause()
            }
        }
    }

    fun logout() {
        giftMSgHelper.resetHelper()
        onStop()
        // Logout leaves only the background image, not the loading page that onStop showed.
        groupPlayerLoading.isVisible = false
        ivPlayerLoadingBg.isVisible = true
        leaveRoom()
    }

    fun stopStream() {
        mxStreamLayout.mute()
        mxStreamLayout.closePlayer()
    }

    fun leaveRoom() {
        // A CTalk request sent with an Any response type and no owner.
        val rs = Repo.rs(CTalk())
        Callback.create(
            Any::class.java, null,
            timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
        ).then(SportRoomViewLeaveRoomInlinedSendCClosure(rs))
    }

    fun disConnectChat() {
        roomChatView.disConnectChat()
    }

    fun reConnectChat(fromCloseAll: Boolean) {
        // fromCloseAll doubles as the scroll-to-bottom flag.
        getTalkData(fromCloseAll)
    }

    fun showCloseView() {
        closeAll()
        mxStreamLayout.mute()
        mxStreamLayout.closePlayer()
        groupPlayerLoading.isVisible = false
        dmkRoom.isVisible = false

        // The close page gets the response data, or the room item when there is none.
        val item: WsData.RoomDataItem? = firstRoomResp?.data ?: wsData
        viewListener?.changeToViewFull("LIVE_INDEX_SHOW_ROOM_CLOSE", item, false)
    }

    fun checkIsCanWatch(): Boolean {
        // Blocks only accounts with memberStatus 0 whose isDeposit is not true: these get the
        // deposit error. When there is no account info at all, playback goes on.
        if (SmCache.accountInfo?.isDeposit != true && SmCache.accountInfo?.memberStatus == 0) {
            groupPlayerLoading.isVisible = false
            groupVideoError.isVisible = true
            tvVideoError.setText(R.string.sm_error_need_deposit)
            Glide.with(context)
                .load(R.drawable.sm_icon_event_w)
                .into(imgVideoError)
            return false
        }
        // Allowed: the loading page is up and the error hidden.
        groupPlayerLoading.isVisible = true
        groupVideoError.isVisible = false
        return true
    }

    fun showError(resId: Int) {
        groupPlayerLoading.isVisible = false
        groupVideoError.isVisible = true
        tvVideoError.setText(resId)
        Glide.with(context)
            .load(R.drawable.sm_icon_event_w)
            .into(imgVideoError)
    }

    override fun touchDownOnBackground(x: Float, y: Float) {
        // Touches reach the chat only while its page is showing.
        if (roomBottomViewPager.currentItemView == roomChatView) {
            roomChatView.checkTouchPos(x, y)
        }
    }

    override fun clickOnBackground(x: Float, y: Float) {

        // Taps on the control bar or the gift test panel are handled there and stop here.
        if (checkExtraClickOnBackground(x, y)) return

        var isInChatBoundary = false
        // set when the click should be treated as a touch outside the chat
        var isClickOutside = false

        val isRoomChatVisible = roomBottomViewPager.currentItemView == roomChatView
        if (isRoomChatVisible) {
            // Whether the tap falls inside the chat's bounds, as the chat judges it.
            isInChatBoundary = roomChatView.checkTouchPos(x, y) // point touch boundary
        }

        if (
            isInChatBoundary &&
            groupEmoji.isVisible
        ) {
            // Emoji panel open: taps inside the sticker and input areas are kept.
            val stickerLoc = getViewPosInWindow(stickerBackground)
            val quicklyLoc = getViewPosInWindow(roomChatView.roomInputBar)
            val minTop = min(stickerLoc.top, quicklyLoc.top)
            val maxBottom = max(stickerLoc.bottom, quicklyLoc.bottom)

            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)

            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape checks the sticker band by height only, and the input bar by both
                // axes.
                if (y in stickerLoc.top..stickerLoc.bottom) {
                    // click is for sticker, do nothing
                } else if (x in quicklyLoc.left..quicklyLoc.right && y in quicklyLoc.top..quicklyLoc.bottom) {
                    // click is on the input bar, do nothing
                } else {
                    // clean chat input when click outside
                    checkToShowInputList(null)
                    isClickOutside = true
                }
            } else {
                // Portrait keeps taps between the higher top and the lower bottom of the two
                // areas, and taps on the MC list close button.
                if (y in minTop..maxBottom) {
                    // click within boundary do nothing
                } else if (x in mcCloseLoc.left..mcCloseLoc.right && y in mcCloseLoc.top..mcCloseLoc.bottom) {
                    // click on close mc list do nothing
                } else {
                    // clean chat input when click outside
                    checkToShowInputList(null)
                    isClickOutside = true
                }
            }

        } else if (
            isInChatBoundary &&
            rvQuickMsg.isVisible
        ) {
            val rvQuickMsgLoc = getViewPosInWindow(rvQuickMsg)
            // Quick messages open: taps in the list's vertical band, on the three input icons or
            // on MC close are kept. Any other tap closes the panel without marking the tap as
            // outside.
            val isNotClickAreaQuickMsg = y !in rvQuickMsgLoc.top..rvQuickMsgLoc.bottom

            val emojiIconLoc = getViewPosInWindow(roomChatView.roomInputBar.emojiBg)
            val giftIconLoc = getViewPosInWindow(roomChatView.roomInputBar.giftBg)
            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)
            val quickIconLoc = getViewPosInWindow(roomChatView.roomInputBar.quickMsgTouchBg)

            if (isNotClickAreaQuickMsg) {
                if (y in quickIconLoc.top..quickIconLoc.bottom &&
                    x in quickIconLoc.left..quickIconLoc.right
                ) {
                    // click on quick msg icon do nothing
                } else if (y in emojiIconLoc.top..emojiIconLoc.bottom &&
                    x in emojiIconLoc.left..emojiIconLoc.right
                ) {
                    // click on emoji icon do nothing
                } else if (y in giftIconLoc.top..giftIconLoc.bottom &&
                    x in giftIconLoc.left..giftIconLoc.right
                ) {
                    // click on gift icon do nothing
                } else if (
                    x in mcCloseLoc.left..mcCloseLoc.right &&
                    y in mcCloseLoc.top..mcCloseLoc.bottom
                ) {
                    // click on close mc list do nothing
                } else {
                    // clean chat input when click outside
                    checkToShowInputList(null)
                }
            }

        } else if (
            isInChatBoundary &&
            groupGift.isVisible
        ) {
            // Gift panel open: taps on the gift areas, the input icons and MC close are kept, and
            // so is every tap while the MC list is INVISIBLE.
            val loc1 = getViewPosInWindow(giftBackground)
            val loc2 = getViewPosInWindow(giftBottomBackground)
            val quickIconLoc = getViewPosInWindow(roomChatView.roomInputBar.giftBg)
            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)
            val emojiIconLoc = getViewPosInWindow(roomChatView.roomInputBar.emojiBg)
            val quickMsgIcon = getViewPosInWindow(roomChatView.roomInputBar.quickMsgTouchBg)

            val minTop = min(loc1.top, loc2.top)
            val maxBot = max(loc1.bottom, loc2.bottom)

            if (y in minTop..maxBot) {
                // click is gift background or layout, do nothing
            } else if (x in quickIconLoc.left..quickIconLoc.right && y in quickIconLoc.top..quickIconLoc.bottom) {
            } else if ((groupMcList.isVisible && x in mcCloseLoc.left..mcCloseLoc.right && y in mcCloseLoc.top..mcCloseLoc.bottom) || groupMcList.isInvisible) {

            } else if (x in emojiIconLoc.left..emojiIconLoc.right && y in emojiIconLoc.top..emojiIconLoc.bottom) {

            } else if (x in quickMsgIcon.left..quickMsgIcon.right && y in quickMsgIcon.top..quickMsgIcon.bottom) {
            } else {
                // Otherwise the gift panel closes fully: the send panel is hidden first, so the
                // close click takes the full path.
                currentKeyboardHeight = 0
                sendGiftView.isVisible = false
                ivGiftClose.performClick()
                isClickOutside = true
            }

        } else if (roomChatView.roomInputBar.isVisible) {

            // Only the input bar is showing: a tap off the bar and off MC close counts as outside.
            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)
            val chatViewLoc = getViewPosInWindow(roomChatView.roomInputBar)

            // click outside of chat message layout
            if (!((y in chatViewLoc.top..chatViewLoc.bottom) &&
                        (x in chatViewLoc.left..chatViewLoc.right))) {

                // a click on the close mc list area is not treated as outside
                if (!(
                            x in mcCloseLoc.left..mcCloseLoc.right &&
                                    y in mcCloseLoc.top..mcCloseLoc.bottom)) {
                    isClickOutside = true
                }
            }
        } else {
            // No input bar: any tap counts as outside.
            isClickOutside = true
        }

        // The chat learns of an outside tap only when the tap was inside its bounds.
        if (isClickOutside && isInChatBoundary) {
            roomChatView.touchOutSide()
        }
    }

    private fun checkExtraClickOnBackground(x: Float, y: Float): Boolean {
        // Consumes taps on the bottom control bar left of the full-screen icon while the bar is
        // fully opaque, after passing them to the chat; also consumes taps inside a visible gift
        // test panel.
        val bottomControlBg = roomPlayerControl.ivPlayerBottomControlBg

        if (this.isVisible &&
            bottomControlBg.alpha == 1f) {

            val controlBgLoc = getViewPosInWindow(bottomControlBg)
            val fullScreenIconLoc = getViewPosInWindow(roomPlayerControl.fullScreenBg)

            if (x in controlBgLoc.left..fullScreenIconLoc.left &&
                y in controlBgLoc.top..controlBgLoc.bottom) { // click on control bg but not on icons

                roomChatView.checkTouchPos(x, y)

                return true
            }
        }
        giftTest.takeIf { it.isVisible }?.getViewPosInWindow()?.let {
            if (x in it.left..it.right && y in it.top..it.bottom) {
                return true
            }
        }
        return false
    }

    fun setPlayerMute(isMute: Boolean) {
        // Remembered, so later speed tests keep the same state.
        isSetPlayerMute = isMute
        if (isSetPlayerMute) {
            mxStreamLayout.mute()
        } else {
            mxStreamLayout.unmute()
        }
    }

    private fun hideChatView() {
        // Closes the chat overlays; in landscape the pager itself goes away.
        chatClearTip.hide()
        setBackgroundResource(R.color.sm_color_transparent)
        groupGift.isVisible = false
        sendGiftView.isVisible = false
        openOrCloseInputTip(false)
        if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomBottomViewPager.isVisible = false
        }
        checkAndSetRoomPagerSwipe()
    }

    private fun showChatView() {
        // Tips are re-enabled; in landscape the pager returns.
        openOrCloseInputTip(true)
        if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomBottomViewPager.isVisible = true
        }
    }

    private fun openOrCloseInputTip(enable: Boolean) {
        tvToastMsg.openOrCloseTip(enable)
        tvBlockMsg.openOrCloseTip(enable)
    }

    private fun checkShowOrHideGiftMsg() {
        // Alpha 0 when gift messages are locked or blocked; e.g. the chat tab with block off gives
        // 1.
        val giftMsgState = if (giftMsgLock.get() || roomPlayerControl.tbBlockGift.isChecked) 0f else 1f
        giftMsg.alpha = giftMsgState
        ivGiftMsgIcon.alpha = giftMsgState
        lavGiftMsgAv.alpha = giftMsgState
    }

    private fun openOrCloseGiftMsg(enable: Boolean) {
        // Locks or unlocks, and applies the result immediately.
        giftMsgLock.set(enable)
        checkShowOrHideGiftMsg()
    }

    fun updateGiftView() {
        giftView.updateList()
    }

    fun onTransferDialogDismiss() {
        // Landscape needs full screen restored after the dialog.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewListener?.setFullScreen(true)
        }
    }

    private fun updateSubItem(focusUpdate: Boolean, scrollToTop: Boolean) {
        (context as? Activity)?.runOnUiThread {
            // Pages refresh only in portrait: halls always, rank when focusUpdate is set, radar
            // scrolls when scrollToTop is set. The host is told in every orientation.
            if (Configuration.ORIENTATION_PORTRAIT == oriOrientation) {
                when (val firstItem = roomBottomViewPager.currentItemView) {
                    is RHallView -> {
                        firstItem.updateViewData(focusUpdate, scrollToTop)
                    }
                    is RoomRankView -> {
                        if (focusUpdate) {
                            firstItem.updateViewData(focusUpdate, scrollToTop)
                        }
                    }
                    is RoomRadarChart -> {
                        if (scrollToTop) {
                            firstItem.scrollToTop()
                        }
                    }
                }
            }
            viewListener?.reconnectRoomSubView(focusUpdate)
        }
    }

    override fun onDataChange() {
        // Brings the current page back to its start, or for chat to its end.
        when (val firstItem = roomBottomViewPager.currentItemView) {
            is RoomChatView -> {
                firstItem.chatScrollToBottom()
            }
            is RHallView -> {
                firstItem.scrollToFirst()
            }
            is RoomRankView -> {
                firstItem.scrollToTop()
            }
            is RoomRadarChart -> {
                firstItem.scrollToTop()
            }
        }
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // fromCloseAll reconnects with keepL 1 and waits for the response; otherwise keepL 2 sends
        // and refreshes the pages at once.
        getRsFirstData(true, false, if (fromCloseAll) 1 else 2) {
            updateSubItem(fromCloseAll, false)
        }
    }

    override fun maintain() {
        // Maintenance: everything is closed, the chat emptied, pages scrolled to the start in
        // portrait, the stream stopped and the full-screen toggle checked.
        closeAll()
        roomChatView.clearChat()

        if (Configuration.ORIENTATION_PORTRAIT == oriOrientation) {
            when (val firstItem = roomBottomViewPager.currentItemView) {
                is RHallView -> {
                    firstItem.scrollToFirst()
                }
                is RoomRankView -> {
                    firstItem.scrollToTop()
                }
                is RoomRadarChart -> {
                    firstItem.scrollToTop()
                }
            }
        }

        this.onStop()
        roomPlayerControl.tbFullScreen.isChecked = true
    }

    override fun maintainOver() {
        // A partial reset keeps gift messages and tips, and the stop passes the maintenance flag,
        // so danmaku keeps its state.
        closeAll(false)
        this.onStop(true)
        roomChatView.maintainOver()

        // A forced layout for the current orientation that leaves the chat toggle and the tab
        // alone.
        resetScreenMode(oriOrientation, true, true)
        // Visible controls are hidden through the player's tap handler.
        if (roomPlayerControl.visibility == View.VISIBLE) {
            flRoomPlayer.performClick()
        }

        onResume(true)
        // A fresh FirstRoom request (keepL 0 is not 2, so it waits for the response), then the
        // pages refresh.
        getRsFirstData(false, true, 0) {
            updateSubItem(true, false)
        }
    }

    private fun closeAll(allReset: Boolean = true) {
        // allReset false keeps the gift message queue and the toast tips.
        roomChatView.closeAll(allReset)
        hideSoftKeyboard(this)

        transferDialog?.dismissBaseTransferDialog()

        if (allReset) {
            giftMSgHelper.resetHelper()
            giftMsg.removeCallbacks(giftMSgHelper.dismissGiftMsgRunnable)
            giftMsg.removeCallbacks(giftMSgHelper.showGiftMsgRunnable)
            giftMsg.visibility = View.GONE
            lavGiftMsgAv.visibility = View.GONE
            ivGiftMsgIcon.visibility = View.GONE

            this.dismissToastMsg()
            this.dismissBlockMsg()
        }
    }

    fun updateAllowDonate() {

        val allowDonate = SmCache.getAllowDonate()

        val accountInfo = SmCache.accountInfo
        // Members with status 1 may gift only in rooms that isSpRoom accepts for chVal; every
        // other account passes this check.
        val spRoom = if (accountInfo?.memberStatus == 1) {
            accountInfo.isSpRoom(firstRoomResp?.data?.chVal)
        } else {
            true
        }

        // 房間可以送禮 & 自己不是這間主播的特色會員 才開放送禮功能
        roomChatView.setBtnGiftEnable(allowDonate && spRoom)

        // The gift test panel is only for test accounts in beauty rooms.
        giftTest.visibility =
            if (isBeautyRoom && SmCache.accountInfo?.memberStatus == TestAccount) View.VISIBLE else View.GONE
        giftTest.setOnGiftTestListener(object : GiftTestView.OnGiftTestListener {
            override fun addTestGift(giftId: Int) {
                firstRoomResp?.data?.let {
                    giftMSgHelper.setFakerGiftData(giftId, it.mode, it.schId)
                }
            }
        })
        // The top margin is the navigation height, which is 0 if the navigation has not been laid
        // out yet.
        giftTest.setMarginTop(roomNavigation.height)
    }

    private fun getGiftMsgMarginBottomPercent(targetOrientation: Int): Float {
        val resources = SmApp.appContext.resources
        // Portrait is always 0.4. Landscape picks by screen height in dp; the ranges are closed
        // and checked in order, so a shared edge such as 400 takes the earlier value, 0.26. A 1080
        // px tall screen at density 2.75 is about 393 dp, which gives 0.26.
        return if (targetOrientation == Configuration.ORIENTATION_PORTRAIT) {
            0.4f
        } else {
            // 取得此裝置螢幕高度(dp)
            val screenHeight = resources.displayMetrics.heightPixels
            val screenHeightDp = screenHeight / resources.displayMetrics.density

            when {
                screenHeightDp <= 350f -> {
                    0.25f
                }
                screenHeightDp in 350f..400f -> {
                    0.26f
                }
                screenHeightDp in 400f..450f -> {
                    0.35f
                }
                screenHeightDp in 450f..500f -> {
                    0.29f
                }
                screenHeightDp in 500f..600f -> {
                    0.36f
                }
                screenHeightDp in 600f..650f -> {
                    0.3f
                }
                screenHeightDp in 650f..750f -> {
                    0.35f
                }
                screenHeightDp in 750f..850f -> {
                    0.33f
                }
                else -> {
                    0.38f
                }
            }
        }
    }

    private fun showMsg(msg: String) {
        // While the tip shows, the switch buttons drop to 0.6 and the MC list to 0.4; when the tip
        // ends they return to the preview-based alphas.
        tvBulletModeMsg.show(msg, 800) {
            if (ivRoomMcSwitchOffBg.visibility == View.VISIBLE) {
                if (!firstRoomResp?.data?.preview.isNullOrEmpty()) {
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOnBg.alpha = 1f
                    tvRoomMcSwitchOn.alpha = 1f
                    ivRoomMcSwitchOn.alpha = 1f

                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOffBg.alpha = 0.75f
                    tvRoomMcSwitchOff.alpha = 0.75f
                    ivRoomMcSwitchOff.alpha = 0.75f
                } else {
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOnBg.alpha = 0.75f
                    tvRoomMcSwitchOn.alpha = 0.75f
                    ivRoomMcSwitchOn.alpha = 0.75f

                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOffBg.alpha = 1f
                    tvRoomMcSwitchOff.alpha = 1f
                    ivRoomMcSwitchOff.alpha = 1f
                }
            }

            // 麥位清單
            if (groupMcList.visibility == View.VISIBLE) {
                rvMcList.alpha = 1f
                ivMcListCloseBg.alpha = 0.65f
                ivMcListClose.alpha = 0.65f
            }
        }

        if (ivRoomMcSwitchOffBg.visibility == View.VISIBLE) {
            ivRoomMcSwitchOnBg.alpha = 0.6f
            tvRoomMcSwitchOn.alpha = 0.6f
            ivRoomMcSwitchOn.alpha = 0.6f

            ivRoomMcSwitchOffBg.alpha = 0.6f
            tvRoomMcSwitchOff.alpha = 0.6f
            ivRoomMcSwitchOff.alpha = 0.6f
        }

        // 麥位清單
        if (groupMcList.visibility == View.VISIBLE) {
            rvMcList.alpha = 0.4f
            ivMcListCloseBg.alpha = 0.4f
            ivMcListClose.alpha = 0.4f
        }
    }

    private fun changeBulletMode(mode: Int, firstInit: Boolean = false) {
        // The control returns the tip text, or null for no tip; the startup call passes firstInit
        // to stay silent.
        val msg = roomPlayerControl.changeBulletMode(mode)
        if (msg != null && !firstInit) {
            showMsg(msg)
        }
    }

    open fun switchMCStatus(schId: Int, liveName: String) {
        // Pushes the controls' fade-out deadline 30 s ahead, and keeps the stream through the
        // detach that follows the view change.
        flRoomPlayer.tag = Date().time + 30000
        isQuitFromHot = true
        // A new room item with only schId, mode and liveName set; the rotation goes along so
        // setTag can restore it.
        val data =
            WsData.RoomDataItem(schId, programMode, null, null, null, null, liveName, null, null, null, null, null, null, null, null, null)
        data.targetRotation = currentRotation
        viewListener?.changeToViewFull("LIVE_INDEX_SPORT_ROOM", data, false)
    }

    fun showPlayerControlers(isResetExpirationTime: Boolean = true, hideMCList: Boolean = false) {
        // 隱藏MC列表
        if (hideMCList) {
            groupMcList.visibility = RecyclerView.GONE
        }

        // In landscape with an input panel or the keyboard up, the controls stay hidden unless the
        // MC list is open.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            && (roomChatView.inputEmoji.isChecked || roomChatView.inputQuickMsg.isChecked
            || groupGift.visibility == RecyclerView.VISIBLE || currentKeyboardHeight > 0)
        ) {
            if (groupMcList.visibility != RecyclerView.VISIBLE) return
        }
        // Resets the deadline to 3 s from now.
        if (isResetExpirationTime) {
            // flRoomPlayer.tag  controller消失時間,如果超過這個時間就會設置成gone
            flRoomPlayer.tag = Date().time + 3000
        }

        // Landscape also refits the title width. Both orientations then show the controls and,
        // when sw is non-empty and the list is closed, re-enable the switch buttons.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomPlayerControl.resetConstrainTitleMaxWidth()
            roomPlayerControl.visibility = View.VISIBLE
            roomPlayerControl.alpha = 1f
            roomPlayerControl.isEnabled = true

            if (!firstRoomResp?.data?.sw.isNullOrEmpty() &&
                groupMcList.visibility != RecyclerView.VISIBLE
            ) {
                groupRoomSwitch.visibility = RecyclerView.VISIBLE
                groupRoomSwitch.referencedIds.map {
                    val view = (context as LiveActivity).findViewById<View>(it)
                    view?.alpha = 1f
                    view?.isEnabled = true
                }
                ivRoomMcSwitchOnBg.isEnabled = true
                ivRoomMcSwitchOffBg.isEnabled = true

                // Switch alphas follow the bullet tip (0.6), or else the preview: the active side
                // at 1, the other at 0.75.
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
        } else {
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
            // Runs 3000 ms later and gives up if the deadline has moved. Example: shown at t=0
            // (deadline 3000) and again at t=1000 (deadline 4000); the first check finds
            // 3000-4000<0 and returns, and the second hides. The tag must hold a number for the
            // parse to succeed.
            if (Date().time - flRoomPlayer.tag.toString().toLong() < 0) return@postDelayed
            // Hides only while this room or the introduction page is the host's current view.
            if (((context as LiveActivity).currentView is SportRoomView)
                || ((context as LiveActivity).currentView is BeautyIntroductionViewV2)) {
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
                        // Set GONE after the 100 ms fade.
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

    fun hidePlayerControlers() {
        // Fades the controls and, when present, the MC list and the switch buttons, then sets them
        // GONE 100 ms later.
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

    private fun getGiftAnimationSize(targetOrientation: Int): Int {
        val res = context.resources
        // The base is 768 dp in pixels; the result is that base times a percent chosen by screen
        // width in dp.
        val width = Resources.getSystem().displayMetrics.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 768f, it).toInt()
        }
        val widthScreen = res.displayMetrics.widthPixels / res.displayMetrics.density
        // setTextSize resets the gift message text size on every call.
        val percent = giftMsg.setTextSize(context.resources.getDimension(R.dimen.sm_send_gift_msg_text_text_size)).run {
            when (targetOrientation) {
                // Portrait: 411 dp gives 0.6, so at density 2.625 the width is 2016 × 0.6 = 1209
                // px.
                Configuration.ORIENTATION_PORTRAIT -> when {
                    widthScreen < 360f -> 0.4f
                    widthScreen in 360f..374f -> 0.58f
                    widthScreen in 375f..499f -> 0.6f
                    widthScreen in 500f..767f -> 0.8f
                    else -> 1.0f
                }
                else -> {
                    // Landscape table, then 0.33 less, with a smaller 12 sp text, while a keyboard
                    // margin, the gift background or a chat panel is up. 731 dp with the gift open
                    // gives 0.17, about 342 px at density 2.625.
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
                    val bottomMargin = (roomBottomViewPager.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    if (bottomMargin != 0 || giftBackground.isVisible || roomChatView.inputQuickMsg.isChecked || roomChatView.inputEmoji.isChecked) {
                        percentTemp -= 0.33f
                        giftMsg.setTextSize(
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
        return (width * percent).toInt()
    }

    /**
     * Landscape: half of quickMsgAndStickerViewHeight after taking off 45 dp and 2 dp; e.g. 600 px
     * at density 3 gives (600 − 135 − 6) / 2 = 229 px. Portrait: a fixed 80 dp.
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
        // A null people count gives an empty string.
        return people?.let { Constant.decimalFormat(it) }.orEmpty()
    }

    private fun updateIsBeautyRoom(data: WsData.RoomDataItem) {
        // A non-empty liveName marks a beauty room; the control is told only when the value
        // changes.
        val temp = !data.liveName.isNullOrEmpty()
        if (isBeautyRoom != temp) {
            isBeautyRoom = temp
            roomPlayerControl.setBeautyRoom(isBeautyRoom)
        }
    }

    protected open fun showVsTitle(show: Boolean) {
        // Overridable; resetScreenMode shows it in portrait and hides it in landscape.
        groupRoomVsTitle.isVisible = show
    }

    protected open fun showRoomTitle() {
        // The plain title is dropped from the portrait group and hidden; a subclass may show it
        // instead.
        groupRoomVertical.updateReferenceIds(false, tvRoomTitle.id)
        tvRoomTitle.isGone = true
        showVsTitle(true)
    }

    private fun checkAndSetRoomPagerSwipe(forceLock: Boolean = false) {
        // Swipe is locked when forced by a keyboard, in landscape, or with any panel open.
        if (forceLock || Configuration.ORIENTATION_LANDSCAPE == oriOrientation || groupGift.isVisible || groupEmoji.isVisible || rvQuickMsg.isVisible) {
            roomBottomViewPager.setSwipeable(false)
        } else {
            roomBottomViewPager.setSwipeable(true)
        }
    }

    fun notifySticker() {
        // Refreshes the sticker menu and redraws the chat.
        stickerAdapter.updateStickerMenuList(true)
        roomChatView.notifyChatView()
    }
}
