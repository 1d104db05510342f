/*
 * Shows one beauty live room inside the V1 pager. init inflates the layout and binds the input
 * bar, the panel toggles, the gift panel and the chat listeners. Loading the first data, the
 * stream and the chat is left to the base class's loadRoom. The owning BeautyPagerView is assigned
 * from outside and receives scroll-lock requests and hot-list progress. startLoadRoom must follow
 * the setting of liveData, because it returns at once while liveData is null. isStoped records
 * whether the stream is running, and closeAll, onBackPress and stop close the panels and gift
 * messages and, when asked, clear the chat list.
 */
package net.ku.sm.activity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.beauty.BaseBeautyRoomView
import net.ku.sm.activity.view.beauty.BeautyRankDonateView
import net.ku.sm.activity.view.gift.GiftMsgView
import net.ku.sm.activity.view.gift.GiftView
import net.ku.sm.activity.view.room.RoomInputBar
import net.ku.sm.activity.view.talk.ChatView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.api.req.PurchasePrivateTimeReq
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.dialog.GetPrivatePointDialog
import net.ku.sm.service.Callback
import net.ku.sm.service.req.Talk
import net.ku.sm.ui.sendGift.SendGiftView
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.value.SMApiCode

/**
 * The beauty live room of the V1 pager (BeautyPagerView, BeautyViewPagerAdapter): the stream, the
 * room chat with its input bar, quick messages and stickers, the gift panel, the gift messages and
 * the donate rank.
 */
class BeautyRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseBeautyRoomView(context, attrs) {

    override val mxStreamLayout: MxStreamLayout by findView(R.id.sm_mxStreamLayout)
    override val imgRoomLoading: ImageView by findView(R.id.sm_brv_img_room_loading)
    val ivLivePrivateBg: ImageView by findView(R.id.sm_brv_iv_live_private_bg)
    private val tvPrivateTime: TextView by findView(R.id.sm_brv_tv_private_time)
    override val ivHotBadge: ImageView by findView(R.id.sm_brv_iv_hot_badge)
    override val rankDonate: BeautyRankDonateView by findView(R.id.sm_brv_rank_donate)
    override val giftMsg: GiftMsgView by findView(R.id.sm_brv_gift_msg)
    override val ivGiftMsgIcon: AppCompatImageView by findView(R.id.sm_brv_iv_gift_msg_icon)
    override val lavGiftMsgAv: LottieAnimationView by findView(R.id.sm_brv_lav_gift_msg_av)
    override val nsvChatPopup: ChatView by findView(R.id.sm_brv_chat_view)
    override val tvInputTip: TextView by findView(R.id.sm_brv_tv_input_tip)
    override val rvQuickMsg: RecyclerView by findView(R.id.sm_brv_rv_quick_msg)
    private val rvStickerMenu: RecyclerView by findView(R.id.sm_brv_rv_sticker_menu)
    private val rvStickerList: RecyclerView by findView(R.id.sm_brv_rv_sticker_list)
    private val imgStickerVisible: AppCompatImageView by findView(R.id.sm_brv_img_sticker_visible)
    val groupGift: Group by findView(R.id.sm_brv_group_gift)
    val vGiftTopBackground: View by findView(R.id.sm_brv_v_gift_top_background)
    val ivGiftClose: ImageView by findView(R.id.sm_brv_iv_gift_close)
    private val giftView: GiftView by findView(R.id.sm_brv_gift_view)
    val sendGiftView: SendGiftView by findView(R.id.sm_brv_send_gift_view)
    override val roomInputBar: RoomInputBar by findView(R.id.sm_brv_room_input_bar)
    override val tvToastMsg: TextView by findView(R.id.sm_brv_tv_toast_msg)

    var defaultPreview: String? = null
    var beautyPagerView: BeautyPagerView? = null
    /**
     * Starts true. startLoadRoom sets it false and stop sets it back to true, so isStartOrStoped
     * is true only between a startLoadRoom and the next stop.
     */
    var isStoped = true
        private set
    /**
     * True from fling until flingEnd, and read through isFlingHotList.
     */
    private var flingHotList = false
    /**
     * The hosting context cast to ViewContract, or null when the context does not implement it.
     */
    internal val viewListener = context as? ViewContract

