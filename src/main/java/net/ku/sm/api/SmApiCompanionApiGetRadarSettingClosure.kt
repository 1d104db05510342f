/*
 * Packs a radar setting request into a suspend lambda for later coroutine execution.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.req.GetRadarSettingReq
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.value.SMApiCMD

/**
 * 取得 RAD 設定
 */
internal class SmApiCompanionApiGetRadarSettingClosure(
    private val param: GetRadarSettingReq
) : suspend (CoroutineScope) -> ApiResponse<String> {

    /**
     * The scope is unused; param is posted under GetRadarSetting.
     */
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<String> = SmApiRequest.Builder().post(SMApiCMD.GetRadarSetting, param)
}
