/*
 * When invoked, passes the list of platform entrance-type settings from the captured response to
 * the presenter's fragment, doing nothing if no fragment is attached.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp

internal class IndexFragmentPresenterGetPlatformEntranceTypeEnableClosure1x2x1(private val presenter: IndexFragmentPresenter,
                                                   private val resp: DataResp<List<GetPlatformEntranceTypeEnableResp>>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateAccessStatus(resp.data)
    }
}
