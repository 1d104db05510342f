/*
 * Keeps a set of OkHttp WebSockets, one per configured URL, to send actions and receive replies
 * and push events. start() raises the session number, opens sockets and schedules jobs: a 10 s
 * connection check that reopens missing sockets or cancels extras, a CheckSN request, and pruning
 * of the push-duplicate queue. The inner listener records each socket's lifecycle in wsStateMap
 * and keeps conCount and conOnMessageCount in step with it. Incoming text passes through
 * handleReceive, which either sends a deduplicated push event to mxEventBus or matches it against
 * pending requests in reqs. openSocket reads the URLs given to resetSetting, so with an empty list
 * no socket opens.
 */
package net.ku.sm.service

import android.util.Log

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Collections
import java.util.Queue
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import kotlin.random.Random

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.push.MaintainOver
import net.ku.sm.service.push.SMWsPushEvent
import net.ku.sm.service.req.CheckSN
import net.ku.sm.service.req.SMWsAction
import net.ku.sm.service.resp.CheckSNResp
import net.ku.sm.util.MXSchedule
import net.ku.sm.util.MxIO
import net.ku.sm.util.json.fromJson
import net.ku.sm.util.json.gson
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.util.okhttp.cancelCallWithTag

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * name is used only in log text and is passed to MXSchedule.
 */
class MxWs(val name: String? = null) {

    internal val logger: Logger = LoggerFactory.getLogger(javaClass)

    private val client: OkHttpClient = MxOkHttp.getClient()

    /**
     * Each URL is also the request tag, which lets closeSocket cancel that socket's call by tag.
     */
    private val urls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * The number of admitted connections aimed for. start and handleDisconnectCount set it to 2,
     * and the connection check lowers it to the live count after three reconnect attempts. onOpen
     * cancels any socket that opens once conCount has reached it.
     */
    private val leastConnection: AtomicInteger = AtomicInteger(0)
    /**
     * A LinkedHashMap keyed by URL, always accessed under its own lock. A null value marks a free
     * slot that openSocket will refill.
     */
    private val webSockets: MutableMap<String, WebSocket?> = mutableMapOf()
    /**
     * A socket that has no entry here when a close or failure callback runs never reached onOpen,
     * or closeSocket has already cleared it, so it is recorded as NotOpenFail.
     */
    private val wsStateMap: MutableMap<WebSocket, WebSocketState> = Collections.synchronizedMap(mutableMapOf())

    /**
     * Starts at a random value and is raised by 1 on each start. openSocket compares it with the
     * value its caller captured, so a check that captured 0.4 before a restart moved the value to
     * 1.4 opens nothing.
     */
    private val session: AtomicReference<Double> = AtomicReference(Random.nextDouble())
    /**
     * Counts sockets that onOpen admitted under leastConnection. conOnMessageCount counts the
     * admitted sockets that have also received a message. handleDisconnectCount decrements both,
     * and closeSocket zeroes them.
     */
    private val conCount: AtomicInteger = AtomicInteger(0)
    private val conOnMessageCount: AtomicInteger = AtomicInteger(0)

    /**
     * Counts only sockets that were admitted and have received at least one message, not every
     * open socket.
     */
    fun connectionCount(): Int = conOnMessageCount.get()

    private val mxSchedule: MXSchedule = MXSchedule(name)

    /**
     * True before the first start and after a stop. openSocket only logs this flag and does not
     * stop because of it.
     */
    private val isScheduleStop: AtomicBoolean = AtomicBoolean(true)

    fun isStop(): Boolean = isScheduleStop.get()

    /**
     * The sequence number sent in CheckSN. It moves up to the server's result when that is larger,
     * and closeSocket resets it to 1.
     */
    val sentSN: AtomicLong = AtomicLong(1)

    /**
     * -1 means no mtv has been seen yet. The first mtv in a reply is only stored, while a later,
     * larger one also raises a MaintainOver push.
     */
    val mtv: AtomicInteger = AtomicInteger(-1)