    override val quickMsgAdapter = QuickMsgAdapter(BeautyRoomViewQuickMsgAdapterClosure2x1(this, context))
    /**
     * Evaluated on every read, and null unless the view is hosted in a LiveActivity.
     */
    val transferDialog get() = (context as? LiveActivity)?.transferDialog
    override val stickerAdapter by lazy {
        StickerAdapter(context, StickerMenuMode.Live, rvStickerMenu, rvStickerList, imgStickerVisible)
    }
    /**
     * Built on first use, by the private background's click. The purchase goes through the
     * LiveActivity presenter, so no request is made when the context is another kind of activity.
     * A success refreshes the private-time label.
     */
    val getPrivatePointDialog: GetPrivatePointDialog? by lazy {
        GetPrivatePointDialog(context, object : GetPrivatePointDialog.OnDialogListener {
            override fun getPrivatePoint(req: PurchasePrivateTimeReq) {
                (context as? LiveActivity)?.presenter?.purchasePrivateTime(req, this@BeautyRoomView,
                    BeautyRoomViewInitGetPrivatePointDialogGetPrivatePointClosure1x1(this@BeautyRoomView))
            }

            override fun onFailure(code: SMApiCode?, msg: String) = showToastMsg(msg)

            override fun onSuccess() = updatePrivateTime()
        })
    }

    /**
     * Runs after the property initializers above, so quickMsgAdapter already exists when
     * setInputToggles attaches it.
     */
    init {
        // Inflation comes first because every view the following lines bind belongs to this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_beauty_room, this)
        roomInputBar.setEvent(BeautyRoomViewInitListenerClosure10(this))
        setInputToggles()
        ivLivePrivateBg.setOnClickListener { getPrivatePointDialog?.show() }
        sendGiftView.setSendGiftListener(BeautyRoomViewInitRecyclerViewClosure4x1(sendGiftView, this))
        // Closing the gift panel also hides the send view and brings back the input bar.
        // checkShowOrHideChat then shows the chat again because groupGift is now GONE, and the
        // pager may page again.
        ivGiftClose.setOnClickListener {
            groupGift.visibility = View.GONE
            sendGiftView.visibility = View.GONE
            roomInputBar.visibility = View.VISIBLE
            checkShowOrHideChat()
            beautyPagerView?.setViewPagerScrollLock(false, "onGiftClose")
        }
        setChatViewListener(BeautyRoomViewInitRecyclerViewOnStickerClickClosure6x1(this))
        registerRsEvent(BeautyRoomViewRegistRsEventClosure6(this))
    }

    /**
     * Loads the room of liveData. width: more than one room, so the pager may page; forceToReload
     * asks for the room's first data again though it is held; isAutoMaintain: the room kept playing,
     * so its loading picture is not shown again; isFromRecord (back from maintenance) leaves the chat
     * where it was, as reConnectChat does.
     */
    fun startLoadRoom(width: Boolean, forceToReload: Boolean = false, isAutoMaintain: Boolean = false, isFromRecord: Boolean = false) {
        // Without liveData nothing changes, and isStoped keeps its value.
        val data = liveData ?: return
        isStoped = false
        // A single room locks paging. For example, reconnectRoom with a list of one room passes
        // false, so the lock is set.
        beautyPagerView?.setViewPagerScrollLock(!width, "startLoadRoom")
        // A room that kept playing keeps its picture. Otherwise the loading image returns with the
        // room's preview, or defaultPreview when the room has none.
        if (!isAutoMaintain) {
            imgRoomLoading.visibility = View.VISIBLE
            loadPreview(data.preview ?: defaultPreview, "showPreView")
        }
        // scrollToBottom is the negation of isFromRecord. The private background shows only when
        // isPrivate is exactly 1, before the response is passed on.
        loadRoom(forceToReload, !isFromRecord) { resp ->
            ivLivePrivateBg.visibility = if (resp.data.isPrivate == 1) View.VISIBLE else View.GONE
            BeautyRoomViewStartLoadRoomClosure1x1(this).invoke(resp)
        }
    }

    override fun getTalkData(scrollToBottom: Boolean) {
        // The Talk request takes its mode from liveData, so it can run before the first data
        // arrives.
        val data = liveData ?: return
        val rs = Repo.rs(Talk(data.mode, data.schId, 0))
        Callback.create(String::class.java, this, BeautyRoomViewGetTalkDataClosure1x1(data.schId, this, data, scrollToBottom))
            .then(BeautyRoomViewClosure(rs))
    }

    /** Shows the sticker or quick-message list of the toggle given; null closes both. */
    override fun checkToShowInputList(show: View?) {
        // The toggles are matched against the input bar's own views, so any other view, null
        // included, closes both lists. For example, passing tbQuickMsg shows the quick list, hides
        // the sticker views and unchecks tbEmoji.
        val showSticker = show != null && show == roomInputBar.tbEmoji
        val showQuick = show != null && show == roomInputBar.tbQuickMsg
        rvStickerMenu.visibility = if (showSticker) View.VISIBLE else View.GONE
        rvStickerList.visibility = if (showSticker) View.VISIBLE else View.GONE
        imgStickerVisible.visibility = if (showSticker) View.VISIBLE else View.GONE
        rvQuickMsg.visibility = if (showQuick) View.VISIBLE else View.GONE
        // Unchecking fires the toggles' listeners from setInputToggles. Unchecking tbQuickMsg only
        // hides its list again.
        if (!showSticker) roomInputBar.tbEmoji.isChecked = false
        if (!showQuick) roomInputBar.tbQuickMsg.isChecked = false
        if (show != null) hideSoftKeyboard(this)
        // Gift messages are hidden while a panel is open.
        checkShowOrHideGiftMsg()
    }

