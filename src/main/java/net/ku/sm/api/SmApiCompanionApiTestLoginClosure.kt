/*
 * Posts a TestLogin request and parses the reply straight into ApiResp, throwing instead of
 * returning an error result. Only type SAT1001 counts as success. Any other type throws an
 * Exception that names the type.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.api.req.TestLoginReq
import net.ku.sm.api.resp.ApiResp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType

internal class SmApiCompanionApiTestLoginClosure(
    private val req: TestLoginReq
) : suspend (CoroutineScope) -> ApiResp {

    override suspend fun invoke(scope: CoroutineScope): ApiResp {
        val response: ApiResponse<String> = SmApiRequest.Builder().post(SMApiCMD.TestLogin, req)
        return when(val type = SMApiType.getEnum(response.type)) {
            SMApiType.SAT1001 -> {
                response.responseContent?.let { content ->
                    runCatching {
                        // Parses with gson rather than the gsonCustom used by the event closures.
                        gson.fromJson<ApiResp>(
                            content.toValidJson(true),
                            object : TypeToken<ApiResp>() {}.type
                        )
                    }.getOrElse { e ->
                        SmApp.logger.warn("${e.message}")
                        // A parse failure is only logged as a warning, and the null then reaches
                        // the elvis below, so bad JSON and a missing body both end as the same
                        // parse-error Exception.
                        null
                    }
                } ?: throw Exception("Response parse error #2")
            }
            else -> {
                throw Exception("Response error Type:$type")
            }
        }
    }
}
