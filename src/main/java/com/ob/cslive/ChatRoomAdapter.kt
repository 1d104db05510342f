/*
 * Binds chat records into a RecyclerView. Each row gets one of six layouts chosen by its layout
 * type, and inside the received and sent rows the content depends on user type and message type.
 * Images, attachments and videos named in chatMessage are fetched with OkHttpUtils into the app's
 * external files folders. downloadList stops the same file name from being fetched twice at once,
 * and isInsideFolder rejects names that resolve outside the target folder. Download callbacks
 * return to the UI thread before touching views, and then either load the file into the view or
 * call notifyDataSetChanged so convert rebinds from the file now on disk. Message text goes
 * through setMessageText, and UTC time strings are shown in local time.
 */
package com.ob.cslive

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ob.cslive.base.CSLiveSdk
import com.ob.cslive.base.CenteredImageSpan
import com.ob.cslive.base.MActivity
import com.ob.cslive.model.azChatRoomRecord
import com.ob.cslive.util.CsLinkMovementMethod
import com.ob.cslive.util.OkHttpUtils
import com.ob.cslive.util.TextUtils
import com.ob.cslive.util.anko.runOnUiThread
import com.zennevia.htmlspanner.HtmlSpanner

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * The constructor's context parameter is read only by the property initializers and init. The
 * member functions use mContext or the adapter's own context property.
 */
