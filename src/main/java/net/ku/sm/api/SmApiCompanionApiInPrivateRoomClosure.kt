/*
 * Wraps one POST of the InPrivateRoom command as a suspendable function value. It ignores the
 * scope argument and returns the raw ApiResponse<String> unparsed.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.InPrivateRoomReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiInPrivateRoomClosure(
    private val req: InPrivateRoomReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> =
        SmApiRequest.Builder().post(SMApiCMD.InPrivateRoom, req)
}
