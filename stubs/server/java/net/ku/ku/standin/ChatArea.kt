/*
 * Stand-in server (stubs/server): the customer-service chat (com.ob.cslive), served under /cs on the
 * stand-in. The chat URL that GetOnlineCSUrl hands a member carries a chat token; its API
 * (/cs/api/Login, LoginVisitor, FileUpload, VideoUpload, Feedback, AddLog) logs that token in; its
 * tunnels (/cs/t<n>/signalr/hubs: the echo test, and the classic SignalR hub "csLiveHub" that the
 * client stand-in microsoft.aspnet.signalr.client2 speaks over a WebSocket) queue the chat, let the
 * agent side it plays pick it up, acknowledge and answer messages, ask for the device info and end
 * the conversation. State is in memory.
 */
package net.ku.ku.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

object ChatArea : StandIn.Area {
    const val BASE = "/cs"
    private const val HUB = "csLiveHub"

    /** A logged-in chat client: its login token, name and hub sockets; its conversation once an agent takes it. */
    class Client(val token: String, val accountId: Long, val name: String) {
        val sockets = CopyOnWriteArrayList<WebSocket>()
        @Volatile var questionId = 0
        @Volatile var conversation: Conversation? = null
    }

    class Conversation(val id: String, val client: Client, val agentToken: String) {
        /** What the client sent: the AddCustomerConversationMessage objects. */
        val sent = CopyOnWriteArrayList<JsonObject>()
        @Volatile var ended = false
    }

    class State(private val s: StandIn) {
        /** Chat token of a URL handed out -> the member's account ("" for a visitor). */
        val chatTokens = ConcurrentHashMap<String, String>()
        val clients = ConcurrentHashMap<String, Client>()
        val queue = CopyOnWriteArrayList<Client>()
        val conversations = CopyOnWriteArrayList<Conversation>()
        /** Hub calls received: method and arguments. */
        val calls = CopyOnWriteArrayList<Pair<String, JsonArray>>()
        val uploads = ConcurrentHashMap<String, ByteArray>()
        @Volatile var bulletin = "<p>Welcome to the service centre</p>"
        val questions = mutableListOf(1 to "Deposit question", 2 to "Withdrawal question")
        @Volatile var agentName = "Agent Ann"

        /** The agent takes the first client waiting: the chat starts on its hub connections. */
        fun acceptNext(): Conversation? {
            val client = queue.removeFirstOrNull() ?: return null
            val c = Conversation(UUID.randomUUID().toString(), client, "S-" + UUID.randomUUID())
            client.conversation = c
            conversations += c
            push(client, "ChatStart", mapOf("CustomerServiceToken" to c.agentToken, "CustomerServiceName" to agentName,
                "ConversationID" to c.id, "PicturePath" to "", "GreetingMessage" to "Hello, how can I help?",
                "NotificationMessage" to "", "BEAccountID" to 7, "ConversationMessageList" to emptyList<Any>()), UUID.randomUUID().toString())
            queue.forEach { push(it, "GetQueueSequence_New", queue.indexOf(it) + 1, UUID.randomUUID().toString()) }
            return c
        }

        /** The agent's message of [type] (2 text, 16 device-info request) in the client's conversation. */
        fun agentSays(c: Conversation, text: String, type: Int = 2) =
            push(c.client, "ChatMessage", message(c, "S", text, type), UUID.randomUUID().toString())

        /** The agent limits the client to one message per [seconds] (0 lifts the limit). */
        fun silence(c: Conversation, seconds: Int) = push(c.client, "ChatMessage",
            message(c, "S", "", if (seconds > 0) 20 else 21).apply { addProperty("Size", seconds.toString()) }, UUID.randomUUID().toString())

        fun message(c: Conversation, userType: String, text: String, type: Int, extra: JsonObject? = null) = JsonObject().apply {
            addProperty("ResultCode", 0); addProperty("IsSuccess", true); addProperty("UserType", userType)
            addProperty("ConversationID", c.id); addProperty("ConversationMessageID", UUID.randomUUID().toString())
            addProperty("ChatMessage", text); addProperty("MessageType", type); addProperty("SendTime", "2026-01-01T00:00:00")
            addProperty("Revoke", false); addProperty("UndoRevoke", false); addProperty("SpeakerName", if (userType == "S") agentName else c.client.name)
            addProperty("FromToken", if (userType == "S") c.agentToken else c.client.token)
            addProperty("ToToken", if (userType == "S") c.client.token else c.agentToken)
            addProperty("Size", "0"); addProperty("IsPauseChat", false); addProperty("IsAssess", false)
            extra?.entrySet()?.forEach { (k, v) -> if (k in setOf("FileName", "Extension", "Size", "Position")) add(k, v) }
        }

