/*
 * Builds the regular expressions that recognise emoji and sticker tokens in text from the emoji
 * config stored under SMKey.EmojiConfig, with built-in patterns as a fallback. Each getter returns
 * its cached pattern if there is one, and otherwise calls its update function. That function
 * parses the config, splits the keyboard prefixes into an emoji group and a sticker group, and
 * caches the pattern it builds.
 */
package net.ku.sm.util

import com.google.gson.reflect.TypeToken
import java.util.regex.Pattern
import net.ku.sm.SmApp
import net.ku.sm.activity.view.talk.EmojiConfigData
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.value.SMKey

/**
 * An update that fails or finds no prefixes leaves these values unchanged, so an earlier pattern
 * stays in use.
 */
private var emojiRegexTemp: String? = null
private var stickerRegexTemp: String? = null

private const val defaultEmojiRegexStr = "\\[face([0-9]{2})]"

private const val defaultStickerRegexStr =
    "(\\[(sc|scx|bb|bbx|bk|mix|dog|dogx|man|manx|newyear|xmas|lovingcat|lovingrabbit|halloween|water|mashroom|chicken|greycat|mouse)([0-9]{2})+\\])"

/**
 * While nothing is cached, every call parses the config again, and the default pattern is returned
 * without being cached.
 */
private fun getStickerRegexStr(): String{
    return stickerRegexTemp.takeIf { !it.isNullOrEmpty() }
        ?:kotlin.run {
            updateStickerRegexStr().takeIf { !it.isNullOrEmpty() } ?: defaultStickerRegexStr
        }
}

fun getEmojiRegexStr(): String{
    return emojiRegexTemp.takeIf { !it.isNullOrEmpty() }
        ?:kotlin.run {
            updateEmojiRegexStr().takeIf { !it.isNullOrEmpty() } ?: defaultEmojiRegexStr
        }
}

fun updateEmojiRegexStr(): String?{
    val prefixRegex = runCatching {
        gson.fromJson<EmojiConfigData>(SMKey.EmojiConfig.spString.toValidJson(true), object : TypeToken<EmojiConfigData>(){}.type)
    }.getOrElse {
        SmApp.logger.warn("${it.message}")
        null
    }?: return null
    // This is the union of both keyboard prefix lists, kept in insertion order without duplicates.
    // Prefixes flagged as stickers are removed, and prefixes missing from allEmojiTypeInfos stay
    // in.
    val prefixSet = linkedSetOf<String>().apply {
        addAll(prefixRegex.liveRoomKeyboardEmojiTypes)
        addAll(prefixRegex.sportRoomKeyboardEmojiTypes)
        prefixRegex.allEmojiTypeInfos.forEach { emojiData->
            if (emojiData.isSticker) remove(emojiData.prefix)
        }
    }
    if (prefixSet.isEmpty()) return null
    var regex = "\\[("

    prefixSet.forEach {
        regex += "$it|"
    }

    // Drops the trailing "|". An empty set has already returned null above, so callers keep
    // their fallback.
    regex = regex.dropLast(1)

    regex += ")([0-9]{2})]"
    emojiRegexTemp = regex
    return regex
}

fun updateStickerRegexStr(): String?{
    val prefixRegex = runCatching {
        gson.fromJson<EmojiConfigData>(
            SMKey.EmojiConfig.spString.toValidJson(true),
            object : TypeToken<EmojiConfigData>(){}.type)
    }.getOrElse {
        SmApp.logger.warn("${it.message}")
        null
    } ?: return null

    // This starts from the same union as the emoji set but removes the non-sticker prefixes, so a
    // prefix listed in allEmojiTypeInfos ends up in only one of the two patterns.
    val prefixSet = linkedSetOf<String>().apply {
        addAll(prefixRegex.liveRoomKeyboardEmojiTypes)
        addAll(prefixRegex.sportRoomKeyboardEmojiTypes)
        prefixRegex.allEmojiTypeInfos.forEach {emojiData->
            if (!emojiData.isSticker) remove(emojiData.prefix)
        }
    }
    if (prefixSet.isEmpty()) return null
    var regex = "(\\[("
    prefixSet.forEach {
        regex += "$it|"
    }
    regex = regex.dropLast(1)
    // The + repeats the two-digit group, so with prefix sc both [sc01] and [sc0102] match.
    regex += ")([0-9]{2})+\\])"
    stickerRegexTemp = regex
    return regex
}

/**
 * A pattern that fails to compile gives false instead of throwing, and matches() requires the
 * whole input to be a single token.
 */
fun getMatches(regex: String, input: String): Boolean {
    return runCatching{ Pattern.compile(regex).matcher(input).matches() }.getOrElse { return false }
}

fun String.isSticker(): Boolean {
    return getMatches(getStickerRegexStr(), this)
}
