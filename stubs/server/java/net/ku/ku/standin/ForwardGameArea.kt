/*
 * Stand-in server (stubs/server): the main API's ApiGetForwardGameInfo, which hands a signed-in
 * member the game account and a one-off game token for the game type the request names (the live
 * module SM, the sports game TS, the live game BB_LiveGame ...). The game servers' stand-ins (LG,
 * TS) check the tokens it handed out. Closed game types are refused.
 */
package net.ku.ku.standin

import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object ForwardGameArea : StandIn.Area {
    /** A token handed out: the member's account (lower case), the game type, the member level and the game account. */
    class Grant(val account: String, val gameType: String, val level: Int, val gameAccount: String)

    class State {
        /** Game types that are closed (the call is refused). */
        val closed: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** Game type -> its line type (TS logs in on 1 or 2 only). */
        val lineTypes = ConcurrentHashMap<String, Int>()
        /** Account (lower case) -> the member level the games see. */
        val levels = ConcurrentHashMap<String, Int>()
        /** Account (lower case) -> muted in the games' chats. */
        val muted: MutableSet<String> = ConcurrentHashMap.newKeySet()
        @Volatile var language = "zh-TW"
        /** Game token -> what it was handed out for. */
        val grants = ConcurrentHashMap<String, Grant>()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    /** The game account of a member in a game type. */
    fun gameAccount(account: String, gameType: String) = gameType.lowercase() + "_" + account.lowercase()

    override fun register(s: StandIn) {
        val st = state(s)
        s.api("GetForwardGameInfo") { call ->
            val m = call.member ?: return@api s.error("4000", "Your session has ended, please sign in again")
            val type = call.str("SubGameType").ifEmpty { call.str("GameType") }
            if (type.isEmpty() || type in st.closed || call.str("GameType") in st.closed)
                return@api s.error("4011", "This game is not open")
            val account = m.account.lowercase()
            val level = st.levels[account] ?: 1
            val token = UUID.randomUUID().toString().replace("-", "")
            st.grants[token] = Grant(account, call.str("GameType"), level, gameAccount(account, type))
            s.data(mapOf("AgencyID" to "AG" + call.str("GameType"), "Category" to 1, "LineType" to (st.lineTypes[type] ?: 1),
                "DirectorID" to "D1", "GameAccountID" to gameAccount(account, type), "GameToken" to token,
                "LanguageCode" to st.language, "MemberLevel" to level, "NickName" to MemberArea.nickName(s, m),
                "IsMute" to if (account in st.muted) 1 else 0))
        }
    }
}
