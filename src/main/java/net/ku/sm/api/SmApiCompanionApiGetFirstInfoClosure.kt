/*
 * Builds a GetFirstInfo request for the given entrance type, attaches room data when the app has
 * some, and posts it.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.api.req.GetFirstInfoReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

internal class SmApiCompanionApiGetFirstInfoClosure(
    private val entranceType: Int
) : suspend (CoroutineScope) -> ApiResponse<String> {

    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> {
        // The request is built and filled before post runs, so any room data is already set when
        // it is sent.
        return SmApiRequest.Builder().post(SMApiCMD.GetFirstInfo, GetFirstInfoReq(entranceType).also { req ->
            SmApp.instance.getRoomData()?.let { roomData ->
                req.setRoomData(roomData)
            }
        })
    }
}
