/*
 * Resolves the awaited radar setting response into ApiSuccess, ApiTypeError or ApiFailure, passing
 * the same outcome to the listener when one is set. Success-type bodies are cleaned by toValidJson
 * and parsed with the SmApiGetRadarSettingTypeToken type. Text in m is the response followed, on
 * failure, by the stack trace, and is written to the master error log for type errors and
 * failures. Only JSON format or data exceptions trigger the short domain ban and a new speed test.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetRadarSettingResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiGetRadarSettingInlinedApiEventDefaultClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetRadarSettingResp>?,
    private val apiCmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetRadarSettingResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetRadarSettingResp> {
        val m = StringBuilder()
        var response: ApiResponse<*>? = null

        try {
            // A failed Result is rethrown here and reaches the catch with no response recorded.
            val r = promise.await().getOrThrow()
            // Assigned first so the catch knows which domain served the bad data.
            response = r
            m.append(r)

            when(SMApiType.getEnum(r.type)) {
                // Null content or a null Gson result leads to the parse error #2 exception below.
                SMApiType.SAT1001, SMApiType.SAT0 -> (r.responseContent as String?)?.let { responseContent ->
                    gsonCustom.fromJson<GetRadarSettingResp>(toValidJson(responseContent, true), SmApiGetRadarSettingTypeToken().type)
                }
                else -> {
                    listener?.apiTypeError(SMApiType.getEnum(r.type), r.responseContent as String?)
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(m.toString()))
                    // This return leaves the try, so no ban, speed test or stack trace follows.
                    return SmApi.SmApiResult.ApiTypeError(SMApiType.getEnum(r.type), r.responseContent as String?)
                }
            }?.let { d ->
                listener?.onSuccess(d)
                // If onSuccess throws, the catch converts that into ApiFailure.
                return SmApi.SmApiResult.ApiSuccess(d)
            } ?: throw Exception("Response parse error #2")

        } catch (e: Throwable) {
            SmApp.logger.error("SMApiFailure: ${e.message}, ${response?.urlDomain}, ${(e as? SmApiDataException)?.url}", e)

            // 解析失敗或資料異常時，暫時封鎖該網域並重新測速
            if (e is Json2KtFormatParseException || e is SmApiDataException) {
                (response?.urlDomain ?: (e as? SmApiDataException)?.url)?.let {
                    // Uses response urlDomain first, else the SmApiDataException url; with
                    // neither, this block is skipped.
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
