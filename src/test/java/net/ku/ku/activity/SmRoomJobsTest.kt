package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.ku.ku.R
import net.ku.ku.clickText
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.SmArea
import net.ku.ku.standin.StandIn
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Game
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.util.danmaku.master.flame.danmaku.ui.widget.DanmakuTextureView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live module's rooms (issue 12): the beauty pager, the sport room and the room chat, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SmRoomJobsTest {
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
        return live
    }

    /** The page the room's bottom pager (chat, rank, halls) shows. */
    private fun page(room: SportRoomView) = room.findViewById<ViewPager>(R.id.sm_room_bottom_view_pager).let { (it.adapter as SwipeViewPagerAdapter).viewList[it.currentItem] }

    @Test
    fun aRoomChatLineIsSentShownAndFlownAsABulletCommentBlankOrOverlongInputIsRefused() {
        sm.rooms += SmArea.Room(201, 1, "Derby", people = 5, pt = 11, teamA = "Lions", teamB = "Tigers", league = "Premier")
        val live = enter()
        clickText(live, app.getString(R.string.sm_main_title_sport))
        assertTrue(Flow.runUntil(5_000) { Flow.texts(live.window.decorView).contains("Lions") })
        clickText(live, "Lions")
        assertTrue(Flow.runUntil(10_000) { live.currentView is SportRoomView && sm.action("talk").isNotEmpty() })
        Flow.runUntil(2_000) { false }
        val room = live.currentView as SportRoomView
        val chat = page(room) as RoomChatView
        val bar = chat.roomInputBar
        val tip = chat.findViewById<TextView>(R.id.sm_tv_input_tip)
        // A blank line is not sent: the tip says so.
        bar.etInput.setText("   ")
        bar.inputSendBg.performClick()
        assertEquals(app.getString(R.string.sm_room_chat_input_is_empty), tip.text.toString())
        assertTrue(tip.isShown)
        assertTrue(sm.action("addT").isEmpty())
        // At most 50 display characters: the 51st is refused with the tip.
        bar.etInput.setText("a".repeat(50))
        bar.etInput.text!!.append("b")
        assertEquals("a".repeat(50), bar.etInput.text.toString())
        assertEquals(app.getString(R.string.sm_room_chat_input_over_limit, 50), tip.text.toString())
        // A line sent reaches the stand-in and shows in the chat list and as a bullet comment over the player.
        bar.etInput.setText("Hello room")
        Flow.runUntil(1_200) { false }
        bar.inputSendBg.performClick()
        assertTrue(Flow.runUntil(5_000) { sm.action("addT").any { it.get("val").asString == "Hello room" } })
        assertTrue(Flow.runUntil(5_000) { Flow.texts(chat).any { "Hello room" in it } })
        val bullets = room.findViewById<DanmakuTextureView>(R.id.sm_dmk_show_room)
        assertTrue(Flow.runUntil(5_000) { bullets.currentDanmakus.any { "Hello room" in it.text.toString() } })
        Flow.show(live, "sm-room-chat")
    }
}
