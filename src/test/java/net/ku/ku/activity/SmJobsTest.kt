package net.ku.ku.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import net.ku.ku.R
import net.ku.ku.clickText
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LoginArea
import net.ku.ku.standin.SmArea
import net.ku.ku.activity.update.StartActivity
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.LikeBeautyView
import net.ku.sm.activity.view.WatchHistoryView
import net.ku.sm.activity.view.giftRecord.GiftRecordContentView
import net.ku.sm.activity.view.giftRecord.GiftRecordView
import net.ku.sm.activity.view.rank.RankView
import net.ku.sm.activity.view.sport.SportView
import net.ku.sm.activity.view.LiveSearchView
import net.ku.sm.activity.view.alliance.AllianceListView
import net.ku.sm.dialog.SelectHeadDialog
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.activity.view.schedule.ScheduleView
import net.ku.sm.activity.view.schedule.ScheduleContentView
import net.ku.sm.activity.view.WatchHistoryContentView
import net.ku.sm.activity.view.privateBeautyRecord.PrivateBeautyRecord
import net.ku.sm.activity.view.privateBeautyRecord.PrivateBeautyRecordContent
import net.ku.sm.service.req.DiffPack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The live-streaming module's jobs, from the main shell's live entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SmJobsTest : LiveTest() {
    @Test
    fun enteringTheModuleShowsTheBeautyLobby() {
        val live = enter()
        Flow.show(live, "sm-lobby")
        val texts = Flow.texts(live.window.decorView)
        assertTrue(texts.containsAll(listOf("Lily", "Mona")))
        assertTrue(standIn.received("Calle").any { it.str("Cmd") == "GetFirstInfo" })
    }

    /**
     * Returns the poll's result instead of asserting, so callers can wrap it in `assertTrue` and a
     * miss after 15 s fails the test.
     */
    private fun shows(live: LiveActivity, vararg texts: String) =
        Flow.runUntil(15_000) { Flow.texts(live.window.decorView).containsAll(texts.toList()) }

    @Test
    fun theSportLobbyListsItsMatchesByPopularityOrByStartTime() {
        // Worked case: Final (Hawks, 9 people, time 2) outranks Derby (Lions, 5 people, time 1) by
        // popularity, so Hawks comes first; sorting by start time puts Lions, time 1, first.
        sm.rooms += SmArea.Room(201, 1, "Derby", people = 5, pt = 11, time = 1, teamA = "Lions", teamB = "Tigers", league = "Premier")
        sm.rooms += SmArea.Room(202, 1, "Final", people = 9, pt = 12, time = 2, teamA = "Hawks", teamB = "Bulls", league = "NBA")
        val live = enter()
        clickText(live, app.getString(R.string.sm_main_title_sport))
        assertTrue(shows(live, "Lions", "Hawks"))
        Flow.show(live, "sm-sport")
        // Hot first (the stand-in's popularity), then by start time.
        fun order() = Flow.texts(live.window.decorView).let { it.indexOf("Hawks") < it.indexOf("Lions") }
        assertTrue(order())
        // The sort switch lives inside the sport lobby's own view, so it is found through the
        // single `SportView` rather than the whole window.
        views<SportView>(live.window.decorView).single().findViewById<View>(R.id.sm_sort_bg).performClick()
        assertTrue(Flow.runUntil(15_000) { !order() })
        // `distinct` keeps first-seen order, so `[1, 2]` means every sport-lobby (`mode` 1)
        // request asked for sort 1 first and later for sort 2, with no other value.
        assertEquals(listOf(1, 2), sm.action("firstM").filter { it.get("mode").asInt == 1 }.map { it.get("sort").asInt }.distinct())
    }

    @Test
    fun theShowLobbyListsItsRoomsAndTheSportLobbysLeagueFilterHidesAnUncheckedLeague() {
        // The second argument places the room: 2 lists Gala in the show lobby, 1 lists Derby and
        // Final in the sport lobby.
        sm.rooms += SmArea.Room(301, 2, "Gala", pt = 51)
        sm.rooms += SmArea.Room(201, 1, "Derby", pt = 11, teamA = "Lions", teamB = "Tigers", league = "Premier")
        sm.rooms += SmArea.Room(202, 1, "Final", pt = 12, teamA = "Hawks", teamB = "Bulls", league = "NBA")
        val live = enter()
        clickText(live, app.getString(R.string.sm_main_title_show))
        assertTrue(shows(live, "Gala"))
        Flow.show(live, "sm-show")
        clickText(live, app.getString(R.string.sm_main_title_sport))
        assertTrue(shows(live, "Lions", "Hawks"))
        // The league list: Premier unchecked and submitted, its match leaves the list.
        views<SportView>(live.window.decorView).single().findViewById<View>(R.id.sm_iv_alliance).performClick()
        // Lets the league list open before it is looked up.
        Flow.runUntil(1_000) { false }
        val leagues = views<AllianceListView>(live.window.decorView).single()
        // Tapping the league's name unchecks it; nothing changes until submit is pressed.
        all(leagues).first { it is TextView && it.text.toString() == "Premier" }.performClick()
        leagues.findViewById<View>(R.id.sm_tv_submit).performClick()
        // After submitting, only NBA's match (Hawks) may remain and Premier's (Lions) must be
        // gone.
        assertTrue(Flow.runUntil(15_000) { Flow.texts(live.window.decorView).let { "Hawks" in it && "Lions" !in it } })
    }

    @Test
    fun theRankListsThePopularityOfTheChosenPeriod() {
        // Popularity per period: period 4, the default tab, ranks both rooms (101 Lily, 102 Mona);
        // period 1, the day tab, holds only 102, so after the switch Mona stays and Lily
        // disappears.
        sm.popularity[4] = mapOf(101 to 80, 102 to 50)
        sm.popularity[1] = mapOf(102 to 7)
        val live = enter()
        live.findViewById<View>(R.id.sm_footer_rank_click).performClick()
        assertTrue(Flow.runUntil(15_000) { live.currentView is RankView && Flow.texts(live.currentView!!).containsAll(listOf("Lily", "Mona")) })
        Flow.show(live, "sm-rank")
        live.currentView!!.findViewById<View>(R.id.sm_tv_day_rank).performClick()
        assertTrue(Flow.runUntil(15_000) { Flow.texts(live.currentView!!).let { "Mona" in it && "Lily" !in it } })
    }

    @Test
    fun favouritesListTheLikedRoomAndAnEmptySearchKeepsThePreviousResult() {
        // The member likes only room 102, Mona's, so the favourites page has her and nothing needs
        // to be searched.
        sm.likes["smfan01"] = mutableSetOf(102)
        val live = enter()
        live.findViewById<View>(R.id.sm_footer_like_click).performClick()
        assertTrue(Flow.runUntil(15_000) { live.currentView is LikeBeautyView && Flow.texts(live.currentView!!).contains("Mona") })
        // Switching to the life tab gives the navigation bar its search box; the wait lets that
        // switch settle.
        live.findViewById<View>(R.id.sm_footer_life_click).performClick()
        Flow.runUntil(1_000) { false }
        val nav = live.findViewById<View>(R.id.sm_live_navigation)
        // The first tap opens the box and the second, after typing, submits "li".
        nav.findViewById<View>(R.id.imgSearch).performClick()
        nav.findViewById<EditText>(R.id.edtSearch).setText("li")
        nav.findViewById<View>(R.id.imgSearch).performClick()
        // "li" matches Lily but not Mona, which the next assertion relies on.
        assertTrue(Flow.runUntil(15_000) { (live.currentView as? LiveSearchView)?.let { Flow.texts(it).contains("Lily") } == true })
        val search = live.currentView as LiveSearchView
        assertFalse(Flow.texts(search).contains("Mona"))
        // An empty box brings the last query back and sends nothing.
        search.findViewById<EditText>(R.id.edtSearch).setText("")
        search.findViewById<View>(R.id.imgSearch).performClick()
        Flow.runUntil(1_000) { false }
        assertEquals("li", search.findViewById<EditText>(R.id.edtSearch).text.toString())
        assertTrue(Flow.texts(search).contains("Lily"))
        // A single `firstSL` request proves the empty submit did not search again.
        assertEquals(1, sm.action("firstSL").size)
    }

    @Test
    fun giftRecordsListTheGiftsOfEachPeriod() {
        // Rose is 3 days old and Tulip 20, so the week page (`firstLBdrt` 2) shows only Rose while
        // the month page (4) holds both.
        sm.gifts += SmArea.Gift("smfan01", 102, "Rose", 3, 1, BigDecimal(30), days = 3)
        sm.gifts += SmArea.Gift("smfan01", 101, "Tulip", 1, 1, BigDecimal(10), days = 20)
        val live = enter()
        more(live).findViewById<View>(R.id.sm_tv_gift_record).performClick()
        assertTrue(Flow.runUntil(15_000) { live.currentView is GiftRecordView && Flow.texts(live.currentView!!).contains("Rose") })
        Flow.show(live, "sm-gift-record")
        // One page a period: the week holds the rose; the month the tulip of 20 days ago too.
        fun page(drt: Int) = Flow.texts(views<GiftRecordContentView>(live.currentView!!).first { it.firstLBdrt == drt })
        assertFalse(page(2).contains("Tulip"))
        clickText(live, app.getString(R.string.sm_gift_record_nearly_month))
        val month = views<GiftRecordContentView>(live.currentView!!).first { it.firstLBdrt == 4 }
        // Each poll scrolls the month list to its last item so that later rows, such as Tulip, get
        // bound as pages load; an adapter not yet set gives position 0.
        assertTrue(Flow.runUntil(20_000) { views<RecyclerView>(month).single().let { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }; Flow.texts(month).contains("Tulip") })
    }

    @Test
    fun theScheduleListsTheBeautiesOnAirOnTheChosenDay() {
        // Tonight at 20:00 for Lily (101) and tomorrow at 20:00 for Mona (102), so each day lists
        // exactly one of them.
        val today = java.time.LocalDate.now().atTime(20, 0)
        sm.schedule += SmArea.Sch(101, today)
        sm.schedule += SmArea.Sch(102, today.plusDays(1))
        val live = enter()
        live.findViewById<View>(R.id.sm_footer_schedule_click).performClick()
        fun listed() = Flow.texts(live.currentView!!).filter { it.contains("Lily") || it.contains("Mona") }
        assertTrue(Flow.runUntil(15_000) { live.currentView is ScheduleView && listed().isNotEmpty() })
        Flow.show(live, "sm-schedule")
        assertEquals(listOf("Lily"), listed())
        // The sort switch is the sport schedule's; the beauty schedule starts without it.
        fun sortSwitch(type: Int) = views<ScheduleContentView>(live.currentView!!).first { it.currentType == type }.findViewById<View>(R.id.sm_sort_bg).visibility
        // Type 11 is the beauty schedule (switch `GONE`), type 12 the sport schedule (switch
        // `VISIBLE`).
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(sortSwitch(11), sortSwitch(12)))
        // The next day, chosen from the date list.
        views<ScheduleContentView>(live.currentView!!).first { it.currentType == 11 }.findViewById<View>(R.id.sm_select_date).performClick()
        Flow.runUntil(500) { false }
        // Child 1 of the date list is the day after today, which lists only Mona.
        Flow.dialog()!!.findViewById<RecyclerView>(R.id.sm_rv_select).getChildAt(1).performClick()
        assertTrue(Flow.runUntil(15_000) { listed() == listOf("Mona") })
    }

    @Test
    fun watchHistoryListsTheWatchedRoomsOfEachLobbyAndThePrivateTimeRecordTheTimeOfTheWeek() {
        sm.rooms += SmArea.Room(301, 2, "Gala", pt = 51)
        // Room 301 is a show-lobby room and 102 a beauty room, so each history page has a
        // different entry.
        sm.watched["smfan01"] = java.util.concurrent.CopyOnWriteArrayList(listOf(301, 102))
        // The later entries are 2 and 10 days old: the week page lists only room 101 (Lily), and
        // the two-week page adds 102 (Mona).
        sm.privateTimes += SmArea.PrivateTime("smfan01", 0, 600, 1, BigDecimal(100))
        sm.privateTimes += SmArea.PrivateTime("smfan01", 101, 120, 2)
        sm.privateTimes += SmArea.PrivateTime("smfan01", 102, 60, 10)
        val live = enter()
        more(live).findViewById<View>(R.id.sm_tv_tv_record).performClick()
        assertTrue(Flow.runUntil(15_000) { live.currentView is WatchHistoryView && Flow.texts(live.currentView!!).contains("Mona") })
        Flow.show(live, "sm-watch-history")
        fun page(mode: Int) = views<WatchHistoryContentView>(live.currentView!!).first { it.firstMmode == mode }
        assertFalse(Flow.texts(page(3)).contains("Gala"))
        // Gala belongs to the show lobby, so page mode 3 must lack it while page mode 2 eventually
        // lists it.
        assertTrue(Flow.runUntil(15_000) { all(page(2)).any { it is TextView && it.text.toString() == "Gala" } })
        // The private time used in the last week: the room of two days ago, not of ten.
        live.changeFullView("LIVE_INDEX_PRIVATE_BEAUTY_RECORD")
        assertTrue(Flow.runUntil(15_000) { (live.currentView as? PrivateBeautyRecord)?.let { views<PrivateBeautyRecordContent>(it).size == 2 } == true })
        // The second content page is the time-used record whose names are checked.
        val use = views<PrivateBeautyRecordContent>(live.currentView!!)[1]
        fun names() = all(use).filter { it is TextView && it.id == R.id.sm_tv_private_beauty_name }.map { (it as TextView).text.toString() }
        assertTrue(Flow.runUntil(15_000) { names() == listOf("Lily") })
        use.findViewById<View>(R.id.sm_tv_second_week).performClick()
        assertTrue(Flow.runUntil(15_000) { names() == listOf("Lily", "Mona") })
    }

    /** The footer's "More": the member window, shown as a popup. */
    private fun more(live: LiveActivity): View {
        live.findViewById<View>(R.id.sm_footer_more_click).performClick()
        // Gives the popup time to show before its content is returned.
        Flow.runUntil(1_000) { false }
        return live.memberWindow.contentView
    }

    @Test
    fun moreShowsTheLiveBalancesAndAChosenAvatarIsSaved() {
        sm.freePoints["smfan01"] = BigDecimal(25)
        val live = enter()
        // The live wallet is set after entry, so 300 can only appear through the refresh made when
        // the window opens.
        LoginArea.state(standIn).wallets["smfan01"] = ConcurrentHashMap(mapOf(SmArea.WALLET to BigDecimal(300)))
        Flow.runUntil(1_500) { false }
        val window = more(live)
        // Opening the window refreshes the balances (GetDepositPoint).
        assertTrue(Flow.runUntil(15_000) { window.findViewById<TextView>(R.id.sm_tv_balance).text.startsWith("300") })
        assertTrue(window.findViewById<TextView>(R.id.sm_tv_point).text.startsWith("25"))
        window.findViewById<View>(R.id.sm_rl_icon).performClick()
        Flow.runUntil(1_000) { false }
        val dialog = live.selectHeadDialog!!
        // Child 2 of the icon grid is expected to save `HeadIcon.Head2`'s url as the member's
        // avatar.
        dialog.findViewById<ViewGroup>(R.id.sm_gl_icon).getChildAt(2).performClick()
        dialog.findViewById<View>(R.id.sm_btn_submit).performClick()
        assertTrue(Flow.runUntil(15_000) { sm.avatars["smfan01"] != null })
        assertEquals(SelectHeadDialog.HeadIcon.Head2.url, sm.avatars["smfan01"])
    }

    @Test
    fun theTransferDialogMovesPointsFromTheMainWalletToTheLiveWallet() {
        standIn.members["smfan01"]!!.balance = BigDecimal(1000)
        // The start is 1000 in the main wallet and 0 in the live wallet; a 500 transfer should
        // leave 500 in each.
        LoginArea.state(standIn).wallets["smfan01"] = ConcurrentHashMap(mapOf(SmArea.WALLET to BigDecimal.ZERO))
        val live = enter()
        more(live).findViewById<View>(R.id.sm_tv_transfer).performClick()
        // Once the main wallet's balance is read, 500 can be chosen.
        assertTrue(Flow.runUntil(15_000) { Flow.dialog()?.findViewById<TextView>(R.id.tvMainDeposit)?.text?.filter { it.isDigit() }?.startsWith("1000") == true })
        val dialog = Flow.dialog()!!
        dialog.findViewById<View>(R.id.btnTransactionBet500).performClick()
        dialog.findViewById<View>(R.id.btnSubmitTransaction).performClick()
        // `compareTo` rather than `equals` ignores `BigDecimal` scale, so 500 and 500.00 both
        // pass.
        assertTrue(Flow.runUntil(20_000) { LoginArea.state(standIn).wallets["smfan01"]?.get(SmArea.WALLET)?.compareTo(BigDecimal(500)) == 0 })
        assertEquals(0, standIn.members["smfan01"]!!.balance.compareTo(BigDecimal(500)))
        // The live wallet's new balance is read back through GetDepositPoint each time the window opens
        // (a reply less than 1 s old is reused, and a busy machine may be that slow: reopen until it shows).
        Flow.runUntil(1_500) { false }
        fun balance() = live.memberWindow.contentView.findViewById<TextView>(R.id.sm_tv_balance).text.toString()
        assertTrue(Flow.runUntil(20_000) {
            // If the window is open, the poll waits up to 1 s for "500"; otherwise, or on a miss,
            // `more(live)` reopens it and yields false so polling continues.
            if (live.memberWindow.isShowing) Flow.runUntil(1_000) { balance() == "500" } || more(live).let { false } else more(live).let { false }
        } || balance() == "500")
    }

    @Test
    fun aMaintainPushShowsTheMaintenanceViewAndABanPushTheMessage() {
        val live = enter()
        assertEquals(View.GONE, live.findViewById<View>(R.id.sm_maintain_view).visibility)
        // The "mt" push must turn the hidden maintenance view visible; the "ban" push must raise a
        // dialog with the banned text.
        sm.push("mt")
        assertTrue(Flow.runUntil(15_000) { live.findViewById<View>(R.id.sm_maintain_view).visibility == View.VISIBLE })
        sm.push("ban")
        assertTrue(Flow.runUntil(15_000) { Flow.dialog()?.let { Flow.texts(it.window.decorView) }.orEmpty().contains(app.getString(R.string.sm_member_be_banned)) })
    }

    @Test
    fun aLiveScreenRestoredFromASavedStateClosesForTheLaunchScreen() {
        enter()
        // A new activity set up with a saved `Bundle` must start `StartActivity` and finish
        // itself.
        val restored = Robolectric.buildActivity(LiveActivity::class.java).setup(Bundle())
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue(restored.get().isFinishing)
        // Takes the restored activity through the rest of its lifecycle so it is torn down within
        // this test.
        restored.pause().stop().destroy()
    }

    @Test
    fun aSyncBySequenceNumberReachesTheServerAsADiffPack() {
        enter()
        val ws = net.ku.sm.BuildConfig.ws
        // `DiffPack(7)` is sent straight over the program socket, bypassing any screen.
        ws.send2Server<Any>(ws.programWs, DiffPack(7))
        assertTrue(Flow.runUntil(15_000) { sm.action("diffPack").isNotEmpty() })
        // Exactly one `diffPack` must arrive, carrying sequence number 7 as `sn`.
        assertEquals(7L, sm.action("diffPack").single().get("sn").asLong)
    }
}
