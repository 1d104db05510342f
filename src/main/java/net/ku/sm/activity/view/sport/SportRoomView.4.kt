package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import java.util.concurrent.atomic.AtomicBoolean
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.bean.QuickMsg
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Custom view for a sport room. It inflates its own layout in init and reports keyboard height,
 * background touch and data changes through the interfaces it implements.
 */
open class SportRoomView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0), KeyboardHeightObserver, TouchBgContract, ViewDataChange {
    private var currentKeyboardHeight = 0
    private var isBeautyRoom = false
    private val programMode = 1
    private val stickerMenuType = StickerMenuMode.Sport

    private val roomNavigation by findView<ConstraintLayout>(R.id.sm_show_room_navigation)
    private val ivRoomClose by findView<ImageView>(R.id.sm_iv_show_room_close)
    private val btnRoomClose by findView<Button>(R.id.sm_btn_show_room_close)
    private val tvRoomTitle by findView<TextView>(R.id.sm_tv_show_room_title)
    private val tvRoomVsTeamA by findView<TextView>(R.id.sm_tv_show_room_vs_team_a)
    private val tvRoomVsTeamB by findView<TextView>(R.id.sm_tv_show_room_vs_team_b)
    private val flRoomPlayer by findView<FrameLayout>(R.id.sm_fl_show_room_player)
    private val rlRoomPlayer by findView<RelativeLayout>(R.id.sm_rl_show_room_player) //播放器結構
    private val mxStreamLayout by findView<MXPlayerView>(R.id.sm_mxStreamLayout)
    private val ivPlayerLoadingBg by findView<ImageView>(R.id.sm_iv_player_loading_bg) //loading 頁
    private val lavPlayerLoading by findView<LottieAnimationView>(R.id.sm_lav_player_loading) //加載動畫: lav -> lottieAnimationView
    private val tvPlayerLoading by findView<TextView>(R.id.sm_tv_player_loading) //加載文字
    private val selectBar by findView<LinearLayout>(R.id.sm_selectBar)
    private val clRoomChat by findView<ConstraintLayout>(R.id.sm_cl_show_room_chat)
    private val clRoomRadarChart by findView<ConstraintLayout>(R.id.sm_cl_show_room_radar_chart)
    private val clRoomBeauty by findView<ConstraintLayout>(R.id.sm_cl_show_room_beauty)
    private val clRoomSport by findView<ConstraintLayout>(R.id.sm_cl_show_room_sport)
    private val clRoomRank by findView<ConstraintLayout>(R.id.sm_cl_show_room_rank)
    private val ivRoomChat by findView<ImageView>(R.id.sm_iv_show_room_chat)
    private val ivRoomRadarChart by findView<ImageView>(R.id.sm_iv_show_room_radar_chart)
    private val ivRoomBeauty by findView<ImageView>(R.id.sm_iv_show_room_beauty)
    private val ivRoomSport by findView<ImageView>(R.id.sm_iv_show_room_sport)
    private val ivRoomRank by findView<ImageView>(R.id.sm_iv_show_room_rank)
    private val selectLine by findView<ConstraintLayout>(R.id.sm_select_line) // 下方 tablane挑選線
    private val groupVideoError by findView<Group>(R.id.sm_group_video_error)
    private val imgVideoErrorBg by findView<ImageView>(R.id.sm_img_video_error_bg)
    private val imgVideoError by findView<ImageView>(R.id.sm_img_video_error)
    private val tvVideoError by findView<TextView>(R.id.sm_tv_video_error)
    private val dmkRoom by findView<DanmakuView>(R.id.sm_dmk_show_room)
    private val roomPlayerControl by findView<PlayerControl>(R.id.sm_room_player_control) // 播放器控制器
    private val ivRoomHead by findView<ShapeableImageView>(R.id.sm_iv_show_room_head) // 主播頭像
    private val rvMcList by findView<JerseyRecycleView>(R.id.sm_rv_mc_list) // MC List
    private val ivMcListCloseBg by findView<ImageView>(R.id.sm_iv_mc_list_close_bg)
    private val ivMcListClose by findView<ImageView>(R.id.sm_iv_mc_list_close)
    private val groupMcList by findView<Group>(R.id.sm_group_mc_list) // MC List 元件群組
    private val ivRoomMcSwitchOnBg by findView<ImageView>(R.id.sm_iv_show_room_mc_switch_on_bg)
    private val ivRoomMcSwitchOn by findView<ImageView>(R.id.sm_iv_show_room_mc_switch_on)
    private val tvRoomMcSwitchOn by findView<TextView>(R.id.sm_tv_show_room_mc_switch_on)
    private val ivRoomMcSwitchOffBg by findView<ImageView>(R.id.sm_iv_show_room_mc_switch_off_bg)
    private val ivRoomMcSwitchOff by findView<ImageView>(R.id.sm_iv_show_room_mc_switch_off)
    private val tvRoomMcSwitchOff by findView<TextView>(R.id.sm_tv_show_room_mc_switch_off)
    private val groupRoomSwitch by findView<Group>(R.id.sm_group_show_room_switch)
    private val ivGiftMsgIcon by findView<ImageView>(R.id.sm_iv_gift_msg_icon)
    private val lavGiftMsgAv by findView<LottieAnimationView>(R.id.sm_lav_gift_msg_av)
    private val giftMsg by findView<GiftMessage>(R.id.sm_gift_msg)
    private val giftMsgBottomBlock by findView<View>(R.id.sm_gift_msg_bottom_block)
    private val tvBulletModeMsg by findView<TextView>(R.id.sm_tv_bullet_mode_msg) //可選擇彈幕或一般模式
    private val stickerBackground by findView<View>(R.id.sm_v_sticker_background)
    private val stickerLine by findView<View>(R.id.sm_v_sticker_line)
    private val rvStickerMenu by findView<RecyclerView>(R.id.sm_rv_stickerMenu)
    private val imgStickerVisible by findView<ImageView>(R.id.sm_img_stickerVisible)
    private val stickerLine2 by findView<View>(R.id.sm_v_sticker_line2)
    private val rvStickerList by findView<RecyclerView>(R.id.sm_rv_stickerList)
    private val groupEmoji by findView<Group>(R.id.sm_group_emoji)
    private val giftBackground by findView<View>(R.id.sm_v_gift_background)
    private val giftTopLine by findView<View>(R.id.sm_v_gift_top_line)
    private val giftBottomBackground by findView<View>(R.id.sm_v_gift_bottom_background)
    private val giftView by findView<RecyclerView>(R.id.sm_gift_view)
    private val ivGiftClose by findView<ImageView>(R.id.sm_iv_gift_close)
    private val giftBorderBottomLine by findView<View>(R.id.sm_gift_border_bottom_line)
    private val tvGiftBalance by findView<TextView>(R.id.sm_tv_gift_balance)
    private val tvGiftFree by findView<TextView>(R.id.sm_tv_gift_free)
    private val tvGiftTransfer by findView<TextView>(R.id.sm_tv_gift_transfer)
    protected val groupGift by findView<Group>(R.id.sm_group_gift)
    protected val sendGiftView by findView<SendGiftView>(R.id.sm_send_gift_view)
    private val quickMsgSpace by findView<Space>(R.id.sm_quick_msg_space)
    private val rvQuickMsg by findView<RecyclerView>(R.id.sm_rv_quick_msg)
    private val groupRoomVertical by findView<Group>(R.id.sm_group_show_room_vertical)
    private val groupRoomVsTitle by findView<Group>(R.id.sm_group_show_room_vs_title)
    private val groupPlayerLoading by findView<Group>(R.id.sm_group_player_loading) //加載頁群組
    private val spaceToastMsg by findView<Space>(R.id.sm_space_toast_msg)
    private val spaceToastMsgMargin by findView<Space>(R.id.sm_space_toast_msg_margin)
    private val tvToastMsg by findView<TextView>(R.id.sm_tv_toast_msg)
    private val spaceBlockMsg by findView<Space>(R.id.sm_space_block_msg) // 封鎖訊息
    private val spaceBlockMargin by findView<Space>(R.id.sm_space_block_margin)
    private val tvBlockMsg by findView<TextView>(R.id.sm_tv_block_msg)
    private val giftTest by findView<TextView>(R.id.sm_gift_test)
    private val glRoomLandscapeCenterLine by findView<Guideline>(R.id.sm_gl_show_room_landscape_center_line)
    private val roomBottomViewPager by findView<JerseyViewPager>(R.id.sm_room_bottom_view_pager)//底部 viewpager
    private val roomInputBarSpace by findView<View>(R.id.sm_room_input_bar_space)//輸入框與底部菜單欄中間的空白

