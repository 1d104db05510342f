package net.ku.ku.activity

import android.view.View
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import net.ku.ku.R
import net.ku.ku.clickText
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LoginArea
import net.ku.ku.standin.SmArea
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.beauty.BeautyRoomViewV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The live rooms' gifts, stickers and player, from the main shell's live entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SmGiftJobsTest : LiveTest() {
    /** The module's beauty lobby, then the room of "Lily" in the pager. */
    private fun enterRoom(): Pair<LiveActivity, BeautyRoomViewV2> {
        val live = enter()
        clickText(live, "Lily")
        assertTrue(Flow.runUntil(20_000) { views<BeautyRoomViewV2>(live.window.decorView).any { it.isShown } })
        val room = views<BeautyRoomViewV2>(live.window.decorView).first { it.isShown }
        Flow.runUntil(2_000) { false }
        return live to room
    }

    @Test
    fun aGiftIsPaidWithFreePointsThenLivePointsAndTooFewOpenTheTransferDialog() {
        sm.freePoints["smfan01"] = BigDecimal(20)
        LoginArea.state(standIn).wallets["smfan01"] = ConcurrentHashMap(mapOf(SmArea.WALLET to BigDecimal(60)))
        val (live, room) = enterRoom()
        fun give(gift: String) {
            room.roomInputBar.giftBg.performClick()
            Flow.runUntil(1_000) { false }
            clickText(live, gift)
            clickText(live, app.getString(R.string.sm_send_gift_send))
            Flow.runUntil(2_000) { false }
        }
        give("Rose")
        assertTrue(Flow.runUntil(15_000) { sm.freePoints["smfan01"] == BigDecimal(10) })
        give("Heart")
        assertTrue(Flow.runUntil(15_000) { LoginArea.state(standIn).wallets["smfan01"]?.get(SmArea.WALLET) == BigDecimal(10) })
        assertEquals(listOf("Rose", "Heart"), sm.gifts.map { it.name })
        give("Heart")
        assertTrue(Flow.runUntil(15_000) { Flow.dialog()?.findViewById<View>(R.id.btnSubmitTransaction) != null })
        assertEquals(2, sm.gifts.size)
    }

    /** A newer addGC push carrying only Heart's new price leaves Rose's name and price in the gift panel. */
    @Test
    fun aNewerGiftPushOfOneGiftKeepsTheOtherGiftsInThePanel() {
        val (live, room) = enterRoom()
        fun addGC(gifts: List<Map<String, Any>>) = sm.push("addGC", mapOf("gcIndex" to listOf(1),
            "gcInfo" to listOf(mapOf("gcId" to "1", "gcName" to "Gifts", "giftIndex" to listOf(1, 2))), "gift" to gifts))
        // The app's socket drops a push whose sn it has had before, an earlier test's too: the stand-in's opening one (sn 1) may be, so the offer is pushed anew.
        addGC(sm.giftList.map { (id, g) -> mapOf("id" to id, "name" to g.first, "num" to g.second, "preview" to "") })
        Flow.runUntil(3_000) { false }
        addGC(listOf(mapOf("id" to "2", "name" to "Heart", "num" to 60, "preview" to "")))
        Flow.runUntil(3_000) { false }
        room.roomInputBar.giftBg.performClick()
        assertTrue(Flow.runUntil(15_000) { "60" in Flow.texts(live.window.decorView) })
        assertTrue(Flow.texts(live.window.decorView).containsAll(listOf("Rose", "10", "Heart")))
    }

    /** Native graphics: the pictures are decoded from their files. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theStickersOfTheConfigShowAndOneSentShowsInTheChat() {
        val (live, room) = enterRoom()
        // The config's two sets, emoji first, make the panel's menu once their pictures are unpacked.
        assertTrue(Flow.runUntil(20_000) { room.rvStickerMenu.adapter?.itemCount == 2 })
        room.roomInputBar.emojiBg.performClick()
        Flow.runUntil(1_000) { false }
        assertTrue(room.rvStickerList.isShown)
        room.rvStickerMenu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Flow.runUntil(1_000) { false }
        assertEquals(2, room.rvStickerList.adapter!!.itemCount)
        room.rvStickerList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(Flow.runUntil(15_000) { sm.action("addT").any { it.get("val").asString == "[dog01]" } })
        // The line comes back as a sticker row of the chat.
        val chat = room.nsvChatPopup.rvChat
        assertTrue(Flow.runUntil(15_000) { (0 until (chat.adapter?.itemCount ?: 0)).any { chat.adapter!!.getItemViewType(it) in listOf(5, 8) } })
        Flow.show(live, "sm-sticker")
    }

    /** The room names two stream lines: the speed test keeps the one whose bytes come first, and the player starts on it. */
    @Test
    fun theSpeedTestKeepsTheFasterStreamLineAndThePlayerPlaysIt() {
        sm.streamLines["A"] = 2_000L
        sm.streamLines["B"] = 20L
        val (_, room) = enterRoom()
        // The player's start (rendering begun) hides the room's loading picture.
        assertTrue(Flow.runUntil(20_000) { room.imgRoomLoading.visibility == View.GONE })
        assertTrue(sm.streams.contains("B/live101"))
        // The slower line A is let go.
        assertTrue(Flow.runUntil(15_000) { "A/live101" !in sm.streams })
    }
}
