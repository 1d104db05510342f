/*
 * Drives the LG module from a signed-in shell. lobby() adds a member to standIn, signs in, builds
 * LGMainActivity with Robolectric and waits for its lobby view; room() opens the lobby's first row
 * from there. The tests then click through the room's controls, the bet table, the record tabs or
 * the rules menu, and check the views and the logins LgArea recorded. tearDown resets two static
 * objects that would otherwise carry from one test into the next in the same JVM.
 */
package net.ku.ku.module

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.StandInTest
import net.ku.ku.module.lg.LGCategoryRecordFragment
import net.ku.ku.module.lg.LGGiftRecordFragment
import net.ku.ku.module.lg.LGHistoryRecordFragment
import net.ku.ku.module.lg.LGIntroductionFragment
import net.ku.ku.module.lg.LGMainActivity
import net.ku.ku.module.lg.LGRealTimeRecordFragment
import net.ku.ku.module.lg.LGRecordFragment
import net.ku.ku.module.lg.LGRoomActivity
import net.ku.ku.module.lg.fragment.LGLiveFragment
import net.ku.ku.module.lg.road.RoadMapView
import net.ku.ku.module.lg.fragment.LGSmartFragment
import net.ku.ku.module.lg.service.LGRs
import net.ku.ku.signedInShell
import net.ku.ku.util.okhttp.MxOkHttp
import okhttp3.Dispatcher
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LgArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The LG game module's jobs: LGMainActivity started by the host after a login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LgJobsTest : StandInTest() {
    /**
     * super.tearDown() runs first, then the statics are cleared, so the next test starts with no
     * LGRs and no OkHttp executor.
     */
    override fun tearDown() {
        super.tearDown()
        // Each test is a new app process on Android: no LGRs yet, and the shared client's executor
        // not yet made.
        LGRs::class.java.getDeclaredField("mLGRs").apply { isAccessible = true }.set(null, null)
        // Nulls the shared client's dispatcher executor, so OkHttp creates a fresh one on the next
        // call instead of reusing this test's threads.
        Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }.set(MxOkHttp.client.dispatcher, null)
    }

    /**
     * Returns only once the lobby's real view is shown, so callers can read its list and header at
     * once.
     */
    private fun lobby(): LGMainActivity {
        standIn.addMember("player1", "abc12345")
        signedInShell("player1", "abc12345")
        // setup() takes the activity through create, start and resume.
        val lg = Robolectric.buildActivity(LGMainActivity::class.java).setup().get()
        assertTrue(Flow.runUntil { lg.findViewById<View>(R.id.lg_lgmain_real).isShown })
        return lg
    }

    @Test
    fun aSecondVisitToTheLobbyLogsInOnNewSocketsAndShowsTheLobby() {
        // The first visit is finished before the second is built, so the two logins come from
        // separate activity instances.
        lobby().finish()
        val again = Robolectric.buildActivity(LGMainActivity::class.java).setup().get()
        // Each visit's login, with its own key, reaches the game socket.
        assertTrue(Flow.runUntil { LgArea.state(standIn).logins.map { it.first.get("key").asString }.distinct().size == 2 })
        assertTrue(Flow.runUntil { again.findViewById<View>(R.id.lg_lgmain_real).isShown })
    }

    /** The lobby's first row: the room. */
    private fun room(): LGRoomActivity {
        val list = lobby().findViewById<RecyclerView>(R.id.lg_lgmain_list)
        list.getChildAt(0).performClick()
        // Flow.next() gives the activity started by the row click; the cast fails if it is
        // anything else.
        return Flow.next() as LGRoomActivity
    }

    @Test
    fun theLoginChainReachesTheGameSocketAndTheLobbyListShows() {
        val lg = lobby()
        assertTrue(lg.supportFragmentManager.fragments.none { it is LGSmartFragment })
        // The lobby list's adapter must hold exactly 9 rows.
        assertEquals(9, lg.findViewById<RecyclerView>(R.id.lg_lgmain_list).adapter!!.itemCount)
        // single() also requires that exactly one login reached the game socket; the pair's second
        // part says whether it was accepted.
        val (login, accepted) = LgArea.state(standIn).logins.single()
        // Compared in lower case, so the account's letter case as sent does not matter.
        assertEquals("player1", login.get("account").asString.lowercase())
        assertTrue(accepted)
    }

    @Test
    fun aLobbyRowOpensTheRoomWithItsRoadMapsAndPlayerControls() {
        val room = room()
        listOf(R.id.lg_lgroom_bigroad, R.id.lg_lgroom_bigEyeRoad, R.id.lg_lgroom_smallRoad, R.id.lg_lgroom_cockroachRoad)
            .forEach { assertTrue(room.findViewById<RoadMapView>(it).isShown) }
        // The line button opens the line bar; the heart opens the live chat over the room.
        room.findViewById<View>(R.id.imgPlayViewLine).performClick()
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.llPlayViewLineBar).visibility)
        room.findViewById<View>(R.id.imgPlayViewHeart).performClick()
        // The condition is never true, so this waits out the full second while the chat fragment
        // is added.
        Flow.runUntil(1_000) { false }
        assertTrue(room.supportFragmentManager.fragments.any { it is LGLiveFragment })
        assertTrue(room.findViewById<View>(R.id.lg_lgroom_frame).isShown)
        // The chat toggle hides the chat and stays on screen to bring it back.
        room.findViewById<View>(R.id.imgChatShow).performClick()
        assertTrue(!room.findViewById<View>(R.id.rlChat).isShown && room.findViewById<View>(R.id.imgChatShow).isShown)
    }

    @Test
    fun chipsAndZonesMakeBetsThatUndoConfirmRepeatAndDoubleActOn() {
        val room = room()
        val set = room.findViewById<ViewGroup>(R.id.linearBetSet).getChildAt(0)
        fun zone(id: Int) = set.findViewById<View>(id)
        // Gives null while a zone's amount badge is hidden, and the badge text once it is visible.
        fun amount(id: Int) = zone(id).findViewById<View>(R.id.rlUserBetAmount).takeIf { it.visibility == View.VISIBLE }
            ?.let { zone(id).findViewById<TextView>(R.id.tvUserBetAmount).text.toString() }
        val player = R.id.viewBetSet3
        val banker = R.id.viewBetSet5
        // No chip chosen: a zone takes nothing; nothing confirmed yet: no repeat.
        zone(player).performClick()
        assertEquals(null, amount(player))
        assertFalse(room.findViewById<View>(R.id.llBetSetRepeat).isEnabled)
        room.findViewById<View>(R.id.rlFavoriteBetAmount1).performClick()
        zone(player).performClick()
        zone(player).performClick()
        room.findViewById<View>(R.id.rlFavoriteBetAmount2).performClick()
        zone(banker).performClick()
        // Two taps with the first chip make 20 on the player zone, and one tap with the second
        // chip makes 20 on the banker zone.
        assertEquals("20", amount(player))
        assertEquals("20", amount(banker))
        // Undo takes back the last chip only.
        room.findViewById<View>(R.id.llBetSetCancel).performClick()
        assertEquals(null, amount(banker))
        assertEquals("20", amount(player))
        // Confirm locks, submits after 5 s, and clears the table 5 s later.
        room.findViewById<View>(R.id.llBetSetConfirm).performClick()
        assertFalse(room.findViewById<View>(R.id.llBetSetConfirm).isEnabled)
        // Up to 15 s, enough for the 5-s submit and the 5-s clear described above.
        assertTrue(Flow.runUntil(15_000) { amount(player) == null })
        // Repeat puts the confirmed bets back; double adds them once more.
        room.findViewById<View>(R.id.llBetSetRepeat).performClick()
        assertEquals("20", amount(player))
        room.findViewById<View>(R.id.llBetSetDouble).performClick()
        assertEquals("40", amount(player))
        // Banker stays empty because its chip was undone before confirm, so it was never part of
        // the confirmed bets.
        assertEquals(null, amount(banker))
    }
    @Test
    fun theFourRecordTabsOpenTheirLists() {
        val lg = lobby()
        lg.findViewById<View>(R.id.lg_header_record).performClick()
        Flow.runUntil(500) { false }
        val fm = lg.supportFragmentManager
        fun content() = fm.findFragmentById(R.id.lg_record_frame_content)
        assertTrue(fm.fragments.any { it is LGRecordFragment && it.isVisible })
        assertTrue(content() is LGRealTimeRecordFragment)
        // mapOf keeps insertion order, so the real-time tab is clicked last and the loop ends back
        // on the first tab.
        mapOf(R.id.lg_record_tab_history to LGHistoryRecordFragment::class.java, R.id.lg_record_tab_category to LGCategoryRecordFragment::class.java,
            R.id.lg_record_tab_gift to LGGiftRecordFragment::class.java, R.id.lg_record_tab_realtime to LGRealTimeRecordFragment::class.java).forEach { (tab, page) ->
            lg.findViewById<View>(tab).performClick()
            Flow.runUntil(500) { false }
            assertTrue(page.isInstance(content()))
            assertTrue(content()!!.requireView().isShown)
        }
    }

    @Test
    fun theMenuOpensTheRulesPageOnTheRuleAsset() {
        val lg = lobby()
        lg.findViewById<View>(R.id.lg_header_menu).performClick()
        Flow.runUntil(500) { false }
        // The menu opens in a popup window, so its list is found through the app's latest popup
        // rather than the activity.
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rvMainMenu)
        // Row 1 of the menu is the one that opens the rules page.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Flow.runUntil(500) { false }
        assertTrue(lg.supportFragmentManager.fragments.any { it is LGIntroductionFragment && it.isVisible })
        val web = lg.findViewById<WebView>(R.id.lg_introduction_web_content)
        assertEquals("file:///android_asset/lg_rule/rule.htm", shadowOf(web).lastLoadedUrl)
        lg.findViewById<View>(R.id.lg_introduction_tab_cow).performClick()
        // Switching tabs changes the URL loaded into the same WebView.
        assertEquals("file:///android_asset/lg_rule/rule_niu.htm", shadowOf(web).lastLoadedUrl)
        // The page loaded is an asset the app ships: open throws for a missing one.
        app.assets.open(shadowOf(web).lastLoadedUrl.removePrefix("file:///android_asset/")).close()
    }
}
