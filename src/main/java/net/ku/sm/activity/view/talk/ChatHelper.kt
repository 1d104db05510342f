/*
 * Turns chat-room socket data into Chat lists for a ChatAdapter, tracks whether the user may talk,
 * and limits chat input by display length. Pushed UpdateT events are parsed, queued in
 * chatOriginCache and drained in batches by doUpdateTEvent, which updates isTalk, isLimit and
 * limitT and posts the results to an UpdateTListener on the main looper. doTalkData loads the
 * initial TalkData and sets connected; until it runs, getChatPermission reports connecting. Both
 * paths pass each message through filterChatData, which drops blocked, banned, numeric or already
 * shown messages and expands prize messages into repeated copies. The top-level functions find
 * emoji and @ spans, count display length with them, and build an InputFilter that trims or
 * rejects input past maxInputLength and removes a whole span when its closing ']' is deleted.
 */
package net.ku.sm.activity.view.talk

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.floor
import net.ku.ku.module.common.util.ClickUtil
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.bean.QuickMsg
import net.ku.sm.data.bean.chatMsgEncode
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.push.UpdateT
import net.ku.sm.service.req.AddQT
import net.ku.sm.service.req.AddT
import net.ku.sm.service.resp.AddQTResp
import net.ku.sm.service.resp.AddTResp
import net.ku.sm.service.resp.UpdateTEvent
import net.ku.sm.util.LimitedList
import net.ku.sm.util.json.gsonChatRoom
import net.ku.sm.util.json.toValidJson
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import net.ku.sm.activity.view.gift.GiftView
import net.ku.sm.data.Sticker
import net.ku.sm.util.getEmojiRegexStr

/**
 * Holds the chat connection and permission state for a room and batches pushed updates;
 * resetHelper returns every mutable field to its starting value.
 */
