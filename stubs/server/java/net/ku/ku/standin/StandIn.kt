/*
 * Stand-in for the app's servers (not the product's server): a plain server on loopback that the
 * start command and the tests run, on the port of the app's own settings (R.array.rs_host and the
 * asset CDN lists name localhost:47301). This core file serves the REST API (JSON POSTs to
 * /api/<Name>, the values of R.string.ApiXxx, with a Bearer token), the mirrors' speed-test files,
 * downloads, and the realtime channel KURs: its WebSocket (JSON text in, zlib-compressed binary
 * frames out) and its HTTP fallback POST /ajax/AjaxSrvAPI.aspx.
 * State is in memory: members with passwords and balances, tokens, maintenance, restricted IPs,
 * the release on offer. Each area adds its handlers in its own file, an Area listed in AREAS.
 */
package net.ku.ku.standin

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.net.BindException
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.Deflater
import net.ku.ku.R
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.ByteString.Companion.toByteString
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

class StandIn {
    class Member(val account: String, var password: String, var balance: BigDecimal, val aid: String, var cellPhone: String)

    /** What the version replies offer: mode 1 is a patch zip, 2 a full apk; md5 is the digest the reply states. */
    class Release(val version: Int, val mode: Int, val path: String, val md5: String)

    /** A REST call as received: the API name, its JSON body, the Bearer token and the caller's address. */
    inner class Call(val name: String, val body: JsonObject, val token: String?, val ip: String, val headers: okhttp3.Headers = okhttp3.Headers.headersOf()) {
        val member: Member? get() = token?.let { tokens[it] }?.let { members[it] }
        fun str(key: String): String = body.get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    }

    class Reply(val status: Int, val json: String)

    /** An area's handlers: register adds them with api(...) and rs(...). */
    fun interface Area {
        fun register(s: StandIn)
    }

    val gson = Gson()
    val members = ConcurrentHashMap<String, Member>()
    val tokens = ConcurrentHashMap<String, String>()
    val received: MutableList<Call> = CopyOnWriteArrayList()
    val files = ConcurrentHashMap<String, ByteArray>()
    val restrictedIps: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var maintenance: String? = null
    @Volatile var release: Release? = null

    private val apis = ConcurrentHashMap<String, (Call) -> Reply>()
    private val rsActions = ConcurrentHashMap<String, (JsonObject) -> Any?>()
    private val sockets = ConcurrentHashMap<String, WebSocketListener>()
    private val pages = ConcurrentHashMap<String, (RecordedRequest, String) -> MockResponse>()
    private val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()
    private var server = MockWebServer()
    private var no = System.currentTimeMillis()

    init {
        rs("startVersion") { version(it) }
        rs("nowVersion") { version(it) }
        rs("urlList") { mirrors(it.reply("yourUrlList")) }
        rs("getIP") { it.reply("yourIP").apply { addProperty("val", LOOPBACK) } }
        AREAS.forEach { it.register(this) }
    }

    fun api(name: String, handler: (Call) -> Reply) {
        apis[name] = handler
    }

    fun rs(action: String, handler: (JsonObject) -> Any?) {
        rsActions[action] = handler
    }

    /** A plain HTTP path of its own (a game server's call), answered from the request and its body. */
    fun page(path: String, handler: (RecordedRequest, String) -> MockResponse) {
        pages[path] = handler
    }

    /** A WebSocket served on its own path (a hub); any other path is the KURs channel. */
    fun ws(path: String, listener: WebSocketListener) {
        sockets[path] = listener
    }

    /** Every request under a path prefix (another server's base path, WebSockets too) goes to [handler]. */
    fun http(prefix: String, handler: (RecordedRequest) -> MockResponse) {
        routes[prefix] = handler
    }

    fun data(value: Any?) = Reply(200, gson.toJson(mapOf("Data" to value)))

    fun error(code: String, message: String, status: Int = 400) =
        Reply(status, gson.toJson(mapOf("Error" to mapOf("Code" to code, "Message" to message))))

    fun addMember(account: String, password: String, balance: BigDecimal = BigDecimal.ZERO, cellPhone: String = "") =
        Member(account, password, balance, "A" + (members.size + 1), cellPhone).also { members[account.lowercase()] = it }

    fun signIn(member: Member): String = UUID.randomUUID().toString().also { tokens[it] = member.account.lowercase() }

    fun received(name: String) = received.filter { it.name == name }

    /** Offers bytes as the release [version] under a download path; [md5] is what the reply will state. */
    fun offerRelease(version: Int, bytes: ByteArray, mode: Int = 2, md5: String = md5(bytes)): Release {
        val path = "/download/ku_$version." + if (mode == 1) "zip" else "apk"
        files[path] = bytes
        return Release(version, mode, path, md5).also { release = it }
    }

    val url: String get() = "http://localhost:${server.port}"

