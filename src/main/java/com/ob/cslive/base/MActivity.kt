/*
 * Serves as the shared base screen for the customer-service chat SDK. It wraps every subclass
 * layout in a common frame with a top bar and an error panel, builds the shared connection, and
 * routes each connection callback to an open handler method that subclasses can override.
 * startConnect builds per-tunnel query data from the companion's csLiveLoginData and opens up to
 * MaxConnect tunnels, or runs tunnelSpeedTest when no tunnel list exists yet. ConnectedResult then
 * sends RequestChat_New and starts the customer echo timer, and the queue and chat-start results
 * drive the waiting dialog and the move from MainActivity to ChatRoomActivity. Tokens, flags, the
 * current conversation and both echo timers live in the companion object, so every screen shares
 * them. endChat and stopConnect set the flags that stop the echo loops and close all tunnels.
 */
package com.ob.cslive.base

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.ob.cslive.ChatRoomActivity
import com.ob.cslive.MainActivity
import com.ob.cslive.R
import com.ob.cslive.conn.IProxyOnCallback
import com.ob.cslive.conn.Method
import com.ob.cslive.conn.MethodList
import com.ob.cslive.conn.NetConnection
import com.ob.cslive.conn.NetcoreConnection
import com.ob.cslive.conn.ReturnObj
import com.ob.cslive.conn.SrConnection
import com.ob.cslive.model.AccountDisconnectResponse
import com.ob.cslive.model.CSLiveLoginResponse
import com.ob.cslive.model.ChatMessageResponse
import com.ob.cslive.model.ChatStartInfo
import com.ob.cslive.model.CommonResult
import com.ob.cslive.model.ConfirmServiceEchoResult
import com.ob.cslive.model.ConnectAcces
import com.ob.cslive.model.EndChatResponse
import com.ob.cslive.model.GetClientQueueSequenceResult
import com.ob.cslive.model.GetLogInfoAckResponse
import com.ob.cslive.model.GetLogInfoReturn
import com.ob.cslive.model.RequestChat_New
import com.ob.cslive.model.RequestChat_NewResult
import com.ob.cslive.model.RunUpdateCustomerServiceStatus
import com.ob.cslive.model.SendTypeingTextResult
import com.ob.cslive.model.SignalrQueryData
import com.ob.cslive.model.TunnelData
import com.ob.cslive.model.UpdateTypeingStateResponse
import com.ob.cslive.model.getSignalrQueryString
import com.ob.cslive.util.CsLinkMovementMethod
import com.ob.cslive.util.OkHttpUtils
import com.ob.cslive.util.PreferencesUtils
import com.ob.cslive.util.TextUtils
import com.ob.cslive.util.anko.doAsync
import com.zennevia.htmlspanner.HtmlSpanner

import dmax.dialog.SpotsDialog

