package net.ku.sm.activity.view.beauty

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.activity.view.gift.GiftMsgView
import net.ku.sm.activity.view.gift.SendGMListener
import net.ku.sm.activity.view.room.RoomInputBar
import net.ku.sm.activity.view.talk.CHAT_PERMISSION_BAN
import net.ku.sm.activity.view.talk.CHAT_PERMISSION_OK
import net.ku.sm.activity.view.talk.ChatAdapter
import net.ku.sm.activity.view.talk.ChatHelper
import net.ku.sm.activity.view.talk.ChatView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.UpdateTListener
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.FirstLive
import net.ku.sm.service.req.GetAnn
import net.ku.sm.service.req.Info
import net.ku.sm.service.resp.FirstLiveResp
import net.ku.sm.service.resp.GetAnnResp
import net.ku.sm.service.resp.InfoResp
import net.ku.sm.service.resp.UpdateTEvent
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.util.hideSoftKeyboard

/**
 * What the two beauty rooms (BeautyRoomView of the V1 pager, BeautyRoomViewV2) share: the room's
 * first data and stream, the chat with its input bar, the tips, the gift messages and the hot badge.
 */
abstract class BaseBeautyRoomView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    abstract val mxStreamLayout: MxStreamLayout
    abstract val imgRoomLoading: ImageView
    abstract val rankDonate: BeautyRankDonateView
    abstract val giftMsg: GiftMsgView
    abstract val ivGiftMsgIcon: AppCompatImageView
    abstract val lavGiftMsgAv: LottieAnimationView
    abstract val nsvChatPopup: ChatView
    abstract val roomInputBar: RoomInputBar
    protected abstract val tvInputTip: TextView
    protected abstract val tvToastMsg: TextView
    protected abstract val stickerAdapter: StickerAdapter
    protected abstract val ivHotBadge: ImageView
    abstract val rvQuickMsg: RecyclerView
    abstract val quickMsgAdapter: QuickMsgAdapter

    /** The room shown: set by the pager before startLoadRoom. */
    var liveData: WsData.RoomDataItem? = null
    var firstLiveResp: FirstLiveResp? = null
        private set
    var isFirstLoadingDone = false
        private set

    val chatAdapter = ChatAdapter(true)
    val chatHelper = ChatHelper(true)
    val giftMSgHelper by lazy { BeautyRoomViewV2GiftMSgHelperClosure2x1(this) }

    private val hideToastRunnable = Runnable { tvToastMsg.visibility = View.GONE }
    private val hideInputTipRunnable = Runnable { tvInputTip.visibility = View.GONE }

    protected abstract fun getTalkData(scrollToBottom: Boolean)

    /** Shows the room's panel of the view given (stickers, quick messages; V2 the gift panel too); null closes them. */
    abstract fun checkToShowInputList(show: View?)

    /** Whether a panel of the room (gift, stickers, quick messages) is open. */
    abstract fun isShowingInputs(): Boolean

    /** The pager may not page while a panel of the room is open. */
    fun checkViewPagerScrollLock() = isShowingInputs()

    fun showOrHideHotBadge(show: Boolean) {
        ivHotBadge.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The chat's listener: a name tapped goes into the input, a tap outside closes the keyboard and
     * the panels, a sticker opens its menu (onStickerClick), a gift line opens the gift panel with it.
     */
    /** The bar's emoji and quick-message toggles, once checked, open their panels; unchecked, the quick messages close. */
    protected fun setInputToggles() {
        roomInputBar.tbEmoji.setOnCheckedChangeListener { v, checked -> if (checked) checkToShowInputList(v) }
        roomInputBar.tbQuickMsg.setOnCheckedChangeListener { v, checked ->
            if (checked) checkToShowInputList(v) else rvQuickMsg.visibility = View.GONE
        }
        rvQuickMsg.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvQuickMsg.adapter = quickMsgAdapter
    }

    protected fun setChatViewListener(onStickerClick: () -> Unit) {
        nsvChatPopup.setChatAdapter(chatAdapter, object : ChatView.OnChatViewListener {
            override fun onNameClick(code: String): Boolean {
                roomInputBar.etInput.text?.append(code) ?: return false
                return true
            }

            override fun unBlock(unBlock: Boolean) {}

            override fun touchOutSide() {
                roomInputBar.etInput.clearFocus()
                hideSoftKeyboard(this@BaseBeautyRoomView)
                checkToShowInputList(null)
            }

            override fun onStickerClick(code: String): Boolean {
                stickerAdapter.onStickerClick(code, onStickerClick)
                return true
            }

            override fun onGiftClick(data: Chat) {
                roomInputBar.giftBg.tag = data
                roomInputBar.giftBg.performClick()
            }

            override fun doGiftMsgParse(data: List<Chat>) = giftMSgHelper.doGiftMsgParse(data)
        })
    }

    protected fun registerRsEvent(giftMsgListener: SendGMListener) {
        chatHelper.handleCRsUpdateT(this, chatAdapter, object : UpdateTListener {
            override fun update(data: List<Chat>) {
                post {
                    checkShowOrHideChat()
                    chatAdapter.update(data, true, BeautyRoomViewV2RegisterRsEventUpdateClosure3x1(this@BaseBeautyRoomView))
                }
            }

            override fun talk(istalk: Int) = setTalkEnabledAndHint()

            override fun unBan(updateTEvent: UpdateTEvent) {
                chatAdapter.unBan(updateTEvent)
                setTalkEnabledAndHint()
            }

            override fun ban(updateTEvent: UpdateTEvent) {
                chatAdapter.ban(updateTEvent, BeautyRoomViewV2RegisterRsEventBanClosure3x1(!chatAdapter.isStop, this@BaseBeautyRoomView))
                setTalkEnabledAndHint()
            }
        })
        giftMSgHelper.handleSendGM(this, giftMsgListener)
    }

    /**
     * Loads the room of liveData: its first data (held data of the same room is used again unless
     * forced, as SportRoomView.getRsFirstData does), then the stream, the donate rank and the chat.
     */
    protected fun loadRoom(force: Boolean, scrollToBottom: Boolean, onFirstLive: (FirstLiveResp) -> Unit) {
        val liveId = liveData?.liveId ?: return
        chatAdapter.resetAdapter()
        val held = firstLiveResp?.takeIf { !force && it.data.liveId == liveId }
        if (held != null) {
            post { showFirstLive(liveId, held, scrollToBottom, onFirstLive) }
            return
        }
        isFirstLoadingDone = false
        firstLiveResp = null
        val rs = Repo.rs(FirstLive(liveId, 1))
        rs.sendPRs(rs.action, Callback.create(FirstLiveResp::class.java, this, { resp: FirstLiveResp? ->
            resp ?: return@create
            (context as? Activity)?.runOnUiThread {
                if (liveData?.liveId == resp.data.liveId) showFirstLive(liveId, resp, scrollToBottom, onFirstLive)
            }
        }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
    }

    private fun showFirstLive(liveId: Int, resp: FirstLiveResp, scrollToBottom: Boolean, onFirstLive: (FirstLiveResp) -> Unit) {
        firstLiveResp = resp
        isFirstLoadingDone = true
        updateAllowDonate()
        resp.data.chVal?.let { mxStreamLayout.speedTest(it, resp.domain, null, imgRoomLoading) }
        onFirstLive(resp)
        val info = Repo.rs(Info(liveId, 6))
        info.sendPRs(info.action, Callback.create(InfoResp::class.java, this, BeautyRoomViewV2InitListenerClosure12x1x1(this),
            timeout = info.timeout, timeoutCb = info.timeoutCb, sendFailCb = info.sendFailCb))
        getTalkData(scrollToBottom)
    }

    protected fun loadPreview(preview: String?, from: String) {
        if (preview.isNullOrEmpty()) return
        val url = ImgHostUrl(preview.replace("\\", "/"))
        Glide.with(context).asBitmap().load(url).addListener(BeautyRoomViewV2UpdateViewClosure1x1(url, from, this)).into(imgRoomLoading)
    }

    fun getAnn(mode: Int) {
        val rs = Repo.rs(GetAnn(mode, 0))
        Callback.create(GetAnnResp::class.java, this, { resp: GetAnnResp? ->
            val list = resp?.data?.takeIf { it.isNotEmpty() } ?: return@create
            post { chatAdapter.update(chatHelper.getAnnChatMsg(list), false, BeautyRoomViewV2GetAnnClosure1x1x1(this)) }
        }).then(BeautyRoomViewV2GetAnnInlinedSendCClosure(rs))
    }

    /** As RoomChatView.setTalkEnabledAndHint: only CHAT_PERMISSION_OK enables the input and its send button; the hint is the input's placeholder. */
    fun setTalkEnabledAndHint() {
        post {
            val (permission, hint) = chatHelper.getChatPermission()
            if (permission == CHAT_PERMISSION_BAN) hideSoftKeyboard(this)
            roomInputBar.tvInputHint.text = hint
            roomInputBar.setInputEnable(permission == CHAT_PERMISSION_OK)
            roomInputBar.setInputSendEnable(permission == CHAT_PERMISSION_OK)
        }
    }

    fun showInputTip(msg: String) {
        tvInputTip.text = msg
        tvInputTip.visibility = View.VISIBLE
        tvInputTip.removeCallbacks(hideInputTipRunnable)
        tvInputTip.postDelayed(hideInputTipRunnable, TIP_TIME)
    }

    fun dismissInputTip() {
        tvInputTip.removeCallbacks(hideInputTipRunnable)
        tvInputTip.visibility = View.GONE
    }

    fun showToastMsg(msg: String) {
        tvToastMsg.text = msg
        tvToastMsg.visibility = View.VISIBLE
        tvToastMsg.removeCallbacks(hideToastRunnable)
        tvToastMsg.postDelayed(hideToastRunnable, TIP_TIME)
    }

    protected fun removeTipTimers() {
        tvToastMsg.removeCallbacks(hideToastRunnable)
        tvInputTip.removeCallbacks(hideInputTipRunnable)
    }

    fun updateAllowDonate() {
        roomInputBar.showOrHideBtnGift(SmCache.getAllowDonate() && SmCache.checkToShowGift())
    }

    /** The hot list's progress for a horizontal drag: the share of the width dragged, or all of it for a flick (a drag begun less than FLICK_TIME ago). */
    protected fun flingProgress(dx: Float, touchDownTime: Long, startProgress: Float): Float =
        if (System.currentTimeMillis() - touchDownTime < FLICK_TIME) (if (dx < 0) 1f else 0f)
        else (startProgress - dx / width.coerceAtLeast(1)).coerceIn(0f, 1f)

    /** The chat, hidden while it had no line (BeautyRoomViewV2GetTalkDataClosure1x1), shows once lines come. */
    open fun checkShowOrHideChat() {
        nsvChatPopup.visibility = View.VISIBLE
    }

    fun isAtChatViewFirst() = !nsvChatPopup.rvChat.canScrollVertically(-1)

    fun isAtChatViewLast() = !nsvChatPopup.rvChat.canScrollVertically(1)

    fun isTouchInChatView(event: MotionEvent) = nsvChatPopup.checkTouchPos(event.rawX, event.rawY, chatAdapter)

    fun cancelGiftMsg() {
        giftMsg.removeCallbacks(giftMSgHelper.dismissGiftMsgRunnable)
        giftMSgHelper.resetHelper()
        giftMsg.visibility = View.GONE
        ivGiftMsgIcon.visibility = View.GONE
        lavGiftMsgAv.visibility = View.GONE
    }

    fun addTestGift(giftId: Int) {
        val data = liveData ?: return
        giftMSgHelper.setFakerGiftData(giftId, firstLiveResp?.data?.mode ?: 3, data.schId)
    }

    fun setPlayerMute(isMute: Boolean) {
        if (isMute) mxStreamLayout.mute() else mxStreamLayout.unmute()
    }

    fun setRoomSubscribe(isSubscribe: Boolean): Boolean {
        if (!isFirstLoadingDone) return false
        chatHelper.connected = isSubscribe
        return true
    }

    fun clearChat() = chatAdapter.resetAdapter()

    private companion object {
        const val TIP_TIME = 3000L
        const val FLICK_TIME = 300L
    }
}
