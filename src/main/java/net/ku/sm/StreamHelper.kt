/*
 * Builds stream playback URLs and fetches streamer security codes, turning the asynchronous SmApi
 * callback into a blocking call. liveUrl fills the token, expire-time and streamId placeholders,
 * optionally with a CodeType2 from streamerSecurityCode2, while streamerSecurityCode maps each CDN
 * domain to the code returned for it. Both fetch functions hold a local ReentrantLock while
 * issuing the request and wait on its Condition until one of the three listener methods signals.
 * The calling thread therefore stays blocked until a response or a failure arrives.
 */
package net.ku.sm

import android.net.Uri

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import net.ku.sm.api.SmApi
import net.ku.sm.api.req.GetStreamerSecurityCodeReq
import net.ku.sm.api.resp.GetStreamerSecurityCodeResp
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType

import okhttp3.internal.toImmutableMap

import org.slf4j.Logger
import org.slf4j.LoggerFactory

val shLogger: Logger = LoggerFactory.getLogger("StreamHelper")

/**
 * Returns the lowercase hex MD5 of the UTF-8 bytes, padded to 32 characters. BigInteger drops
 * leading zero bytes, so %32s pads with spaces and those spaces become '0'; a digest starting 0x0f
 * therefore still yields a string starting "0f". Any thrown error is logged and an empty string is
 * returned.
 */
fun String.md5(): String = try {
    val md = MessageDigest.getInstance("MD5")
    md.update(toByteArray(StandardCharsets.UTF_8))
    val digest: ByteArray = md.digest()
    BigInteger(1, digest).toString(16).run {
        String.format("%32s", this).replace(' ', '0')
    }
} catch (t: Throwable) {
    SmApp.logger.warn(t.message.toString(), t)
    ""
}

fun liveUrl(url: String, chVal: String, codeType2: GetStreamerSecurityCodeResp.CodeType2?): String =
    (codeType2?.let {
        // The token placeholder is replaced before expire-time. When codeType2 is null, both
        // placeholders stay untouched and only {streamId} is filled with chVal.
        val e = "{expire-time}" to codeType2.expireTime
        val k = "{token}" to codeType2.token
        url.replace(k.first, k.second).replace(e.first, e.second)
    } ?: url).replace("{streamId}", chVal)

fun tsUrl(url: String, chVal: String, key: String): String {
    val cdnUri = Uri.parse(url)
    return "${cdnUri.scheme}://${cdnUri.authority}${cdnUri.path?.replace("channel", chVal.replace("_ra01",""))}$key"
}


fun streamerSecurityCode(chVal: String, cdnList: List<WsData.Domain>): Map<String, String> {

    val lock = ReentrantLock()
    val condition: Condition = lock.newCondition()
    val map = mutableMapOf<String, String>()

    // Joins the CDN hosts with '÷', so [a, b] becomes "a÷b"; an empty list gives an empty string.
    val cdnString = StringBuilder().apply {
        cdnList.forEachIndexed { index, domain ->
            if (index != 0) append("÷")
            append(domain.cdn)
        }
    }.toString()

    // Written by the success callback and read only after await returns.
    var tokens: List<String>? = null

    // Blocks until the API callback signals
    lock.withLock {

        SmApi.apiGetStreamerSecurityCode(
                GetStreamerSecurityCodeReq(
                        channelNo = chVal.replace("_ra01",""),
                        headerRequestCdn = cdnString),
                object : SmApi.SmApiListener<GetStreamerSecurityCodeResp> {
                    override fun onSuccess(resp: GetStreamerSecurityCodeResp) {
                        tokens = resp.decompressCodeType1()
                        lock.withLock {
                            condition.signal()
                        }
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        lock.withLock {
                            condition.signal()
                        }
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        lock.withLock {
                            condition.signal()
                        }
                    }
                })

        condition.await()
    }

    // Codes are paired with domains by position, so a count mismatch or a null result from either
    // error callback yields an empty map. For example, two domains and two codes give {cdn0:
    // code0, cdn1: code1}.
    tokens?.run {
        if (size != cdnList.size)
            return map
        cdnList.forEachIndexed { index, domain ->
            map[domain.cdn] = get(index)
        }
        return map.toImmutableMap()
    }
    return map
}

/**
 * Sends the request with a null body and returns the decompressed CodeType2, or null when either
 * error callback fires.
 */
fun streamerSecurityCode2(): GetStreamerSecurityCodeResp.CodeType2? {

    val lock = ReentrantLock()
    val condition: Condition = lock.newCondition()
    var codeType2: GetStreamerSecurityCodeResp.CodeType2? = null

    // Blocks until the API callback signals
    lock.withLock {

        SmApi.apiGetStreamerSecurityCode(
                null,
                object : SmApi.SmApiListener<GetStreamerSecurityCodeResp> {
                    override fun onSuccess(resp: GetStreamerSecurityCodeResp) {
                        codeType2 = resp.decompressCodeType2()
                        lock.withLock {
                            condition.signal()
                        }
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        lock.withLock {
                            condition.signal()
                        }
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        lock.withLock {
                            condition.signal()
                        }
                    }
                })

        condition.await()
    }

    return codeType2
}
