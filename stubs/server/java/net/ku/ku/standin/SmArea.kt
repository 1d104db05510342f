/*
 * Stand-in server (stubs/server): the live-streaming module's servers. The hosts go out in the
 * KURs UrlList reply (smHosts: program and chat sockets, app, image and member APIs); the REST API
 * is POST /api/Calle with {Cmd, Content} (the member named by the SId header, a game token that
 * ForwardGameArea handed out);
 * the program socket /p/ and chat socket /c/ take JSON actions with "dc" and answer with the same
 * action and dc. Rooms, points and avatars are held in memory.
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object SmArea : StandIn.Area {
    /** A room of a lobby: mode 3 beauty, 1 sport, 2 show. */
    class Room(val liveId: Int, val mode: Int, val name: String, var people: Int = 0, val pt: Int = 0, val lang: Int = 1, val time: Long = 0,
        val teamA: String? = null, val teamB: String? = null, val league: String? = null)

    /** A gift given: [days] ago, to room [liveId]. */
    class Gift(val member: String, val liveId: Int, val name: String, val count: Int, val coinType: Int, val num: BigDecimal, val days: Int = 0)

    class Sch(val liveId: Int, val at: java.time.LocalDateTime, val isPrivate: Int = 0)

    /** [seconds] of private time [days] ago: bought for [num] points (liveId 0), or spent in room [liveId]. */
    class PrivateTime(val member: String, val liveId: Int, val seconds: Int, val days: Int, val num: BigDecimal = BigDecimal.ZERO)

    /** The game type of the live wallet in the main app's platform transfers (LoginArea's wallets). */
    const val WALLET = "SM"

    class State(val s: StandIn) {
        val rooms = CopyOnWriteArrayList<Room>()
        val avatars = ConcurrentHashMap<String, String>()
        /** The socket actions received, in order. */
        val actions = CopyOnWriteArrayList<JsonObject>()
        val sockets = CopyOnWriteArrayList<WebSocket>()
        /** A host's commentary channel of a match (MC room id) -> the match room and the host's name; the host's picture is its preview. */
        val hosts = ConcurrentHashMap<Int, Pair<Int, String>>()
        /** Socket -> the member it connected as. */
        val users = ConcurrentHashMap<WebSocket, String>()
        /** Member -> liked rooms / watched rooms (latest last). */
        val likes = ConcurrentHashMap<String, MutableSet<Int>>()
        val watched = ConcurrentHashMap<String, MutableList<Int>>()
        val gifts = CopyOnWriteArrayList<Gift>()
        /** Member -> free points (FreePoint). */
        val freePoints = ConcurrentHashMap<String, BigDecimal>()
        /** Rank period (drt: 1 day .. 4 month) -> room -> popularity / donor nickname -> amount. */
        val popularity = ConcurrentHashMap<Int, Map<Int, Int>>()
        /** Room (schId) -> its chat lines; socket -> the room whose chat it reads. */
        val chats = ConcurrentHashMap<Int, MutableList<Map<String, Any?>>>()
        val inRoom = ConcurrentHashMap<WebSocket, Int>()
        val announcements = CopyOnWriteArrayList<String>()
        /** The gifts on offer (id -> name, price), sent as the addGC push when the program socket opens. */
        val giftList = ConcurrentHashMap(mapOf("1" to ("Rose" to 10), "2" to ("Heart" to 50)))
        val donors = ConcurrentHashMap<Int, Map<String, BigDecimal>>()
        /** The chat's picture sets (prefix -> is a sticker set, not emoji), each of two pictures <prefix>01, 02, in the download host's config. */
        val stickerSets = ConcurrentHashMap(mapOf("face" to false, "dog" to true))
        var programMode = 3
        /** The programme: a room on air from [Sch.at]; and each member's private time, bought (ppr) or spent in a room (wpr). */
        val schedule = CopyOnWriteArrayList<Sch>()
        val privateTimes = CopyOnWriteArrayList<PrivateTime>()
        /** The stream lines (cdn -> ms between frames of 10,000 bytes) that a beauty room offers; none: the room names no stream. */
        val streamLines = ConcurrentHashMap<String, Long>()
        /** The stream sockets open now, as "<cdn>/<chVal>". */
        val streams = CopyOnWriteArrayList<String>()

        /** Pushes an action to every open socket. */
        fun push(action: String, body: Map<String, Any?> = emptyMap()) {
            val json = s.gson.toJson(body + mapOf("action" to action, "sn" to System.nanoTime()))
            sockets.forEach { it.send(json) }
        }

        fun action(name: String) = actions.filter { it.get("action")?.asString == name }
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State(s) } }

    override fun register(s: StandIn) {
        val st = state(s)
        s.rs("urlList") { msg ->
            with(s) { mirrors(msg.reply("yourUrlList")) }.apply {
                val http = s.url
                val ws = http.replace("http://", "ws://")
                fun host(url: String) = s.gson.toJsonTree(listOf(mapOf("cdn" to "A", "url" to url)))
                add("smHosts", JsonObject().apply {
                    add("programRS", host("$ws/p"))
                    add("chatRS", host("$ws/c"))
                    add("appAPI", host(http))
                    add("imgAPI", host(http))
                    add("memberAPI", host(http))
                })
            }
        }
        // The app appends "/api/SpeedTest" as one path segment.
        s.files["/%2Fapi%2FSpeedTest"] = "ok".toByteArray()
        s.api("Calle") { call -> calle(s, st, call) }
        // The upgrade's own request names the socket's path and member (the Response given to onOpen has neither).
        fun listener(url: HttpUrl) = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                st.sockets += webSocket
                member(s, url.queryParameter("sid"))?.let { st.users[webSocket] = it }
                if (url.encodedPath.startsWith("/p")) webSocket.send(s.gson.toJson(mapOf("action" to "addGC", "sn" to 1,
                    "gcIndex" to listOf(1), "gcInfo" to listOf(mapOf("gcId" to "1", "gcName" to "Gifts", "giftIndex" to st.giftList.keys.map { it.toInt() })),
                    "gift" to st.giftList.map { (id, g) -> mapOf("id" to id, "name" to g.first, "num" to g.second, "preview" to "") })))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val msg = JsonParser.parseString(text).asJsonObject
                st.actions += msg
                answer(s, st, webSocket, st.users[webSocket] ?: "", msg)?.let { webSocket.send(s.gson.toJson(it)) }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                st.sockets -= webSocket
                st.users -= webSocket
                st.inRoom -= webSocket
            }
        }
        s.http("/p/") { MockResponse().withWebSocketUpgrade(listener(it.requestUrl!!)) }
        s.http("/c/") { MockResponse().withWebSocketUpgrade(listener(it.requestUrl!!)) }
        stickers(s, st)
        stream(s, st)
    }

    /** A stream line's socket /wsl/<cdn>/<chVal>: frames of a live room's channel at the line's pace until the player closes it. */
    private fun stream(s: StandIn, st: State) = s.http("/wsl/") { req ->
        val (cdn, chVal) = req.requestUrl!!.pathSegments.let { it[1] to it[2] }
        val pace = st.streamLines[cdn]?.takeIf { st.rooms.any { r -> "live${r.liveId}" == chVal } } ?: return@http MockResponse().setResponseCode(404)
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                st.streams += "$cdn/$chVal"
                Thread {
                    val frame = okio.ByteString.of(*ByteArray(10_000) { it.toByte() })
                    while ("$cdn/$chVal" in st.streams && webSocket.send(frame)) Thread.sleep(pace)
                }.apply { isDaemon = true }.start()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                st.streams -= "$cdn/$chVal"
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                st.streams -= "$cdn/$chVal"
            }
        })
    }

    private fun calle(s: StandIn, st: State, call: StandIn.Call): StandIn.Reply {
        val member = member(s, call.headers["SId"])?.let { s.members[it] } ?: return reply(s, call, 2001, null)
        val cmd = call.str("Cmd")
        val content = call.str("Content").takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        val key = member.account.lowercase()
        val body: Map<String, Any?> = when (cmd) {
            "GetFirstInfo" -> mapOf("HeadShotUrl" to (st.avatars[key] ?: ""), "ModeId" to 1, "ProgramMode" to st.programMode,
                "TotalTime" to 0, "AllowDonate" to true, "RoomID" to "", "E" to System.currentTimeMillis() / 1000,
                "ST" to UUID.randomUUID().toString(), "ActivityRoomID" to "")
            "GetRSInfo" -> mapOf("E" to System.currentTimeMillis() / 1000, "ST" to UUID.randomUUID().toString())
            "GetDepositPoint" -> (content.get("CoinType")?.asInt ?: 1).let { type ->
                val wallet = if (type == 1) LoginArea.state(s).wallets[key]?.get(WALLET) else st.freePoints[key]
                mapOf("AfterPoints" to (wallet ?: BigDecimal.ZERO), "CoinType" to type)
            }
            "UpdateAvatar" -> content.get("HeadShotUrl").asString.let { st.avatars[key] = it; mapOf("HeadShotUrl" to it) }
            "CheckLogin" -> emptyMap()
            // A gift is paid from the wallet of its coin type (1 the live wallet, 2 free points); too few points: SAC2.
            "DonateGift" -> synchronized(st) {
                val type = content.get("CoinType").asInt
                val gift = st.giftList[content.get("GiftSettingId").asString] ?: return reply(s, call, 9999, null)
                val price = BigDecimal(content.get("Qty").asInt).multiply(BigDecimal(gift.second))
                val wallets = LoginArea.state(s).wallets.getOrPut(key) { ConcurrentHashMap() }
                val left = (if (type == 1) wallets[WALLET] else st.freePoints[key]) ?: BigDecimal.ZERO
                if (left < price) return reply(s, call, 0, mapOf("Error" to 2, "AfterPoints" to left, "CoinType" to type))
                if (type == 1) wallets[WALLET] = left - price else st.freePoints[key] = left - price
                st.gifts += Gift(key, content.get("RoomId")?.asString?.toIntOrNull() ?: 0,
                    gift.first,
                    content.get("Qty").asInt, type, price)
                mapOf("AfterPoints" to left - price, "CoinType" to type)
            }
            else -> return reply(s, call, 9999, null)
        }
        return reply(s, call, 0, body + ("Error" to 0))
    }

    private fun self(user: String) = StandIn.md5(user.toByteArray())

    /** The member a game token (sid) of ApiGetForwardGameInfo was handed to. */
    private fun member(s: StandIn, sid: String?) = sid?.let { ForwardGameArea.state(s).grants[it]?.account }

    private fun reply(s: StandIn, call: StandIn.Call, type: Int, content: Any?) =
        StandIn.Reply(200, s.gson.toJson(mapOf("Type" to type, "Cmd" to call.str("Cmd"), "ResponseContent" to content?.let { s.gson.toJson(it) })))

    /** The reply to a socket action: the same action and dc with the data the action asks for. */
    private fun answer(s: StandIn, st: State, socket: WebSocket, user: String, msg: JsonObject): Map<String, Any?>? {
        val action = msg.get("action")?.asString ?: return null
        fun int(key: String) = msg.get(key)?.asInt ?: 0
        val likes = st.likes.getOrPut(user) { ConcurrentHashMap.newKeySet() }
        val body: Map<String, Any?> = when (action) {
            "firstBHM", "cBHM", "cstBHM" -> lobby(st.rooms.filter { it.mode == 3 })
            // pt -1 is every sport; sort 1 by popularity, 2 by start time.
            "firstM", "cstM" -> st.rooms.filter { it.mode == int("mode") }.let { all ->
                // The menu lists the sports on offer, the alliance lists their leagues.
                val pts = all.map { it.pt }.distinct()
                lobby(all.filter { int("pt") < 0 || it.pt == int("pt") }
                    .sortedWith(if (int("sort") == 2) compareBy<Room> { it.time } else compareByDescending<Room> { it.people })) +
                    mapOf("menu" to listOf(-1) + pts, "alMenu" to pts,
                        "alData" to pts.associate { pt -> "$pt" to all.filter { it.pt == pt }.mapNotNull { it.league }.distinct() })
            }
            "firstLike", "cstLike" -> mapOf("data" to st.rooms.filter { it.liveId in likes }.map { room(it) })
            "addLike" -> { likes += int("liveId"); emptyMap() }
            "delLike" -> { likes -= int("liveId"); emptyMap() }
            "firstSL", "cstSL" -> msg.get("val").asString.let { q -> lobby(st.rooms.filter { q.isNotEmpty() && it.name.contains(q, true) }) }
            "firstLB", "cLB", "cstLB" -> mapOf(
                "lpb" to (st.popularity[int("drt")] ?: emptyMap()).entries.sortedByDescending { it.value }.mapNotNull { (id, n) ->
                    st.rooms.find { it.liveId == id }?.let { mapOf("liveId" to "$id", "preview" to "", "liveName" to it.name, "isLive" to 1, "meas" to "$n", "liveLang" to it.lang) }
                },
                "ldb" to (st.donors[int("drt")] ?: emptyMap()).entries.sortedByDescending { it.value }.map { (name, n) ->
                    mapOf("num" to n, "nickname" to name, "level" to 1)
                })
            "firstWR", "cstWR" -> mapOf("data" to st.watched[user].orEmpty().reversed().mapNotNull { id -> st.rooms.find { it.liveId == id && it.mode == int("mode") }?.let { room(it) } })
            // drt 1 is today, 2 a week, 3 two weeks, 4 a month.
            "firstGR", "cGR", "cstGR" -> mapOf("data" to st.gifts.filter { it.member == user && it.days < listOf(1, 7, 14, 31)[(int("drt") - 1).coerceIn(0, 3)] }.map { g ->
                mapOf("wId" to "G${st.gifts.indexOf(g) + 1}", "date" to java.time.LocalDateTime.now().minusDays(g.days.toLong()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")), "liveName" to (st.rooms.find { it.liveId == g.liveId }?.name ?: ""),
                    "preview" to "", "giftName" to g.name, "giftCount" to g.count, "coinType" to g.coinType, "num" to g.num)
            })
            // mode 11 beauty, 12 sport: the days on the programme and the slots of the chosen (else the first) day.
            "firstSch", "cstSch" -> schedule(st, msg)
            "getSch" -> {
                fun ids(key: String) = msg.getAsJsonArray(key)?.map { it.asInt }.orEmpty()
                val ls = ids("ls").mapNotNull { st.schedule.getOrNull(it - 1) }
                val ss = ids("ss").mapNotNull { st.schedule.getOrNull(it - 1) }
                val rooms = (ls + ss).mapNotNull { sch -> st.rooms.find { it.liveId == sch.liveId } }.distinct()
                mapOf("ls" to ls.map { mapOf("schId" to st.schedule.indexOf(it) + 1, "date" to it.at.format(DAY_TIME), "liveId" to it.liveId, "isPrivate" to it.isPrivate) },
                    "ss" to ss.map { sch -> val r = st.rooms.first { it.liveId == sch.liveId }
                        mapOf("schId" to st.schedule.indexOf(sch) + 1, "date" to sch.at.format(DAY_TIME), "pt" to r.pt, "schT" to room(r)["schT"], "liveId" to r.liveId) },
                    "liveList" to rooms.map { mapOf("liveId" to it.liveId, "preview" to "", "liveName" to it.name, "like" to if (it.liveId in likes) 1 else 0,
                        "liveLang" to it.lang, "height" to 165, "weight" to 50, "meas" to "85/60/88", "habit" to "", "intro" to "") })
            }
            // mode 14 the private time bought, 15 the time spent; drt 2 the last week, 3 two weeks; ppb the time left.
            "firstPR", "cstPR" -> st.privateTimes.filter { it.member == user }.let { all ->
                val shown = all.filter { it.days < if (int("drt") == 3) 14 else 7 }
                fun at(p: PrivateTime) = java.time.LocalDateTime.now().minusDays(p.days.toLong())
                mapOf("ppb" to all.sumOf { if (it.liveId == 0) it.seconds else -it.seconds },
                    "ppr" to shown.filter { it.liveId == 0 }.map { mapOf("wId" to "P${all.indexOf(it) + 1}", "date" to at(it).format(DAY_TIME), "pp" to it.seconds, "num" to it.num, "coinType" to 1) },
                    "wpr" to shown.filter { it.liveId != 0 }.map { p -> mapOf("liveName" to (st.rooms.find { it.liveId == p.liveId }?.name ?: ""),
                        "startTime" to at(p).format(DAY_TIME), "endTime" to at(p).plusSeconds(p.seconds.toLong()).format(DAY_TIME), "pp" to p.seconds) })
            }
            "checkLive" -> st.rooms.find { it.liveId == int("liveId") }.let {
                mapOf("liveId" to int("liveId"), "mode" to it?.mode, "schId" to it?.liveId, "isLive" to if (it != null) 1 else 0)
            }
            // A room entered is watched: it heads the member's watch history.
            "firstLiveM" -> (st.rooms.find { it.liveId == int("val") } ?: return null).let { r ->
                st.watched.getOrPut(user) { CopyOnWriteArrayList() }.apply { remove(r.liveId); add(r.liveId) }
                val ws = s.url.replace("http://", "ws://")
                val lines = st.streamLines.keys.sorted().mapIndexed { i, cdn -> mapOf("id" to i + 1, "sourceType" to 1, "domainType" to 1, "cdn" to cdn,
                    "url" to "$ws/wsl/$cdn/{streamId}", "sort" to i) }
                mapOf("isLive" to 1, "domain" to lines, "data" to room(r) + (if (lines.isEmpty()) emptyMap() else mapOf("chVal" to "live${r.liveId}")),
                    "showing" to emptyList<Any>(), "ldb" to emptyList<Any>(),
                    "liveData" to mapOf("liveId" to r.liveId, "liveName" to r.name, "liveLang" to r.lang, "preview" to "", "introPreview" to "",
                        "introVideo" to "", "like" to if (r.liveId in likes) 1 else 0, "isLive" to 1),
                    "info" to mapOf("height" to 165, "weight" to 50, "meas" to "85/60/88", "habit" to "", "intro" to ""))
            }
            "liveList" -> mapOf("data" to st.rooms.filter { it.mode == 3 }.map { mapOf("liveId" to it.liveId, "schId" to it.liveId, "isPrivate" to 0) })
            "nextLive" -> st.rooms.filter { it.mode == 3 }.let { rooms ->
                val i = rooms.indexOfFirst { it.liveId == int("val") }
                mapOf("data" to rooms.getOrNull(i + 1)?.let { room(it) })
            }
            // A room's chat: its lines so far; a line sent is pushed (updateT) to every reader of the room.
            "talk" -> {
                st.inRoom[socket] = int("val")
                mapOf("self" to self(user), "isLimit" to 0, "limitT" to "", "guid" to UUID.randomUUID().toString(), "istalk" to 1,
                    "data" to st.chats[int("val")].orEmpty().toList(), "quick" to listOf(mapOf("id" to 1, "val" to "Hello!")), "sn" to 1)
            }
            "addT", "addQT" -> {
                val room = st.inRoom[socket] ?: return null
                val line = mapOf("type" to 0, "md5" to self(user), "chatName" to user, "level" to "1", "message" to msg.get("val").asString,
                    "chatTime" to java.time.LocalTime.now().withNano(0).toString(), "timeStamp" to (msg.get("tc")?.asLong ?: 0L), "ranks" to emptyList<String>())
                st.chats.getOrPut(room) { CopyOnWriteArrayList() } += line
                val push = s.gson.toJson(mapOf("action" to "updateT", "data" to listOf(line), "sn" to System.nanoTime()))
                st.inRoom.filterValues { it == room }.keys.forEach { it.send(push) }
                mapOf("val" to msg.get("val").asString, "tc" to (msg.get("tc")?.asLong ?: 0L), "cl" to int("cl"))
            }
            "getAnn" -> mapOf("data" to st.announcements.toList())
            "version" -> mapOf("val" to 0)
            // A sport/show room: its data with the channels of its match (sw: the match, then the hosts commenting on it).
            "firstRoomM", "cstRoomM" -> (st.hosts[int("val")]?.first ?: int("val")).let { match ->
                val r = st.rooms.find { it.liveId == match } ?: return null
                fun ch(id: Int) = mapOf("schId" to id, "liveLang" to 1, "liveName" to (st.hosts[id]?.second ?: ""))
                val mcs = st.hosts.filterValues { it.first == match }.keys.sorted()
                val host = st.hosts[int("val")]
                mapOf("isLive" to 1, "domain" to emptyList<Any>(), "data" to room(r) + mapOf("schId" to int("val"), "liveId" to int("val"),
                    "liveName" to host?.second, "preview" to if (host == null) "" else "mc${int("val")}.png",
                    "sw" to if (mcs.isEmpty()) emptyList() else listOf(listOf(ch(match)), mcs.map { ch(it) })))
            }
            // A room's donors (mode 6): the gifts given to it, the most first.
            "infoM" -> st.rooms.find { it.liveId == int("liveId") }.let { r ->
                mapOf("liveData" to mapOf("liveId" to int("liveId"), "liveName" to r?.name, "liveLang" to 1, "preview" to "", "introPreview" to "", "introVideo" to "", "like" to 0, "isLive" to 1),
                    "info" to emptyMap<String, Any>(), "showing" to emptyList<String>(),
                    "ldb" to st.gifts.filter { it.liveId == int("liveId") }.groupBy { it.member }.map { (m, g) -> m to g.sumOf { it.num } }
                        .sortedByDescending { it.second }.map { (m, n) -> mapOf("num" to n, "nickname" to m, "level" to 1) })
            }
            // The halls of a room: the other rooms of the mode asked for (1 sport, 3 beauty), of sport pt (-1 all).
            "rhall" -> st.rooms.filter { it.mode == int("mode") && it.liveId != int("roomId") }.let { all ->
                lobby(all.filter { int("pt") < 0 || it.pt == int("pt") }) + ("menu" to all.map { it.pt }.distinct())
            }
            // The sequence check expects no reply.
            "checkSN" -> return null
            else -> {
                println("SmArea: no answer for $msg")
                return null
            }
        }
        return body + mapOf("action" to action, "dc" to msg.get("dc")?.asString)
    }

    private val DAY_TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")

    private fun schedule(st: State, msg: JsonObject): Map<String, Any?> {
        val mode = if (msg.get("mode")?.asInt == 12) 1 else 3
        val slots = st.schedule.filter { sch -> st.rooms.any { it.liveId == sch.liveId && it.mode == mode } }.sortedBy { it.at }
        val days = slots.map { it.at.toLocalDate().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")) }.distinct()
        val day = msg.get("date")?.asString?.takeIf { it in days } ?: days.firstOrNull()
        val ids = slots.filter { it.at.format(DAY_TIME).startsWith("$day ") }.map { st.schedule.indexOf(it) + 1 }
        return if (mode == 3) mapOf("ls" to ids, "ss" to emptyList<Int>(), "lsDate" to days, "ssDate" to emptyList<String>())
        else mapOf("ls" to emptyList<Int>(), "ss" to ids, "lsDate" to emptyList<String>(), "ssDate" to days)
    }

    private fun lobby(rooms: List<Room>) = mapOf("index" to rooms.map { it.liveId }, "data" to rooms.map { room(it) })

    private fun room(it: Room) = mapOf("schId" to it.liveId, "mode" to it.mode, "liveId" to it.liveId, "people" to it.people, "liveName" to it.name,
        "liveLang" to it.lang, "isLive" to 1, "isPrivate" to 0, "pt" to it.pt, "preview" to "", "top" to 0, "alName" to it.league,
        "schT" to (it.teamA?.let { a -> mapOf("main" to it.name, "tnA" to a, "tnB" to it.teamB) } ?: mapOf("main" to it.name).takeIf { _ -> it.mode == 2 }))

    /**
     * The download host's picture sets: the speed-test picture, resourceVersion/sm/emoji/emojiConfig.json naming the sets
     * of each room's keyboard, and <prefix>_<version>.zip holding the folder <prefix>_<version> of PNGs.
     */
    private fun stickers(s: StandIn, st: State) {
        // The app appends the speed-test path as one path segment.
        s.files["/%2Fcontent%2Fimages%2F200k.png"] = PNG
        s.http("/resourceVersion/sm/emoji/") { req ->
            val name = req.requestUrl!!.pathSegments.last()
            val sets = st.stickerSets.toMap()
            if (name == "emojiConfig.json") {
                val types = sets.keys.toList()
                return@http MockResponse().setBody(s.gson.toJson(mapOf("version" to 1, "liveRoomKeyboardEmojiTypes" to types,
                    "sportRoomKeyboardEmojiTypes" to types, "programRoomKeyboardEmojiTypes" to types, "activityRoomKeyboardEmojiTypes" to types,
                    "articleKeyboardEmojiTypes" to types,
                    "allEmojiTypeInfos" to sets.map { (prefix, sticker) -> mapOf("prefix" to prefix, "isSticker" to sticker, "isAPNG" to false, "version" to 1) })))
            }
            val prefix = name.removeSuffix("_1.zip").takeIf { it in sets && name.endsWith("_1.zip") } ?: return@http MockResponse().setResponseCode(404)
            val zip = okio.Buffer()
            java.util.zip.ZipOutputStream(zip.outputStream()).use { out ->
                listOf("01", "02").forEach {
                    out.putNextEntry(java.util.zip.ZipEntry("${prefix}_1/$prefix$it.png"))
                    out.write(PNG)
                    out.closeEntry()
                }
            }
            MockResponse().setBody(zip)
        }
    }

    /** A 1x1 PNG. */
    private val PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
}
