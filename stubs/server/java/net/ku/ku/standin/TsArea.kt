/*
 * Stand-in server (stubs/server): the TS sports game's lines (not the game's server). The line
 * list (asset TsLinks) and the socket hosts (R.array.ts_rs_host) point at this stand-in under /ts.
 * It serves the lines' speed-test files, LoginApp (for a game account that ForwardGameArea handed
 * a TS token to; it answers the verify string) and the realtime socket (/ts/ws, zlib frames):
 * "first" and "ct" answer the leagues and games the stand-in holds, with their odds; the menus are
 * pushed after "first"; "ct_multipass" answers the parlay list, "cart" is confirmed, "lineList" names
 * these lines. The REST API under /ts/api (Verify header = the LoginApp verify string) answers member info
 * (the account's credit, the parlay limit) and the bets: a quote (GET) from the odds it holds and a
 * placed bet (POST) that is checked against the limits and the credit, stored and charged; and the notices.
 */
package net.ku.ku.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.net.URLDecoder
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString.Companion.toByteString

object TsArea : StandIn.Area {
    /** An odds line of a game: play DY (1X2: a home, b away, c draw) or RF/DX... with prices a and b. */
    class Odds(val id: String, val play: String, val a: String, val b: String, val c: String = "")
    class Game(val gid: String, val home: String, val away: String, val odds: List<Odds> = emptyList())
    /** A placed bet: single (one leg) or parlay (several legs "oddsId,team"). */
    class Bet(val no: String, val account: String, val legs: List<Pair<Odds, String>>, val amount: BigDecimal, val odds: BigDecimal)
    class League(val aid: String, val name: String, val games: List<Game>)

    class State {
        /** The leagues of soccer (b_zq) in the today (DS) list. */
        val leagues = CopyOnWriteArrayList<League>()
        /** Verify string -> game account, from LoginApp. */
        val verified = ConcurrentHashMap<String, String>()
        /** The socket actions received. */
        val actions = CopyOnWriteArrayList<JsonObject>()
        val sn = AtomicLong(1)
        /** Game account -> TS credit; accounts not set have [defaultCredit]. */
        val credit = ConcurrentHashMap<String, BigDecimal>()
        @Volatile var defaultCredit: BigDecimal = BigDecimal(1000)
        /** The bet limits: lower cap, note cap, single-scene limit; the parlay's game limit. */
        @Volatile var lowerCap: BigDecimal = BigDecimal(50)
        @Volatile var noteCap: BigDecimal = BigDecimal(500)
        @Volatile var sceneLimit: BigDecimal = BigDecimal(1000)
        @Volatile var ggMaxNumber = 3
        val bets = CopyOnWriteArrayList<Bet>()
        /** Finished games: gid -> the final score (home, away). */
        val finished = ConcurrentHashMap<String, Pair<Int, Int>>()
        /** The notices' texts (system notices). */
        val notices = CopyOnWriteArrayList<String>()
        fun credit(account: String): BigDecimal = credit[account] ?: defaultCredit
    }

