/*
 * Shows one beauty live room as the middle page of the beauty pager and reports scroll locking and
 * hot-list progress to the pager through pagerListener. init inflates the layout, binds the input
 * bar, sticker list, gift list and chat listeners, and requests the sticker and gift lists.
 * startLoadRoom fills the title and preview, then hands the first data, stream and chat to the
 * base class's loadRoom, updating the title and donate rank when the first data comes. Every panel
 * opens and closes through checkToShowInputList, which also keeps the pager locked while any panel
 * is open. The chat request is skipped until firstLiveResp is held.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.view.gift.GiftMsgView
import net.ku.sm.activity.view.gift.GiftView
import net.ku.sm.activity.view.room.RoomInputBar
import net.ku.sm.activity.view.talk.ChatView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerListAdapter
import net.ku.sm.data.Repo
import net.ku.sm.data.Sticker
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.Talk
import net.ku.sm.ui.sendGift.SendGiftView
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.hideSoftKeyboard

/**
 * The beauty live room shown in the middle page of the beauty pager: the stream, the room chat
 * with its input bar, quick messages and stickers, the gift panel and the gift messages.
 */
class BeautyRoomViewV2(context: Context, val pagerListener: BeautyPagerContract) : BaseBeautyRoomView(context) {

    override val mxStreamLayout: MxStreamLayout by findView(R.id.sm_brv2_stream_layout)
    override val imgRoomLoading: ImageView by findView(R.id.sm_brv2_img_room_loading)
    private val tvTitle: TextView by findView(R.id.sm_brv2_tv_title)
    override val ivHotBadge: ImageView by findView(R.id.sm_brv2_iv_hot_badge)
    override val rankDonate: BeautyRankDonateView by findView(R.id.sm_brv2_rank_donate)
    override val giftMsg: GiftMsgView by findView(R.id.sm_brv2_gift_msg)
    override val ivGiftMsgIcon: AppCompatImageView by findView(R.id.sm_brv2_iv_gift_msg_icon)
    override val lavGiftMsgAv: LottieAnimationView by findView(R.id.sm_brv2_lav_gift_msg_av)
    override val nsvChatPopup: ChatView by findView(R.id.sm_brv2_chat_view)
    override val tvInputTip: TextView by findView(R.id.sm_brv2_tv_input_tip)
    override val rvQuickMsg: RecyclerView by findView(R.id.sm_brv2_rv_quick_msg)
    val rvStickerMenu: RecyclerView by findView(R.id.sm_brv2_rv_sticker_menu)
    val imgStickerVisible: AppCompatImageView by findView(R.id.sm_brv2_img_sticker_visible)
    val rvStickerList: RecyclerView by findView(R.id.sm_brv2_rv_sticker_list)
    val vGiftTopBackground: View by findView(R.id.sm_brv2_v_gift_top_background)
    val ivGiftClose: ImageView by findView(R.id.sm_brv2_iv_gift_close)
    val giftview: GiftView by findView(R.id.sm_brv2_gift_view)
    private val sendGiftView: SendGiftView by findView(R.id.sm_brv2_send_gift_view)
    override val roomInputBar: RoomInputBar by findView(R.id.sm_brv2_room_input_bar)
    override val tvToastMsg: TextView by findView(R.id.sm_brv2_tv_toast_msg)

    /**
     * True from fling until flingEnd. Unlike V1, the pager is not told when the drag ends.
     */
    var isFlingHotList = false
        private set

    /**
     * Built as a property initializer, before init attaches it in setInputToggles.
     */
    override val quickMsgAdapter = QuickMsgAdapter(BeautyRoomViewV2QuickMsgAdapterClosure2x1(this, context))
    /**
     * Lazy in form, but init uses it, so it is built during construction.
     */
    override val stickerAdapter by lazy(BeautyRoomViewV2StickerAdapterClosure2(context, this))
    val transferDialog by lazy(BeautyRoomViewV2TransferDialogClosure2(context))

