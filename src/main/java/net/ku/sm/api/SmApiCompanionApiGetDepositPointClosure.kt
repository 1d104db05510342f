/*
 * Sends the GetDepositPoint command with the given request, cache time and strategy, and returns
 * the raw string ApiResponse for later parsing.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetDepositPointReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetDepositPointClosure(
    private val cacheTime: Long,
    private val strategy: Int,
    private val req: GetDepositPointReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        // The settings are applied before post, which ends the chain and yields the response.
        return SmApiRequest.Builder()
                .cacheTime(cacheTime)
                .strategy(strategy)
                .post(SMApiCMD.GetDepositPoint, req)
    }
}