        fun push(client: Client, method: String, vararg args: Any?) {
            // Each frame pushed here holds only "M", while classic SignalR's persistent-connection
            // messages from the server also carry a "C" message cursor.
            val call = JsonObject().apply {
                add("M", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("H", HUB); addProperty("M", method)
                        add("A", JsonArray().apply { args.forEach { add(s.gson.toJsonTree(it)) } })
                    })
                })
            }.toString()
            client.sockets.forEach { it.send(call) }
        }
    }

    private val states = WeakHashMap<StandIn, State>()
    private val later = Executors.newSingleThreadScheduledExecutor { Thread(it, "chat-stand-in").apply { isDaemon = true } }

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State(s) } }

    /** The chat URL handed to [account] (null: a visitor): its token is what the chat's login takes. */
    fun chatUrl(s: StandIn, account: String?): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        state(s).chatTokens[token] = account ?: ""
        return s.url.replace("//localhost", "//cs.localhost") + "/chat?token=$token&refer=app"
    }

    override fun register(s: StandIn) {
        val st = state(s)
        s.http(BASE) { request -> serve(s, st, request) }
    }

    private fun serve(s: StandIn, st: State, request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix(BASE)
        fun json(status: Int, body: Any) = MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(s.gson.toJson(body))
        fun error(code: Int, message: String) = json(400, mapOf("Error" to mapOf("Code" to code, "Message" to message)))
        val tunnel = Regex("^/t(\\d+)/").find(path)?.groupValues?.get(1)
        return when {
            path == "" || path == "/" -> MockResponse().setBody("ok")
            tunnel != null && path.contains("/api/Home/EchoTest") -> MockResponse().setBody("ok")
            // The negotiate answer holds only a ConnectionToken, while classic ASP.NET SignalR's
            // negotiate response also carries ConnectionId, ProtocolVersion and the keep-alive,
            // disconnect and connection timeouts.
            tunnel != null && path.endsWith("/signalr/hubs/negotiate") -> url.queryParameter("Token")?.let { st.clients[it] }
                ?.let { json(200, mapOf("ConnectionToken" to UUID.randomUUID().toString())) } ?: MockResponse().setResponseCode(401)
            tunnel != null && path.endsWith("/signalr/hubs/connect") -> url.queryParameter("Token")?.let { st.clients[it] }
                ?.let { MockResponse().withWebSocketUpgrade(Hub(s, st, it, url.queryParameter("ResponseID") ?: "")) }
                ?: MockResponse().setResponseCode(401)
            path == "/api/Login" -> {
                val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                val account = st.chatTokens[body.get("Token")?.asString ?: ""] ?: return error(93005, "The chat link has expired")
                val member = s.members[account]
                val client = Client(UUID.randomUUID().toString(), (member?.aid?.drop(1)?.toLongOrNull() ?: 0L) + 1000, member?.account ?: "Visitor")
                st.clients[client.token] = client
                json(200, mapOf("Data" to mapOf("LoginToken" to if (member != null) client.token else "", "AccountID" to client.accountId,
                    "RealName" to client.name, "AppKey" to (body.get("AppKey")?.asString ?: ""), "AccountType" to 1,
                    "Bulletin" to st.bulletin, "ImageUrl" to s.url.removePrefix("http://") + "$BASE/img", "MaxConnect" to 1,
                    "HotQuestionTitleList" to st.questions.map { (id, title) ->
                        mapOf("QuestionID" to id, "Title" to title, "Content" to "", "ImagePath" to "q$id.png", "ImagePathForAPP" to "q$id.png")
                    },
                    "ConnectAccess" to listOf(mapOf("Department" to 1, "TunnelID" to 1, "TunnelName" to "T1", "TunnelURL" to "${s.url}$BASE/t1/signalr/hubs")),
                    "WelcomeMessage" to "Welcome", "UploadVideoLimit" to 0, "UploadCount" to 0)))
            }
            path == "/api/LoginVisitor" -> {
                val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                if (!st.chatTokens.containsKey(body.get("Token")?.asString ?: "")) return error(93005, "The chat link has expired")
                val client = Client(UUID.randomUUID().toString(), 1L + st.clients.size, "Visitor")
                st.clients[client.token] = client
                json(200, mapOf("Data" to mapOf("AccountDetail" to mapOf("Token" to client.token, "AccountID" to client.accountId,
                    "RealName" to client.name, "UserID" to client.accountId.toString()))))
            }
            path == "/api/FileUpload" || path == "/api/VideoUpload" -> {
                val part = multipartFile(request) ?: return error(1, "No file")
                val name = UUID.randomUUID().toString() + "." + part.first.substringAfterLast('.', "")
                st.uploads["upload/$name"] = part.second
                json(200, mapOf("Data" to mapOf("FileName" to name, "FilePath" to "upload/")))
            }
            path == "/api/Feedback" || path == "/api/AddLog" -> {
                st.calls += path.removePrefix("/api/") to JsonArray().apply { add(request.body.readUtf8()) }
                json(200, mapOf("Data" to mapOf("IsSuccess" to true)))
            }
            path.startsWith("/upload/") -> st.uploads[path.removePrefix("/")]?.let { MockResponse().setBody(okio.Buffer().write(it)) }
                ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** The first file part of a multipart form: its file name and bytes. */
    private fun multipartFile(request: RecordedRequest): Pair<String, ByteArray>? {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.takeIf { it.isNotEmpty() } ?: return null
        val body = request.body.readByteArray()
        val text = String(body, Charsets.ISO_8859_1)
        val start = text.indexOf("filename=\"").takeIf { it >= 0 } ?: return null
        val name = text.substring(start + 10, text.indexOf('"', start + 10))
        val dataStart = text.indexOf("\r\n\r\n", start) + 4
        val dataEnd = text.indexOf("\r\n--$boundary", dataStart)
        return name to body.copyOfRange(dataStart, dataEnd)
    }

    /** One hub connection of a client: the classic SignalR framing of the client stand-in. */
    private class Hub(val s: StandIn, val st: State, val client: Client, val responseId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            client.sockets += webSocket
            // This init frame is just {"S":1}. Classic SignalR's init message also carries a "C"
            // cursor and an empty "M", and its server goes on to send periodic {} keep-alive
            // frames, which this hub never sends.
            webSocket.send("{\"S\":1}")
            // The hub greets the connection once the client has had time to subscribe.
            later.schedule({
                st.push(client, "ConnectedResult", mapOf("IsSuccess" to true, "ResultCode" to 0, "ResponseID" to responseId))
            }, 300, TimeUnit.MILLISECONDS)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val call = JsonParser.parseString(text).asJsonObject
            val method = call.get("M").asString
            val args = call.getAsJsonArray("A") ?: JsonArray()
            st.calls += method to args
            // Every invocation is acknowledged with only its "I", never with an "R" result or an
            // "E" error, which classic SignalR adds when a hub method returns a value or fails.
            // Results arrive instead as separate pushes named after the method plus "Result".
            webSocket.send(JsonObject().apply { add("I", call.get("I")) }.toString())
            val id = args.lastOrNull()?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            fun result(extra: Map<String, Any?> = emptyMap()) =
                st.push(client, method + "Result", mapOf("ResultCode" to 0, "IsSuccess" to true, "ResponseID" to id) + extra)
            val c = client.conversation
            when (method) {
                "RequestChat_New" -> {
                    client.questionId = args[0].asJsonObject.get("QuestionID")?.asInt ?: 0
                    if (client !in st.queue && c?.ended != false) st.queue += client
                    result(mapOf("RequestChatState" to 1))
                }
                "GetClientQueueSequence" -> result(mapOf("QueueSequence" to st.queue.indexOf(client) + 1))
                "AddCustomerConversationMessage" -> {
                    val m = args[0].asJsonObject
                    if (c == null || c.ended) return result(mapOf("ResultCode" to 2, "IsSuccess" to false))
                    c.sent += m
                    val text = m.get("Message")?.asString ?: ""
                    val type = m.get("MessageType").asInt
                    st.push(client, "AddCustomerConversationMessageResult", st.message(c, "A", text, type, m).apply { addProperty("ResponseID", id) })
                    if (type == 2) st.agentSays(c, "You wrote: " + text.replace("`br`", " "))
                }
                "ClientEndConversation" -> {
                    if (c != null && c.id == args[0].asJsonObject.get("ConversationID")?.asString) c.ended = true
                    st.queue.remove(client)
                    result()
                }
                else -> result()
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            client.sockets -= webSocket
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            client.sockets -= webSocket
        }
    }
}
