/*
 * Runs a customer-service chat screen. It lists a conversation in a RecyclerView via
 * ChatRoomAdapter, sends the user's text, photos and videos through SConnection.invokeMultiTunnel,
 * and handles server pushes delivered as IProxyOnCallback overrides. All list changes go through
 * msgCurrentArrayList, which is then passed to the adapter with setData. Repeated pushes are
 * dropped by ConversationMessageID via messageIdList. Media goes from pick or capture through the
 * onActivityResult checks, a placeholder record keyed by a random responseID and a background
 * upload, to the send result, which clears entries selected from it and adds the confirmed record.
 * Server messages can turn on a timed silence that blocks sending after each confirmed send.
 */
package com.ob.cslive

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.content.ContentUris
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apradanas.prismoji.PrismojiEditText
import com.apradanas.prismoji.PrismojiManager
import com.google.gson.Gson
import com.ob.cslive.base.CSLiveSdk
import com.ob.cslive.base.MActivity
import com.ob.cslive.base.MsgDialog
import com.ob.cslive.base.SLog
import com.ob.cslive.base.SoundManager
import com.ob.cslive.conn.IProxyOnCallback
import com.ob.cslive.conn.MethodList
import com.ob.cslive.conn.ReturnObj
import com.ob.cslive.emoji.EmojiAdapter
import com.ob.cslive.emoji.getEmojiData
import com.ob.cslive.lightcompressorlibrary.VideoCompressor
import com.ob.cslive.lightcompressorlibrary.VideoQuality
import com.ob.cslive.lightcompressorlibrary.config.Configuration
import com.ob.cslive.model.AccountDisconnectResponse
import com.ob.cslive.model.AddCustomerConversationMessage
import com.ob.cslive.model.ChatMessageResponse
import com.ob.cslive.model.ChatStartInfo
import com.ob.cslive.model.ClientEndConversation
import com.ob.cslive.model.EndChatResponse
import com.ob.cslive.model.UpdateConversationMessageListAckResponse
import com.ob.cslive.model.UpdateTypeingStateResponse
import com.ob.cslive.model.UploadResponse
import com.ob.cslive.model.azChatRoomRecord
import com.ob.cslive.util.FileUtils
import com.ob.cslive.util.getFileSize
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Server callbacks arrive as overrides taking a ReturnObj. Each handler turns the untyped
 * returnObj.p1 into a model by serialising it with gson and parsing it back as the target class.
 * Most handlers call the MActivity version first; AccountDisconnect and EndChat do not.
 */
class ChatRoomActivity : MActivity(), IProxyOnCallback {
    override val logger: Logger = LoggerFactory.getLogger(ChatRoomActivity::class.java)
    lateinit var mContext: Context
    private var ScheduledFuture: ScheduledFuture<*>? = null
    override val TAG = "ChatRoomActivity"
    private val Executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Conversation details, read from the "ChatStart" intent extra in onCreate and replaced by the
     * server copy in ChatStart. Its CustomerServiceToken is attached to outgoing messages.
     */
    var chatStartInfo: ChatStartInfo? = null
    /**
     * The one list of displayed records. All additions, removals and flag changes are made here
     * and then pushed with mChatListAdapter.setData. UpdateConversationMessageListAck swaps in a
     * new list object, so a reference taken before that call no longer reflects the display.
     */
    var msgCurrentArrayList: MutableList<azChatRoomRecord> = ArrayList()
    lateinit var mChatListAdapter: ChatRoomAdapter
    lateinit var rootView:View
    lateinit var chatList:RecyclerView
    lateinit var chatbox_send: ImageButton
    lateinit var img_emoji:ImageView
    lateinit var img_volum:ImageView
    lateinit var img_photo:ImageView
    lateinit var img_video:ImageView
    lateinit var img_camera:ImageView
    lateinit var emojiEditText: PrismojiEditText
    lateinit var toolbar_title_name: TextView
    lateinit var toolbar_title_start: TextView
    lateinit var layout_chatbox:LinearLayout
    lateinit var toolbar:LinearLayout
    lateinit var layoutEmoji:LinearLayout
    lateinit var menuicon: ImageView
    lateinit var close:RelativeLayout
    lateinit var emoji_gridview:GridView
    /**
     * Time in milliseconds of the last accepted tap on the send button. Zero means no tap yet,
     * which lets the first tap bypass the 500 ms debounce.
     */
    var lastClickSendTime: Long = 0
    /**
     * Toggled by the volume icon. When true, the send and receive sounds are skipped.
     */
    private var isMute: Boolean = false
    /**
     * Absolute path of the JPEG the camera app was told to write. openCamera sets it and
     * onActivityResult reads it back for TakePhoto.
     */
    var captureFilePath: String? = null
    /**
     * Output URI of the last video capture, set by takeVideo and takeVideoCustom. When
     * REQUEST_CAPTURE_VIDEO returns, the result is read from this field, not from the result
     * intent, and passed to processVideo.
     */
    var videoFileUri: Uri? = null

    /**
     * Codes 1 to 4 come back in onRequestPermissionsResult and codes 11 to 14 in onActivityResult.
     * Each callback branches on these values, so each code must stay unique within its callback.
     */
    companion object {
        private val IMAGE_DIRECTORY = "/CSLive"
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
        val REQUEST_WRITE_FILE_PERMISSION = 2
        val REQUEST_CAMERA_PERMISSION = 3
        val REQUEST_VIDEO_PERMISSION = 4
        val SelectPhoto = 11
        val TakePhoto = 12
        val REQUEST_CAPTURE_VIDEO = 13
        val REQUEST_SELECT_VIDEO = 14
    }

    /**
     * ResponseIDs of video uploads started while isAdditionalVideoClick was true. UploadVideo
     * checks this list so those uploads do not add to uploadCount.
     */
    var additionalVideoIds: MutableList<String> = ArrayList()
    /**
     * Set by showUploadVideoDialog for the next video chosen or recorded. addUploadVideoMsg reads
     * it when the upload starts.
     */
    var isAdditionalVideoClick: Boolean = false
    var compressDialog: AlertDialog? = null
    var compressProgressbar: ProgressBar? = null
    /**
     * ConversationMessageIDs already shown. Both AddCustomerConversationMessageResult and
     * ChatMessage return early for an ID found here, so a push delivered twice appears once. The
     * list is cleared in onDestroy.
     */
    var messageIdList: MutableList<String> = ArrayList()
    lateinit var uploadtext: TextView
    lateinit var remindview: FrameLayout
    /**
     * True while the silence countdown runs. Sending text, photos or videos then lists a local
     * warning record instead.
     */
    var isSilence: Boolean = false
    /**
     * Turned on by an incoming type 20 message with a positive Size and off by type 21. While it
     * is on, each confirmed send starts the countdown.
     */
    var isEnableSilenceMode: Boolean = false
    /**
     * Countdown length in seconds, taken from Size of the type 20 message. For example, 30 gives a
     * 30000 ms timer.
     */
    var silenceSecond: Long = 0
    var silenceTimer: CountDownTimer? = null