class ChatHelper(
    val isBeautyRoom: Boolean = false
) {

    /**
     * Every listener callback is posted here, so UI updates run on the main thread whatever thread
     * delivers the socket events.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Queue of parsed push events, guarded by synchronizing on the list itself; constructed with
     * 100.
     */
    private val chatOriginCache = LimitedList<UpdateTEvent>(100)
    /**
     * Working copy that the drain loop polls from, so new events can keep arriving in
     * chatOriginCache while a batch is processed.
     */
    private val tempChatOriginCache = LinkedList<UpdateTEvent>()

    /**
     * Parses each incoming chatTime in doTalkData and formats the time of locally created
     * messages, so both use the same layout.
     */
    private val chatTimeSDF = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    /**
     * True while a doUpdateTEvent drain is running; handleCRsUpdateT starts a drain only when it
     * is false, and the drain clears it once the queue is empty.
     */
    @Volatile
    var mHandlerEnabled = AtomicBoolean(false)
    /**
     * Set by doTalkData; while false, getChatPermission reports connecting whatever the other
     * fields hold.
     */
    var connected = false

    /**
     * A value of 0 makes getChatPermission report a ban; set from TalkData and from istalk events.
     */
    var isTalk = 0
    /**
     * A value of 1 means muted; null or any other value lets getChatPermission answer OK when
     * talking is allowed.
     */
    var isLimit: Int? = null
    /**
     * Unmute time text that getBanMessage parses with limitTFormater; null or empty gives the
     * generic ban text.
     */
    var limitT: String? = null

    /**
     * Subscribes to UpdateT pushes for the given lifecycle; each push is parsed, queued, and a
     * drain is started if none is running. Null or unparsable payloads are logged and skipped
     * without touching the queue.
     */
    fun handleCRsUpdateT(lifecycle: Any, adapter: ChatAdapter, listener: UpdateTListener) {
        Repo.rs().onEventC<UpdateT>(lifecycle) { rs ->
            SmApp.logger.debug("Chat handleCRsUpdateT orgString:${rs?.orgString}")
            val t = rs?.orgString?.let {
                try {
                    gsonChatRoom.fromJson<UpdateTEvent>(
                        toValidJson(it, true),
                        object : TypeToken<UpdateTEvent>() {}.type
                    )
                } catch (t: Throwable) {
                    SmApp.logger.warn(t.message.toString())
                    null
                }
            } ?: return@onEventC

            // Locked because doUpdateTEvent snapshots and removes from the same list.
            synchronized(chatOriginCache) {
                chatOriginCache.offer(t)
            }

            // The flag is set before the call, so pushes arriving during the drain only queue and
            // are picked up by the drain's own check at its end.
            if (!chatOriginCache.isEmpty() && !mHandlerEnabled.get()) {
                mHandlerEnabled.set(true)
                doUpdateTEvent(adapter, listener)
            }
        }
    }

    /**
     * Drains the queue in batches: snapshot, handle each event by kind, post the gathered chats
     * once, then sleep 200 ms and repeat while more events have queued. It runs on the calling
     * thread and recurses once per batch.
     */
    private fun doUpdateTEvent(adapter: ChatAdapter, listener: UpdateTListener) {
        val list = ArrayList<Chat>()
        synchronized(chatOriginCache) {
            // Copy and removal happen under one lock, so an event queued between them cannot be
            // taken twice or skipped.
            tempChatOriginCache.clear()
            tempChatOriginCache.addAll(chatOriginCache)
            chatOriginCache.removeAll(tempChatOriginCache)
        }
        while (tempChatOriginCache.isNotEmpty()) {
            val temp = tempChatOriginCache.poll()
            if (temp == null) {
                SmApp.logger.debug("Chat handleCRsUpdateT temp is null and check tempLinkedList: {}", tempChatOriginCache)
                break
            }

            // istalk 優先，其次為 data，再來是 limit
            val type = when {
                temp.istalk != null -> 4
                temp.data != null -> 1
                temp.limit != null -> 2
                else -> 3
            }

            SmApp.logger.debug("Chat handleCRsUpdateT type:$type, tempChatOriginCache: ${tempChatOriginCache.size}, chatOriginCache: ${chatOriginCache.size}")

            // Codes: 1 chat data, 2 limit present, 3 neither, 4 talk flag. An event carrying both
            // istalk and data is handled only as 4, so its messages are not added.
            when (type) {
                1 -> {
                    try {
                        val data = temp.data ?: emptyList()
                        // Check Server Repeat Data Bug
                        data.distinct().forEach {
                            // A null from filterChatData drops the message; otherwise one message
                            // may expand into several chats.
                            val chatList = filterChatData(it.toChat(), adapter) ?: return@forEach
                            list.addAll(chatList)
                        }
                    } catch (t: Throwable) {
                        // A failure stops the rest of this event's data but keeps chats already
                        // added from it and from earlier events in the batch.
                        SmApp.logger.error("Chat handleCRsUpdateT t:${t.message} ")
                    }
                }

                2 -> {
                    //     0: 正常 / 說話， 1: 禁言
                    if (temp.isLimit != null) {
                        // limitT is replaced only together with isLimit, so an event without
                        // isLimit leaves both as they were.
                        isLimit = temp.isLimit
                        limitT = temp.limitT
                    }

                    // Removes chats already gathered in this batch whose md5 equals the event's
                    // self, keeping types 2 and 8; chats added by later events in the batch are
                    // not filtered.
                    list.retainAll { it.md5 != temp.self || it.type == 2 || it.type == 8 }

                    mHandler.post {
                        listener.ban(temp)
                    }
                }

                3 -> {
                    //     0: 正常 / 說話， 1: 禁言
                    if (temp.isLimit != null) {
                        isLimit = temp.isLimit
                        limitT = temp.limitT
                    }

                    mHandler.post {
                        listener.unBan(temp)
                    }
                }

                4 -> {
                    val talkFlag = temp.istalk ?: continue

                    //  0: 禁言， 1: 解禁
                    val talk = talkFlag.toInt()
                    // Stored as an Int, so 0 blocks talking in getChatPermission and any other
                    // value allows it.
                    isTalk = talk

                    mHandler.post {
                        listener.talk(talk)
                    }
                }
            }
        }
        SmApp.logger.debug("Chat handleCRsUpdateT end v2: ${list.size}, tempChatOriginCache: ${tempChatOriginCache.size}, chatOriginCache: ${chatOriginCache.size}")
        // One update per batch, holding chats from every data event in it; nothing is posted when
        // all were filtered out.
        if(list.isNotEmpty()) {
            mHandler.post {
                listener.update(list)
            }
        }

        // Events queued while this batch ran trigger another pass after a 200 ms pause;
        // Thread.sleep blocks whichever thread runs the drain.
        if (!chatOriginCache.isEmpty()) {
            Thread.sleep(200)
            doUpdateTEvent(adapter, listener)
        } else {
            mHandlerEnabled.set(false)
        }
    }

    /**
     * Applies the room's initial TalkData: stores it on the adapter, copies the connection and
     * permission state, and passes the parsed data with the filtered chat list to func. A parse
     * failure returns without calling func or changing any state.
     */
    fun doTalkData(talkJson: String, adapter: ChatAdapter, func: (WsData.TalkData, List<Chat>) -> Unit) {
        val list = ChatList()
        val t = try {
            gsonChatRoom.fromJson<WsData.TalkData>(
                toValidJson(talkJson, true),
                object : TypeToken<WsData.TalkData>() {}.type
            )
        } catch (t: Throwable) {
            SmApp.logger.warn(t.message.toString())
            null
        } ?: return

        // send talk data to adapter
        adapter.talkData = t

        connected = true
        // These overwrite any values set earlier by update events.
        isLimit = t.isLimit
        isTalk = t.istalk
        limitT = t.limitT

        // 取得最後一則非自己訊息的時間
        val lastMsg = adapter.getLastNoMyMsg()
        // 比對後則不放入adapter
        val ts = lastMsg?.let { runCatching { chatTimeSDF.parse(it.chatTime)?.time }.getOrNull() }

        // Check Server Data Bug Repeat
        t.data.distinct().forEach {
            // Messages whose time cannot be parsed are dropped, as are messages older than the
            // last non-own message the adapter already holds; equal times pass on to the isShowing
            // check.
            val chatTime = runCatching { chatTimeSDF.parse(it.chatTime)?.time }.getOrNull()
            if(chatTime == null) {
                SmApp.logger.warn("check chatTime failure ${it.message}, ${it.chatTime}")
                return@forEach
            }
            // Example: ts at 12:00:05 skips a message from 12:00:04; with no such earlier message
            // ts is null and nothing is skipped by time.
            if(ts != null && chatTime < ts) {
                SmApp.logger.warn("check last no my msg failure ${lastMsg?.message}, ${lastMsg?.chatTime}, ${it.message}, ${it.chatTime}")
                return@forEach
            }
            // An error here is logged per message, so the remaining messages are still processed.
            try {
                val newList = filterChatData(it.toChat(), adapter) ?: return@forEach
                list.addAll(newList)
            } catch (t: Throwable) {
                SmApp.logger.error("doTalkData Error: {}", t)
            }
        }
        // func is still called with an empty list when every message was filtered out.
        func(t, list)
    }

    /**
     * 中獎訊息(type 8)拆成 8 與 201 訊息，並依次數重複
     *
     * [chat] 原聊天訊息
     */
    private fun getAndChatType8To8And201(chat: Chat): List<Chat> {
        // Returned instead when parsing below throws, for example when the first part has fewer
        // than three '|' fields or a non-integer second field.
        val defaultAction = mutableListOf(chat)
        val chatList = ArrayList<Chat>()
        return runCatching {
            if (chat.type == 8) {
                // 訊息以逗號分隔，第一則格式為 a|次數|b
                val chatStrList = chat.message.split(",").filter { it.isNotEmpty() }
                // A type 8 message made only of commas yields an empty list; because runCatching
                // is inline, this return leaves the whole function.
                if (chatStrList.isEmpty()) return chatList

                // 中奬訊息train count(x)
                val (musicId, count) = chatStrList.first().split("|").let { timeStr ->
                    timeStr[1].toInt() to "${timeStr[0]}|1|${timeStr[2]}"
                }

                // musicId holds the integer from field 1 and count holds the first part rebuilt
                // with 1 in that field. Example: "a|3|b,c" gives plays [type 8 "a|1|b", type 201
                // "c"], added 3 times for 6 chats. distinct runs before indexing, so index 0 is
                // still the first part.
                val plays = chatStrList.distinct().mapIndexed { index, chatStr ->
                    val newChat = Chat(
                        type = if (index == 0) 8 else 201,
                        md5 = chat.md5,
                        chatName = chat.chatName,
                        level = chat.level,
                        message = if (index == 0) count else chatStr,
                        chatTime = chat.chatTime,
                        timeStamp = chat.timeStamp,
                        ranks = chat.ranks
                    )
                    newChat
                }

                (0 until musicId).forEach { _ -> chatList.addAll(plays) }
            } else {
                chatList.add(chat)
            }

            chatList
        }.getOrElse {
            SmApp.logger.error("check parse chat type 8 to 8 and 201 error")
            // Falls back to the original chat alone, so one bad prize message still reaches the
            // later steps.
            defaultAction
        }
    }

    /**
     * 處理中獎訊息，並做封鎖、禁言名單及數字訊息等檢查
     */
    private fun filterChatData(chat: Chat, adapter: ChatAdapter): List<Chat>? {
        // own is null until doTalkData has stored TalkData, so then no sender counts as the user
        // and the block and number checks apply to every message.
        val own = adapter.talkData?.self
        val blockSet = adapter.blockSet
        val banSet = adapter.banSet
        val itemViewType = chat.itemViewType

        // Only these view types are screened; messages of any other view type go straight to
        // expansion and are never dropped here.
        if (itemViewType == CHAT_VIEW_TYPE_NORMAL || itemViewType == CHAT_VIEW_TYPE_SERVICE || itemViewType == CHAT_VIEW_TYPE_SUBSCRIBE || itemViewType == CHAT_VIEW_TYPE_DONATE || itemViewType == CHAT_VIEW_TYPE_SHOW_SLIP) {
            // 是否在封鎖、禁言名單
            if (chat.md5 != own && (blockSet.contains(chat.md5) || banSet.contains(chat.md5))) return null
            // 是否為數字訊息
            if (itemViewType != CHAT_VIEW_TYPE_DONATE && itemViewType != CHAT_VIEW_TYPE_SHOW_SLIP && chat.md5 != own && chat.message.isNumberMsg()) return null
            // 是否已顯示
            if (adapter.isShowing(chat)) return null
        }

        val newChatList = ArrayList<Chat>()
        // Each piece of types 2, 201 and 8 is repeated by the integer in its second '|' field,
        // while other types pass through as one chat. Example: a type 2 piece "x|4|y" becomes four
        // copies.
        getAndChatType8To8And201(chat).forEach {
            val tmpChat = if (it.type == 2 || it.type == 201 || it.type == 8) {
                try {
                    if (it.md5 == own) {
                        // An own prize-type message resets the adapter's stop status to false
                        // before it is expanded.
                        adapter.updateStopStatus(false)
                    }
                    // A count of 0 gives an empty range and drops the piece; a missing or
                    // non-integer field is caught and also yields nothing.
                    val count = it.message.split("|")[1].toInt()
                    val list = ArrayList<Chat>()
                    (1..count).forEach { _ ->
                        val tmpChat = Chat(
                            type = it.type,
                            md5 = it.md5,
                            chatName = chat.chatName,
                            level = it.level,
                            message = it.message,
                            chatTime = it.chatTime,
                            timeStamp = it.timeStamp,
                            ranks = it.ranks
                        )
                        list.add(tmpChat)
                    }

                    list.toList()
                } catch (t: Throwable) {
                    SmApp.logger.error("Chat update message:${chat.message} t:${t.message}")
                    emptyList()
                }
            } else {
                listOf(it)
            }

            newChatList.addAll(tmpChat)
        }

        return newChatList
    }

    /**
     * Checks in order: not connected, isTalk 0, then isLimit 1. Example: connected, isTalk 1 and
     * isLimit null give CHAT_PERMISSION_OK with the input hint.
     */
    fun getChatPermission(): Pair<Int, String> {
        if (!connected) {
            val msg = SmApp.appContext.getString(R.string.sm_room_chat_connecting)
            return CHAT_PERMISSION_CONNECTING to msg
        }

        val canTalk = isTalk != 0

        if (!canTalk) {
            val msg = SmApp.appContext.getString(R.string.sm_room_chat_is_ban)
            return CHAT_PERMISSION_BAN to msg
        }

        if (isLimit != 1) {
            val msg = SmApp.appContext.getString(R.string.sm_room_input_hint)
            return CHAT_PERMISSION_OK to msg
        }

        return CHAT_PERMISSION_BAN to getBanMessage()
    }

    /**
     * Sends a chat message unless the 2 s throttle on room trips. r gets false and null when
     * throttled, otherwise true and the local echo, which is null when TalkData or account info is
     * missing; the request is sent first and its response is not awaited.
     */
    fun sendCRsAddT(
        room: View,
        msg: String, cl: Int, adapter: ChatAdapter, r: (Boolean, Chat?) -> Unit
    ) {
        // 檢查是否點太快
        if (checkSendTooFast(room)) {
            r(false, null)
        } else {
            // The same tc date is sent with the request and used for the echo's time, so both
            // carry the same millis.
            val tcDate = SmCache.getTcDate()
            val call = Repo.rs(AddT(chatMsgEncode(msg), tcDate.time, cl))
            call.sendC<AddTResp>(this)
            r(true, createMyChatMsg(msg, tcDate, adapter))
        }
    }

    /**
     * Same flow as sendCRsAddT for a quick message, sending its id and value; the echo shows the
     * value text.
     */
    fun sendCRsAddQT(
        room: View,
        quickMsg: QuickMsg, cl: Int, adapter: ChatAdapter, r: (Boolean, Chat?) -> Unit
    ) {
        // 檢查是否點太快
        if (checkSendTooFast(room)) {
            r(false, null)
        } else {
            val tcDate = SmCache.getTcDate()
            val call = Repo.rs(AddQT(quickMsg.id, quickMsg.`val`, tcDate.time, cl))
            call.sendC<AddQTResp>(this)
            r(true, createMyChatMsg(quickMsg.`val`, tcDate, adapter))
        }
    }

    /**
     * One type 99 Chat per string, with isFaker set and the other fields blank or -1.
     */
    fun getAnnChatMsg(data: List<String>): List<Chat> {
        return data.map {
            Chat(
                99,
                "",
                "",
                "",
                it,
                "",
                -1L,
                isFaker = true
            )
        }
    }

    /**
     * Builds the local echo as type 0 with the user's md5 from TalkData and nickname and level
     * from the cached account; returns null when either source is missing.
     */
    private fun createMyChatMsg(msg: String, date: Date, adapter: ChatAdapter): Chat? {
        val talkData = adapter.talkData ?: return null
        val userInfo = SmCache.accountInfo ?: return null
        val chatTime = chatTimeSDF.format(date) // 取正確時間
        return Chat(
            0, talkData.self, userInfo.nickName, userInfo.level.toString(), msg, chatTime, date.time, SmCache.getUT(), true
        )
    }

    /**
     * Negates ClickUtil's check on room with a 2000 ms window, so a send is refused whenever that
     * check returns false.
     */
    fun checkSendTooFast(room: View): Boolean {
        // 目前設定2秒只能一次
        return !with(ClickUtil) { room.checkFastClickByView(2000) }
    }

    /**
     * Builds the mute text from limitT: more than 7 days left gives one ban text, 2 to 7 days a
     * day count, and less a HH:mm time. A parse error gives the same text as more than 7 days.
     */
    fun getBanMessage(): String {
        return if (limitT.isNullOrEmpty()) {
            SmApp.appContext.getString(R.string.sm_room_chat_is_ban2)
        } else {
            // 先解析伺服器解禁時間
            try {
                // 解禁時間
                val serverBanRealTime = limitTFormater.parse(limitT).time
                // 目前伺服器時間, 目前設備時間
                var serverCurrentRealTime = Date().time
                val serverDeviceTime = Date().time

                // first is a time string in the limitTFormater layout; when the device clock is
                // past second, the difference is added. Without the pair, device time alone is
                // used.
                SmCache.getServerTime()?.also {
                    serverCurrentRealTime = limitTFormater.parse(it.first).time
                    if (serverDeviceTime > it.second) {
                        serverCurrentRealTime += serverDeviceTime - it.second
                    }
                }

                val diffMilliSecond = serverBanRealTime - serverCurrentRealTime
                // Whole seconds come from Long division before the conversion, so sub-second
                // remainders drop.
                val diffSecond = (diffMilliSecond / 1000).toDouble()
                val diffMinute = diffSecond / 60
                val diffHour = diffMinute / 60
                // Example: 90 minutes left gives ceil(1.5 / 24) = 1, shown below as "01:30"; 30
                // hours gives ceil(1.25) = 2, shown as the day-count text with 2.
                val diffCeilDays = ceil(diffHour / 24)

                if (diffCeilDays > 7) {
                    SmApp.appContext.getString(R.string.sm_room_chat_is_ban3)
                } else if (diffCeilDays in 2.0..7.0) {
                    val base = SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                    val time = SmApp.appContext.getString(R.string.sm_room_chat_is_ban_day)
                    val msg = String.format(time, diffCeilDays.toInt())
                    "$base  ($msg)"
                } else {
                    // In this branch diffHour is at most 24, so the one-day text appears only at
                    // exactly 24 hours.
                    val days = diffHour.toInt()
                    if (days >= 24) {
                        val base = SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                        val time = SmApp.appContext.getString(R.string.sm_room_chat_is_ban_day)
                        val msg = String.format(time, 1)
                        return "$base  ($msg)"
                    }
                    // 時
                    val hour = diffHour.toInt()
                    // 分
                    val minute = floor(diffMinute % 60).toInt()
                    // Also reached once the unmute time has passed, since negative hours and
                    // minutes are both below 1; then only the base text shows.
                    if (hour < 1 && minute < 1) {
                        SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                    } else {
                        // 時間
                        val base = SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                        // Each part is zero-padded to two digits; hour is at most 24 here.
                        val time = "${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}"
                        "$base  ($time)"
                    }
                }
            } catch (e: Exception) {
                SmApp.appContext.getString(R.string.sm_room_chat_is_ban3)
            }
        }
    }

    /**
     * Clears connection, permission and both queues; callbacks already posted to mHandler still
     * run.
     */
    fun resetHelper() {
        mHandlerEnabled.set(false)
        connected = false
        isTalk = 0
        isLimit = null
        limitT = null
        chatOriginCache.clear()
        tempChatOriginCache.clear()
    }
}

