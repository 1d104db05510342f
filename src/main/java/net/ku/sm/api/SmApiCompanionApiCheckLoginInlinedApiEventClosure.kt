/*
 * Turns an awaited raw CheckLogin response into a typed SmApiResult<ApiResp> and tells an optional
 * listener the outcome. The awaited PromiseD result is checked for its response type, then
 * responseContent is parsed with gsonCustom. A rejected type, a parse problem or a failed request
 * is logged, sent to Master as an error log, and returned as ApiTypeError or ApiFailure.
 */
package net.ku.sm.api

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiCheckLoginInlinedApiEventClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<ApiResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<ApiResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<ApiResp> {
        val infoBuf1 = StringBuilder()
        // Declared outside the try so the catch block can read urlDomain; it stays null when the
        // awaited result itself failed.
        var curRes: ApiResponse<String>? = null

        try {
            val res = d.await().getOrThrow()
            curRes = res
            infoBuf1.append(res)

            val type = SMApiType.getEnum(res.type)
            when (type) {
                // Only SAT1001 and SAT0 go on to parsing; any other type returns ApiTypeError, and
                // the Master log then holds only the response text.
                SMApiType.SAT1001, SMApiType.SAT0 -> Unit
                else -> {
                    listener?.apiTypeError(type, res.responseContent)
                    // 錯誤時上回 Master
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$infoBuf1"))

                    return SmApi.SmApiResult.ApiTypeError(type, res.responseContent)
                }
            }

            // A null responseContent throws a plain Exception, so the catch reports ApiFailure but
            // skips the short ban, which reacts only to Json2KtFormatParseException or
            // SmApiDataException.
            val apiResp = res.responseContent
                ?.let { raw ->
                    val json = raw.toValidJson(true)
                    val typeToken = SmApiCompanionApiCheckLoginInlinedApiEventClosure1x1()
                    gsonCustom.fromJson<ApiResp>(json, typeToken.type)
                }
                ?: throw Exception("Response parse error #2")

            listener?.onSuccess(apiResp)
            return SmApi.SmApiResult.ApiSuccess(apiResp)

        } catch (e: Throwable) {
            // Rethrown so coroutine cancellation propagates instead of being reported as an API
            // failure.
            if (e is CancellationException) throw e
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
