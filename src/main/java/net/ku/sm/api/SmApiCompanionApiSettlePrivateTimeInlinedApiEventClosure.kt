/*
 * Awaits the raw response of a settle-private-time call and maps it to an SmApiResult carrying
 * ApiResp. A success type is parsed, any other type becomes ApiTypeError, and thrown errors become
 * ApiFailure. Type errors and failures are also sent to the master handler as error logs.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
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

class SmApiCompanionApiSettlePrivateTimeInlinedApiEventClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<ApiResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<ApiResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<ApiResp> {
        // Filled only once a response arrives, so error logs for a failed promise carry just the
        // stack trace.
        val detail = StringBuilder()
        var resultFromAny: Throwable? = null
        var response: ApiResponse<String>? = null

        try {
            // A failed Result is rethrown here and lands in the catch with response left null.
            response = promise.await().getOrThrow()
            detail.append(response)
            when(val type = SMApiType.getEnum(response.type)) {
                SMApiType.SAT2001, SMApiType.SAT2003 -> {
                    val resp: ApiResp =
                        response.responseContent?.let {
                            // An anonymous TypeToken subclass supplies the ApiResp type that Gson
                            // reads the valid JSON into.
                            gsonCustom.fromJson<ApiResp>(
                                it.toValidJson(true),
                                object : TypeToken<ApiResp>() {}.type
                            )
                        }
                            ?: throw Exception("Response parse error #2")
                    // The listener is told first; the same parsed object is then wrapped in
                    // ApiSuccess.
                    listener?.onSuccess(resp)
                    return SmApi.SmApiResult.ApiSuccess(resp)
                }

                else -> {
                    listener?.apiTypeError(type, response.responseContent)
                    // This log holds only the response text, with no stack trace, because nothing
                    // was thrown.
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$detail"))
                    return SmApi.SmApiResult.ApiTypeError(type, response.responseContent)
                }
            }
        } catch (e: Throwable) {
            resultFromAny = e
        }

        // Only the catch reaches this point, so the value cannot be null here.
        resultFromAny!!
        SmApp.logger.error(
            "SMApiFailure: ${resultFromAny.message}, ${response?.urlDomain}, ${(resultFromAny as? SmApiDataException)?.url}",
            resultFromAny
        )

        // Temporarily block the failing api url and re-run the speed test
        if (resultFromAny is Json2KtFormatParseException || resultFromAny is SmApiDataException) {
            (response?.urlDomain ?: (resultFromAny as? SmApiDataException)?.url)?.also { url ->
                SMShortBlock.ApiUrlShortBan.updateShortBlock(url)
                // Runs once per failure that yields a url, right after that url is marked in the
                // short block list.
                SmApi.speedTest()
            }
        }

        listener?.apiFailure(cmd, resultFromAny)
        // The log joins the response text, if any, to the stack trace of the caught error.
        SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("$detail${LogUtil.getStackTrace(resultFromAny)}"))
        return SmApi.SmApiResult.ApiFailure(cmd, resultFromAny)
    }
}
