/*
 * Replacement for the old ASP.NET SignalR Java client fork the SDK used (not served): a small
 * hub client over OkHttp speaking the classic SignalR wire format over WebSockets.
 *  1. GET  <url>/negotiate?clientProtocol=1.5&connectionData=[{"name":"<hub>"}]&<query>
 *     answers {"ConnectionToken": "..."}.
 *  2. WebSocket <url as ws(s)>/connect?transport=webSockets&clientProtocol=1.5
 *     &connectionToken=..&connectionData=..&<query>; the server's {"S":1} means connected.
 *  3. A hub call is sent as {"H":hub,"M":method,"A":[args],"I":"n"} and its answer is {"I":"n",
 *     "R":result} or {"I":"n","E":error}; the server calls the client with
 *     {"M":[{"H":hub,"M":method,"A":[args]}]}. {} is a keep-alive.
 */
package microsoft.aspnet.signalr.client2.hubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import microsoft.aspnet.signalr.client2.ConnectionState
import microsoft.aspnet.signalr.client2.ErrorCallback
import microsoft.aspnet.signalr.client2.LogLevel
import microsoft.aspnet.signalr.client2.Logger
import microsoft.aspnet.signalr.client2.StateChangedCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class HubConnection(url: String, private val queryString: String?, useDefaultUrl: Boolean, private val logger: Logger) {

    /** Set by the caller: the tunnel this connection serves. */
    var tunnel = 0

    @Volatile
    var state = ConnectionState.Disconnected
        private set

    private val url = (if (useDefaultUrl) url.trimEnd('/') + "/signalr" else url).trimEnd('/')
    private val proxies = ConcurrentHashMap<String, HubProxy>()
    private val pending = ConcurrentHashMap<String, CompletableFuture<JsonElement?>>()
    private val invocationId = AtomicInteger()
    private val gson = Gson()
    /**
     * A read timeout of 0 turns OkHttp's timeout off, and nothing here checks keep-alive messages.
     * A server that goes silent is noticed only when the socket itself fails, while the classic
     * SignalR client runs a heartbeat monitor for this.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(0, TimeUnit.MILLISECONDS).build()
    private var webSocket: WebSocket? = null
    private var activeListener: Listener? = null
    private var errorCallback: ErrorCallback? = null
    private var stateChangedCallback: StateChangedCallback? = null
    private var startFuture: CompletableFuture<Void?>? = null

    fun createHubProxy(hubName: String): HubProxy =
        proxies.getOrPut(hubName.lowercase(Locale.ROOT)) { HubProxy(this, hubName) }

    fun error(errorCallback: ErrorCallback) {
        this.errorCallback = errorCallback
    }

    fun stateChanged(stateChangedCallback: StateChangedCallback) {
        this.stateChangedCallback = stateChangedCallback
    }

    /** Completes once the server has confirmed the connection, or fails with the reason. */
    fun start(): CompletableFuture<Void?> {
        // Only the WebSocket transport is tried after negotiate, while the classic client can fall
        // back to server-sent events or long polling. The classic client also returns its own
        // SignalRFuture where this stub returns CompletableFuture.
        val future = CompletableFuture<Void?>()
        startFuture = future
        setState(ConnectionState.Connecting)
        val connectionData = encode(gson.toJson(proxies.keys.map { mapOf("name" to it) }))
        val query = if (queryString.isNullOrEmpty()) "" else "&$queryString"
        val negotiate = Request.Builder()
            .url("$url/negotiate?clientProtocol=1.5&connectionData=$connectionData$query").build()
        log("negotiate $url")
        client.newCall(negotiate).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail(e)

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.use { if (it.isSuccessful) it.body!!.string() else throw IOException("negotiate: HTTP ${it.code}") }
                    val token = JsonParser.parseString(body).asJsonObject.get("ConnectionToken").asString
                    val wsUrl = url.replaceFirst(Regex("^http", RegexOption.IGNORE_CASE), "ws") +
                        "/connect?transport=webSockets&clientProtocol=1.5&connectionToken=${encode(token)}" +
                        "&connectionData=$connectionData$query"
                    val listener = Listener()
                    activeListener = listener
                    webSocket = client.newWebSocket(Request.Builder().url(wsUrl).build(), listener)
                } catch (e: Exception) {
                    fail(e)
                }
            }
        })
        return future
    }

    fun stop() {
        activeListener = null
        webSocket?.close(1000, null)
        webSocket = null
        disconnected(IOException("connection stopped"))
    }

    internal fun send(hubName: String, method: String, args: Array<out Any?>): CompletableFuture<JsonElement?> {
        val future = CompletableFuture<JsonElement?>()
        val socket = webSocket
        if (state != ConnectionState.Connected || socket == null) {
            future.completeExceptionally(IOException("not connected"))
            return future
        }
        val id = invocationId.getAndIncrement().toString()
        val message = JsonObject().apply {
            addProperty("H", hubName)
            addProperty("M", method)
            add("A", JsonArray().also { array -> args.forEach { array.add(gson.toJsonTree(it)) } })
            addProperty("I", id)
        }
        pending[id] = future
        if (!socket.send(message.toString())) {
            pending.remove(id)
            future.completeExceptionally(IOException("send failed"))
        }
        return future
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            if (this !== activeListener) return
            val message = try {
                JsonParser.parseString(text).asJsonObject
            } catch (e: Exception) {
                log("unreadable message: $text")
                return
            }
            if (message.has("S") && message.get("S").asInt == 1) {
                setState(ConnectionState.Connected)
                startFuture?.complete(null)
            }
            message.get("I")?.takeIf { !message.has("M") }?.let { id ->
                val future = pending.remove(id.asString) ?: return@let
                if (message.has("E")) future.completeExceptionally(IOException(message.get("E").toString()))
                else future.complete(message.get("R"))
            }
            message.getAsJsonArray("M")?.forEach { element ->
                val call = element.asJsonObject
                val hub = call.get("H")?.asString?.lowercase(Locale.ROOT) ?: return@forEach
                proxies[hub]?.onInvoke(call.get("M").asString, call.getAsJsonArray("A") ?: JsonArray())
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (this === activeListener) fail(t)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (this === activeListener) disconnected(IOException("closed: $code $reason"))
        }
    }

    private fun fail(error: Throwable) {
        log("error: ${error.message}")
        errorCallback?.onError(error)
        disconnected(error)
    }

    /**
     * Every failure, close or stop ends here in Disconnected and fails the calls still pending.
     * This stub never enters Reconnecting, while the classic client tries to reconnect after a
     * dropped connection.
     */
    private fun disconnected(reason: Throwable) {
        startFuture?.takeIf { !it.isDone }?.completeExceptionally(reason)
        pending.values.forEach { it.completeExceptionally(reason) }
        pending.clear()
        setState(ConnectionState.Disconnected)
    }

    private fun setState(newState: ConnectionState) {
        val old = state
        state = newState
        if (old != newState) stateChangedCallback?.stateChanged(old, newState)
    }

    internal fun gson() = gson

    private fun log(message: String) = logger.log(message, LogLevel.Information)

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8")
}

