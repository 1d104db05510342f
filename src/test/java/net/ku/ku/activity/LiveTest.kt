package net.ku.ku.activity

import android.view.View
import android.view.ViewGroup
import net.ku.ku.StandInTest
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.SmArea
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Game
import net.ku.sm.activity.LiveActivity
import org.junit.Before

/** The live module's tests: a member and the beauty rooms of "Lily" and "Mona" on the stand-in, and the module's entry. */
abstract class LiveTest : StandInTest() {
    protected lateinit var sm: SmArea.State

    @Before
    fun addMemberAndRooms() {
        standIn.addMember("smfan01", "pass1234")
        AccountArea.state(standIn).accountNames["smfan01"] = "Fan One"
        sm = SmArea.state(standIn)
        sm.rooms += SmArea.Room(101, 3, "Lily")
        sm.rooms += SmArea.Room(102, 3, "Mona")
    }

    /** The shell, then the live entry as the live-game tile opens it: the module once its lobby shows. */
    protected fun enter(): LiveActivity {
        val main = signedInShell("smfan01", "pass1234")
        KuDialogHelper.checkAndGoSM(main, 1, Game.CoolInLive) {}
        val live = Flow.next() as LiveActivity
        Flow.runUntil(20_000) { Flow.texts(live.window.decorView).contains("Lily") }
        return live
    }

    protected inline fun <reified T : View> views(v: View): List<T> = all(v).filterIsInstance<T>()

    protected fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