    //輕觸聊天可見
    private val chatClearTip by findView<TextView>(R.id.sm_chat_clear_tip)
    private val jerseyColorsViewA by findView<JerseyColorsView>(R.id.sm_jv_a)
    private val jerseyColorsViewB by findView<JerseyColorsView>(R.id.sm_jv_b)

    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    private var viewListener: ViewContract? = null

    private val sportMCListAdapter by lazy(SportRoomViewSportMCListAdapterClosure2)

    /**
     * roomChatView is built during property initialization, before init runs and before the layout
     * is inflated. Its callbacks reach views through lazy findView delegates and lazy helpers, so
     * none of them may be invoked from the RoomChatView constructor.
     */
    private val roomChatView = RoomChatView(context, object : RoomChatView.OnRoomChatListener {
        override fun checkToShowInputList(v: View?) {
            this@SportRoomView.checkToShowInputList(v)
        }

        override fun showBlockMsg(msg: String) {
            this@SportRoomView.showBlockMsg(msg)
        }

        override fun hideKeyboard(afterFun: () -> Unit) {
            // Closing the keyboard means reporting a height of zero with the current orientation.
            // afterFun runs on that path, so it follows the same layout update as a real
            // keyboard-height change.
            this@SportRoomView.onKeyboardHeightChanged(0, context.resources.configuration.orientation, afterFun = afterFun)
        }

        override fun getCurrentKeyboardHeight(): Int {
            return currentKeyboardHeight
        }

        override fun getRoomOrientation(): Int {
            // This returns the orientation stored on the room, not the live configuration. It
            // stays portrait until the stored value is updated.
            return oriOrientation
        }

        override fun showGiftView(data: Chat?) {
            this@SportRoomView.showGiftView(data)
        }

        // With onlyCloseSend set, only the send panel is hidden and the call always reports true.
        // Otherwise the whole gift panel is closed through the close button's click handler, and
        // this happens only if the panel is showing. It returns false when there was nothing to
        // close, so the caller can fall back to its own back handling.
        override fun closeGiftView(onlyCloseSend: Boolean): Boolean {
            if (onlyCloseSend) {
                sendGiftView.setVisibility(View.GONE)
                return true
            } else if (groupGift.visibility == View.VISIBLE) {
                sendGiftView.setVisibility(View.GONE)
                // performClick reuses the close button's handler, so any cleanup attached to it
                // also runs here.
                ivGiftClose.performClick()
                return true
            }
            return false
        }

        override fun giftViewIsShowing(): Boolean {
            // The gift UI counts as showing if either the gift group or the send panel is visible.
            return groupGift.visibility == View.VISIBLE || sendGiftView.visibility == View.VISIBLE
        }

        override fun getQuickMsgView(): RecyclerView {
            return rvQuickMsg
        }

        override fun getStickerAdapter(): StickerAdapter {
            return this@SportRoomView.stickerAdapter
        }

        override fun getCl(): Int {
            // Beauty rooms map to 0 and all other rooms to 1.
            return if (isBeautyRoom) 0 else 1
        }

        override fun doGiftMsgParse(data: MutableList<Chat>) {
            giftMSgHelper.doGiftMsgParse(data)
        }
    })