    /**
     * Holds only requests whose action expects a reply. They wait here until handleResp matches
     * them or a send fails.
     */
    private val reqs: MutableList<WsRequest> = ArrayList()
    /**
     * Holds requests answered during a handleResp pass, so they are removed after the loop and not
     * while it iterates over reqs.
     */
    internal val removingReqs: MutableList<WsRequest> = ArrayList()

    private val mxEventBus: MxEventBus = MxEventBus()

    /**
     * createTime is declared in the body, so equality uses only action, sn and must. Two receipts
     * of the same triple compare equal whenever they arrive.
     */
    data class CActionSn(val action: String, val sn: Long, val must: Int) {
        val createTime: Long = System.currentTimeMillis()
    }

    /**
     * The map has weak keys, and the queue below holds the strong references. Once the 30 s job
     * drops a key from the queue, the map entry can be garbage-collected, and after that the same
     * push is no longer treated as a duplicate.
     */
    private val historyPushSn: MutableMap<CActionSn, Long> = Collections.synchronizedMap(WeakHashMap())
    private val ckHistoryPushSn: Queue<CActionSn> = ConcurrentLinkedQueue()

    /**
     * When false, the connection check only logs. reconnectCount is raised by each openSocket call
     * that opened at least one socket, and reaching 3 stops further reopening.
     */
    var checkReconnect: Boolean = true
    var reconnectCount: AtomicInteger = AtomicInteger(0)

    /**
     * Called with reconnectCount when no socket counts as connected. A false result ends that
     * check round, while a null result or an unset callback lets the round go on.
     */
    private var onNoConCb: ((Int) -> Boolean?)? = null
    fun onNoConnection(cb: (reconnectCount: Int) -> Boolean) {
        onNoConCb = cb
    }

    /**
     * Receives true when the first admitted socket gets a message while conOnMessageCount is 0,
     * and false for later sockets.
     */
    private var onReConCb: ((Boolean) -> Unit)? = null
    fun onReConnection(cb: (firstReConnection: Boolean) -> Unit) {
        onReConCb = cb
    }

    /**
     * Leaves open sockets alone. The new URLs take effect at the next openSocket.
     */
    @Synchronized
    fun resetSetting(newUrls: Array<String>) {
        checkReconnect = true
        urls.clear()
        urls.addAll(newUrls)
    }

