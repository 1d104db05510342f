package net.ku.sm.data.bean

/**
 * One chat line of a room's history (WsData talk list); read by TalkChatAdapter from a positional
 * JSON array.
 */
data class TalkChat(
    val type: Int,
    val md5: String,
    val chatName: String,
    val level: String,
    val message: String,
    val chatTime: String,
    val timeStamp: Long,
    val ranks: List<String>
) {
    fun toChat() = Chat(type, md5, chatName, level, message, chatTime, timeStamp, ranks)
}