/**
 * Serves as the raw character limit in the filter's keep and as the display-length limit checked
 * through getDisplayLength.
 */
const val maxInputLength = 50

/**
 * Permission codes returned as the first value of getChatPermission's pair.
 */
const val CHAT_PERMISSION_BAN: Int = 1

const val CHAT_PERMISSION_CONNECTING: Int = 0

const val CHAT_PERMISSION_OK: Int = 2

/**
 * The pattern has five 'y', so the year is zero-padded to five digits.
 */
val limitTFormater: SimpleDateFormat = SimpleDateFormat("yyyyy/MM/dd HH:mm:ss", Locale.getDefault())


/**
 * 找出欄位 text 中由位置 0 開始所有的 emoji 符號位置
 * @see indexParseByAt
 */
fun indexParseByEmoji(stickers: List<Sticker>, text: CharSequence, offset : Int = 0): List<MatchPosition> {
    // offset is added to both ends of every match; for example, a match at 3 of length 8 with
    // offset 5 gives 8 to 16.
    val emojiRegex = Regex(getEmojiRegexStr())

    // Each distinct emoji text is searched again with indexOf, so every occurrence is listed once
    // per distinct value. Overlapping hits are possible because the search advances by one char,
    // not by the match length.
    val matchedEmojis = emojiRegex.findAll(text).distinctBy { it.value }

    val matchedPosition = mutableListOf<MatchPosition>()

    matchedEmojis.forEach { matchResult ->
        var startIndex = 0

        while (startIndex != -1) {
            startIndex = text.indexOf(matchResult.value, startIndex, false)

            if (startIndex != -1) {
                // resPath comes from the sticker whose code equals the match, else from the first
                // sticker, and is null when the list is empty.
                matchedPosition.add(
                    MatchPosition(
                        start = (startIndex + offset),
                        end = (startIndex + matchResult.value.length + offset),
                        resPath = ( stickers.firstOrNull { it.code == matchResult.value } ?: stickers.firstOrNull() )?.resPath,
                        emoji = matchResult.value
                    )
                )
                startIndex++
            }
        }
    }

    return matchedPosition.toList()
}
fun getAtRegex() = Regex("\\[@+((?!\\[face([0-9]{2})]|])(.|(?!\\[face([0-9]{2})])))+]")
/**
 * 找出欄位 text 中由位置 0 開始所有的 @ 符號位置
 * @see indexParseByEmoji
 */
