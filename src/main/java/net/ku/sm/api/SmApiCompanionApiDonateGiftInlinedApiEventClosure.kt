/*
 * Turns an awaited raw DonateGift response into a typed SmApiResult<DonateGiftResp> and tells an
 * optional listener the outcome. After the PromiseD result is awaited, only accepted response
 * types reach gsonCustom parsing of responseContent. Wrong types and thrown failures are logged,
 * written to Master as error logs with the buffered response and stack trace, and returned as
 * ApiTypeError or ApiFailure.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.DonateGiftResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiDonateGiftInlinedApiEventClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<DonateGiftResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<DonateGiftResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<DonateGiftResp> {
        val infoBuf1 = StringBuilder()
        // Held outside the try so the catch can use urlDomain; it stays null if getOrThrow fails.
        var curRes: ApiResponse<String>? = null

        try {
            val res = d.await().getOrThrow()
            curRes = res
            infoBuf1.append(res)

            val type = SMApiType.getEnum(res.type)
            when (type) {
                // SAT1001 and SAT0 continue; every other type is reported to the listener and
                // Master and returned unparsed as ApiTypeError.
                SMApiType.SAT1001, SMApiType.SAT0 -> Unit
                else -> {
                    listener?.apiTypeError(type, res.responseContent)
                    // 錯誤時上回 Master
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$infoBuf1"))

                    return SmApi.SmApiResult.ApiTypeError(type, res.responseContent)
                }
            }

            val donateGiftResp = res.responseContent
                ?.let { raw ->
                    val json = raw.toValidJson(true)
                    // The anonymous subclass captures DonateGiftResp as a full Type so Gson builds
                    // that class from the cleaned JSON.
                    val typeToken = object : TypeToken<DonateGiftResp>() {}
                    gsonCustom.fromJson<DonateGiftResp>(json, typeToken.type)
                }
                ?: throw Exception("Response parse error #2")

            listener?.onSuccess(donateGiftResp)
            return SmApi.SmApiResult.ApiSuccess(donateGiftResp)

        } catch (e: Throwable) {
            SmApp.logger.error(
                "SMApiFailure: ${e.message}, ${curRes?.urlDomain}, " +
                        "${(e as? SmApiDataException)?.url}",
                e
            )

            if (e is Json2KtFormatParseException || e is SmApiDataException) {
                (curRes?.urlDomain ?: (e as? SmApiDataException)?.url)?.let url@{
                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }

            listener?.apiFailure(cmd, e)
            infoBuf1
                .append(LogUtil.getStackTrace(e))
            // 錯誤時上回 Master
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$infoBuf1"))
            return SmApi.SmApiResult.ApiFailure(cmd, e)
        }
    }
}