    private const val PASS_DATE = "2026-12-15"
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
        fun account(req: RecordedRequest) = st.verified[req.getHeader("Verify") ?: ""]
        fun params(req: RecordedRequest, body: String): Map<String, String> {
            val form = body.split("&").filter { "=" in it }.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val url = req.requestUrl!!
            return url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" } + form
        }
        fun json(value: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(s.gson.toJson(value))
        s.page("/ts/api/GetMemberInfo") { req, _ ->
            val account = account(req) ?: return@page MockResponse().setResponseCode(401)
            json(mapOf("UserMoney" to st.credit(account), "UserName" to account, "GGMaxNumber" to st.ggMaxNumber, "ABPlCj" to 0.0))
        }
        s.page("/ts/api/BetSingle") { req, body ->
            val account = account(req) ?: return@page MockResponse().setResponseCode(401)
            val p = params(req, body)
            val odds = odds(st, p["GameID"] ?: "") ?: return@page json(mapOf("BetInfo" to mapOf("s_ErrorName" to "closed")))
            json(bet(st, account, listOf(odds to (p["BetTeam"] ?: "")), req.method == "POST", p["BetAmount"]))
        }
        // A parlay: ParlayGame holds the legs "$oddsId,play,team,odds,handicap,rf3,ball$".
        s.page("/ts/api/BetGG") { req, body ->
            val account = account(req) ?: return@page MockResponse().setResponseCode(401)
            val p = params(req, body)
            val legs = (p["ParlayGame"] ?: "").split("$").filter { it.isNotEmpty() }.map { it.split(",") }
                .map { (odds(st, it[0]) ?: return@page json(mapOf("BetInfo" to mapOf("s_ErrorName" to "closed")))) to it[2] }
            val games = legs.map { game(st, it.first).second.gid }
            if (legs.size !in 2..st.ggMaxNumber || games.toSet().size != games.size)
                return@page json(mapOf("BetInfo" to mapOf("s_ErrorName" to "2 to ${st.ggMaxNumber} games, one pick each")))
            json(bet(st, account, legs, req.method == "POST", p["BetAmount"]).also { reply ->
                @Suppress("UNCHECKED_CAST") val info = reply["BetInfo"] as MutableMap<String, Any?>
                if (info["s_ErrorName"] != "success") return@also
                info["lst_ParlayGame"] = legs.map { (o, t) -> "$" + listOf(o.id, 3, t, price(o, t), "", "0", "zq").joinToString(",") + "$" }
                info["lst_GameData"] = legs.map { (o, t) -> val g = game(st, o).second
                    mapOf("s_GameID" to o.id, "s_Teama" to g.home, "s_Teamb" to g.away, "s_BetSide" to (if (t == "1") g.home else if (t == "2") g.away else "Draw"),
                        "s_BallTypeZHGG" to "Soccer", "s_Scene" to "Full time ", "s_BetType" to o.play, "s_Handicap" to "", "s_HandicapByShow" to "",
                        "dbl_HDPHandicapLetTeam" to 0.0, "dec_BetPl" to price(o, t)) }
                info["dec_Payout"] = info["dbl_BetSucWinValue"] ?: BigDecimal.ZERO
            })
        }
        // The bet records: Status "all", "1" settled (every game finished) or "0" not settled.
        s.page("/ts/api/GetImmediateBillInfo") { req, _ ->
            val account = account(req) ?: return@page MockResponse().setResponseCode(401)
            val status = req.requestUrl?.queryParameter("Status") ?: "all"
            val bets = st.bets.filter { it.account == account }.filter { status == "all" || (if (settled(st, it)) "1" else "0") == status }
            val games = bets.flatMap { b -> b.legs.map { game(st, it.first) } }.distinctBy { it.second.gid }
            json(mapOf("ImmediateBillInfo" to mapOf("BillNotesDetailsInfoList" to bets.map { bill(st, it) }, "PlayInfoList" to emptyList<Any>(),
                "GameInfoList" to games.map { (l, g) -> mapOf("s_id" to g.gid, "s_balltype" to "b_zq", "s_f_teama" to g.home, "s_f_teamb" to g.away,
                    "s_f_alliance" to l.name, "s_f_gamedate" to "2026-12-15 20:00:00", "s_f_scene" to "0", "s_f_bz" to "", "s_f_pdsy" to "0", "s_f_pjbj" to "",
                    "s_f_playid" to "", "s_f_ballid" to "1", "s_f_zc" to "1", "s_f_kzdp" to "0", "s_f_CountryType" to "", "s_f_balltype" to "b_zq",
                    "s_f_bsjg1_qc" to (st.finished[g.gid]?.first?.toString() ?: ""), "s_f_bsjg2_qc" to (st.finished[g.gid]?.second?.toString() ?: "")) })))
        }
        // The results of finished games: the leagues of a ball and date, then (AllianceNameQC) a league's games.
        s.page("/ts/api/GetGameResult") { req, body ->
            account(req) ?: return@page MockResponse().setResponseCode(401)
            val p = params(req, body)
            val done = st.leagues.map { l -> l to l.games.filter { st.finished.containsKey(it.gid) } }.filter { it.second.isNotEmpty() }
            val league = p["AllianceNameQC"]
            if (league == null) json(mapOf("BallSort" to listOf("b_zq"), "ListDate" to listOf(PASS_DATE), "listGameResultAlianceInfo" to done.map { (l, _) ->
                mapOf("s_AllianceName" to l.name, "s_AllianceNameQC" to l.name, "s_PlayId" to "1", "s_PlayName" to "", "s_PlayNameQC" to "", "s_Letters" to l.name.take(1).uppercase(),
                    "s_AllianceOrderby" to "1", "s_dj" to "", "s_f_BallPlayXh" to "", "s_f_pjbj" to "", "s_f_xh" to "") }))
            else json(mapOf("listGameResultInfo" to done.filter { it.first.name == league }.flatMap { it.second }.map { g -> val (h, a) = st.finished.getValue(g.gid)
                mapOf("s_f_teama" to g.home, "s_f_teamb" to g.away, "s_f_teamaQC" to g.home, "s_f_teambQC" to g.away, "s_f_bsjg1_qc" to "$h", "s_f_bsjg2_qc" to "$a",
                    "s_f_gamedate" to "$PASS_DATE 20:00:00", "s_f_balltype" to "b_zq", "s_f_scene" to "0", "s_f_zc" to "1", "s_f_bz" to "") }))
        }
        // The notices, whatever Type is asked for.
        s.page("/ts/api/GetNotices") { req, _ ->
            account(req) ?: return@page MockResponse().setResponseCode(401)
            json(mapOf("Notices" to st.notices.map { mapOf("s_f_content" to it, "s_f_messagetype" to "XT", "s_f_marqueedate" to "$PASS_DATE 12:00:00") }))
        }
        s.ws("/ts/ws", object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {}

            override fun onMessage(webSocket: WebSocket, text: String) {
                val msg = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                st.actions += msg
                val reply: Map<String, Any?> = when (msg.get("action")?.asString) {
                    "first" -> mapOf("action" to "first", "mode" to 1, "ball" to "b_zq", "page" to "1/1",
                        "asn" to msg.get("asn")?.asLong, "sn" to st.sn.incrementAndGet(), "data" to st.leagues.map { league(it) },
                        "topDsMenu" to listOf(mapOf("type" to "b_zq", "name" to "Soccer")), "topZdMenu" to emptyList<Any>(),
                        "passMenu" to listOf(mapOf("date" to PASS_DATE, "data" to listOf(mapOf("type" to "b_zq", "name" to "Soccer")))))
                    // A list of a mode and ball (the app asks again once the menus arrive): the same leagues and games.
                    "ct" -> mapOf("action" to "ct", "mode" to (msg.get("mode")?.asInt ?: 1), "ball" to (msg.get("ball")?.asString ?: "b_zq"), "date" to "",
                        "asn" to msg.get("asn")?.asLong, "sn" to st.sn.incrementAndGet(), "page" to "1/1", "data" to st.leagues.map { league(it) })
                    // The lines of the game (the asset TsLinks names the same).
                    "lineList" -> s.url.let { u -> mapOf("action" to "lineList", "asn" to msg.get("asn")?.asLong, "lines" to listOf("$u/ts"), "backuplines" to mapOf("1" to "$u/ts"),
                        "gameDataUrl" to listOf("$u/ts"), "liveScoreUrl" to listOf("$u/ts/"), "ballLiveUrl" to listOf("$u/ts"), "tsAPI" to listOf("$u/ts"), "multiLoginUrl" to "$u/ts") }
                    // The parlay list: the same games, of the pass date.
                    "ct_multipass" -> mapOf("action" to "ct_multipass", "mode" to 3, "ball" to (msg.get("ball")?.asString ?: "b_zq"),
                        "date" to (msg.get("date")?.asString ?: PASS_DATE), "asn" to msg.get("asn")?.asLong, "sn" to st.sn.incrementAndGet(),
                        "page" to "1/1", "data" to st.leagues.map { league(it) })
                    // The parlay cart is kept by the app; the server confirms it.
                    "cart" -> mapOf("action" to "cart_over", "asn" to msg.get("asn")?.asLong)
                    else -> return
                }
                webSocket.send(StandIn.compress(s.gson.toJson(reply)).toByteString())
                // The menus (today, in-play, the parlay dates) are pushed after the first list.
                if (reply["action"] == "first") webSocket.send(StandIn.compress(s.gson.toJson(mapOf("action" to "menu", "sn" to st.sn.incrementAndGet(),
                    "topDsMenu" to reply["topDsMenu"], "topZdMenu" to reply["topZdMenu"], "passMenu" to reply["passMenu"]))).toByteString())
            }
        })
    }

    private fun odds(st: State, id: String) = st.leagues.flatMap { it.games }.flatMap { it.odds }.firstOrNull { it.id == id }

    private fun game(st: State, o: Odds) = st.leagues.flatMap { l -> l.games.map { l to it } }.first { o in it.second.odds }

    private fun price(o: Odds, team: String) = BigDecimal(when (team) { "1" -> o.a; "2" -> o.b; else -> o.c })

    /**
     * The bet info of legs (odds line, team): a quote, or with [place] the bet placed: the amount
     * within the lower cap and the note cap and no more than the credit, then stored and charged.
     */
    private fun bet(st: State, account: String, legs: List<Pair<Odds, String>>, place: Boolean, amount: String?): Map<String, Any?> {
        val pl = legs.fold(BigDecimal.ONE) { acc, (o, t) -> acc.multiply(price(o, t)) }.setScale(2, java.math.RoundingMode.DOWN)
        val (league, game) = game(st, legs[0].first)
        val (odds, team) = legs[0]
        val teamName = when (team) { "1" -> game.home; "2" -> game.away; else -> "Draw" }
        val info = mutableMapOf<String, Any?>("s_Error" to 0, "s_ErrorName" to "success", "s_GuidCode" to UUID.randomUUID().toString(),
            "s_BallType" to "Soccer", "s_SceneName" to "Full time ", "s_PlayName" to odds.play, "s_AllianceName" to league.name,
            "s_TeamAName" to game.home, "s_TeamBName" to game.away, "s_BetTeamName" to teamName, "s_Point" to "", "s_Handicap" to "",
            "s_HandicapByShow" to "", "s_StrongWeakTeam" to "", "dec_BetPl" to pl, "dec_GameCredit" to st.credit(account),
            "dec_LowerNoteCapValue" to st.lowerCap, "dec_NoteCapValue" to st.noteCap, "decNoteCapValue" to st.noteCap, "dec_LowerSingleSceneValue" to st.sceneLimit,
            "bIsWorldCup" to false, "is_ShowWait" to false, "bol_IsZHGG" to false)
        if (place) {
            val money = amount?.toBigDecimalOrNull()
            val error = when {
                money == null || money < st.lowerCap || money > st.noteCap -> "amount out of limits"
                money > st.credit(account) -> "credit too low"
                else -> null
            }
            if (error != null) return mapOf("BetInfo" to info + mapOf("s_Error" to 1, "s_ErrorName" to error))
            val no = "B" + (st.bets.size + 1)
            st.bets += Bet(no, account, legs, money!!, pl)
            st.credit[account] = st.credit(account) - money
            info += mapOf("s_SingleNoteNumber" to no.removePrefix("B").toBigDecimal(), "dec_BetMoney" to money, "dbl_BetSucBetValue" to money,
                "dbl_BetSucWinValue" to money.multiply(pl).setScale(2, java.math.RoundingMode.DOWN), "dec_BetSucPl" to pl, "dec_GameCredit" to st.credit(account))
        }
        return mutableMapOf("BetInfo" to info, "encryptionParam" to UUID.randomUUID().toString())
    }

    private fun settled(st: State, b: Bet) = b.legs.all { st.finished.containsKey(game(st, it.first).second.gid) }

    /** Won: every leg's team won its finished game (DY: 1 home, 2 away, 3 draw). */
    private fun result(st: State, b: Bet): BigDecimal = if (!settled(st, b)) BigDecimal.ZERO else if (b.legs.all { (o, t) ->
        val (h, a) = st.finished.getValue(game(st, o).second.gid)
        t == (if (h > a) "1" else if (a > h) "2" else "3") }) b.amount.multiply(b.odds - BigDecimal.ONE) else b.amount.negate()

    /** A bet as a bill of the records; a parlay's leg fields are joined by "|". */
    private fun bill(st: State, b: Bet): Map<String, Any?> {
        fun legs(f: (Pair<Odds, String>) -> Any) = b.legs.joinToString("|") { f(it).toString() }
        return mapOf("s_f_id" to b.no, "s_f_gameid" to legs { game(st, it.first).second.gid }, "s_f_typ" to legs { "b_zq" }, "s_f_type" to legs { it.first.play },
            "s_f_team" to legs { it.second }, "s_f_rrf0" to legs { "0" }, "s_f_rrf3" to legs { "0" }, "s_f_DSAndGQPk" to legs { "" },
            "s_f_pl" to legs { price(it.first, it.second) }, "s_f_DCinfoID1" to legs { "" }, "s_f_money" to b.amount.toPlainString(),
            "s_f_time" to "2026-12-15 12:00:00", "s_f_js" to if (settled(st, b)) "1" else "0", "s_f_del" to "YQR", "s_f_BillType" to "", "s_f_scene" to "0",
            "s_f_ty" to "0", "s_f_result" to result(st, b).toPlainString(), "s_f_mresult" to "", "s_f_jzf" to "", "s_f_PureDel" to "", "s_f_jxstatus" to "",
            "s_f_alliance" to game(st, b.legs[0].first).first.name, "s_f_mo5" to "", "s_f_SurplusMoney" to "", "s_f_yssy" to "", "s_f_StrDemo" to "")
    }

    private fun league(l: League) = mapOf("aid" to l.aid, "al" to l.name, "anqc" to l.name, "anqcpure" to l.name, "apx" to 1, "ax" to 0, "cid" to 1, "top" to 0,
        "game" to l.games.map { mapOf("gid" to it.gid, "mid" to it.gid, "ta" to it.home, "tb" to it.away, "tapure" to it.home, "tbpure" to it.away, "dte" to "2026-12-15 20:00", "gd" to l.name, "more" to 1, "zc" to 1, "rf3" to 0,
            "odds" to it.odds.map { o -> mapOf("id" to o.id, "play" to o.play, "a" to o.a, "b" to o.b, "c" to o.c, "bt" to "b_zq", "bte" to "b_zq", "cc" to 0, "l" to 1,
                "na" to it.home, "nb" to it.away, "dy" to 1, "ds" to -1, "pj" to 1, "zc" to 1, "rf3" to "0", "rf0" to "0", "rfpk" to "", "tpx" to 1, "gl" to "", "ct" to "") }, "sta" to "", "sca" to "0", "scb" to "0", "ra" to "0", "rb" to "0", "gqsj" to "", "grp" to 0, "fg" to 0, "jzf" to 0,
            "kzdp" to 0, "rte" to 0, "tpx" to 1, "gtg" to "2", "lvc" to "", "lvt" to "", "zbw" to "", "rmt" to "", "ct" to "", "nc" to "", "nd" to "", "zjzf" to "", "yjzf" to "") })
}