fun indexParseByAt(text: CharSequence, offset : Int = 0): List<MatchPosition> {
    // Returns this mutable list directly, whereas indexParseByEmoji returns a copy.
    val matchedPosition = mutableListOf<MatchPosition>()
    val atRegex = getAtRegex()

    // toSet stops the same @ text from being scanned twice; indexOf then finds all of its
    // occurrences, overlapping ones included.
    atRegex.findAll(text).map { it.value }.toSet().forEach {
        var startIndex = 0

        while (startIndex != -1) {
            startIndex = text.indexOf(it, startIndex, false)

            if (startIndex != -1) {
                matchedPosition.add(
                    MatchPosition(
                        start = (startIndex + offset),
                        end = (startIndex + it.length + offset),
                        at = it,
                    )
                )
                startIndex++
            }
        }
    }

    return matchedPosition
}

/**
 * Example: "call 12 34 567" holds 7 digits and returns true; "[face12] 123456" keeps 6 after the
 * face code is removed and returns false.
 */
fun String.isNumberMsg() : Boolean {
    val digitSymRegex = Regex("[\u3007\u96f6\u53e6\uff10\u7075\u2460\u4e00\u58f9\uff11\u2160\u4ebf\u5df2\u4ee5\u8863\u4f9d\u533b\u2461\u4e8c\u8d30\uff12\u2161\u513f\u800c\u5c14\u4e24\u4fe9\u2462\u4e09\u53c1\uff13\u2162\u4ee8\u2463\u56db\u8086\uff14\u2163\u662f\u4e8b\u5b9e\u2464\u4e94\u4f0d\uff15\u2164\u65e0\u6211\u5348\u821e\u6b66\u2465\u516d\u9646\uff16\u2165\u5218\u2466\u4e03\u67d2\uff17\u2166\u671f\u59bb\u2467\u516b\u634c\uff18\u2167\u5df4\u2468\u4e5d\u7396\uff19\u2168\u4e45\u5c31\u9152]")
    val digitRegex = Regex("\\d")
    // Face codes are removed first, then each listed symbol is turned into "1", so that seven or
    // more digit-like chars in total mark a number message.
    val filteredStr = digitSymRegex.replace(Regex("\\[face[0-9][0-9]]").replace(this, ""), "1")

    val isNumMsg = digitRegex.findAll(filteredStr).count() >= 7

    // Logs every message checked, at info level.
    Log.i("Debug","isNumberMsg:${isNumMsg} msg:${this}")

    return isNumMsg
}

