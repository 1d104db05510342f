package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import net.ku.ku.R
import net.ku.ku.clickText
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LoginArea
import net.ku.ku.standin.SmArea
import net.ku.ku.standin.StandIn
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Game
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.LikeBeautyView
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.activity.view.beauty.BeautyRoomViewV2
import net.ku.sm.activity.view.WatchHistoryView
import net.ku.sm.activity.view.giftRecord.GiftRecordContentView
import net.ku.sm.activity.view.giftRecord.GiftRecordView
import net.ku.sm.activity.view.rank.RankView
import net.ku.sm.activity.view.sport.SportView
import net.ku.sm.activity.view.LiveSearchView
import net.ku.sm.dialog.SelectHeadDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live-streaming module's jobs, from the main shell's live entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SmJobsTest {
    private lateinit var standIn: StandIn
    private lateinit var sm: SmArea.State
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        standIn.addMember("smfan01", "pass1234")
        AccountArea.state(standIn).accountNames["smfan01"] = "Fan One"
        sm = SmArea.state(standIn)
        sm.rooms += SmArea.Room(101, 3, "Lily")
        sm.rooms += SmArea.Room(102, 3, "Mona")
    }

    @After
    fun tearDown() = standIn.shutdown()

    /** The shell, then the live entry as the live-game tile opens it: the module once its lobby shows. */
    private fun enter(): LiveActivity {
        val main = signedInShell("smfan01", "pass1234")
        KuDialogHelper.checkAndGoSM(main, 1, Game.CoolInLive) {}
        val live = Flow.next() as LiveActivity
        Flow.runUntil(20_000) { Flow.texts(live.window.decorView).contains("Lily") }
        Flow.show(live, "sm-lobby")
        return live
    }

    @Test
    fun enteringTheModuleShowsTheBeautyLobby() {
        val live = enter()
        val texts = Flow.texts(live.window.decorView)
        assertTrue(texts.containsAll(listOf("Lily", "Mona")))
        assertTrue(standIn.received("Calle").any { it.str("Cmd") == "GetFirstInfo" })
    }

    private fun shows(live: LiveActivity, vararg texts: String) =
        Flow.runUntil(5_000) { Flow.texts(live.window.decorView).containsAll(texts.toList()) }

    @Test
    fun theSportLobbyListsItsMatchesByPopularityOrByStartTime() {
        sm.rooms += SmArea.Room(201, 1, "Derby", people = 5, pt = 11, time = 1, teamA = "Lions", teamB = "Tigers", league = "Premier")
        sm.rooms += SmArea.Room(202, 1, "Final", people = 9, pt = 12, time = 2, teamA = "Hawks", teamB = "Bulls", league = "NBA")
        val live = enter()
        clickText(live, app.getString(R.string.sm_main_title_sport))
        assertTrue(shows(live, "Lions", "Hawks"))
        Flow.show(live, "sm-sport")
        // Hot first (the stand-in's popularity), then by start time.
        fun order() = Flow.texts(live.window.decorView).let { it.indexOf("Hawks") < it.indexOf("Lions") }
        assertTrue(order())
        views<SportView>(live.window.decorView).single().findViewById<View>(R.id.sm_sort_bg).performClick()
        assertTrue(Flow.runUntil(5_000) { !order() })
        assertEquals(listOf(1, 2), sm.action("firstM").filter { it.get("mode").asInt == 1 }.map { it.get("sort").asInt }.distinct())
    }

    @Test
    fun theRankListsThePopularityOfTheChosenPeriod() {
        sm.popularity[4] = mapOf(101 to 80, 102 to 50)
        sm.popularity[1] = mapOf(102 to 7)
        val live = enter()
        live.findViewById<View>(R.id.sm_footer_rank_click).performClick()
        assertTrue(Flow.runUntil(5_000) { live.currentView is RankView && Flow.texts(live.currentView!!).containsAll(listOf("Lily", "Mona")) })
        Flow.show(live, "sm-rank")
        live.currentView!!.findViewById<View>(R.id.sm_tv_day_rank).performClick()
        assertTrue(Flow.runUntil(5_000) { Flow.texts(live.currentView!!).let { "Mona" in it && "Lily" !in it } })
    }

    private inline fun <reified T : View> views(v: View): List<T> = all(v).filterIsInstance<T>()

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aBeautyRoomOpensInThePagerWithItsName() {
        val live = enter()
        clickText(live, "Lily")
        assertTrue(Flow.runUntil(10_000) { live.currentView is BeautyPagerViewV2 })
        Flow.runUntil(3_000) { false }
        Flow.show(live, "sm-beauty-room")
        assertEquals(101, sm.action("firstLiveM").last().get("val").asInt)
        assertTrue(Flow.texts(live.currentView!!).contains("Lily"))
    }

    @Test
    fun aMaintainPushShowsTheMaintenanceViewAndABanPushTheMessage() {
        val live = enter()
        assertEquals(View.GONE, live.findViewById<View>(R.id.sm_maintain_view).visibility)
        sm.push("mt")
        assertTrue(Flow.runUntil(5_000) { live.findViewById<View>(R.id.sm_maintain_view).visibility == View.VISIBLE })
        sm.push("ban")
        assertTrue(Flow.runUntil(5_000) { Flow.dialog()?.let { Flow.texts(it.window.decorView) }.orEmpty().contains(app.getString(R.string.sm_member_be_banned)) })
    }
}
