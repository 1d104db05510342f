/*
 * Turns the awaited raw response of the GetStreamerSecurityCode call into a typed SmApiResult. It
 * also notifies an optional listener. Type codes SAT0 and SAT1001 count as success: the JSON
 * string in responseContent is parsed into GetStreamerSecurityCodeResp. Any other type code is an
 * ApiTypeError, and any thrown error becomes an ApiFailure. Errors other than success are also
 * sent to the master as an error log. JSON-format or data exceptions short-ban the failing domain
 * and start a speed test.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetStreamerSecurityCodeResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiGetStreamerSecurityCodeInlinedApiEventClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetStreamerSecurityCodeResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetStreamerSecurityCodeResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetStreamerSecurityCodeResp> {

        // Collects the response text and, on failure, the stack trace, for the error log sent to
        // the master.
        val errMsg = StringBuilder()
        // Declared outside try so the catch block can still read urlDomain when a later step
        // throws.
        var apiResponse: ApiResponse<*>? = null
        return try {

            // getOrThrow rethrows a failed Result, so request failures also land in the catch
            // below.
            apiResponse = promise.await().getOrThrow() as ApiResponse<*>
            errMsg.append(apiResponse.toString())

            val type = SMApiType.getEnum(apiResponse.type)
            when (type) {
                SMApiType.SAT1001,
                    SMApiType.SAT0 -> {

                    // Null content throws a plain Exception, which is reported as ApiFailure but
                    // does not trigger a short ban.
                    val dataContent = apiResponse.responseContent as String?
                    val data = dataContent?.let {

                        gsonCustom.fromJson<GetStreamerSecurityCodeResp>(
                            it.toValidJson(true),
                            SmApiCompanionApiGetStreamerSecurityCodeInlinedApiEventClosure1x1().type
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

            // The second url term is null unless the error is an SmApiDataException.
            SmApp.logger.error("SMApiFailure: ${tr.message}, ${apiResponse?.urlDomain}, ${(tr as? SmApiDataException)?.url}", tr)
            if (tr is Json2KtFormatParseException || tr is SmApiDataException) {

                // Prefers the response's domain and falls back to the exception's url; when both
                // are null, no ban or speed test happens.
                val domain = (apiResponse?.urlDomain ?: (tr as? SmApiDataException)?.url)
                domain?.let {

                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }

            // errMsg holds the response text only if the await succeeded, followed by the stack
            // trace.
            listener?.apiFailure(cmd, tr)
            errMsg.append(LogUtil.getStackTrace(tr))
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(errMsg.toString()))
            SmApi.SmApiResult.ApiFailure(cmd, tr)
        }
    }
}
