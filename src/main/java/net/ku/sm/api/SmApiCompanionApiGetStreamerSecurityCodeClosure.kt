/*
 * Wraps one POST of the GetStreamerSecurityCode command as a suspendable function value. The
 * request may be null, the scope argument is ignored, and the raw ApiResponse<String> is returned
 * unparsed.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetStreamerSecurityCodeReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetStreamerSecurityCodeClosure(
    private val req: GetStreamerSecurityCodeReq?
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> =
        SmApiRequest.Builder().post(SMApiCMD.GetStreamerSecurityCode, req)
}