    /**
     * The session is raised before closeSocket, so any openSocket still pending from the earlier
     * run is rejected. Only then are counters reset, sockets opened under the new session and the
     * jobs registered before the scheduler starts.
     */
    @Synchronized
    fun start() {
        logger.debug("$name start")
        session.set(session.get() + 1)
        closeSocket()
        reconnectCount.set(0)
        leastConnection.set(2)
        logger.debug("$name-${session.get()} start")
        isScheduleStop.set(false)
        openSocket(session.get())

        // Example with leastConnection 2: con 1 and reconnectCount 1 reopen the missing URL and
        // raise the count to 2. With con 1 and reconnectCount 3, leastConnection drops to 1, so
        // the next round accepts the single socket and resets the count to 0.
        mxSchedule.scheduleWithFixedDelay(10000, 10000, "connectionCk") {
            val con = checkConnectCount()
            logger.debug("$name-${session.get()} conCount:${conCount.get()} con:$con conOnMessageCount:${conOnMessageCount.get()} isActive:$isActive checkReconnect: $checkReconnect leastConnection: ${leastConnection.get()}")
            coroutineContext.ensureActive()
            if (checkReconnect) {
                val reconnectedCount = reconnectCount.get()
                val maxRetryLimitReach = reconnectedCount >= 3
                if (con == 0) {
                    try {
                        val cbShouldContinue = onNoConCb?.invoke(reconnectedCount) ?: true
                        // This return ends only the current round. If the callback throws, the
                        // error is logged and the round goes on.
                        if (!cbShouldContinue || maxRetryLimitReach) return@scheduleWithFixedDelay
                    } catch (t: Throwable) {
                        logger.error("$name error onNoConCb", t)
                    }

                }
                val leastCon = leastConnection.get()
                when {
                    // With enough sockets, the retry count is cleared. Extra sockets are cancelled
                    // in insertion order, keeping the first leastCon non-null ones.
                    con >= leastCon -> {
                        if (reconnectedCount > 0) {
                            reconnectCount.set(0)
                        }
                        if (con > leastCon) {
                            logger.error("$name-${session.get()} errorconCount:${conCount.get()} con:$con conOnMessageCount:${conOnMessageCount.get()} isActive:$isActive")
                            synchronized(webSockets) {
                                var index = 0
                                for ((_, ws) in webSockets) {
                                    if (ws == null) continue
                                    index++
                                    if (index > leastCon) ws.cancel()
                                }
                            }
                        }
                    }
                    else -> {
                        // The session is captured here, so a restart before openSocket runs makes
                        // that call abort.
                        val openSession = session.get()
                        logger.debug("$name-${session.get()} openSession:$openSession isActive:$isActive, reconnectedCount: $reconnectedCount")
                        // When con is 0 this branch is normally not reached, because the
                        // no-connection step above has already returned.
                        if (maxRetryLimitReach) {
                            leastConnection.set(con)
                            return@scheduleWithFixedDelay
                        }
                        coroutineContext.ensureActive()
                        openSocket(openSession)
                    }
                }
            }
        }

        // Sent with no specific socket, so the request goes out on every socket in webSockets.
        mxSchedule.scheduleWithFixedDelay(10000, 30000, "CheckSN") {
            sendCheckSN()
        }

        // Drops queue entries older than 30 s. The matching historyPushSn entries vanish only once
        // their keys are collected.
        mxSchedule.scheduleWithFixedDelay(30000, 30000, "historyPushSn") {
            logger.info("$name ckHistoryPushSn:${ckHistoryPushSn.size} historyPushSn:${historyPushSn.size}")
            ckHistoryPushSn.filter { System.currentTimeMillis() - it.createTime > 30000 }
                    .forEach(ckHistoryPushSn::remove)
            logger.info("$name ckHistoryPushSn:${ckHistoryPushSn.size} historyPushSn:${historyPushSn.size}")
        }

        mxSchedule.scheduleWithFixedDelay(30000, 30000, "mxEventBus") {
            logger.info("$name mxEventBus:${mxEventBus.dump()}")
        }

        mxSchedule.start()
    }

    /**
     * Also unregisters every event callback. stopNoClearRegisterEvent does the same shutdown but
     * keeps the callbacks for a later start.
     */
    @Synchronized
    fun stop() {
        logger.debug("$name-${session.get()} stop")
        isScheduleStop.set(true)
        closeSocket()
        mxSchedule.shutdown()
        mxEventBus.unregisterAll()
    }

    @Synchronized
    fun stopNoClearRegisterEvent() {
        logger.debug("$name-${session.get()} stopNoClearRegisterEvent")
        isScheduleStop.set(true)
        closeSocket()
        mxSchedule.shutdown()
    }

    /**
     * Under the webSockets lock, opens a socket for each URL without a live one and checks the
     * session again before each open. reconnectCount rises once per call, so opening two URLs
     * together adds 1.
     */
    @Synchronized
    fun openSocket(openSession: Double) {
        logger.debug("$name-${session.get()} openSocket")
        var newSocket = false
        synchronized(webSockets) {
            if (openSession != session.get()) {
                logger.warn("$name openSession:$openSession not match nowSession:${session.get()}, openSocket abort!")
            } else {
                if (isScheduleStop.get()) {
                    logger.debug("$name-${session.get()} scheduleStop")
                }
                urls.forEach { url ->
                    if (webSockets[url] == null) {
                        // The URL tag lets cancelCallWithTag find this call, and FORCE_NETWORK
                        // keeps the handshake from being served from cache.
                        val request = Request.Builder()
                                .tag(url)
                                .url(url)
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build()
                        if (openSession != session.get()) return@forEach
                        webSockets[url] = client.newWebSocket(request, WsWebSocketListener())
                        newSocket = true
                    }
                }
            }
        }
        logger.debug("$name-$openSession newSocket: $newSocket")
        if (newSocket) {
            reconnectCount.incrementAndGet()
        }
    }