    /**
     * Starts on the port of the first R.array.rs_host entry, waiting while another run holds it. The host
     * is a device with mounted external storage and free space there (what a download checks first).
     */
    fun start(context: Context): StandIn {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1_000_000, 500_000, 500_000)
        val dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                routes.entries.firstOrNull { request.requestUrl?.encodedPath?.startsWith(it.key) == true }?.value?.invoke(request) ?: if (request.getHeader("Upgrade") == "websocket") MockResponse().withWebSocketUpgrade(sockets[request.requestUrl?.encodedPath] ?: socket) else serve(request)
        }
        val port = context.resources.getStringArray(R.array.rs_host)[0].substringAfterLast(':').toInt()
        val deadline = System.currentTimeMillis() + 600_000
        while (true) {
            try {
                server.dispatcher = dispatcher
                server.start(InetAddress.getByName("localhost"), port)
                return this
            } catch (e: BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                // A server that failed to bind can't be started again.
                server = MockWebServer()
                Thread.sleep(500)
            }
        }
    }

    fun shutdown() {
        Flow.closeAll()
        // Each test is a new app process on Android; ComAAR's once-only context would outlive it here.
        net.ku.ku.module.common.ComAAR::class.java.getDeclaredField("appCtx").apply { isAccessible = true }.set(null, null)
        // So would KuCache, whose balance LiveData posts no more once the test's end has dropped a pending
        // post, and KuDialogHelper's last dialog, which, left showing and blocking, holds the next test's messages.
        net.ku.ku.activity.main.KuCache::class.java.getDeclaredField("kuCache").apply { isAccessible = true }.set(null, null)
        net.ku.ku.util.KuDialogHelper::class.java.getDeclaredField("lastShowMessage").apply { isAccessible = true }.set(null, null)
        // The app's sockets of a test may still be open; the next test starts a new server anyway.
        runCatching { server.shutdown() }
    }

    private fun serve(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: ""
        val body = request.body.readUtf8()
        return when {
            pages.containsKey(path) -> pages.getValue(path)(request, body)
            path.startsWith("/api/") -> {
                val call = Call(path.removePrefix("/api/"), parse(body),
                    request.getHeader("Authorization")?.removePrefix("Bearer ")?.takeIf { it.isNotEmpty() },
                    LOOPBACK, request.headers)
                received += call
                val handler = apis[call.name]
                val reply = maintenance?.let { error("4014", it, 503) }
                    ?: handler?.invoke(call) ?: error("404", "no handler for ${call.name}", 404)
                MockResponse().setResponseCode(reply.status).setHeader("Content-Type", "application/json").setBody(reply.json)
            }
            path == "/ajax/AjaxSrvAPI.aspx" ->
                answer(parse(body))?.let { MockResponse().setBody(gson.toJson(it)) } ?: MockResponse().setResponseCode(404)
            path in SPEED_TEST_FILES -> maintenance?.let {
                val reply = error("4014", it, 503)
                MockResponse().setResponseCode(reply.status).setBody(reply.json)
            } ?: MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(ByteArray(100 * 1024)))
            files.containsKey(path) -> MockResponse().setBody(Buffer().write(files.getValue(path)))
            else -> MockResponse().setResponseCode(404)
        }
    }

    private val socket = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {}

        override fun onMessage(webSocket: WebSocket, text: String) {
            answer(parse(text))?.let { webSocket.send(compress(gson.toJson(it)).toByteString()) }
        }
    }

    private fun answer(msg: JsonObject): Any? = msg.get("action")?.asString?.let { rsActions[it] }?.invoke(msg)

    internal fun JsonObject.reply(action: String) = JsonObject().also {
        it.addProperty("action", action)
        get("sendSN")?.let { sn -> it.add("sendSN", sn) }
        synchronized(this@StandIn) { it.addProperty("no", ++no) }
    }

    /** The version reply: an upgrade (val = its mode) only when the offered release is newer than the app's. */
    private fun version(msg: JsonObject): JsonObject {
        val reply = mirrors(msg.reply(msg.get("action").asString))
        val offer = release?.takeIf { it.version > (msg.get("val")?.asString?.toIntOrNull() ?: 0) }
        reply.addProperty("val", offer?.mode?.toString() ?: "0")
        offer?.let {
            reply.addProperty("version", it.version)
            reply.addProperty("link", it.path)
            reply.addProperty("rKey", it.md5)
        }
        return reply
    }

    /** The mirror lists (without the scheme, which the app adds from R.string.cdn_protocol). */
    internal fun mirrors(reply: JsonObject) = reply.apply {
        val host = listOf(mapOf("A" to "localhost:${server.port}"))
        listOf("kuAPIv2", "downAPIv2", "backAPIv2", "memberAPIv2").forEach { add(it, gson.toJsonTree(host)) }
    }

    private fun parse(json: String): JsonObject =
        runCatching { JsonParser.parseString(json).let { if (it.isJsonArray) JsonObject().apply { add("List", it) } else it.asJsonObject } }
            .getOrElse { JsonObject() }

    companion object {
        /** The callers' address: the server listens on loopback only. */
        val LOOPBACK: String = InetAddress.getLoopbackAddress().hostAddress
        private val SPEED_TEST_FILES = setOf("/100kb.jpg", "/s/100kb", "/SpeedTest.ashx")

        fun md5(bytes: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        fun compress(text: String): ByteArray {
            val deflater = Deflater().apply { setInput(text.toByteArray()); finish() }
            val out = Buffer()
            val chunk = ByteArray(1024)
            while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk))
            deflater.end()
            return out.readByteArray()
        }
    }
}
