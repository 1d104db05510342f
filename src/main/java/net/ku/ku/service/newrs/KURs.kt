/*
 * Keeps WebSocket links to the rs hosts, sends app requests over them, and falls back to the HTTP
 * API when no link takes a request or its reply is late. Each request is keyed by its SN: a sent
 * frame stores a fallback future in mMap, and a reply carrying that SN cancels it. Incoming frames
 * are decompressed, screened in messageParse for stale or repeated SN and timestamps, turned into
 * beans in actionParse, saved to preferences or internal files, and broadcast through Messengers
 * to registered clients. Clients and internal steps reach the instance by posting Messages to
 * IncomingHandler, which turns each request code into a send. The KURsScheduledImpl callbacks
 * reconnect through a speed test, send heartbeats and check the public IP, and the IP check also
 * uploads API statistics.
 */
package net.ku.ku.service.newrs

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Pair
import com.google.gson.reflect.TypeToken
import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.CrashHandlerKt
import net.ku.ku.data.newrs.Action
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.request.CommonReq
import net.ku.ku.data.newrs.request.CompetenceReq
import net.ku.ku.data.newrs.response.BannerResp
import net.ku.ku.data.newrs.response.CheckSpecificLogResp
import net.ku.ku.data.newrs.response.CodeFileVersionResp
import net.ku.ku.data.newrs.response.CustomerResp
import net.ku.ku.data.newrs.response.DynamicSwitchResp
import net.ku.ku.data.newrs.response.PlatformEntranceStatusResp
import net.ku.ku.data.newrs.response.PlatformStatusResp
import net.ku.ku.data.newrs.response.TransTypeResp
import net.ku.ku.data.newrs.response.UpgradeVersionResp
import net.ku.ku.data.newrs.response.VersionResp
import net.ku.ku.data.newrs.response.WebUrlBlackListResp
import net.ku.ku.data.newrs.response.YourAccResp
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.data.newrs.response.YourCommonResp
import net.ku.ku.data.newrs.response.YourCompetenceResp
import net.ku.ku.data.newrs.response.YourConsumerHotLineResp
import net.ku.ku.data.newrs.response.YourIPResp
import net.ku.ku.data.newrs.response.YourPlatformStatusResp
import net.ku.ku.data.newrs.response.YourUrlListResp
import net.ku.ku.module.common.cache.CacheManager
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.service.KUWsObserver
import net.ku.ku.service.data.KURsBeans
import net.ku.ku.util.KGsonUtil
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.MxIOKt.decompress
import net.ku.ku.util.MxIOKt.readInternalFileBySafe
import net.ku.ku.util.MxIOKt.writeInternalFileBySafe
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.common.Function
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.value.Constant
import net.ku.ku.value.FileName
import net.ku.ku.value.Flavors
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName
import net.ku.ku.value.RsAction
import net.ku.sm.util.json.toJsonByGson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString

/**
 * @desc:用於管理服務監聽
 */
@SuppressLint("StaticFieldLeak")
class KURs private constructor(val context: Context) : KURsScheduledImpl, KURsWsListenerImpl {
    /**
     * This is the same converter getCdnCode reaches through KGsonUtil.customGson. It serializes
     * every request body sent here and parses every reply in getBean.
     */
    private val mGson = KGsonUtil.customGson

    /**
     * 以SN為key，保存送出後逾時改走API的排程
     */
    private val mMap = ConcurrentHashMap<Int, ScheduledFuture<*>>()

    /**
     * 與服務器連線數量
     */
    private var wsCount: Int = 1
    /**
     * Entries from R.array.rs_host, each appended to rsProtocol to form a socket URL.
     * startSpeedTest skips an entry only when its text equals the host:port that getHost reports
     * for a socket already in rs.
     */
    private val rsHosts = mutableListOf<String>()

    /**
     * 速測已連但尚未成功的rs
     */
    private val rsRequest = Collections.synchronizedList(mutableListOf<WebSocket>())
    /**
     * 已連接的rs，數量不超過[wsCount]
     */
    private val rs = Collections.synchronizedList(mutableListOf<WebSocket>())

    /**
     * 已註冊的接收端（位置, Messenger）
     */
    private val mClients = ArrayList<Pair<LocationName, Messenger>>()
    /**
     * registerClient, unregisterClient and sendToServiceMessage post to this Messenger. Client
     * list changes and request codes therefore run one at a time, in posting order, on the looper
     * of the thread that built this instance.
     */
    private val mService = Messenger(IncomingHandler())
    /**
     * Builds the request beans and the (SN, bean) pairs that this class sends. Its t value is
     * exposed through getT.
     */
    val mAction: KURsActionUtil
    /**
     * The HTTP path. It carries the fallback requests, the IP and statistics uploads, and
     * execute's fallback. The callbacks here treat a null or empty reply as a failure.
     */
    private val mApi: KURsApi

    /**
     * App前後景狀態，進入背景就不重連也不送心跳包
     */
    private val lifeObserver = KUWsObserver

    /**
     * Cache file named by REPORT. The KU_ACTION_REPORT branch appends serialized reports to it.
     */
    private val cacheManager: CacheManager
    /**
     * 已處理的最新封包時間戳，用於排除舊封包
     */
    private var globalTimestamp: Long = 0
    /**
     * Highest no value accepted in messageParse's default branch for frames without a bt field.
     * Frames that have bt are checked against globalTimestamp instead, so the two streams never
     * block each other.
     */
    private var personalTimestamp: Long = 0
    /**
     * The pending end of the five-second speed test. It is kept so that stop can remove it from
     * mHandler before it fires.
     */
    private var mRunnable: Runnable? = null
    /**
     * OkHttp client from MxOkHttp; it opens every rs socket.
     */
    private val mClient: OkHttpClient
    /**
     * A Handler built with no argument, so it uses the constructing thread's looper. Here it only
     * times stopSpeedTest.
     */
    private val mHandler: Handler
    /**
     * Receives this instance as its KURsScheduledImpl. Its getFuture wraps a Runnable into the
     * deadline future stored in mMap.
     */
    private val mScheduled: KURsScheduled
    /**
     * One listener object serves every socket, so onOpen, onMessage and onFailure can tell sockets
     * apart only by their WebSocket argument.
     */
    private val mListener: KURsWsListener
    /**
     * Scheme prefix joined to each rs host to build socket URLs.
     */
    private val rsProtocol = AppApplication.applicationContext.getString(R.string.rs_protocol)
    /**
     * Queue of statistics uploads that failed in onGetIP, drained from the head by
     * sendQueueApiStatistics. The initial capacity of 310 sits just above the 300 entries at which
     * add2ApiStatisticsQueue starts pruning.
     */
    private val apiStatistics: MutableList<Statistics> = Collections.synchronizedList(ArrayList(310))
    /**
     * Upload state, holding one of the StatisticsState codes. While it is Sending,
     * sendQueueApiStatistics starts no second upload. Its object monitor also guards removals from
     * apiStatistics.
     */
    val apiStatisticsState = AtomicInteger(StatisticsState.Nothing)