    /**
     * Keys are collected and removed after the loop to avoid changing the map while iterating it.
     * A socket whose close throws stays in the map. Removing the sockets first means their later
     * callbacks match nothing in handleDisconnectCount, so the counters zeroed here are not
     * decremented again.
     */
    @Synchronized
    fun closeSocket() {
        logger.debug("$name closeSocket")
        synchronized(webSockets) {
            val removeKeys = mutableListOf<String>()
            webSockets.forEach { (key, ws) ->
                try {
                    ws?.close(1000, "close")
                    //close call
                    cancelCallWithTag(client, key)
                    removeKeys.add(key)
                } catch (t: Throwable) {
                    Log.w("error", t)
                }
            }
            removeKeys.forEach { webSockets.remove(it) }
        }

        synchronized(wsStateMap) {
            wsStateMap.clear()
        }

        conCount.set(0)
        conOnMessageCount.set(0)
        synchronized(reqs) {
            reqs.clear()
            synchronized(removingReqs) {
                removingReqs.clear()
            }
        }
        sentSN.set(1)
    }

    /**
     * Counts non-null sockets that are not NotOpenFail, including ones still connecting. As a side
     * effect it nulls failed entries, so openSocket reopens those URLs.
     */
    private fun checkConnectCount(): Int {
        var connectCount = 0
        synchronized(webSockets) {
            webSockets.forEach {
                val ws = it.value ?: return@forEach
                val state = wsStateMap[ws]

                if (state == WebSocketState.NotOpenFail) {
                    webSockets[it.key] = null
                    return@forEach
                }
                connectCount++
            }
        }
        return connectCount
    }

    fun <K : EventAction> registerEvent(eventClz: String, callback: Callback<*, K>) {
        mxEventBus.register(eventClz, callback)
    }

    fun unregisterEvent(eventClz: String) {
        mxEventBus.unregister(eventClz)
    }

    internal fun <K : Any> eventPush(eventClz: String, event: K) {
        mxEventBus.push(eventClz, event)
    }

    /**
     * Sends on every socket with no callback.
     */
    private fun send2Server(action: SMWsAction) {
        send2Server<Any>(action = action, callback = null)
    }

    /**
     * Returns true only for the first successful send of a request. During a broadcast, later
     * sockets still send but return false because firstSendTime is already set. The reply-timeout
     * promise is likewise created once.
     */
    private fun singleSend2Server(wsClient: WebSocket?, reqStr: String, request: WsRequest): Boolean {
        var rt = false
        try {
            if (wsClient?.send(reqStr) == true) {
                if (request.firstSendTime < 0) {
                    request.firstSendTime = System.currentTimeMillis()
                    if (request.actionHas2Reply) {
                        request.respTimeoutCheck = PromiseD.of(block = MxWsSingleSend2ServerClosure(request, this@MxWs))
                    }
                    logger.debug("${wsClient.request().url} send:$reqStr")
                    rt = true
                }
            }
        } catch (t: Throwable) {
            Log.w("error", t)
        }
        return rt
    }

    /**
     * The request is registered before sending, so a quick reply can already find it. If
     * serialization fails, an empty string is sent. If no socket accepts the message, the request
     * is dropped from reqs and sendFailCb runs.
     */
    fun <K> send2Server(wsClient: WebSocket? = null, action: SMWsAction, callback: Callback<*, K>? = null): Boolean {
        val request = pushReq(action, callback)
        var rt: Boolean
        val reqStr = try {
            gson.toJson(action)
        } catch (t: Throwable) {
            SmApp.logger.warn("${t.message}")
            ""
        }
        rt = false
        synchronized(webSockets) {
            if (wsClient != null) {
                rt = singleSend2Server(wsClient, reqStr, request)
            } else {
                webSockets.forEach {
                    val cSendSuccess = singleSend2Server(it.value, reqStr, request)
                    if (! rt) rt = cSendSuccess
                }
            }
        }
        if (! rt) {
            synchronized(reqs) {
                reqs.remove(request)
            }
            try {
                request.callback?.sendFailCb?.invoke()
            } catch (cause: Throwable) {
                logger.warn("error", cause)
            }
        }

        return rt
    }

