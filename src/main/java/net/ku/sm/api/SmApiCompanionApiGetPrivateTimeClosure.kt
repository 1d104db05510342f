/*
 * Posts a GetPrivateTime request built from the held request object and, when invoked in a
 * coroutine, returns the raw string response.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetPrivateTimeReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetPrivateTimeClosure(
    private val req: GetPrivateTimeReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        return SmApiRequest.Builder().post(
            SMApiCMD.GetPrivateTime,
            req
        )
    }
}
