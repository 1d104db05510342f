/*
 * Waits for the started GetIP call and reports the result to the optional listener. It also
 * returns the result as an SmApiResult. SAT1001 and SAT0 responses are decoded into GetIPResp.
 * Other response types give ApiTypeError plus a master error log. Any exception gives ApiFailure.
 * A Json2KtFormatParseException or SmApiDataException also short-bans the domain and reruns the
 * speed test.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetIPResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiGetIPInlinedApiEventDefaultClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetIPResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetIPResp> {

    // Awaits the pending request and maps its response to an SmApiResult
    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetIPResp> {
        val responseSb = StringBuilder()
        var error: Throwable
        var response: ApiResponse<*>? = null
        var resultT: GetIPResp?
        try {
            // A failed Result is rethrown here, so the failure branch runs with response null and
            // no urlDomain.
            response = d.await().getOrThrow()
            responseSb.append(response)
            val type = SMApiType.getEnum(response.type)
            when (type) {
                SMApiType.SAT1001, SMApiType.SAT0 -> {
                    resultT = (response.responseContent as String?)?.let {
                        val gson = gsonCustom
                        val jsonValid = it.toValidJson(true)
                        // The anonymous TypeToken subclass gives gson the GetIPResp type at
                        // runtime.
                        val respType = object : TypeToken<GetIPResp>() {}.type
                        gson.fromJson<GetIPResp>(jsonValid, respType)
                    }
                    // The failure path handles a missing body the same way as a null parse result.
                    resultT ?: throw Exception("Response parse error #2")

                    //Success
                    listener?.onSuccess(resultT)
                    return SmApi.SmApiResult.ApiSuccess(resultT)

                }

                else -> {
                    //data type error
                    listener?.apiTypeError(type, response.responseContent as String?)
                    // responseSb holds the whole response here, so the master log gets it
                    // unchanged.
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(responseSb.toString()))
                    return SmApi.SmApiResult.ApiTypeError(type, response.responseContent as String?)
                }
            }

        } catch (e: Throwable) {
            // Also catches a throw from listener.onSuccess, so one call can notify onSuccess and
            // then apiFailure.
            error = e
        }
        //Failure
        SmApp.logger.error(
            "SMApiFailure: ${error.message}, ${response?.urlDomain}, ${(error as? SmApiDataException)?.url}", error
        )
        if (error is Json2KtFormatParseException || error is SmApiDataException) {
            // If there is no response, the exception's url is used. If both are null, the ban and
            // the speed test are skipped.
            val tmpUrlDomain = response?.urlDomain ?: (error as? SmApiDataException)?.url
            tmpUrlDomain?.let {
                SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                SmApi.speedTest()
            }

        }
        listener?.apiFailure(cmd, error)
        // The stack trace is added after any response text, so the log keeps both.
        SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(responseSb.append(LogUtil.getStackTrace(error)).toString()))
        return SmApi.SmApiResult.ApiFailure(cmd, error)

    }
}
