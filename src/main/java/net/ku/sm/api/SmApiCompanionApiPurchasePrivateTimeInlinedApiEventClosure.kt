/*
 * Turns the awaited raw response of a purchase-private-time call into a typed SmApiResult. It
 * parses the body into PurchasePrivateTimeResp on a success type and otherwise reports a type
 * error or a failure. When a listener is present, it hears each outcome before the result is
 * returned.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.PurchasePrivateTimeResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiPurchasePrivateTimeInlinedApiEventClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<PurchasePrivateTimeResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<PurchasePrivateTimeResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<PurchasePrivateTimeResp> {
        // Holds the response text for the error logs below; it stays empty when the promise itself
        // failed.
        val detail = StringBuilder()
        var resultFromAny: Throwable? = null
        var response: ApiResponse<String>? = null

        try {
            // getOrThrow rethrows a failed Result, so that failure reaches the catch block with
            // response still null.
            response = promise.await().getOrThrow()
            detail.append(response)
            when(val type = SMApiType.getEnum(response.type)) {
                // Only these two types are parsed; any other type returns ApiTypeError without
                // throwing.
                SMApiType.SAT2001, SMApiType.SAT2003 -> {
                    // A missing body throws the plain parse-error Exception, which takes the
                    // failure path but blocks no url, since it is neither of the two exception
                    // types checked below.
                    val resp: PurchasePrivateTimeResp =
                        response.responseContent?.let {
                            gsonCustom.fromJson<PurchasePrivateTimeResp>(
                                it.toValidJson(true),
                                SmApiCompanionApiPurchasePrivateTimeInlinedApiEventClosure1x1().type
                            )
                        }
                        ?: throw Exception("Response parse error #2")
                    listener?.onSuccess(resp)
                    return SmApi.SmApiResult.ApiSuccess(resp)
                }

                else -> {
                    listener?.apiTypeError(type, response.responseContent)
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$detail"))
                    return SmApi.SmApiResult.ApiTypeError(type, response.responseContent)
                }
            }
        } catch (e: Throwable) {
            resultFromAny = e
        }

        // Every path through the try returns, so reaching here means the catch ran and this value
        // is set.
        resultFromAny!!
        SmApp.logger.error("SMApiFailure: ${resultFromAny.message}, ${response?.urlDomain}, ${(resultFromAny as? SmApiDataException)?.url}", resultFromAny)

        // Temporarily block the failing api url and re-run the speed test
        if(resultFromAny is Json2KtFormatParseException || resultFromAny is SmApiDataException) {
            (response?.urlDomain ?: (resultFromAny as? SmApiDataException)?.url)?.also { url ->
                SMShortBlock.ApiUrlShortBan.updateShortBlock(url)
                // The url comes from the response when one arrived, else from the
                // SmApiDataException; with neither, nothing is blocked and no speed test runs.
                SmApi.speedTest()
            }
        }

        listener?.apiFailure(cmd, resultFromAny)
        SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$detail${LogUtil.getStackTrace(resultFromAny)}"))
        return SmApi.SmApiResult.ApiFailure(cmd, resultFromAny)
    }
}
