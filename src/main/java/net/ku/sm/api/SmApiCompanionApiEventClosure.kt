/*
 * Turns the awaited result of an API call into a typed SmApiResult. Types SAT0 and SAT1001 count
 * as success, and their content is parsed by gsonCustom into the Type the caller supplies; any
 * other type becomes ApiTypeError, and anything thrown becomes ApiFailure. The listener, if set,
 * hears each outcome, and the two non-success paths send the gathered log text to the master
 * through smLoginUtil.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock
import java.lang.reflect.Type

class SmApiCompanionApiEventClosure<T : Any>(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<T>?,
    private val cmd: SMApiCMD,
    private val type: Type
) : suspend (CoroutineScope) -> SmApi.SmApiResult<T> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<T> {
        val sb = StringBuilder()
        // Declared outside the try so the catch can read urlDomain; it stays null when awaiting or
        // unwrapping the Result threw.
        var response: ApiResponse<String>? = null
        try {
            response = d.await().getOrThrow()
            sb.append(response)

            val smApiType = SMApiType.getEnum(response.type)
            when (smApiType) {
                SMApiType.SAT1001 ,
                SMApiType.SAT0 -> {
                    // Null content throws a plain Exception, so the catch returns ApiFailure
                    // without banning any host.
                    val data: T = response.responseContent?.let{
                        // The caller's type decides the target type, as T is not known at runtime.
                        gsonCustom.fromJson<T>(it.toValidJson(true), type)
                    } ?: throw Exception("Response parse error #2")
                    // If onSuccess throws, the catch still runs, so the caller gets ApiFailure
                    // after the listener has already seen success.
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
            // The ban takes the response's urlDomain first and falls back to the exception's url;
            // if both are null, nothing is banned.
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
