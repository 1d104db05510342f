package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.room.RoomRadarChart
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.activity.view.talk.StickerAdapter
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.sendGift.SendGiftListener
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.updateReferenceIds
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class SportRoomView(context: Context) : ConstraintLayout(context), KeyboardHeightObserver, TouchBgContract, ViewDataChange {

    protected open val programMode: Int = 0
    protected open val stickerMenuType: StickerMenuMode? = null
    val logger: Logger = LoggerFactory.getLogger(javaClass)
    protected var viewListener: ViewContract? = null
    private val sportMCListAdapter: SportMCListAdapter by lazy { SportMCListAdapter() }
    var wsData: WsData.RoomDataItem? = null
        protected set
    var firstRoomResp: FirstRoomResp? = null
    protected val roomChatView: RoomChatView = RoomChatView(context)
    protected val beautyRHallView: RHallView = RHallView(context)
    protected val sportRHallView: RHallView = RHallView(context)
    private val viewPagerList: List<SwipeViewPagerContentLayout> = arrayListOf()
    protected var isQuitFromHot = false
    protected lateinit var stickerAdapter: StickerAdapter
    internal var transferDialog: BaseSMTransferDialog? = null
    private val giftMSgHelper by lazy { object { } }
    private val baseToastTextSize: Float = 14f
    protected var currentRotation = 0

    private fun initView() {
        // Constraints are set from the current orientation first, since later steps such as the
        // landscape check assume the player layout is in place.
        resetFlRoomPlayerConstrain(context.resources.configuration.orientation)

        showRoomTitle()

        // 贈送禮物
        giftBottomBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_white))
        tvGiftTransfer.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_tone_second))
            // A 100 dp radius is far more than the button height, which rounds both ends fully
            // into a pill shape.
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
        }
        context.resources.getDimensionPixelSize(R.dimen.sm_beauty_room_balance_icon_size).apply {
            tvGiftBalance.setDrawable(this, this, R.drawable.sm_icon_money, 0)
            tvGiftFree.setDrawable(this, this, R.drawable.sm_icon_gift_pink, 0)
        }
        // The free-point label only joins the gift group when the cached account says so; a null
        // account leaves it out.
        if (SmCache.accountInfo?.showFreePoint == true) {
            groupGift.updateReferenceIds(true, tvGiftFree.id)
        }
        updateDepositPoint()
        sendGiftView.run {
            setSendGiftListener(object : SendGiftListener {
                override fun sendGift(req: DonateGiftReq) {
                    // Either id missing from firstRoomResp aborts the send silently: no request is
                    // built, the presenter is never called and the panel stays open.
                    req.roomId = firstRoomResp?.data?.schId?.toString() ?: return
                    req.anchorChannelId = firstRoomResp?.data?.liveId ?: return
                    req.programMode = programMode
                    (this@SportRoomView.context as? LiveActivity)?.apply {
                        presenter?.donateGift(req, this@SportRoomView, SportRoomViewInitViewSendGiftClosure2x2(this@SportRoomView, req))
                    }
                    // The gift panel is closed right after the request is handed to the presenter,
                    // without waiting for the donate result.
                    ivGiftClose.performClick()
                }

                override fun showTransferDialog() {
                    transferDialog?.showBaseTransferDialog()
                }

                // Any state other than VISIBLE, including INVISIBLE and GONE, restores the white
                // background and the light divider.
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
        giftMsg.run {
            mBackground = GradientDrawable().apply {
                setColor(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_cc000000))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
            }
            setTextColor(R.color.sm_color_white)
            // Start padding is used for both left and right, and top padding for both top and
            // bottom, so the message background is padded symmetrically.
            context.resources.getDimensionPixelSize(R.dimen.sm_send_gift_msg_text_padding_start).apply start@{
                context.resources.getDimensionPixelSize(R.dimen.sm_send_gift_msg_text_padding_top).apply {
                    setBgPadding(this@start, this, this@start, this)
                }
            }
            setTextSize(context.resources.getDimension(R.dimen.sm_send_gift_msg_text_text_size))
            gravity = Gravity.CENTER
            setTypeface(Typeface.DEFAULT_BOLD)
            horizontalBias = 0.5f
            flowHorizontalBias = 0.5f
        }

        // 顯示系統訊息
        tvToastMsg.apply {
            // Toast width is capped at 80% of the screen width in pixels, e.g. 1080 px gives a 864
            // px maximum, so long messages wrap.
            this.setMaxWidth((context.resources.displayMetrics.widthPixels * (80.0f / 100.0f)).toInt())
            this.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
            }
            // Toast and block messages share baseToastTextSize so both show text at the same size.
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
        ivRoomMcSwitchOnBg.setOnClickListener {
            viewListener?.undisable()
        }

        ivRoomMcSwitchOffBg.setOnClickListener {
            // The page index is read before disable() runs so the switch-off is applied to the
            // page that was showing when the button was tapped.
            val index = roomBottomViewPager.currentItem
            viewListener?.disable("")
            (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.apply {
                // getOrNull keeps an index past the end of the adapter's list from throwing;
                // nothing is switched off in that case.
                this.viewList.getOrNull(index)?.apply {
                    setMCOff(this)
                }
            }
        }

        roomBottomViewPager.run {
            // The offscreen limit equals the page count so every page stays attached while swiping
            // between them.
            offscreenPageLimit = viewPagerList.size
            adapter = SwipeViewPagerAdapter(viewPagerList)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.startDragging(page = roomBottomViewPager.currentItem)
                        }

                        ViewPager.SCROLL_STATE_IDLE -> {
                            (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.onIDLE(page = roomBottomViewPager.currentItem)
                        }
                    }
                }

                // This fires on every scroll frame, so the keyboard is hidden and the input list
                // is reset as soon as a swipe begins.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    this@SportRoomView.hideSoftKeyboard()
                    checkToShowInputList(null)
                }

                override fun onPageSelected(position: Int) {
                    (roomBottomViewPager.adapter as? SwipeViewPagerAdapter)?.apply {
                        updatePosition(position)
                        viewList.getOrNull(position)?.apply {
                            // roomChatView, beautyRHallView and sportRHallView are matched by
                            // equality against these fields, while the radar and rank pages are
                            // matched by type; a page matching no branch leaves the list view
                            // unchanged.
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

        // In landscape the bottom pager and the vertical group are hidden; the pager adapter and
        // listeners are still attached above.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomBottomViewPager.visibility = View.GONE
            groupRoomVertical.visibility = View.GONE
        }
        // Runs last so the swipe check sees the adapter, listeners and orientation visibility
        // already set.
        checkAndSetRoomPagerSwipe()
    }
}
