/*
 * Passes the data list from the held response to the fragment's updateMaintainStatus when invoked;
 * if the presenter's fragment() returns null, nothing happens.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp

internal class IndexFragmentPresenterGetPlatformMaintainSettingNowClosure1x2x1(
    private val presenter: IndexFragmentPresenter,
    private val resp: DataResp<List<GetPlatformMaintainSettingNowResp>>
) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.updateMaintainStatus(resp.data)
    }
}