    /**
     * Maps an SN to the listener of an execute call. A frame whose sendSN is found here goes to
     * that listener raw and skips actionParse.
     */
    private val listenerMap: MutableMap<Int, KRsListener> = LinkedHashMap()

    /**
     * One queued upload: the time the figures were gathered, used for the two-hour pruning, and
     * the exact JSON body to resend.
     */
    class Statistics(var apiRequestTime: Long, var json: String)

    //注解方法：声明作为特定状态标志的注解类
    @Retention(AnnotationRetention.SOURCE)
    annotation class StatisticsState {
        // Plain Int codes rather than an enum. With SOURCE retention the annotation only marks
        // which Int values apiStatisticsState holds.
        companion object {
            /**
             * Starting value. Only Sending changes behaviour, so Nothing and SendDone act alike.
             */
            const val Nothing = 100
            const val Sending = 200
            const val SendDone = 300
        }
    }

    /**
     * Everything a scheduler callback touches is set before the final mScheduled.start: the
     * client, handler, listener, action util, API, hosts and the clamped wsCount.
     */
    init {
        Constant.LOGGER.info("KURs create")
        // Companion counter shared by all instances, reset here on each creation and again in
        // stop.
        sendSN = 0
        mClient = MxOkHttp.client
        mHandler = Handler()
        mScheduled = KURsScheduled(this)
        mListener = KURsWsListener(this)
        mAction = KURsActionUtil()
        mApi = KURsApi(context)
        cacheManager = CacheManager.getInstance(context, REPORT, 1)
        // The size of this array caps wsCount just below.
        val hosts: Array<String> = AppApplication.applicationContext.resources.getStringArray(R.array.rs_host)
        rsHosts.addAll(hosts.asIterable())
        //防呆如果要求連線數大於備案數
        if (wsCount > rsHosts.size) {
            // With three hosts, wsCount stays 1. With an empty array it becomes 0, so
            // onReconnection never starts a speed test and onOpen never adopts a socket.
            wsCount = rsHosts.size
        }
        mScheduled.start()
        Constant.LOGGER.info("KURs create finish")
    }

    /**
     * 中止[KURsScheduled]：[OkHttpClient.newWebSocket]
     */
    fun stop() {
        // Tears down in order. The scheduler goes first so no further reconnection starts a speed
        // test, then the pending stopSpeedTest, then every candidate and live socket, then the
        // client list.
        Constant.LOGGER.info("KURs stop")
        sendSN = 0
        mScheduled.stop()
        mRunnable?.let { mHandler.removeCallbacks(it) }
        synchronized(rsRequest) {
            for (ws in rsRequest) {
                // cancel drops each socket at once, without a close handshake.
                ws.cancel()
            }
        }
        synchronized(rs) {
            for (ws in rs) {
                ws.cancel()
            }
        }
        // The shared OkHttp client's executor is left running, since every user of MxOkHttp.client
        // relies on it, not only this class.
        synchronized(mClients) {
            mClients.clear()
        }
        // With the singleton cleared, sendToServiceMessage drops further posts and getInstance
        // builds a fresh instance. serialNumber lives in the companion and is not reset, so the
        // next instance still drops group frames whose SN is at or below the last one handled.
        mKURs = null
        Constant.LOGGER.info("KURs stop finish")
    }

    /**
     * 速測五秒找最快的服務
     */
    private fun startSpeedTest() {
        // Opens one socket to every host that is not already live, all at once. onOpen adopts
        // whichever sockets finish the handshake first, up to wsCount, and after 5000 ms
        // stopSpeedTest cancels the rest. Example: three hosts, wsCount 1 and an empty rs give
        // three sockets; the fastest joins rs and two are cancelled.
        Constant.LOGGER.info("KURs startSpeedTest")
        // Only empties the list. Sockets left from an earlier round are not cancelled here.
        rsRequest.clear()
        val notConnect = ArrayList(rsHosts)
        synchronized(rs) {
            for (ws in rs) {
                notConnect.remove(getHost(ws))
            }
        }
        for (item in notConnect) {
            // addKUWsHeader adds the app's headers before the URL is set. Each socket reports back
            // through the shared mListener.
            val request = AppApplication.addKUWsHeader(Request.Builder())
                    .url(rsProtocol + item).build()
            rsRequest.add(mClient.newWebSocket(request, mListener))
        }
        val runnable = Runnable { stopSpeedTest() }
        mRunnable = runnable
        // Each call replaces mRunnable, so stop can only remove the timer posted most recently.
        mHandler.postDelayed(runnable, 5000)
        Constant.LOGGER.info("KURs startSpeedTest finish")
    }

    /**
     * 取消速測中未被採用的連線
     */
    private fun stopSpeedTest() {
        // Sockets in rs were adopted by onOpen, so they are taken out of rsRequest first.
        // Everything still left there lost the race and is cancelled.
        Constant.LOGGER.info("KURs stopSpeedTest")
        synchronized(rs) {
            for (ws in rs) {
                rsRequest.remove(ws)
            }
        }
        synchronized(rsRequest) {
            for (ws in rsRequest) {
                ws.cancel()
            }
        }
        Constant.LOGGER.info("KURs stopSpeedTest finish")
    }

    /**
     * rs為空直接回傳false
     */
    private fun sendToRsRequest(src: Any): Boolean {
        // Returns true when at least one live socket queued the frame. OkHttp's send returns false
        // for a closed socket or a full outgoing buffer. The result is false for an empty rs, an
        // empty JSON string or a serialization error. The frame goes to every socket in rs, so
        // with wsCount above 1 the server can receive it more than once.
        var code = false
        try {
            val json = mGson.toJson(src)
            if (json.isNotEmpty()) {
                synchronized(rs) {
                    for (ws in rs) {
                        if (ws.send(json)) {
                            code = true
                        }
                        Constant.LOGGER.info("KURs sendToRsRequest rs:{} json:{}", getHost(ws), json)
                    }
                }
            }
        } catch (e: Exception) {
            Constant.LOGGER.error("KURs sendToRsRequest exception:{}", e.message)
        }
        return code
    }

    /**
     * 呼叫CS的api功能
     */
    private fun sendToCsApi(src: Any, ac: Int) {
        // The bean is posted over HTTP, and a usable reply goes to actionParse just as a socket
        // frame would, but without messageParse's SN and timestamp checks. ac is the broadcast
        // code on which a failure is reported.
        try {
            val json = mGson.toJson(src)
            when (ac) {
                // A statistic is counted only when ac equals one of these three request codes.
                KU_ACTION_CAPTCHA, KU_ACTION_COMMON, KU_ACTION_COMPETENCE -> MxOkHttp.statisticsInterceptor.incrementStatistics(ac.toString())
            }
            mApi.sendToApiRequest(json) { response ->
                if (null == response || response.isEmpty()) {
                    sendToClientFailMessage(ac)
                    return@sendToApiRequest
                }
                val action = getBean(response,
                        Action::class.java)
                if (null == action || null == action.action) {
                    sendToClientFailMessage(ac)
                } else {
                    actionParse(action.action, response)
                }
            }
        } catch (e: Exception) {
            Constant.LOGGER.error("KURs sendToCsApi exception:{}", e.message)
            // A serialization error also reaches clients as a failure rather than silence.
            sendToClientFailMessage(ac)
        }
    }

