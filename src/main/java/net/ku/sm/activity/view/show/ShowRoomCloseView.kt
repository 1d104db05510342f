/*
 * Shows a closed-room screen whose content depends on the RoomDataItem passed to setTag. With no
 * preview path it shows only the show-type image. With a preview it loads the picture, shows the
 * room title, rewires the constraints of the top message, title and back button around the
 * picture, and makes the picture open the introduction view. The back button and picture actions
 * go through the host context as a ViewContract; reconnect forwards to it as well. Each of these
 * actions does nothing when the context is not a ViewContract.
 */
package net.ku.sm.activity.view.show

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.beautyInroduction.IntroductionTarget
import net.ku.sm.data.ws.response.WsData.RoomDataItem
import net.ku.sm.ui.MxImageView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.glide.ImgHostUrl

class ShowRoomCloseView constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0), ViewDataChange {

    /**
     * The background image is loaded once, from initView.
     */
    private val ivRoomCloseBg: AppCompatImageView by R.id.sm_iv_show_room_close_bg.findView()

    /** 真人秀 - 休息圖 */
    private val ivRoomCloseShowType: AppCompatImageView by R.id.sm_iv_show_room_close_show_type.findView()
    private val ivRoomClosePicture: MxImageView by R.id.sm_iv_show_room_close_picture.findView()

    private val tvRoomCloseTopMsg: TextView by R.id.sm_tv_show_room_close_top_msg.findView()
    private val tvRoomCloseTitle: TextView by R.id.sm_tv_show_room_close_title.findView()
    private val tvRoomCloseBack: TextView by R.id.sm_tv_show_room_close_back.findView()

    /**
     * Null when the hosting context is not a ViewContract, which turns every callback in this view
     * into a no-op.
     */
    private var viewListener: ViewContract? = null
    /**
     * The latest room from setTag; the back button reads its mode.
     */
    private var roomData: RoomDataItem? = null

    init {
        viewListener = (this.context as? ViewContract)
        // Inflation must come before initView and initListener, which use the child views.
        LayoutInflater.from(this.context).inflate(R.layout.sm_layout_show_room_close, this)

        initView()
        initListener()
    }

    private fun initView() {
        Glide.with(context).load(R.drawable.sm_img_live_close_background).into(ivRoomCloseBg)
    }

    private fun initListener() {
        tvRoomCloseBack.setOnClickListener {
            viewListener?.apply {
                // Forces portrait, rotation 0 and non-full-screen before onBack; mode is null if
                // no room was ever set.
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { }
                setRotation(Surface.ROTATION_0)
                setFullScreen(false)

                onBack(true, roomData?.mode)
            }
        }
    }

    override fun setTag(tag: Any?) {
        // A tag that is not a RoomDataItem leaves roomData and the layout unchanged and is only
        // stored by super.setTag.
        if (tag != null && tag is RoomDataItem) {
            roomData = tag
            (tag.preview ?: "").apply {
                // A null preview is treated the same as an empty one.
                if (this.isEmpty()) {
                    ivRoomCloseShowType.visibility = View.VISIBLE
                    ivRoomClosePicture.visibility = View.GONE
                    tvRoomCloseTitle.visibility = View.GONE
                } else {
                    ivRoomCloseShowType.visibility = View.GONE
                    ivRoomClosePicture.visibility = View.VISIBLE
                    tvRoomCloseTitle.visibility = View.VISIBLE

                    tvRoomCloseTitle.text = tag.liveName
                    (tvRoomCloseTitle.layoutParams as LayoutParams).let {
                        // Places the title under the picture; the top message goes above the
                        // picture and the back button 32 units (converted by toPxInt) below the
                        // title.
                        it.topToBottom = ivRoomClosePicture.id
                    }

                    // Backslashes in the preview path become forward slashes before it is wrapped
                    // in ImgHostUrl, so img\room.png loads as img/room.png.
                    Glide.with(ivRoomClosePicture).load(ImgHostUrl(this.replace("\\", "/")))
                        .into(ivRoomClosePicture)

                    (tvRoomCloseTopMsg.layoutParams as LayoutParams).let {
                        it.bottomToTop = ivRoomClosePicture.id
                    }

                    (tvRoomCloseBack.layoutParams as LayoutParams).let {
                        it.topToBottom = tvRoomCloseTitle.id
                        it.topMargin = 32.toPxInt()
                    }

                    // Opens the introduction view for this room's liveId, using 0 when it is
                    // missing, with the video shown directly, then resets to portrait and leaves
                    // full screen.
                    ivRoomClosePicture.setCustomClickListener(ClickType(object : OnCustomClickListener {
                        override fun mainEvent(view: View) {
                            viewListener?.apply {
                                val roomData = tag

                                changeToViewFull(
                                    "LIVE_INDEX_BEAUTY_INTRODUCTION",
                                    IntroductionTarget(
                                        roomData.liveId ?: 0,
                                        mIsDirectShowVideo = true
                                    )
                                )

                                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { }
                                setRotation(Surface.ROTATION_0)
                                setFullScreen(false)
                            }
                        }
                    }))
                }
            }
        }
        // Always stores the tag, so getTag returns it whatever its type.
        super.setTag(tag)
    }

    /**
     * Reconnection is handled by the host through reconnectRoomSubView.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        viewListener?.apply {
            reconnectRoomSubView(fromCloseAll)
        }
    }

    override fun maintain() {
    }

    override fun maintainOver() {
    }

    override fun onDataChange() {
    }

    /**
     * Not tied to the lifecycle by itself; the owner must call it. In landscape it turns full
     * screen back on, and in portrait it changes nothing.
     */
    fun onResume() {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewListener?.setFullScreen(true)
        }
    }
}
