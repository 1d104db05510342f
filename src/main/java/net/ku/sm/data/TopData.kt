/*
 * Builds in-memory caches of sticker, emoji and gift data and bitmaps for the sticker UI.
 * refreshStickerCache parses two preference JSON strings, one for the emoji config and one mapping
 * each prefix to a folder, scans each folder's PNG files into Sticker lists, and then calls
 * StickerHelper.callUpdateSticker. The bitmap loaders run on JobManager.service and fill giftMap
 * and emojiMap, keyed by gift path or sticker code. getSticker reads stickerMap, so it finds
 * nothing until a refresh has filled it.
 */
package net.ku.sm.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.SmApp
import net.ku.sm.activity.view.talk.EmojiConfigData
import net.ku.sm.activity.view.talk.StickerHelper
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.MxIO
import net.ku.sm.util.getLocale
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.util.isSticker
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.value.SMKey
import net.ku.sm.value.SMLocale
import java.io.File

val giftMap = mutableMapOf<String, Bitmap>()
val emojiMap = mutableMapOf<String, Bitmap>()

/**
 * Holds the sorted list of the last non-sticker type processed, because each such type clears and
 * replaces it.
 */
internal val emojiAll = mutableListOf<Sticker>()
/**
 * Keyed by the bracketed prefix, such as "[ab]", which is the form getSticker derives from a
 * message.
 */
internal val stickerMap = mutableMapOf<String, List<Sticker>>()
internal val stickTitleMap = mutableMapOf<String, Uri>()

fun refreshStickerCache() {

    PromiseD.of<Unit> {

        val configJson = SMKey.EmojiConfig.spString

        val config = try {
            gson.fromJson<EmojiConfigData>(configJson.toValidJson(true), object : TypeToken<EmojiConfigData>() {}.type)
        } catch (t: Throwable) {
            SmApp.logger.warn(t.message.toString())
            null
        } ?: return@of

        val filesJson = SMKey.EmojiFiles.spString

        val files = try {
            gson.fromJson<Map<String, String>>(filesJson.toValidJson(true), object : TypeToken<Map<String, String>>() {}.type)
        } catch (t: Throwable) {
            SmApp.logger.warn(t.message.toString())
            null
        } ?: return@of

        val allEmoji = config.allEmojiTypeInfos
        for (e in allEmoji) {

            // 是否有配置檔案
            val emojiFolder = files[e.prefix] ?: continue

            // 檔案夾是否存在
            val emojiFD = File(emojiFolder)
            if (!emojiFD.exists() || !emojiFD.isDirectory) continue

            // 找出資料夾內的 json 設定檔
            val plusEmojiConfigName = emojiFD.listFiles()?.firstOrNull {
                it.extension.equals("json", true)
            }

            // 把 json 設定檔讀成 map
            val plusEmojiName = plusEmojiConfigName?.let { MxIO.readFileBySafe(it) }?.let { d ->
                try {
                    gson.fromJson<Map<String, Map<String, String>>>(d.toValidJson(true), object : TypeToken<Map<String, Map<String, String>>>() {}.type)
                } catch (t: Throwable) {
                    SmApp.logger.warn(t.message.toString())
                    null
                }
            }

            // 依照不同語系找出對應的名稱對照
            val stickerPlusLangSet = plusEmojiName?.get(SMLocale.getEnum(SmApp.appContext.getLocale()).getStickerLangKey())

            val sticker = mutableListOf<Sticker>()
            emojiFD.listFiles()?.forEach { file ->

                val emojiCode = file.nameWithoutExtension

                if (!file.extension.equals("png", true)) return@forEach
                if (!emojiCode.startsWith(e.prefix, true)) return@forEach

                // A title image is kept only as the tab icon for its prefix and is left out of the
                // sticker list.
                if (emojiCode.contains("_title", true)) {
                    stickTitleMap[e.prefix] = file.toUri()
                } else {

                    sticker.add(
                        Sticker(
                            resPath = file.toUri(),
                            code = "[$emojiCode]",
                            text = stickerPlusLangSet?.get(emojiCode) ?: "",
                            apngPath = if (e.isAPNG) "apng/${e.prefix}/icon_sticker_${emojiCode.replace(e.prefix, "${e.prefix}_")}.png" else null
                        )
                    )
                }
            }

            // "[ab12]" sorts by 12. A suffix that does not parse, such as "[ab_x]", sorts by the
            // list size instead, and ties keep their listing order.
            sticker.sortedBy {
                it.code.replace("[", "")
                    .replace("]", "")
                    .replace(e.prefix, "")
                    .run {
                        runCatching {
                            Integer.parseInt(this)
                        }.getOrElse {
                            sticker.size
                        }
                    }

            }.also {

                if (e.isSticker) {
                    stickerMap["[${e.prefix}]"] = it
                } else {
                    emojiAll.clear()
                    emojiAll.addAll(it)
                }
            }
        }

        StickerHelper.callUpdateSticker()
    }
}

fun List<WsData.GiftData>.putGiftMap() {

    JobManager.service.execute {

        forEach { data ->
            val preview = data.preview ?: return@forEach

            // Paths that are already cached are skipped, and failed loads leave no entry, so a
            // later call retries them.
            if (giftMap[preview] != null) return@forEach

            try {
                // submit().get() blocks the executor thread until Glide finishes loading, and it
                // throws on failure.
                giftMap[preview] = Glide.with(SmApp.appContext).asBitmap()
                    .load(ImgHostUrl(preview)).submit().get()!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Unlike the list version, this reloads even a cached path, and the callback runs only after a
 * successful store.
 */
fun putGiftMap(giftPath: String, loadImgSuccess: () -> Unit) {
    JobManager.service.execute {
        runCatching {

            Glide.with(SmApp.appContext).asBitmap()
                .load(ImgHostUrl(giftPath)).submit().get()
        }.onFailure { t ->
            t.printStackTrace()
        }.onSuccess {
            giftMap[giftPath] = it
            loadImgSuccess()
        }
    }
}

fun putEmojiMap(list: List<Sticker>) {

    JobManager.service.execute {

        list.forEach { data ->

            if (emojiMap[data.code] != null) return@forEach

            try {

                // decodeFile can return null, and a null entry counts as missing at the check
                // above, so it is decoded again next time.
                emojiMap[data.code] = BitmapFactory.decodeFile(data.resPath?.path)

            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}

fun putAndGetEmojiMap(data: Sticker): Bitmap? {

    // On a miss, the file is decoded on the caller's thread. A null resPath returns null and
    // stores nothing.
    var map = if (emojiMap[data.code] != null) emojiMap[data.code] else null
    if (map == null) {
        map = data.resPath?.let {
            BitmapFactory.decodeFile(it.path).also { b ->
                emojiMap[data.code] = b
            }
        }
    }
    return map
}

@JvmName("getStickerOf")
fun String.getSticker(): Sticker? = getSticker(this)

fun getSticker(message: String): Sticker? {

    if (!message.isSticker()) return null

    // Stripping digits turns "[ab12]" into "[ab]". If no exact code matches, the first sticker of
    // that set is returned.
    val plus = message.replace(Regex("[0-9]"), "")

    val list = stickerMap[plus] ?: return null

    return list.find { it.code == message } ?: list.firstOrNull()
}
