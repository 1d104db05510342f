/*
 * Suspending function object that posts a prebuilt GetIP request under the GetIP command and
 * returns the raw string response.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetIPReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetIPClosure(
    private val req: GetIPReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        return SmApiRequest.Builder().post(SMApiCMD.GetIP, req)
    }
}
