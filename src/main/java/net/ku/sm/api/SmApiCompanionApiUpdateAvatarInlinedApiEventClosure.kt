/*
 * Awaits a pending avatar-update response and reports the outcome both to an optional listener and
 * as a returned SmApiResult. Types SAT1001 and SAT0 parse the body into UpdateAvatarResp. Any
 * other type yields an ApiTypeError plus an error log sent to the master. Any throwable raised
 * inside the try, including one from the listener, becomes an ApiFailure.
 */
package net.ku.sm.api

import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.LogUtil
import net.ku.sm.SmApp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.UpdateAvatarResp
import net.ku.sm.util.json.Json2KtFormatParseException
import net.ku.sm.util.json.gsonCustom
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMShortBlock

class SmApiCompanionApiUpdateAvatarInlinedApiEventClosure(
    private val promise: PromiseD<Result<ApiResponse<String>>>,
    private val listener: SmApi.SmApiListener<UpdateAvatarResp>?,
    private val cmd: SMApiCMD
) : suspend (CoroutineScope) -> SmApi.SmApiResult<UpdateAvatarResp> {

    override suspend fun invoke(scope: CoroutineScope): SmApi.SmApiResult<UpdateAvatarResp> {
        val loggerStr = StringBuilder()
        var apiResponse: ApiResponse<String>? = null
        try {
            val result = promise.await()
            // getOrThrow sends a failed request into the catch block. apiResponse is declared
            // outside the try so the catch can still read its urlDomain.
            apiResponse = result.getOrThrow()
            loggerStr.append(apiResponse)
            when (SMApiType.getEnum(apiResponse.type)) {
                SMApiType.SAT1001, SMApiType.SAT0 -> {
                    // A missing body or a null parse result throws here, so the caller gets an
                    // ApiFailure rather than a success.
                    val updateAvatarResp = apiResponse.responseContent?.let {
                        gsonCustom.fromJson<UpdateAvatarResp>(
                            it.toValidJson(true),
                            SmApiCompanionApiUpdateAvatarInlinedApiEventClosure1x1().type
                        )
                    } ?: throw Exception("Response parse error #2")

                    listener?.onSuccess(updateAvatarResp)

                    return SmApi.SmApiResult.ApiSuccess(updateAvatarResp)
                }

                else -> {
                    listener?.apiTypeError(SMApiType.getEnum(apiResponse.type), apiResponse.responseContent)
                    SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(loggerStr.toString()))
                    return SmApi.SmApiResult.ApiTypeError(
                        SMApiType.getEnum(apiResponse.type),
                        apiResponse.responseContent
                    )
                }
            }
        } catch (throwable: Throwable) {
            SmApp.logger.error("SMApiFailure: ${throwable.message}, ${apiResponse?.urlDomain}, ${(throwable as? SmApiDataException)?.url}", throwable)
            // Only parse and data errors ban a host. The URL comes from the response if one
            // arrived, else from the exception. With neither, nothing is banned and no speed test
            // runs.
            if (throwable is Json2KtFormatParseException || throwable is SmApiDataException) {
                (apiResponse?.urlDomain ?: (throwable as? SmApiDataException)?.url)?.let {
                    SMShortBlock.ApiUrlShortBan.updateShortBlock(it)
                    SmApi.speedTest()
                }
            }
            listener?.apiFailure(cmd, throwable)
            // The stack trace follows any response text already in loggerStr, so the master log
            // carries both.
            loggerStr.append(LogUtil.getStackTrace(throwable))
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(loggerStr.toString()))
            return SmApi.SmApiResult.ApiFailure(cmd, throwable)
        }
    }
}
