/*
 * Serializes TalkChat as a positional JSON array: type, md5, chatName, level, message, chatTime,
 * timeStamp, then a ranks array. When type is 8, message goes out as a nested array of parts. read
 * restores fields by position and skips any extra trailing elements with doOther.
 */
package net.ku.sm.util.json

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import net.ku.sm.data.bean.TalkChat

class TalkChatAdapter : ChatRoomAdapter<TalkChat>() {

    @Throws(IOException::class)
    override fun write(output: JsonWriter?, value: TalkChat?) {
        if (output == null) return
        output.beginArray()
        // A null value writes an empty array [].
        value?.run {
            output.value(type)
            output.value(md5)
            output.value(chatName)
            output.value(level)
            if (type != 8) {
                output.value(message)
            } else {
                // Type 8 messages are written as an array; read joins the parts with SPLIT_KEY_WORD.
                output.beginArray()
                val parts = message.split(SPLIT_KEY_WORD)
                (if (parts.last().isEmpty()) parts.dropLast(1) else parts).forEach { str -> output.value(str) }
                output.endArray()
            }
            output.value(chatTime)
            output.value(timeStamp)
            output.beginArray()
            ranks.forEach { str -> output.value(str) }
            output.endArray()
        }
        output.endArray()
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader?): TalkChat {
        var type = 0
        var md5 = ""
        var chatName = ""
        var level = ""
        var message = ""
        var chatTime = ""
        var timeStamp = 0L
        val ranks = mutableListOf<String>()
        // A null reader yields a TalkChat with all defaults.
        if (input == null) return TalkChat(type, md5, chatName, level, message, chatTime, timeStamp, ranks)
        input.beginArray()
        var index = 0
        while (input.hasNext()) {
            // Post-increment: each element is matched to the field at its position.
            when (index++) {
                0 -> type = input.nextInt()
                1 -> md5 = input.nextString()
                2 -> chatName = input.nextString()
                3 -> level = input.nextString()
                4 -> {
                    // Relies on type having been read first at position 0.
                    if (type != 8) {
                        message = input.nextString()
                    } else {
                        input.beginArray()
                        while (input.hasNext()) {
                            message += input.nextString() + SPLIT_KEY_WORD
                        }
                        input.endArray()
                    }
                }
                5 -> chatTime = input.nextString()
                // write emits a number here. nextString accepts numeric tokens, and toLong throws
                // on non-numeric text.
                6 -> timeStamp = input.nextString().toLong()
                7 -> {
                    input.beginArray()
                    while (input.hasNext()) {
                        ranks.add(input.nextString())
                    }
                    input.endArray()
                }
                else -> if (!doOther(input)) throw IOException("Exception Has UnKnow Value")
            }
        }
        input.endArray()
        return TalkChat(type, md5, chatName, level, message, chatTime, timeStamp, ranks)
    }
}
