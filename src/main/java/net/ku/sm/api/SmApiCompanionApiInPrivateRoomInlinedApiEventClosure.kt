/*
 * Awaits the raw InPrivateRoom response and classifies it by type code into a SmApiResult. It
 * notifies an optional listener. On SAT0 or SAT1001, the responseContent string is itself parsed
 * as a nested ApiResponse<String> envelope, and that inner envelope is the success data. Other
 * type codes yield ApiTypeError. Thrown errors yield ApiFailure, and each non-success result also
 * writes an error log to the master. Format or data exceptions short-ban the domain and start a
 * speed test.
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

class SmApiCompanionApiInPrivateRoomInlinedApiEventClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<ApiResponse<String>>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<ApiResponse<String>> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<ApiResponse<String>> {

        val errMsg = StringBuilder()
        // Kept outside try so the catch block can report the domain of a response that arrived but
        // failed to parse.
        var apiResponse: ApiResponse<*>? = null
        return try {

            // A failed Result is rethrown here and handled as ApiFailure.
            apiResponse = promise.await().getOrThrow() as ApiResponse<*>

            errMsg.append(apiResponse.toString())
            
            val type = SMApiType.getEnum(apiResponse.type)
            when (type) {
                SMApiType.SAT1001,
                SMApiType.SAT0 -> {

                    // A missing content string throws a plain Exception, which becomes ApiFailure
                    // without a short ban.
                    val dataContent = apiResponse.responseContent as String?
                    val data= dataContent?.let {

                        // The target type is the inner ApiResponse<String>, not a dedicated
                        // response class.
                        gsonCustom.fromJson<ApiResponse<String>>(
                            it.toValidJson(true),
                            InPrivateRoomTypeToken().type
                        )
                    } ?: throw Exception("Response parse error #2")

                    listener?.onSuccess(data)
                    SmApi.SmApiResult.ApiSuccess(data)
                }
                
                else -> {

                    listener?.apiTypeError(type, apiResponse.responseContent as String?)

                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(errMsg.toString()))
                    SmApi.SmApiResult.ApiTypeError(type, apiResponse.responseContent as String?)
                }

            }
        } catch (tr: Throwable) {

            SmApp.logger.error("SMApiFailure: ${tr.message}, ${apiResponse?.urlDomain}, ${(tr as? SmApiDataException)?.url}", tr)
            if (tr is Json2KtFormatParseException || tr is SmApiDataException) {

                // Uses the response domain first, then the exception url; with neither, no ban
                // happens.
                val domain = (apiResponse?.urlDomain ?: (tr as? SmApiDataException)?.url)
                domain?.let {

                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }

            listener?.apiFailure(cmd, tr)
            // The stack trace is appended after any response text already in errMsg.
            errMsg.append(LogUtil.getStackTrace(tr))
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(errMsg.toString()))
            SmApi.SmApiResult.ApiFailure(cmd, tr)
        }
    }
}
