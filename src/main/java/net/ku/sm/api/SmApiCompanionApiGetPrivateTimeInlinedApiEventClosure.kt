/*
 * Awaits a deferred raw GetPrivateTime response, decodes its body into GetPrivateTimeResp for the
 * two accepted response types, and reports the outcome both to an optional listener and as the
 * returned result. Type mismatches and thrown errors also send the collected log text to the
 * master through smLoginUtil, when it exists. Parse and data errors also short-ban the failing
 * domain and trigger a speed test.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetPrivateTimeResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

// Waits for the response and turns it into a result, reporting type errors and failures
class SmApiCompanionApiGetPrivateTimeInlinedApiEventClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetPrivateTimeResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetPrivateTimeResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetPrivateTimeResp> {

        val logBuilder = StringBuilder()
        // Declared outside the try so the catch block can still read the domain of a response that
        // arrived and then failed; stays null when the await itself threw.
        var initResp: ApiResponse<String>? = null

        try {
            // getOrThrow rethrows a failed Result, so request errors land in the catch block
            // below.
            val resp: ApiResponse<String> = d.await().getOrThrow()
            initResp = resp
            logBuilder.append(resp)

            val type = SMApiType.getEnum(resp.type)
            // Only SAT1001 and SAT0 are decoded; every other type takes the type-error branch
            // without parsing the body.
            when (type) {
                SMApiType.SAT1001, SMApiType.SAT0 -> {
                    // 若沒有 body 或是 body 空字串 則丟出錯誤
                    val content = resp.responseContent ?: throw Exception("Response parse error #2")

                    // success or special 再正常處理
                    val data: GetPrivateTimeResp = gsonCustom.fromJson(
                        content.toValidJson(true),
                        SmApiCompanionApiGetPrivateTimeInlinedApiEventClosure1x1().type
                    ) ?: throw Exception("Response parse error #2")

                    listener?.onSuccess(data)
                    return SmApi.SmApiResult.ApiSuccess(data)
                }

                else -> {
                    listener?.apiTypeError(type, resp.responseContent)
                    SmApp.instance.smLoginUtil?.onEvent2Master(
                        SmMasterEvent.SmWriteErrorLog2M(logBuilder.toString())
                    )
                    return SmApi.SmApiResult.ApiTypeError(
                        type, resp.responseContent
                    )
                }
            }
        } catch (throwable: Throwable) {
            SmApp.logger.error(
                "SMApiFailure: " + throwable.message + ", " + initResp?.urlDomain + ", " + (throwable as? SmApiDataException)?.url,
                throwable
            )

            // Only format-parse and data exceptions count against the server; other failures are
            // only logged and reported.
            if (throwable is Json2KtFormatParseException || throwable is SmApiDataException) {
                // The response's domain wins and the exception's url is the fallback; if neither
                // is known, no ban or speed test happens.
                val errorApiUrl = initResp?.urlDomain ?: (throwable as? SmApiDataException)?.url
                errorApiUrl?.let {
                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }

            listener?.apiFailure(cmd, throwable)

            SmApp.instance.smLoginUtil?.onEvent2Master(
                SmMasterEvent.SmWriteErrorLog2M(
                    logBuilder.append(LogUtil.getStackTrace(throwable)).toString()
                )
            )
            return SmApi.SmApiResult.ApiFailure(cmd, throwable)
        }
    }
}
