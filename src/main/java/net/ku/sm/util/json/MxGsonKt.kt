/*
 * Shared Gson instances and String/object extension helpers for JSON. Every parse first passes the
 * text through toValidJson. Most helpers log failures through SmApp.logger and return "" or null.
 * fromJsonOrThrow lets exceptions propagate.
 */
package net.ku.sm.util.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.Normalizer
import net.ku.sm.SmApp
import net.ku.sm.data.bean.TalkChat
import net.ku.sm.data.bean.UpdateTChat

/**
 * Separator TalkChatAdapter uses to join type 8 message parts.
 */
const val SPLIT_KEY_WORD = ","

/**
 * native gson
 */
val gson: Gson = GsonBuilder().create()

/**
 * rejects null values for non-null properties in Bean
 */
val gsonCustom: Gson = GsonBuilder().registerTypeAdapterFactory(KtNullableCkAdapterFactory()).create()

/**
 * ChatRoom Only
 */
val gsonChatRoom: Gson = GsonBuilder()
    .registerTypeAdapter(TalkChat::class.java, TalkChatAdapter())
    .registerTypeAdapter(UpdateTChat::class.java, UpdateTChatAdapter())
    .create()

/**
 * toJson
 */
fun <T> T.toJsonByGson(targetGson: Gson = gson): String = runCatching { targetGson.toJson(this) }.getOrElse { e ->
    SmApp.logger.warn(e.message.toString())
    ""
}

/**
 * fromJson
 */
fun <T> String.fromJson(classOfT: Class<T>, targetGson: Gson? = null): T? = runCatching {
    (targetGson ?: gson).fromJson(this.toValidJson(), classOfT)
}.getOrElse { e ->
    SmApp.logger.warn(e.message.toString())
    null
}

/**
 * fromJson
 */
inline fun <reified T> String.fromJsonOrNull(targetGson: Gson = gson, lenient: Boolean = true): T? {
    // The reified T, captured by an anonymous TypeToken, keeps generic arguments such as
    // List<TalkChat>.
    return runCatching { targetGson.fromJson<T>(this.toValidJson(lenient), object : TypeToken<T>() {}.type) }
        .getOrElse { e ->
            SmApp.logger.warn(e.message.toString())
            null
        }
}

/**
 * fromJson
 */
@Throws(Json2KtFormatParseException::class)
inline fun <reified T> String.fromJsonOrThrow(targetGson: Gson = gson, lenient: Boolean = true): T {
    // Gson exceptions propagate unchanged, since nothing here catches them.
    return targetGson.fromJson<T>(this.toValidJson(lenient), object : TypeToken<T>() {}.type)
}

/**
 * String.toValidJson
 * @param lenient 'should remove invalid chars'
 */
fun String.toValidJson(lenient: Boolean = true): String = if (lenient) {
    // In lenient mode, the text makes a UTF-8 URL encode/decode round trip, with NFKC applied to
    // the encoded form.
    Normalizer.normalize(URLEncoder.encode(this, "utf-8"), Normalizer.Form.NFKC)
        .let { s -> URLDecoder.decode(s, "utf-8") }
} else {
    // NFKC folds compatibility characters, for example fullwidth "１" becomes "1".
    Normalizer.normalize(this, Normalizer.Form.NFKC)
}.replace("([\r\n\t])".toRegex(), replacement = "")

/**
 * toValidJson in call form: toValidJson(str, lenient)
 */
@JvmName("toValidJsonOf")
fun toValidJson(str: String, lenient: Boolean = true): String = str.toValidJson(lenient)

/**
 * deep copy through a gson round trip, falling back to the original on failure
 */
inline fun <reified T : Any> T.deepCopy(targetGson: Gson = gson): T {
    // When serialization fails, objJson is "", which Gson parses to null, so the fallback below
    // applies.
    val objJson: String = runCatching { targetGson.toJson(this) }.getOrElse { e ->
        SmApp.logger.warn(e.message.toString())
        ""
    }
    return runCatching {
        targetGson.fromJson<T>(objJson.toValidJson(lenient = true), object : TypeToken<T>() {}.type)
    }.getOrElse { e ->
        SmApp.logger.warn(e.message.toString())
        null
    } ?: this
}