    /**
     * respTimeout defaults to 5000 when there is no callback timeout. replay keeps the first
     * matching reply, and a non-null value blocks any further match.
     */
    internal data class WsRequest(val smWsAction: SMWsAction, var firstSendTime: Long = -1, val actionHas2Reply: Boolean = smWsAction.actionHas2Reply, var replay: String? = null, var firstReplyTime: Long = -1, var callback: Callback<*, *>? = null, var respTimeout: Long = callback?.timeout ?: 5000, var isRespTimeout: Boolean = false, var respTimeoutCheck: PromiseD<*>? = null, val respTimeoutCb: (() -> Unit)? = callback?.timeoutCb)

    /**
     * Actions that expect no reply are not tracked, so handleResp can never match them.
     */
    private fun pushReq(action: SMWsAction, callback: Callback<*, *>?): WsRequest {
        val request = WsRequest(action, callback = callback)
        if (request.actionHas2Reply) {
            synchronized(reqs) {
                reqs += request
            }
        }
        return request
    }

    /**
     * Returns true only for a repeat seen within the retention window. Pushes with must 1 and the
     * mt, mt_over and unKnow actions always pass and are not recorded. asCActionSn maps a missing
     * sn to -1, so such pushes with the same action share one key.
     */
    @Synchronized
    internal fun isEventHandled(cActionSn: CActionSn): Boolean {
        if (1 == cActionSn.must) return false
        if ("mt" == cActionSn.action || "mt_over" == cActionSn.action || "unKnow" == cActionSn.action) return false
        if (historyPushSn.containsKey(cActionSn)) return true
        historyPushSn[cActionSn] = cActionSn.sn
        ckHistoryPushSn += cActionSn
        return false
    }

    data class CAction(@SerializedName("action")
                       val action: String,

                       @SerializedName("dc")
                       val dc: String? = null,

                       @SerializedName("sn")
                       val sn: Long? = null,

                       @SerializedName("mtv")
                       val mtv: Int? = null,

                       @SerializedName("must")
                       val must: Int? = null) {
        /**
         * Holds the raw message text, set by handleReceive after parsing.
         */
        var orgString: String? = null

        internal fun asCActionSn(): CActionSn = CActionSn(action, sn ?: -1, must ?: 0)
    }

    /**
     * If SMWsPushEvent.fetch recognises the action, the message is a push: it is deduplicated and
     * posted on mxEventBus under its event class. Otherwise it is handled as a reply. A parse
     * failure or null result drops the message, and thrown errors are only logged.
     */
    fun handleReceive(msg: String) {
        try {
            val cAction = msg.fromJson(CAction::class.java) ?: return
            cAction.orgString = msg
            SMWsPushEvent.fetch(cAction)?.let {
                if (isEventHandled(cAction.asCActionSn())) {
                    logger.debug("isEventHandled :${cAction.action} sn:${cAction.sn}")
                    return
                }
                it.action.orgString = msg
                val eventClz = it.pushEventClz()
                logger.debug("receive pushEventClz:$eventClz")
                mxEventBus.push(eventClz, it.action)
                return
            }
            handleResp(msg, cAction)
        } catch (t: Throwable) {
            logger.error("error", t)
        }
    }

    /**
     * The loop does not stop at the first match. Every pending, not-timed-out, unanswered request
     * with the same action gets this reply, and a reply without dc matches every dc.
     */
    private fun handleResp(msg: String, cAction: CAction) {
        synchronized(reqs) {
            reqs.forEach {
                if (!it.actionHas2Reply) return@forEach
                if (it.isRespTimeout) return@forEach
                if (cAction.action != it.smWsAction.action) return@forEach
                if (cAction.dc != null && cAction.dc != it.smWsAction.dc) return@forEach
                if (it.replay != null) return@forEach
                it.replay = msg
                it.firstReplyTime = System.currentTimeMillis()
                synchronized(removingReqs) {
                    removingReqs += it
                }

                val cb: Callback<*, *> = it.callback ?: return@forEach
                // Example: mtv -1 and a reply carrying 3 just store 3. A later reply carrying 4
                // stores 4 and pushes a MaintainOver event, whose sn comes from the reply or else
                // sentSN, subject to the same duplicate check.
                if (cb.actionHasMtv && cAction.mtv != null) {
                    if (mtv.get() == -1) {
                        mtv.set(cAction.mtv!!)
                    } else if (mtv.get() < cAction.mtv!!) {
                        mtv.set(cAction.mtv!!)

                        MaintainOver().run {
                            val cAction = CAction(action = this.actionName, sn = cAction.sn ?: sentSN.get())
                            SMWsPushEvent.fetch(cAction)?.let { maintainOver ->
                                if (isEventHandled(cAction.asCActionSn())) return@let
                                val eventClz = maintainOver.pushEventClz()
                                logger.debug("receive pushEventClz:$eventClz")
                                mxEventBus.push(eventClz, maintainOver.action)
                            }
                        }
                    }
                }
                // The callback runs while the reqs lock is held.
                cb.invokeCb(msg)
            }

            if (removingReqs.isNotEmpty()) {
                synchronized(removingReqs) {
                    reqs.removeAll(removingReqs)
                    removingReqs.clear()
                }
            }
        }
    }

