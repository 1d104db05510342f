/*
 * Builds and drives the chat page of a live room: it inflates the chat list and input bar, handles
 * their callbacks, and passes gift, keyboard and input-list actions to an OnRoomChatListener host.
 * Outgoing text, stickers and quick messages go through ChatHelper, and on success the local echo
 * is added to the shared chatAdapter. Ban, unban and talk events arrive through registerEvent;
 * each one calls setTalkEnabledAndHint, which rebuilds the input bar from ChatHelper's permission.
 * While input stays disabled, a one-minute timer re-runs that check. quickMsgAdapter and dmkHelper
 * start out null and are set by the host; every use of them here tolerates null.
 */
package net.ku.sm.activity.view.room

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import java.util.TimerTask
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.sport.SportRoomView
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
import net.ku.sm.data.Sticker
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.bean.QuickMsg
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.req.AddSC
import net.ku.sm.service.req.GetAnn
import net.ku.sm.service.req.Talk
import net.ku.sm.service.resp.GetAnnResp
import net.ku.sm.service.resp.UpdateTEvent
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.openSoftKeyboard

/**
 * Needs a Context that is a LiveActivity for setTalkEnabledAndHint, which casts it outright; other
 * paths only try the cast with as?.
 */
class RoomChatView(
    context: Context,
    internal val mListener: OnRoomChatListener
) : SwipeViewPagerContentLayout(context) {

    val roomChat: ChatView by findView(R.id.sm_chat_view)
    val roomInputBar: RoomInputBar by findView(R.id.sm_room_input_bar)
    private val tvInputTip: TextView by findView(R.id.sm_tv_input_tip)
    private val inputTipArrow: View by findView(R.id.sm_v_input_tip_arrow)
    private val groupInputTip: Group by findView(R.id.sm_group_input_tip)

    /**
     * Holds at most one pending permission re-check; it is cancelled when input becomes enabled
     * and in closeAll.
     */
    private var banMessageTimer: Timer? = null
    internal var quickMsgAdapter: QuickMsgAdapter? = null
    internal var dmkHelper: DanmakuHelper? = null

    /**
     * Shared with ChatHelper, which fills it from talk data and update events, and with the
     * ChatView set up in setEvent.
     */
    internal val chatAdapter: ChatAdapter = ChatAdapter(false)
    private val chatHelper: ChatHelper = ChatHelper(false)

    /**
     * Posted by showInputTip to hide the tip after 3 s; kept in a field so removeCallbacks can
     * cancel the same instance.
     */
    private val hideInputTipRunnable = Runnable {
        groupInputTip.visibility = View.GONE
    }

    /**
     * Set back to false after the first AddSC request for a mode 1 room, so later talk loads skip
     * that request; maintainOver sets it to true again.
     */
    private var needSendAddSC: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_room_chat_view, this)
        // Lets the container take focus, so the input field can give it up, for example in
        // setInputToFullScreen and onInputFocusChange.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        initView()
        setEvent()
    }

    private fun initView() {
        val drawable = GradientDrawable()
        // Semi-transparent tip bubble with 5 dp corners, converted to pixels with the system
        // display density.
        drawable.setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
        drawable.cornerRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
        tvInputTip.background = drawable
    }

    private fun setEvent() {
        roomInputBar.setEvent(object : RoomInputBar.OnRoomInputBarListener {

            override fun onGiftClick(data: Chat?) {
                //已关闭 return
                if (mListener.closeGiftView(false)) return
                dismissInputTip()
                (context as? LiveActivity)?.presenter?.refreshDepositPoint()
                mListener.showGiftView(data)
            }

            override fun onEmojiOnClick() {
                // A checked emoji toggle means the list is already up, so the list closes and
                // focus goes back to the text field with the keyboard; otherwise the toggle is
                // checked and the listener opens the list for it.
                if (roomInputBar.tbEmoji.isChecked) {
                    mListener.checkToShowInputList(null)
                    roomInputBar.etInput.requestFocus()
                    (roomInputBar.etInput).openSoftKeyboard()
                } else {
                    roomInputBar.tbEmoji.isChecked = true
                    mListener.checkToShowInputList(roomInputBar.tbEmoji)
                }
            }

            override fun onInputFocusChange(hasFocus: Boolean) {
                if (hasFocus) {
                    if ((context as? LiveActivity)?.currentView !is SportRoomView) {
                        this@RoomChatView.requestFocus()
                    }
                    // Any open panel (emoji, quick messages or gifts) is closed once the text
                    // field gets focus, so it doesn't stay up together with the keyboard.
                    if (roomInputBar.tbEmoji.isChecked || roomInputBar.tbQuickMsg.isChecked || mListener.giftViewIsShowing()) {
                        mListener.checkToShowInputList(null)
                    }
                } else {
                    // Focus loss hides the keyboard only in portrait; in landscape the keyboard
                    // state is left as it is.
                    if (mListener.getRoomOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        this@RoomChatView.hideSoftKeyboard()
                        mListener.hideKeyboard()
                    }
                }
            }

            override fun showInputTip(msg: String) {
                this@RoomChatView.showInputTip(msg)
            }

            override fun sendCRsAddT(sendMsg: String) {
                // A blank or whitespace-only message is never sent: the user gets the empty-input
                // tip, and the field and its ellipsized copy are cleared.
                if (sendMsg.trim().isEmpty()) {
                    showInputTip(context.getString(R.string.sm_room_chat_input_is_empty))
                    roomInputBar.tvInputEllipsize.setEllipsizeText("")
                    roomInputBar.etInput.setText("")
                    mListener.checkToShowInputList(null)
                    return
                }

                sendAddT(sendMsg)
            }

            override fun onQuickMsgClick() {
                dismissInputTip()
                // The quick message list is scrolled back to its first item on every click, before
                // it opens or closes.
                mListener.getQuickMsgView().scrollToPosition(0)
                if (!roomInputBar.tbQuickMsg.isChecked) {
                    roomInputBar.tbQuickMsg.isChecked = true
                    mListener.checkToShowInputList(roomInputBar.tbQuickMsg)
                } else {
                    mListener.checkToShowInputList(null)
                }
            }
        })

        roomChat.setChatAdapter(chatAdapter, object : ChatView.OnChatViewListener {
            override fun onNameClick(code: String): Boolean {
                val etInput = roomInputBar.etInput

                // Tapping a name inserts its code only when input is enabled; otherwise the tap
                // counts as an outside touch and false is returned.
                if (etInput.isEnabled && etInput.text != null) {
                    // Alpha 0 on the field means it is showing in ellipsized form, so it is
                    // switched back to editable before text goes in.
                    if (etInput.alpha == 0f) {
                        roomInputBar.setInputEllipsize(true)
                    }

                    val editable = etInput.text
                    val nowIndex = etInput.selectionStart
                    // selectionStart can be -1 or past the end; for example, with text "hi" and
                    // the cursor at 2 the code is inserted at index 2, while -1 falls back to
                    // append.
                    if (nowIndex >= 0 && nowIndex <= editable.length) {
                        editable.insert(nowIndex, code)
                    } else {
                        editable.append(code)
                    }

                    mListener.closeGiftView(false)
                    mListener.checkToShowInputList(null)
                    etInput.requestFocus()
                    etInput.openSoftKeyboard()

                    return true
                } else {
                    touchOutSide()

                    return false
                }
            }

            override fun unBlock(unBlock: Boolean) {
                if (unBlock) {
                    mListener.showBlockMsg(roomChat.context.getString(R.string.sm_room_chat_un_block_msg))
                }
            }

            override fun touchOutSide() {
                // The keyboard is hidden first; the closure given to hideKeyboard runs the
                // follow-up work on roomChat after that.
                mListener.hideKeyboard(RoomChatViewSetEventTouchOutSideClosure2x1x1(this@RoomChatView, roomChat))
            }

            override fun onStickerClick(code: String): Boolean {
                // Stickers are rejected like name taps when input is disabled; otherwise the
                // sticker adapter handles the click and calls back through the closure.
                if (!roomInputBar.etInput.isEnabled) {
                    touchOutSide()
                    return false
                }

                mListener.getStickerAdapter()
                    .onStickerClick(code, RoomChatViewSetEventOnStickerClickClosure2x1x1(this@RoomChatView))

                return true
            }

            override fun onGiftClick(data: Chat) {
                // giftBg being disabled makes a gift tap act like an outside touch, so no gift
                // view opens.
                if (!roomInputBar.giftBg.isEnabled) {
                    touchOutSide()
                    return
                }

                //送禮中
                mListener.closeGiftView(true)
                dismissInputTip()
                mListener.showGiftView(data)
            }

            override fun doGiftMsgParse(data: List<Chat>) {
                mListener.doGiftMsgParse(data)
            }
        })
    }

    /**
     * Reads ChatHelper's permission, a pair of status code and hint text, and rebuilds the input
     * bar on the UI thread, which is why it can be called from the Timer thread.
     */
    fun setTalkEnabledAndHint() {
        val liveActivity = context as LiveActivity
        liveActivity.runOnUiThread {
            val chatPermission = chatHelper.getChatPermission()

            var enabled = false

            // Only CHAT_PERMISSION_OK enables input; CHAT_PERMISSION_BAN also drops the keyboard,
            // and any other value just leaves input disabled with the returned hint.
            when (chatPermission.first) {
                CHAT_PERMISSION_BAN -> hideSoftKeyboard()
                CHAT_PERMISSION_OK -> enabled = true
            }

            // Pill-shaped background (100 dp corners, 1 dp stroke); only its fill color depends on
            // whether input is enabled.
            roomInputBar.chatBg.background = GradientDrawable().apply {
                setColor(
                    ContextCompat.getColor(
                        context,
                        if (enabled) R.color.sm_color_f5f5f5 else R.color.sm_color_777
                    )
                )
                setStroke(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
                        .toInt(),
                    ContextCompat.getColor(context, R.color.sm_color_eee)
                )
                cornerRadius =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
            }

            val pHintColor = if (enabled) R.color.sm_color_aaa else R.color.sm_color_white
            roomInputBar.tvInputHint.setTextColor(ContextCompat.getColor(context, pHintColor))
            // The hint text always comes from the permission pair, whatever the status code.
            roomInputBar.tvInputHint.text = chatPermission.second

            roomInputBar.setInputEnable(enabled)
            roomInputBar.setInputSendEnable(enabled)

            if (enabled) {
                // In landscape, a fully visible hint (alpha 1) with keyboard height 0 means the
                // user isn't typing, so the send row and tip are hidden; in all other cases both
                // are shown.
                if (Configuration.ORIENTATION_LANDSCAPE == context.resources.configuration.orientation) {
                    if (roomInputBar.tvInputHint.alpha == 1f) {
                        if (mListener.getCurrentKeyboardHeight() == 0) {
                            roomInputBar.setInputSendVisible(View.GONE)
                            setInputTipAlpha(0f)
                        } else {
                            roomInputBar.setInputSendVisible(View.VISIBLE)
                            setInputTipAlpha(1f)
                        }
                    } else {
                        roomInputBar.setInputSendVisible(View.VISIBLE)
                        setInputTipAlpha(1f)
                    }
                } else {
                    roomInputBar.setInputSendVisible(View.VISIBLE)
                    setInputTipAlpha(1f)
                }

                // The quick message button shows only when the adapter has at least one item; when
                // it is hidden, any open input list is closed as well.
                val quickListVisible = (quickMsgAdapter?.itemCount ?: 0) > 0
                roomInputBar.showOrHideQuickMsg(quickListVisible)
                if (!quickListVisible) {
                    mListener.checkToShowInputList(null)
                }

                // Input is allowed again, so the periodic re-check stops.
                banMessageTimer?.cancel()
            } else {
                // The landscape check here uses the listener's room orientation, while the enabled
                // branch reads the resource configuration.
                if (Configuration.ORIENTATION_LANDSCAPE == mListener.getRoomOrientation()) {
                    roomInputBar.setInputSendVisible(View.GONE)
                    setInputTipAlpha(0f)
                } else {
                    roomInputBar.setInputSendVisible(View.VISIBLE)
                }
                mListener.checkToShowInputList(null)
                mListener.hideKeyboard()
                // Starts polling so input comes back within about a minute of the ban ending, even
                // if no unBan event arrives.
                startBanMessageTimer()
            }
        }
    }

    private fun startBanMessageTimer() {
        // Each call cancels the previous Timer before making a new one, so at most one remains
        // scheduled; while input stays disabled, each tick replaces the timer through
        // setTalkEnabledAndHint.
        banMessageTimer?.cancel()

        banMessageTimer = Timer()

        // First run 60 000 ms after scheduling, then every 60 000 ms on the Timer's own thread,
        // until it is cancelled.
        banMessageTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                setTalkEnabledAndHint()
            }

        }, 60 * 1000L, 60 * 1000L)
    }

    fun registerEvent(lifecycle: Any) {
        chatHelper.handleCRsUpdateT(lifecycle, chatAdapter, object : UpdateTListener {
            override fun ban(updateTEvent: UpdateTEvent) {
                // The popup is requested only when the jump-to-bottom button isn't showing.
                val showPopWindow = !roomChat.btnToBottomIsShow()
                chatAdapter.ban(updateTEvent, RoomChatViewRegisterEventBanClosure1x1(showPopWindow, this@RoomChatView))
                setTalkEnabledAndHint()
            }

            override fun unBan(updateTEvent: UpdateTEvent) {
                chatAdapter.unBan(updateTEvent)
                setTalkEnabledAndHint()
            }

            override fun talk(istalk: Int) {
                setTalkEnabledAndHint()
            }

            override fun update(data: List<Chat>) {
                chatAdapter.update(data, true, RoomChatViewRegisterEventUpdateClosure1x1(this@RoomChatView))
            }
        })
    }

    /**
     * allReset false only clears selections and stops the timer; true also clears the input,
     * scrolls to the bottom and hides the tip.
     */
    fun closeAll(allReset: Boolean = true) {
        chatAdapter.touchOutSide()
        chatAdapter.onRemoveSelect()
        chatAdapter.onRemoveRankSelect()
        banMessageTimer?.cancel()

        if (allReset) {
            roomInputBar.etInput.setText("")
            roomInputBar.tvInputEllipsize.setEllipsizeText("")
            roomChat.scrollToBottom()
            dismissInputTip()
        }
    }

    fun disConnectChat() {
        // After the disconnect flag is set, the permission is re-evaluated, and the input bar
        // updates to match.
        chatHelper.connected = false
        setTalkEnabledAndHint()
    }

    fun cleanChat() {
        chatAdapter.clean()
    }

    fun clearBlock() {
        chatAdapter.clearBlock()
    }

    fun clearChat() {
        chatAdapter.resetAdapter()
    }

    fun maintainOver() {
        needSendAddSC = true
    }

    fun setDanmakuHelper(dmkHelper: DanmakuHelper) {
        this.dmkHelper = dmkHelper
        chatAdapter.setDanmakuHelper(dmkHelper)
    }

    fun setQuickMsgAdapter(quickMsgAdapter: QuickMsgAdapter) {
        this.quickMsgAdapter = quickMsgAdapter
    }

    fun updateChatStopStatus(isStop: Boolean) {
        chatAdapter.updateStopStatus(isStop)
    }

    /**
     * Loads the room's talk history for data.schId and data.mode with the listener's cl value. A
     * null response is ignored, and a non-null one is handed to ChatHelper along with the
     * follow-up closure.
     */
    fun getTalkData(data: WsData.RoomDataItem, scrollToBottom: Boolean, bindView: View) {
        val sendCl = mListener.getCl()

        // AddSC is sent without a callback, only for mode 1, and only once until maintainOver.
        if (needSendAddSC && 1 == data.mode) {
            Repo.rs(AddSC(data.schId, data.mode, sendCl)).sendCNoCallBack()
            needSendAddSC = false
        }

        Repo.rs(Talk(data.mode, data.schId, sendCl)).sendC<String?>(bindView, {
            it?.run {
                chatHelper.doTalkData(
                    this,
                    chatAdapter,
                    RoomChatViewGetTalkDataClosure1x1(bindView, scrollToBottom, this@RoomChatView, data, sendCl)
                )
            }
        })
    }

    /**
     * Room announcements are requested only while SmCache.hasShowRoomAnn is unset. If the flag is
     * set, the response is empty or the request times out, afterFirstTalkData runs straight away.
     */
    internal fun getAnn(mode: Int, sendCl: Int) {
        if (SmCache.hasShowRoomAnn.get()) {
            dmkHelper?.afterFirstTalkData()
            return
        }

        Repo.rs(GetAnn(mode, sendCl)).timeout {
            dmkHelper?.afterFirstTalkData()
        }.sendC<GetAnnResp?>(this, {
            if (it?.data?.isNotEmpty() == true) {
                // The flag is set before the list update is posted, so a later getAnn call skips
                // the request.
                SmCache.hasShowRoomAnn.set(true)

                val annChatMsgList = chatHelper.getAnnChatMsg(it.data)

                // The adapter update is posted to roomChat, so it runs on the UI thread after the
                // response callback returns.
                roomChat.post {
                    chatAdapter.update(annChatMsgList, false, RoomChatViewGetAnnClosure2x1x1(this@RoomChatView))
                }
            } else {
                dmkHelper?.afterFirstTalkData()
            }
        })
    }

    /**
     * sendOk false shows the too-fast tip and leaves the typed text in place; on success the input
     * is cleared and the local echo, if any, is added.
     */
    fun sendAddT(sendMsg: String) {
        chatHelper.sendCRsAddT(
            this,
            sendMsg,
            mListener.getCl(),
            chatAdapter
        ) { sendOk: Boolean, localChat: Chat? ->
            if (!sendOk) {
                showInputTip(context.getString(R.string.sm_room_chat_input_send_too_fast))
                return@sendCRsAddT
            }

            dismissInputTip()
            roomInputBar.tvInputEllipsize.setEllipsizeText("")
            roomInputBar.etInput.setText("")
            mListener.checkToShowInputList(null)
            // In landscape, the send row is hidden after sending unless the input bar still has
            // focus.
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !roomInputBar.hasFocus()) {
                roomInputBar.setInputSendVisible(View.GONE)
            }
            // With no local echo, the list only scrolls to the bottom; otherwise the stop state is
            // cleared first, so the new message is added as usual.
            if (localChat == null) {
                roomChat.scrollToBottom()
            } else {
                chatAdapter.updateStopStatus(false)
                chatAdapter.update(localChat, false, RoomChatViewSendAddTClosure1x1x1(this@RoomChatView))
            }
        }
    }

    /**
     * Sends the sticker's code as a normal text message, then drops focus from the field instead
     * of clearing its contents.
     */
    fun sendAddTSticker(data: Sticker) {
        chatHelper.sendCRsAddT(
            this,
            data.code,
            mListener.getCl(),
            chatAdapter
        ) { sendOk: Boolean, localChat: Chat? ->
            if (!sendOk) {
                showInputTip(context.getString(R.string.sm_room_chat_input_send_too_fast))
                return@sendCRsAddT
            }

            dismissInputTip()
            roomInputBar.etInput.clearFocus()
            mListener.checkToShowInputList(null)

            if (localChat == null) {
                roomChat.scrollToBottom()
            } else {
                chatAdapter.updateStopStatus(false)
                chatAdapter.update(localChat, false, RoomChatViewSendAddTStickerClosure1x1x1(this@RoomChatView))
            }
        }
    }

    /**
     * Quick messages use a separate ChatHelper request but follow the same echo handling as
     * sendAddT.
     */
    fun sendAddQT(quickMsg: QuickMsg) {
        chatHelper.sendCRsAddQT(
            this,
            quickMsg,
            mListener.getCl(),
            chatAdapter
        ) { sendOk: Boolean, localChat: Chat? ->
            if (!sendOk) {
                // The too-fast tip shows by the input bar only when the send row is visible;
                // otherwise it goes to the listener's block message.
                if (roomInputBar.inputSendIsShowing()) {
                    showInputTip(context.getString(R.string.sm_room_chat_input_send_too_fast))
                } else {
                    mListener.showBlockMsg(context.getString(R.string.sm_room_chat_input_send_too_fast))
                }
                return@sendCRsAddQT
            }

            dismissInputTip()

            if (localChat == null) {
                roomChat.scrollToBottom()
            } else {
                chatAdapter.updateStopStatus(false)
                chatAdapter.update(localChat, false, RoomChatViewSendAddQTClosure1x1x1(this@RoomChatView))
            }
        }
    }

    /**
     * A new tip replaces the current one and restarts the timeout: tips at 0 s and 2 s mean the
     * tip hides at 5 s.
     */
    private fun showInputTip(msg: String) {
        removeCallbacks(hideInputTipRunnable)
        tvInputTip.text = msg
        groupInputTip.visibility = View.VISIBLE
        postDelayed(hideInputTipRunnable, 3000L)
    }

    fun dismissInputTip() {
        removeCallbacks(hideInputTipRunnable)
        groupInputTip.visibility = View.GONE
    }

    fun chatScrollToBottom() {
        roomChat.scrollToBottom()
    }

    /**
     * Not editable with the hint fully visible hides the send row and tip; not editable otherwise
     * keeps the tip visible. Either way the container takes focus unless the field already has it.
     */
    fun setInputToFullScreen(isEditable: Boolean) {
        if (isEditable) {
            roomInputBar.setInputSendVisible(View.VISIBLE)
            setInputTipAlpha(1f)
        } else {
            if (roomInputBar.tvInputHint.alpha == 1f) {
                roomInputBar.setInputSendVisible(View.GONE)
                setInputTipAlpha(0f)
            } else {
                setInputTipAlpha(1f)
            }

            if (!roomInputBar.etInput.isFocused) {
                this@RoomChatView.requestFocus()
            }
        }
    }

    /**
     * The tip text and its arrow always share the same alpha, so they show and hide together.
     */
    private fun setInputTipAlpha(alpha: Float) {
        tvInputTip.alpha = alpha
        inputTipArrow.alpha = alpha
    }

    fun setInputEllipsize(isEditable: Boolean) {
        roomInputBar.setInputEllipsize(isEditable)
    }

    fun showOrHideBtnGift(show: Boolean) {
        roomInputBar.showOrHideBtnGift(show)
    }

    fun checkTouchPos(x: Float, y: Float): Boolean {
        return roomChat.checkTouchPos(x, y, chatAdapter)
    }

    fun setBtnGiftEnable(enable: Boolean) {
        roomInputBar.setBtnGiftEnable(enable)
    }

    fun touchOutSide() {
        chatAdapter.touchOutSide()
    }

    fun notifyChatView() {
        chatAdapter.notifyDataSetChanged()
        roomInputBar.notifySticker()
    }

    val inputView: EditText
        get() = roomInputBar.etInput

    val inputEmoji: ToggleButton
        get() = roomInputBar.tbEmoji

    val inputQuickMsg: ToggleButton
        get() = roomInputBar.tbQuickMsg

    /**
     * On selection the chat jumps to the newest message and the input state is rebuilt from the
     * current permission.
     */
    override fun onPageSelected() {
        this.chatScrollToBottom()
        setTalkEnabledAndHint()
    }

    /**
     * On leaving the page, the emoji toggle is unchecked, focus and the keyboard are dropped and
     * any chat selection is cleared.
     */
    override fun onPageUnSelected() {
        this.chatScrollToBottom()
        roomInputBar.tbEmoji.isChecked = false
        roomInputBar.etInput.clearFocus()
        this.hideSoftKeyboard()
        roomChat.clearSelected()
    }

    override fun onPageDragging() {
        //no op
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
        //no op
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
        //no op
    }

    /**
     * Implemented by the host to own the keyboard, gift view and input-list panels. getCl supplies
     * the value sent with every chat request here.
     */
    interface OnRoomChatListener {

        /**
         * The default afterFun lets callers hide the keyboard without a follow-up action.
         */
        fun hideKeyboard(afterFun: () -> Unit = RoomChatViewOnRoomChatListenerDefaultImplsClosure)

        fun checkToShowInputList(v: View?)

        fun showGiftView(data: Chat?)

        fun getCurrentKeyboardHeight(): Int

        /**
         * Its Boolean result decides in onGiftClick whether the gift view is reopened.
         */
        fun closeGiftView(onlyCloseSend: Boolean): Boolean

        fun giftViewIsShowing(): Boolean

        fun showBlockMsg(msg: String)

        fun doGiftMsgParse(data: List<Chat>)

        fun getCl(): Int

        fun getRoomOrientation(): Int

        fun getQuickMsgView(): RecyclerView

        fun getStickerAdapter(): StickerAdapter
    }
}
