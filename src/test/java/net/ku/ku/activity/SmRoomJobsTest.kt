package net.ku.ku.activity

import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import android.graphics.Bitmap
import android.graphics.Canvas
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import net.ku.ku.R
import net.ku.ku.clickText
import net.ku.ku.standin.Flow
import net.ku.ku.standin.SmArea
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.room.RoomInputBar
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.util.danmaku.master.flame.danmaku.controller.DrawHandler
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.BaseDanmaku
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.DanmakuTimer
import net.ku.sm.util.danmaku.master.flame.danmaku.ui.widget.DanmakuTextureView
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.activity.view.beauty.BeautyRoomViewV2
import net.ku.sm.activity.view.talk.ChatShowSlipView
import net.ku.sm.ui.EllipsizeTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The live module's rooms: the beauty pager, the sport room and the room chat, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SmRoomJobsTest : LiveTest() {
    /** The module's lobby, then the room of "Lily" in the beauty pager, once the stand-in has had the room's [action]. */
    private fun lilysRoom(action: String): LiveActivity {
        val live = enter()
        clickText(live, "Lily")
        assertTrue(Flow.runUntil(20_000) { live.currentView is BeautyPagerViewV2 && sm.action(action).isNotEmpty() })
        Flow.runUntil(2_000) { false }
        return live
    }

    @Test
    fun aBeautyRoomSwipeMovesToTheNextRoomTheStandInLists() {
        val live = lilysRoom("firstLiveM")
        val pager = live.currentView!!.findViewById<ViewPager2>(R.id.verticalViewPager)
        // A swipe up: the pager is dragged towards its next page and let go.
        assertTrue(pager.beginFakeDrag())
        repeat(10) { pager.fakeDragBy(-pager.height * 0.06f); Flow.runUntil(20) { false } }
        pager.endFakeDrag()
        assertTrue(Flow.runUntil(20_000) { sm.action("firstLiveM").last().get("val").asInt == 102 })
        Flow.runUntil(2_000) { false }
        Flow.show(live, "sm-beauty-swiped")
        val room = views<BeautyRoomViewV2>(live.currentView!!).single { it.isShown }
        assertEquals(102, room.liveData?.liveId)
        assertTrue(Flow.texts(room).contains("Mona"))
    }

    /** The page the room's bottom pager (chat, rank, halls) shows. */
    private fun page(room: SportRoomView) = room.findViewById<ViewPager>(R.id.sm_room_bottom_view_pager).let { (it.adapter as SwipeViewPagerAdapter).viewList[it.currentItem] }

    @Test
    fun aSportRoomOpensWithBothTeamsItsChannelSwitchAndItsTabs() {
        sm.rooms += SmArea.Room(202, 1, "Final", people = 3, pt = 11, teamA = "Hawks", teamB = "Bulls", league = "Premier")
        sm.rooms += SmArea.Room(201, 1, "Derby", people = 5, pt = 11, teamA = "Lions", teamB = "Tigers", league = "Premier")
        sm.hosts[301] = 201 to "Mia"
        sm.gifts += SmArea.Gift("fan02", 301, "Rose", 1, 1, BigDecimal(10))
        val live = enter()
        clickText(live, app.getString(R.string.sm_main_title_sport))
        assertTrue(Flow.runUntil(15_000) { Flow.texts(live.window.decorView).contains("Lions") })
        clickText(live, "Lions")
        assertTrue(Flow.runUntil(20_000) { (live.currentView as? SportRoomView)?.let { Flow.texts(it).containsAll(listOf("Lions", "Tigers")) } == true })
        Flow.runUntil(2_000) { false }
        Flow.show(live, "sm-sport-room")
        val room = live.currentView as SportRoomView
        assertEquals(201, sm.action("firstRoomM").last().get("val").asInt)
        assertTrue(page(room) is RoomChatView)
        assertTrue(sm.action("talk").any { it.get("val").asInt == 201 })
        // The channel switch opens the host's channel of the match, which adds the rank tab with the host's donors.
        room.findViewById<View>(R.id.sm_iv_show_room_mc_switch_on_bg).performClick()
        assertTrue(Flow.runUntil(20_000) { sm.action("firstRoomM").last().get("val").asInt == 301 && live.currentView is SportRoomView })
        Flow.runUntil(2_000) { false }
        val mc = live.currentView as SportRoomView
        mc.findViewById<View>(R.id.sm_cl_show_room_rank).performClick()
        assertTrue(Flow.runUntil(15_000) { page(mc) is RoomRankView && Flow.texts(page(mc)).contains("fan02") })
        mc.findViewById<View>(R.id.sm_cl_show_room_sport).performClick()
        Flow.runUntil(3_000) { false }
        assertTrue(Flow.runUntil(15_000) { (page(mc) as? RHallView)?.let { it.currentType == 1 && Flow.texts(it).contains("Hawks") } == true })
        mc.findViewById<View>(R.id.sm_cl_show_room_beauty).performClick()
        assertTrue(Flow.runUntil(15_000) { (page(mc) as? RHallView)?.let { it.currentType == 3 && Flow.texts(it).contains("Mona") } == true })
        Flow.show(live, "sm-sport-room-halls")
        mc.findViewById<View>(R.id.sm_cl_show_room_chat).performClick()
        assertTrue(Flow.runUntil(15_000) { page(mc) is RoomChatView })
        // The room's close, tapped by its word, leaves the room.
        clickText(live, app.getString(R.string.sm_room_close))
        assertTrue(Flow.runUntil(15_000) { live.currentView !== mc })
    }

    /** The room's chat input, once the chat lets the member talk: blank or overlong input is refused with the tip; a line sent reaches the stand-in. */
    private fun chatLine(bar: RoomInputBar, tip: TextView, line: String) {
        assertTrue(Flow.runUntil(15_000) { bar.etInput.isEnabled && bar.etInput.isShown })
        val sent = sm.action("addT").size
        bar.etInput.setText("   ")
        bar.inputSendBg.performClick()
        assertEquals(app.getString(R.string.sm_room_chat_input_is_empty), tip.text.toString())
        assertTrue(tip.isShown)
        assertEquals(sent, sm.action("addT").size)
        // At most 50 display characters: the 51st is refused with the tip.
        bar.etInput.setText("a".repeat(50))
        bar.etInput.text!!.append("b")
        assertEquals("a".repeat(50), bar.etInput.text.toString())
        assertEquals(app.getString(R.string.sm_room_chat_input_over_limit, 50), tip.text.toString())
        bar.etInput.setText(line)
        Flow.runUntil(1_200) { false }
        bar.inputSendBg.performClick()
        assertTrue(Flow.runUntil(15_000) { sm.action("addT").any { it.get("val").asString == line } })
    }

    @Test
    fun aRoomChatLineIsSentShownAndFlownAsABulletCommentBlankOrOverlongInputIsRefused() {
        sm.rooms += SmArea.Room(201, 1, "Derby", people = 5, pt = 11, teamA = "Lions", teamB = "Tigers", league = "Premier")
        val live = enter()
        clickText(live, app.getString(R.string.sm_main_title_sport))
        assertTrue(Flow.runUntil(15_000) { Flow.texts(live.window.decorView).contains("Lions") })
        clickText(live, "Lions")
        assertTrue(Flow.runUntil(20_000) { live.currentView is SportRoomView && sm.action("talk").isNotEmpty() })
        Flow.runUntil(2_000) { false }
        val room = live.currentView as SportRoomView
        val chat = page(room) as RoomChatView
        // The bullet comments the player's layer draws, as it reports them shown.
        val bullets = room.findViewById<DanmakuTextureView>(R.id.sm_dmk_show_room)
        val shown = CopyOnWriteArrayList<String>()
        bullets.setCallback(object : DrawHandler.Callback {
            override fun prepared() {}
            override fun updateTimer(timer: DanmakuTimer?) {}
            override fun danmakuShown(danmaku: BaseDanmaku?) { shown += danmaku?.text.toString() }
            override fun drawingFinished() {}
        })
        chatLine(chat.roomInputBar, chat.findViewById(R.id.sm_tv_input_tip), "Hello room")
        assertTrue(Flow.runUntil(15_000) { Flow.texts(chat).any { "Hello room" in it } })
        val canvas = Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888))
        assertTrue(Flow.runUntil(15_000) { bullets.draw(canvas); shown.any { "Hello room" in it } })
        Flow.show(live, "sm-room-chat")
    }

    @Test
    fun aBeautyRoomOpensWithItsNameAndItsChatTakesALine() {
        val live = lilysRoom("talk")
        val room = views<BeautyRoomViewV2>(live.currentView!!).single { it.isShown }
        assertEquals(101, sm.action("firstLiveM").last().get("val").asInt)
        assertTrue(Flow.texts(room).contains("Lily"))
        chatLine(room.roomInputBar, room.findViewById(R.id.sm_brv2_tv_input_tip), "Halo Dewi, salam dari Bandung")
        assertTrue(Flow.runUntil(15_000) { Flow.texts(room.nsvChatPopup).any { "Halo Dewi, salam dari Bandung" in it } })
        Flow.show(live, "sm-beauty-chat")
    }

    /** A config that lists only a sticker set leaves no emoji prefix: the default emoji pattern is kept and a line still shows in the chat. */
    @Test
    fun aConfigWithOnlyStickersStillShowsTheChatLines() {
        sm.stickerSets.remove("face")
        val live = lilysRoom("talk")
        val room = views<BeautyRoomViewV2>(live.currentView!!).single { it.isShown }
        // The stored config's single set makes the sticker menu.
        assertTrue(Flow.runUntil(20_000) { room.rvStickerMenu.adapter?.itemCount == 1 })
        chatLine(room.roomInputBar, room.findViewById(R.id.sm_brv2_tv_input_tip), "Salam hangat dari Medan")
        assertTrue(Flow.runUntil(15_000) { Flow.texts(room.nsvChatPopup).any { "Salam hangat dari Medan" in it } })
    }

    @Test
    fun aBeautyRoomQuickMessageShowsInTheChatThatHadNoLine() {
        val live = lilysRoom("talk")
        val room = views<BeautyRoomViewV2>(live.currentView!!).single { it.isShown }
        assertTrue(Flow.runUntil(15_000) { room.roomInputBar.etInput.isEnabled && room.quickMsgAdapter.itemCount > 0 })
        assertFalse(room.nsvChatPopup.isShown)
        room.roomInputBar.quickMsgTouchBg.performClick()
        assertTrue(Flow.runUntil(5_000) { room.rvQuickMsg.isShown && room.rvQuickMsg.childCount > 0 })
        clickText(live, "Hello!")
        assertTrue(Flow.runUntil(15_000) { sm.action("addQT").any { it.get("val").asString == "Hello!" } })
        assertTrue(Flow.runUntil(15_000) { room.nsvChatPopup.isShown && Flow.texts(room.nsvChatPopup).any { "Hello!" in it } })
    }

    /** The lobby's "more" opens the member window above it: its right edge at the button's less 1.5% of the screen, its bottom 7 dp above the button. */
    @Test
    fun theMemberWindowOpensRightAlignedWithTheMoreButton() {
        val live = enter()
        val more = live.findViewById<View>(R.id.sm_footer_more_click)
        more.performClick()
        assertTrue(Flow.runUntil(5_000) { live.memberWindow.isShowing })
        val content = live.memberWindow.contentView
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        content.measure(unspecified, unspecified)
        val at = IntArray(2).also { more.getLocationInWindow(it) }
        val params = content.rootView.layoutParams as WindowManager.LayoutParams
        assertEquals(at[0] + more.width - (live.resources.displayMetrics.widthPixels * 0.015f).toInt(), params.x + content.measuredWidth)
        // Its bottom edge 7 dp above the button's top, with the level icon the member's level put in.
        assertEquals(at[1] - (7 * live.resources.displayMetrics.density).toInt(), params.y + content.measuredHeight)
    }

    /** A show-slip row measured for a one-line result takes three lines' height when it is given a result with teams and odds. */
    @Test
    fun aShowSlipRowGivenALongerResultGrowsToItsLines() {
        val row = LayoutInflater.from(app).inflate(R.layout.sm_item_chat_show_slip, null)
        val slip = row.findViewById<ChatShowSlipView>(R.id.sm_chat_content2)
        fun height(message: String): Int {
            slip.setShowSlipMsg(message)
            row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            row.layout(0, 0, row.measuredWidth, row.measuredHeight)
            return slip.height
        }
        val one = height("0|1|2|3|Result")
        assertEquals(3 * one, height("0|1|2|3|Result|Lions v Tigers|6|Win|1.5|0.9"))
    }

    /** An ellipsizing text view that its layout gives a text inflates with it, plus the trailing space. */
    @Test
    fun anEllipsizeTextViewGivenTextByItsLayoutInflates() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Lily").build()
        val view = LayoutInflater.from(app).createView(app, EllipsizeTextView::class.java.name, null, attrs) as EllipsizeTextView
        assertEquals("Lily ", view.text.toString())
    }

    /** Two lines at most: the dots end the second line, the first stays whole, and a resize keeps a layout's text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anEllipsizeTextViewCutsOnlyItsLastLineAndKeepsItsTextOnAResize() {
        val words = (1..40).joinToString(" ") { "word$it" }
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, words)
            .addAttribute(android.R.attr.maxLines, "2").addAttribute(android.R.attr.ellipsize, "end").build()
        val view = LayoutInflater.from(app).createView(app, EllipsizeTextView::class.java.name, null, attrs) as EllipsizeTextView
        view.layoutParams = android.view.ViewGroup.LayoutParams(-1, -2)
        fun lay(width: Int) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, width, view.measuredHeight)
        }
        lay(300)
        val firstLine = words.substring(0, view.layout.getLineEnd(0))
        view.draw(Canvas(Bitmap.createBitmap(300, view.height, Bitmap.Config.ARGB_8888)))
        val cut = view.text.toString()
        assertTrue(cut, cut.startsWith(firstLine) && cut.length > firstLine.length && cut.endsWith("..."))
        lay(400)
        assertEquals(cut, view.text.toString())
    }
}
