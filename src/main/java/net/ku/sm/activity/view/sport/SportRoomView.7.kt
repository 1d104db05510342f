package net.ku.sm.activity.view.sport

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import net.ku.sm.R
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.gift.GiftView
import net.ku.sm.activity.view.rhall.OnRHallListener
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerListAdapter
import net.ku.sm.data.Sticker
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.keyboard.KeyboardHeightObserver

open class SportRoomView : ConstraintLayout, KeyboardHeightObserver, TouchBgContract, ViewDataChange {
    protected var viewListener: ViewContract? = null

    protected var firstRoomResp: FirstRoomResp? = null

    protected val roomChatView: RoomChatView = findViewById(R.id.roomInput)

    private val beautyRHallView: RHallView = findViewById(R.id.beauty_room_hall)

    private val sportRHallView: RHallView = findViewById(R.id.sport_room_hall)

    private val quickMsgAdapter = QuickMsgAdapter(quickList)

    private var oriOrientation = 0

    var transferDialog: BaseSMTransferDialog? =  null

    private var currentKeyboardHeight = 0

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
        showPlayerControlers(forceShow = true)
    }

    private fun initRecyclerView() {
        this.beautyRHallView.setOnRHallItemClickListener(object : OnRHallListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                // Marks that the room is left from the hot list before switching, so the flag is
                // set when the new view is created.
                quitFromHot = true
                // A missing liveId is passed as 0.
                viewListener?.changeToViewByLiveId(data.liveId ?: 0, data.preview, data.liveName, true, true,
                    isFromHot = true, callback = SportRoomViewInitRecyclerViewOnItemClickClosure1x1(this@SportRoomView))
            }
        })
        this.sportRHallView.setOnRHallItemClickListener(object : OnRHallListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                viewListener?.changeToViewFull("LIVE_INDEX_SPORT_ROOM", data, false,
                    SportRoomViewInitRecyclerViewOnItemClickClosure2x1(this@SportRoomView))
            }
        })

        giftBackground.setOnClickListener {
            sendGiftView.visibility = View.GONE
        }

        // An empty listener consumes taps on the bottom strip so they do not reach the background
        // that closes the send panel.
        giftBottomBackground.setOnClickListener { }

        // Starts at half alpha to match normalAlpha in the touch effect; otherwise the icon would
        // be fully opaque until first touched.
        ivGiftClose.setAlpha(0.5f)
        ivGiftClose.addTouchAlphaEffect(touchAlpha = 1.0f, normalAlpha = 0.5f)
        ivGiftClose.setOnClickListener {
            // First close only the send panel; a second tap closes the whole gift group
            if (sendGiftView.visibility == View.VISIBLE) {
                sendGiftView.visibility = View.GONE
                // In landscape the send panel pushed the chat pager up and hid the danmaku;
                // closing it restores the full-height landscape layout.
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dmkRoom.visibility = View.VISIBLE
                    resetChatViewWidth(Configuration.ORIENTATION_LANDSCAPE, false)
                    roomBottomViewPager.layoutParams =
                        (roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                            // The keyboard height is reset together with the margin, so a later
                            // keyboard event does not start from a stale offset.
                            bottomMargin = 0
                            currentKeyboardHeight = 0
                        }
                    (roomPlayerControl.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = flRoomPlayer.id
                    (lavGiftMsgAv.layoutParams as ConstraintLayout.LayoutParams).width =
                        getGiftAnimationSize(Configuration.ORIENTATION_LANDSCAPE)
                    (giftMsgBottomBlock.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // The bias is measured from the top, so 1 minus the bottom-margin fraction
                        // places the gift message that fraction above the bottom.
                        verticalBias = 1 - getGiftMsgMarginBottomPercent(Configuration.ORIENTATION_LANDSCAPE)
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
                return@setOnClickListener
            }
            // Closing the whole gift group also drops the background set while it was open, so
            // touches and visuals fall through to the room again.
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
            // Pager swiping is re-evaluated last, after all gift views are hidden, since the rule
            // depends on their visibility.
            checkAndSetRoomPagerSwipe()
        }

        tvGiftTransfer.touchChangeSetting({
            tvGiftTransfer.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_ff7575))
                // 45dp is converted with system display metrics, giving a pill shape for any
                // normal button height.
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
                    // A tap on a gift opens the send panel only when it is GONE; any other state,
                    // including INVISIBLE, closes it instead of switching to the new gift.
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
                override fun updateDone(dataList: List<WsData.GiftData>) {

                    // Re-applies the refreshed gift data only when the send panel is visible and
                    // holds a non-empty gift id; otherwise the refresh leaves the panel alone.
                    val currentGiftId = sendGiftView?.run {
                        if (visibility != View.VISIBLE) {
                            return@run null
                        }
                        return@run currentGiftId
                    }?.takeIf { it.isNotEmpty() } ?: return
                    // If the open gift is no longer in the new list the panel keeps its old data
                    // rather than being closed.
                    val currentGift = dataList.firstOrNull{
                        return@firstOrNull currentGiftId == it.id
                    } ?: return
                    // isFirstClick = false marks this as a refresh of the already selected gift,
                    // not a fresh tap.
                    sendGiftView.setInitData(currentGift, isFirstClick = false)
                }
            })
            it.setTabListener(object :GiftView.TabListener{
                override fun onTabHeightChanged() {
                    // Only in landscape does the chat pager sit beside the gift tabs, so its
                    // margin tracks the gift view height plus the footer bar.
                    if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val tmpParams = roomBottomViewPager.layoutParams as ConstraintLayout.LayoutParams
                        tmpParams.bottomMargin = giftView.height +
                                resources.getDimensionPixelSize(R.dimen.sm_show_room_chat_footer_bar_height)
                        requestLayout()
                    }
                }

                override fun onIsShowTabHeaderChanged(isShow: Boolean) {
                    sendGiftView.changeBackground(oriOrientation,isShow)
                    changeGiftBackground(oriOrientation, isShow)
                }
            })
            it.updateList()
        }

        // The adapter must exist before its listener and update calls below; it is created here
        // and not at declaration.
        stickerAdapter = StickerAdapter(context, stickerMenuType, rvStickerMenu, rvStickerList,
            imgStickerVisible, ContextCompat.getColor(context, R.color.sm_color_black))
        stickerAdapter.stickerListener = object : StickerAdapter.StickerListener {
            override fun expand(expand: Boolean) {
                hideSelectAndTitleBar()
            }
        }
        stickerAdapter.setOnItemClickListener(object : StickerListAdapter.OnItemClickListener {
            override fun onItemClick(data: Sticker, onlyEmoji: Boolean) {
                if (onlyEmoji) {
                    val editText = roomChatView.inputView
                    val inputStr = editText.editableText ?: return
                    val curCursorPos = editText.selectionStart
                    // selectionStart is -1 when there is no selection and may exceed the text
                    // length, so either case falls back to appending instead of throwing from
                    // insert.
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
        this.roomChatView?.cleanChat()

        this.rvMcList?.adapter = this.sportMCListAdapter
        this.rvMcList!!.layoutManager = LinearLayoutManager(context)
        this.sportMCListAdapter.setOnItemClickListener(object : SportMCListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, list: List<WsData.SchData>) {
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
}
