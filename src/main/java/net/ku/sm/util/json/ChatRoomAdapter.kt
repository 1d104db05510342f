/*
 * Lets chat room type adapters skip one JSON value whose shape is not known ahead. doOther does
 * this by trial: it tries each JsonReader operation in turn until one is accepted, and recurses
 * into arrays and objects.
 */
package net.ku.sm.util.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader

abstract class ChatRoomAdapter<T> : TypeAdapter<T>() {

    fun doOther(reader: JsonReader): Boolean {
        var index = 0
        while (true) {
            // runCatching swallows the error a JsonReader raises when the next token does not
            // match the call, so a failed try moves on to the next index.
            val readFun: Result<Any?> = runCatching {
                when (index) {
                    0 -> reader.nextString()
                    1 -> reader.nextNull()
                    2 -> reader.nextName()
                    3 -> reader.nextBoolean()
                    4 -> reader.nextDouble()
                    5 -> reader.nextInt()
                    6 -> reader.nextLong()
                    7 -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // The return is non-local, because runCatching is inline, so a failed
                            // nested element makes the whole doOther call return false.
                            if (!doOther(reader)) return false
                        }
                        reader.endArray()
                    }

                    8 -> reader.endArray()
                    9 -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            if (!doOther(reader)) return false
                        }
                        reader.endObject()
                    }

                    10 -> reader.endObject()
                    else -> return false
                }
            }
            if (readFun.isSuccess) return true
            if (readFun.exceptionOrNull() != null) index++
        }
    }
}
