/*
 * Gson TypeAdapter that writes a OneValueSerializer as the single value returned by getOneValue
 * instead of as an object; reading is not supported and always returns null.
 */
package net.ku.sm.service

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class OneValueSerializerAdapter : TypeAdapter<OneValueSerializer<*>>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: OneValueSerializer<*>) {
        val t = value.getOneValue()

        if (t is Int) {
            out.value(t)
        } else if (t is Long) {
            out.value(t)
        } else if (t is Double) {
            out.value(t)
        } else if (t is Boolean) {
            out.value(t)
        } else if (t is Number) {
            out.value(t)
        } else if (t is String) {
            out.value(t)
        } else {
            // Any other type goes out as its string form, so a null value is written as the text
            // "null".
            out.value("${t}")
        }
    }

    override fun read(reader: JsonReader?): OneValueSerializer<*>? {
        // 不支援反序列化
        return null
    }
}
