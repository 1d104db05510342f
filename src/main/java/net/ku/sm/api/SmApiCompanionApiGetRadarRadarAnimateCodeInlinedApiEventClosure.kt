/*
 * Awaits the raw radar animate code response and turns it into a typed SmApiResult, informing the
 * optional listener at each outcome. SAT1001 and SAT0 responses are parsed from JSON, any other
 * type becomes ApiTypeError, and anything thrown becomes ApiFailure. The builder m gathers the
 * response text and, on failure, the stack trace for the error log sent to the master. Parse and
 * data errors also ban the domain briefly and rerun the speed test.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetRadarRadarAnimateCodeResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiGetRadarRadarAnimateCodeInlinedApiEventClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetRadarRadarAnimateCodeResp>?,
    private val apiCmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetRadarRadarAnimateCodeResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetRadarRadarAnimateCodeResp> {
        val m = StringBuilder()
        var response: ApiResponse<*>? = null

        try {
            // getOrThrow rethrows a failed Result into the catch while response is still null.
            val r = promise.await().getOrThrow()
            // Stored before parsing so the catch can log and ban this urlDomain.
            response = r
            m.append(r)

            when(SMApiType.getEnum(r.type)) {
                // A null responseContent or a null parse result falls through to the parse error
                // #2 exception, which ends as ApiFailure without a ban.
                SMApiType.SAT1001, SMApiType.SAT0 -> (r.responseContent as String?)?.let { responseContent ->
                    gsonCustom.fromJson<GetRadarRadarAnimateCodeResp>(toValidJson(responseContent, true), SmApiCompanionApiGetRadarRadarAnimateCodeInlinedApiEventClosure1x1().type)
                }
                else -> {
                    listener?.apiTypeError(SMApiType.getEnum(r.type), r.responseContent as String?)
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(m.toString()))
                    // Returns directly, so the catch is skipped and the log holds only the
                    // response text.
                    return SmApi.SmApiResult.ApiTypeError(SMApiType.getEnum(r.type), r.responseContent as String?)
                }
            }?.let { d ->
                listener?.onSuccess(d)
                // An exception from onSuccess is also caught below and becomes ApiFailure.
                return SmApi.SmApiResult.ApiSuccess(d)
            } ?: throw Exception("Response parse error #2")

        } catch (e: Throwable) {
            SmApp.logger.error("SMApiFailure: ${e.message}, ${response?.urlDomain}, ${(e as? SmApiDataException)?.url}", e)

            // 解析失敗或資料異常時，暫時封鎖該網域並重新測速
            if (e is Json2KtFormatParseException || e is SmApiDataException) {
                (response?.urlDomain ?: (e as? SmApiDataException)?.url)?.let {
                    // The response domain is preferred over the exception url; if both are null,
                    // nothing is banned.
                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }

            listener?.apiFailure(apiCmd, e)
            m.append(LogUtil.getStackTrace(e))
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(m.toString()))
            return SmApi.SmApiResult.ApiFailure(apiCmd, e)
        }
    }
}
