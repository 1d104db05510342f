/*
 * Holds a code type and an encoded string, and can turn that string into typed data in two shapes.
 * Both decode methods run the same steps: Base64 decoding, MxIO.decompress, toValidJson, then Gson
 * parsing into either a string list or CodeType2. Neither throws; each returns null on failure.
 */
package net.ku.sm.api.resp

import android.util.Base64

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import net.ku.sm.SmApp
import net.ku.sm.util.MxIO
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

data class GetStreamerSecurityCodeResp(
    @SerializedName("CodeType")
    val codeType: Int,
    @SerializedName("CodeData")
    val codeData: String
) : ApiResp() {

    // Base64-decodes and decompresses codeData, then parses it as JSON; null on any failure.
    fun decompressCodeType1(): List<String>? {
        return try {
            val base64Decoded = Base64.decode(codeData, Base64.DEFAULT)
            val decompressed = MxIO.decompress(base64Decoded)
            // Parse failures are caught here and logged as warnings, while decode or decompress
            // failures reach the outer catch and return null without logging.
            try {
                gson.fromJson<List<String>>(
                    toValidJson(decompressed, true),
                    object : TypeToken<List<String>>() {}.type
                )
            } catch (e: Throwable) {
                SmApp.logger.warn(e.message.toString())
                null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Uses the same steps as decompressCodeType1 but parses into one CodeType2 object.
     */
    fun decompressCodeType2(): CodeType2? {
        return try {
            val base64Decoded = Base64.decode(codeData, Base64.DEFAULT)
            val decompressed = MxIO.decompress(base64Decoded)
            try {
                gson.fromJson<CodeType2>(
                    toValidJson(decompressed, true),
                    object : TypeToken<CodeType2>() {}.type
                )
            } catch (e: Throwable) {
                SmApp.logger.warn(e.message.toString())
                null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The JSON keys here are camelCase, unlike the outer response's keys.
     */
    data class CodeType2(
        @SerializedName("token")
        val token: String,
        @SerializedName("expireTime")
        val expireTime: String
    )
}
