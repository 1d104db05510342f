/*
 * Wraps a DonateGiftReq as a suspending function that, when invoked, posts it under
 * SMApiCMD.DonateGift and returns the raw string ApiResponse.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiDonateGiftClosure(
    private val reqData: DonateGiftReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> =
        SmApiRequest.Builder().post(SMApiCMD.DonateGift, reqData)
}
