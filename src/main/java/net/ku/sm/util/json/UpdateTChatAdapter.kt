/*
 * Converts UpdateTChat to and from a positional JSON array with no field names: type, md5,
 * chatName, level, message, chatTime, an empty placeholder, timeStamp and a nested ranks array, in
 * that order. write and read rely on the same slot order, so a field moved in one must move in the
 * other. The message slot depends on type: for type 8 it is a nested string array rather than a
 * single string.
 */
package net.ku.sm.util.json

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import net.ku.sm.data.bean.UpdateTChat

class UpdateTChatAdapter : ChatRoomAdapter<UpdateTChat>() {
    override fun write(
        output: JsonWriter?,
        value: UpdateTChat?,
    ) {
        // A null writer writes nothing, while a null value still writes an empty array [].
        output?.apply {
            beginArray()
            value?.run {
                value(type)
                value(md5)
                value(chatName)
                value(level)
                if (type != 8) {
                    value(message)
                } else {
                    // Type 8 messages are written as an array; read joins the parts with commas.
                    beginArray()
                    // Example: the string "a,b," produced by read splits to ["a","b",""], and the
                    // trailing empty part is dropped, giving ["a","b"] again. An empty message
                    // splits to [""] and becomes an empty array.
                    message.split(",").let { if (it.last().isEmpty()) it.dropLast(1) else it }.forEach { value(it) }
                    endArray()
                }
                value(chatTime)
                // This is slot 6; read consumes it and throws it away.
                value("")
                // Written as a number. read gets it back with nextString, which JsonReader also
                // accepts for numeric tokens, and then toLong.
                value(timeStamp)
                beginArray()
                ranks.forEach {
                    value(it)
                }
                endArray()
            }
            endArray()
        }
    }

    override fun read(input: JsonReader?): UpdateTChat? {
        var type = 0
        var md5 = ""
        var chatName = ""
        var level = ""
        var message = ""
        var chatTime = ""
        var timeStamp = 0L
        var ranks = arrayListOf<String>()
        // A null reader yields an object holding the defaults above instead of null.
        return if (input == null) {
            UpdateTChat(
                type,
                md5,
                chatName,
                level,
                message,
                chatTime,
                timeStamp,
                ranks,
            )
        } else {
            // Counts the elements consumed so far and chooses which field the next element fills.
            var index = 0
            input.apply {
                beginArray()
                while (hasNext()) {
                    when (index) {
                        0 -> {
                            type = nextInt()
                        }

                        1 -> {
                            md5 = nextString()
                        }

                        2 -> {
                            chatName = nextString()
                        }

                        3 -> {
                            level = nextString()
                        }

                        4 -> {
                            // type 8 的訊息是陣列，以逗號串接
                            if (type != 8) {
                                message = nextString()
                            } else {
                                beginArray()
                                while (hasNext()) {
                                    // Every part gets a trailing comma, so ["a","b"] becomes
                                    // "a,b,", and write depends on that trailing comma.
                                    message = message + nextString() + ","
                                }
                                endArray()
                            }
                        }

                        5 -> {
                            chatTime = nextString()
                        }

                        6 -> {
                            // 此欄位不使用，直接略過
                            nextString()
                        }

                        7 -> {
                            timeStamp = nextString().toLong()
                        }

                        8 -> {
                            beginArray()
                            while (hasNext()) {
                                ranks.add(nextString())
                            }
                            endArray()
                        }

                        else -> {
                            // Elements after slot 8 are handed to doOther. If it returns false,
                            // the whole read fails with an IOException.
                            if (!doOther(input)) {
                                throw IOException("Exception Has UnKnow Value")
                            }
                        }
                    }
                    index++
                }
                endArray()
            }
            UpdateTChat(
                type,
                md5,
                chatName,
                level,
                message,
                chatTime,
                timeStamp,
                ranks,
            )
        }
    }
}
