/*
 * Stand-in server (stubs/server): the calls of the login screen and the main shell. Sign-in (the
 * app sends the password in Base64) asks for the slider captcha (SC5006) after three wrong
 * passwords in a row until a captcha it issued is solved (an account held for the security phone
 * signs in only with it, its phone and a solved captcha: SC5007 otherwise); the captcha image has a gap at a random
 * place that the answer must hit. Also the announcement before login, the member's info and
 * balance, the session keep-alive (SC4000 once the token is gone) and sign-out, the home page
 * (KURs banner, news, game maintenance, forward game URL) and the unread mail count, which is
 * also pushed over the SignalR hub /signalr/message (JSON hub protocol).
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlin.math.abs
import kotlin.random.Random
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

object LoginArea : StandIn.Area {
    const val HUB_PATH = "/signalr/message"
    const val CAPTCHA_AFTER_FAILURES = 3
    private const val BG_WIDTH = 280
    private const val BG_HEIGHT = 150
    private const val PIECE = 40

    class News(val id: String, val title: String, val content: String, val start: String = "2026-01-01T08:00:00")

    class State(val s: StandIn) {
        val failures = ConcurrentHashMap<String, Int>()
        /** Device ID -> the x of the gap in the captcha it was given. */
        val gaps = ConcurrentHashMap<String, Int>()
        val captchaKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val news = CopyOnWriteArrayList<News>()
        /** The banners KURs hands out (ImgURL, Url, Act, Ctrl, QS, BannerOpenStatus). */
        val banners = CopyOnWriteArrayList<Map<String, Any>>()
        /** Service IDs under maintenance. */
        val maintained: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** Account -> unread messages. */
        val unread = ConcurrentHashMap<String, Int>()
        /** Account -> its game wallets (game type -> balance), listed in the balance window. */
        val wallets = ConcurrentHashMap<String, MutableMap<String, BigDecimal>>()
        val hub = Hub(this)
        /** Accounts that must sign in with their security phone and a solved captcha (SC5007 otherwise). */
        val securityPhone: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** The rebate withdrawal switch (off with the bank-card one: the withdrawal entry opens the USDT page). */
        @Volatile var rewardWithdrawal = true

        /** A new message for the member: the count goes up and is pushed to its hub connections. */
        fun newMessage(account: String) {
            unread.merge(account.lowercase(), 1, Int::plus)
            s.members[account.lowercase()]?.let { hub.push(it) }
        }
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State(s) } }

    override fun register(s: StandIn) {
        val st = state(s)
        s.api("MemberSignIn") { call -> signIn(s, st, call) }
        s.api("GetSliderCaptchaImage") { call ->
            val gap = Random.nextInt(PIECE * 2, BG_WIDTH - PIECE)
            st.gaps[call.str("DeviceID")] = gap
            s.data(mapOf(
                "Slider" to png(PIECE, PIECE) { _, _ -> 0xFF1E88E5.toInt() },
                "Background" to png(BG_WIDTH, BG_HEIGHT) { x, y ->
                    if (x in gap until gap + PIECE && y in 50 until 50 + PIECE) 0xFF37474F.toInt() else 0xFFB0BEC5.toInt()
                },
                "BackgroundWidth" to BG_WIDTH,
                "BackgroundHeight" to BG_HEIGHT
            ))
        }
        s.api("CheckSliderCaptcha") { call ->
            val gap = st.gaps.remove(call.str("DeviceID"))
            val ratio = call.body.get("ScalingRatio")?.asFloat?.takeIf { it > 0f } ?: 1f
            val x = (call.body.get("SliderX")?.asInt ?: -1) / ratio
            if (gap != null && abs(x - gap) <= 6) {
                s.data(mapOf("Message" to UUID.randomUUID().toString().also { st.captchaKeys += it }))
            } else {
                s.error("5005", "Verification failed")
            }
        }
        s.api("GetImportantNewsWithoutLogin") { s.data(st.news.map { news(it) }) }
        s.api("GetRevealableNewsByMultipleCondition") { call -> call.member?.let { s.data(st.news.map { news(it) } + DepositArea.news(s, call)) } ?: gone(s) }
        s.api("GetLoggedinInfo") { call ->
            call.member?.let {
                s.data(mapOf("AccountID" to it.account, "AccountName" to it.account, "AID" to it.aid, "NickName" to MemberArea.nickName(s, it),
                    "MainAccountBalance" to it.balance, "CellPhone" to it.cellPhone, "LevelTypeName" to MemberArea.level(s, it),
                    // The ID is verified unless the supplementary registration still asks for it (status 4).
                    "IsBankAccountIdentityVerify" to (AccountArea.state(s).additionalStatus[it.account.lowercase()] != 4),
                    "AdditionalStatus" to (AccountArea.state(s).additionalStatus[it.account.lowercase()] ?: 1),
                    "IsSetWithdrawal" to MoneyArea.state(s).withdrawalPasswords.containsKey(it.account.lowercase())) + AccountArea.registration(s, it))
            } ?: gone(s)
        }
        s.api("GetMemberBalanceInfo") { call -> call.member?.let { s.data(mapOf("BalanceAmount" to it.balance)) } ?: gone(s) }
        // A registered member may use every part of the app.
        s.api("GetCompetenceAppConfig") { call ->
            call.member?.let {
                s.data(mapOf("IsMemberCenter" to true, "IsEnable" to true, "IsDeposit" to true, "IsWithdrawal" to true,
                    "IsFundTransfer_P" to true, "IsFundTransfer_M" to true, "IsBet" to true, "MemberStatus" to 1,
                    "TransferOutStatus" to 1, // member transfer open (the screens read 0 as to be verified, 2 as closed)
                    // Withdrawals: the bank-card, rebate and USDT pages are open (Table1 rows: cash-flow type, 1, 2 = withdrawal).
                    "AccountBookWithdrawalStatus" to (if (MoneyArea.state(s).accountBookWithdrawal) 1 else 0), "RewardWithdrawalStatus" to (if (st.rewardWithdrawal) 1 else 0), "CryptocurrencyWithdrawalStatus" to 1) +
                    DepositArea.statuses(s).let { d -> d + ("Table1" to (d.getValue("Table1") as List<*>) +
                        listOf(4, 11, 10).map { t -> mapOf("CashFlowType" to t, "FunctionType" to 1, "ActionType" to 2, "IsOpen" to 1) }) })
            } ?: gone(s)
        }
        s.api("MemberIsAlive") { call -> call.member?.let { s.data(mapOf("Message" to "")) } ?: gone(s) }
        s.api("KPTK") { call -> call.member?.let { s.data(mapOf("Message" to "")) } ?: gone(s) }
        s.api("MemberSignOut") { call ->
            call.token?.let { s.tokens.remove(it) }
            s.data(mapOf("Message" to ""))
        }
        s.api("GetNotifyMessageUnreadCount") { call ->
            call.member?.let { s.data(mapOf("TotalItemCount" to (st.unread[it.account.lowercase()] ?: 0))) } ?: gone(s)
        }
        s.api("GetPlatformTransferGamesStatus") { call ->
            call.member?.let { m ->
                s.data(wallets(st, m).keys.map { mapOf("ServiceID" to it, "ServiceName" to it, "IsMaintain" to (it in st.maintained), "EnbaleTransfer" to true) })
            } ?: gone(s)
        }
        s.api("GetBalance") { call ->
            call.member?.let { m -> s.data(mapOf("BalanceAmount" to (wallets(st, m)[call.str("GameType")] ?: BigDecimal.ZERO))) } ?: gone(s)
        }
        s.api("GetAnchorBalance") { call -> call.member?.let { s.data(mapOf("AnchorBalanceAmount" to BigDecimal.ZERO)) } ?: gone(s) }
        s.api("GetMemberPlatfromTransferSwitch") { call -> call.member?.let { s.data(mapOf("IsEnable" to "true")) } ?: gone(s) }
        s.api("GetPlatformMaintainSettingNow") {
            s.data(st.maintained.map { mapOf("ServiceID" to it, "ServiceName" to it, "GameID" to it, "SubItemID" to it, "IsMaintain" to true) })
        }
        s.api("GetPlatformEntranceTypeEnable") { s.data(emptyList<Any>()) }
        s.api("GetAllPlatformAccessRule") { s.data(emptyList<Any>()) }
        s.api("GetBlackGameList") { s.data(emptyList<Any>()) }
        // The game's page is served by the stand-in itself, so the app's speed test reaches it.
        s.api("GetForwardGameUrl") { call ->
            call.member?.let {
                val path = "/game/${call.str("GameType")}"
                s.files[path] = "<html><body>${call.str("GameType")}</body></html>".toByteArray()
                s.data(mapOf("RedirectUrls" to listOf(s.url + path), "IsCheckingSpeed" to false, "CheckList" to listOf(s.url + path)))
            } ?: gone(s)
        }
        s.rs("banner") { msg ->
            JsonObject().apply {
                addProperty("action", "banner")
                msg.get("sendSN")?.let { add("sendSN", it) }
                addProperty("no", System.currentTimeMillis())
                add("data", s.gson.toJsonTree(st.banners))
            }
        }
        s.ws(HUB_PATH, st.hub)
    }

    private fun signIn(s: StandIn, st: State, call: StandIn.Call): StandIn.Reply {
        val account = call.str("AccountID").lowercase()
        val member = s.members[account]
        if (account in st.securityPhone) {
            if (call.body.get("LoginStatus")?.asInt != 1) return s.error("5007", "Please sign in with your security phone")
            if (!st.captchaKeys.remove(call.str("IdyKey"))) return s.error("5005", "Please complete the verification")
            if (member?.cellPhone != call.str("CellPhone")) return s.error("4009", "Wrong account, password or phone")
        } else if ((st.failures[account] ?: 0) >= CAPTCHA_AFTER_FAILURES && !st.captchaKeys.remove(call.str("IdyKey"))) {
            return s.error("5006", "Please complete the verification")
        }
        val sent = call.str("AccountPWD")
        val password = runCatching { String(Base64.getDecoder().decode(sent)) }.getOrDefault(sent)
        if (member == null || member.password != password) {
            st.failures.merge(account, 1, Int::plus)
            return s.error("4009", "Wrong account or password")
        }
        st.failures.remove(account)
        return s.data(mapOf("Token" to s.signIn(member), "AID" to member.aid, "AccountID" to member.account,
            "CellPhone" to member.cellPhone, "NickName" to member.account))
    }

    private fun wallets(st: State, m: StandIn.Member) = st.wallets.getOrPut(m.account.lowercase()) { ConcurrentHashMap() }

    private fun gone(s: StandIn) = s.error("4000", "Your session has ended, please sign in again")

    private fun news(n: News) = mapOf("NewsID" to n.id, "NewsTitle" to n.title, "NewsContent" to n.content, "NewsCategory" to 7, "StartTime" to n.start)

    /** The hub: answers the handshake and pings, and pushes "UpdateMessageCount" to the member's connections. */
    class Hub(private val st: State) : WebSocketListener() {
        private val connections = ConcurrentHashMap<WebSocket, String>()

        override fun onOpen(webSocket: WebSocket, response: Response) {
            connections[webSocket] = response.request.header("Authorization")?.removePrefix("Bearer ") ?: ""
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            text.split(RS).filter { it.isNotBlank() }.forEach { frame ->
                val msg = JsonParser.parseString(frame).asJsonObject
                when {
                    msg.has("protocol") -> {
                        webSocket.send("{}$RS")
                        st.s.members.values.firstOrNull { it.aid == connections[webSocket] }?.let { push(webSocket, it) }
                    }
                    msg.get("type")?.asInt == 6 -> webSocket.send("{\"type\":6}$RS")
                }
            }
        }

        // The Java SignalR client sends its frames (handshake, pings) as binary.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            connections.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            connections.remove(webSocket)
        }

        fun push(member: StandIn.Member) {
            connections.filterValues { it == member.aid }.keys.forEach { push(it, member) }
        }

        private fun push(webSocket: WebSocket, member: StandIn.Member) {
            val count = st.unread[member.account.lowercase()] ?: 0
            webSocket.send("{\"type\":1,\"target\":\"UpdateMessageCount\",\"arguments\":[$count]}$RS")
        }

        private companion object {
            const val RS = "\u001e"
        }
    }

    /** A plain RGBA PNG, base64: one solid colour a pixel from [color]. */
    private fun png(width: Int, height: Int, color: (Int, Int) -> Int): String {
        val raw = ByteBuffer.allocate(height * (1 + width * 4))
        for (y in 0 until height) {
            raw.put(0)
            for (x in 0 until width) {
                val c = color(x, y)
                raw.put((c shr 16).toByte()).put((c shr 8).toByte()).put(c.toByte()).put((c ushr 24).toByte())
            }
        }
        val deflater = Deflater().apply { setInput(raw.array()); finish() }
        val idat = java.io.ByteArrayOutputStream()
        val buf = ByteArray(4096)
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf))
        deflater.end()
        val out = java.io.ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            out.write(ByteBuffer.allocate(4).putInt(data.size).array())
            val crc = CRC32()
            out.write(type.toByteArray()); crc.update(type.toByteArray())
            out.write(data); crc.update(data)
            out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(6).put(0).put(0).put(0).array())
        chunk("IDAT", idat.toByteArray())
        chunk("IEND", ByteArray(0))
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }
}