/**
 * Debug trace used by the input filter and its helpers.
 */
private fun log(msg: String) = SmApp.logger.debug(msg)

/**
 * 輸入過濾
 * <br/>用來實作文字最大數量
 *
 * @param emoji 這邊才是真的 emoji 會是傳進來那個 但是他要過濾的是 emoji code 字串
 * @see indexParseByEmoji
 * @see indexParseByAt
 *
 * @param overMaxInput 超過 [maxInputLength] 的提示
 *
 * @param deleteSpan
 * 在進行文字的 delete 時, 若刪除的是綁定字串 例如 [@xxx] 或 [face00]
 * 則要重設訊息內容 還有 Cursor 的位置
 */
fun getChatInputFilterV2(
    emoji: List<Sticker>,
    overMaxInput: (Int)-> Unit,
    deleteSpan: (CharSequence, Int)-> Unit
): InputFilter {

    // Android calls this when source[start, end) is about to replace dest[dstart, dend): returning
    // null accepts it, "" drops it, and other text is inserted instead.
    return InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->
        var tempSeq: CharSequence = source
        // A Spanned source is handled as a paste and plain text as typing; the two differ only in
        // the over-limit checks and in how a paste is cut.
        val copySpan = source is Spanned

        log("CIF copySpan:$copySpan source:$source start:$start end:$end dest:$dest dstart:$dstart dend:$dend")

        tempSeq = if (source.isEmpty()) {

            when {
                // With empty source (a delete), only a trailing ']' in dest is handled. A span
                // whose end equals dend is removed whole through deleteSpan, and the filter
                // returns null so the plain delete also goes ahead.
                dest.isNotEmpty()
                && dest.last() == ']' -> {

                    // Example: dest "hi[@ab]" with its last char deleted has dstart 6 and dend 7;
                    // the @ span 2 to 7 matches, so deleteSpan gets "hi" and 2. Only dest's last
                    // char must be ']', so a span ending at dend elsewhere is also removed.
                    val deleteItemList = ArrayList<MatchPosition>()

                    deleteItemList.addAll(indexParseByEmoji(emoji, dest))
                    deleteItemList.addAll(indexParseByAt(dest))

                    // The first match wins, and emoji spans are listed before @ spans.
                    val deleteEnable = deleteItemList.firstOrNull {
                        it.end == dend
                    }

                    if (deleteEnable != null) {
                        val newChar = dest.removeRange(deleteEnable.start, deleteEnable.end)
                        log("CIP deleteSpan new:$newChar newSelection:${deleteEnable.start}")
                        deleteSpan.invoke(newChar, deleteEnable.start)
                    }
                    return@InputFilter null
                }

                else -> { return@InputFilter null }
            }

        } else {
            tempSeq
        }


        // keep is how many raw chars still fit after the replaced range is taken out. Example:
        // dest of 48, replacing 2, gives keep = 50 - 46 = 4.
        val keep = maxInputLength - (dest.length - (dend - dstart))



        // The raw length is already at or past the limit, so acceptance now depends on display
        // length.
        if (keep <= 0) {

            log("CIF keep:$keep <= 0")
            // destDis is dest without the replaced range when that range equals source or differs
            // from it in length.
            val destDis = getDisSeq(source, dest, dstart, dend)
            val destDisLength = getDisplayLength(destDis, emoji)

            // A typed (non-Spanned) source is rejected as soon as the remaining text already fills
            // the limit; a pasted Spanned source gets the stricter sum check below.
            if (!copySpan && destDisLength >= maxInputLength) {
                overMaxInput.invoke(maxInputLength)

                log("CIF input overMaxInput")
                return@InputFilter ""
            } else if (getDisplayLength(source, emoji) + destDisLength > maxInputLength) {
                overMaxInput.invoke(maxInputLength)
                return@InputFilter ""
            } else {
                if (source.isNotEmpty()) {

                    if (copySpan) {
                        // Example: destDisLength 45 and a 10-char paste give takeLength 5, so only
                        // the first 5 chars are inserted.
                        val takeLength = maxInputLength - destDisLength
                        // A paste is cut to the remaining display length only when that is shorter
                        // than source; otherwise it is returned whole.
                        if (takeLength in 0..< source.length) {
                            tempSeq = source.subSequence(0, takeLength)
                        }
                        log("CIF copySpan destDis:$destDis result:$tempSeq")
                        return@InputFilter tempSeq
                    }

                    // Trim one char at a time until the rebuilt text fits by display length, so
                    // emoji and @ spans, which count for less, can still be accepted past the raw
                    // limit.
                    while (tempSeq.isNotEmpty()) {
                        val builder = StringBuilder(dest)

                        // Rebuilds the result text by appending at the end or replacing dstart to
                        // dend, then measures its display length.
                        if (dend == dest.length) {
                            builder.append(tempSeq)
                            log("CIF append tempSeq:$tempSeq dest:$dest builder:$builder")
                        } else if (dend < dest.length) {
                            builder.delete(dstart, dend)
                            builder.insert(dstart, tempSeq)
                            log("CIF insert tempSeq:$tempSeq dest:$dest builder:$builder")
                        }

                        val insertTotalDis = getDisplayLength(builder, emoji)

                        if (insertTotalDis <= maxInputLength) {

                            log("CIF tempSeq:$tempSeq")
                            return@InputFilter tempSeq
                        } else {
                            tempSeq = tempSeq.dropLast(1)
                        }
                    }
                }
                // Reached when the source trims down to nothing without fitting.
                return@InputFilter ""
            }

        } else if (keep >= end - start) {

            log("CIF keep:$keep >= ${end - start}")
            // There is raw room for the whole source, so it is accepted unchanged without a
            // display-length check.
            return@InputFilter null

        } else {
            log("CIF keep:$keep else")
            // Same checks as the branch above, except that typed input is rejected only when
            // destDisLength is strictly over the limit.
            val destDis = getDisSeq(source, dest, dstart, dend)
            val destDisLength = getDisplayLength(destDis, emoji)

            if (!copySpan && destDisLength > maxInputLength) {
                overMaxInput.invoke(maxInputLength)

                log("CIF input overMaxInput")
                return@InputFilter ""
            } else if (getDisplayLength(source, emoji) + destDisLength > maxInputLength) {
                overMaxInput.invoke(maxInputLength)
                return@InputFilter ""
            }

            if (source.isNotEmpty()) {

                // Trims as above; only when nothing fits does it fall through to the raw cut
                // below.
                while (tempSeq.isNotEmpty()) {
                    val builder = StringBuilder(dest)

                    if (dend == dest.length) {
                        builder.append(tempSeq)
                        log("CIF append tempSeq:$tempSeq dest:$dest builder:$builder")
                    } else if (dend < dest.length) {
                        builder.delete(dstart, dend)
                        builder.insert(dstart, tempSeq)
                        log("CIF insert tempSeq:$tempSeq dest:$dest builder:$builder")
                    }

                    val insertTotalDis = getDisplayLength(builder, emoji)

                    if (insertTotalDis <= maxInputLength) {
                        log("CIF tempSeq:$tempSeq")
                        return@InputFilter tempSeq
                    } else {
                        tempSeq = tempSeq.dropLast(1)
                    }
                }
            }

            // Example: keep 4 and start 0 cut source to its first 4 chars.
            var endIndex = start + keep
            // keep counts raw chars, so the cut can land between a surrogate pair; step back one
            // so half of a pair is never returned, and drop everything if that leaves nothing.
            if (Character.isHighSurrogate(source[endIndex - 1])) {
                if (--endIndex == start) {
                    return@InputFilter ""
                }
            }
            return@InputFilter source.subSequence(start, endIndex)
        }

    }
}

