/*
 * Posts a GetRSInfo request built from a fresh no-argument GetRSInfoReq and returns the raw string
 * response when invoked in a coroutine.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetRSInfoReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetRSInfoClosure : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        return SmApiRequest.Builder().post(
            SMApiCMD.GetRSInfo,
            GetRSInfoReq()
        )
    }
}
