/*
 * Sends the list of platform access rules from the response to the activity's updateAccessRule,
 * and does nothing when the presenter has no activity.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp

class MainActivityPresenterGetAllPlatformAccessRuleClosure1x2x1(private val presenter: MainActivityPresenterKt,private val resp: DataResp<List<GetAllPlatformAccessRuleResp>> ) : ()->Unit  {
    override fun invoke() {
        presenter.activity()?.updateAccessRule(resp.getData())
    }
}
