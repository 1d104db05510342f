/*
 * Parses JSON text into typed objects and serializes objects back with Gson, catching every
 * failure. Parsing cleans the text with toValidJson first and builds the target Type from the
 * reified argument through genericType. A null Gson falls back to defaultGson. Errors are logged
 * at debug level and become null on parse or an empty string on serialize.
 */
package net.ku.ku.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.Normalizer
import net.ku.ku.value.Constant

object KGsonUtil {

    @JvmField
    val defaultGson = Gson()
    //Gson轉換忽略 html 特殊字元
    @JvmField
    val customGson = GsonBuilder().disableHtmlEscaping().create()

    /**
     * 轉換成 Object
     */
    @JvmStatic
    inline fun <reified T> String.fromJsonOrNull(gson: Gson? = null): T? {
        // use default Gson setting
        return try {
            val myGson = gson ?: defaultGson
            myGson.fromJson(toValidJson(), genericType<T>())
        } catch (t: Throwable) {
            Constant.LOGGER.debug("fromJsonOrNull t:{}", t)
            null
        }
    }

    inline fun <reified T> fromJsonOrNull(gson: Gson?, json: String): T? {
        // use default Gson setting
        return try {
            val myGson = gson ?: defaultGson
            myGson.fromJson(json.toValidJson(), genericType<T>())
        } catch (t: Throwable) {
            Constant.LOGGER.debug("fromJsonOrNull t:{}", t)
            null
        }
    }

    // 經 URL 編碼後做 NFKC 正規化，再解碼並移除換行與 tab
    @Throws(UnsupportedEncodingException::class)
    fun String.toValidJson(): String {

        val encodeString = URLEncoder.encode(this, "utf-8")
        val nfkcString = Normalizer.normalize(encodeString, Normalizer.Form.NFKC)
        val decodeString = URLDecoder.decode(nfkcString, "utf-8")
        // Removes every CR, LF and tab anywhere in the text, including inside string values, so
        // "{\n\t\"a\":1}" becomes "{\"a\":1}".
        return decodeString.replace("([\r\n\t])".toRegex(), "")
    }

    /**
     * Works only because the function is inline with a reified T; the anonymous subclass keeps T's
     * full generic signature, so a List target keeps its element type.
     */
    inline fun <reified T> genericType(): Type = object: TypeToken<T>() {}.type

    @JvmStatic
    fun<T> T.toJsonByGson( gson: Gson? = null) = toJsonByGson(gson, this)

    fun <T> toJsonByGson( gson: Gson?, value: T) : String{
        // use default Gson setting
        return try {
            val myGson = gson ?: defaultGson
            myGson.toJson(value)
        } catch (t: Throwable) {
            Constant.LOGGER.debug("toJsonByGson t:{}", t)
            ""
        }
    }

}