    /**
     * Tries the socket first. If any socket took the frame, a fallback future is stored under the
     * pair's SN; a reply whose sendSN matches removes it through cancelFuture, otherwise the same
     * bean goes over HTTP when the future runs. With no socket, the HTTP call is made at once.
     */
    private fun sendToRsRequestByPair(src: Pair<Int, Any>, action: Int) {
        if (sendToRsRequest(src.second)) {
            mMap[src.first] = mScheduled.getFuture(
                    { sendToCsApi(src.second, action) })
        } else {
            sendToCsApi(src.second, action)
        }
    }

    /**
     * @param ac 後續服務錯誤回傳對應註冊的廣播key
     */
    private fun sendToClientFailMessage(ac: Int) {
        // A failure carries KU_ACTION_FAIL (-1) in arg1 and a null obj, while success messages
        // carry 0 in arg1.
        sendToClientMessage(null, ac, KU_ACTION_FAIL, 0, null)
    }

    /**
     * @param action 後續服務廣播註冊標記
     * @param obj 若為null則代表廣播成功
     */
    private fun sendToClientMessage(action: Int, obj: Any?) {
        // arg1 and arg2 are 0. obj is either the parsed bean or null where the data was stored
        // elsewhere.
        sendToClientMessage(null, action, 0, 0, obj)
    }

