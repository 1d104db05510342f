package net.ku.sm.data.bean

/**
 * One chat line pushed by UpdateT; read by UpdateTChatAdapter from a positional JSON array.
 */
data class UpdateTChat(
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

/**
 * The text of a chat line as the chat socket takes it (AddT): the message as typed; the JSON
 * layer does the escaping.
 */
fun chatMsgEncode(msg: String): String = msg
