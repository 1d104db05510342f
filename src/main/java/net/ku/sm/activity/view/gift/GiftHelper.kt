/*
 * Queues gift chat messages and hands them one at a time, on the main thread, to a SendGMListener
 * that decides each gift's status. doGiftMsgParse runs inside PromiseD, turns type 2 and type 8
 * chats into SendGift entries under the giftMsgCaches lock, then calls doNextGiftMessage. That
 * method posts to the main looper, where currentStatus gates progress: while it is Loading no gift
 * is taken. giftAnimationEnd sets the status back to Done so that a later doNextGiftMessage call
 * can move on. bindRoom must set a non-negative mode and schId before any chats are accepted, and
 * resetHelper undoes this and empties the queue.
 */
package net.ku.sm.activity.view.gift

import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.data.bean.Chat
import net.ku.sm.service.push.SendGM

class GiftHelper {

    abstract class SendGiftMsg {

        abstract val dismissGiftMsgRunnable: Runnable?
        abstract val showGiftMsgRunnable: Runnable?

        private var sendGMListener: SendGMListener? = null
        private val handler: Handler = Handler(Looper.getMainLooper())
        /**
         * Set while a posted run is working on the queue; a run that finds it set returns at once.
         */
        private val handlerEnabled = AtomicBoolean(false)
        private val giftMsgCaches = LinkedList<SendGift>()
        /**
         * Starts as Done so that the first queued gift can be taken.
         */
        private val currentStatus = AtomicReference<SendGiftStatus?>(SendGiftStatus.Done)

        /**
         * -1 means no room is bound; doGiftMsgParse drops chats until both values are
         * non-negative.
         */
        private var mode = -1
        private var schId = -1

        init {
            // Each new instance empties the shared animation JSON cache declared in GiftHelperKt.
            giftJson.clear()
        }

        fun bindRoom(mode: Int, schId: Int) {
            this.mode = mode
            this.schId = schId
        }

        fun handleSendGM(lifecycle: Any, listener: SendGMListener) {
            this.sendGMListener = listener
        }


        fun doGiftMsgParse(chats: List<Chat>) {
            PromiseD.of {
                SmApp.logger.error("check??? call SendGM isSMLogin: ${SmApp.isSMLogin}, mode: ${mode}, schId: $schId")

                if (!SmApp.isSMLogin || mode < 0 || schId < 0) {
                    return@of
                }

                // Without a listener nothing is queued; checkSchID decides whether this room's
                // gifts are queued.
                sendGMListener?.let { listener ->
                    val isQueue = listener.checkSchID(mode, schId)

                    if (isQueue) {
                        synchronized(giftMsgCaches) {
                            // distinct() uses Chat equality, so duplicates within one batch are
                            // queued once.
                            chats.distinct().forEach { chat ->
                                if (chat.type == 2 || chat.type == 8) {
                                    try {
                                        // Message format: key|...|gift
                                        val msgSplit = chat.message.split("|")
                                        // For example, "k|x|Gift\a.png" gives key "k" and gift
                                        // "Gift\a.png". A message with fewer than three parts
                                        // throws, and the catch below skips that chat.
                                        val msgKey = msgSplit[0]

                                        val giftMsg = msgSplit[2]

                                        val sg =
                                            SendGift(
                                                chat.chatName,
                                                msgKey,
                                                giftMsg,
                                                chat.level,
                                                chat.ranks,
                                                mode,
                                                schId
                                            )

                                        giftMsgCaches.add(sg)

                                    } catch (t: Throwable) {
                                        SmApp.logger.error("Gift handleSendGM t: {}", t)
                                    }
                                }
                            }
                        }
                        // Called outside the lock; the posted run takes the lock itself.
                        doNextGiftMessage()
                    }
                }
            }
        }

        fun setFakerGiftData(giftId: Int, mode: Int, schId: Int) {
            synchronized(giftMsgCaches) {
                // The preview path is built from giftId, so 5 becomes Gift\5.png, the form
                // setGiftMsgDrawable parses.
                giftMsgCaches.add(
                    SendGift(
                        "會員名稱",
                        "禮物名稱",
                        "Gift\\$giftId.png",
                        "",
                        listOf(),
                        mode,
                        schId
                    )
                )
            }
            doNextGiftMessage()
        }


        fun doNextGiftMessage() {
            // Posting to the main looper serialises queue processing and listener calls on the UI
            // thread.
            handler.post(object : Runnable {
                override fun run() {
                    synchronized(giftMsgCaches) {

                        if (giftMsgCaches.isEmpty()) return

                        if (handlerEnabled.get()) {
                            return
                        }

                        handlerEnabled.set(true)

                        // While a gift is Loading, the run only clears handlerEnabled and leaves
                        // the queue as it is.
                        if (currentStatus.get() != SendGiftStatus.Loading) {

                            val gift = giftMsgCaches.poll() ?: run {
                                handlerEnabled.set(false)
                                if (giftMsgCaches.isNotEmpty()) {
                                    handler.post(this)
                                }
                                return
                            }

                            // A missing listener gives a null status, which clears the queue
                            // below.
                            val status = sendGMListener?.updateGiftStatus(gift)
                            currentStatus.set(status)

                            val giftName: String = gift.giftName

                            SmApp.logger.debug("check??? setGiftMsgDrawable: ${status?.name}, ${giftMsgCaches.isNotEmpty()}, $giftName")

                            when (status) {
                                SendGiftStatus.Wait -> {

                                    // Puts the gift back at the head so it is tried first on the
                                    // next call; nothing is reposted here.
                                    giftMsgCaches.offerFirst(gift)
                                }

                                SendGiftStatus.Loading -> {

                                    // The status stays Loading and blocks later gifts until
                                    // giftAnimationEnd.
                                    sendGMListener?.showGiftMsg(gift)
                                }

                                SendGiftStatus.Cancel -> {

                                    // Cancel drops every queued gift, not just this one.
                                    giftMsgCaches.clear()
                                }

                                SendGiftStatus.Done -> {
                                }

                                null -> {
                                    giftMsgCaches.clear()
                                }
                            }

                            handlerEnabled.set(false)
                            return
                        }
                        handlerEnabled.set(false)
                    }
                }
            })
        }


        /**
         * Does not post by itself, so the next gift waits for a later doNextGiftMessage call.
         */
        fun giftAnimationEnd() {
            currentStatus.set(SendGiftStatus.Done)
        }

        /**
         * Unregisters the [SendGM] event from the program websocket.
         */
        fun unregisterEvent() {
            with(Repo.rs()) {
                // Removes the handler registered under SendGM's class name from programWs.
                wsRepo.unregisterEvent(wsRepo.programWs, SendGM::class.java.name)
            }
        }

        /**
         * After this, doGiftMsgParse ignores chats until bindRoom is called again.
         */
        fun resetHelper() {
            // Clears under the queue lock, like the other queue accesses.
            synchronized(giftMsgCaches) { giftMsgCaches.clear() }
            giftAnimationEnd()
            mode = -1
            schId = -1
        }
    }
}
