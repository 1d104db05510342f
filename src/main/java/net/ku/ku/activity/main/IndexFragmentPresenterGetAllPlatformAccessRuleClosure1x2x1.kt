/*
 * When invoked, passes the access-rule list from the captured response to the presenter's
 * fragment; if fragment() returns null, the update is skipped.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp

internal class IndexFragmentPresenterGetAllPlatformAccessRuleClosure1x2x1(private val presenter: IndexFragmentPresenter,
                                              private val resp: DataResp<List<GetAllPlatformAccessRuleResp>>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateAccessRule(resp.data)
    }
}