/**
 * source 與 dest 中被取代的區段比對相同時, 回傳移除該區段後的 dest, 否則回傳 dest
 */
private fun getDisSeq(source: CharSequence, dest: CharSequence, dstart: Int, dend: Int): CharSequence {

    // subSequence can throw on bad indices; dest is then used unchanged.
    return kotlin.runCatching {
        // Throws when dstart to dend lies outside dest, which is caught below.
        val replaced = dest.subSequence(dstart, dend)
        // compare returns true for unequal lengths, so the replaced range is dropped from dest in
        // that case as well.
        val isSame = compare(source, replaced)

        if (isSame) {
            val destOnlyTextSeq = dest.removeRange(dstart, dend)
            log("CIF getDisSeq result:$destOnlyTextSeq")

            destOnlyTextSeq
        } else {
            dest
        }
    }.getOrElse {
        log("CIF failure:${it.message}")
        return dest
    }
}

/**
 * 長度不同時一律視為相同
 */
private fun compare(first: CharSequence, second: CharSequence): Boolean {

    // Equal lengths are compared char by char: "ab" against "ac" gives false and "ab" against "ab"
    // gives true.
    return if (first.length == second.length) {
        var check = 0

        first.forEach {

            if (it != second[check++]) {
                return false
            }
        }
        true
    } else true
}

