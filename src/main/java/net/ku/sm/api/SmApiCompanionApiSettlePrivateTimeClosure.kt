/*
 * When invoked, posts the stored settle request under the SettlePrivateTime command and hands back
 * the raw string response unparsed.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.SettlePrivateTimeReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiSettlePrivateTimeClosure(
    private val req: SettlePrivateTimeReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        return SmApiRequest.Builder().post(SMApiCMD.SettlePrivateTime, req)
    }
}
