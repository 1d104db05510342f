package net.ku.ku.module

import net.ku.ku.module.ts.Cache.TSCache
import net.ku.ku.module.ts.TSMainActivity
import net.ku.ku.module.ts.adapter.RecycleGameMoreDetailAdapter
import net.ku.ku.module.ts.data.TSOddsDetail
import net.ku.ku.module.ts.data.ZqPData
import net.ku.ku.module.ts.service.TSRs
import net.ku.ku.R
import net.ku.ku.StandInTest
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.clickableWith
import net.ku.ku.signedInShell
import net.ku.ku.standin.Flow
import net.ku.ku.standin.TsArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TS sports module's jobs: TSMainActivity started by the host after a login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TsJobsTest : StandInTest() {
    override fun tearDown() {
        super.tearDown()
        // Each test is a new app process on Android: no TS channel yet.
        TSRs.getInstance(app).stop()
    }

    /** Signed in, TSCache built as IndexFragmentKt.doTSLogin builds it, TSMainActivity started. */
    private fun sports(): TSMainActivity {
        standIn.addMember("player2", "abc12345")
        signedInShell("player2", "abc12345")
        TSCache.newInstance().Build()
        return Robolectric.buildActivity(TSMainActivity::class.java).setup().get().also {
            // The odds can show before LoginApp's token is stored; the TS calls send it (under load the bet was refused without it).
            Flow.runUntil(40_000) { !net.ku.ku.util.MxSharedPreferences.getSpString(app, app.getString(R.string.ts_key_verify)).isNullOrEmpty() }
        }
    }

    @Test
    fun theLoginSucceedsAndTheOddsListShowsTheLeaguesAndGamesSent() {
        TsArea.state(standIn).leagues += TsArea.League("A1", "Test Premier League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks")))
        TsArea.state(standIn).defaultCredit = java.math.BigDecimal(123456789)
        val ts = sports()
        assertTrue(Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).containsAll(listOf("Test Premier League", "Red Lions", "Blue Sharks")) })
        // The balance keeps every digit.
        assertTrue(Flow.runUntil(20_000) { ts.findViewById<TextView>(R.id.tvTSAccountBalance).text.toString() == "123,456,789" })
        // The line list's fastest lines were chosen and LoginApp verified the member's TS account.
        assertEquals(listOf("ts_sport_player2"), TsArea.state(standIn).verified.values.toList())
        assertTrue(TsArea.state(standIn).actions.any { it.get("action").asString == "first" })
    }

    /** The footer's "more" menu, its rows laid out, then the row at [position]. */
    private fun openFromTheMoreMenu(ts: TSMainActivity, position: Int) {
        ts.findViewById<View>(R.id.tvTSFooterMenu).performClick()
        Flow.runUntil(500) { false }
        val more = Flow.dialog()!!.findViewById<RecyclerView>(R.id.rvMore)
        more.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        more.layout(0, 0, 1080, more.measuredHeight)
        more.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun theParlayCalculatorWorksOutSingleAndParlayReturns() {
        TsArea.state(standIn).leagues += TsArea.League("A1", "Test Premier League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks")))
        val ts = sports()
        Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).contains("Red Lions") }
        openFromTheMoreMenu(ts, 4)
        Flow.runUntil(500) { false }
        val calc = ts.findViewById<View>(R.id.rlTSOtherView)
        val rows = calc.findViewById<RecyclerView>(R.id.rvCalculator)
        fun row(i: Int, odds: String, status: String, percent: String) = rows.findViewHolderForAdapterPosition(i)!!.itemView.run {
            findViewById<TextView>(R.id.tvOdds).text = odds
            findViewById<TextView>(R.id.tvStatus).text = status
            findViewById<TextView>(R.id.tvPersent).text = percent
        }
        fun total(): String {
            calc.findViewById<View>(R.id.llSubmit).performClick()
            return calc.findViewById<TextView>(R.id.tvTotal).text.toString()
        }
        calc.findViewById<TextView>(R.id.tvAmount).text = "100"
        // One game, a full win at 0.9: 90.
        row(0, "0.9", "+", "100")
        assertEquals("90", total())
        // Two games (parlay): 100 x 1.9 x 1.8 - 100 = 242; the second half lost: 100 x 1.9 x 0.5 - 100 = -5.
        row(1, "0.8", "+", "100")
        assertEquals("242", total())
        row(1, "0.8", "-", "50")
        assertEquals("-5", total())
        // A game lost outright loses the stake.
        row(1, "0.8", "\u5168\u8f93", "100")
        assertEquals("-100", total())
    }

    /** A tall screen, so that both leagues' rows are laid out. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun theLeagueFilterNarrowsTheListAndSelectingNoneSelectsAll() {
        TsArea.state(standIn).leagues += TsArea.League("A1", "Alpha League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks")))
        TsArea.state(standIn).leagues += TsArea.League("B1", "Beta League", listOf(TsArea.Game("G2", "Green Bears", "Gold Eagles")))
        // C to L: more leagues than the window's 10 rows (a league's sort letter is its name's first).
        ('C'..'L').forEach { TsArea.state(standIn).leagues += TsArea.League("${it}1", "$it League", listOf(TsArea.Game("G$it", "$it Home", "$it Away"))) }
        val ts = sports()
        fun shown() = Flow.texts(ts.window.decorView)
        assertTrue(Flow.runUntil(40_000) { shown().containsAll(listOf("Red Lions", "Green Bears")) })
        fun filter(vararg picks: String) {
            ts.findViewById<View>(R.id.tvTSFooterAlliance).performClick()
            Flow.runUntil(500) { false }
            val window = Flow.dialog()!!
            // Clear "All", then tick the picks.
            if (window.findViewById<ImageView>(R.id.tsImgAll).drawable == null) window.findViewById<View>(R.id.tsLayoutAll).performClick()
            window.findViewById<View>(R.id.tsLayoutAll).performClick()
            val rows = window.findViewById<RecyclerView>(R.id.tsRvLeague)
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            rows.layout(0, 0, 1080, rows.measuredHeight)
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tsTvText) }
                .filter { it.text.toString() in picks }.forEach { it.performClick() }
            window.findViewById<View>(R.id.tsBtnLeagueDetermine).performClick()
            Flow.runUntil(1_000) { false }
        }
        filter("Beta League")
        assertTrue(shown().contains("Green Bears"))
        assertFalse(shown().contains("Red Lions"))
        // Nothing ticked: every league again.
        filter()
        assertTrue(shown().containsAll(listOf("Red Lions", "Green Bears")))
        // The A-Z side bar shows in A-Z order only; touching a letter brings its first league to the list's top.
        ts.findViewById<View>(R.id.tvTSFooterAlliance).performClick()
        Flow.runUntil(500) { false }
        val window = Flow.dialog()!!
        val bar = window.findViewById<View>(R.id.barView)
        val rows = window.findViewById<RecyclerView>(R.id.tsRvLeague)
        assertEquals(View.GONE, bar.visibility)
        window.findViewById<View>(R.id.tsTvAlphabetically).performClick()
        Flow.runUntil(500) { false }
        assertEquals(View.VISIBLE, bar.visibility)
        // Twelve letters, A to L: B's cell.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height * 1.5f / 12, 0))
        Flow.runUntil(500) { false }
        assertEquals("Beta League", rows.getChildAt(0).findViewById<TextView>(R.id.tsTvText).text.toString())
    }

    /** Shows the error dialog's message and closes it. */
    private fun error(): String {
        assertTrue(Flow.runUntil(15_000) { Flow.dialog()?.findViewById<View>(R.id.tvMessage) != null })
        val dialog = Flow.dialog()!!
        return dialog.findViewById<TextView>(R.id.tvMessage).text.toString().also {
            dialog.findViewById<View>(R.id.btnConfirm).performClick()
            Flow.runUntil(1_500) { false }
        }
    }

    @Test
    fun theSingleBetDialogChecksTheAmountAndPlacesTheBet() {
        val st = TsArea.state(standIn)
        st.leagues += TsArea.League("A1", "Test Premier League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks", listOf(TsArea.Odds("O1", "DY", "1.90", "2.10", "3.20")))))
        st.credit["ts_sport_player2"] = java.math.BigDecimal(300)
        val ts = sports()
        assertTrue(Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).contains("1.90") })
        ts.findViewById<View>(R.id.btnTsBet_0_dy_a).performClick()
        assertTrue(Flow.runUntil(20_000) { Flow.dialog()?.findViewById<View>(R.id.btnTsDialogGameInfoSubmit) != null })
        val bet = Flow.dialog()!!
        assertTrue(Flow.texts(bet.window!!.decorView).containsAll(listOf("Test Premier League", "Red Lions")))
        val amount = bet.findViewById<TextView>(R.id.tvTsGameInfoBetAmount)
        fun submit(value: String) {
            amount.text = value
            bet.findViewById<View>(R.id.btnTsDialogGameInfoSubmit).performClick()
            Flow.runUntil(500) { false }
        }
        submit("")
        assertEquals(app.getString(R.string.ts_error_bet_amount_not_null), error())
        submit("20")
        assertEquals(app.getString(R.string.ts_error_bet_amount_lower_than_min_value), error())
        // Above the note cap (500): the amount drops to the cap; above the credit (300): refused.
        submit("800")
        assertEquals("500", amount.text.toString())
        assertEquals(app.getString(R.string.ts_error_bet_amount_lower_than_balance), error())
        assertTrue(st.bets.isEmpty())
        submit("200")
        assertTrue(Flow.runUntil(20_000) { Flow.dialog()?.findViewById<View>(R.id.btnTsDialogGameBetSuccessConfirm) != null })
        val placed = st.bets.single()
        assertEquals(java.math.BigDecimal(200), placed.amount)
        assertEquals("O1" to "1", placed.legs.single().let { it.first.id to it.second })
        assertEquals(java.math.BigDecimal(100), st.credit("ts_sport_player2"))
    }

    /** The views with [id] under [v], in layout order. */
    private fun all(v: View, id: Int): List<View> =
        (if (v.id == id) listOf(v) else emptyList()) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), id) } } ?: emptyList())

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun aParlayTakesTwoToTheMaximumGamesOnePickEachAndIsPlaced() {
        val st = TsArea.state(standIn)
        st.ggMaxNumber = 2
        st.leagues += TsArea.League("A1", "Test Premier League", (1..3).map {
            TsArea.Game("G$it", "Home $it", "Away $it", listOf(TsArea.Odds("O$it", "DY", "1.$it", "2.$it", "3.$it")))
        })
        val ts = sports()
        // The menus arrive after the first list; the app then asks for the list again (ct), at times seconds later, showing its
        // loading view until a list is drawn. Its answer is drawn by a job that clears the parlay flag: drawn after the parlay tap,
        // the parlay answer is dropped and the selector stays hidden. So the tap waits for the ct and a list drawn after it.
        assertTrue(Flow.runUntil(40_000) { net.ku.ku.module.ts.data.TSGamesDataCenter.getInstance().passMenuList.isNotEmpty() })
        assertTrue(Flow.runUntil(40_000) { st.actions.any { it.get("action")?.asString == "ct" } && ts.findViewById<View>(R.id.tsLoadingView).visibility == View.GONE })
        Flow.runUntil(1_000) { false }
        assertTrue(Flow.runUntil(20_000) { Flow.texts(ts.window.decorView).contains("1.30") })
        ts.findViewById<View>(R.id.tvTSSelectRight).performClick()
        assertTrue(Flow.runUntil(20_000) { ts.findViewById<View>(R.id.vGGSelector).isShown && all(ts.window.decorView, R.id.btnTsBet_0_dy_a).size == 3 })
        fun pick(game: Int, side: Int) {
            all(ts.window.decorView, side)[game].performClick()
            Flow.runUntil(500) { false }
        }
        fun confirm() {
            ts.findViewById<View>(R.id.btnTsSelectorConfirm).performClick()
            Flow.runUntil(500) { false }
        }
        pick(0, R.id.btnTsBet_0_dy_a)
        confirm()
        assertEquals(app.getString(R.string.ts_game_selector_error_dialog_message_more_two_game), error())
        // A second pick on the same game replaces the first.
        pick(0, R.id.btnTsBet_0_dy_b)
        pick(1, R.id.btnTsBet_0_dy_a)
        // The third game is one more than the maximum.
        pick(2, R.id.btnTsBet_0_dy_a)
        assertEquals(app.getString(R.string.ts_game_selector_error_dialog_message_two_and_what, "2"), error())
        confirm()
        assertTrue(Flow.runUntil(20_000) { Flow.dialog()?.findViewById<View>(R.id.btnTsDialogMultiGameInfoSubmit) != null })
        val bet = Flow.dialog()!!
        assertTrue(Flow.texts(bet.window!!.decorView).containsAll(listOf("Away 1", "Home 2")))
        bet.findViewById<TextView>(R.id.tvTsMultiGameInfoBetAmount).text = "100"
        bet.findViewById<View>(R.id.btnTsDialogMultiGameInfoSubmit).performClick()
        assertTrue(Flow.runUntil(20_000) { Flow.dialog()?.findViewById<View>(R.id.btnTsDialogGameBetSuccessConfirm) != null })
        val placed = st.bets.single()
        assertEquals(listOf("O1" to "2", "O2" to "1"), placed.legs.map { it.first.id to it.second })
        assertEquals(java.math.BigDecimal(100), placed.amount)
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun theRecordsDialogListsTheBetsTheStandInHolds() {
        val st = TsArea.state(standIn)
        val games = listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks", listOf(TsArea.Odds("O1", "DY", "1.90", "2.10", "3.20"))),
            TsArea.Game("G2", "Green Bears", "Gold Eagles", listOf(TsArea.Odds("O2", "DY", "1.50", "2.50", "3.50"))))
        st.leagues += TsArea.League("A1", "Test Premier League", games)
        st.bets += TsArea.Bet("B1", "ts_sport_player2", listOf(games[0].odds[0] to "1"), java.math.BigDecimal(200), java.math.BigDecimal("1.90"))
        st.bets += TsArea.Bet("B2", "ts_sport_player2", listOf(games[1].odds[0] to "2"), java.math.BigDecimal(70), java.math.BigDecimal("2.50"))
        st.finished["G1"] = 2 to 1
        val ts = sports()
        assertTrue(Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).contains("Red Lions") })
        ts.findViewById<View>(R.id.tvTSFooterRecord).performClick()
        fun records() = org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tvSettle) != null }
        assertTrue(Flow.runUntil(20_000) { records() != null })
        val records = records()!!
        fun shown() = Flow.texts(records.window!!.decorView).joinToString("|")
        fun total(id: Int) = records.findViewById<TextView>(id).text.toString()
        assertTrue(Flow.runUntil(20_000) { shown().let { "Red Lions" in it && "Gold Eagles" in it } })
        assertEquals(listOf("270", "180.00"), listOf(total(R.id.tvInputPrice), total(R.id.tvResult)))
        // Settled: the finished game's bet, won (200 x 0.9 = 180).
        records.findViewById<View>(R.id.tvSettle).performClick()
        assertTrue(Flow.runUntil(20_000) { shown().let { "Red Lions" in it && "Gold Eagles" !in it } })
        assertEquals(listOf("200", "180.00"), listOf(total(R.id.tvInputPrice), total(R.id.tvResult)))
        records.findViewById<View>(R.id.tvNotSettle).performClick()
        assertTrue(Flow.runUntil(20_000) { shown().let { "Red Lions" !in it && "Gold Eagles" in it } })
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun theNoticesPageShowsEachNoticesText() {
        TsArea.state(standIn).leagues += TsArea.League("A1", "Test Premier League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks")))
        TsArea.state(standIn).notices += "Kick-off of Red Lions moved to 21:00"
        val ts = sports()
        assertTrue(Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).contains("Red Lions") })
        // The more menu's mail icon opens the notices.
        ts.findViewById<View>(R.id.tvTSFooterMenu).performClick()
        Flow.runUntil(500) { false }
        Flow.dialog()!!.findViewById<View>(R.id.imgUserMail).performClick()
        assertTrue(Flow.runUntil(20_000) { Flow.texts(ts.findViewById(R.id.rlTSOtherView)).contains("Kick-off of Red Lions moved to 21:00") })
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun theResultsViewListsTheFinishedGames() {
        val st = TsArea.state(standIn)
        st.leagues += TsArea.League("A1", "Test Premier League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks", listOf(TsArea.Odds("O1", "DY", "1.90", "2.10", "3.20")))))
        st.leagues += TsArea.League("C1", "Old Cup", listOf(TsArea.Game("G9", "Past Tigers", "Past Wolves", listOf(TsArea.Odds("O9", "DY", "1.20", "4.10", "5.20")))))
        st.finished["G9"] = 3 to 1
        val ts = sports()
        assertTrue(Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).contains("Red Lions") })
        openFromTheMoreMenu(ts, 0)
        val results = ts.findViewById<View>(R.id.rlTSOtherView)
        // Only the league with a finished game.
        assertTrue(Flow.runUntil(20_000) { Flow.texts(results).contains("Old Cup") })
        assertFalse(Flow.texts(results).contains("Test Premier League"))
        clickableWith(results, "Old Cup")!!.performClick()
        assertTrue(Flow.runUntil(20_000) { Flow.texts(results).containsAll(listOf("Past Tigers", "Past Wolves", "3", "1")) })
    }

    /** A game's more-bets list: its rows come in one order whichever order the odds came in, and a reused correct-score row takes no bet on unpublished odds. */
    @Test
    fun theMoreBetsListSortsItsRowsAlikeAndAReusedRowTakesNoBetOnUnpublishedOdds() {
        fun odds(id: String, tpx: Int, apn: String?, published: Int, z10: String) = TSOddsDetail().apply {
            this.id = id; this.tpx = tpx; this.apn = apn; l = published; cc = 0; play = "BD"
            pData = ZqPData().apply { this.z10 = z10 }
        }
        val listener = net.ku.ku.module.ts.adapter.viewHolder.BetBaseViewHolder.OnItemClickListener { _, _, _, _ -> }
        fun adapter(vararg rows: TSOddsDetail) = RecycleGameMoreDetailAdapter(app, "bd", "BD_0", LinkedHashMap(rows.associate { it.id!! to listOf(it) }), listener)
        fun z10(holder: RecyclerView.ViewHolder) = holder.itemView.findViewById<View>(R.id.btnTsBet_z10)
        fun shown(adapter: RecycleGameMoreDetailAdapter) = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(android.widget.FrameLayout(app), 0).also { adapter.onBindViewHolder(it, position) }
                .let { z10(it).findViewById<TextView>(R.id.tvTsGameBetRight).text.toString() }
        }
        // One row without a play name, one with: the same order both ways.
        val first = odds("A", 1, null, 1, "6.5")
        val second = odds("B", 2, "Correct score", 1, "7.5")
        assertEquals(listOf("6.5", "7.5"), shown(adapter(first, second)))
        assertEquals(listOf("6.5", "7.5"), shown(adapter(second, first)))
        // A row shown for a game with odds, then reused for a game whose odds are not published.
        val published = adapter(odds("G1", 1, null, 1, "6.5"))
        val holder = published.onCreateViewHolder(android.widget.FrameLayout(app), 0)
        published.onBindViewHolder(holder, 0)
        assertTrue(z10(holder).isClickable)
        adapter(odds("G2", 1, null, 0, "8.5")).onBindViewHolder(holder, 0)
        assertFalse(z10(holder).isClickable)
    }
}
