/*
 * Shows a live room's preview image, blurred, or a deposit prompt in its place, inside a full-size
 * ConstraintLayout. setLiveData fills one reused RoomDataItem from the given room and from any
 * first-live response held in SmCache. getNextLiveData draws from that item, then asks the server
 * for the room's next-live data and redraws when a reply for the same room arrives. Each redraw
 * goes through updateViewContents, where checkIsCanWatch chooses between the error group and a
 * Glide load of the preview URL.
 */
package net.ku.sm.activity.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.ViewContract
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.ProgramMode
import net.ku.sm.service.ProgramType
import net.ku.sm.service.UserLocatePage
import net.ku.sm.service.req.MetaData
import net.ku.sm.service.req.NextLive
import net.ku.sm.service.resp.FirstLiveResp
import net.ku.sm.service.resp.NextLiveResp
import net.ku.sm.util.extensions.blur
import net.ku.sm.util.glide.ImgHostUrl

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BeautyPreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    ConstraintLayout(context, attrs, 0) {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    private var viewListener: ViewContract? = null
    /**
     * Holds the SmCache first-live response found by the latest setLiveData call, or null when
     * none was cached for that room.
     */
    private var firstLiveResp: FirstLiveResp? = null

    /**
     * One mutable item reused for every room; the setters below change its fields in place rather
     * than replacing it.
     */
    private val cacheLiveData = WsData.RoomDataItem(
        0, 0, 0, 0, null, "", "", 0, 0, 0,
        0, -1, "", "", 0, ""
    )

    private val groupVideoError: Group by R.id.sm_group_video_error.findView()

    private val imgBeautyRoomLoading: ImageView by R.id.sm_img_beauty_room_loading.findView()

    private val imgVideoError: AppCompatImageView by R.id.sm_img_video_error.findView()

    private val tvVideoError: TextView by R.id.sm_tv_video_error.findView()

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        logger.debug("beautyPreView init")
        // Null when the hosting context does not implement ViewContract.
        viewListener = context as? ViewContract
        // The layout is inflated into this view, so the findView delegates above look up children
        // of sm_layout_beauty_preview.
        LayoutInflater.from(getContext())
            .inflate(R.layout.sm_layout_beauty_preview, this)
        visibility = VISIBLE
    }

    fun setLiveData(data: WsData.RoomDataItem) {
        logger.debug("beautyRoomView after bind, setLiveDataToId: ${data.liveId}, ${firstLiveResp == null}")
        // setToDefault runs before any merge, so whatever it resets is reset before this room's
        // values are applied.
        cacheLiveData.setToDefault()
        cacheLiveData.updateValue(data)

        // The lookup uses the liveId just merged from data, so the cached first-live response
        // always belongs to the same room.
        firstLiveResp = SmCache.firstLiveData(cacheLiveData.liveId)
        firstLiveResp?.let {
            it.data.isPrivate = 0
            cacheLiveData.updateValue(it.data)
            cacheLiveData.isLive = it.isLive
        }
        cacheLiveData.isPrivate = 0
    }

    private fun updateViewContents(from: String) {
        logger.debug("beautyPreView, updateViewContents from: $from")
        val data = cacheLiveData
        visibility = VISIBLE
        // When watching is not allowed, no preview is loaded and checkIsCanWatch has already set
        // up the error views.
        if (checkIsCanWatch()) {
            // Posting to the ImageView queues the Glide load on the UI thread, after work already
            // waiting there.
            imgBeautyRoomLoading.post(Runnable {
                data.preview?.let {
                    if (it.isNotEmpty()) {
                        // Backslashes become forward slashes, so "a\b.jpg" is loaded as "a/b.jpg";
                        // a null or empty preview leaves the current image in place.
                        val url = ImgHostUrl(it.replace("\\", "/"))
                        Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .addListener(object : RequestListener<Bitmap> {
                                // Example: a first network load of a URL is blurred and recorded;
                                // a later memory-cache hit for that URL is skipped; a disk-cache
                                // hit is blurred again, because only MEMORY_CACHE is excluded.
                                override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    // A bitmap is blurred unless it is a memory-cache hit of a
                                    // URL already blurred, keyed in SmCache.blurImageMap. The map
                                    // is read, changed and written back through the SmCache setter.
                                    if (resource != null && (!SmCache.blurImageMap.containsKey(url.url()) || dataSource != DataSource.MEMORY_CACHE)) {
                                        // The return value of blur is not used, so the bitmap
                                        // Glide shows is this same resource object.
                                        resource.blur(23f)
                                        val blurImageMap = SmCache.blurImageMap
                                        blurImageMap[url.url()] = true
                                        SmCache.blurImageMap = blurImageMap
                                    }
                                    // Returning false lets Glide put the bitmap into
                                    // imgBeautyRoomLoading itself.
                                    return false
                                }

                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    // Returning false leaves failure handling to Glide; the view
                                    // state is not changed here.
                                    return false
                                }

                            })
                            .into(imgBeautyRoomLoading)
                    }
                }
            })
        }
    }

    /**
     * The context must be a LiveActivity, since it is cast to Activity and to LiveActivity; any
     * other context throws ClassCastException.
     */
    fun getNextLiveData() {
        logger.debug("getNextLiveData, cacheLiveData: $cacheLiveData")
        (context as Activity).runOnUiThread(Runnable {
            updateViewContents("useCache")
        })
        // With a null liveId only the cached redraw happens and no request is sent.
        cacheLiveData.liveId?.let {
            Repo.rs(NextLive(it)).meta(MetaData(UserLocatePage.Room, ProgramMode.Live, ProgramType.None)).let { r ->
                (context as LiveActivity).run {
                    r.sendPRs(
                        r.action,
                        Callback.create(
                            NextLiveResp::class.java,
                            this,
                            { data: NextLiveResp? ->
                                data?.let {
                                    (context as Activity).run {
                                        logger.debug("onNextLive, cacheLiveId: ${cacheLiveData.liveId}, data.liveId: ${data.data.liveId}")
                                        // A reply is dropped when setLiveData has since switched
                                        // cacheLiveData to another room, so a late response cannot
                                        // overwrite the newer room.
                                        if (cacheLiveData.liveId == data.data.liveId) {
                                            SmCache.updateBeautyRoomData(data.data)

                                            cacheLiveData.updateValue(data.data)
                                            // isPrivate is zeroed after the merge, as in
                                            // setLiveData, so a next-live reply never changes
                                            // which branch checkIsCanWatch takes.
                                            cacheLiveData.isPrivate = 0
                                            // runOnUiThread runs the block at once on the UI
                                            // thread and posts it from any other thread, so the
                                            // redraw touches views only on the UI thread.
                                            runOnUiThread {
                                                updateViewContents("getNextLiveData")
                                            }
                                        }
                                    }
                                }
                            },
                            timeout = r.timeout,
                            timeoutCb = r.timeoutCb,
                            sendFailCb = r.sendFailCb
                        )
                    )
                }
            }
        }
    }

    // Members without a deposit in normal status may not watch; public rooms show the deposit prompt.
    private fun checkIsCanWatch(): Boolean {
        // A null accountInfo makes memberStatus == 0 false, so such a user may watch and the error
        // group is hidden.
        return if (((SmCache.accountInfo?.isDeposit != true) && (SmCache.accountInfo?.memberStatus == 0))) {
            // With a non-zero isPrivate the method returns false without touching the views,
            // leaving the error group as it was.
            if (cacheLiveData.isPrivate == 0) {
                groupVideoError.visibility = View.VISIBLE
                tvVideoError.setText(R.string.sm_error_need_deposit)
                Glide.with(context)
                    .load(R.drawable.sm_icon_event_w)
                    .into(imgVideoError)
                // The placeholder background replaces any earlier preview, so a blurred image from
                // another room is not left showing.
                imgBeautyRoomLoading.setImageResource(R.drawable.sm_bg_video)
            }

            false
        } else {
            groupVideoError.visibility = View.GONE
            true
        }
    }

}
