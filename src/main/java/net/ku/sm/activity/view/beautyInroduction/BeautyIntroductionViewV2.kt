/*
 * A ConstraintLayout screen that shows one live room's introduction: title with language icon,
 * intro video, a three-column photo grid with a sticky header, a schedule dialog, and like and
 * subscribe actions. setTag must supply the liveId (and optionally the video URL and room origin)
 * before the view is attached, because onAttachedToWindow immediately requests the info and
 * registers AddInfo/UpdateInfo push callbacks filtered by that liveId. Info responses are stored
 * in SmCache under liveId, and updateData reads SmCache.infoData(liveId) to fill the header,
 * video, dialog, photo viewer and adapter. Detaching sends CInfo and removes the layout listener;
 * host lifecycle, reconnect and maintenance events arrive through the ViewDataChange overrides.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.module.common.util.stickyHeader.StickyHeaderRecyclerView
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.room.RoomToastTip
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddInfo
import net.ku.sm.service.push.UpdateInfo
import net.ku.sm.service.req.AddLike
import net.ku.sm.service.req.AddPhotoLike
import net.ku.sm.service.req.CInfo
import net.ku.sm.service.req.CstInfo
import net.ku.sm.service.req.DelLike
import net.ku.sm.service.req.DelPhotoLike
import net.ku.sm.service.req.FirstInfo
import net.ku.sm.service.req.Info
import net.ku.sm.service.resp.AddLiveResp
import net.ku.sm.service.resp.InfoResp
import net.ku.sm.service.resp.SMWsBaseActionResp
import net.ku.sm.service.resp.UpdateInfoResp
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.value.LiveLang

/**
 * Listens to global layout so that a change in its own height can rebind the grid.
 */
