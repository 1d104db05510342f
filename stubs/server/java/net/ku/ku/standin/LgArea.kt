/*
 * Stand-in server (stubs/server): the LG live game's login chain (not the game's server). Its API
 * host (R.string.lg_api_host) and its socket hosts (R.array.lg_rs_host) point at this stand-in
 * under /lg. LoginVerify.aspx takes data=<json> with the account and the game token that
 * ForwardGameArea handed out and answers the socket key; GetToken.asp hands out a token; the
 * socket (/lg/ws) takes the login action with that key and answers it. Logins are kept.
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

object LgArea : StandIn.Area {
    const val SOCKET = "/lg/ws"

    class State {
        /** Socket key -> account (lower case), from LoginVerify. */
        val keys = ConcurrentHashMap<String, String>()
        /** The socket logins received, and whether each was accepted. */
        val logins = CopyOnWriteArrayList<Pair<JsonObject, Boolean>>()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        val grants = ForwardGameArea.state(s).grants
        s.page("/lg/LoginVerify.aspx") { _, body ->
            val req = runCatching { JsonParser.parseString(body.removePrefix("data=")).asJsonObject }.getOrElse { JsonObject() }
            val account = req.get("account")?.asString?.lowercase() ?: ""
            // A game token is good once, for the account it was handed to.
            val grant = req.get("token")?.asString?.let { grants.remove(it) }
            val reply = if (grant == null || grant.account != account) mapOf("errCode" to 1) else {
                val key = UUID.randomUUID().toString()
                st.keys[key] = account
                mapOf("uId" to "U" + account, "nickname" to account, "key" to key, "loginTime" to System.currentTimeMillis().toString(), "errCode" to 0)
            }
            MockResponse().setBody(s.gson.toJson(reply))
        }
        s.page("/lg/GetToken.asp") { _, _ -> MockResponse().setBody(s.gson.toJson(mapOf("token" to UUID.randomUUID().toString()))) }
        s.ws(SOCKET, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {}

            override fun onMessage(webSocket: WebSocket, text: String) {
                val msg = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                if (msg.get("action")?.asString != "login") return
                val ok = st.keys[msg.get("key")?.asString ?: ""] == msg.get("account")?.asString?.lowercase()
                st.logins += msg to ok
                webSocket.send(s.gson.toJson(mapOf("action" to "login", "errCode" to if (ok) 0 else 1)))
            }
        })
    }
}
