/*
 * Applies NFKC normalization, then strips carriage returns and line feeds, plus lowercase %0d/%0a
 * in messages or tabs in JSON.
 */
package net.ku.ku.module.common.fortify

import java.text.Normalizer

object Fortify {
    fun validMsg(msg: String): String {
        val encodeMsg = Normalizer.normalize(msg, Normalizer.Form.NFKC)
        val regex = Regex("(\r|\n|%0d|%0a)")
        return encodeMsg.replace(regex, "")
    }

    fun validJson(json: String): String {
        val encodeJson = Normalizer.normalize(json, Normalizer.Form.NFKC)
        val regex = Regex("(\r|\n|\t)")
        return encodeJson.replace(regex, "")
    }
}