    init {
        // The room fills its parent in both directions, set before inflation.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.sm_layout_beauty_room_v2, this)
        roomInputBar.setEvent(BeautyRoomViewV2InitViewClosure2(this))
        setInputToggles()
        sendGiftView.setSendGiftListener(BeautyRoomViewV2InitRecyclerViewClosure5x1(sendGiftView, this))
        // The close button closes every panel, which through checkToShowInputList also unlocks the
        // pager.
        ivGiftClose.setOnClickListener { checkToShowInputList(null) }
        // An emoji goes into the input; a sticker is sent as a chat line at once.
        stickerAdapter.setOnItemClickListener(object : StickerListAdapter.OnItemClickListener {
            override fun onItemClick(data: Sticker, isEmoji: Boolean) {
                if (isEmoji) roomInputBar.etInput.text?.append(data.code)
                else chatHelper.sendCRsAddT(this@BeautyRoomViewV2, data.code, 0, chatAdapter, BeautyRoomViewV2InitRecyclerViewOnItemClickClosure7x1(this@BeautyRoomViewV2))
            }
        })
        // The list is requested only after the click listener is in place.
        stickerAdapter.update()
        // A tap on a gift opens the send panel with it, or closes the panel when it is open.
        giftview.setOnItemClickListener(object : GiftView.OnItemClickListener {
            override fun onItemClick(data: WsData.GiftData) {
                // Toggles the send view regardless of which gift was tapped. If the panel is
                // hidden, tapping gift A fills it with A and shows it; tapping gift B while A is
                // shown hides it.
                sendGiftView.visibility = if (sendGiftView.visibility == View.GONE) {
                    sendGiftView.setInitData(data)
                    View.VISIBLE
                } else View.GONE
            }

            override fun updateDone(dataList: List<WsData.GiftData>) {
                // After a gift list refresh, an open send view keeps its gift and receives that
                // gift's fresh data without a refresh. Nothing changes when the view is hidden,
                // the current id is null or empty, or the gift has left the list.
                val id = sendGiftView.getCurrentGiftId()?.takeIf { sendGiftView.visibility == View.VISIBLE && it.isNotEmpty() } ?: return
                dataList.firstOrNull { it.id == id }?.let { sendGiftView.setInitData(it, refresh = false) }
            }

            override fun hideSendView() {
                sendGiftView.visibility = View.GONE
            }
        })
        giftview.updateList()
        // Chat and socket events are bound last, once the panels they open exist.
        setChatViewListener(BeautyRoomViewV2InitRecyclerViewOnStickerClickClosure8x1(this))
        registerRsEvent(BeautyRoomViewV2RegisterRsEventClosure4(this))
    }

    /** Loads the room of liveData; force asks for its first data again though the room's is held (getNextLiveData keeps it). */
    fun startLoadRoom(force: Boolean = true) {
        // Without liveData no loading happens, and the title and picture keep their values.
        val data = liveData ?: return
        imgRoomLoading.visibility = View.VISIBLE
        // The title and preview come from liveData first, with the preview on the loading picture
        // until the stream shows.
        tvTitle.text = data.liveName
        loadPreview(data.preview, "showPreView")
        // The chat is always scrolled to the bottom here.
        loadRoom(force, true) { resp ->
            tvTitle.text = resp.data.liveName ?: data.liveName
            rankDonate.updateData(resp.ldb)
        }
    }

    override fun getTalkData(scrollToBottom: Boolean) {
        // Both the first data and liveData are needed. The mode comes from the first data and the
        // schedule id from liveData.
        val firstLive = firstLiveResp ?: return
        val schId = liveData?.schId ?: return
        val rs = Repo.rs(Talk(firstLive.data.mode, schId, 0))
        Callback.create(String::class.java, this, BeautyRoomViewV2GetTalkDataClosure1x1(schId, this, firstLive, scrollToBottom))
            .then(BeautyRoomViewV2Closure(rs))
    }