    /**
     * Binds views, sets up the list and input listeners, then loads the conversation passed in the
     * intent. chatStartInfo must be read before SetData, which dereferences its message list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mContext = this
        // Both flags are set before super.onCreate so they are already in place when the MActivity
        // setup runs.
        isSignalrNotify = true
        isShowTopbar = CSLiveSdk.isShowChatRoomTopbar
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_chatroom)
        // Keeps the display on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        uploadtext = findViewById(R.id.uploadtext)
        remindview = findViewById(R.id.remindview)
        toolbar_title_start = findViewById(R.id.toolbar_title_start)
        toolbar_title_name = findViewById(R.id.toolbar_title_name)
        toolbar = findViewById(R.id.toolbar)
        layoutEmoji = findViewById(R.id.layoutEmoji)
        menuicon = findViewById(R.id.menuicon)
        img_emoji = findViewById(R.id.img_emoji)
        img_volum = findViewById(R.id.img_volum)
        img_photo = findViewById(R.id.img_photo)
        img_video = findViewById(R.id.img_video)
        img_camera = findViewById(R.id.img_camera)
        emoji_gridview = findViewById(R.id.emoji_gridview)
        emojiEditText = findViewById(R.id.emojiEditText)
        chatbox_send = findViewById(R.id.chatbox_send)
        layout_chatbox = findViewById(R.id.layout_chatbox)
        close = findViewById(R.id.close)
        rootView = findViewById(R.id.root_view)
        chatList = findViewById(R.id.reyclerview_message_list)
        close.setOnClickListener{
            showEndChatDialog()
        }
        SetActionBar()
        val manager = LinearLayoutManager(mContext)
        manager.stackFromEnd = false
        manager.orientation = LinearLayoutManager.VERTICAL
        chatList.layoutManager = manager
        // A zero change duration makes item updates triggered by setData apply without the default
        // cross-fade.
        chatList.itemAnimator?.run {
            changeDuration = 0
        }
        mChatListAdapter = ChatRoomAdapter(this, chatList, msgCurrentArrayList)
        chatList.adapter = mChatListAdapter
        // When the list's bottom edge moves up, for example from 1800 to 1100 px as the keyboard
        // opens, the list scrolls to the last item so the newest message stays visible.
        chatList.addOnLayoutChangeListener(View.OnLayoutChangeListener {_, _, _, _, bottom, _, _, _, oldBottom ->
            // bottom < oldBottom is keyboard pull up
            if (bottom < oldBottom) {
                chatList.smoothScrollToPosition(mChatListAdapter.itemCount-1)
            } })
        // Keeps up to 500 off-screen item views bound instead of recycling them.
        chatList.setItemViewCacheSize(500);
        mChatListAdapter.animationEnable = true
        setUpEmojiPopup()
        SoundManager.getInstance().init(mContext)
        SetListener()
        // The parcelable stored under the "ChatStart" key supplies the service name, avatar,
        // conversation ID and history.
        chatStartInfo = this.intent.getParcelableExtra("ChatStart")
        SetData()
        // Stores the time this chat screen was opened, in epoch milliseconds, under
        // LAST_ACCESS_TIME.
        tinydb?.putLong("LAST_ACCESS_TIME", System.currentTimeMillis())
        // Uses the same authority string that openCamera, takeVideo and takeVideoCustom pass to
        // FileProvider, so FileUtils is given that same provider authority.
        FileUtils.AUTHORITY = this.packageName + ".fileprovider"
    }

    /**
     * Resets the list to the history in chatStartInfo. Each message is marked successful and
     * converted with the avatar chosen below. The list is then handed to the adapter and the
     * opening records are appended. Silence flags are cleared for the new conversation.
     */
    private fun SetData() {
        msgCurrentArrayList.clear()
        toolbar_title_start.text = ""
        toolbar_title_name.text = chatStartInfo?.CustomerServiceName
        mChatListAdapter.Avatar = chatStartInfo?.PicturePath
        MActivity.conversationID = chatStartInfo?.ConversationID ?: ""
        val list = chatStartInfo?.ConversationMessageList
        val messageCount:Int = list!!.size
        if (messageCount > 0) {
            for (i in 0 until messageCount) {
                list[i].setIsSuccess(true)
                var lastBE = chatStartInfo?.LastBEAccountPicturePath
                // Uses LastBEAccountPicturePath when it is neither null nor empty; otherwise the
                // record gets PicturePath.
                var avatarUrlLink:String? = if (!lastBE.isNullOrEmpty())chatStartInfo?.LastBEAccountPicturePath else chatStartInfo?.PicturePath
                msgCurrentArrayList.add(azChatRoomRecord().ToRecord(list[i],avatarUrlLink))
            }
        }
        mChatListAdapter.setData(msgCurrentArrayList)
        addStartChatMessage()
        isEnableSilenceMode = false
        isSilence = false
    }

    /**
     * Appends the opening records in a fixed order. First comes the welcome text if welcomeMessage
     * is not blank, then a hint stamped with getDate(), then the VIP welcome for VIP users. The
     * greeting and notification from chatStartInfo follow, each only when not blank. Greeting and
     * notification are listed as left-side type 2 messages from user type "S" with the service
     * avatar.
     */
    private fun addStartChatMessage() {
        if (!welcomeMessage.isBlank()) {
            var record = azChatRoomRecord()
            record.setLayoutType(azChatRoomRecord.VALUE_CHATSTART_INFO)
            record.setWelcomeMessage(welcomeMessage)
            showYourMessageIntoListView(record)
        }
        var record = azChatRoomRecord()
        record.setLayoutType(azChatRoomRecord.VALUE_HINT)
        record.setSendTime(getDate())
        showYourMessageIntoListView(record)
        if (isVIP) {
            var vipRecord = azChatRoomRecord()
            vipRecord.setLayoutType(azChatRoomRecord.VALUE_VIP_WELCOME_MESSAGE)
            showYourMessageIntoListView(vipRecord)
        }
        // A null GreetingMessage is turned into an empty string so isBlank treats it as absent.
        if (!(chatStartInfo?.GreetingMessage?:"").isBlank()) {
            var greetingRecord = azChatRoomRecord()
            greetingRecord.setChatMessage(chatStartInfo?.GreetingMessage)
            greetingRecord.setMessageType(2)
            greetingRecord.setLayoutType(azChatRoomRecord.VALUE_LEFT_RECEIVE_MESSAGE)
            greetingRecord.setUserType("S")
            greetingRecord.setAvatar(chatStartInfo?.PicturePath)
            greetingRecord.setConversationID(conversationID)
            showYourMessageIntoListView(greetingRecord)
        }
        if (!(chatStartInfo?.NotificationMessage?:"").isBlank()) {
            var notificationRecord = azChatRoomRecord()
            notificationRecord.setChatMessage(chatStartInfo?.NotificationMessage)
            notificationRecord.setMessageType(2)
            notificationRecord.setLayoutType(azChatRoomRecord.VALUE_LEFT_RECEIVE_MESSAGE)
            notificationRecord.setUserType("S")
            notificationRecord.setAvatar(chatStartInfo?.PicturePath)
            notificationRecord.setConversationID(conversationID)
            showYourMessageIntoListView(notificationRecord)
        }
    }