class ChatRoomAdapter(context: Context, chatList: RecyclerView?, data: MutableList<azChatRoomRecord>)
    : BaseMultiItemQuickAdapter<azChatRoomRecord, BaseViewHolder>(data) {
    val TAG = "ChatRoomAdapter"

    var mContext: Context? = null
    /**
     * Every scroll this adapter starts goes to this view, from both quote taps and scrollToBottom.
     * When it is null, those scrolls are skipped.
     */
    var mChatList: RecyclerView? = null
    var msg: String? = null
    /**
     * Fallback avatar path. convert copies it into any record whose avatar is null or empty, so
     * the record itself keeps the value after the bind.
     */
    var Avatar: String? = null
    var messageStyle: String? = "#000"
    var lastMsg: String = ""
    /**
     * Base for images the user sent (right side, message type 4). Received images, attachments and
     * videos use imageurl instead. The file name from chatMessage is appended straight after the
     * resource path with no separator added.
     */
    var url: String = MActivity.apiDomain + context.getString(R.string.cs_api_ImageGet)
    /**
     * Ends in a slash, so a name such as a.jpg becomes imageUrl/a.jpg. convert strips a leading
     * slash from avatars so the joined path keeps a single slash.
     */
    private var imageurl = MActivity.imageUrl + "/"
    /**
     * One instance is shared by downloadFile, downloadImage and downloadVideo. The ?. calls skip
     * the download when it is null.
     */
    var okHttpUtils: OkHttpUtils? = OkHttpUtils(context)
    /**
     * File names whose download is in flight. A name is added before each request and removed on
     * failure. downloadFile also removes it on success. downloadImage keeps it, because after
     * success the file exists and its download branch is not reached again.
     */
    var downloadList: MutableList<String> = ArrayList()
    /**
     * Read only while a type-18 received row is bound, so a change takes effect the next time that
     * row is rebound.
     */
    var isUploadVideoCanClick = true
    /**
     * Divides by display density and truncates. At density 2.75, 100 px gives 36.
     */
    fun getDp(px: Int): Int {
        val r = context.resources
        return (px / r.displayMetrics.density).toInt()
    }

    /**
     * Multiplies by density and truncates. At density 2.75, 50 dp gives 137, which is the minimum
     * image height downloadImage enforces.
     */
    fun getPx(dp: Int): Int {
        val r = context.resources
        return (dp * r.displayMetrics.density).toInt()
    }

    /**
     * Each addItemType pairs a record layout type with the row layout that convert fills in.
     * convert's when handles these same six types.
     */
    init {
        mContext = context
        mChatList = chatList
        super.data
        addItemType(azChatRoomRecord.VALUE_HINT, R.layout.cs_chat_item_hint)
        addItemType(azChatRoomRecord.VALUE_CHATSTART_INFO, R.layout.cs_chat_item_backup)
        addItemType(azChatRoomRecord.VALUE_LEFT_RECEIVE_MESSAGE, R.layout.cs_chat_item_left_text_layout)
        addItemType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE, R.layout.cs_chat_item_right_text_layout)
        addItemType(azChatRoomRecord.VALUE_SYSTEM_INFO, R.layout.cs_chat_item_systeminfo_layout)
        addItemType(azChatRoomRecord.VALUE_VIP_WELCOME_MESSAGE,R.layout.cs_chat_item_vip_layout)
        msg = ""
        lastMsg = ""
    }

    /**
     * Runs on every bind, including binds of recycled holders. Each branch therefore first hides
     * every child another message type may have shown, then shows only what its own record needs.
     */
    override fun convert(holder: BaseViewHolder, item: azChatRoomRecord) {
        // A record without an avatar takes the adapter-wide Avatar. The record is changed in
        // place, not only the row.
        if (item.avatar.isNullOrEmpty()) {
            if (!Avatar.isNullOrEmpty()) {
                item.avatar = Avatar
            }
        }
        // Drops one leading slash because imageurl already ends with one. For example,
        // "/img/a.png" becomes "img/a.png" before being joined.
        if (!(item.avatar ?: "").isNullOrEmpty()) {
            val avatarStr: String = item.avatar!!
            if (avatarStr.startsWith("/")) {
                item.avatar = avatarStr.substring(1)
            }
        }

        Log.v(TAG, "itemViewType=" + holder.itemViewType)
        Log.v(TAG, "item ChatMessage=" + item.chatMessage)
        Log.v(TAG, "item UserType=" + item.userType)

        // The layout to fill is chosen from the record at the holder's adapter position in data,
        // and the content is then read from item.
        when (data[holder.adapterPosition].layoutType) {
            azChatRoomRecord.VALUE_HINT -> {
                holder.getView<LinearLayout>(R.id.timeStampLayout).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.txtTimeTip).text = item.sendTime
            }
            azChatRoomRecord.VALUE_SYSTEM_INFO -> {
                holder.getView<TextView>(R.id.txtSystemInfo).text = item.chatMessage
                if (item.links.isNotEmpty()) {
                    val textView = holder.getView<TextView>(R.id.txtSystemInfo)
                    makeLinks(textView, *item.links)
                }
            }
            // Welcome row. The message is HTML rendered through HtmlSpanner using the TextView's
            // own colour and size.
            azChatRoomRecord.VALUE_CHATSTART_INFO -> {
                Log.v(TAG, "item.WelcomeMessage=" + item.welcomeMessage)
                val textView = holder.getView<TextView>(R.id.welcomemessage)
                // hasScrollToTop is set to true right after this call, so every later bind of the
                // same record passes true.
                TextUtils.enableScroll(textView, item.hasScrollToTop)
                item.hasScrollToTop = true
                // Raw newlines are removed before parsing, so line breaks come only from the
                // markup.
                val newText = item.welcomeMessage?.replace("\n","")
                val spanned = HtmlSpanner(textView.currentTextColor, textView.textSize).fromHtml(newText)
                textView.text = TextUtils.noTrailingwhiteLines(spanned)
                // Link taps inside the welcome HTML go to openWebPage, and the listener returns
                // true.
                CsLinkMovementMethod.linkifyHtml(textView)
                    .setOnLinkClickListener { textView2, link ->
                        Log.i(TAG, "link url:$link")
                        openWebPage(link)
                        true
                    }
            }
            azChatRoomRecord.VALUE_LEFT_RECEIVE_MESSAGE -> {
                val avatarUrl = imageurl + item.avatar
                Log.d(TAG, "avatarUrl: $avatarUrl")
                //avatar
                val iVicon = holder.getView<ImageView>(R.id.iv_icon)
                Glide.with(mContext!!).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .into(iVicon)

                // These resets run before any branch because a recycled holder may still show
                // another record's device, video or quote views.
                holder.getView<TextView>(R.id.sendTime).visibility = View.VISIBLE
                holder.getView<LinearLayout>(R.id.left_device_layout).visibility = View.GONE
                holder.getView<RelativeLayout>(R.id.left_video_layout).visibility = View.GONE
                holder.getView<LinearLayout>(R.id.quote_layout).visibility = View.GONE
                holder.getView<TextView>(R.id.quote_line).visibility = View.GONE

                val leftTextView= holder.getView<TextView>(R.id.left_text)
                // Text colour is reset to black here because the attachment branch (type 3) turns
                // this same TextView blue.
                leftTextView.setTextColor(ContextCompat.getColor(mContext!!,R.color.cs_black))

                // A typing indicator shows only the text bubble with no send time, whatever its
                // user type.
                if (item.isTypingMessage) {
                    //typing message
                    holder.getView<FrameLayout>(R.id.left_text_layout).visibility = View.VISIBLE
                    holder.getView<RelativeLayout>(R.id.left_Image_layout).visibility = View.GONE
                    holder.getView<TextView>(R.id.sendTime).visibility = View.GONE

                    setMessageText(holder.getView<TextView>(R.id.left_text), item.chatMessage)

                } else if (item.userType == "S") {
                    holder.getView<FrameLayout>(R.id.left_text_layout).visibility = View.GONE
                    holder.getView<RelativeLayout>(R.id.left_Image_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.left_device_layout).visibility = View.GONE
                    holder.getView<RelativeLayout>(R.id.left_video_layout).visibility = View.GONE

                    // The message type picks the content. Type 2 is text with an optional quote, 4
                    // an image, 3 an attachment link, 18 a video bubble whose tap opens the upload
                    // dialog, and 16 a device-info bubble. Any other value shows no content but
                    // still gets the revoke handling and the send time below.
                    when (item.messageType) {
                        2 -> {
                            holder.getView<FrameLayout>(R.id.left_text_layout).visibility = View.VISIBLE
                            setMessageText(holder.getView<TextView>(R.id.left_text), item.chatMessage)

                            val quoteMessage = item.quoteMessage
                            // The quote block appears only when quoteMessage is non-empty. Because
                            // it was hidden above, a recycled row never keeps a quote from another
                            // record.
                            if(!quoteMessage.isNullOrEmpty()){
                                setMessageText(holder.getView<TextView>(R.id.quote_text),item.quoteMessage)
                                holder.getView<LinearLayout>(R.id.quote_layout).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.quote_line).visibility = View.VISIBLE
                                // On tap, the whole list is scanned for records whose
                                // conversationMessageID equals the quoted ID, and each match
                                // starts a scroll, so with duplicates the last one wins. The
                                // lambda's item parameter shadows the outer item.
                                holder.getView<LinearLayout>(R.id.quote_layout).setOnClickListener{
                                    val quoteId = item.quoteConversationMessageID
                                    data.forEachIndexed{ index,item ->
                                        if(item.conversationMessageID == quoteId){
                                            mChatList?.scrollToPosition(index);
                                        }
                                    }
                                }
                            }
                        }
                        4 -> {
                            //receive image
                            holder.getView<TextView>(R.id.sendTime).visibility = View.GONE
                            // Images show their time in imageSendTime, so the ordinary sendTime
                            // line is hidden for this type.
                            holder.getView<TextView>(R.id.imageSendTime).text = getSendTime(item.sendTime)

                            // The loading GIF is set first. downloadImage replaces it at once if
                            // the file is already cached in the Picture folder, and otherwise
                            // starts the fetch.
                            if (item.isDownloading) {
                                //Loading.
                                holder.getView<RelativeLayout>(R.id.left_Image_layout).visibility = View.VISIBLE
                                Glide.with(mContext!!).asGif().load(R.drawable.cs_upload_icon_loading)
                                    .into(holder.getView<ImageView>(R.id.ivLeftImage))
                                downloadImage((imageurl + item.chatMessage!!), item, holder.getView<ImageView>(R.id.ivLeftImage))

                            }else {

                                // Only a successful record gets the viewer tap and the save
                                // button. A record that is neither downloading nor successful
                                // shows nothing here, since left_Image_layout was hidden above.
                                if (item.IsSuccess) {
                                    //download complete
                                    holder.getView<RelativeLayout>(R.id.left_Image_layout).visibility = View.VISIBLE
                                    downloadImage((imageurl + item.chatMessage!!), item, holder.getView<ImageView>(R.id.ivLeftImage))

                                    holder.getView<ImageView>(R.id.ivLeftImage).setOnClickListener {
                                        // The viewer receives the Picture-folder path where
                                        // downloadImage stores this name, the remote URL and the
                                        // file name.
                                        val intent = Intent(mContext, DisplayImageActivity::class.java)
                                        intent.putExtra("filepath", getFilePath(item.chatMessage!!))
                                        intent.putExtra("url", imageurl + item.chatMessage!!)
                                        intent.putExtra("filename", item.fileName)
                                        mContext!!.startActivity(intent)
                                    }

                                    holder.getView<RelativeLayout>(R.id.rlPicDownload).visibility = View.VISIBLE

                                    //download picture.
                                    holder.getView<RelativeLayout>(R.id.rlPicDownload).setOnClickListener {
                                        // Saves a copy through the system DownloadManager into the
                                        // public Downloads folder, separate from the app's private
                                        // Picture cache.
                                        downloadThroughManager(imageurl + item.chatMessage!!, context)
                                    }
                                }
                            }
                        }
                        3 ->{
                            //receive file
                            if(item.IsSuccess){
                                // The label is a string resource, and its listener either
                                // downloads the attachment into the File folder or opens it if it
                                // is already there.
                                val alchatmessageText = context.getString(R.string.cs_receive_attachment)
                                val alchatmessagefileLink = View.OnClickListener {
                                    downloadFile(imageurl + item.chatMessage!!, item)
                                }
                                // item.links is replaced on every bind, so the listener always
                                // uses this record's current chatMessage.
                                item.links = listOf(Pair(alchatmessageText, alchatmessagefileLink)).toTypedArray()

                                holder.getView<FrameLayout>(R.id.left_text_layout).visibility = View.VISIBLE

                                val textsize = holder.getView<TextView>(R.id.left_text).textSize.toInt()
                                val drawable = mContext?.getDrawable(R.drawable.cs_download_file)!!
                                drawable.setBounds(0, 0, textsize, textsize)
                                val imageSpan = CenteredImageSpan(drawable, ImageSpan.ALIGN_BASELINE)

                                // "@" is a one-character placeholder. The image span over [0,1)
                                // draws the download icon, sized to the text size, in its place,
                                // so the label starts at index 1, where makeLinks finds it.
                                val builder = SpannableStringBuilder("@$alchatmessageText")
                                builder.setSpan(imageSpan,0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                holder.getView<TextView>(R.id.left_text).text = builder
                                val textView = holder.getView<TextView>(R.id.left_text)
                                textView.setTextColor(ContextCompat.getColor(mContext!!,R.color.cs_txt_blue))
                                if (item.links.isNotEmpty()) {
                                    val leftTextView = holder.getView<TextView>(R.id.left_text)
                                    makeLinks(leftTextView, *item.links)
                                }
                            }
                        }
                        18 -> {
                            //receive video
                            holder.getView<RelativeLayout>(R.id.left_video_layout).visibility = View.VISIBLE
                            // Once isSubmit is set, the mask covers the bubble and the tap
                            // listener is cleared. Otherwise the tap opens the upload dialog, but
                            // only while isUploadVideoCanClick is true and the context is a
                            // ChatRoomActivity.
                            if(item.isSubmit){
                                holder.getView<RelativeLayout>(R.id.left_video_mask).visibility = View.VISIBLE
                                holder.getView<RelativeLayout>(R.id.left_video_layout).setOnClickListener(null)
                            }else{
                                holder.getView<RelativeLayout>(R.id.left_video_mask).visibility = View.GONE
                                Log.d(TAG, "isUploadVideoCanClick: ${isUploadVideoCanClick}")
                                if (!isUploadVideoCanClick) {
                                    holder.getView<RelativeLayout>(R.id.left_video_layout).setOnClickListener (null) }
                                else{
                                    holder.getView<RelativeLayout>(R.id.left_video_layout).setOnClickListener {
                                        if (mContext is ChatRoomActivity) {
                                            (mContext as ChatRoomActivity).showUploadVideoDialog(true)
                                        } } }
                            }
                        }
                        16 -> {
                            //device info
                            holder.getView<LinearLayout>(R.id.left_device_layout).visibility = View.VISIBLE
                            // After submission the bubble turns gray, shows the submitted text and
                            // stops reacting to taps. Before it, a tap opens DeviceInfoActivity
                            // with this message's ID.
                            if(item.isSubmit){
                                holder.getView<LinearLayout>(R.id.left_device_layout).setBackgroundResource(R.drawable.cs_chat_bubblebox_left_gray)
                                holder.getView<TextView>(R.id.tvViewDevice).text = context.getString(R.string.cs_has_submit_info)
                                holder.getView<LinearLayout>(R.id.left_device_layout).setOnClickListener (null)
                            }else{
                                holder.getView<LinearLayout>(R.id.left_device_layout).setBackgroundResource(R.drawable.cs_chat_bubblebox_left_w)
                                holder.getView<TextView>(R.id.tvViewDevice).text = context.getString(R.string.cs_view_device_info)
                                holder.getView<LinearLayout>(R.id.left_device_layout).setOnClickListener {
                                    val intent = Intent(context, DeviceInfoActivity::class.java)
                                    intent.putExtra("ConversationMessageID",item.conversationMessageID)
                                    context.startActivity(intent)
                                }
                            }
                        }
                    }


                    Log.v(TAG, "item Revoke=" + item.revoke)
                    // Revoked messages are hidden and their size set to zero so they take no
                    // space. The else branch restores wrap-content height and match-parent width
                    // because the holder may be reused for a record that is not revoked.
                    if (item.revoke!!) {
                        holder.setGone(R.id.itemleftLayout, true)
                        holder.getView<LinearLayout>(R.id.itemleftLayout).layoutParams.height = 0
                        holder.getView<LinearLayout>(R.id.itemleftLayout).layoutParams.width = 0
                    } else {
                        holder.setVisible(R.id.itemleftLayout, true)
                        holder.getView<LinearLayout>(R.id.itemleftLayout).layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        holder.getView<LinearLayout>(R.id.itemleftLayout).layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    }

                    holder.getView<TextView>(R.id.sendTime).text = getSendTime(item.sendTime)
                }
            }
            azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE -> {
                // Only user type "A" records get content on the right. All six content layouts are
                // hidden first, for the same recycling reason as on the left.
                if (item.userType == "A") {
                    holder.getView<LinearLayout>(R.id.uploadLayout).visibility = View.GONE
                    holder.getView<FrameLayout>(R.id.right_text_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.right_device_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.right_video_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.right_Image_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.right_msg_layout).visibility = View.GONE

                    when (item.messageType) {
                        2 -> {
                            //sending text message
                            holder.getView<FrameLayout>(R.id.right_text_layout).visibility = View.VISIBLE
                            setMessageText(holder.getView<TextView>(R.id.prismojiTextView), item.chatMessage)
                        }
                        // Sent images load through url (the image-get endpoint), not imageurl.
                        4 -> {
                            //sending image
                            if (item.isDownloading) {
                                //Loading.
                                holder.getView<LinearLayout>(R.id.right_Image_layout).visibility = View.VISIBLE
                                // While uploading, the GIF shows and any earlier tap listener is
                                // removed, so a recycled holder cannot open another record's
                                // image.
                                Glide.with(mContext!!).asGif().load(R.drawable.cs_upload_icon_loading)
                                    .into(holder.getView<ImageView>(R.id.ivRightImage))
                                holder.getView<ImageView>(R.id.ivRightImage).setOnClickListener(null)

                            }else{

                                if (item.IsSuccess) {
                                    //download complete
                                    holder.getView<LinearLayout>(R.id.right_Image_layout).visibility = View.VISIBLE
                                    downloadImage((url + item.chatMessage!!), item, holder.getView<ImageView>(R.id.ivRightImage))
                                    holder.getView<ImageView>(R.id.ivRightImage).setOnClickListener {
                                        val intent = Intent(mContext, DisplayImageActivity::class.java)
                                        intent.putExtra("filepath", getFilePath(item.chatMessage!!))
                                        // localFilePath is passed to the viewer only when the
                                        // record has one.
                                        if(item.localFilePath != null){
                                            intent.putExtra("localFilePath", item.localFilePath)
                                        }
                                        intent.putExtra("url", url + item.chatMessage!!)
                                        intent.putExtra("filename", item.fileName)
                                        mContext!!.startActivity(intent)
                                    }
                                } else {
                                    //upload failed
                                    holder.getView<LinearLayout>(R.id.uploadLayout).visibility = View.VISIBLE
                                    if (!item.chatMessage.isNullOrEmpty()) {
                                        holder.getView<TextView>(R.id.upload_error_text).text = item.chatMessage
                                    }
                                }
                            }
                        }
                        19 -> {
                            //sending video
                            val ivRightVideo = holder.getView<ImageView>(R.id.ivRightVideo)
                            if (item.isDownloading) {
                                //downloading
                                holder.getView<LinearLayout>(R.id.right_video_layout).visibility = View.VISIBLE
                                holder.getView<ImageView>(R.id.ivPlayer).visibility = View.GONE
                                Glide.with(mContext!!).asGif().load(R.drawable.cs_upload_icon_loading).into(ivRightVideo)

                            }else {
                                if (item.IsSuccess) {
                                    //download complete
                                    holder.getView<LinearLayout>(R.id.right_video_layout).visibility = View.VISIBLE

                                    // The video is looked for at localFilePath first, then under
                                    // the external files root using the name from chatMessage,
                                    // which is where downloadVideo writes.
                                    val path = mContext?.getExternalFilesDir(null)?.absolutePath
                                    val folder = File(path!!)
                                    val filepath = item.localFilePath ?: File(folder, item.chatMessage).absolutePath

                                    Log.d(TAG, "filepath - $filepath")
                                    val videofile = File(filepath)
                                    // The file must exist and be non-empty before its thumbnail,
                                    // play icon and player tap are shown. Otherwise downloadVideo
                                    // fetches it, and its success handler rebinds so this branch
                                    // runs again.
                                    if (videofile.exists() && videofile.length() > 0) {
                                        Glide.with(mContext!!).load(videofile).centerCrop().placeholder(R.drawable.cs_upload_icon_imgloading)
                                            .override(getPx(120), getPx(120))
                                            .error(R.drawable.cs_upload_icon_imgoff)
                                            .into(ivRightVideo)
                                        holder.getView<ImageView>(R.id.ivPlayer).visibility = View.VISIBLE
                                        ivRightVideo.setOnClickListener {
                                            val intent = Intent(mContext, IjkVideoActivity::class.java)
                                            intent.putExtra("filepath", filepath)
                                            mContext!!.startActivity(intent)
                                        }

                                        scrollToBottom(item)
                                    }else{
                                        downloadVideo((imageurl + item.chatMessage!!), item ,ivRightVideo)
                                    }

                                } else {
                                    //upload failed
                                    holder.getView<LinearLayout>(R.id.uploadLayout).visibility = View.VISIBLE
                                    if (!item.chatMessage.isNullOrEmpty()) {
                                        holder.getView<TextView>(R.id.upload_error_text).text = item.chatMessage
                                    }
                                }
                            }
                        }
                        17 -> {
                            //sending device info
                            holder.getView<FrameLayout>(R.id.right_text_layout).visibility = View.GONE
                            holder.getView<LinearLayout>(R.id.right_Image_layout).visibility = View.GONE

                            // chatMessage must hold at least five comma-separated fields, in this
                            // order: device ID, phone, version, app and time. For
                            // "-,P1,14,App,12:00" the ID row is hidden and the other four rows are
                            // filled. With fewer than five fields the device layout stays hidden.
                            val array = item.chatMessage?.split(",")
                            if (array != null && array.size >= 5) {
                                if(array[0] == "-"){
                                    holder.getView<LinearLayout>(R.id.layoutDeviceID).visibility = View.GONE
                                }else{
                                    holder.getView<TextView>(R.id.tvDeviceID).text = array[0]
                                }
                                holder.getView<TextView>(R.id.tvDevicePhone).text = array[1]
                                holder.getView<TextView>(R.id.tvDeviceVersion).text = array[2]
                                holder.getView<TextView>(R.id.tvDeviceApp).text = array[3]
                                holder.getView<TextView>(R.id.tvDeviceTime).text = array[4]

                                holder.getView<LinearLayout>(R.id.right_device_layout).visibility = View.VISIBLE
                            }
                        }
                        20 ->{
                            holder.getView<LinearLayout>(R.id.right_msg_layout).visibility = View.VISIBLE
                            setMessageText(holder.getView<TextView>(R.id.msgTextView), item.chatMessage)
                        }
                    }

                    // Every right-side record with user type "A" gets its local send time.
                    holder.getView<TextView>(R.id.sendTime).text = getSendTime(item.sendTime)
                }
            }
        }
    }

    /**
     * setNewInstance makes the given list the adapter's data itself rather than copying it, and
     * notifyDataSetChanged then rebinds every row.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun setData(data: List<azChatRoomRecord>){
        setNewInstance(data as MutableList<azChatRoomRecord>)
        notifyDataSetChanged()
    }

    /**
     * Each pair gives a label and its listener. A ClickableSpan that forwards to the listener is
     * laid over the label's first occurrence in the current text. The spans are added to a
     * SpannableString built from the existing text, so spans already there, such as the file icon,
     * stay. LinkMovementMethod makes the spans respond to taps.
     */
    fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(textView.text)

        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }

            // Only the first occurrence is linked, so a label repeated in the text is clickable
            // once.
            val startIndexOfLink = textView.text.toString().indexOf(link.first)
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Downloads a received attachment into the File folder, or opens it when it already exists
     * there. A successful download calls this method again, which then takes the open branch.
     */
    private fun downloadFile(url: String, item: azChatRoomRecord) {
        val path = mContext?.getExternalFilesDir("File")?.absolutePath
        val folder = File(path!!)
        val filepath = File(folder, item.chatMessage!!).absolutePath
        val docfile = File(filepath)
        // The name from chatMessage must resolve inside the File folder, or nothing is downloaded
        // or opened.
        if (!isInsideFolder(folder, docfile)) {
            Log.w(TAG, "file name outside download folder")
            return
        }

        Log.v(TAG, "docFile.exists()=" + docfile.exists())
        if (!folder.exists()) {
            folder.mkdirs()
        }

        // A missing file reports length 0, so this branch runs exactly when the file does not
        // exist yet.
        if (!docfile.exists() && docfile.length() == 0L) {
            // A second tap while the same name is downloading is ignored. The name is released on
            // success or failure.
            if (downloadList.contains(docfile.name)) {
                Log.v(TAG, "duplicate")
                return
            }
            downloadList.add(docfile.name)
            Toast.makeText(context, context.getString(R.string.cs_downloading), Toast.LENGTH_SHORT).show()
            okHttpUtils?.downloadFile(
                url,
                docfile.absolutePath,
                object : OkHttpUtils.OnDownloadListener {
                    override fun onDownloadSuccess() {
                        mContext?.runOnUiThread {
                            // the file is now on disk, so this opens it
                            downloadList.remove(docfile.name)
                            downloadFile(url, item)
                        }
                    }

                    override fun onDownloading(progress: Int) {

                    }

                    override fun onDownloadFailed() {
                        mContext?.runOnUiThread {
                            downloadList.remove(docfile.name)
                        }
                    }
                })
        } else {
            // The open branch rebuilds the same path from chatMessage.
            val fileFolder = mContext?.getExternalFilesDir("File")?.absolutePath
            val folder = File(fileFolder!!)
            val filepath = item.chatMessage
            val docFile = File(folder, filepath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            try {
                //open file.
                val intent = Intent(Intent.ACTION_VIEW)
                val uri: Uri
                // From Android N a file URI may not be handed to other apps, so a content URI from
                // the FileProvider is used, with read permission granted to the receiving app. The
                // authority must match the one declared for that provider.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    val authority = "${mContext?.packageName}.fileprovider"

                    uri = FileProvider.getUriForFile(
                        mContext!!,
                        authority,
                        docFile
                    )
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                } else {
                    uri = Uri.fromFile(docFile)
                }
                // The MIME type is chosen by substring, in order: "report.docx" already contains
                // ".doc" and matches the first test. The text case is checked against url, not
                // chatMessage.
                if(item.chatMessage!!.contains(".doc") || item.chatMessage!!.contains(".docx")){
                    intent.setDataAndType(uri,"application/msword")
                }else if(item.chatMessage!!.contains(".pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                }else if(item.chatMessage!!.contains(".xls") || item.chatMessage!!.contains(".xlsx")){
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                }else if(url.contains(".txt")) {
                    intent.setDataAndType(uri, "text/plain");
                }

                // NEW_TASK lets the intent start even when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext?.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                // Shown when no installed app handles the chosen type.
                Toast.makeText(context,  context.getString(R.string.cs_no_canopen_file_application), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the image for item in imageView. If the file is cached in the Picture folder, it is
     * loaded from there. Otherwise localFilePath is shown while url is fetched into the cache, and
     * if that fetch fails the remote url is loaded directly.
     */
    private fun downloadImage(url: String, item: azChatRoomRecord, imageView: ImageView) {
        val path = mContext?.getExternalFilesDir("Picture")?.absolutePath
        val folder = File(path!!)
        val filepath = File(folder, item.chatMessage!!).absolutePath
        val imgFile = File(filepath)
        var hasLoadFile = false
        // A name that resolves outside the Picture folder shows the broken-image icon and is never
        // fetched.
        if (!isInsideFolder(folder, imgFile)) {
            Log.w(TAG, "image name outside download folder")
            imageView.setImageResource(R.drawable.cs_upload_icon_imgoff)
            return
        }

        Log.v(TAG, "imageFile.exists()=" + imgFile.exists())
        if (!folder.exists()) {
            folder.mkdirs()
        }

        if (!imgFile.exists() && imgFile.length() == 0L) {
            // A sender's own local copy, if it exists and is non-empty, is shown at once instead
            // of waiting for the download.
            if(item.localFilePath != null){
                val locFilepath = item.localFilePath
                val localimageFile = File(locFilepath)
                if(localimageFile.exists() && localimageFile.length() > 0){

                    val options = BitmapFactory.Options()
                    // 先只读取图片尺寸
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(localimageFile.absolutePath, options)

                    var realheight = options.outHeight
                    var realwidth = options.outWidth
                    // Sizing rule shared with the cached branch. 1600×900 halves to 800×450. At
                    // density 2, a 40×25 image is below getPx(50)=100, so it scales by 4 to
                    // 160×100. Anything else loads at its own size.
                    if (realheight > 1200 || realwidth > 1200) {
                        realheight /= 2
                        realwidth /= 2
                    } else if (realheight < getPx(50)) {
                        val ratio = getPx(50).toFloat() / realheight
                        realheight = getPx(50)
                        realwidth = (realwidth * ratio).toInt()
                    }

                    Glide.with(mContext!!).load(localimageFile).centerCrop().placeholder(R.drawable.cs_upload_icon_imgloading)
                        .override(realwidth, realheight)
                        .error(R.drawable.cs_upload_icon_imgoff)
                        .into(imageView)

                    // Marks the preview as shown so the success handler leaves it in place. The
                    // download still runs so the cache gets filled.
                    hasLoadFile = true
                    scrollToBottom(item)
                }
            }

            // If this name is already downloading, the earlier request's handlers will fill its
            // own view, so this call only returns.
            if (downloadList.contains(imgFile.name)) {
                Log.v(TAG, "duplicate")
                return
            }
            downloadList.add(imgFile.name)

            okHttpUtils?.downloadFile(
                url,
                imgFile.absolutePath,
                object : OkHttpUtils.OnDownloadListener {
                    override fun onDownloadSuccess() {
                        mContext?.runOnUiThread {
                            if (!hasLoadFile) {
                                // Without a preview, the downloaded file replaces the loading
                                // image, with no size override.
                                Glide.with(this).load(imgFile)
                                    .placeholder(R.drawable.cs_upload_icon_imgloading)
                                    .error(R.drawable.cs_upload_icon_imgoff)
                                    .into(imageView)
                                scrollToBottom(item)
                            }
                        }
                    }

                    override fun onDownloading(progress: Int) {

                    }

                    // The name is released so a later bind can retry, and Glide loads the remote
                    // URL directly so the picture can still appear.
                    override fun onDownloadFailed() {
                        mContext?.runOnUiThread {
                            downloadList.remove(imgFile.name)
                            Glide.with(this).load(url)
                                .placeholder(R.drawable.cs_upload_icon_imgloading)
                                .error(R.drawable.cs_upload_icon_imgoff)
                                .into(imageView)
                        }
                    }
                })
        } else {
            // Cached file: only its bounds are decoded to size the view, then Glide loads it with
            // that override.
            val options = BitmapFactory.Options()
            // 先只读取图片尺寸
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imgFile.absolutePath, options)

            var realheight = options.outHeight
            var realwidth = options.outWidth
            if (realheight > 1200 || realwidth > 1200) {
                realheight /= 2
                realwidth /= 2
            } else if (realheight < getPx(50)) {
                val ratio = getPx(50).toFloat() / realheight
                realheight = getPx(50)
                realwidth = (realwidth * ratio).toInt()
            }

            Glide.with(mContext!!).load(imgFile).centerCrop().placeholder(R.drawable.cs_upload_icon_imgloading)
                .override(realwidth, realheight)
                .error(R.drawable.cs_upload_icon_imgoff)
                .into(imageView)

            scrollToBottom(item)
        }
    }

    /**
     * Fetches a video into the external files root when the file does not exist yet. When it
     * already exists, nothing happens here, because convert shows existing files itself.
     */
    private fun downloadVideo(url: String, item: azChatRoomRecord, imageView: ImageView) {
        val path = mContext?.getExternalFilesDir(null)?.absolutePath
        val folder = File(path!!)
        val filepath = File(folder, item.chatMessage).absolutePath
        Log.d(TAG, "filepath - $filepath")
        val videofile = File(filepath)
        // Names resolving outside the folder show the broken-image icon and are never fetched.
        if (!isInsideFolder(folder, videofile)) {
            Log.w(TAG, "video name outside download folder")
            imageView.setImageResource(R.drawable.cs_upload_icon_imgoff)
            return
        }

        Log.v(TAG, "videoFile.exists()=" + videofile.exists())
        if (!folder.exists()) {
            folder.mkdirs()
        }

        if (!videofile.exists() && videofile.length() == 0L) {
            if (downloadList.contains(videofile.name)) {
                Log.v(TAG, "duplicate")
                return
            }
            downloadList.add(videofile.name)
            // isDownloading makes convert show only the loading GIF for this row, so rebinds
            // during the download do not call back into this method.
            item.isDownloading = true
            Glide.with(mContext!!).asGif().load(R.drawable.cs_upload_icon_loading).into(imageView)
            okHttpUtils?.downloadFile(
                url,
                videofile.absolutePath,
                object : OkHttpUtils.OnDownloadListener {
                    override fun onDownloadSuccess() {
                        Log.v(TAG, "videoFile.length()=" + videofile.length())

                        mContext?.runOnUiThread {
                            item.isDownloading = false
                            // Rebinds every row. This row now finds the file and shows its
                            // thumbnail.
                            notifyDataSetChanged()
                        }
                    }

                    override fun onDownloading(progress: Int) {

                    }

                    override fun onDownloadFailed() {
                        videofile.deleteOnExit()

                        mContext?.runOnUiThread {
                            // Clearing the flag and the name lets a later bind of this row try the
                            // download again.
                            item.isDownloading = false
                            downloadList.remove(videofile.name)
                            imageView.setImageResource(R.drawable.cs_upload_icon_imgoff)
                        }
                    }
                })
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. With folder
     * /x/Picture, the name "../a.jpg" resolves to /x/a.jpg and fails. The added separator also
     * rejects a sibling such as /x/Picture2/a.jpg. An IOException counts as outside.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            file.canonicalPath.startsWith(folder.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Maps a DownloadManager status code to display text. directory appears only in the success
     * text, and unknown codes get the last message.
     */
    private fun statusMessage(directory: File, status: Int): String {
        return when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                "Image downloaded successfully in $directory"
            }
            DownloadManager.STATUS_FAILED -> {
                "Download has been failed, please try again"
            }
            DownloadManager.STATUS_PAUSED -> {
                "Paused"
            }
            DownloadManager.STATUS_PENDING -> {
                "Pending"
            }
            DownloadManager.STATUS_RUNNING -> {
                "Downloading..."
            }
            else -> {
                "There's nothing to download"
            }
        }
    }

    /**
     * Returns the Picture-folder path downloadImage uses for this name, creating the folder if
     * needed. It does not check that the file exists.
     */
    fun getFilePath(filename: String): String{
        val path = mContext?.getExternalFilesDir("Picture")?.absolutePath
        val folder = File(path!!)
        val filepath = File(folder, filename).absolutePath
        val file = File(filepath)

        if (!folder.exists()) {
            folder.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * Returns "" for null input.
     */
    fun getSendTime(dateStr: String?): String {
        if (dateStr == null) {
            return ""
        }
        var timeStr = ""
        try {
            // Only the first 19 characters (yyyy-MM-ddTHH:mm:ss) are parsed as UTC, so fractional
            // seconds and zone suffixes are ignored. Shorter or malformed input throws, is caught,
            // and gives "". Example: 14:30 UTC on a device at UTC+8 shows "22:30".
            val localFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            localFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date: Date = localFormat.parse(dateStr.substring(0, 19))

            val timeFormat = SimpleDateFormat("HH:mm")
            //get local time
            timeFormat.timeZone = TimeZone.getDefault()
            timeStr = timeFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return timeStr
    }

    /**
     * Acts only when item is the last record, so binding older rows never scrolls. After 500 ms on
     * the current thread's handler, the list scrolls to whatever record is last at that moment.
     */
    fun scrollToBottom(item: azChatRoomRecord) {
        if (data[data.size - 1] == item) Handler().postDelayed({ mChatList?.smoothScrollToPosition(data.size - 1) }, 500)
    }

    /**
     * Formats a quote's UTC creation time in local time, followed by a suffix character. Today's
     * times become the "today" string plus HH:mm, and other days become day and month plus time.
     * Null or empty input gives "".
     */
    fun getQuoteMessageTime(quoteCreatedTime: String?): String{
        if(quoteCreatedTime.isNullOrEmpty()){
            return ""
        }
        var timeStr = ""
        try {
            val localFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            localFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date: Date = localFormat.parse(quoteCreatedTime.substring(0, 19))
            //Judging whether it is today
            val todayFlag = DateUtils.isToday(date.time)
            if(todayFlag){  //today
                val formatText = SimpleDateFormat("HH:mm")
                //get local time based on origin time
                formatText.timeZone = TimeZone.getDefault()
                timeStr = context.getString(R.string.cs_today) +  formatText.format(date) + "\uff1a"
            }else {
                // Language code "cn" puts the month first. Any other code puts the day first.
                // languageCode must be set before this runs.
                val formatText = SimpleDateFormat(
                    CSLiveSdk.languageCode!!.lowercase().let { if (it != "cn") "dd-MM HH:mm" else "MM-dd HH:mm" })
                //get local time based on the origin time.
                formatText.timeZone = TimeZone.getDefault()
                timeStr = formatText.format(date) + "\uff1a"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return timeStr
    }

    /**
     * Turns links written as [label](target) into HTML anchors when the target is https. The
     * backtick-br-backtick token becomes a line break in either mode.
     */
    fun setMessageText(textView: TextView, message: String?) {

        var parsed = false
        var newText = message
        try {
            // The dots do not cross newlines, so each line is matched on its own. The match is
            // greedy within a line, running from the first "[" to the last ")".
            val pattern = "\\[.*\\].*\\(.*\\)"
            val r = Pattern.compile(pattern)
            val m = r.matcher(message)
            while (m.find()) {
                val group = m.group()
                Log.i(TAG, "link s:$group")
                // For a match "[label](target)", text is label, and url is target trimmed, taken
                // between the match's first "(" and first ")".
                val text = group.substring(1, group.indexOf("]"))
                val url = group.substring(group.indexOf("(") + 1, group.indexOf(")")).trim()
                Log.i(TAG, "link txt:$text ,url:$url")
                if (url.lowercase().startsWith("https://")) {
                    parsed = true
                    val aTag = "<a href=\"$url\" target=\"_blank\" class=\"chat-link\">$text</a>"
                    newText = newText?.replace(group, aTag)
                    Log.i(TAG, "link newText:$newText")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With at least one anchor, the text is rendered as HTML and link taps go to openWebPage.
        // Without any, the message is set as plain text with newlines.
        if (parsed) {
            val newMsg = newText?.replace("`br`","<br>");
            textView.text = TextUtils.fromHtml(newMsg, null, null);

            CsLinkMovementMethod.linkifyHtml(textView)
                .setOnLinkClickListener { textView2, link ->
                    Log.i(TAG, "link url:$link")
                    openWebPage(link)
                    true
                }
        } else {
            val showMessage = newText?.replace("`br`","\n");
            textView.text = showMessage
        }
    }

    /**
     * normalizeScheme lowercases the scheme so an intent filter matches it. With no app to handle
     * the URI, the error is only logged.
     */
    fun openWebPage(url: String?) {
        try {
            val uri = Uri.parse(url).normalizeScheme()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            this.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
    //Download the image to the public Downloads directory
    fun downloadThroughManager(imageUrl: String?, context: Context) {
        // The title, description and destination name are the URL's last path segment, for example
        // "abc.jpg" for ".../img/abc.jpg".
        val fileName = File(imageUrl).name
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val Download_Uri = Uri.parse(imageUrl)
        val request: DownloadManager.Request = DownloadManager.Request(Download_Uri)
        request.setTitle(fileName)
        request.setDescription(fileName)
        request.setVisibleInDownloadsUi(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        downloadManager.enqueue(request)
        Toast.makeText(context, context.getString(R.string.cs_downloading), Toast.LENGTH_SHORT).show()

        // The receiver reacts to any completed download, queries it by ID and closes the cursor
        // without reading it.
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                downloadManager.query(DownloadManager.Query().setFilterById(id))?.close()
            }
        }
        context.registerReceiver(receiver, filter)
    }
    @Throws(IOException::class)
    private fun saveImageToDownload(filePath: String) {
        val sourceFile = File(filePath)
        val fileName = sourceFile.name
        val relativePath = Environment.DIRECTORY_DOWNLOADS

        // From Android Q the copy goes through MediaStore. IS_PENDING set to 1 keeps the entry
        // hidden from other apps while its bytes are written.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME,fileName)
                put(MediaStore.Downloads.MIME_TYPE,"image/*")
                put(MediaStore.Downloads.RELATIVE_PATH,relativePath)
                put(MediaStore.Downloads.IS_PENDING,1)
            }
            val uri = context.contentResolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),values)
            if(uri != null){
                context.contentResolver.openFileDescriptor(uri,"rw")?.use { descriptor ->
                    FileOutputStream(descriptor.fileDescriptor).use { outputStream ->
                        FileInputStream(sourceFile).use { inputStream ->
                            val buffer = ByteArray(4096)
                            var bytesRead: Int
                            // Copies in 4096-byte chunks until read returns -1 at end of file.
                            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                }
                // Clearing IS_PENDING publishes the finished entry.
                values.clear()
                values.put(MediaStore.Downloads.IS_PENDING,0)
                context.contentResolver.update(uri,values,null,null)
            }
        }else {
            val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val destinationFile = File(downloadPath, fileName)
            // On older versions an existing file with the same name is deleted and then
            // overwritten by the copy.
            if (destinationFile.exists()) {
                destinationFile.delete()
            }
            try {
                destinationFile.createNewFile()
                sourceFile.copyTo(destinationFile,true,4096)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }
}
