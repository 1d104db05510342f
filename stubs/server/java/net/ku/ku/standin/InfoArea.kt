/*
 * Stand-in server (stubs/server): the calls of the information screens. Personal messages (a list
 * per member, paged from page 0, newest first; the app marks them read or deleted), whether a new
 * message may be sent (SC4024 with the refusal otherwise) and the messages sent; the complaint box
 * (the staff list and the complaints received); the customer-service hub (the online chat switch and
 * URL, the LINE link, call-back requests); the game lobby (the games of each game type, the lobby
 * password with the cypher it hands out, the lobby game's URL and page); the web deposit page and
 * the transaction-record example page on the web domain (the stand-in itself).
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object InfoArea : StandIn.Area {
    const val DEPOSIT_PAGE = "/Trading/DepositTradingForMobile"
    const val EXAMPLE_PAGE = "/Mobile/Home/ExampleDetailMobile"
    const val REDIRECT_PAGE = "/Mobile/Redirect"

    class Message(val id: String, val title: String, val text: String, val time: String) {
        @Volatile var read = false
        @Volatile var deleted = false
    }

    class LobbyGame(val code: String, val name: String, val group: String)

    class State {
        /** Account (lower case) -> its messages, oldest first. */
        val messages = ConcurrentHashMap<String, CopyOnWriteArrayList<Message>>()
        /** Messages the members sent: account to text. */
        val sent = CopyOnWriteArrayList<Pair<String, String>>()
        /** Null: new messages allowed; else the refusal the app shows. */
        @Volatile var refuseNewMessage: String? = null
        /** Staff login ID -> nick name. */
        val staff = ConcurrentHashMap<String, String>()
        val complaints = CopyOnWriteArrayList<JsonObject>()
        @Volatile var onlineChatOpen = true
        @Volatile var lineUrl = ""
        val callbacks = CopyOnWriteArrayList<JsonObject>()
        /** Game type -> its lobby games. */
        val lobbyGames = ConcurrentHashMap<String, List<LobbyGame>>()
        /** Account (lower case) -> its lobby password. */
        val lobbyPasswords = ConcurrentHashMap<String, String>()
        /** Cypher -> the account it was handed to. */
        val cyphers = ConcurrentHashMap<String, String>()

        fun addMessage(account: String, title: String, text: String): Message =
            Message(UUID.randomUUID().toString(), title, text, "2026-01-01T00:00:00").also {
                messages.getOrPut(account.lowercase()) { CopyOnWriteArrayList() }.add(it)
            }
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        s.api("GetMessages") { call ->
            call.member?.let { m ->
                val list = live(st, m)
                val size = call.body.get("PageSize")?.asInt ?: 20
                val page = call.body.get("PageNumber")?.asInt ?: 0
                // Pages are asked from 0 and answered numbered from 1.
                s.data(mapOf("TotalItemCount" to list.size,
                    "Data" to list.drop(page * size).take(size).map { message(it) },
                    "Pager" to mapOf("PageNumber" to page + 1, "PageSize" to size, "TotalItemCount" to list.size,
                        "IsFirstPage" to (page == 0), "IsLastPage" to ((page + 1) * size >= list.size))))
            } ?: gone(s)
        }
        s.api("UpdateMessageStatusByList") { call ->
            call.member?.let { m ->
                val mine = st.messages[m.account.lowercase()].orEmpty()
                call.body.getAsJsonArray("List")?.forEach { e ->
                    val o = e.asJsonObject
                    mine.firstOrNull { it.id == o.get("MessageID")?.asString }?.let {
                        it.read = o.get("IsRead")?.asBoolean ?: it.read
                        it.deleted = o.get("IsDelete")?.asBoolean ?: it.deleted
                    }
                }
                s.data(mapOf("Message" to ""))
            } ?: gone(s)
        }
        // The same refusal answers the new-message button (false) and a message sent (SC4024, with the message the app shows).
        s.api("CheckAllowNewMessage") { call -> call.member?.let { s.data(st.refuseNewMessage == null) } ?: gone(s) }
        s.api("CreateMessage") { call ->
            call.member?.let { m ->
                st.refuseNewMessage?.let { s.error("4024", it) } ?: run {
                    st.sent += m.account to call.str("Message")
                    s.data(UUID.randomUUID().toString())
                }
            } ?: gone(s)
        }
        s.api("GetEnableBEAccountList") {
            s.data(st.staff.map { (id, nick) ->
                mapOf("BERoleID" to 1, "NickName" to nick, "RealName" to nick, "LoginID" to id, "EMail" to "", "Enable" to true)
            })
        }
        s.api("CreateCustomerServiceComplaintList") { call ->
            call.member?.let {
                st.complaints += call.body
                StandIn.Reply(200, s.gson.toJson(mapOf("Message" to "")))
            } ?: gone(s)
        }
        s.api("GetCustomerServiceStatusSetting") { s.data(mapOf("Message" to "", "Status" to st.onlineChatOpen)) }
        s.api("GetOnlineCSQQNumber") { s.data(mapOf("QQPCNumber" to "", "QQPCUrl" to st.lineUrl)) }
        s.api("GetOnlineCSUrl") { call -> s.data(if (st.onlineChatOpen) ChatArea.chatUrl(s, call.member?.account?.lowercase()) else "") }
        s.api("CheckAllowNewServiceCenterCallback") { s.data(mapOf("Message" to "")) }
        // The call-back form starts from the member's phone; SC1323: none on file.
        s.api("GetMemberCellPhoneByAccountID") { call ->
            call.member?.let { m ->
                if (m.cellPhone.isEmpty()) s.error("1323", "No phone number") else s.data(mapOf("CellPhone" to m.cellPhone))
            } ?: gone(s)
        }
        s.api("CustomerCreateMemberServiceCenterCallback") { call ->
            st.callbacks += call.body
            StandIn.Reply(200, s.gson.toJson(mapOf("Message" to "")))
        }
        s.api("GetLobbyGames") { call ->
            call.member?.let {
                val games = st.lobbyGames[call.str("SubGameID")] ?: st.lobbyGames[call.str("GameID")].orEmpty()
                s.data(games.map { mapOf("Code" to it.code, "Image" to "", "Name" to it.name, "GameGroupCode" to it.group) })
            } ?: gone(s)
        }
        s.api("GetGameEventDataList") { s.data(emptyList<Any>()) }
        s.api("VerifyLobbyProtectCode") { call ->
            call.member?.let { m ->
                val code = runCatching { String(Base64.getDecoder().decode(call.str("Code"))) }.getOrDefault("")
                if (code.isNotEmpty() && code == st.lobbyPasswords[m.account.lowercase()]) {
                    val cypher = UUID.randomUUID().toString().also { st.cyphers[it] = m.account.lowercase() }
                    s.data(mapOf("Message" to cypher))
                } else {
                    s.error("1370", "The lobby password is wrong")
                }
            } ?: gone(s)
        }
        s.api("VerifyLobbyProtectCypher") { call ->
            call.member?.let { m ->
                if (st.cyphers[call.str("Cypher")] == m.account.lowercase()) s.data(mapOf("Message" to call.str("Cypher")))
                else s.error("1384", "The lobby password has expired")
            } ?: gone(s)
        }
        // The lobby game's page is served by the stand-in itself.
        s.api("GetForwardLobbyGameUrl") { call ->
            call.member?.let {
                val path = "/lobby/${call.str("GameCode")}"
                s.files[path] = "<html><body>${call.str("GameCode")}</body></html>".toByteArray()
                s.data(mapOf("Url" to s.url + path))
            } ?: gone(s)
        }
        // R.string.url_mobile_redirect: the member site's pages (ctrl/act in the query) on the web domain.
        s.files[REDIRECT_PAGE] = "<html><body>member site</body></html>".toByteArray()
        s.files[DEPOSIT_PAGE] = "<html><body>deposit</body></html>".toByteArray()
        s.files[EXAMPLE_PAGE] = "<html><body>example</body></html>".toByteArray()
    }

    private fun live(st: State, m: StandIn.Member) =
        st.messages[m.account.lowercase()].orEmpty().filter { !it.deleted }.reversed()

    private fun message(it: Message) = mapOf("MessageID" to it.id, "Title" to it.title, "Message" to it.text,
        "MobileMessage" to it.text, "CreateTime" to it.time, "IsRead" to it.read, "IsDelete" to false)

    private fun gone(s: StandIn) = s.error("4000", "Your session has ended, please sign in again")
}
