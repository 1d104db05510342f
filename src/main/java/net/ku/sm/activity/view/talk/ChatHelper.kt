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

class ChatHelper(
    val isBeautyRoom: Boolean = false
) {

    private val mHandler = Handler(Looper.getMainLooper())

    private val chatOriginCache = LimitedList<UpdateTEvent>(100)
    private val tempChatOriginCache = LinkedList<UpdateTEvent>()

    private val chatTimeSDF = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    @Volatile
    var mHandlerEnabled = AtomicBoolean(false)
    var connected = false

    var isTalk = 0
    var isLimit: Int? = null
    var limitT: String? = null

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

            synchronized(chatOriginCache) {
                chatOriginCache.offer(t)
            }

            if (!chatOriginCache.isEmpty() && !mHandlerEnabled.get()) {
                mHandlerEnabled.set(true)
                doUpdateTEvent(adapter, listener)
            }
        }
    }

    private fun doUpdateTEvent(adapter: ChatAdapter, listener: UpdateTListener) {
        val list = ArrayList<Chat>()
        synchronized(chatOriginCache) {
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

            when (type) {
                1 -> {
                    try {
                        val data = temp.data ?: emptyList()
                        // Check Server Repeat Data Bug
                        data.distinct().forEach {
                            val chatList = filterChatData(it.toChat(), adapter) ?: return@forEach
                            list.addAll(chatList)
                        }
                    } catch (t: Throwable) {
                        SmApp.logger.error("Chat handleCRsUpdateT t:${t.message} ")
                    }
                }

                2 -> {
                    //     0: 正常 / 說話， 1: 禁言
                    if (temp.isLimit != null) {
                        isLimit = temp.isLimit
                        limitT = temp.limitT
                    }

                    list.filter { it.md5 != temp.self }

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
                    val temp2 = temp.istalk ?: continue

                    //  0: 禁言， 1: 解禁
                    val talk = temp2.toInt()
                    isTalk = talk

                    mHandler.post {
                        listener.talk(talk)
                    }
                }
            }
        }
        SmApp.logger.debug("Chat handleCRsUpdateT end v2: ${list.size}, tempChatOriginCache: ${tempChatOriginCache.size}, chatOriginCache: ${chatOriginCache.size}")
        if(list.isNotEmpty()) {
            mHandler.post {
                listener.update(list)
            }
        }

        if (!chatOriginCache.isEmpty()) {
            Thread.sleep(200)
            doUpdateTEvent(adapter, listener)
        } else {
            mHandlerEnabled.set(false)
        }
    }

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
        isLimit = t.isLimit
        isTalk = t.istalk
        limitT = t.limitT

        // 取得最後一則非自己訊息的時間
        val lastMsg = adapter.getLastNoMyMsg()
        // 比對後則不放入adapter
        val ts = lastMsg?.let { runCatching { chatTimeSDF.parse(it.chatTime)?.time }.getOrNull() }

        // Check Server Data Bug Repeat
        t.data.distinct().forEach {
            val chatTime = runCatching { chatTimeSDF.parse(it.chatTime)?.time }.getOrNull()
            if(chatTime == null) {
                SmApp.logger.warn("check chatTime failure ${it.message}, ${it.chatTime}")
                return@forEach
            }
            if(ts != null && chatTime < ts) {
                SmApp.logger.warn("check last no my msg failure ${lastMsg?.message}, ${lastMsg?.chatTime}, ${it.message}, ${it.chatTime}")
                return@forEach
            }
            try {
                val newList = filterChatData(it.toChat(), adapter) ?: return@forEach
                list.addAll(newList)
            } catch (t: Throwable) {
                SmApp.logger.error("doTalkData Error: {}", t)
            }
        }
        func(t, list)
    }

    /**
     * 中獎訊息(type 8)拆成 8 與 201 訊息，並依次數重複
     *
     * [chat] 原聊天訊息
     */
    private fun getAndChatType8To8And201(chat: Chat): List<Chat> {
        val defaultAction = mutableListOf(chat)
        val chatList = ArrayList<Chat>()
        return runCatching {
            if (chat.type == 8) {
                // 訊息以逗號分隔，第一則格式為 a|次數|b
                val chatStrList = chat.message.split(",").filter { it.isNotEmpty() }
                if (chatStrList.isEmpty()) return chatList

                // 中奬訊息train count(x)
                val (musicId, count) = chatStrList.first().split("|").let { timeStr ->
                    timeStr[1].toInt() to "${timeStr[0]}|1|${timeStr[2]}"
                }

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
            defaultAction
        }
    }

    /**
     * 處理中獎訊息，並做封鎖、禁言名單及數字訊息等檢查
     */
    private fun filterChatData(chat: Chat, adapter: ChatAdapter): List<Chat>? {
        val own = adapter.talkData?.self
        val blockSet = adapter.blockSet
        val banSet = adapter.banSet
        val itemViewType = chat.itemViewType

        if (itemViewType == 1 || itemViewType == 6 || itemViewType == 3 || itemViewType == 2 || itemViewType == 9) {
            // 是否在封鎖、禁言名單
            if (chat.md5 != own && (blockSet.contains(chat.md5) || banSet.contains(chat.md5))) return null
            // 是否為數字訊息
            if (itemViewType != 2 && itemViewType != 9 && chat.md5 != own && isNumberMsg(chat.message)) return null
            // 是否已顯示
            if (adapter.isShowing(chat)) return null
        }

        val newChatList = ArrayList<Chat>()
        getAndChatType8To8And201(chat).forEach {
            val tmpChat = if (it.type == 2 || it.type == 201 || it.type == 8) {
                try {
                    if (it.md5 == own) {
                        adapter.updateStopStatus(false)
                    }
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

    fun getChatPermission(): Pair<Int, String> {
        if (!connected) {
            val msg = SmApp.appContext.getString(R.string.sm_room_chat_connecting)
            return 0 to msg
        }

        val canTalk = isTalk != 0

        if (!canTalk) {
            val msg = SmApp.appContext.getString(R.string.sm_room_chat_is_ban)
            return 1 to msg
        }

        if (isLimit != 1) {
            val msg = SmApp.appContext.getString(R.string.sm_room_input_hint)
            return 2 to msg
        }

        return 1 to getBanMessage()
    }

    fun sendCRsAddT(
        room: View,
        msg: String, cl: Int, adapter: ChatAdapter, r: (Boolean, Chat?) -> Unit
    ) {
        // 檢查是否點太快
        if (checkSendTooFast(room)) {
            r(false, null)
        } else {
            val tcDate = SmCache.getTcDate()
            val call = Repo.rs(AddT(chatMsgEncode(msg), tcDate.time, cl))
            call.sendC<AddTResp>(this)
            r(true, createMyChatMsg(msg, tcDate, adapter))
        }
    }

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
                isAnnoucement = true
            )
        }
    }

    private fun createMyChatMsg(msg: String, date: Date, adapter: ChatAdapter): Chat? {
        val talkData = adapter.talkData ?: return null
        val userInfo = SmCache.getAccountInfo() ?: return null
        val chatTime = chatTimeSDF.format(date) // 取正確時間
        return Chat(
            0, talkData.self, userInfo.nickName, userInfo.level.toString(), msg, chatTime, date.time, SmCache.getUT(), true
        )
    }

    fun checkSendTooFast(room: View): Boolean {
        // 目前設定2秒只能一次
        return !ClickUtil.checkFastClickByView(room, 2000)
    }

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

                SmCache.getServerTime()?.also {
                    serverCurrentRealTime = limitTFormater.parse(it.first).time
                    if (serverDeviceTime > it.second) {
                        serverCurrentRealTime += serverDeviceTime - it.second
                    }
                }

                val diffMilliSecond = serverBanRealTime - serverCurrentRealTime
                val diffSecond = (diffMilliSecond / 1000).toDouble()
                val diffMinute = diffSecond / 60
                val diffHour = diffMinute / 60
                val diffCeilDays = ceil(diffHour / 24)

                if (diffCeilDays > 7) {
                    SmApp.appContext.getString(R.string.sm_room_chat_is_ban3)
                } else if (diffCeilDays in 2.0..7.0) {
                    val base = SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                    val time = SmApp.appContext.getString(R.string.sm_room_chat_is_ban_day)
                    val msg = String.format(time, diffCeilDays.toInt())
                    "$base  ($msg)"
                } else {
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
                    if (hour < 1 && minute < 1) {
                        SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                    } else {
                        // 時間
                        val base = SmApp.appContext.getString(R.string.sm_room_chat_is_ban4)
                        val time = "${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}"
                        "$base  ($time)"
                    }
                }
            } catch (e: Exception) {
                SmApp.appContext.getString(R.string.sm_room_chat_is_ban3)
            }
        }
    }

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
