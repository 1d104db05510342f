/*
 * Awaits an API call that has already been started, then turns its outcome into an SmApiResult and
 * tells the optional listener. Responses of type SAT1001 or SAT0 are parsed into GetFirstInfoResp.
 * Any other type gives ApiTypeError and is written to the master error log. Anything thrown gives
 * ApiFailure. Parse and data errors also short-ban the URL domain and start a speed test.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetFirstInfoResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiGetFirstInfoInlinedApiEventDefaultClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetFirstInfoResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetFirstInfoResp> {

    // Awaits the pending request and maps its response to an SmApiResult
    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetFirstInfoResp> {
        val responseSb = StringBuilder()
        var error: Throwable
        var response: ApiResponse<*>? = null
        var resultT: GetFirstInfoResp?
        try {
            // getOrThrow rethrows a failed Result, so transport errors reach the catch block while
            // response is still null.
            response = d.await().getOrThrow()
            responseSb.append(response)
            val type = SMApiType.getEnum(response.type)
            when (type) {
                SMApiType.SAT1001, SMApiType.SAT0 -> {
                    resultT = (response.responseContent as String?)?.let {
                        val gson = gsonCustom
                        val jsonValid = it.toValidJson(true)
                        // The Type from this helper tells gson which class to build.
                        val respType = SmApiCompanionApiGetFirstInfoInlinedApiEventDefaultClosure1x1().type
                        gson.fromJson<GetFirstInfoResp>(jsonValid, respType)
                    }
                    // A null body and a null result from gson both end here and take the failure
                    // path.
                    resultT ?: throw Exception("Response parse error #2")

                    //Success
                    listener?.onSuccess(resultT)
                    return SmApi.SmApiResult.ApiSuccess(resultT)

                }

                else -> {
                    //data type error
                    listener?.apiTypeError(type, response.responseContent as String?)
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(responseSb.toString()))
                    return SmApi.SmApiResult.ApiTypeError(type, response.responseContent as String?)
                }
            }

        } catch (e: Throwable) {
            // Catches everything thrown in the try, including a throw from listener.onSuccess.
            // error is set only here, because every other path returns early.
            error = e
        }
        //Failure
        SmApp.logger.error(
            "SMApiFailure: ${error.message}, ${response?.urlDomain}, ${(error as? SmApiDataException)?.url}", error
        )
        if (error is Json2KtFormatParseException || error is SmApiDataException) {
            // Uses the response's domain first and the SmApiDataException URL second. If neither
            // exists, nothing is banned and no speed test runs.
            val tmpUrlDomain = response?.urlDomain ?: (error as? SmApiDataException)?.url
            tmpUrlDomain?.let {
                SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                SmApi.speedTest()
            }

        }
        listener?.apiFailure(cmd, error)
        // If await failed, responseSb is still empty, so the log holds only the stack trace.
        SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(responseSb.append(LogUtil.getStackTrace(error)).toString()))
        return SmApi.SmApiResult.ApiFailure(cmd, error)

    }
}