    /**
     * Unlike V2, the gift panel counts here through groupGift.
     */
    override fun isShowingInputs() = groupGift.visibility == View.VISIBLE || rvStickerList.visibility == View.VISIBLE ||
            rvQuickMsg.visibility == View.VISIBLE

    /** The chat gives way to the gift panel. */
    override fun checkShowOrHideChat() {
        // INVISIBLE rather than GONE keeps the chat's space in the layout while the gift panel
        // covers it.
        nsvChatPopup.visibility = if (groupGift.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    fun onKeyboardHeightChanged(keyboardHeight: Int, orientation: Int) {
        // A positive keyboard height lifts the whole room by that many pixels (for example, 800
        // gives -800f). Zero or less puts the room back.
        translationY = if (keyboardHeight > 0) -keyboardHeight.toFloat() else 0f
    }

    fun updateDepositPoint() = sendGiftView.updateDepositPoint()

    fun updatePrivateTime() {
        tvPrivateTime.text = SmCache.getPrivateTime().toString()
    }

    fun updateGiftView() = giftView.updateList()

    fun setLiveDataIsLive(data: WsData.RoomDataItem) {
        // Only the live flag is copied onto the room shown, and nothing happens when there is
        // none.
        liveData?.isLive = data.isLive
    }

    /** The room shown has closed: its stream stops. */
    fun closeLive() {
        // stop halts the stream, cancels gift messages and sets isStoped. The loading image then
        // covers the stopped stream.
        stop()
        imgRoomLoading.visibility = View.VISIBLE
        showToastMsg(context.getString(R.string.sm_error_no_signal))
    }

    fun isFlingHotList() = flingHotList

    /** A horizontal drag opens the hot list (see flingProgress). */
    fun fling(dx: Float, touchDownTime: Long, startProgress: Float) {
        flingHotList = true
        // The flag is set before the pager gets the progress.
        beautyPagerView?.showHotListWithProgress(flingProgress(dx, touchDownTime, startProgress))
    }

    fun flingEnd() {
        // The pager is told first, and the flag is cleared after.
        beautyPagerView?.hotListOnFlingEnd()
        flingHotList = false
    }

    fun checkShowOrHideGiftMsg() {
        // This only hides the gift message. Showing it again is left to the gift message helper.
        if (isShowingInputs()) giftMsg.visibility = View.GONE
    }

    fun reconnectRoom() {
        val data = beautyPagerView?.roomDataList
        // Always forces a fresh first-data request. A missing list counts as zero rooms, which
        // locks paging.
        startLoadRoom((data?.size ?: 0) > 1, true)
    }

    /**
     * Coming from closeAll, the chat is not scrolled to the bottom.
     */
    fun reConnectChat(fromCloseAll: Boolean) = getTalkData(!fromCloseAll)

    fun disConnectChat() {
        chatHelper.connected = false
    }

    fun closeAll(allReset: Boolean = true) {
        checkToShowInputList(null)
        // performClick runs the close listener set in init, so the panel, input bar, chat and
        // pager lock change exactly as on a tap.
        ivGiftClose.performClick()
        cancelGiftMsg()
        // With allReset false, as onBackPress passes, the chat lines stay.
        if (allReset) chatAdapter.resetAdapter()
    }

    /** Back closes an open panel of the room first. */
    fun onBackPress(): Boolean {
        // Returning false leaves the back press to the caller.
        if (!isShowingInputs()) return false
        closeAll(false)
        return true
    }

    fun stop(removeTimer: Boolean = false, parentDismiss: Boolean = false) {
        mxStreamLayout.onStop()
        cancelGiftMsg()
        isStoped = true
        // The tip and toast timers are removed only on request. Otherwise a pending tip still
        // hides itself.
        if (removeTimer) removeTipTimers()
        // Chat lines are cleared only when the parent is dismissed.
        if (parentDismiss) chatAdapter.resetAdapter()
    }

    fun isStartOrStoped() = !isStoped

    fun onStop(after: (() -> Unit)? = null) {
        stop()
        // The callback runs after the stream has been stopped.
        after?.invoke()
    }

    fun touchDownOnBackground(x: Float, y: Float) = BeautyRoomViewInitListenerMainEventClosure16x1x1(this).invoke()

    fun clickOnBackground(x: Float, y: Float) {
        // Focus and keyboard are dropped before the background routine runs.
        roomInputBar.etInput.clearFocus()
        hideSoftKeyboard(this)
        BeautyRoomViewInitListenerMainEventClosure6x1x1(this).invoke()
    }
}
