/*
 * Awaits a deferred raw GetRSInfo response and, for accepted types, decodes the body into
 * GetRSInfoResp using an inline anonymous TypeToken. Each outcome is both passed to the optional
 * listener and returned as an SmApiResult. Non-success types and thrown errors send log text to
 * the master via smLoginUtil when present, and parse or data failures short-ban the responsible
 * domain and run a speed test.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetRSInfoResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

// Waits for the response and turns it into a result, reporting type errors and failures
class SmApiCompanionApiGetRSInfoInlinedApiEventClosure(
    private val d: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<GetRSInfoResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<GetRSInfoResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<GetRSInfoResp> {

        val logBuilder = StringBuilder()
        // Held across the try so the catch can name the responding domain even when parsing, not
        // the request, failed.
        var initResp: ApiResponse<String>? = null

        try {
            // A failed Result is rethrown here and handled by the catch block, where initResp is
            // still null.
            val resp: ApiResponse<String> = d.await().getOrThrow()
            initResp = resp
            logBuilder.append(resp);

            val type = SMApiType.getEnum(resp.type)
            // Bodies are parsed only for SAT1001 and SAT0; any other type is reported as a type
            // error with the raw content.
            when (type) {
                SMApiType.SAT1001, SMApiType.SAT0 -> {
                    // 若沒有 body 或是 body 空字串 則丟出錯誤
                    val content = resp.responseContent ?: throw Exception("Response parse error #2")

                    // success or special 再正常處理
                    val data: GetRSInfoResp = gsonCustom.fromJson(
                        content.toValidJson(true),
                        object : TypeToken<GetRSInfoResp>() {}.type
                    ) ?: throw Exception("Response parse error #2")

                    listener?.onSuccess(data)
                    return SmApi.SmApiResult.ApiSuccess(data)
                }

                else -> {
                    listener?.apiTypeError(type, resp.responseContent)
                    SmApp.instance.smLoginUtil?.onEvent2Master(
                        SmMasterEvent.SmWriteErrorLog2M(logBuilder.toString())
                    )
                    // The raw responseContent, which may be null, is passed through unchanged
                    // alongside the type.
                    return SmApi.SmApiResult.ApiTypeError(type, resp.responseContent)
                }
            }
        } catch (throwable: Throwable) {
            SmApp.logger.error(
                "SMApiFailure: " + throwable.message + ", " + initResp?.urlDomain + ", " + (throwable as? SmApiDataException)?.url,
                throwable
            )

            if (throwable is Json2KtFormatParseException || throwable is SmApiDataException) {
                // Prefers the response domain; with no response, falls back to the url carried by
                // SmApiDataException, and skips banning when both are null.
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
