package net.ku.ku.module

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.module.lg.LGMainActivity
import net.ku.ku.module.lg.fragment.LGSmartFragment
import net.ku.ku.signedInShell
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LgArea
import net.ku.ku.standin.StandIn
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

/** The LG game module's jobs: LGMainActivity started by the host after a login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LgJobsTest {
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

    private fun lobby(): LGMainActivity {
        standIn.addMember("player1", "abc12345")
        signedInShell("player1", "abc12345")
        return Robolectric.buildActivity(LGMainActivity::class.java).setup().get()
    }

    @Test
    fun theLoginChainReachesTheGameSocketAndTheLobbyListShows() {
        val lg = lobby()
        assertTrue(lg.supportFragmentManager.fragments.any { it is LGSmartFragment })
        assertTrue(Flow.runUntil { lg.findViewById<View>(R.id.lg_lgmain_real).isShown })
        assertTrue(lg.supportFragmentManager.fragments.none { it is LGSmartFragment })
        assertEquals(9, lg.findViewById<RecyclerView>(R.id.lg_lgmain_list).adapter!!.itemCount)
        val (login, accepted) = LgArea.state(standIn).logins.single()
        assertEquals("player1", login.get("account").asString.lowercase())
        assertTrue(accepted)
    }
}
