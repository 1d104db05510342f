/*
 * Wraps a CheckLoginReq as a suspending function that, when invoked, posts it under
 * SMApiCMD.CheckLogin and returns the raw string ApiResponse.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.CheckLoginReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiCheckLoginClosure(
    private val reqData: CheckLoginReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> =
        SmApiRequest.Builder().post(SMApiCMD.CheckLogin, reqData)
}