    /**
     * The callback raises sentSN to the server's result when it is larger, for example from 1 to
     * 7. With a socket given, the check goes only to that socket.
     */
    private fun sendCheckSN(wsClient: WebSocket? = null) {
        val callback = Callback.create(CheckSNResp::class.java, this, { resp ->
            if (resp != null && sentSN.get() < resp.result) {
                sentSN.set(resp.result)
            }
        })
        callback.then { cb ->
            send2Server(wsClient, CheckSN(sentSN.get()), cb)
        }
    }

    inner class WsWebSocketListener : WebSocketListener() {

        /**
         * The state is set to OnOpen first. An admitted socket gets OnOpenWithCount, whose
         * openState is also OnOpenWithCount, so disconnect accounting can recognise it. With
         * leastConnection 2 and three URLs, the third socket to open is cancelled and keeps
         * openState null.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            logger.debug("$name-${session.get()} onOpen headers:{} {} ws:{}", response.headers.toString(), this, webSocket)

            wsStateMap[webSocket] = WebSocketState.OnOpen
            synchronized(conCount) {
                if (conCount.get() < leastConnection.get()) {
                    wsStateMap[webSocket] = WebSocketState.OnOpenWithCount(WebSocketState.OnOpenWithCount())
                    conCount.incrementAndGet()
                    sendCheckSN(webSocket)
                    logger.debug("$name-${session.get()} conCount:${conCount.get()}")
                } else if (conCount.get() >= leastConnection.get()) {
                    logger.debug("$name-${session.get()} conCount:${conCount.get()} leastConnection is arrive")
                    webSocket.cancel()
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            handleMsgConnectionCount(webSocket)
            logger.debug("onMessage:$text")
            handleReceive(text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            handleMsgConnectionCount(webSocket)
            val text = MxIO.decompress(bytes.toByteArray())
            logger.debug("onMessage:{}", text)
            handleReceive(text)
        }

        /**
         * Only the first message on an admitted socket changes its state. Later messages find
         * OnMessage and do nothing. getAndIncrement returns the earlier value, so 0 marks the
         * first such socket.
         */
        private fun handleMsgConnectionCount(webSocket: WebSocket) {
            val wsState = wsStateMap[webSocket] ?: return
            logger.debug("$name-${session.get()} wsState:$wsState")
            when (wsState) {
                is WebSocketState.OnOpenWithCount -> {
                    wsStateMap[webSocket] = WebSocketState.OnMessage(wsState, true)
                    val con = conOnMessageCount.getAndIncrement()
                    logger.debug("$name-${session.get()} NoCon2Establish conOnMessageCount: $con")
                    try {
                        onReConCb?.invoke(con == 0)
                    } catch (t: Throwable) {
                        logger.error("$name error onReConCb", t)
                    }
                }
                else -> {}
            }
        }

        /**
         * The open-time state and the first-message flag are carried over, so
         * handleDisconnectCount can still tell which counters to decrement.
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)

            val oldState = wsStateMap[webSocket]
            when (oldState) {
                null -> {
                    wsStateMap[webSocket] = WebSocketState.NotOpenFail
                }
                else -> {
                    val hasReceiveFirstMsg = wsStateMap[webSocket]?.hasReceiveFirstMsg?.get() ?: false
                    wsStateMap[webSocket] = WebSocketState.OnClosing(oldState.openState, hasReceiveFirstMsg)
                }
            }

            logger.debug("$name-${session.get()} onClosing")
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)

            val oldState = wsStateMap[webSocket]
            when (oldState) {
                null -> {
                    wsStateMap[webSocket] = WebSocketState.NotOpenFail
                }
                else -> {
                    val hasReceiveFirstMsg = wsStateMap[webSocket]?.hasReceiveFirstMsg?.get() ?: false
                    wsStateMap[webSocket] = WebSocketState.OnClosed(oldState.openState, hasReceiveFirstMsg)
                }
            }

            logger.debug("$name-${session.get()} onClosed:$code")
            handleDisconnectCount(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)

            val oldState = wsStateMap[webSocket]
            when (oldState) {
                null -> {
                    wsStateMap[webSocket] = WebSocketState.NotOpenFail
                }
                else -> {
                    val hasReceiveFirstMsg = wsStateMap[webSocket]?.hasReceiveFirstMsg?.get() ?: false
                    wsStateMap[webSocket] = WebSocketState.OnFailure(oldState.openState, hasReceiveFirstMsg)
                }
            }

            logger.debug("$name-${session.get()} $t")
            handleDisconnectCount(webSocket)
        }

        /**
         * Removes this socket's entry, decrements the counters its recorded state shows were
         * raised, then compares connection counts. If this socket was not in the map, as after
         * closeSocket, the counts match and nothing else happens. If connections drop to 0,
         * retries reset and the target returns to 2. For example, a target lowered to 1 whose last
         * socket drops goes back to 2.
         */
        private fun handleDisconnectCount(webSocket: WebSocket) {
            val preCon = checkConnectCount()
            synchronized(webSockets) {
                val remove = mutableListOf<String>()
                webSockets.forEach { entry ->
                    if (webSocket == entry.value) {
                        remove.add(entry.key)
                        logger.debug("$name-${session.get()} conCount:${conCount.get()} conOnMessageCount:${conOnMessageCount.get()} hasReceiveFirstMsg:${wsStateMap[webSocket]?.hasReceiveFirstMsg?.get()}")
                        if (wsStateMap[webSocket]?.openState is WebSocketState.OnOpenWithCount) {
                            conCount.getAndDecrement()
                        }
                        if (wsStateMap[webSocket]?.hasReceiveFirstMsg?.get() == true) {
                            conOnMessageCount.getAndDecrement()
                        }
                        wsStateMap.remove(webSocket)
                        logger.debug("$name-${session.get()} conCount:${conCount.get()} conOnMessageCount:${conOnMessageCount.get()}")
                    }
                }
                remove.forEach { webSockets.remove(it) }
            }
            val con = checkConnectCount()
            if (preCon == con) return

            logger.debug("$name-${session.get()} preCon: $preCon, con: $con")
            if (con == 0) {
                reconnectCount.set(0)
                leastConnection.set(2)
            } else if (leastConnection.get() > con) {
                leastConnection.set(2)
            }
        }
    }

    /**
     * openState keeps the state recorded at admission through every later state.
     * hasReceiveFirstMsg records whether the socket has had its first message.
     */
    sealed class WebSocketState(val openState: WebSocketState? = null, val hasReceiveFirstMsg: AtomicBoolean = AtomicBoolean(false)) {
        object OnOpen : WebSocketState(null)
        data class OnOpenWithCount(private val state: WebSocketState? = null) : WebSocketState(state)
        data class OnMessage(private val state: WebSocketState?, private val hasReceive: Boolean) : WebSocketState(state, AtomicBoolean(hasReceive))
        data class OnClosing(private val state: WebSocketState?, private val hasReceive: Boolean) : WebSocketState(state, AtomicBoolean(hasReceive))
        data class OnClosed(private val state: WebSocketState?, private val hasReceive: Boolean) : WebSocketState(state, AtomicBoolean(hasReceive))
        data class OnFailure(private val state: WebSocketState?, private val hasReceive: Boolean) : WebSocketState(state, AtomicBoolean(hasReceive))
        object NotOpenFail : WebSocketState(null)
    }
}
