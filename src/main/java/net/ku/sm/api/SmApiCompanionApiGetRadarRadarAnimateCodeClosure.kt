/*
 * Packs a radar animate code request into a suspend lambda that a coroutine runs later.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetRadarRadarAnimateCodeReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetRadarRadarAnimateCodeClosure(
    private val param: GetRadarRadarAnimateCodeReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    /**
     * The scope is unused; the call posts param under the GetRadarRadarAnimateCode command.
     */
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> = SmApiRequest.Builder().post(SMApiCMD.GetRadarRadarAnimateCode, param)
}
