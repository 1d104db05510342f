/*
 * Chains after an earlier API response. If that response's error maps to SAC0, it awaits
 * apiGetFirstInfo for the stored entrance type and returns the unwrapped result; otherwise it
 * throws.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.api.SmApi
import net.ku.sm.api.resp.ApiResp
import net.ku.sm.api.resp.GetFirstInfoResp
import net.ku.sm.value.SMApiCode

class LiveActivityPresenterGetFirstInfoClosure(private val entranceType: Int) :
    suspend (CoroutineScope, ApiResp) -> SmApi.SmApiResult<GetFirstInfoResp> {

    override suspend fun invoke(scope: CoroutineScope, resp: ApiResp): SmApi.SmApiResult<GetFirstInfoResp> {
        val code = SMApiCode.getEnum(resp.error)
        return if (code == SMApiCode.SAC0) {
            // getOrThrow rethrows a failed Result, so a failed first-info call also ends this step
            // with an exception.
            SmApi.apiGetFirstInfo(entranceType).await().getOrThrow()
        } else {
            throw RuntimeException("apiTestLogin fail")
        }
    }


}
