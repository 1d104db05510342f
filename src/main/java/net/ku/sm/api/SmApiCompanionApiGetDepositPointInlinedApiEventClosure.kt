/*
 * Awaits a GetDepositPoint call and turns it into a typed SmApiResult. Types SAT0 and SAT1001 are
 * parsed into GetDepositPointResp and returned as ApiSuccess. Any other type becomes ApiTypeError,
 * and anything thrown becomes ApiFailure. The listener, if set, hears each outcome, and the two
 * non-success paths send the gathered log text to the master.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetDepositPointResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiGetDepositPointInlinedApiEventClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetDepositPointResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetDepositPointResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetDepositPointResp> {
        val sb = StringBuilder()
        var response: ApiResponse<String>? = null
        try {
            // A failed Result rethrows here, before response is set, so the catch sees a null
            // response and logs no response text.
            response = d.await().getOrThrow()
            sb.append(response)

            val smApiType = SMApiType.getEnum(response.type)
            when (smApiType) {
                SMApiType.SAT1001 ,
                SMApiType.SAT0 -> {
                    val data: GetDepositPointResp = response.responseContent?.let{
                        // The anonymous TypeToken subclass keeps GetDepositPointResp as the
                        // runtime target type for Gson.
                        gsonCustom.fromJson<GetDepositPointResp>(it.toValidJson(true), object : TypeToken<GetDepositPointResp>() {}.type)
                    } ?: throw Exception("Response parse error #2")
                    // A throw from onSuccess is caught below and reported as ApiFailure, even
                    // though success was already delivered.
                    listener?.onSuccess(data)
                    return SmApi.SmApiResult.ApiSuccess(data)
                }
                else -> {
                    listener?.apiTypeError(smApiType, response.responseContent)
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(sb.toString()))
                    return SmApi.SmApiResult.ApiTypeError(smApiType, response.responseContent)
                }
            }
        }catch (e: Throwable){
            SmApp.logger.error("SMApiFailure: ${e.message}, ${response?.urlDomain}, ${(e as? SmApiDataException)?.url}", e)
            // Only parse and data errors ban a host; the response's urlDomain is used before the
            // exception's url, and a null for both skips the ban and the speed test.
            if(e is Json2KtFormatParseException || e is SmApiDataException) {
                // Temporarily block the failing host and re-run the host speed test
                (response?.urlDomain?:(e as? SmApiDataException)?.url)?.let {
                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }
            listener?.apiFailure(cmd, e)
            sb.append(LogUtil.getStackTrace(e))
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(sb.toString()))

            return SmApi.SmApiResult.ApiFailure(cmd, e)
        }
    }
}