    /**
     * VIP users get a black toolbar and the menu icon. Others get the default title colour, with
     * the icon removed from the layout.
     */
    private fun SetActionBar() {
        if (isVIP) {
            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cs_black))
            menuicon.visibility = View.VISIBLE
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cs_chatroom_title_background))
            menuicon.visibility = View.GONE
        }
    }

    /**
     * Returns true only when write-storage access is already granted. Otherwise it starts the
     * request under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Returns true when the camera may be used now. When it returns false a request is in flight,
     * and openCamera is called from onRequestPermissionsResult if the user grants it.
     */
    private fun checkCameraPermission(): Boolean {
        val camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        var allowPermission = camera == PackageManager.PERMISSION_GRANTED
        if (!allowPermission) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION
            )
            return false
        }
        return true
    }

    /**
     * Recording needs both camera and microphone. They are requested together in this order, which
     * onRequestPermissionsResult relies on when it reads grantResults[0] and [1].
     */
    private fun checkVideoPermission(): Boolean {
        val camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        var allowPermission = camera == PackageManager.PERMISSION_GRANTED && audio == PackageManager.PERMISSION_GRANTED
        if (!allowPermission) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                REQUEST_VIDEO_PERMISSION
            )
            return false
        }
        return true
    }

    /**
     * Routes each permission answer by request code. A denied storage request either re-asks with
     * an explanation or, when the system no longer shows the prompt, offers the settings screen;
     * both paths can finish the activity on No. Camera and video grants continue straight into
     * openCamera or takeVideoCustom.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "Permission callback called-------")
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            val perms = HashMap<String, Int>()
            // Initialize the map with the requested permission
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            // Fill with actual results from user
            if (grantResults.isNotEmpty()) {
                // Results overwrite the granted default only for the permissions the system
                // reports, matched by index.
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]
                // Check for the storage permission
                if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d(TAG, "Some permissions are not granted ask again ")
                    //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )) {
                        val message = getString(R.string.cs_please_allow_permission)
                        // Yes repeats the storage request and No closes the chat.
                        showDialogOK(message) { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                DialogInterface.BUTTON_NEGATIVE -> finish()
                            }
                        }
                    } else {
                        val message = getString(R.string.cs_go_setting_open_permission)
                        // Reached when no rationale should be shown, as happens after the user
                        // picks "don't ask again". The settings dialog is created with isFinish
                        // true, so No ends the activity.
                        explain(message,true)
                    }
                }
            }
        } else if (requestCode == REQUEST_WRITE_FILE_PERMISSION) {
            // A denied REQUEST_WRITE_FILE_PERMISSION is requested again at once under the same
            // code.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_FILE_PERMISSION
                )
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openCamera()
            } else {
                // The user is pointed to settings only when the camera prompt can no longer be
                // shown. A plain denial does nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    val message = getString(R.string.cs_go_setting_open_camera_permission)
                    explain(message)
                }
            }
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {
            // Both entries must be granted, camera at index 0 and audio at index 1, matching the
            // order in which checkVideoPermission requests them.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                takeVideoCustom()
            } else {
                // Only the camera rationale decides whether the settings dialog is shown, even
                // when audio was the permission refused.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    val message = getString(R.string.cs_go_setting_open_video_permission)
                    explain(message)
                }
            }
        }
    }

    /**
     * Drops the records that ChatRoomActivityCancelTypingMessageClosure selects and refreshes the
     * adapter. It runs when the agent stops typing and before each new agent message is listed.
     */
    private fun cancelTypingMessage() {
        msgCurrentArrayList.removeAll(ChatRoomActivityCancelTypingMessageClosure)
        mChatListAdapter.setData(msgCurrentArrayList)
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.cs_btn_yes, okListener).setNegativeButton(R.string.cs_btn_no, okListener).create().show()
    }

    /**
     * Yes opens this app's system settings page. No closes the dialog and also finishes the
     * activity when isFinish is true.
     */
    private fun explain(msg: String, isFinish: Boolean = false) {

        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(msg)
                .setPositiveButton(R.string.cs_btn_yes) { paramDialogInterface, paramInt ->
                    startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)))
                }
                .setNegativeButton(R.string.cs_btn_no) { paramDialogInterface, paramInt ->
                    if (isFinish) finish()
                }
        dialog.show()
    }

    /**
     * Fills the emoji grid and appends the tapped emoji's unicode text to the input. The grid
     * position indexes getEmojiData() directly, so the adapter's data must keep that same order.
     */
    private fun setUpEmojiPopup() {
        var adapter:EmojiAdapter  = EmojiAdapter(context = this,data = getEmojiData().toList())
        PrismojiManager.getInstance().verifyInstalled()
        emoji_gridview.adapter = adapter
        emoji_gridview.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
            var emoji = getEmojiData()[i]
            emojiEditText.text?.append(emoji.unicode)
        }
    }

    /**
     * Wires every input control. The storage request runs first. The send button, input box,
     * photo, camera, volume, emoji and video controls then get their handlers; the video handler
     * is set only while upload quota remains.
     */
    private fun SetListener() {
        checkAndRequestPermissions()
        // Any finger lift on the list dismisses the keyboard and the emoji panel. The event then
        // goes to the list's own handler, so scrolling still works.
        chatList.setOnTouchListener(object :View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    hidekeyboard()
                    closeEmoji()
                }
                return v?.onTouchEvent(event) ?: true
            }
        })
        chatbox_send.setOnClickListener {
            // Taps less than 500 ms apart are dropped. For example, taps at t=1000 and t=1300 send
            // once, while a tap at t=1600 is accepted.
            if (lastClickSendTime > 0 && (System.currentTimeMillis() - lastClickSendTime < 500)) {
                logger.debug("send button fast click")
                return@setOnClickListener
            }
            lastClickSendTime = System.currentTimeMillis()
            var message = emojiEditText.text.toString()
            Log.v(TAG,"message=${message}")
            // Emptiness is judged after removing line breaks and trimming, so input of only
            // newlines and spaces counts as empty and just clears the box.
            val trimmedMessage = message.replace("\n","").trim()
            if (message == "" || trimmedMessage.isEmpty()) {
                emojiEditText.setText(Editable.Factory.getInstance().newEditable(""))
            } else {
                emojiEditText.setText(Editable.Factory.getInstance().newEditable(""))
                // Line breaks are sent as the `br` token, so "hi\nthere" becomes "hi`br`there".
                message = message.replace("\n","`br`")
                // Text goes out as message type 2 with no file fields. No list entry is added
                // here; the right-side record is built in AddCustomerConversationMessageResult
                // when the server's result returns.
                var response = AddCustomerConversationMessage(chatStartInfo?.CustomerServiceToken,message,2,conversationID,null,null,null,null,false)
                var responseID = UUID.randomUUID().toString()
                if (!isInternetAvailable(mContext)) {
                    showNetworkMessage()
                } else {
                    // During silence the text is discarded and only the local warning record from
                    // addSilenceMsg is listed.
                    if (isSilence) {
                        addSilenceMsg()
                    } else {
                        SConnection?.invokeMultiTunnel(MethodList.AddCustomerConversationMessage,response,responseID)
                    }
                }
            }
            hidekeyboard()
            closeEmoji()
        }
        emojiEditText.setOnTouchListener(object :View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    closeEmoji()
                }
                return v?.onTouchEvent(event) ?: true
            }
        })
        emojiEditText.addTextChangedListener(object : TextWatcher {
            // One Timer is kept per watcher so each edit can cancel the task queued by the
            // previous edit.
            private var timer = Timer()
            private val delay: Long = 1000

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                Log.v(TAG, "p0=$p0")
                // Cancels the task queued by the last change and queues a new one 1000 ms out. A
                // burst of typing therefore runs ChatRoomActivitySetListener4AfterTextChanged1
                // once, one second after the last change, on the Timer's own thread rather than
                // the main thread.
                timer.cancel()
                timer = Timer()
                timer.schedule(ChatRoomActivitySetListener4AfterTextChanged1(this@ChatRoomActivity,p0), delay)
            }
        })
        // Opens the document picker for one local image. The result returns to onActivityResult
        // under SelectPhoto.
        img_photo.setOnClickListener {
            closeEmoji()
            try {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "image/*"
                startActivityForResult(intent, SelectPhoto)
            } catch (e: Exception) {
                e.printStackTrace()
                SLog.e("pickPhoto failed: " + Log.getStackTraceString(e))
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(intent, SelectPhoto)
            }
        }
        img_camera.setOnClickListener {
            closeEmoji()
            // The camera opens at once only when permission is already held; otherwise it opens
            // from onRequestPermissionsResult.
            var hasPermission = checkCameraPermission()
            if (hasPermission) {
                openCamera()
            }
        }
        img_volum.setOnClickListener {
            // Only the icon and isMute change here. Each sound call checks isMute at the moment it
            // would play.
            isMute = !isMute
            if (isMute) img_volum.setImageResource(R.drawable.cs_tool_icon_soundoff) else img_volum.setImageResource(R.drawable.cs_tool_icon_soundon)
        }
        // Opening the emoji panel hides the keyboard; tapping the icon again closes the panel.
        img_emoji.setOnClickListener {
            if (layoutEmoji.visibility == View.GONE) {
                layoutEmoji.visibility = View.VISIBLE
                hidekeyboard()
            } else {
                closeEmoji()
            }
        }
        // The button is shown and given a click handler only while quota remains. With a limit of
        // 3 and a count of 1 the difference is 2, so it appears; at a count of 3 the view is left
        // untouched and gets no handler.
        if ((MActivity.uploadVideoLimit - MActivity.uploadCount) > 0) {
            img_video.visibility = View.VISIBLE
            img_video.setOnClickListener {
                closeEmoji()
                showUploadVideoDialog()
            }
        }
    }

    /**
     * Does nothing when the panel is already hidden.
     */
    fun closeEmoji() {
        if (layoutEmoji.visibility == View.VISIBLE)
            layoutEmoji.visibility = View.GONE
    }

    /**
     * Creates the target name under the app's external Picture/temp folder, stamped to the second,
     * and asks the camera app to write there. onActivityResult reads the photo from
     * captureFilePath, not from the result intent.
     */
    fun openCamera() {
        val imagePath = File(getExternalFilesDir("Picture"), "temp")
        if (!imagePath.exists()) {
            imagePath.mkdirs()
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val tempFile = File(imagePath, "captureTemp_${timeStamp}.jpg")
        captureFilePath = tempFile.absolutePath
        var uri = tempFile.toUri()
        // From Android N a plain file URI cannot be put in an intent for another app, so a
        // FileProvider content URI is used, with read access granted alongside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, this.packageName + ".fileprovider", tempFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, TakePhoto)
    }

    /**
     * Same picker flow as for photos but for video; the answer arrives under REQUEST_SELECT_VIDEO.
     */
    private fun pickVideo() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "video/*"
            startActivityForResult(intent, REQUEST_SELECT_VIDEO)
        } catch (e: Exception) {
            e.printStackTrace()
            SLog.e("pickVideo failed: " + Log.getStackTraceString(e))
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "video/*"
            startActivityForResult(intent, REQUEST_SELECT_VIDEO)
        }
    }

    /**
     * Launches the system video recorder into a timestamped file under video/temp. videoFileUri
     * keeps the target because the REQUEST_CAPTURE_VIDEO result is processed from it.
     */
    private fun takeVideo() {
        val videoPath = File(getExternalFilesDir("video"), "temp")
        if (!videoPath.exists()) {
            videoPath.mkdirs()
        }
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val tempFile = File(videoPath, "videoTemp_${timeStamp}.mp4")
        var uri = tempFile.toUri()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, this.packageName + ".fileprovider", tempFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        videoFileUri = uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO)
    }

    /**
     * Records with the in-app RecordActivity instead of the system camera. RecordActivity receives
     * the plain absolute path under "filepath", while videoFileUri keeps the URI that processVideo
     * later reads. Both recording paths return as REQUEST_CAPTURE_VIDEO.
     */
    private fun takeVideoCustom() {
        val videoPath = File(getExternalFilesDir("video"), "temp")
        if (!videoPath.exists()) {
            videoPath.mkdirs()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val tempFile = File(videoPath, "videoTemp_${timeStamp}.mp4")
        var uri = tempFile.toUri()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, this.packageName + ".fileprovider", tempFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        videoFileUri = uri
        var intent = Intent(this,RecordActivity::class.java).putExtra("filepath",tempFile.absolutePath)

        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO)
    }

    /**
     * Copies picked content into Picture/temp and returns the copy. It returns null for a null
     * URI, a name resolving outside the folder, or a missing stream. When the query returns a row,
     * the provider's display name replaces the default timestamped name.
     */
    fun copyUriToTempDir(uri: Uri?): File? {
        if (uri == null) return null
        val folder = File(getExternalFilesDir("Picture"),"temp")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val contentResolver = contentResolver
        var fileName: String? = "uploadTemp_${SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())}.jpg"
        // If the query returns a row, DISPLAY_NAME replaces the uploadTemp_ default; if the result
        // is empty, the default remains.
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor == null) {
            fileName = null
        } else if (cursor.moveToFirst()) {
            val displayNameColumnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            fileName = cursor.getString(displayNameColumnIndex)
        }
        val desFile = File(folder, fileName)
        // The display name comes from the content provider, so a name such as "../x.jpg" that
        // resolves outside the folder is refused.
        if (!isInsideDir(folder, desFile)) return null
        Log.v(TAG,"copy file path=${desFile.absolutePath}")
        val inputStream = contentResolver.openInputStream(uri)
        inputStream?.let {
            desFile.copyInputStreamToFile(it)
            return desFile
        } ?: return null
    }

    /**
     * Compares canonical paths, which resolve ".." and links. A separator is appended to the base
     * so a sibling such as /data/temp2/a.jpg is not taken as inside /data/temp. The base path
     * itself also counts as inside.
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Writes the whole stream into this file, replacing any earlier content. The use block closes
     * the output, but the input stream stays with the caller.
     */
    @Throws(FileNotFoundException::class)
    fun File.copyInputStreamToFile(inputStream: InputStream) {
        this.outputStream().use { inputStream.copyTo(it) }
    }

    /**
     * Copies the content behind uri into desFile. Nothing happens when the resolver returns no
     * stream.
     */
    fun copyUriToFile(uri: Uri, desFile: File) {
        val inputStream = contentResolver.openInputStream(uri)
        inputStream?.let {
            desFile.copyInputStreamToFile(it)
        }
    }

    /**
     * Resolves a real file path for an image URI by its source. Media documents are looked up by
     * numeric ID and download documents through the public downloads URI. Other content URIs are
     * queried directly and file URIs give their own path. Any other document authority gives null.
     */
    fun getImagePathFromUri(uri: Uri?): String? {
        if(uri==null) return null
        var path:String? = null
        if(DocumentsContract.isDocumentUri(applicationContext,uri)){
            val docId = DocumentsContract.getDocumentId(uri)
            if("com.android.providers.media.documents" == uri.authority) {
                // For example, a document ID of "image:42" yields "42", which gives the selection
                // "_id=42".
                val id = docId.split(":").toTypedArray()[1] //解析出數字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection)
            } else if("com.android.providers.downloads.documents" == uri.authority) {
                // The download document ID is parsed as a number and appended; for example, 15 is
                // added to the end of the public downloads URI.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),java.lang.Long.valueOf(docId))
                path = getImagePath(contentUri,null)
            }
        } else if("content".equals(uri.scheme, ignoreCase = true)) { //如果是content類型的Uri
            path =  getImagePath(uri,null)
        } else if ("file".equals(uri.scheme,ignoreCase = true)) { //如果是file類型的Uri，直接獲取圖片路徑即可
            path = uri.path
        }
        return path
    }
    /**
     * Reads the DATA column from the first row matching the selection, or returns null when no row
     * matches.
     */
    private fun getImagePath(aUri:Uri, aSelection:String?):String? {
        var path:String? = null
        //通過Uri和selection來獲取真實的圖片路徑
        val cursor = applicationContext.contentResolver.query(aUri,null,aSelection,null,null)!!
        if(cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        }
        cursor.close()
        return path
    }

    /**
     * Handles picked or captured media. Videos from either source go to processVideo. A photo is
     * loaded as a File and rejected unless it is png, jpg or jpeg and at most 8000 KB. It is
     * blocked during silence; otherwise it is listed as a loading placeholder and uploaded.
     * Results other than RESULT_OK do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.v(TAG, "onActivityResult")
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_VIDEO || requestCode == REQUEST_CAPTURE_VIDEO) {
                if (requestCode == REQUEST_CAPTURE_VIDEO) {
                    processVideo(videoFileUri)
                } else if (data != null && data.data != null){
                    processVideo(data.data)
                }
            } else {
                // A photo pick with no result intent has nothing to read, so handling ends here.
                val nullUri = (data == null && requestCode == SelectPhoto)
                if (nullUri) return
                var file: File?
                if (requestCode == SelectPhoto) {
                    Log.v(TAG,"data=${data}")
                    Log.v(TAG,"data.data=${data?.data.toString()}")
                    // From Android Q the content is copied into app storage. On earlier versions
                    // FileUtils resolves a filesystem path that is read directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        file = copyUriToTempDir(data?.data)
                    } else {
                        val path = FileUtils.getPath(this, data?.data)
                        Log.v(TAG,"path=$path")
                        file = File(path!!)
                    }
                    Log.v(TAG,"file size="+(file?.let{it.length() / 1024}.toString()))
                } else if (requestCode == TakePhoto && captureFilePath != null) {
                    file = File(captureFilePath!!)
                    Log.v(TAG,"file size="+file.length() / 1024)
                } else {
                    file = null
                }
                if (file != null && file.length() > 0) {
                    // The type check uses only the file extension, case-insensitively. "IMG.JPG"
                    // passes, while "photo.heic" produces a failed-upload record.
                    if ((file.extension.lowercase() != "png") && (file.extension.lowercase() != "jpg") && (file.extension.lowercase() != "jpeg")) {
                        var record = azChatRoomRecord()
                        record.setIsSuccess(false)
                        record.setDownloading(false)
                        record.setMessageType(4)
                        record.setUserType("A")
                        record.setLayoutType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE)
                        record.setChatMessage(getString(R.string.cs_upload_error))
                        showYourMessageIntoListView(record)
                    } else if ((file.length() / 1024) > 8000) {
                        var record = azChatRoomRecord()
                        record.setIsSuccess(false)
                        record.setDownloading(false)
                        record.setMessageType(4)
                        record.setUserType("A")
                        record.setLayoutType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE)
                        record.setChatMessage(getString(R.string.cs_upload_over_limit))
                        showYourMessageIntoListView(record)
                    } else {
                        if (!isInternetAvailable(mContext)) {
                            showNetworkMessage()
                        } else {
                            if (isSilence) {
                                addSilenceMsg()
                                return
                            }
                            // The random responseID ties the placeholder to the upload and to the
                            // later send result that clears it.
                            var responseID = UUID.randomUUID().toString()
                            var record = azChatRoomRecord()
                            record.setDownloading(true)
                            record.setMessageType(4)
                            record.setUserType("A")
                            record.setLayoutType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE)
                            record.setResponseID(responseID)
                            showYourMessageIntoListView(record)
                            UploadPhoto(responseID,file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs uploadPhotoInBackground off the main thread; nothing here waits for it.
     */
    private fun UploadPhoto(responseID: String, file: File) {
        GlobalScope.launch(Dispatchers.Default) {
            uploadPhotoInBackground(file, responseID)
        }
    }

    /**
     * Posts the file as multipart field "file" to apiDomain plus the cs_api_VideoUpload path, then
     * hands the outcome to uploadVideoResult on the main thread. HTTP 200 counts as success and
     * raises uploadCount unless this responseID was started as an additional video. An exception
     * before the status check leaves uploadResult false. A parse failure after a 200 keeps it true
     * with a null response.
     */
    private fun UploadVideo(responseID: String, file: File) {
        GlobalScope.launch(Dispatchers.Default) {
            var uploadResponse: UploadResponse? = null
            var uploadResult = false
            var fileLength: Long = 0
            var isAdditional = additionalVideoIds.contains(responseID)
            try {
                fileLength = file.length()
                Log.i(TAG, "file size :$fileLength")
                val MEDIA_TYPE = "video/*".toMediaTypeOrNull()
                                // Connect, write and read may each take up to 120 s before the
                                // call fails.
                                val client: OkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120,TimeUnit.SECONDS)
                    .readTimeout(120,TimeUnit.SECONDS)
                    .build()
                val UPLOAD_URL = apiDomain + getString(R.string.cs_api_VideoUpload)
                val requestBody: RequestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, RequestBody.create(MEDIA_TYPE, file))
                    .build()
                val request: Request = Request.Builder().url(UPLOAD_URL).method("POST",requestBody).build()
                val response = client.newCall(request).execute()
                var resStr = response.body!!.string()
                Log.v(TAG,"UploadVideo responseStr=${resStr}")
                // Only status 200 marks success. The body is still parsed afterwards, whatever the
                // code.
                if (response.code == 200) {
                    uploadResult = true
                    if (!isAdditional) {
                        uploadCount = uploadCount+ 1
                    }
                } else {
                    SLog.e("UploadVideo failed: code=${response.code}, responseStr=$resStr, fileLength=$fileLength, apiDomain=$apiDomain")
                }
                uploadResponse = Gson().fromJson(resStr, UploadResponse::class.java)
                Log.v(TAG, "UploadVideo FileName="+uploadResponse!!.data?.fileName)
                Log.v(TAG, "UploadVideo FilePath="+uploadResponse.data?.filePath)
            } catch (e: Exception) {
                e.printStackTrace()
                SLog.e("UploadVideo failed: fileLength=$fileLength, apiDomain=$apiDomain, exception=${Log.getStackTraceString(e)}")
            }
            // The Ref wrappers carry the values captured here into uploadVideoResult, which runs
            // on the main thread.
            withContext(Dispatchers.Main){
                uploadVideoResult(Ref.BooleanRef().apply { element = uploadResult }, responseID, file, Ref.ObjectRef<UploadResponse?>().apply { element = uploadResponse }, Ref.BooleanRef().apply { element = isAdditional })
            }
        }
    }

    /**
     * Checks the video's size, shows the compress dialog, then copies or compresses the video into
     * a fresh temp file off the main thread before listing and uploading it. The adapter's
     * isUploadVideoCanClick is cleared meanwhile. ChatMessage sets it again when a type 18 message
     * arrives, and addUploadVideoMsg sets it during silence.
     */
    fun processVideo(uri: Uri?) {
        if (uri == null)
            return
        var debugMessage:String = ""
        var path = FileUtils.getPath(this@ChatRoomActivity,uri)
        var fileSize = FileUtils.getSizeFromUri(mContext,uri)
        var sizeStr = getFileSize(fileSize)
        Log.d(TAG, "Original path: $path, size: $sizeStr")
        debugMessage += "Original path: $path, size: $sizeStr, "
        // Sizes are counted in whole MiB, so 101 MiB is refused, while 100.9 MiB becomes 100 and
        // passes. A non-positive size skips this check.
        if (fileSize > 0 && (fileSize/(1024*1024)) > 100) {
            showOverLimitDialog()
            return
        }
        showCompressDialog()
        mChatListAdapter.isUploadVideoCanClick = false
        var responseID = UUID.randomUUID().toString()
        GlobalScope.launch() {
            var desFile = getTempVideoFile()
            path = desFile.absolutePath
            debugMessage += "desFile path: $path, "
            // Under 3 MiB the file is copied unchanged: 3,145,727 bytes gives 2, while from
            // 3,145,728 bytes the file is compressed. A non-positive size also takes the
            // compression path.
            if (fileSize > 0 && (fileSize/(1024*1024)) < 3) {
                copyUriToFile(uri,desFile)
                Log.d(TAG, "copy direct upload")
                sizeStr = getFileSize(desFile.length())
                debugMessage += "size: $sizeStr, "
                SLog.i("videoUpload： "+debugMessage)
                // After the switch to Main, runOnUiThread runs its block at once. If the chat box
                // was hidden, it is shown with the send button disabled and the list is scrolled
                // to the new last item.
                withContext(Dispatchers.Main) {
                    if (!isFinishing) {
                        var flag = false
                        runOnUiThread {
                            if (!layout_chatbox.isVisible) {
                                chatbox_send.isClickable = false
                                layout_chatbox.visibility = View.VISIBLE
                                toolbar_title_name.text = chatStartInfo?.CustomerServiceName
                                flag = true
                            }
                            addUploadVideoMsg(responseID,desFile)
                            if (flag)
                                chatList.scrollToPosition(msgCurrentArrayList.size - 1)
                        }
                    }
                }
            } else {
                // Compression writes to desFile at HIGH quality.
                // ChatRoomActivityProcessVideoClosure1x1x1x2 is the listener passed to
                // VideoCompressor and is given desFile, the debug text, responseID and the source
                // URI.
                VideoCompressor.start(
                    applicationContext,
                    uri,
                    null,
                    desFile.path,
                    null,
                    ChatRoomActivityProcessVideoClosure1x1x1x2(this@ChatRoomActivity, AtomicReference<Long?>(), desFile, AtomicReference<String?>(debugMessage), responseID, uri),
                    Configuration(
                        VideoQuality.HIGH,
                        null,
                        true,
                    )
                )
            }
        }
    }

    /**
     * Final gate before a video upload. Over 50 MiB after copying or compression, the limit dialog
     * is shown. During silence the warning is listed and the video button is re-enabled. Otherwise
     * a type 19 placeholder is listed and UploadVideo starts.
     */
    fun addUploadVideoMsg(responseID: String, file:File) {
        if ((file.length() / (1024 * 1024)) > 50) {
            showOverLimitDialog()
        } else {
            if (isSilence) {
                addSilenceMsg()
                mChatListAdapter.isUploadVideoCanClick = true
            } else {
                var record = azChatRoomRecord()
                record.setDownloading(true)
                record.setMessageType(19)
                record.setUserType("A")
                record.setLayoutType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE)
                record.setResponseID(responseID)
                showYourMessageIntoListView(record)
                // The ID is recorded before UploadVideo runs because UploadVideo reads
                // additionalVideoIds at launch to decide whether uploadCount grows.
                if (isAdditionalVideoClick)
                    additionalVideoIds.add(responseID)
                UploadVideo(responseID,file)
            }
        }
    }

    /**
     * Returns an empty .mp4 in video/temp named with the current epoch milliseconds. A failed
     * createNewFile is only printed, and the File is still returned.
     */
    private fun getTempVideoFile():File {
        var folder = File(getExternalFilesDir("video"),"temp")

        if (!folder.exists()) {
            folder.mkdirs()
        }

        var videoFileName = System.currentTimeMillis().toString() + ".mp4"
        Log.d(TAG, "temp videoFileName-$videoFileName")
        var desFile = File(folder, videoFileName)
        try {
            desFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return desFile
    }

    /**
     * Saves a bitmap as JPEG at quality 100 under the app's private "Images" directory with a
     * random UUID name. The returned Uri is built from the bare absolute path, so it has no
     * scheme.
     */
    private fun bitmapToFile(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images",Context.MODE_PRIVATE)
        file = File(file,"${UUID.randomUUID()}.jpg")

        try{
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream.flush()
            stream.close()
        }catch (e: IOException){
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }

    /**
     * Sends the message for an uploaded file, then moves the local file to a place the adapter can
     * find by responseID. The destination is Picture/filePath for type 4 and the external files
     * root plus filePath otherwise. Offline, only the network notice is listed, and nothing is
     * sent or moved.
     */
    fun SendPhotoMessage(responseID: String, file:File,fileName: String?,filePath: String?,messageType: Int = 4,isAdditionalVideo: Boolean = false) {
        // The message text is a plain concatenation: "media/" and "a.jpg" give "media/a.jpg", with
        // no separator added.
        var message: String = filePath + fileName
        var response = AddCustomerConversationMessage(chatStartInfo?.CustomerServiceToken,message,messageType,conversationID,fileName,file.extension,file.length().toString(),filePath,isAdditionalVideo)
        if (!isInternetAvailable(mContext)) {
            showNetworkMessage()
        } else {
            SConnection?.invokeMultiTunnel(MethodList.AddCustomerConversationMessage,response,responseID)
            Log.i(TAG,"upload file path=${file.absolutePath} ,responseID=$responseID")
            // The map first points at the temp file, so the send result can still find it if the
            // move below fails.
            MActivity.uploadFilePathMap.put(responseID,file.absolutePath)
            try {
                val absPath = mContext.getExternalFilesDir(null)?.absolutePath
                var desPath: String? = absPath
                if (messageType == 4) {
                    desPath = mContext.getExternalFilesDir("Picture")?.absolutePath
                }
                var folder = File(desPath + File.separator + filePath)
                var desFile = File(folder, fileName)
                // If filePath and fileName resolve outside desPath, the IOException is caught
                // below. The temp file then stays in place and the map keeps its first path.
                if (!isInsideDir(File(desPath.toString()), desFile)) {
                    throw IOException("Invalid destination path: filePath=$filePath, fileName=$fileName")
                }
                Log.i(TAG,"destFile path=${desFile.absolutePath}")
                if (!folder.exists()) folder.mkdirs()
                // Overwrites any existing copy, deletes the source and repoints the map to the new
                // location.
                file.copyTo(desFile, true)
                file.delete()
                MActivity.uploadFilePathMap.put(responseID,desFile.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
                SLog.e("copyFile failed: "+Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Shows a left-side typing record when the agent starts typing and removes it when they stop.
     * The new record is appended only if the last entry is not equal to it by azChatRoomRecord
     * equality, so repeated typing pushes do not stack. The list scrolls only when it was already
     * at the bottom.
     */
    override fun UpdateTypeingState(returnObj: ReturnObj) {
        super.UpdateTypeingState(returnObj)
        val gson: Gson = this.gson
        val response: UpdateTypeingStateResponse = gson.fromJson(
            gson.toJson(returnObj.p1),
            UpdateTypeingStateResponse::class.java
        )
        var record = azChatRoomRecord()
        if (response.IsTypeing) {
            record.setLayoutType(azChatRoomRecord.VALUE_LEFT_RECEIVE_MESSAGE)
            record.setChatMessage(getString(R.string.cs_typing))
            record.setTypingMessage(true)
            record.setMessageStyle("#000")
            if (msgCurrentArrayList[msgCurrentArrayList.size - 1] != record) {
                showYourMessageIntoListView(record, !chatList.canScrollVertically(1))
            }
        } else {
            cancelTypingMessage()
        }
    }

    /**
     * Sends the draft text with the client token, service token and conversation ID under a fresh
     * responseID.
     */
    fun SendTypingMessage(tempmessage: String) {
        var responseID = UUID.randomUUID().toString()
        SConnection?.invokeMultiTunnel(MethodList.SendTypeingText,token,chatStartInfo?.CustomerServiceToken,conversationID,tempmessage,responseID)
    }

    /**
     * Adds the VIP logo menu only for VIP users; returning true keeps the menu shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        if (MActivity.isVIP) {
            menuInflater.inflate(R.menu.cs_viplogo, menu)
        }
        return true
    }

    /**
     * Back never closes the screen directly; it asks through the end-chat dialog, whose confirm
     * calls finish.
     */
    override fun onBackPressed() {
        showEndChatDialog()
    }

    /**
     * The back key is consumed here and opens the same dialog; other keys get the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showEndChatDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Tells the server the conversation is over, stops the connection, releases sounds and pending
     * downloads, and deletes temp files. The end message is invoked before stopConnect, while the
     * connection is still up.
     */
    override fun onDestroy() {
        super.onDestroy()
        messageIdList.clear()
        var response = ClientEndConversation()
        response.ClientToken = token
        response.CustomerServiceToken = chatStartInfo?.CustomerServiceToken
        response.ConversationID = chatStartInfo?.ConversationID
        var responseID = UUID.randomUUID().toString()
        SConnection?.invokeMultiTunnel(MethodList.ClientEndConversation,response,responseID)
        stopConnect()
        SoundManager.instance.release()
        mChatListAdapter.downloadList.clear()
        spotsdialog.dismiss()
        clearTempFile()
    }

    /**
     * Handles the server's echo of the user's own send. Only successful "A" results with result
     * code 0 are used, and each ID only once. Photo and video results clear their placeholders and
     * flag the related records; a type 17 result flags type 16 records. The confirmed record is
     * then listed on the right, and the silence countdown starts when enabled.
     */
    override fun AddCustomerConversationMessageResult(returnObj: ReturnObj) {
        super.AddCustomerConversationMessageResult(returnObj)
        Log.v(TAG, "AddCustomerConversationMessageResult")
        val gson: Gson = this.gson
        val response: ChatMessageResponse = gson.fromJson(
            gson.toJson(returnObj.p1),
            ChatMessageResponse::class.java
        )
        if (response.getResultCode() == 0 && response.UserType == "A" && response.IsSuccess) {
            // A repeated result is dropped before any sound plays or the list changes.
            if (messageIdList.contains(response.ConversationMessageID)) {
                logger.debug("訊息重複, ConversationMessageID:${response.ConversationMessageID}")
                return
            } else {
                messageIdList.add(response.ConversationMessageID!!)
            }
            if (!this.isMute)
                SoundManager.getInstance().playSendSound(mContext)
            var record = azChatRoomRecord()
            if (response.IsSuccess && (response.MessageType == 4 || response.MessageType == 19)){
                // Placeholders selected by the predicate built from this response are removed
                // before the confirmed record is added, so the loading entry and the final entry
                // are not both listed.
                msgCurrentArrayList.removeAll(ChatRoomActivityAddCustomerConversationMessageResult1(response))
                if (response.MessageType == 19) {
                    msgCurrentArrayList.forEach {
                        if (it.getMessageType() == 18) {
                            it.setSubmit(true)
                        }
                    }
                    // Once the server's count reaches the limit, for example 3 of 3, the video
                    // button is hidden.
                    if (response.IPVideoCount >= MActivity.uploadVideoLimit) {
                        img_video.visibility = View.GONE
                    }
                }
                mChatListAdapter.setData(msgCurrentArrayList)
                showRemind(response.MessageType)
                // The local path saved in SendPhotoMessage under the same responseID lets the
                // confirmed record point at the local file.
                val path = MActivity.uploadFilePathMap[returnObj.responseID]
                if (!path.isNullOrEmpty()) record.setLocalFilePath(path)
            } else if (response.IsSuccess && response.MessageType == 17) {
                msgCurrentArrayList.forEach {
                    if (it.getMessageType() == 16) {
                        it.setSubmit(true)
                    }
                }
            }
            record.setLayoutType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE)
            record.setFromToken(response.FromToken)
            record.setToToken(response.ToToken)
            record.setConversationID(response.ConversationID)
            record.setChatMessage(response.ChatMessage)
            record.setMessageType(response.MessageType)
            record.setSendTime(response.SendTime)
            record.setFileName(response.FileName)
            record.setExtension(response.Extension)
            record.setSize(response.Size)
            record.setPosition(response.Position)
            record.setIsPauseChat(response.IsPauseChat)
            record.setMessageStyle(response.MessageStyle)
            record.setIsAssess(response.IsAssess)
            record.setUserType(response.UserType)
            record.setConversationMessageID(response.ConversationMessageID)
            record.setRevoke(response.Revoke)
            record.setUndoRevoke(response.UndoRevoke)
            record.setTunnel(response.Tunnel)
            record.setSpeakerName(response.SpeakerName)
            record.IsSuccess = response.IsSuccess
            record.Message = response.Message
            record.ResultCode = response.ResultCode
            record.ResponseID = response.ResponseID
            showYourMessageIntoListView(record)
            // Each confirmed send restarts the countdown; with silenceSecond set to 10, sending is
            // blocked for the next 10 s.
            if (isEnableSilenceMode) startSilenceTimer()
        }
    }

    /**
     * Marks every record whose ConversationMessageID matches the pushed ID as revoked, clears its
     * undo flag, then refreshes.
     */
    override fun RevokeMessage(returnObj: ReturnObj) {
        super.RevokeMessage(returnObj)
        val conversationMsgID = returnObj.p1 as String
        msgCurrentArrayList.forEach {
            if (it.getConversationMessageID()!! == conversationMsgID) {
                it.setRevoke(true)
                it.setUndoRevoke(false)
            }
        }
        mChatListAdapter.setData(msgCurrentArrayList)
    }

    /**
     * Reverses RevokeMessage for the pushed ID by clearing the revoked flag and setting the undo
     * flag.
     */
    override fun UndoRevokeMessage(returnObj: ReturnObj) {
        super.UndoRevokeMessage(returnObj)
        val conversationMsgID = returnObj.p1 as String
        msgCurrentArrayList.forEach {
            if (it.getConversationMessageID()!! == conversationMsgID) {
                it.setRevoke(false)
                it.setUndoRevoke(true)
            }
        }
        mChatListAdapter.setData(msgCurrentArrayList)
    }

    /**
     * Shows the upload-success banner for 2000 ms. Type 19 uses the video text; any other type
     * uses the picture text.
     */
    fun showRemind(messageType: Int = 4) {
        if (messageType == 19) {
            uploadtext.text = getString(R.string.cs_video_upload_success)
        } else {
            uploadtext.text = getString(R.string.cs_picture_upload_success)
        }
        remindview.visibility = View.VISIBLE
        Handler().postDelayed({
            remindview.visibility = View.GONE
        }, 2000)
    }

    /**
     * Appends the record and refreshes on the main thread, by default scrolling smoothly to the
     * new last item. The append happens inside runOnUiThread, so a call from a background thread
     * adds the record only when the posted block runs.
     */
    private fun showYourMessageIntoListView(record: azChatRoomRecord, isScrollToBottom: Boolean = true) {
        Log.v(TAG, "showYourMessageIntoListView")
        Log.v(TAG, "showYourMessageIntoListView message "+record.getChatMessage())
        if (mChatListAdapter == null) {
            mChatListAdapter = ChatRoomAdapter(mContext, chatList, AddCurrentDataToArrayList(record))
            chatList.adapter = mChatListAdapter
        } else {
            runOnUiThread{
                mChatListAdapter.setData(AddCurrentDataToArrayList(record))
                if (isScrollToBottom)
                    chatList.smoothScrollToPosition(msgCurrentArrayList.size-1)
            }
        }
    }

    /**
     * Handles a started or restarted chat. It replaces chatStartInfo, removes the entries selected
     * by the two ChatStart predicates and by clearInfoMessage, and re-adds the opening records. It
     * then hides the progress dialog and reopens the input with send enabled.
     */
    override fun ChatStart(returnObj: ReturnObj) {
        super.ChatStart(returnObj)
        val gson: Gson = this.gson
        chatStartInfo = gson.fromJson(
            gson.toJson(returnObj.p1),
            ChatStartInfo::class.java
        )

        msgCurrentArrayList.removeAll(ChatRoomActivityChatStart1)
        msgCurrentArrayList.removeAll(ChatRoomActivityChatStart2)
        mChatListAdapter.Avatar = chatStartInfo?.PicturePath
        mChatListAdapter.setData(msgCurrentArrayList)
        clearInfoMessage()
        addStartChatMessage()
        spotsdialog.dismiss()
        chatbox_send.isClickable = true
        layout_chatbox.visibility = View.VISIBLE
        toolbar_title_name.text = chatStartInfo?.CustomerServiceName
        isEnableSilenceMode = false
        isSilence = false
    }

    /**
     * Handles messages pushed by the server. Agent messages (user type "S") are deduplicated and
     * may switch silence mode on or off without being listed. Otherwise they replace the typing
     * record and are listed on the left with type-specific setup. Type 1 messages with no user
     * type become system lines.
     */
    override fun ChatMessage(returnObj: ReturnObj) {
        super.ChatMessage(returnObj)
        Log.v(TAG, "ChatMessage")
        val gson: Gson = this.gson
        val response: ChatMessageResponse = gson.fromJson(
            gson.toJson(returnObj.p1),
            ChatMessageResponse::class.java
        )
        Log.v(TAG, "ChatMessage =" + response.ChatMessage)
        Log.v(TAG, "ChatMessageResultCode =" + response.ResultCode)
        if (response.UserType == "S") {
            if (messageIdList.contains(response.ConversationMessageID)) {
                logger.debug("訊息重複, ConversationMessageID:${response.ConversationMessageID}")
                return
            } else {
                messageIdList.add(response.ConversationMessageID!!)
            }
            // Size carries the silence length in seconds and is parsed as a number; "30" enables a
            // 30 s countdown after each send. The message itself is not listed.
            if (response.MessageType == 20 && response.Size.toLong() > 0L) {
                isEnableSilenceMode = true
                silenceSecond = response.Size.toLong()
                logger.debug("開啟發言限制")
                return
            }
            // Type 21 ends silence mode and stops any countdown that is running.
            if (response.MessageType == 21) {
                isEnableSilenceMode = false
                silenceSecond = 0
                stopSilenceTimer()
                logger.debug("取消發言限制")
                return
            }
            cancelTypingMessage()
            if (!this.isMute)
                SoundManager.getInstance().playReceiveSound(mContext)
            var record = azChatRoomRecord()
            record.setLayoutType(azChatRoomRecord.VALUE_LEFT_RECEIVE_MESSAGE)
            record.setFromToken(response.FromToken)
            record.setToToken(response.ToToken)
            record.setConversationID(response.ConversationID)
            record.setChatMessage(response.ChatMessage)
            record.setMessageType(response.MessageType)
            record.setSendTime(response.SendTime)
            record.setFileName(response.FileName)
            record.setExtension(response.Extension)
            record.setSize(response.Size)
            record.setPosition(response.Position)
            record.setIsPauseChat(response.IsPauseChat)
            record.setMessageStyle(response.MessageStyle)
            record.setIsAssess(response.IsAssess)
            record.setUserType(response.UserType)
            record.setConversationMessageID(response.ConversationMessageID)
            record.setRevoke(response.Revoke)
            record.setUndoRevoke(response.UndoRevoke)
            record.setTunnel(response.Tunnel)
            record.setSpeakerName(response.SpeakerName)
            record.setQuoteConversationMessageID(response.QuoteConversationMessageID)
            record.setQuoteConversationID(response.QuoteConversationID)
            record.setQuoteMessage(response.QuoteMessage)
            record.IsSuccess = response.IsSuccess
            record.Message = response.Message
            record.ResultCode = response.ResultCode
            record.ResponseID = response.ResponseID
            record.setAvatar(chatStartInfo?.PicturePath)
            // Type 4 records start in the downloading state. Type 3 records get a link with an
            // empty click handler. Type 18 re-enables the adapter's video upload click.
            if (response.MessageType == 4) {
                record.setDownloading(true)
            } else if (response.MessageType == 3) {
                val transferText = getString(R.string.cs_receive_attachment)
                record.setLinks(arrayOf(Pair(transferText, View.OnClickListener { })))
            } else if (response.MessageType == 18) {
                mChatListAdapter.isUploadVideoCanClick = true
            }
            showYourMessageIntoListView(record)
            // A type 1 agent message also adds a system line whose text is translated by
            // transferMessage.
            if (response.MessageType == 1) {
                var record = azChatRoomRecord()
                record.setLayoutType(azChatRoomRecord.VALUE_SYSTEM_INFO)
                record.setChatMessage(transferMessage(response.ChatMessage))
                showYourMessageIntoListView(record)
            }
        } else if (response.UserType.isNullOrEmpty() && response.MessageType == 1
        ) {
            var record = azChatRoomRecord()
            record.setLayoutType(azChatRoomRecord.VALUE_SYSTEM_INFO)
            record.setChatMessage(transferMessage(response.ChatMessage))
            showYourMessageIntoListView(record)
            // When the translated line equals the transferring notice, send taps stop working
            // until ChatStart makes the button clickable again.
            if (record.getChatMessage() == getString(R.string.cs_system_transfering)) {
                chatbox_send.isClickable = false
            }
        }
    }

    /**
     * Once the queue result arrives, drops the entries
     * ChatRoomActivityGetClientQueueSequenceResult1 selects and refreshes.
     */
    override fun GetClientQueueSequenceResult(returnObj: ReturnObj) {
        super.GetClientQueueSequenceResult(returnObj)
        msgCurrentArrayList.removeAll(ChatRoomActivityGetClientQueueSequenceResult1)
        mChatListAdapter.setData(msgCurrentArrayList)
    }

    /**
     * Maps fixed server keys to localized strings, for example "HangUp" to cs_HangUp. Any other
     * text, including ordinary messages, is returned unchanged.
     */
    fun transferMessage(message: String):String {
        if (message == "voiceCallCanceled") {
            return getString(R.string.cs_voiceCallCanceled)
        } else if (message == "HangUp") {
            return getString(R.string.cs_HangUp)
        } else if (message == "SystemTransfer") {
            return getString(R.string.cs_SystemTransfer)
        } else if (message == "JoinChannelSuccess") {
            return getString(R.string.cs_JoinChannelSuccess)
        } else if (message == "JoinChannelError") {
            return getString(R.string.cs_JoinChannelError)
        } else if (message == "VideoCallCancel") {
            return getString(R.string.cs_VideoCallCancel)
        } else if (message == "StartVoiceCall") {
            return getString(R.string.cs_StartVoiceCall)
        } else if (message == "SystemError") {
            return getString(R.string.cs_SystemError)
        } else if (message == "RequestEvaluation") {
            return getString(R.string.cs_RequestEvaluation)
        } else if (message == "CancelTransferChat") {
            return getString(R.string.cs_CancelTransferChat)
        } else if (message == "OpenChannelSuccess") {
            return getString(R.string.cs_OpenChannelSuccess)
        } else if (message == "OpenChannelFailed") {
            return getString(R.string.cs_OpenChannelFailed)
        } else {
            return message
        }
    }

    /**
     * Reacts to a disconnect notice by its step. The notice is ignored while a connection is being
     * started or once the activity is finishing. Step 2 shows a dialog whose button closes the
     * chat, and reconnects meanwhile. Step 3 ends the chat and step 4 only reconnects; other steps
     * do nothing.
     */
    override fun AccountDisconnect(returnObj: ReturnObj) {
        if (MActivity.isStartConnect.get()) {
            return
        }
        val gson: Gson = this.gson
        val response: AccountDisconnectResponse = gson.fromJson(
            gson.toJson(returnObj.p1),
            AccountDisconnectResponse::class.java
        )
        if (this.isFinishing) {
            logger.debug("聊天室已關閉, AccountDisconnect step:${response.step}, userName:${response.userName}")
            return
        } else {
            when (response.step) {
                2 -> {
                    msgDialog = MsgDialog.messageWithTitleX(
                        this,
                        getString(R.string.cs_system_message),
                        getString(R.string.cs_system_message_dialogtext_cs_exit),
                        View.OnClickListener { v->
                            msgDialog?.dismiss()
                            finish()
                        }
                    )
                    reConnect()
                }
                3 -> {
                    endChat()
                }
                4 -> {
                    reConnect()
                }
            }
        }
    }

    /**
     * Ends the chat at the server's request, first copying the current CustomerServiceToken into
     * ServiceToken.
     */
    override fun EndChat(returnObj: ReturnObj) {
        val gson: Gson = this.gson
        val response: EndChatResponse = gson.fromJson(
            gson.toJson(returnObj.p1),
            EndChatResponse::class.java
        )
        ServiceToken = chatStartInfo?.CustomerServiceToken!!
        endChat()
    }

    /**
     * Rebuilds the list from a full server copy of the conversation, but only when it belongs to
     * the current conversation ID. Entries selected by the predicate are dropped and the rest keep
     * their order. The server messages are appended and marked successful, and prompts followed by
     * a later submission are flagged. The list is then swapped in, scrolled to the end and
     * animated, with the receive sound unless muted.
     */
    override fun UpdateConversationMessageListAck(returnObj: ReturnObj) {
        super.UpdateConversationMessageListAck(returnObj)
        Log.v(TAG, "UpdateConversationMessageListAck")
        val gson: Gson = this.gson
        val response: UpdateConversationMessageListAckResponse = gson.fromJson(
            gson.toJson(returnObj.p1),
            UpdateConversationMessageListAckResponse::class.java
        )
        var AData = response.ConversationMessageList
        var COTList:MutableList<azChatRoomRecord> = ArrayList()

        if (conversationID == response.ConversationID) {
            msgCurrentArrayList.removeAll(ChatRoomActivityUpdateConversationMessageListAck1(response))
            msgCurrentArrayList.forEach {
                COTList.add(it)
            }
            val size = AData.size
            // Positions of the last type 17 and the last type 19 message within COTList; -1 means
            // none was found.
            var index1st:Int = -1
            var index2nd:Int = -1
            if (size > 0) {
                for (i in 0 until size) {
                    AData[i]?.setIsSuccess(true)
                    var record = azChatRoomRecord()
                    COTList.add(record.ToRecord(AData[i]))
                    if (AData[i]?.MessageType == 17) {
                        index1st = COTList.size-1
                    } else if (AData[i]?.MessageType == 19) {
                        index2nd = COTList.size-1
                    }
                }
            }
            // Every type 16 record before the last type 17 is flagged as submitted; for example,
            // index1st 11 checks positions 0 to 10. An index of 0 skips the loop, since there is
            // nothing before it.
            if (index1st > 0) {
                for (i in 0 until index1st) {
                    val record: azChatRoomRecord = COTList[i]
                    if (record.getMessageType()==16)
                        record.setSubmit(true)
                }
            }
            // Applies the same rule to type 18 records before the last type 19.
            if (index2nd > 0) {
                for (i in 0 until index2nd) {
                    val record: azChatRoomRecord = COTList[i]
                    if (record.getMessageType()==18)
                        record.setSubmit(true)
                }
            }

            // The new list replaces the field, and the adapter receives it through setData.
            msgCurrentArrayList = COTList
            mChatListAdapter.setData(msgCurrentArrayList)
            chatList.scrollToPosition(msgCurrentArrayList.size-1)

            // The fall-down layout animation is attached and scheduled after the data change so
            // the rebuilt rows animate in.
            val controller: LayoutAnimationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.cs_layout_animation_fall_down)
            chatList.layoutAnimation = controller
            chatList.adapter?.notifyDataSetChanged()
            chatList.scheduleLayoutAnimation()
            if (!this.isMute)
                SoundManager.getInstance().playReceiveSound(mContext)
        }
    }

    /**
     * Adds the end-of-chat system line, whose link reconnects, and warns when offline. The input
     * area is hidden unless the activity is finishing.
     */
    override fun endChat() {
        super.endChat()
        var record = azChatRoomRecord()
        var endChatText = this.getString(R.string.cs_endchat_clicktochat)
        var clickToChatText = this.getString(R.string.cs_clicktochat)
        record.setLayoutType(azChatRoomRecord.VALUE_SYSTEM_INFO)
        record.setChatMessage(endChatText)
        // The link checks the network when tapped. Offline it shows a toast; online it starts a
        // new connection and shows the progress dialog that ChatStart later dismisses.
        record.setLinks(arrayOf(Pair(clickToChatText, View.OnClickListener { view ->
            if (!isInternetAvailable(mContext)) {
                Toast.makeText(mContext, R.string.cs_network_problem, Toast.LENGTH_LONG).show()
            } else {
                startConnect()
                spotsdialog.show()
            }
        })))
        showYourMessageIntoListView(record)
        if (!isInternetAvailable(mContext)) {
            showNetworkMessage()
        }
        if (!this.isFinishing) {
            layout_chatbox.visibility = View.GONE
            closeEmoji()
        }
    }

    /**
     * Lists a system line reporting a network problem, unless the activity is finishing.
     */
    fun showNetworkMessage() {
        if (!this.isFinishing) {
            var record = azChatRoomRecord()
            record.setLayoutType(azChatRoomRecord.VALUE_SYSTEM_INFO)
            record.setChatMessage(getString(R.string.cs_network_problem))
            showYourMessageIntoListView(record)
        }
    }

    /**
     * Removes the entries ChatRoomActivityClearInfoMessageClosure selects and refreshes.
     */
    private fun clearInfoMessage() {
        msgCurrentArrayList.removeAll(ChatRoomActivityClearInfoMessageClosure)
        mChatListAdapter.setData(msgCurrentArrayList)
    }

    /**
     * Appends in place and returns the same list object, so the adapter and the field keep sharing
     * it.
     */
    private fun AddCurrentDataToArrayList(record: azChatRoomRecord): MutableList<azChatRoomRecord> {
        msgCurrentArrayList.add(record)
        return msgCurrentArrayList
    }

    /**
     * Shows a non-cancelable choice between recording and picking a video. isVideoClick is stored
     * before either path, so the later upload knows whether it counts toward uploadCount.
     */
    fun showUploadVideoDialog(isVideoClick: Boolean = false) {
        isAdditionalVideoClick = isVideoClick
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val uploadVideoDialog: View = inflater.inflate(R.layout.cs_dialog_upload_video, null)
        val dialog = Dialog(this, R.style.cs_MsgDialog)
        dialog.setCancelable(false)
        dialog.setContentView(uploadVideoDialog)
        val rlRecord: RelativeLayout = dialog.findViewById(R.id.rlRecord)
        val rlChoose: RelativeLayout = dialog.findViewById(R.id.rlChoose)
        val ivClose: ImageView = dialog.findViewById(R.id.ivClose)
        rlRecord.setOnClickListener {
            dialog.dismiss()
            val hasPermission = checkVideoPermission()
            if (hasPermission) {
                takeVideoCustom()
            }
        }
        rlChoose.setOnClickListener {
            dialog.dismiss()
            pickVideo()
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds a non-cancelable dialog and keeps it and its ProgressBar in compressDialog and
     * compressProgressbar.
     */
    private fun showCompressDialog() {
        val alertDialog = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.cs_dialog_compress, null)
        compressProgressbar = view.findViewById(R.id.progressBar)
        alertDialog.setView(view)
        alertDialog.setCancelable(false)
        compressDialog = alertDialog.create()
        compressDialog?.show()
    }

    /**
     * Tells the user the video is over the size limit; tapping confirm or outside the dialog
     * closes it.
     */
    fun showOverLimitDialog() {
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.cs_dialog_over_limit, null)
        val dialog = Dialog(this, R.style.cs_MsgDialog)
        dialog.setCancelable(true)
        dialog.setContentView(dialogView)
        val dialog_confirm: TextView = dialog.findViewById(R.id.dialog_confirm)
        dialog_confirm.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Confirm calls finish, which leads to onDestroy sending the end-conversation message. Cancel,
     * or a tap outside, just closes the dialog.
     */
    fun showEndChatDialog() {
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.cs_dialog_endchat, null)
        val dialog = Dialog(this, R.style.cs_MsgDialog)
        dialog.setCancelable(true)
        dialog.setContentView(dialogView)
        val dialog_confirm: TextView = dialog.findViewById(R.id.dialog_confirm)
        val dialog_cancel: TextView = dialog.findViewById(R.id.dialog_cancel)
        dialog_confirm.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog_cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Restarts the silence countdown. Any earlier timer is cancelled first, then isSilence is set
     * and stays true until onFinish. For example, silenceSecond 15 gives 15000 ms with a log tick
     * each second.
     */
    fun startSilenceTimer() {
        stopSilenceTimer()
        val millis = silenceSecond * 1000
        silenceTimer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d(TAG, "silenceTimer onTick ${millisUntilFinished / 1000}")
            }
            override fun onFinish() {
                Log.d(TAG, "silenceTimer onFinish")
                isSilence = false
            }
        }
        isSilence = true
        Log.d(TAG, "silenceTimer start")
        silenceTimer?.start()
    }

    /**
     * Clears isSilence at once and cancels the countdown if one exists.
     */
    fun stopSilenceTimer() {
        Log.d(TAG, "stopSilenceTimer")
        isSilence = false
        silenceTimer?.cancel()
    }

    /**
     * Lists a local, right-side type 20 warning that the user is sending too often, stamped with
     * the current time.
     */
    fun addSilenceMsg() {
        // The time is formatted in UTC, and the text carries no zone suffix.
        var dateString = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").let {
            it.timeZone = TimeZone.getTimeZone("UTC")
            it.format(Date())
        }
        var record = azChatRoomRecord()
        record.setIsSuccess(true)
        record.setMessageType(20)
        record.setUserType("A")
        record.setLayoutType(azChatRoomRecord.VALUE_RIGHT_SEND_MESSAGE)
        record.setChatMessage(getString(R.string.cs_msg_speak_too_often))
        record.setSendTime(dateString)
        showYourMessageIntoListView(record)
    }
}
