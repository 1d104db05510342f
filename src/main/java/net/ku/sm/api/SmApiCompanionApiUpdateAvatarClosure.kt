/*
 * Wraps an avatar-update request as a suspend function that, when invoked, posts it under the
 * UpdateAvatar command and returns the raw string response.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.UpdateAvatarReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiUpdateAvatarClosure(
    private val updateAvatarReq: UpdateAvatarReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        return SmApiRequest.Builder().post(SMApiCMD.UpdateAvatar, updateAvatarReq)
    }
}
