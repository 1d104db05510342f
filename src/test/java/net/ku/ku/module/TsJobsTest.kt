package net.ku.ku.module

import android.Manifest
import net.ku.ku.module.ts.Cache.TSCache
import net.ku.ku.module.ts.TSMainActivity
import net.ku.ku.signedInShell
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.StandIn
import net.ku.ku.standin.TsArea
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The TS sports module's jobs: TSMainActivity started by the host after a login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TsJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun tearDown() = standIn.shutdown()

    /** Signed in, TSCache built as IndexFragmentKt.doTSLogin builds it, TSMainActivity started. */
    private fun sports(): TSMainActivity {
        standIn.addMember("player2", "abc12345")
        signedInShell("player2", "abc12345")
        TSCache.newInstance().Build()
        return Robolectric.buildActivity(TSMainActivity::class.java).setup().get()
    }

    @Test
    fun theLoginSucceedsAndTheOddsListShowsTheLeaguesAndGamesSent() {
        TsArea.state(standIn).leagues += TsArea.League("A1", "Test Premier League", listOf(TsArea.Game("G1", "Red Lions", "Blue Sharks")))
        val ts = sports()
        assertTrue(Flow.runUntil(40_000) { Flow.texts(ts.window.decorView).containsAll(listOf("Test Premier League", "Red Lions", "Blue Sharks")) })
        // The line list's fastest lines were chosen and LoginApp verified the member's TS account.
        assertEquals(listOf("ts_sport_player2"), TsArea.state(standIn).verified.values.toList())
        assertTrue(TsArea.state(standIn).actions.any { it.get("action").asString == "first" })
    }
}