import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class MActivity: AppCompatActivity(), IProxyOnCallback {
    open val logger: Logger = LoggerFactory.getLogger(MActivity::class.java)
    /**
     * Open so a subclass can log under its own name; the base value is the simple class name.
     */
    open val TAG: String = MActivity::class.java.simpleName
    /**
     * Built while the activity object is constructed, before onCreate has run, with this activity
     * passed in.
     */
    val okHttpUtils = OkHttpUtils(this)
    val gson = Gson()
    /**
     * One request object reused for the activity's lifetime. ConnectedResult fills its question
     * and last-conversation fields before the first send, and KickoutLastAccountResult resends the
     * same instance unchanged.
     */
    val requestChat_New = RequestChat_New()

    /**
     * Created in onCreate and null before it; sendCrashLog reads the CRASH_LOG key through it.
     */
    var tinydb: PreferencesUtils? = null
    /**
     * Assigned in onCreate. showWaitingDialog, CloseWaitingDialog and the queue handlers use it,
     * so calling them earlier throws an uninitialized-property exception.
     */
    lateinit var waitingdialog: CustomDialog
    /**
     * The three top-bar views are assigned only in setContentView, so a subclass must not touch
     * them before it sets its content view.
     */
    lateinit var topbar: RelativeLayout
    lateinit var topbarBack: RelativeLayout
    lateinit var topbarTitle: TextView

    /**
     * Loading dialog built in onCreate with the loading message; GetClientQueueSequenceResult
     * dismisses it once a queue position arrives.
     */
    lateinit var spotsdialog: AlertDialog

    /**
     * Holds the dialog built in proxyOnFail. onDestroy, endChat, ChatStart and
     * GetClientQueueSequenceResult dismiss it; showWaitingEndDialog uses a local of the same name,
     * so its dialog is not stored here.
     */
    var msgDialog: Dialog? = null
    /**
     * Set by ForcedToLogout and dismissed from that dialog's own button.
     */
    var repeatDialog: Dialog? = null
    /**
     * Reset to zero at the start of each tunnelSpeedTest; atomic because the per-tunnel test
     * closures run on background coroutines at the same time.
     */
    var testCount = AtomicInteger(0)
    var testErrorCount = AtomicInteger(0)
    /**
     * Error panel from the base layout, found in setContentView; while it is null, showErrorView
     * does nothing.
     */
    var layoutError: RelativeLayout? = null
    var tvErrorLayoutMsg: TextView? = null

    /**
     * When run, sets SrConnection.isCheckConnectionState to true. startConnect clears that flag,
     * ConnectedResult posts this runnable 5000 ms later, and stopConnect removes any pending post.
     */
    var checkStateRunnable: Runnable? = null
    var handler: Handler? = null


    /**
     * Read once, inside setContentView; a subclass must set it before calling setContentView or
     * the top bar is hidden with GONE.
     */
    var isShowTopbar = false
    /**
     * When true, onStart registers this activity as the notify listener on the shared connection,
     * so push-style methods reach proxyOnCallback.
     */
    var isSignalrNotify = false
    /**
     * Display height in pixels from onCreate, passed to the drag float button and the waiting
     * dialog to place the floating button.
     */
    var screenHeight = 0

    /**
     * Divides by density and truncates: 300 px at density 2.0 gives 150, and 301 px gives 150 as
     * well.
     */
    val Int.dp: Int
        get() = (this / resources.displayMetrics.density).toInt()

    /**
     * Multiplies by density and truncates: 24 at density 2.75 gives 66, while 25 gives 68.75 and
     * so 68.
     */
    val Int.px: Int
        get() = (this * resources.displayMetrics.density).toInt()

    /**
     * Everything here is process-wide, so all MActivity subclasses read and write the same
     * connection, login data, tokens, flags and timers, and a value set on one screen is seen by
     * the next.
     */
    companion object {
        // Replaced in every onCreate, so the connection built by the most recently created screen
        // is the one every screen uses.
        var SConnection: SrConnection? = null
        // Source for startConnect. When null, the token and app key become empty strings, the
        // account type becomes 1, the customer id becomes 0 and the tunnel list is empty.
        var csLiveLoginData: CSLiveLoginResponse.CSLiveLoginData? = null

        var isVIP                                                                            = false
        var isStopConnect                                                                    = false
        var apiDomain                                                                         = ""
        var token                                                                               = ""
        var appKey                                                                            = ""
        var uploadCount = 0


        // Countdown length in milliseconds for both echo timers. Each timer sends its echo when it
        // finishes and then restarts, so an echo goes out about every 4.5 s until isEndChat is
        // true.
        val ECHO_TIME = 4500.0
        // Set by endChat and cleared by startConnect; the echo timers check it in onFinish and
        // stop re-arming once it is true.
        var isEndChat =  false
        // Set by startConnect and cleared by ConnectedResult after it sends the chat request, so
        // when several tunnels report success, only the first result after a start sends
        // RequestChat_New.
        var isStartConnect = AtomicBoolean(false)
        // Time of the last startConnect that opened tunnels; a later call within 1500 ms returns
        // before opening any.
        var lastStartConnectTime = 0L
        var welcomeMessage                                                                     = ""
        var imageUrl                                                                           = ""
        // Upper bound on tunnels opened at once: with 5 entries in SrConnection.tunnelList only
        // the first 3 are opened, and with 2 entries both are.
        var MaxConnect = 3
        // Set by ChatStart together with LastBEAccountID and copied into the next RequestChat_New
        // by ConnectedResult.
        var LastConversationID                                                                  = ""
        var LastBEAccountID: Int?                                                               = null
        var QuestionID                                                               = 0
        // Created in onCreate only while null, so the first screen creates it and every later
        // screen reuses that same timer.
        var updateCustomerEchoTimer: CountDownTimer? = null
        // Created on the first ChatStart, cancelled and restarted on each later one, and null
        // before any chat has started.
        var confirmServiceEchoTimer: CountDownTimer? = null
        var accountType                                                                         = 0
        var uploadVideoLimit: Int                                                               = 0
        var conversationID                                                                      = ""
        var ConversationEndTime: String?                                                        = null
        var ServiceToken                                                                        = ""
        var submitMessageIdList = mutableListOf<String>()
        var uploadFilePathMap = mutableMapOf<String, String>()
        // Shared HTTP client with a 5-second connect timeout, built once for the whole process.
        val logClient = OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).build()

        // Returns at once; MActivityCompanionSendLogClosure runs on the IO dispatcher, and the
        // type defaults to LogType.Info.
        fun sendLog(msg: String, type: String = LogType.Info){
            GlobalScope.launch(Dispatchers.IO, block = MActivityCompanionSendLogClosure(msg, type))
        }

        // Joins manufacturer, model and OS release into one bracketed string, with pipe characters
        // between the three parts.
        fun getDeviceInfo(): String {
            return "[${android.os.Build.MANUFACTURER}| ${android.os.Build.MODEL} |${android.os.Build.VERSION.RELEASE}]"
        }
    }

    /**
     * Passed from showAssessDialog through Feedback into the background feedback task.
     */
    interface Callback {
        fun success()
        fun failed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tinydb = PreferencesUtils(this)
        // Chooses the connection kind from CSLiveSdk.isNetcore and stores it in the shared field,
        // replacing whatever connection an earlier screen set.
        SConnection = if (CSLiveSdk.isNetcore) NetcoreConnection(this) else NetConnection(this)
        waitingdialog = CustomDialog(this)
        spotsdialog = SpotsDialog.Builder().setContext(this).build()
        spotsdialog.setMessage(getString(R.string.cs_now_loading))
        // Handler bound to the looper of the thread that runs onCreate; it posts
        // checkStateRunnable and removes it again.
        handler = Handler()
        checkStateRunnable = Runnable {
            SrConnection.isCheckConnectionState = true
        }
        // The null check keeps one echo timer across screens instead of starting a second loop for
        // each new activity.
        if (updateCustomerEchoTimer == null) {
            updateCustomerEchoTimer = UpdateCustomerEchoTimer((ECHO_TIME).toLong(), 1000)
        }

        val displayMetrics = DisplayMetrics()
        // Reads the full display height in pixels; this value is used only to place the floating
        // button.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
    }

    override fun onStart() {
        super.onStart()
        // Registers only when the subclass has opted in through isSignalrNotify.
        if (isSignalrNotify) {
            SConnection?.setNotifycallbackListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the floating button is placed again each time the screen
        // returns.
        setDragFloatButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the stored message dialog so it is not left attached to a destroyed window.
        if (msgDialog != null) {
            msgDialog!!.dismiss()
        }
    }

    /**
     * Both overloads end here. The base layout is set first, its top bar and error views are
     * looked up, and the subclass view is added to the main block at full size, so every screen
     * gets the same frame.
     */
    override fun setContentView(view: View) {
        super.setContentView(R.layout.cs_base_layout)
        layoutError = findViewById(R.id.base_layout_error)
        tvErrorLayoutMsg = findViewById(R.id.tvErrorLayoutMsg)
        topbar = this.findViewById(R.id.topbar)
        topbarTitle = this.findViewById(R.id.topbarTitle)
        topbarBack = this.findViewById(R.id.topbarBack)
        topbarBack.setOnClickListener {
            // The chat room closes itself directly; other screens go through onBackPressed, so
            // their back-handling overrides still run.
            if(this is ChatRoomActivity) finish()
            else onBackPressed()
        }
        if(!isShowTopbar) topbar.setVisibility(View.GONE)

        val topbarTitleStr = CSLiveSdk.topbarTitle
        if (!topbarTitleStr.isNullOrEmpty())
            topbarTitle.text = topbarTitleStr
        val topbarColor = CSLiveSdk.topbarColorString
        if (!topbarColor.isNullOrEmpty())
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise,
            // such as "#GG0000".
            topbar.setBackgroundColor(Color.parseColor(topbarColor))


        val mMainBlock = findViewById<FrameLayout>(R.id.base_layout_main_block)
        // The view was inflated without a parent, so it has no usable layout params until these
        // MATCH_PARENT ones are set here.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mMainBlock.addView(view)
    }

    override fun setContentView(layoutResID: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent drops the root element's layout attributes, and the view
        // overload replaces them.
        val view = inflater.inflate(layoutResID, null)
        setContentView(view)
    }

    fun showErrorView(msg: String) {
        // Both views are null-safe calls, so before a content view exists this shows nothing.
        layoutError?.visibility = View.VISIBLE
        tvErrorLayoutMsg?.text = msg
    }

    fun startEchoTimer() {
        // Cancelling first makes each countdown start from the full ECHO_TIME. The confirm timer
        // stays null until the first ChatStart, so only the customer echo runs before then.
        cancelEchoTimer()
        updateCustomerEchoTimer?.start()
        confirmServiceEchoTimer?.start()
    }

    fun cancelEchoTimer() {
        updateCustomerEchoTimer?.cancel()
        confirmServiceEchoTimer?.cancel()
    }

    /**
     * onTick does nothing. Each finish sends UpdateCustomerEcho with a new random request id and
     * calls start again, which forms a loop every ECHO_TIME ms that ends only through cancel or
     * when isEndChat is true at finish time.
     */
    private inner class UpdateCustomerEchoTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if (isEndChat) {
                return
            }
            val signalrid = UUID.randomUUID().toString()
            SConnection?.invokeMultiTunnel(MethodList.UpdateCustomerEcho, signalrid)
            start()
        }
    }

    /**
     * Same self-restarting loop as the customer echo, but it sends ConfirmServiceEcho with the
     * conversation id given when the timer was built.
     */
    private inner class ConfirmServiceEchoTimer(millisInFuture: Long, countDownInterval: Long, internal var conversationID: String) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if (isEndChat) {
                return
            }
            val signalrid = UUID.randomUUID().toString()
            SConnection?.invokeMultiTunnel(MethodList.ConfirmServiceEcho, conversationID, signalrid)
            start()
        }
    }

    /**
     * startConnect clears isStopConnect, so the stopped state lasts only between these two calls.
     * The 1500 ms guard in startConnect still applies, so a reConnect right after a start opens no
     * tunnels.
     */
    fun reConnect() {
        stopConnect()
        startConnect()
    }

    fun stopConnect() {
        // Set before anything else, so showWaitingDialog refuses to open while the connection is
        // stopped.
        isStopConnect = true
        cancelEchoTimer()
        if(checkStateRunnable != null)
            handler?.removeCallbacks(checkStateRunnable!!)
        SConnection?.stopAllConnection()
    }

    fun startConnect() {
        // Set first so that the next successful ConnectedResult sends a chat request; it is
        // cleared again below when there are no tunnels to open.
        isStartConnect.set(true)
        isEndChat = false
        isStopConnect = false
        cancelEchoTimer()

        token = csLiveLoginData?.loginToken ?: ""
        appKey = csLiveLoginData?.appKey ?: ""
        accountType = csLiveLoginData?.accountType ?: 1
        val customerName = csLiveLoginData?.realName ?: ""
        // URL-encoded because it goes into a query string: "A B" becomes "A+B".
        val encodedCustomerName = URLEncoder.encode(customerName, "UTF-8")
        val customerId: Long = csLiveLoginData?.accountID ?: 0
        // One response id is shared by the query strings of all tunnels built in this call.
        val uuid = UUID.randomUUID().toString()
        val connectAccess = csLiveLoginData?.connectAccess ?: mutableListOf<ConnectAcces>()

        //Netcore切https
        if(CSLiveSdk.isNetcore)
            // Changes the login data's own entries: a bare host name becomes the https scheme plus
            // that host plus /cslivehub, and a later call skips it because it already starts with
            // https. A null tunnelURL throws at the !! operator.
            for(connect in connectAccess) {
                if(connect.tunnelURL!!.lowercase().startsWith("https://")) continue
                else connect.tunnelURL = "https://${connect.tunnelURL}/cslivehub"
            }
        // Tunnel ids in login order, passed to tunnelSpeedTest when no tunnel list is available
        // yet.
        var oTunnelList = mutableListOf<Int>()
        for (connect in connectAccess) {
            oTunnelList.add(connect.tunnelID)
            val signalrQueryData = SignalrQueryData(token, appKey, LoginID = encodedCustomerName, UserID = customerId, Tunnel = connect.tunnelID, ResponseID = uuid, Source = 0)
            val signalrQueryString = getSignalrQueryString(signalrQueryData)
            val tunnelData = TunnelData(connect.tunnelID, connect.tunnelURL, signalrQueryString)
            SConnection?.setTunnelData(connect.tunnelID, tunnelData)
        }
        Log.i(TAG, "tunnelList:" + SrConnection.tunnelList)

        // With an empty SrConnection.tunnelList, the start flag is cleared and the speed test runs
        // instead of opening connections.
        if (SrConnection.tunnelList.size ==0) {
            isStartConnect.set(false)
            tunnelSpeedTest(connectAccess, oTunnelList)
        } else {
            // Debounce: after a start at time t, a call at t+1000 returns here with isStartConnect
            // still true, while a call at t+1600 goes on.
            if(lastStartConnectTime > 0 && System.currentTimeMillis() - lastStartConnectTime < 1500)
            {
                return
            }
            lastStartConnectTime = System.currentTimeMillis()
            val tunnelList = SrConnection.tunnelList
            // Cleared here and set again 5000 ms after a successful ConnectedResult, through
            // checkStateRunnable.
            SrConnection.isCheckConnectionState = false
            // The smaller of the list size and MaxConnect: 2 tunnels with MaxConnect 3 gives 2.
            var maxConnect = if (tunnelList.size < MaxConnect) tunnelList.size else MaxConnect
            SrConnection.maxConnect = maxConnect
            logger.debug("tunnelList: $tunnelList, maxConnect:$maxConnect")
            if(maxConnect > 0)
                // Opens tunnels in list order, so the first entries in SrConnection.tunnelList are
                // the ones used.
                for (i in 0 until maxConnect) {
                    SConnection?.initConnection(tunnelList[i])
                }
        }
    }

    fun tunnelSpeedTest(connectAccess: List<ConnectAcces>, oTunnelList: List<Int>) {
        val pool = Executors.newFixedThreadPool(connectAccess.size)
        val client = OkHttpUtils.getOkHttpBilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .build()
        // Counters and shared results are reset before any test coroutine starts, so every run
        // begins from zero.
        testCount.set(0)
        testErrorCount.set(0)
        val isConnect = AtomicReference<Boolean?>(false)
        // Synchronized because one coroutine per access entry may append to it at the same time.
        val tunnelTestList = Collections.synchronizedList(mutableListOf<Int>())
        for (acces in connectAccess) {
            // Launches one test per access entry on the Default dispatcher. All of them share the
            // client, this activity, the result list and isConnect, which starts as false.
            GlobalScope.launch(Dispatchers.Default, block = MActivityTunnelSpeedTestClosure(acces, client, this@MActivity, tunnelTestList, connectAccess, oTunnelList, isConnect))
        }
    }

    fun showWaitingDialog() {
        // Does nothing while the activity is finishing or after stopConnect, so a queue update
        // that arrives late cannot reopen the dialog.
        if (isFinishing || isStopConnect) return
        val showWaitBulletin = !csLiveLoginData?.bulletinWaitBoard.isNullOrEmpty()
        waitingdialog.setCanceledOnTouchOutside(false)
        // Sets the content again on every call, so the views looked up below are fresh each time
        // the dialog is shown.
        waitingdialog.setContentView(R.layout.cs_waiting_dialog)
        //浮窗
        waitingdialog.setDragFloatButton(screenHeight)
        val bulletin = waitingdialog.findViewById<View>(R.id.layout_bulletin) as RelativeLayout
        val bulletinImg = waitingdialog.findViewById<View>(R.id.bulletin_img) as ImageView
        val waitBulletin = waitingdialog.findViewById<View>(R.id.dialog_text) as TextView
        val close = waitingdialog.findViewById<View>(R.id.close) as View
        val layoutWait = waitingdialog.findViewById<View>(R.id.layout_wait) as LinearLayout
        val dragFloatButton = waitingdialog.findViewById<View>(R.id.dragFloatButton) as DragFloatButton

        if (showWaitBulletin) {
            bulletin.visibility = View.VISIBLE
            bulletinImg.visibility = View.VISIBLE
            val waitBoard = csLiveLoginData?.bulletinWaitBoard ?: ""
            // Raw newlines are removed before HTML parsing, so line breaks come only from HTML
            // tags; trailing blank lines are then trimmed from the result.
            val fBoard = waitBoard.replace("\n", "")
            Log.i(TAG, "waitBulletin:"+fBoard)
            val spanner = HtmlSpanner(waitBulletin.currentTextColor, waitBulletin.textSize)
            waitBulletin.text = TextUtils.noTrailingwhiteLines(spanner.fromHtml(fBoard))
            val htmlLinkifier = CsLinkMovementMethod.linkifyHtml(waitBulletin)
            // Link taps open the URL through openWebPage, and returning true marks the tap as
            // handled.
            htmlLinkifier.setOnLinkClickListener { _, url ->
                Log.i(TAG, "link url:"+url)
                openWebPage(url)
                true
            }
        } else {
            bulletin.visibility = View.GONE
            bulletinImg.visibility = View.GONE
            layoutWait.setBackgroundResource(R.drawable.cs_corner_bottom_white_no_bulletin)
        }

        // Not cancelable. The key listener returns true for every key, so Back, on release, asks
        // for confirmation through showWaitingEndDialog instead of closing the dialog, and all
        // other keys are consumed as well.
        waitingdialog.setCancelable(false)
        waitingdialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                showWaitingEndDialog()
            }
            true
        }

        //add close button action
        close.setOnClickListener { showWaitingEndDialog() }
        dragFloatButton.setOnClickListener { showWaitingEndDialog() }

        waitingdialog.show()
        // The animation is loaded after show, once the dialog's views are attached.
        waitingdialog.loadGif()
    }

    fun CloseWaitingDialog() {
        // Does nothing when the dialog is not showing.
        if (waitingdialog.isShowing) {
            waitingdialog.dismiss()  //取消waiting dialog
        }
    }

    fun showWaitingEndDialog() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val parent = inflater.inflate(R.layout.cs_dialog_endchat, null)
        // A local dialog that shadows the field of the same name; it is dismissed only by its own
        // buttons.
        val msgDialog = Dialog(this, R.style.cs_MsgDialog)
        msgDialog.setCancelable(true)
        msgDialog.setContentView(parent)

        val confirm = msgDialog.findViewById<View>(R.id.dialog_confirm) as TextView
        val cancel = msgDialog.findViewById<View>(R.id.dialog_cancel) as TextView

        confirm.setOnClickListener {
            msgDialog.dismiss()
            // Confirming from the chat room ends the chat; on any other screen it only stops the
            // connection. In both cases the waiting dialog then closes.
            if(this is ChatRoomActivity)
                endChat()
            else
                stopConnect()
            CloseWaitingDialog()
        }
        cancel.setOnClickListener { msgDialog.dismiss() }
        msgDialog.show()
    }


    fun showAssessDialog(callback: Callback) {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val parent = inflater.inflate(R.layout.cs_assess_dialog, null)
        val assessDialog = Dialog(this, R.style.cs_MsgDialog)
        assessDialog.setCancelable(false)
        assessDialog.setContentView(parent)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Rating values: 1 good, 2 normal, 3 bad. It starts at 1, so submitting without a tap
        // sends 1.
        var assessRating = 1
        val assessGoodLayout = assessDialog.findViewById<View>(R.id.assess_good_layout) as LinearLayout
        val assessNormalLayout = assessDialog.findViewById<View>(R.id.assess_normal_layout) as LinearLayout
        val assessBadLayout = assessDialog.findViewById<View>(R.id.assess_bad_layout) as LinearLayout
        val txtAssessGood = assessDialog.findViewById<View>(R.id.txt_assess_good) as TextView
        val txtAssessNormal = assessDialog.findViewById<View>(R.id.txt_assess_normal) as TextView
        val txtAssessBad = assessDialog.findViewById<View>(R.id.txt_assess_bad) as TextView
        val imgAssessGood = assessDialog.findViewById<View>(R.id.img_assess_good) as ImageView
        val imgAssessNormal = assessDialog.findViewById<View>(R.id.img_assess_normal) as ImageView
        val imgAssessBad = assessDialog.findViewById<View>(R.id.img_assess_bad) as ImageView
        val assessEdit = assessDialog.findViewById<View>(R.id.edt_assess) as EditText
        val assessEditLength = assessDialog.findViewById<View>(R.id.txt_edt_length) as TextView
        val btPositive = assessDialog.findViewById<View>(R.id.btPositive) as Button
        val btNegative = assessDialog.findViewById<View>(R.id.btNegative) as Button

        // The watcher receives the counter view so it can show the length of the text typed.
        assessEdit.addTextChangedListener(MActivityShowAssessDialogClosure(assessEditLength))
        // Each of the three click handlers sets its rating and restyles all three options, so
        // exactly one option is highlighted.
        assessGoodLayout.setOnClickListener { //good assess rating
            assessRating = 1
            assessGoodLayout.setBackground(getDrawable(R.drawable.cs_blue_shape))
            assessNormalLayout.setBackground(getDrawable(R.drawable.cs_gray_shape))
            assessBadLayout.setBackground(getDrawable(R.drawable.cs_gray_shape))
            txtAssessGood.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_blue))
            txtAssessNormal.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_gray))
            txtAssessBad.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_gray))
            imgAssessGood.setImageResource(R.drawable.cs_popup_icon_smile_on)
            imgAssessNormal.setImageResource(R.drawable.cs_popup_icon_meh_off)
            imgAssessBad.setImageResource(R.drawable.cs_popup_icon_frown_off)
        }
        assessNormalLayout.setOnClickListener { //normal assess rating
            assessRating = 2
            assessGoodLayout.setBackground(getDrawable(R.drawable.cs_gray_shape))
            assessNormalLayout.setBackground(getDrawable(R.drawable.cs_blue_shape))
            assessBadLayout.setBackground(getDrawable(R.drawable.cs_gray_shape))
            txtAssessGood.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_gray))
            txtAssessNormal.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_blue))
            txtAssessBad.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_gray))
            imgAssessGood.setImageResource(R.drawable.cs_popup_icon_smile_off)
            imgAssessNormal.setImageResource(R.drawable.cs_popup_icon_meh_on)
            imgAssessBad.setImageResource(R.drawable.cs_popup_icon_frown_off)
        }
        assessBadLayout.setOnClickListener { //bad assess rating
            assessRating = 3
            assessGoodLayout.setBackground(getDrawable(R.drawable.cs_gray_shape))
            assessNormalLayout.setBackground(getDrawable(R.drawable.cs_gray_shape))
            assessBadLayout.setBackground(getDrawable(R.drawable.cs_blue_shape))
            txtAssessGood.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_gray))
            txtAssessNormal.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_gray))
            txtAssessBad.setTextColor(ContextCompat.getColor(this, R.color.cs_btn_blue))
            imgAssessGood.setImageResource(R.drawable.cs_popup_icon_smile_off)
            imgAssessNormal.setImageResource(R.drawable.cs_popup_icon_meh_off)
            imgAssessBad.setImageResource(R.drawable.cs_popup_icon_frown_on)
        }

        btPositive.setOnClickListener { //clilk submit assess
            // Sends the shared conversationID, token and ServiceToken with addservice true; the
            // dialog closes at once without waiting for the result.
            Feedback(this, conversationID, assessRating, assessEdit.text.toString(),
                    token, ServiceToken,true, callback)
            imm.hideSoftInputFromWindow(assessEdit.windowToken, 0)
            assessDialog.dismiss()
        }

        // Cancelling closes the dialog without invoking the callback.
        btNegative.setOnClickListener {
            imm.hideSoftInputFromWindow(assessEdit.windowToken, 0)
            assessDialog.dismiss()
        }
        assessDialog.show()  //show this app评分 dialog
    }

    fun Feedback(context: Context, conversationID: String, rating: Int, feedback: String, accountToken: String, serviceToken: String, addservice: Boolean? = null, callback: Callback) {
        // Runs MActivityFeedbackClosure in the background through doAsync, passing this activity
        // and the callback.
        doAsync(task = MActivityFeedbackClosure(conversationID, rating, feedback, accountToken, serviceToken, addservice, this, callback))
    }


    /**
     * Notify methods are de-duplicated by response id in the shared SrConnection.responseIdMap:
     * the first arrival is recorded and later ones with the same id are dropped. Result methods
     * are not de-duplicated, and methods not listed here are ignored.
     */
    override fun proxyOnCallback(method: Method, returnObj: ReturnObj) {
        val responseIdMap = SrConnection.responseIdMap
        if(method.isNotify) {
            //預防重複的推播問題
            if(responseIdMap.containsKey(returnObj.responseID)) {
                return
            }else {
                responseIdMap[returnObj.responseID] = true
            }


            when(method)    {//根據method做各自功能
                MethodList.ConnectedResult -> ConnectedResult(returnObj)

                MethodList.GetQueueSequence_New -> GetQueueSequence_New(returnObj)

                MethodList.ChatStart -> ChatStart(returnObj)

                MethodList.UpdateTypeingState -> UpdateTypeingState(returnObj)
                MethodList.ChatMessage -> ChatMessage(returnObj)

                MethodList.RevokeMessage -> RevokeMessage(returnObj)
                MethodList.UndoRevokeMessage -> UndoRevokeMessage(returnObj)
                MethodList.RunUpdateCustomerServiceStatus -> RunUpdateCustomerServiceStatus(returnObj)

                MethodList.EndChat -> EndChat(returnObj)

                MethodList.AccountDisconnect -> AccountDisconnect(returnObj)
                MethodList.ForcedToLogout -> ForcedToLogout(returnObj)

                MethodList.GetLogInfoAck -> GetLogInfoAck(returnObj)

                MethodList.UpdateConversationMessageListAck -> UpdateConversationMessageListAck(returnObj)
            }
        }else{ //not notify
            when(method)    {//根據method做各自功能
                MethodList.KickoutLastAccount -> KickoutLastAccountResult(returnObj)

                MethodList.RequestChat_New -> RequestChat_NewResult(returnObj)

                MethodList.GetClientQueueSequence -> GetClientQueueSequenceResult(returnObj)

                MethodList.SendTypeingText -> SendTypeingTextResult(returnObj)

                MethodList.AddCustomerConversationMessage -> AddCustomerConversationMessageResult(returnObj)

                MethodList.ConfirmServiceEcho -> ConfirmServiceEchoResult(returnObj)
                MethodList.UpdateCustomerEcho -> UpdateCustomerEchoResult(returnObj)

                MethodList.GetLogInfoReturn -> GetLogInfoReturnResult(returnObj)

                MethodList.ClientEndConversation -> ClientEndConversationResult(returnObj)
            }
        }
    }

    /**
     * Handles only failures of non-notify calls; notify failures are ignored. Code 25 returns
     * before logging, code 3400 opens a dialog, and every other code is only logged.
     */
    override fun proxyOnFail(method: Method, returnObj: ReturnObj) {
        if (!method.isNotify) {
            when (returnObj.resultCode) {
                25 -> return

                3400 -> {
                    hideSystemTransfer()
                    CloseWaitingDialog()
                    val signalrid = UUID.randomUUID().toString()
                    msgDialog = MsgDialog.dialogWithTitle(this, getString(R.string.cs_system_message), getString(R.string.cs_msg_repeat_visit),
                            {
                                // Confirming sends KickoutLastAccount with the shared token;
                                // KickoutLastAccountResult then resends the stored chat request.
                                SConnection?.invokeMultiTunnel(MethodList.KickoutLastAccount, token, signalrid)
                                msgDialog?.dismiss()
                            },
                            {
                                msgDialog?.dismiss()
                            }, getString(R.string.cs_btn_continue_visit))
                }
            }
            SLog.i("${method.arkName} ,resultCode:${returnObj.resultCode}")
        }
    }

    fun openWebPage(url: String?) {
        try {
            val webpage: Uri = Uri.parse(url).normalizeScheme()
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty input gives "". Otherwise it URL-decodes, so "a+b%21" gives "a b!", and a
     * malformed escape such as "%G1" is logged and gives "".
     */
    fun decodeMessage(s: String?): String {
        return if (s.isNullOrEmpty()) {
            ""
        } else {
            try {
                return URLDecoder.decode(s, "utf-8");
            } catch (e: Exception) {
                e.printStackTrace()
                SLog.e("decodeMessage failed: ${Log.getStackTraceString(e)}")
                ""
            }
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    open fun networkError() {
    }


    /**
     * Empty hook; proxyOnFail, GetClientQueueSequenceResult and GetQueueSequence_New call it
     * before showing queue or error state.
     */
    open fun hideSystemTransfer() {}


    override fun endChat() {
        // Set before the timers are cancelled, so an echo timer finishing at that moment does not
        // re-arm. stopConnect cancels the timers again and closes all tunnels.
        isEndChat = true
        cancelEchoTimer()
        stopConnect()
        CloseWaitingDialog()
        if (msgDialog != null) {
            msgDialog!!.dismiss()
        }
    }


    open fun ConnectedResult(returnObj: ReturnObj) {
        // Runs the handling 500 ms later on a new Handler bound to the calling thread's looper.
        Handler().postDelayed({
            // p1 arrives as a generic parsed value, so it is written back to JSON and read again
            // as a typed CommonResult.
            val param1 = gson.fromJson(gson.toJson(returnObj.p1), CommonResult::class.java)
            if (param1.IsSuccess == false) {
                SLog.i("ConnectedResult isSuccess = false, ResultCode:${param1.ResultCode}")
                // Only codes 2, 50 and 9999 show a toast. Other failure codes are only logged, and
                // a null IsSuccess matches neither branch.
                when (param1.ResultCode) {
                    2 -> Toast.makeText(this, getString(R.string.cs_msg_error_2), Toast.LENGTH_LONG).show()
                    50 -> Toast.makeText(this, getString(R.string.cs_msg_error_50), Toast.LENGTH_LONG).show()
                    9999 -> Toast.makeText(this, getString(R.string.cs_msg_error_9999), Toast.LENGTH_LONG).show()
                }
            } else if (param1.IsSuccess == true) {
                // Only the first success after startConnect sends the request, because the flag is
                // cleared at the end of this block.
                if(isStartConnect.get()) {
                    requestChat_New.questionID = QuestionID
                    requestChat_New.lastConversationID = LastConversationID
                    requestChat_New.lastConversationBEAccountID = LastBEAccountID
                    requestChat_New.appUserAgent = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                    requestChat_New.appOS = "Android ${android.os.Build.VERSION.RELEASE}"


                    val signalridRequestChat  = UUID.randomUUID().toString()
                    SConnection?.invokeMultiTunnel(MethodList.RequestChat_New, requestChat_New, signalridRequestChat)

                    val signalridEcho  = UUID.randomUUID().toString()
                    SConnection?.invokeMultiTunnel(MethodList.UpdateCustomerEcho, signalridEcho)

                    //start echo timer
                    updateCustomerEchoTimer?.cancel()
                    // Restarts the customer echo timer so its countdown begins from this
                    // connection.
                    updateCustomerEchoTimer?.start()

                    if(checkStateRunnable != null)
                        // After 5 s, SrConnection.isCheckConnectionState is set to true.
                        handler?.postDelayed(checkStateRunnable!!, 5000)
                    isStartConnect.set(false)
                }
            }
        }, 500)
    }


    open fun KickoutLastAccountResult(returnObj: ReturnObj) {
        val signalrid = UUID.randomUUID().toString()
        // Resends the request object exactly as ConnectedResult last filled it.
        SConnection?.invokeMultiTunnel(MethodList.RequestChat_New, requestChat_New, signalrid)
    }

    open fun RequestChat_NewResult(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), RequestChat_NewResult::class.java)
        Log.d(TAG, "RequestChatState:" + param1.RequestChatState)
        val signalrid = UUID.randomUUID().toString()
        // States 1 to 4 all ask for the queue position with the account type; state 0 and any
        // other value do nothing.
        when (param1.RequestChatState) {
            0 -> {
            }
            //case  1: , case 2: , case 3: , case 4: 都呼叫GetClientQueueSequence
            1 ->
                SConnection?.invokeMultiTunnel(MethodList.GetClientQueueSequence, accountType, signalrid)
            2 ->
                SConnection?.invokeMultiTunnel(MethodList.GetClientQueueSequence, accountType, signalrid)
            3 ->
                SConnection?.invokeMultiTunnel(MethodList.GetClientQueueSequence, accountType, signalrid)
            4 ->
                SConnection?.invokeMultiTunnel(MethodList.GetClientQueueSequence, accountType, signalrid)
        }
    }

    /**
     * Closes the loading and message dialogs. The waiting dialog opens only for a positive
     * position: 3 shows "3", while 0 or a negative value leaves it closed.
     */
    open fun GetClientQueueSequenceResult(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), GetClientQueueSequenceResult::class.java)
        Log.d(TAG, "clientQueueSequence:" + param1.QueueSequence)
        //hide dialog
        if (msgDialog != null) {
            msgDialog!!.dismiss()
        }
        spotsdialog.dismiss()
        hideSystemTransfer()
        //show waiting dialog
        if (param1.QueueSequence > 0) {
            showWaitingDialog()
            waitingdialog.waitNumber.text = param1.QueueSequence.toString()
        }
    }

    open fun SendTypeingTextResult(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), SendTypeingTextResult::class.java)
        Log.d(TAG, "SendTypeingTextResult:" + param1.IsSuccess)
    }

    open fun AddCustomerConversationMessageResult(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), ChatMessageResponse::class.java)
    }

    open fun ConfirmServiceEchoResult(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), ConfirmServiceEchoResult::class.java)
    }

    open fun UpdateCustomerEchoResult(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), ConfirmServiceEchoResult::class.java)
    }

    open fun GetQueueSequence_New(returnObj: ReturnObj) {
        var waitPeople = 0
        // JSON numbers arrive as Double, so 4.0 becomes 4; a p1 of any other type makes the cast
        // throw ClassCastException.
        val waitPeopleDouble: Double = returnObj.p1 as Double
        waitPeople = waitPeopleDouble.toInt()
        Log.d(TAG, "waitPeople:$waitPeople")
        hideSystemTransfer()
        // When the dialog is already open, only its number changes; otherwise the dialog is
        // opened.
        if (waitingdialog.isShowing) {
            waitingdialog.waitNumber.text = waitPeople.toString()
        } else {
            showWaitingDialog()
        }

    }

    open fun ChatStart(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), ChatStartInfo::class.java)
        Log.d(TAG, "ChatStart ConversationID:" + param1.ConversationID)
        Log.d(TAG, "ChatStart param 2:" + returnObj.p2)
        // The conversation id and service token are used later by showAssessDialog, and the two
        // Last fields feed the next RequestChat_New.
        conversationID = param1.ConversationID
        ServiceToken = param1.CustomerServiceToken
        LastConversationID = param1.ConversationID
        LastBEAccountID = param1.BEAccountID
        CloseWaitingDialog()
        if (msgDialog != null) {
            msgDialog!!.dismiss()
        }
        // Only MainActivity moves on to the chat room and finishes; the chat room itself stays
        // where it is.
        if (this is MainActivity) {
            val intent = Intent(this, ChatRoomActivity::class.java)
            // The cast requires ChatStartInfo to implement Parcelable, or a ClassCastException is
            // thrown.
            intent.putExtra("ChatStart", param1 as Parcelable)
            startActivity(intent)
            finish()
        }
        // The first chat start creates and starts the service echo timer; later ones restart the
        // existing timer.
        if (confirmServiceEchoTimer == null) {
            confirmServiceEchoTimer = ConfirmServiceEchoTimer((ECHO_TIME).toLong(), 1000, param1.ConversationID)
            confirmServiceEchoTimer!!.start()
        } else {
            confirmServiceEchoTimer!!.cancel()
            confirmServiceEchoTimer!!.start()
        }

    }

    open fun UpdateTypeingState(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), UpdateTypeingStateResponse::class.java)
    }

    open fun ChatMessage(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), ChatMessageResponse::class.java)

    }

    open fun RevokeMessage(returnObj: ReturnObj) {
        val param1 = returnObj.p1 as String
    }

    open fun UndoRevokeMessage(returnObj: ReturnObj) {
        val param1 = returnObj.p1 as String
    }

    open fun RunUpdateCustomerServiceStatus(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), RunUpdateCustomerServiceStatus::class.java)
    }

    /**
     * Acts only when an SDK callback is set. The user info joins the real name and the site number
     * with a dash, so name "A" and site 12 give "A-12". A GetLogInfoReturn with Status true is
     * then sent back; without a callback, nothing is sent.
     */
    open fun GetLogInfoAck(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), GetLogInfoAckResponse::class.java)

        if (CSLiveSdk.csLiveCallback != null) {
            val userInfo = "${csLiveLoginData?.realName ?: ""}-${CSLiveSdk.siteNum}"
            CSLiveSdk.csLiveCallback?.getLogInfoAck(userInfo, param1.ClientToken, param1.CustomerServiceToken, param1.ConversationID, param1.Status)


            val getLogInfoReturn = GetLogInfoReturn()
            getLogInfoReturn.CustomerServiceToken = param1.CustomerServiceToken
            getLogInfoReturn.ConversationID = param1.ConversationID
            getLogInfoReturn.Status = true

            val signalrid = UUID.randomUUID().toString()
            SConnection?.invokeMultiTunnel(MethodList.GetLogInfoReturn, getLogInfoReturn, signalrid)
        }
    }

    open fun GetLogInfoReturnResult(returnObj: ReturnObj) {}

    open fun UpdateConversationMessageListAck(returnObj: ReturnObj) {
    }

    open fun EndChat(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), EndChatResponse::class.java)
    }

    open fun ClientEndConversationResult(returnObj: ReturnObj){
    }


    open fun AccountDisconnect(returnObj: ReturnObj) {
        val param1 = gson.fromJson(gson.toJson(returnObj.p1), AccountDisconnectResponse::class.java)
    }

    open fun ForcedToLogout(returnObj: ReturnObj) {
        // p1 must be a Double, or the cast throws ClassCastException.
        val param1 = returnObj.p1 as Double

        repeatDialog = MsgDialog.messageWithTitle(this, getString(R.string.cs_system_message), getString(R.string.cs_msg_repeat_visit_close))
        {
            repeatDialog?.dismiss()
            // Only the chat room closes after the dialog; other screens stay open.
            if (this is ChatRoomActivity) {
                this.finish()
            }
        }
    }


    /**
     * Deletes the direct entries of the temp folders under the app's external "Picture" and
     * "video" directories. File.delete fails on a directory that is not empty, so such a directory
     * stays.
     */
    fun clearTempFile() {
        val tempPath = File(this.getExternalFilesDir("Picture"), "temp")
        if (tempPath.exists()) {
            val files: Array<File> = tempPath.listFiles()
            for (f in files) {
                f.delete()
            }
        }
        val tempVideoPath = File(this.getExternalFilesDir("video"), "temp")
        if (tempVideoPath.exists()) {
            val files: Array<File> = tempVideoPath.listFiles()
            for (f in files) {
                f.delete()
            }
        }
    }


    /**
     * On API 23 and later it checks the active network's transport for WiFi, cellular, Ethernet or
     * VPN; older versions check the network type. A transport match does not show that the
     * internet can actually be reached.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                else -> false
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo ?: return false
            when(networkInfo.type ){
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_ETHERNET -> return true
            }
            return false
        }
    }



    fun sendCrashLog() {
        val content = tinydb?.getString("CRASH_LOG")
        // Nothing is sent when no crash log is stored; otherwise the upload runs on the Default
        // dispatcher.
        if (content.isNullOrEmpty()) return
        GlobalScope.launch(Dispatchers.Default, block = MActivitySendCrashLogClosure(content, this))
    }

    fun hidekeyboard(){
        // With no focused view, a new detached View is used, whose window token is null.
        val view: View = currentFocus ?: View(this)
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setDragButtonPos(posStr:String) {
        val prefs: SharedPreferences = getSharedPreferences("KU", Context.MODE_PRIVATE)
        // commit writes to disk synchronously on the calling thread.
        prefs.edit().putString("FloatBtnPositionV",posStr).commit()
    }

    fun getDragButtonPos():String {
        val prefs: SharedPreferences = getSharedPreferences("KU", Context.MODE_PRIVATE)
        // Returns "" when nothing has been stored yet.
        return prefs.getString("FloatBtnPositionV","") ?:  ""
    }

    open fun setDragFloatButton(){
        // findViewById returns null when the layout has no such button, and the safe calls then
        // skip the setup.
        var dragFloatButton = findViewById<DragFloatButton>(R.id.dragFloatButton)

        val pos = getDragButtonPos()
        dragFloatButton?.setPositionCslive(screenHeight)
        dragFloatButton?.setOnClickListener {
            // Tapping the floating button acts like Back.
            onBackPressed()
        }
    }

    /**
     * Returns today's month, day and weekday; the month comes first only for the "cn" language code.
     */

    fun getDate(): String {
        val cal = Calendar.getInstance();
        var month: String
        // Calendar months are zero-based, hence the +1; March becomes "03".
        month = String.format("%02d", cal.get(Calendar.MONTH) + 1)
        val day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        var dayString = ""
        if (dayOfWeek == Calendar.SUNDAY) {
            dayString = getString(R.string.cs_sunday)
        }
        if (dayOfWeek == Calendar.MONDAY) {
            dayString = getString(R.string.cs_monday)
        }
        if (dayOfWeek == Calendar.TUESDAY) {
            dayString = getString(R.string.cs_tuesday)
        }
        if (dayOfWeek == Calendar.WEDNESDAY) {
            dayString = getString(R.string.cs_wednesday)
        }
        if (dayOfWeek == Calendar.THURSDAY) {
            dayString = getString(R.string.cs_thursday)
        }
        if (dayOfWeek == Calendar.FRIDAY) {
            dayString = getString(R.string.cs_friday)
        }
        if (dayOfWeek == Calendar.SATURDAY) {
            dayString = getString(R.string.cs_saturday)
        }
        val langCode = CSLiveSdk.languageCode.lowercase()
        // On 7 March with Friday's name: "cn" gives "03-07" followed by the weekday, and other
        // codes give "07-03" followed by the weekday, with no separator before it.
        if (langCode == "cn") {
            month += "-" + day + dayString
        } else {
            month = day + "-" + month + dayString
        }
        Log.v(TAG, month)
        return month
    }

}