    /**
     * The integer argument selects the hall variant: 3 for the beauty hall and 1 for the sport
     * hall.
     */
    private val beautyRHallView = RHallView(context, 3)

    private val sportRHallView = RHallView(context, 1)

    /**
     * Keep roomChatView before the two RHallView pages. The list order is the order of the pages
     * in the bottom view pager.
     */
    private val viewPagerList: MutableList<SwipeViewPagerContentLayout> = mutableListOf(roomChatView, beautyRHallView, sportRHallView)
    private var oriOrientation = Configuration.ORIENTATION_PORTRAIT

    private val dmkHelper = DanmakuHelper()

    /**
     * Tapping a quick message first runs the input-list check with no source view, then sends the
     * message through the chat view.
     */
    private val quickMsgAdapter: QuickMsgAdapter = QuickMsgAdapter(object : QuickMsgAdapter.OnItemListener {
        override fun click(quickMsg: QuickMsg) {
            checkToShowInputList(null)
            roomChatView.sendAddQT(quickMsg)
        }
    }).apply {
        // The chat view is given this same adapter so both share one quick-message list. This
        // relies on roomChatView being initialized above this property.
        roomChatView.setQuickMsgAdapter(this)
    }
    /**
     * Total height reserved for the quick-message and sticker area. It adds the panel height, the
     * chat footer bar height and the gift tab height, plus a 1 dp divider converted to pixels. For
     * example, with dimensions of 200, 48 and 40 px and 1 dp equal to 3 px, the result is 291 px.
     */
    private val quickMsgAndStickerViewHeight =
        resources.getDimensionPixelSize(R.dimen.sm_chat_sticker_view_and_quick_msg_view_height) +
                resources.getDimensionPixelSize(R.dimen.sm_show_room_chat_footer_bar_height) +
                resources.getDimensionPixelSize(R.dimen.sm_send_gift_tab_height) +
                1.toPxInt()
    /**
     * Created lazily, so it is built on the first gift message parse rather than during view
     * construction.
     */
    private val giftMSgHelper by lazy {
        SportRoomViewGiftMSgHelperClosure2x1(this)
    }
    /**
     * Starts false. It is an atomic flag guarding gift-message handling across threads.
     */
    private val giftMsgLock = AtomicBoolean(false)
    /**
     * Assigned at the end of init, after the player views exist. Any read before that point would
     * find it uninitialized.
     */
    private var ijkRenderCallback: SportRoomViewIjkRenderCallbackClosure

    /**
     * Base portrait toast text size in pixels, read once at construction.
     */
    private val baseToastTextSize = resources.getDimension(R.dimen.sm_show_room_portrait_toast_tip_text_size)

    init {
        viewListener = context as? ViewContract

        // The layout is inflated with this view as parent, so every findView delegate above
        // resolves against it. No delegate may be read before this line runs.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_show_room, this)

        // Makes the room focusable in touch mode so it can take focus back from the input field,
        // for example when the keyboard closes.
        isFocusable = true
        isFocusableInTouchMode = true

        // The init calls run in a fixed order: views first, then adapters, then listeners, so
        // listeners never attach to a list that has no adapter yet.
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
}