    /** Shows the panel of the view given (gift, emoji, quick messages); null closes them all. */
    override fun checkToShowInputList(v: View?) {
        // The view is matched against the bar's gift, emoji and quick-message views. Any other
        // view, or null, closes everything.
        val showGift = v != null && v == roomInputBar.giftBg
        val showSticker = v != null && v == roomInputBar.tbEmoji
        val showQuick = v != null && v == roomInputBar.tbQuickMsg
        giftview.visibility = if (showGift) View.VISIBLE else View.GONE
        // The send view is hidden on every switch, including when the gift panel is reopened.
        sendGiftView.visibility = View.GONE
        ivGiftClose.visibility = if (showGift) View.VISIBLE else View.GONE
        vGiftTopBackground.visibility = if (showGift) View.VISIBLE else View.GONE
        rvStickerMenu.visibility = if (showSticker) View.VISIBLE else View.GONE
        rvStickerList.visibility = if (showSticker) View.VISIBLE else View.GONE
        imgStickerVisible.visibility = if (showSticker) View.VISIBLE else View.GONE
        rvQuickMsg.visibility = if (showQuick) View.VISIBLE else View.GONE
        // Unchecking fires the toggles' listeners from setInputToggles.
        if (!showSticker) roomInputBar.tbEmoji.isChecked = false
        if (!showQuick) roomInputBar.tbQuickMsg.isChecked = false
        if (v != null) hideSoftKeyboard(this)
        // Keeps the pager locked exactly while a panel is open. For example, null hides
        // everything, isShowingInputs returns false and paging is allowed.
        pagerListener.setViewPagerScrollLock(isShowingInputs(), "checkToShowInputList")
    }

    override fun isShowingInputs() = giftview.visibility == View.VISIBLE || rvStickerList.visibility == View.VISIBLE ||
            rvQuickMsg.visibility == View.VISIBLE

    fun onKeyboardHeightChanged(height: Int) {
        // A positive keyboard height lifts the room by that many pixels. Zero or less puts it
        // back.
        translationY = if (height > 0) -height.toFloat() else 0f
    }

    fun updateDepositPoint() = sendGiftView.updateDepositPoint()

    fun updateGiftView() = giftview.updateList()

    fun resetGiftViewSelectedTab() = giftview.selectTab(0)

    /**
     * Refreshes the sticker menu, redraws the chat lines so their stickers show again, and updates
     * the input bar.
     */
    fun notifySticker() {
        stickerAdapter.updateStickerMenuList(true)
        chatAdapter.notifyDataSetChanged()
        roomInputBar.notifySticker()
    }

    /** The room shown has closed: its stream stops and the pager leaves it on the next move. */
    fun currentRoomIsClose() {
        // Unlike V1's closeLive, this neither shows the loading picture nor cancels gift messages.
        mxStreamLayout.onStop()
        showToastMsg(context.getString(R.string.sm_error_no_signal))
    }

    /**
     * Not forced, so the held first data of the same room is used again.
     */
    fun getNextLiveData() = startLoadRoom(false)

    /** A horizontal drag opens the hot list (see flingProgress). */
    fun fling(dx: Float, touchDownTime: Long, startProgress: Float) {
        isFlingHotList = true
        pagerListener.showHotListWithProgress(flingProgress(dx, touchDownTime, startProgress))
    }

    fun flingEnd() {
        isFlingHotList = false
    }

    fun checkShowOrHideGiftMsg() {
        // Hides the gift message while a panel is open and otherwise leaves it as it is.
        giftMsg.visibility = if (isShowingInputs()) View.GONE else giftMsg.visibility
    }

    /**
     * Forced when either flag is true. With both false, held data of the same room is reused.
     */
    fun reconnectRoom(fromCloseAll: Boolean = false, fromMaintain: Boolean = false) = startLoadRoom(fromCloseAll || fromMaintain)

    fun reconnectChat(scrollToBottom: Boolean) = getTalkData(scrollToBottom)

    fun disconnectChat() {
        chatHelper.connected = false
    }

    fun closeAll(allReset: Boolean = true) {
        // Closing the panels also unlocks the pager.
        checkToShowInputList(null)
        cancelGiftMsg()
        if (allReset) chatAdapter.resetAdapter()
    }

    fun stop(removeAll: Boolean = false) {
        mxStreamLayout.onStop()
        cancelGiftMsg()
        // Only removeAll clears the chat lines.
        if (removeAll) chatAdapter.resetAdapter()
    }

    fun onStop() = stop()

    fun logout() {
        // Clears the chat lines as well and disables the input. A later setTalkEnabledAndHint sets
        // the input's state again from the chat permission.
        stop(true)
        roomInputBar.setInputEnable(false)
    }

    fun touchDownOnBackground(x: Float, y: Float) = BeautyRoomViewV2InitListenerMainEventClosure9x1x1(this).invoke()

    fun clickOnBackground(x: Float, y: Float) {
        // Focus and keyboard are dropped before the background routine runs.
        roomInputBar.etInput.clearFocus()
        hideSoftKeyboard(this)
        BeautyRoomViewV2InitListenerMainEventClosure6x1x1(this).invoke()
    }
}