/** A hub on a connection: calls its methods and receives the calls it makes to the client. */
class HubProxy internal constructor(private val connection: HubConnection, private val hubName: String) {

    private val subscriptions = ConcurrentHashMap<String, (JsonArray) -> Unit>()

    fun invoke(method: String, vararg args: Any?): CompletableFuture<Void?> =
        connection.send(hubName, method, args).thenApply { null }

    fun removeSubscription(eventName: String) {
        subscriptions.remove(eventName.lowercase(Locale.ROOT))
    }

    fun <E1> on(eventName: String, handler: SubscriptionHandler1<E1>, parameter1: Class<out E1>) =
        subscribe(eventName) { a -> handler.run(arg(a, 0, parameter1)) }

    fun <E1, E2> on(eventName: String, handler: SubscriptionHandler2<E1, E2>, parameter1: Class<out E1>,
                    parameter2: Class<out E2>) =
        subscribe(eventName) { a -> handler.run(arg(a, 0, parameter1), arg(a, 1, parameter2)) }

    fun <E1, E2, E3> on(eventName: String, handler: SubscriptionHandler3<E1, E2, E3>, parameter1: Class<out E1>,
                        parameter2: Class<out E2>, parameter3: Class<out E3>) =
        subscribe(eventName) { a -> handler.run(arg(a, 0, parameter1), arg(a, 1, parameter2), arg(a, 2, parameter3)) }

    fun <E1, E2, E3, E4> on(eventName: String, handler: SubscriptionHandler4<E1, E2, E3, E4>, parameter1: Class<out E1>,
                            parameter2: Class<out E2>, parameter3: Class<out E3>, parameter4: Class<out E4>) =
        subscribe(eventName) { a ->
            handler.run(arg(a, 0, parameter1), arg(a, 1, parameter2), arg(a, 2, parameter3), arg(a, 3, parameter4))
        }

    fun <E1, E2, E3, E4, E5> on(eventName: String, handler: SubscriptionHandler5<E1, E2, E3, E4, E5>,
                                parameter1: Class<out E1>, parameter2: Class<out E2>, parameter3: Class<out E3>,
                                parameter4: Class<out E4>, parameter5: Class<out E5>) =
        subscribe(eventName) { a ->
            handler.run(arg(a, 0, parameter1), arg(a, 1, parameter2), arg(a, 2, parameter3), arg(a, 3, parameter4),
                arg(a, 4, parameter5))
        }

    internal fun onInvoke(method: String, args: JsonArray) {
        subscriptions[method.lowercase(Locale.ROOT)]?.invoke(args)
    }

    private fun subscribe(eventName: String, dispatch: (JsonArray) -> Unit) {
        subscriptions[eventName.lowercase(Locale.ROOT)] = dispatch
    }

    /** A missing argument is null; numbers given as Object arrive as Double. */
    private fun <E> arg(args: JsonArray, index: Int, type: Class<out E>): E? =
        if (index < args.size()) connection.gson().fromJson(args[index], type) else null
}

fun interface SubscriptionHandler1<E1> {
    fun run(p1: E1?)
}

fun interface SubscriptionHandler2<E1, E2> {
    fun run(p1: E1?, p2: E2?)
}

fun interface SubscriptionHandler3<E1, E2, E3> {
    fun run(p1: E1?, p2: E2?, p3: E3?)
}

fun interface SubscriptionHandler4<E1, E2, E3, E4> {
    fun run(p1: E1?, p2: E2?, p3: E3?, p4: E4?)
}

fun interface SubscriptionHandler5<E1, E2, E3, E4, E5> {
    fun run(p1: E1?, p2: E2?, p3: E3?, p4: E4?, p5: E5?)
}
