/*
 * Stand-in server (stubs/server): the TS sports game's lines (not the game's server). The line
 * list (asset TsLinks) and the socket hosts (R.array.ts_rs_host) point at this stand-in under /ts.
 * It serves the lines' speed-test files, LoginApp (for a game account that ForwardGameArea handed
 * a TS token to; it answers the verify string) and the realtime socket (/ts/ws, zlib frames):
 * "first" answers the leagues and games the stand-in holds for the requested language.
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.ByteString.Companion.toByteString

object TsArea : StandIn.Area {
    class Game(val gid: String, val home: String, val away: String)
    class League(val aid: String, val name: String, val games: List<Game>)

    class State {
        /** The leagues of soccer (b_zq) in the today (DS) list. */
        val leagues = CopyOnWriteArrayList<League>()
        /** Verify string -> game account, from LoginApp. */
        val verified = ConcurrentHashMap<String, String>()
        /** The socket actions received. */
        val actions = CopyOnWriteArrayList<JsonObject>()
        val sn = AtomicLong(1)
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        listOf("/ts/SpeedTest", "/ts/speed.ashx", "/ts/api/SpeedTest").forEach { s.files[it] = ByteArray(1024) }
        s.page("/ts/api/LoginApp") { req, _ ->
            val account = req.requestUrl?.queryParameter("GameAccountID") ?: ""
            val granted = ForwardGameArea.state(s).grants.values.any { it.gameType == "TS" && it.gameAccount == account }
            if (!granted) MockResponse().setResponseCode(401).setBody("\"\"") else {
                val verify = UUID.randomUUID().toString().replace("-", "")
                st.verified[verify] = account
                MockResponse().setBody("\"$verify\"")
            }
        }
        s.ws("/ts/ws", object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {}

            override fun onMessage(webSocket: WebSocket, text: String) {
                val msg = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                st.actions += msg
                val reply: Map<String, Any?> = when (msg.get("action")?.asString) {
                    "first" -> mapOf("action" to "first", "mode" to 1, "ball" to "b_zq", "page" to "1/1",
                        "asn" to msg.get("asn")?.asLong, "sn" to st.sn.incrementAndGet(), "data" to st.leagues.map { league(it) },
                        "topDsMenu" to listOf(mapOf("type" to "b_zq", "name" to "Soccer")), "topZdMenu" to emptyList<Any>(), "passMenu" to emptyList<Any>())
                    else -> return
                }
                webSocket.send(StandIn.compress(s.gson.toJson(reply)).toByteString())
            }
        })
    }

    private fun league(l: League) = mapOf("aid" to l.aid, "al" to l.name, "anqc" to l.name, "anqcpure" to l.name, "apx" to 1, "ax" to 0, "cid" to 1, "top" to 0,
        "game" to l.games.map { mapOf("gid" to it.gid, "mid" to it.gid, "ta" to it.home, "tb" to it.away, "tapure" to it.home, "tbpure" to it.away, "dte" to "2026-12-15 20:00", "gd" to l.name, "more" to 1, "zc" to 1, "rf3" to 0,
            "odds" to emptyList<Any>(), "sta" to "", "sca" to "0", "scb" to "0", "ra" to "0", "rb" to "0", "gqsj" to "", "grp" to 0, "fg" to 0, "jzf" to 0,
            "kzdp" to 0, "rte" to 0, "tpx" to 1, "gtg" to "2", "lvc" to "", "lvt" to "", "zbw" to "", "rmt" to "", "ct" to "", "nc" to "", "nd" to "", "zjzf" to "", "yjzf" to "") })
}