/**
 * 找出非 emoji 及 和 @文字 以外的內容長度
 *
 * @param text 這邊傳進來的並不是真正的 emoji api 傳好的那一家
 *
 * @see indexParseByEmoji
 *
 * @see indexParseByAt
 */
fun getDisplayLength(text: CharSequence, emoji: List<Sticker>): Int {
    // Empty text counts 0 without running the regex scans.
    if (text.isEmpty()) {
        return 0
    }

    val emojis = indexParseByEmoji(emoji, text)
    val atMsgs = indexParseByAt(text)
    // Sums the matched emoji text of every listed position, so overlapping or repeated hits each
    // count. Example: a 10-char text holding one 8-char emoji match and no @ gives 10 + 1 - 8 = 3,
    // and each @ match takes off 2 more.
    var exceptEmojiLength = 0

    emojis.forEach { matchPosition ->
        exceptEmojiLength += matchPosition.emoji?.length ?: 0
    }

    // Each emoji code counts as one char: add 1 per match and subtract the length of its resPath
    // string. Each @ match is shortened by two. With no stickers every emoji path is null, so a
    // code counts at full length plus one.
    val disLength = text.length + emojis.size - exceptEmojiLength - atMsgs.size * 2

    SmApp.logger.debug("CIF input:$text displayLength:$disLength")

    return disLength
}



/**
 * 根據傳進來的 [Chat] 去選取禮物頁的分頁
 */
fun changeGiftViewTabByChat(
    giftView: GiftView,
    data: Chat?
) {
    // A null chat leaves the gift view unchanged.
    if (data != null) {
        // Types 2 and 201 open tab 0, type 8 opens tab 1, and any other type leaves the tab as it
        // is.
        val tabIndex: Int = when(data.type) {
            2, 201 -> {
                0
            }
            8 -> 1
            else -> { -1 }
        }

        if (tabIndex != -1) giftView.selectTab(tabIndex)
    }
}