    private fun sendToClientMessage(h: Handler?, what: Int, arg1: Int, arg2: Int, obj: Any?) {
        // Walks the list backwards so that removeAt(i) for a dead Messenger does not shift the
        // entries still to visit. Example: with clients [A, B, C] and B dead, C is sent, B is
        // removed, then A is sent.
        synchronized(mClients) {
            for (i in mClients.indices.reversed()) {
                try {
                    val item = mClients[i]
                    // A fresh Message for each client, because a Message handed to send cannot be
                    // handed on a second time.
                    item.second.send(Message.obtain(h, what, arg1, arg2, obj))
                    Constant.LOGGER.debug("KURs sendToClientMessage target:{} action:{}", item.first.getName(), what)
                } catch (e: RemoteException) {
                    mClients.removeAt(i)
                    Constant.LOGGER.error("KURs sendToClientMessage exception:{}", e.message)
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // KURsScheduledImpl
    /////////////////////////////////////////////////////////////////////////
    override fun onReconnection() {
        // Runs only in the foreground and only while fewer than wsCount sockets are live. A socket
        // removed in onFailure is therefore replaced on a later call.
        if (lifeObserver.inForeground()) {
            if (rs.size < wsCount) {
                Constant.LOGGER.info("KURs onReconnection")
                startSpeedTest()
            }
        }
    }

    /**
     * 送心跳包
     */
    override fun onHeartbeat() {
        // Sends no heartbeat while the app is in the background. The send result is ignored.
        if (lifeObserver.inBackground()) {
            return
        }
        sendToRsRequest(mAction.checkSNReq)
    }

    override fun onGetIP() {
        try {
            // Copies ipMap so the statistics merged in below never reach mAction's own map.
            val map = HashMap<String, Any>(mAction.ipMap)
            // Counters are read and cleared in one call. If the upload fails, they survive only
            // inside the queued JSON.
            val statisticsMap = MxOkHttp.statisticsInterceptor.getStatisticAndClear()
            map.putAll(statisticsMap)
            // currentTimeMillis is taken out of the body and kept as the request time used for
            // pruning. A value that is not a Long throws, and the catch below handles it.
            val requestTime = if (map["currentTimeMillis"] == null)
                System.currentTimeMillis()
            else
                map["currentTimeMillis"] as Long
            map.remove("currentTimeMillis")
            val json = mGson.toJson(map)

            // Set before the send and changed to SendDone in the callback, so no queued upload
            // starts while this one is in flight.
            apiStatisticsState.set(StatisticsState.Sending)
            mApi.sendToApiRequest(json) {
                apiStatisticsState.set(StatisticsState.SendDone)
                val result = if (it.isNullOrEmpty()) null else getBean(it, YourIPResp::class.java)
                (if (null == result || null == result.`val`) {
                    add2ApiStatisticsQueue(Statistics(requestTime, json))
                } else {
                    val getIP = result.`val`
                    val currentIP = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ClientIP.toString())
                    Constant.LOGGER.info("KURs client cip:{} ip:{}", currentIP, getIP)
                    // A changed IP triggers the refresh below. An unchanged IP goes straight to
                    // draining the queue.
                    if (currentIP != getIP) {
                        // An IP that fails the address check is not saved, but the URL list
                        // request and the speed tests below still run.
                        if (KuRegexUtil.checkIPAddress(getIP)) {
                            MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.ClientIP.toString(), getIP)
                            sendPublicIP();
                        }
                        // IP 換 測速  api " 211"
                        Constant.LOGGER.info("KURs speed test by ip change")
                        sendToRsRequestByPair(mAction.urlListReq, KU_ACTION_YOUR_URL_LIST)

                        SpeedHelper.getInstance(AppApplication.applicationContext).apply {
                            speedTest(taskForKuKuApi)
                            speedTest(taskForKuMemberApi)
                            speedTest(taskForKuBackApi)
                        }
                    }
                    // The retry queue is drained only after a successful IP upload.
                    sendQueueApiStatistics()
                })

            }
        } catch (ex: Exception) {
            // Only errors raised before the request is sent land here. An exception inside the
            // later callback is not caught by this block.
            Constant.LOGGER.error("GetIPException", ex.message)
            Report.addApiFailureLog("GetIPException", ex)
        }
    }

    private fun sendQueueApiStatistics() {
        // Sends only the head entry, and only when no other upload is marked Sending. Each
        // non-null reply removes the head, waits five seconds and recurses. Example: three queued
        // entries leave one every five seconds. A null reply stops the chain and keeps the head
        // until the next successful onGetIP.
        if (apiStatistics.isNotEmpty() && StatisticsState.Sending != apiStatisticsState.get()) {
            val item = apiStatistics[0]
            apiStatisticsState.set(StatisticsState.Sending)
            mApi.sendToApiRequest(item.json) it@{
                apiStatisticsState.set(StatisticsState.SendDone)
                if (null == it) {
                    return@it
                }

                try {
                    // Takes the same monitor that add2ApiStatisticsQueue holds while pruning, so
                    // removing the head and pruning never interleave.
                    synchronized(apiStatisticsState) {
                        apiStatistics.removeAt(0)
                    }
                    // wait 5 seconds
                    Thread.sleep(1000 * 5)
                } catch (t: Throwable) {
                    Constant.LOGGER.warn("Remove or wait error", t)
                }
                // The five-second sleep above holds the callback's thread until this next send is
                // issued.
                sendQueueApiStatistics()
            }
        }
    }

    @Synchronized
    private fun add2ApiStatisticsQueue(item: Statistics) {
        // The @Synchronized monitor serializes appends from failures that arrive at the same time.
        apiStatistics.add(item)
        // Pruning starts at 300 entries and removes only entries older than two hours (7,200,000
        // ms). Example: 300 entries, all under an hour old, stay at 300 and the queue keeps
        // growing.
        if (apiStatistics.size >= 300) {
            // this is a synchronized method
            synchronized(apiStatisticsState) {
                try {
                    // more than 300 logs! Delete those over two hours...
                    val iter = apiStatistics.iterator()
                    while (iter.hasNext()) {
                        val entry = iter.next()
                        val now = System.currentTimeMillis()
                        if (now - entry.apiRequestTime > 1000 * 3600 * 2) {
                            try {
                                iter.remove()
                            } catch (ex: Throwable) {
                            }

                        }
                    }
                } catch (ex: Throwable) {
                    Constant.LOGGER.debug("Error occurs while removing old statics over two hour")
                }
            }

        }
    }

    /////////////////////////////////////////////////////////////////////////
    // KURsWsListenerImpl
    /////////////////////////////////////////////////////////////////////////
    /**
     * websocket完成交握時呼叫
     */
    @Synchronized
    override fun onOpen(webSocket: WebSocket, response: Response) {
        // @Synchronized makes the size check and the add one step, so parallel handshakes from one
        // speed test never push rs past wsCount. A socket that loses stays in rsRequest until
        // stopSpeedTest cancels it.
        if (rs.size < wsCount) {
            rs.add(webSocket)
            // Each adopted link first sends the public IP, when one is saved, and then the code
            // file request.
            sendPublicIP()
            sendToRsRequest(mAction.getCodeFileReq(AppApplication.applicationContext))
            Constant.LOGGER.info("KURs onOpen response:{} rs:{}", response.message, getHost(webSocket))
        }
    }

    /**
     * websocket收到服務器的包，該包為壓縮過的資料
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // messageParse ignores a null or empty decompressed result.
        messageParse(decompress(bytes.toByteArray()))
    }

    /**
     * websocket遭遇錯誤
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Only live sockets are logged; a candidate that fails stays in rsRequest. Removing the
        // socket from rs lets the next onReconnection start a new speed test.
        if (rs.remove(webSocket)) {
            Constant.LOGGER.info("KURs onFailure throwable:{} rs:{}", t.message, getHost(webSocket))
        }
    }

    /**
     * 1.將獲得json統一json把壓縮包打包把json轉成物件，排除非同步、DSN相同、TS相同的包
     * 2.將物件轉換並封裝成廣播傳遞給Client
     */
    @Synchronized
    private fun messageParse(msg: String?) {
        // @Synchronized handles frames from all sockets one at a time, so the SN and timestamp
        // checks and the listenerMap access cannot race. execute's callback locks the same
        // monitor.
        Constant.LOGGER.info("KURs onMessage:{}", msg)
        if (msg.isNullOrEmpty()) {
            return
        }
        val action = getBean(msg,
                Action::class.java) ?: return
        //同步
        if (listenerMap.containsKey(action.sendSN)) {
            // A reply to an execute call goes raw to its listener. The listener is then removed
            // and its HTTP fallback cancelled, with no SN or timestamp check applied.
            listenerMap[action.sendSN]?.onResponse(msg)
            listenerMap.remove(action.sendSN)
            cancelFuture(action.sendSN)
            return
        }
        // Action strings unknown to RsAction are dropped.
        val rsAction = RsAction.getEnum(action.action) ?: return
        when (rsAction) {
            RsAction.Banner, RsAction.NowVersion, RsAction.YourPlatformStatus,
            RsAction.YourConsumerHotLine, RsAction.YourUrlList, RsAction.SwitchController, RsAction.DynamicSwitch, RsAction.YourRP -> {
                // These kinds share the companion serialNumber, and a frame is handled only if its
                // sendSN is above every one seen so far. Example: with 5 stored, a frame with 5 is
                // dropped, and one with 6 is parsed and 6 is stored. A frame with a null sendSN is
                // dropped.
                action.sendSN?.let { sn ->
                    if (sn > serialNumber) {
                        serialNumber = sn
                        actionParse(action.action, msg)
                    }
                }
            }
            // Always parsed, with no ordering check.
            RsAction.CheckInitiativeReturnLog -> actionParse(action.action, msg)
            RsAction.Maintain, RsAction.CheckSN -> { /**不處理*/
            }
            else -> {
                // Every other kind is ordered by its no field: against globalTimestamp when bt is
                // present, against personalTimestamp when it is not. An equal or lower value is
                // treated as a repeat and dropped.
                val sn = action.no
                if (action.bt != null) {
                    if (sn > globalTimestamp) {
                        globalTimestamp = sn
                        actionParse(action.action, msg)
                    }
                } else {
                    if (sn > personalTimestamp) {
                        personalTimestamp = sn
                        actionParse(action.action, msg)
                    }
                }
            }
        }
    }

    /**
     * Prefixes each entry with cdn_protocol in place, which changes the caller's array, then
     * writes the result as a JSON array. Null or empty input writes nothing, and the previous file
     * stays.
     */
    private fun checkSource(fileName: String, source: Array<String>?) {
        val prefix = AppApplication.applicationContext.getString(R.string.cdn_protocol)
        if (source != null && source.isNotEmpty()) {
            for (i in source.indices) {
                source[i] = prefix + source[i]
            }
            var src = mGson.toJson(source)
            writeInternalFileBySafe(fileName, src)
        }
    }

    /**
     * Merges all maps into one inverted map: the trimmed value, prefixed with cdn_protocol,
     * becomes the key, and the trimmed key becomes the value. Example: an entry A with value
     * x.example.com becomes prefix+x.example.com mapped to A. A later entry with the same value
     * overwrites an earlier one. getCdnCode looks up prefix plus host in this layout.
     */
    private fun checkSource(fileName: String, maps: List<Map<String, String>>?) {
        if (maps != null && maps.isNotEmpty()) {
            val prefix = AppApplication.applicationContext.getString(R.string.cdn_protocol)
            val newMap = HashMap<String, String>()
            maps.forEach { map ->
                map.forEach { (key, value) ->
                    Constant.LOGGER.debug("KURs key:{} value:{}", key, value)
                    // The lambda strips every character at or below the space character, controls
                    // included, from both ends.
                    val newValue = "$prefix${value.trim { it <= ' ' }}"
                    val newKey = key.trim { it <= ' ' }
                    newMap[newValue] = newKey
                }
            }
            // Guards against input whose maps were all empty.
            if (newMap.isNotEmpty()) {
                val src = mGson.toJson(newMap)
                writeInternalFileBySafe(fileName, src)
            }
        }
    }

    /**
     * 統一封裝把伺服器的json轉成類別
     * 轉換後用SendToClient傳遞廣播給client
     */
    private fun actionParse(action: String?, msg: String?) {
        // Called from the socket path after messageParse's checks and from the HTTP fallback. Null
        // or empty input, or an action unknown to RsAction, does nothing.
        if (action.isNullOrEmpty() || msg.isNullOrEmpty()) {
            return
        }
        val rsAction = RsAction.getEnum(action) ?: return
        when (rsAction) {
            RsAction.Version -> {
                // Stores the returned val, then requests the start version whenever that val
                // differs from the fixed string compared below. A missing or unparsable reply also
                // sends the request.
                val result = getBean(msg,
                        VersionResp::class.java)
                MxSharedPreferences.putSpString(AppApplication.applicationContext,
                        Key.VersionCode.toString(), result?.`val`)
                if (result?.`val` != "100279") {
                    sendToRsRequestByPair(mAction.startVersionReq, KU_ACTION_START_VERSION)
                }
            }
            RsAction.TransType -> {
                val result = getBean(msg,
                        TransTypeResp::class.java)
                // Each section goes to its own file, named by its Key.
                writeInternalFileBySafe(Key.Deposit.toString(), mGson.toJson(result?.deposit))
                writeInternalFileBySafe(Key.Withdrawal.toString(), mGson.toJson(result?.withdrawal))
                writeInternalFileBySafe(Key.TransType.toString(), mGson.toJson(result?.transType))
                writeInternalFileBySafe(Key.TransContent.toString(), mGson.toJson(result?.transContent))

            }
            RsAction.Customer -> {
                val result = getBean(msg,
                        CustomerResp::class.java)
                writeInternalFileBySafe(Key.Customer.toString(), mGson.toJson(result?.customer))
                writeInternalFileBySafe(Key.QuestionType.toString(), mGson.toJson(result?.questionType))
                writeInternalFileBySafe(Key.CallbackLanguage.toString(), mGson.toJson(result?.callbackLanguage))
            }
            RsAction.NowVersion, RsAction.StartVersion -> {
                val result = getBean(msg,
                        UpgradeVersionResp::class.java)
                // Cancels by the reply's sendSN. It also cancels by the hash code of
                // StartVersion's action string, which clears a future stored under that key even
                // when the reply carries no sendSN.
                if (result?.sendSN != null) {
                    cancelFuture(result.sendSN)
                }
                cancelFuture(RsAction.StartVersion.action.hashCode())
                // Rewrites four CDN lists. A list missing from the reply keeps its old file.
                checkSource(FileName.ApiCdnList.toString(), result?.kuAPIv2)

                checkSource(FileName.PatchCdnList.toString(), result?.downAPIv2)

                checkSource(FileName.CsCdnList.toString(), result?.backAPIv2)

                checkSource(FileName.WebCdnList.toString(), result?.memberAPIv2)
                // Replies of both kinds are broadcast on the start-version code.
                sendToClientMessage(KU_ACTION_START_VERSION, result)
            }
            RsAction.CodeFileVersion -> {
                val result = getBean(msg,
                        CodeFileVersionResp::class.java)
                MxSharedPreferences.putSpString(AppApplication.applicationContext,
                        Key.CodeFileVersion.toString(), result?.cv)
            }
            RsAction.Banner -> {
                val result = getBean(msg,
                        BannerResp::class.java)

                cancelFuture(result?.sendSN)
                val loginBanner = result?.data

                if (null != loginBanner && loginBanner.isNotEmpty()) {
                    when(Flavors.getEnum("idProduction")) {
                        Flavors.CnProduction, Flavors.ViProduction, Flavors.ThProduction, Flavors.IdProduction -> {
                            for (banner in loginBanner) {
                                try {
                                    val oldUrl = banner.imgURL
                                    val url = "https:$oldUrl"
                                    val oldHost: String = URL(url).host
                                    val oldApiUrl = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
                                    val apiHost = URL(oldApiUrl).host                                    // there might be xxx.com.vn
                                    val split = apiHost.split(Regex("\\."))
                                    // A host with no dot is used whole.
                                    val host = if (split.size < 2) {
                                        apiHost
                                    } else {
                                        "${split[split.size - 2]}.${split[split.size-1]}"
                                    }
                                    val needUrl = oldApiUrl.replace(apiHost, "images.$host")
                                    banner.imgURL = oldUrl.replace("//$oldHost", needUrl)
                                } catch (e: MalformedURLException) {
                                    // A malformed banner URL or WebDomain leaves that banner's
                                    // imgURL unchanged, and the loop moves on.
                                    e.printStackTrace()
                                }

                            }
                        }
                        Flavors.CnAlpha, Flavors.ViAlpha, Flavors.ThAlpha, Flavors.IdAlpha -> {
                            for (banner in loginBanner) {
                                // These flavours only add the https: scheme.
                                banner.imgURL = "https:" + banner.imgURL
                            }
                        }
                        // Same host swap as the production branch, applied to oldApiUrl in place.
                        Flavors.CnUat, Flavors.ViUat, Flavors.ThUat, Flavors.IdUat-> {
                            for (banner in loginBanner) {
                                try {
                                    val oldUrl = banner.imgURL
                                    val url = "https:$oldUrl"
                                    val oldHost: String = URL(url).host

                                    var oldApiUrl = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
                                    val apiHost = URL(oldApiUrl).host
                                    val split = apiHost.split(Regex("\\."))
                                    val host = if (split.size < 2) {
                                        apiHost
                                    } else {
                                        "${split[split.size - 2]}.${split[split.size-1]}"
                                    }
                                    oldApiUrl= oldApiUrl.replace(apiHost, "images.$host")

                                    banner.imgURL = oldUrl.replace("//$oldHost", oldApiUrl)
                                } catch (e: MalformedURLException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        else -> {
                            // do nothing.
                        }
                    }
                }

                // The data is written and broadcast even when the list is empty or null.
                writeInternalFileBySafe(Key.Banner.toString(), mGson.toJson(result?.data))
                sendToClientMessage(KU_ACTION_BANNER, result)
            }
            RsAction.YourCommon -> {
                val result = getBean(msg,
                        YourCommonResp::class.java)
                cancelFuture(result?.sendSN)
                sendToClientMessage(KU_ACTION_YOUR_COMMON, result)
            }
            RsAction.WebUrlBlackList -> {
                val result = getBean(msg,
                        WebUrlBlackListResp::class.java)
                // A parse failure is reported as KU_ACTION_FAIL rather than as a null bean.
                if (null != result) {
                    writeInternalFileBySafe(FileName.BlackList.toString(), mGson.toJson(result.data))
                    sendToClientMessage(KU_ACTION_GET_URL_BLACK_LIST_RESP, result)
                } else {
                    sendToClientFailMessage(KU_ACTION_GET_URL_BLACK_LIST_RESP)
                }
            }
            RsAction.YourCaptcha -> {
                YourCaptchaResp::class.java.let {
                    val result = getBean(msg, it)
                    cancelFuture(result?.sendSN)
                    sendToClientMessage(KU_ACTION_YOUR_CAPTCHA, result)
                }
            }
            RsAction.PlatformStatus -> {
                val result = getBean(msg,
                        PlatformStatusResp::class.java)
                val getPlatformStatusData = result?.data
                val getData = getPlatformStatusData?.data
                // Success is broadcast with no payload, because the updated status is held by
                // MxAliveGameParse. Missing data, or false from updateStatus, broadcasts a
                // failure.
                if (null != getData && null != result
                        && MxAliveGameParse.build().updateStatus(getData)) {
                    sendToClientMessage(KU_ACTION_PLATFORM_STATUS, null)
                    return
                }
                sendToClientFailMessage(KU_ACTION_PLATFORM_STATUS)
            }
            RsAction.YourAcc -> {
                val result = getBean(msg,
                        YourAccResp::class.java)
                cancelFuture(result?.sendSN)
                sendToClientMessage(KU_ACTION_YOUR_ACC, result)
            }
            RsAction.YourCompetence -> {
                val result = getBean(msg,
                        YourCompetenceResp::class.java)
                cancelFuture(result?.sendSN)
                sendToClientMessage(KU_ACTION_YOUR_COMPETENCE, result)
            }
            RsAction.YourPlatformStatus -> {
                val result = getBean(msg,
                        YourPlatformStatusResp::class.java)
                cancelFuture(result?.sendSN)
                val getPlatformStatusData = result?.data
                val getData = getPlatformStatusData?.data
                // Same check as PlatformStatus, but it first clears the SN fallback and answers on
                // the personal status code.
                if (null != getData && null != result
                        && MxAliveGameParse.build().updateStatus(getData)) {
                    sendToClientMessage(KU_ACTION_YOUR_PLATFORM_STATUS, null)
                    return
                }
                sendToClientFailMessage(KU_ACTION_YOUR_PLATFORM_STATUS)
            }
            RsAction.YourUrlList -> {
                val result = getBean(msg,
                        YourUrlListResp::class.java)
                cancelFuture(result?.sendSN)

                checkSource(FileName.ApiCdnList.toString(), result?.kuAPIv2)

                checkSource(FileName.PatchCdnList.toString(), result?.downAPIv2)

                checkSource(FileName.CsCdnList.toString(), result?.backAPIv2)

                checkSource(FileName.WebCdnList.toString(), result?.memberAPIv2)

                // save socket host
                result?.smHosts?.let { hosts ->
                    val key = FileName.SmHosts.toString()
                    val json =
                        hosts.toJsonByGson()
                    // Hosts are stored only when the reply contains them.
                    writeInternalFileBySafe(key, json)
                }

                sendToClientMessage(KU_ACTION_YOUR_URL_LIST, result)
            }
            RsAction.YourConsumerHotLine -> {
                val result = getBean(msg,
                        YourConsumerHotLineResp::class.java)
                cancelFuture(result?.sendSN)
                // Each value is saved only when non-empty, so an empty field keeps the stored one.
                // The broadcast that follows carries no bean.
                if (result?.viberNumber?.isNotEmpty() == true) {
                    MxSharedPreferences.putSpString(AppApplication.applicationContext,
                            Key.WhatsAppID.toString(), result.viberNumber)
                }
                if (null != result?.`val`  && result.`val`.isNotEmpty()) {
                    MxSharedPreferences.putSpString(AppApplication.applicationContext,
                            Key.ConsumerHotLine.toString(), result.getVal())
                }
                if (null != result?.email && result.email.isNotEmpty()) {
                    MxSharedPreferences.putSpString(AppApplication.applicationContext,
                            Key.email.toString(), result.email)
                }
                sendToClientMessage(KU_ACTION_YOUR_CONSUMER_HOT_LINE, null)
            }
            RsAction.SwitchController, RsAction.BtSwitchController -> {
                // A reply that fails to parse produces no broadcast.
                KGsonUtil.fromJsonOrNull<KURsBeans.SwitchControllerResp>(mGson, msg)?.let { bean ->
                    cancelFuture(bean.sendSN)
                    MxSharedPreferences.putSpInt(AppApplication.applicationContext, Key.SmViewType.toString(), bean.smViewType)
                    MxSharedPreferences.putSpBoolean(AppApplication.applicationContext, Key.MemberRegisterStatus.toString(), bean.registerEnable)
                    MxSharedPreferences.putSpBoolean(AppApplication.applicationContext, Key.CustomerServiceEnable.toString(), bean.customerServiceEnable)
                    KuCache.getInstance().updateNewsIconList(bean.offerControl?.iconUrl)
                    KuCache.getInstance().updateFloatIconList(bean.lineFloatBtnControl, bean.floatBtnControl)
                    sendToClientMessage(KU_ACTION_SWITCH_CONTROLLER_RESP, bean)
                }
            }
            RsAction.DynamicSwitch, RsAction.BtDynamicSwitch -> {
                val bean = getBean(msg, DynamicSwitchResp::class.java)

                cancelFuture(bean?.sendSN)
                // KuCache is updated before clients are told.
                KuCache.getInstance().updateDynamicSwitch(bean)
                sendToClientMessage(KU_ACTION_DYNAMIC_SWITCH, bean)
            }
            // Answers the server's Hi on every live socket.
            RsAction.Hi -> sendToRsRequest(mAction.hiReq)
            RsAction.CheckInitiativeReturnLog -> {
                val bean = getBean(msg, CheckSpecificLogResp::class.java)
                // When rl is 1, the error log is written first. A COMPLETED_RETURN_LOG message
                // then goes through the service Messenger, so IncomingHandler sends the completion
                // frame.
                if (bean?.rl == 1) {
                    CrashHandlerKt.writeMemberErrorLog()

                    sendToServiceMessage( // fire complete return report ..
                        Message.obtain(null, KU_ACTION_COMPLETED_RETURN_LOG)
                    )
                }
            }
            RsAction.BtPlatformEntranceStatus -> {
                val result = getBean(msg,
                    PlatformEntranceStatusResp::class.java)
                val getPlatformEntranceStatusData = result?.data
                val getData = getPlatformEntranceStatusData?.data
                if (null != getData && null != result
                    && MxAliveGameParse.build().updateEntranceStatus(getData)) {
                    sendToClientMessage(KU_ACTION_PLATFORM_ENTRANCE, null)
                    return
                }
                sendToClientFailMessage(KU_ACTION_PLATFORM_ENTRANCE)
            }
            else -> {
            }
        }
    }

    /**
     * 將json物件轉換
     */
    private fun <T> getBean(s: String, c: Class<T>): T? {
        // Any parse error, including input that is not JSON, is logged and returned as null, so
        // every caller must treat null as a bad frame.
        return try {
            mGson.fromJson(s, c)
        } catch (t: Throwable) {
            Constant.LOGGER.error("KURs Throwable:{}", t.message)
            null
        }
    }

    /**
     * 取消對應SN的逾時排程
     */
    private fun cancelFuture(hashCode: Int?) {
        // Cancels with interruption and removes the entry. A null SN or a key not in mMap does
        // nothing. The SN passed in must equal the key under which the request stored its future.
        if (null == hashCode) return
        try {
            if (mMap.containsKey(hashCode)) {
                mMap[hashCode]?.cancel(true)
                mMap.remove(hashCode)
                Constant.LOGGER.info("KURs Cancel future:{}", hashCode)
            }
        } catch (t: Throwable) {
            Constant.LOGGER.error("KURs Throwable:{}", t.message)
        }
    }

    private fun getHost(webSocket: WebSocket): String {
        // Returns host:port from the socket's request URL, the same text startSpeedTest compares
        // with rs_host entries.
        val httpUrl = webSocket.request().url
        return "${httpUrl.host}:${httpUrl.port}"
    }

    fun getT(): String = mAction.t

    /**
     * 註冊廣播收取點
     */
    fun registerClient(messenger: Messenger?, location: LocationName?) {
        // Registration goes through IncomingHandler, so the client is added on the handler's
        // thread after earlier posts; after stop nothing is posted. A registered client then
        // receives every broadcast, whatever its action.
        val msg = Message.obtain(null, KU_MSG_REGISTER_CLIENT, location)
        msg.replyTo = messenger
        sendToServiceMessage(msg)
        Constant.LOGGER.info("KURs registerClient:{}", location)
    }

    /**
     * 註銷廣播收取點
     */
    fun unregisterClient(messenger: Messenger?, location: LocationName?) {
        // Removal matches on both the location and the Messenger through Pair equality, so both
        // must equal the ones given at registration.
        val msg = Message.obtain(null,
                KU_MSG_UNREGISTER_CLIENT, location)
        msg.replyTo = messenger
        sendToServiceMessage(msg)
        Constant.LOGGER.info("KURs unregisterClient:{}", location)
    }


    /**
     * 若服務被stop則不發送
     */
    fun sendToServiceMessage(msg: Message?) {
        try {
            // Checks the companion instance, not this one, so posts are dropped once stop has
            // cleared it.
            if (mKURs != null) {
                mService.send(msg)
                Constant.LOGGER.info("KURs sendToServiceMessage")
            }
        } catch (e: RemoteException) {
            Constant.LOGGER.error("KURs sendToServiceMessage, Exception:{}", e.toString())
        }
    }

    /**
     * Sends a request with a listener for that call. Over the socket, messageParse hands the
     * listener the raw frame and cancels the fallback. On timeout, or at once when no socket took
     * the frame, the bean goes over HTTP and the listener gets the body, or an empty string for
     * none. The listener is removed after one answer, so a late second answer finds nothing.
     * src.first must be unique among open calls, or a later call replaces the earlier listener.
     */
    fun execute(src: Pair<Int, Any>, listener: KRsListener) {
        // listenerMap is a plain LinkedHashMap, written here, from messageParse and from the API
        // callback, so every access holds this object's lock, as messageParse does.
        synchronized(this) {
            listenerMap[src.first] = listener
        }
        val callback = Runnable {
            // The HTTP body is serialized with toJsonByGson, not mGson.
            val json = src.second.toJsonByGson()
            mApi.sendToApiRequest(json) {
                synchronized(this@KURs) {
                    listenerMap[src.first]?.onResponse(it ?: "")
                    listenerMap.remove(src.first)
                }
            }
        }
        if (sendToRsRequest(src.second)) {
            mMap[src.first] = mScheduled.getFuture(callback)
        } else {
            callback.run()
        }
    }

    fun getBlackList(function : Function<List<String>>) {
        // Delegates to mApi; the list arrives through function.
        mApi.getBlackList(function)
    }

    fun getCdnCode(url : String?) : String? {
        return try {
            val cdnJson = readInternalFileBySafe(FileName.ApiCdnList.toString())
            val type = object : TypeToken<Map<String?, String?>>() {}.type
            val host: String = AppApplication.applicationContext.getString(R.string.cdn_protocol) + URL(url).host
            KGsonUtil.customGson.fromJson<Map<String?, String?>>(Fortify.validJson(cdnJson), type)[host]
        } catch (t: Throwable) {
            Constant.LOGGER.error("Ku getCdnCodeException t:{}", t.message)
            ""
        }
    }

    fun sendPublicIP() {
        // Sent only once a client IP has been saved, as onGetIP does after a valid change.
        val savedIp = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ClientIP.toString())
        if (savedIp.isNotEmpty()) {
            sendToRsRequest(mAction.getPublicIPReq(AppApplication.applicationContext))
        }
    }

    fun sendYourUrlList() {
        // send URL List request again
        sendToRsRequestByPair(
            mAction.urlListReq, KU_ACTION_YOUR_URL_LIST)
    }

    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler() {
        /**
         * Many request codes go through sendToRsRequestByPair, paired with the 3xx code on which
         * the reply or failure is broadcast.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // obj must be a LocationName and replyTo the client's Messenger. A duplicate pair
                // is added again and then receives each broadcast twice; one unregister removes
                // only the first copy.
                KU_MSG_REGISTER_CLIENT -> synchronized(mClients) { mClients.add(Pair.create(msg.obj as LocationName, msg.replyTo)) }
                KU_MSG_UNREGISTER_CLIENT -> synchronized(mClients) { mClients.remove(Pair.create(msg.obj as LocationName, msg.replyTo)) }

                KU_ACTION_START_VERSION -> {
                    sendToRsRequestByPair(mAction.startVersionReq, KU_ACTION_START_VERSION)
                }
                KU_ACTION_NOW_VERSION -> {
                    // Sends nowVersionReq over the socket, but on timeout the start-version
                    // request goes over HTTP instead. Without a socket, it takes the start-version
                    // pair path directly.
                    val value = mAction.nowVersionReq
                    if (sendToRsRequest(value.second)) {
                        mMap[value.first] = mScheduled.getFuture(
                                { sendToCsApi(mAction.startVersionReq.second, KU_ACTION_START_VERSION) })
                    } else {
                        sendToRsRequestByPair(mAction.startVersionReq, KU_ACTION_START_VERSION)
                    }
                }
                // obj is sent as is, with no fallback and no broadcast.
                KU_ACTION_GAME_SITE -> sendToRsRequest(msg.obj)
                KU_ACTION_COMMON -> {
                    MxOkHttp.statisticsInterceptor.incrementStatistics("203")
                    // obj must be a CommonReq. Its own sendSN keys the fallback, so the reply's
                    // sendSN must match it.
                    val commonReq = msg.obj as CommonReq
                    sendToRsRequestByPair(Pair.create(commonReq.sendSN, commonReq), KU_ACTION_YOUR_COMMON)
                }
                KU_ACTION_COMPETENCE -> {
                    MxOkHttp.statisticsInterceptor.incrementStatistics("308")
                    val competenceReq = msg.obj as CompetenceReq
                    sendToRsRequestByPair(Pair.create(competenceReq.sendSN, competenceReq), KU_ACTION_YOUR_COMPETENCE)
                }
                KU_ACTION_REPORT -> {
                    // Read before the Runnable is built, because the Message is recycled after
                    // handleMessage returns.
                    val finalMsg = msg.obj
                    val job = Runnable {
                        val reportText =
                            if (null == finalMsg) "msg.obj is null" else mGson.toJson(finalMsg)
                        // Appends the JSON and the split mark to the REPORT cache on a JobManager
                        // thread.
                        cacheManager.write(REPORT,
                                reportText + AppApplication.applicationContext.getString(R.string.report_log_split_mark), true, null)
                    }
                    JobManager.service.submit(job)
                }
                KU_ACTION_CODE_FILE -> {
                    val codeFileReq = mAction.getCodeFileReq(AppApplication.applicationContext)
                    sendToRsRequest(codeFileReq)
                }
                KU_ACTION_GET_PLATFORM_STATUS -> {
                    val value = mAction.getPlatformStatusReq
                    //有對應call
                    if (sendToRsRequest(value.second)) {
                        // No HTTP fallback here. A missing reply times out into a failure
                        // broadcast on KU_ACTION_YOUR_PLATFORM_STATUS, and having no socket gives
                        // the same failure at once.
                        mMap[value.first] = mScheduled.getFuture(
                                { sendToClientFailMessage(KU_ACTION_YOUR_PLATFORM_STATUS) })
                    } else {
                        sendToClientFailMessage(KU_ACTION_YOUR_PLATFORM_STATUS)
                    }
                }
                KU_ACTION_CONSUMER_HOT_LINE -> {
                    sendToRsRequestByPair(mAction.consumerHotLineReq, KU_ACTION_YOUR_CONSUMER_HOT_LINE)
                }
                KU_ACTION_URL_LIST -> {
                    sendToRsRequestByPair(mAction.urlListReq, KU_ACTION_YOUR_URL_LIST)
                }
                KU_ACTION_GET_RP -> {
                    // arg1 carries the hall and arg2 the game.
                    val hall = msg.arg1
                    val game = msg.arg2
                    val value = mAction.getRP(hall, game)

                    sendToRsRequestByPair(value, KU_ACTION_YOUR_RP)
                }
                KU_ACTION_CK_ACC_BY_PH -> {
                    // obj must be a String.
                    sendToRsRequestByPair(mAction.getCkAccByPhReq(msg.obj as String), KU_ACTION_YOUR_ACC)
                }
                KU_ACTION_SWITCH_CONTROLLER_REQ -> {
                    sendToRsRequestByPair(mAction.switchControllerReq, KU_ACTION_SWITCH_CONTROLLER_RESP)
                }
                KU_ACTION_GET_BANNER -> {
                    sendToRsRequestByPair(mAction.bannerReq, KU_ACTION_BANNER)
                }
                // WebUrlBlackListReq
                KU_ACTION_GET_URL_BLACK_LIST_REQ -> {
                    sendToRsRequestByPair(mAction.webBlackListReq, KU_ACTION_GET_URL_BLACK_LIST_RESP)
                }
                KU_ACTION_GET_PLATFORM_ENTRANCE -> {
                    val value = mAction.getPlatformEntranceReq
                    //有對應call
                    if (sendToRsRequest(value.second)) {
                        // Same shape as the platform status request, reported on
                        // KU_ACTION_PLATFORM_ENTRANCE.
                        mMap[value.first] = mScheduled.getFuture(
                            { sendToClientFailMessage(KU_ACTION_PLATFORM_ENTRANCE) })
                    } else {
                        sendToClientFailMessage(KU_ACTION_PLATFORM_ENTRANCE)
                    }
                }
                KU_ACTION_CAPTCHA -> {
                    MxOkHttp.statisticsInterceptor.incrementStatistics("200")
                    val captchaReq = msg.obj as CaptchaReq
                    sendToRsRequestByPair(Pair.create(captchaReq.sendSN, captchaReq), KU_ACTION_YOUR_CAPTCHA)
                }
                KU_ACTION_CHECK_SPECIFIC_LOG -> {
                    sendToRsRequest(mAction.checkSpecificLog)
                }
                KU_ACTION_GET_DYNAMIC_SWITCH -> {
                    sendToRsRequestByPair(mAction.dynamicSwitchReq, KU_ACTION_DYNAMIC_SWITCH)
                }
                KU_ACTION_COMPLETED_RETURN_LOG -> {
                    // Posted by actionParse after the error log has been written.
                    sendToRsRequest(mAction.sendCompletedReturnLog())
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    companion object {

        /**
         * Used only by registerClient, unregisterClient and IncomingHandler.
         */
        private const val KU_MSG_REGISTER_CLIENT = 1
        private const val KU_MSG_UNREGISTER_CLIENT = 2

        /** 失敗回傳 */
        const val KU_ACTION_FAIL = -1
        /**
         * Request codes (100, 101 and the 2xx values) are the what of Messages posted to
         * IncomingHandler. The 3xx codes and KU_ACTION_START_VERSION are the what of client
         * broadcasts.
         */
        const val KU_ACTION_GAME_SITE = 204
        const val KU_ACTION_REPORT = 207
        const val KU_ACTION_CODE_FILE = 202
        const val KU_ACTION_GET_PLATFORM_STATUS = 209
        const val KU_ACTION_CONSUMER_HOT_LINE = 210
        const val KU_ACTION_URL_LIST = 211
        const val KU_ACTION_GET_RP = 212
        const val KU_ACTION_CK_ACC_BY_PH = 213
        const val KU_ACTION_SWITCH_CONTROLLER_REQ = 214
        const val KU_ACTION_GET_BANNER = 299
        /**
         * Serves as a request code and also as the broadcast code for version replies.
         */
        const val KU_ACTION_START_VERSION = 100
        const val KU_ACTION_NOW_VERSION = 101
        const val KU_ACTION_CAPTCHA = 200
        const val KU_ACTION_COMMON = 203
        const val KU_ACTION_COMPETENCE = 208
        const val KU_ACTION_CHECK_SPECIFIC_LOG = 217
        const val KU_ACTION_COMPLETED_RETURN_LOG = 218
        /**
         * Name of the report cache file, passed to CacheManager.getInstance as well as to write.
         */
        const val REPORT = "report"
        const val KU_ACTION_GET_URL_BLACK_LIST_REQ = 215
        const val KU_ACTION_GET_PLATFORM_ENTRANCE = 216
        const val KU_ACTION_GET_DYNAMIC_SWITCH = 219

        /** ActionParse */
        const val KU_ACTION_BANNER = 300
        const val KU_ACTION_VERSION = 303
        const val KU_ACTION_PLATFORM_STATUS = 302
        const val KU_ACTION_YOUR_CAPTCHA = 304
        const val KU_ACTION_YOUR_COMMON = 305
        const val KU_ACTION_YOUR_COMPETENCE = 308
        const val KU_ACTION_YOUR_PLATFORM_STATUS = 309
        const val KU_ACTION_YOUR_CONSUMER_HOT_LINE = 310
        const val KU_ACTION_YOUR_URL_LIST = 311
        const val KU_ACTION_YOUR_RP = 312
        const val KU_ACTION_YOUR_ACC = 313
        const val KU_ACTION_SWITCH_CONTROLLER_RESP = 314
        const val KU_ACTION_GET_URL_BLACK_LIST_RESP = 315
        const val KU_ACTION_PLATFORM_ENTRANCE = 316
        const val KU_ACTION_DYNAMIC_SWITCH = 317

        //已處理的最新SN
        private var serialNumber = 0
        /**
         * The singleton. stop sets it to null, which blocks sendToServiceMessage and lets
         * getInstance build a new instance.
         */
        private var mKURs: KURs? = null
        @JvmField
        var sendSN = 0

        /**
         * Synchronized on the companion, so two threads cannot build two instances. The context
         * from the first call is kept until stop, and later calls' contexts are ignored.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): KURs {
            if (mKURs == null) {
                mKURs = KURs(context)
            }
            return mKURs as KURs
        }
    }
}