class BeautyIntroductionViewV2(context: Context) : ConstraintLayout(context), ViewDataChange,
    ViewTreeObserver.OnGlobalLayoutListener {

    // 用來取控制項, 請以 sm_ 作為開頭
    private val imgArrowBg by lazy { findViewById<View>(R.id.sm_img_arrow_bg) }
    private val imgArrow by lazy { findViewById<AppCompatImageView>(R.id.sm_img_arrow) }
    private val tvTitle by lazy { findViewById<AppCompatTextView>(R.id.sm_tv_title) }
    private val imgMcCalender by lazy { findViewById<AppCompatImageView>(R.id.sm_img_mc_calender) }
    private val rvBeautyIntro by lazy { findViewById<StickyHeaderRecyclerView>(R.id.sm_rv_beauty_intro) }    //主播美顏介紹
    private val tvAddLikeMsg by lazy { findViewById<RoomToastTip>(R.id.sm_tv_add_like_msg) }
    private val beautyIntroVideo by lazy { findViewById<BeautyIntroVideoView>(R.id.sm_beauty_intro_video) }
    private val photoInfoView by lazy { findViewById<PhotoInfoView>(R.id.sm_photo_info_view) }
    /**
     * Created lazily by the closure on first access; closeAll and onDetachedFromWindow call
     * dismiss(), so detaching creates the dialog even if it was never shown.
     */
    private val scheduleDialog: BeautyIntroScheduleDialog by lazy(BeautyIntroductionViewV2ScheduleDialogClosure2(context))

    /**
     * Set only when the context implements ViewContract; otherwise every host callback is skipped
     * by the safe calls.
     */
    private var viewListener: ViewContract? = null
    internal val beautyIntroAdapter: BeautyIntroAdapter =
        BeautyIntroAdapter(object : BeautyIntroAdapter.OnItemClickListener {
            // isCheck is the current state: unchecked sends AddLike, checked sends DelLike, and in
            // either case the host then receives the same isCheck value.
            override fun subscribeBeauty(isCheck: Boolean) {
                (if (!isCheck) {
                    addLikeBeauty()
                } else {
                    delLikeBeauty()
                }).also { viewListener?.subscribeBeauty(isCheck) }
            }

            // While SmApp.instance.isFirstSetImgHost() returns true the preview is skipped;
            // otherwise introUrl is passed as it stands, even when empty.
            override fun showVideo() {
                introUrl.let {
                    if (SmApp.instance.isFirstSetImgHost()) {
                        return
                    }
                    beautyIntroVideo.preShowVideo(it)
                }
            }

            override fun onTabClick(selectType: Int) {
                changeTabSelectStatus(selectType, scrollToHeader = true)
            }

            // Opens the photo pager at the tapped photo; if findSelectPosition returns null, the
            // viewer stays hidden.
            override fun onPhotoClick(data: WsData.PhotoData) {
                photoInfoView.findSelectPosition(data)?.also {
                    photoInfoView.setCurrentItem(it)
                    photoInfoView.visibility = VISIBLE
                }
            }
        })

    /**
     * Comes from the tag, and is replaced by the live data's introVideo only when that is
     * non-empty.
     */
    private var introUrl = ""
    /**
     * Last positive height seen by onGlobalLayout; 0 until the first layout.
     */
    private var oriHeight = 0
    /**
     * Stays 0 unless setTag receives an Int or an IntroductionTarget.
     */
    private var liveId = 0
    private var selectType = BeautyIntroPhoto
    /**
     * When true, getRsData always sends Info, even on reconnect.
     */
    private var fromRoom = false

    init {
        if (context is ViewContract) {
            viewListener = context
        }
        // Inflation must come before initView, because the lazy findViewById lookups run on first
        // access there.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_beauty_introduction_v2, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_background))
        initView()
        initIntroView()
    }

    private fun initView() {
        rvBeautyIntro.run {
            adapter = (
                beautyIntroAdapter.apply {
                    // Spacing is 1% (width) and 2% (height) of the display width in portrait or
                    // its height otherwise; e.g. 1080 px in portrait gives 10.8 → 10 and 21.6 →
                    // 21.
                    val lpWidth =
                        SmApp.appContext.let {
                            when (it.resources.configuration.orientation) {
                                Configuration.ORIENTATION_PORTRAIT -> it.resources.displayMetrics.widthPixels
                                else -> it.resources.displayMetrics.heightPixels
                            }
                        }.let { it * 1.0f / 100 }
                    val lpHeight =
                        SmApp.appContext.let {
                            when (it.resources.configuration.orientation) {
                                Configuration.ORIENTATION_PORTRAIT -> it.resources.displayMetrics.widthPixels
                                else -> it.resources.displayMetrics.heightPixels
                            }
                        }.let { it * 2.0f / 100 }
                    // 20 dp from the system display metrics, e.g. 60 px at density 3; the trailing
                    // 3 matches the grid's span count.
                    val spaceValue =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 20f,
                            Resources.getSystem().displayMetrics).toInt()
                    setPhotoSpace(lpHeight.toInt(), lpWidth.toInt(), spaceValue, 3)
                })
            layoutManager = GridLayoutManager(context, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Only items past the first two on tab 0 with photos share a row
                    override fun getSpanSize(position: Int): Int {
                        // With 3 spans, returning 3 gives a full row and 1 gives a third; e.g.
                        // position 5 on the photo tab with photos takes 1 span, while any position
                        // on another tab takes 3.
                        return if (
                            position <= 1 ||
                            beautyIntroAdapter.selectType != BeautyIntroPhoto ||
                            beautyIntroAdapter.photoIsEmpty()
                        ) 3 else 1
                    }
                }
            }
        }
        //返回上一頁
        imgArrowBg.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(view: View) {
                viewListener?.onBack()
            }
        }))
        // Touches on the larger background dim the arrow image instead of the background itself.
        imgArrowBg.addTouchAlphaEffect(imgArrow)
        //預約表
        imgMcCalender.apply {
            // Disabled until updateData finds cached info, since the dialog has no list before
            // then.
            isEnabled = false
            addTouchAlphaEffect(this)
        }.also {
            it.setOnClickListener {
                scheduleDialog.show()
            }
        }
        // Semi-transparent background whose 100 dp corner radius rounds the short toast into a
        // pill.
        tvAddLikeMsg.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
            val cornerValue =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f,
                    Resources.getSystem().displayMetrics)
            cornerRadius = cornerValue
        }
        photoInfoView.setListener(object : PhotoInfoView.PhotoInfoListener {
            override fun addPhotoLike(data: WsData.PhotoData) {
                // Photo like changes pass a null result handler, so responses are not applied
                // here.
                val rs = Repo.rs(AddPhotoLike(liveId, data.pId))
                rs.sendPRs(rs.action,
                    Callback.create(SMWsBaseActionResp::class.java, this@BeautyIntroductionViewV2,
                        null, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
            }

            override fun delPhotoLike(data: WsData.PhotoData) {
                val rs = Repo.rs(DelPhotoLike(liveId, data.pId))
                rs.sendPRs(rs.action,
                    Callback.create(SMWsBaseActionResp::class.java, this@BeautyIntroductionViewV2,
                        null, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
            }

        })
    }

    /**
     * Does nothing when SmCache holds no info for liveId.
     */
    internal fun updateData(reconnect: Boolean, forceScrollToTop: Boolean) {
        SmCache.infoData(liveId)?.also {
            it.liveData.run {
                tvTitle.setDrawable(
                    w = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20f,
                        Resources.getSystem().displayMetrics).toInt(),
                    h = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20f,
                        Resources.getSystem().displayMetrics).toInt(),
                    drawableResource = LiveLang.getEnum(liveLang)?.icon,
                    direction = 2)
                tvTitle.text = liveName
                if (introVideo.isNotEmpty())
                    // Keeps the URL from the tag when the live data carries no video.
                    introUrl = introVideo
                beautyIntroVideo.updateData(this)
            }
            imgMcCalender.isEnabled = true //預約表開啟
            // Receiving data is what enables the calendar button disabled in initView.
            scheduleDialog.updateDataList(it.showing)
            photoInfoView.updateDataList(it.photo ?: emptyList())
            beautyIntroAdapter.updateData(it)
            // Reapplies the stored tab; scrolls to the top unless forceScrollToTop is false.
            changeTabSelectStatus(forceScrollToTop = forceScrollToTop)
        }
    }

    /**
     * Request choice: fromRoom sends Info, otherwise reconnect sends CstInfo, otherwise FirstInfo
     * without keepL. Defaulting forceScrollToTop to !reconnect keeps the scroll position on
     * reconnect.
     */
    private fun getRsData(reconnect: Boolean = false, keepL: Int = 1, forceScrollToTop: Boolean = !reconnect) {
        (if (fromRoom) Repo.rs(Info(liveId, 9, keepL))
        else if (reconnect) Repo.rs(CstInfo(liveId, 9, keepL))
        else Repo.rs(FirstInfo(
            liveId,
            9))).also { rs ->
            if (2 == keepL) {
                // keepL 2 sends without a handler, so the view is not refreshed;
                // reconnect(fromCloseAll = false) takes this path.
                rs.sendNoCallBack()
            } else {
                rs.sendPRs(rs.action,
                    Callback.create(InfoResp::class.java, this, { resp: InfoResp? ->
                        resp?.also {
                            // A null response is ignored; a valid one is cached under liveId
                            // before the follow-up closure is queued through stateOfPromiseD.
                            SmCache.put(InfoResp::class.java, liveId, it)
                            this@BeautyIntroductionViewV2.stateOfPromiseD(
                                BeautyIntroductionViewV2GetRsDataClosure1x1x1(this@BeautyIntroductionViewV2,
                                    reconnect, forceScrollToTop))
                        }
                    }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
            }
        }
    }

    private fun addLikeBeauty() {
        // The request carries the time from SmCache.getTcDate().
        val rs = Repo.rs(AddLike(liveId, SmCache.getTcDate().time))
        rs.sendPRs(rs.action,
            Callback.create(SMWsBaseActionResp::class.java, this, BeautyIntroductionViewV2AddLikeBeautyClosure,
                timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
        // The toast appears as soon as the request is sent, before any response.
        showMsg(context.getString(R.string.sm_beauty_infroduction_add_like))
    }

    private fun delLikeBeauty() {
        val rs = Repo.rs(DelLike(liveId))
        rs.sendPRs(rs.action,
            Callback.create(
                SMWsBaseActionResp::class.java, this, BeautyIntroductionViewV2DelLikeBeautyClosure,
                timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
        showMsg(context.getString(R.string.sm_beauty_infroduction_del_like))
    }

    private fun showMsg(msg: String) {
        // Each toast stays for 800 ms.
        tvAddLikeMsg.show(msg, 800L)
    }

    /**
     * Each push payload in orgString is parsed with toValidJson(true); a parse failure is logged
     * and that push is dropped.
     */
    private fun registerRsEvent() {
        Callback.create(AddInfo::class.java, this,
            BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure { info ->
                (info?.orgString?.let {
                    try {
                        gson.fromJson<AddLiveResp>(it.toValidJson(true),
                            BeautyIntroductionViewV2RegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure1x1().type)
                    } catch (e: Throwable) {
                        SmApp.logger.warn(e.message.toString())
                        null
                    }
                })?.let {
                    // Pushes for other rooms are ignored.
                    if (liveId != it.mem.liveId) return@let
                    this@BeautyIntroductionViewV2.stateOfPromiseD(
                        BeautyIntroductionViewV2RegisterRsEventClosure1x1(this@BeautyIntroductionViewV2, it))
                }
            }).then(BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure2(Repo.rs()))
        Callback.create(UpdateInfo::class.java, this,
            BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure3 { info ->
                (info?.orgString?.let {
                    try {
                        gson.fromJson<UpdateInfoResp>(it.toValidJson(true),
                            BeautyIntroductionViewV2RegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure2x1().type)
                    } catch (e: Throwable) {
                        SmApp.logger.warn(e.message.toString())
                        null
                    }
                })?.also {
                    // Updates for another liveId are dropped here as well.
                    if (liveId != it.liveData.liveId) return@also
                    this@BeautyIntroductionViewV2.stateOfPromiseD(
                        BeautyIntroductionViewV2RegisterRsEventClosure2x1(this@BeautyIntroductionViewV2, it))
                }
            }).then(BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure4(Repo.rs()))
    }

    private fun changeTabSelectStatus(
        selectType: Int = this.selectType,
        forceScrollToTop: Boolean = true,
        scrollToHeader: Boolean = false,
    ) {
        // Scrolling first stops any fling, so the later scrollToPosition is not overridden by
        // ongoing momentum.
        this.selectType = selectType
        rvBeautyIntro.stopScroll()
        if (scrollToHeader) {
            // A header request only scrolls if the sticky header is showing, jumping to its
            // current position; otherwise it falls back to the top only when forced.
            if (rvBeautyIntro.headerIsShowing()) rvBeautyIntro.scrollToPosition(rvBeautyIntro.currentHeaderPosition)
        } else if (forceScrollToTop)
            rvBeautyIntro.scrollToPosition(0)
    }

    private fun initIntroView() {
        beautyIntroVideo.setOnIntroVideoListener(object :
            BeautyIntroVideoView.OnIntroVideoListener {
            override fun updateData() {
                // Refreshes data requested by the video view without moving the list.
                getRsData(forceScrollToTop = false)
            }
        })
    }

    fun onBackPress(): Boolean {
        // Returns true when the back press was consumed: the open photo viewer is closed first,
        // otherwise the video view decides.
        return if (photoInfoView.visibility == VISIBLE) {
            photoInfoView.visibility = GONE
            true
        } else {
            beautyIntroVideo.onBackPress()
        }
    }

    fun setRoomSubscribe(isSubscribe: Boolean): Boolean {
        (context as? LiveActivity)?.runOnUiThread {
            beautyIntroAdapter.updateSubscribe(if (isSubscribe) 0 else 1)
        }
        return true
    }

    fun onResume() {
        // The video resumes only while logged in.
        if (!SmApp.isSMLogin) return
        beautyIntroVideo.onResume()
    }

    fun onPause() {
        beautyIntroVideo.onPause()
    }

    fun closeAll() {
        scheduleDialog.dismiss()
        beautyIntroVideo.closeAll()
    }

    /**
     * An Int sets only liveId; an IntroductionTarget also sets the URL, room origin and direct
     * play, which needs a non-empty URL. Any other type is just stored.
     */
    override fun setTag(tag: Any?) {
        if (tag != null) {
            if (tag is Int) {
                liveId = tag
            } else if (tag is IntroductionTarget) {
                liveId = tag.mLiveId
                beautyIntroVideo.isDirectShowVideo = tag.mIsDirectShowVideo && tag.mIntroVideoUrl.isNotEmpty()
                introUrl = tag.mIntroVideoUrl
                fromRoom = tag.mFromRoom
            }
        }
        super.setTag(tag)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Order on attach: request data, register pushes, then open the video directly if flagged,
        // take focus and start watching layout.
        getRsData()
        registerRsEvent()

        if (beautyIntroVideo.isDirectShowVideo)
            beautyIntroAdapter.showVideo()

        requestFocus()
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        Repo.rs(CInfo()).sendNoCallBack()  //通知ws不再接收
        // Removing the listener pairs with the registration in onAttachedToWindow, so a detached
        // view stops watching layout.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetachedFromWindow()
        scheduleDialog.dismiss()
    }

    override fun onDataChange() {
        getRsData()
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // fromCloseAll true reloads with keepL 1 and a response handler; false uses keepL 2, which
        // sends without one.
        getRsData(reconnect = true, keepL = if (fromCloseAll) 1 else 2)
    }

    override fun maintain() {
        closeAll()
    }

    override fun maintainOver() {
        // After maintenance, the video recovers first, then a full reconnect reloads the data.
        beautyIntroVideo.maintainOver()
        reconnect(fromCloseAll = true)
    }

    override fun onGlobalLayout() {
        // A zero height is ignored; e.g. the first layout at 1920 rebinds the grid, and a later
        // shrink to 1200 rebinds it again.
        if (height > 0) {
            if (oriHeight != height) {
                oriHeight = height
                beautyIntroAdapter.notifyDataSetChanged()
            }
        }
    }
}
