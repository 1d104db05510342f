/*
 * Delivers the response's rebate log list, unfiltered and unchanged, with the captured position,
 * to the fragment's getMemberDepositLogRebate; an empty list passes through as is.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberDepositLogRebateResp

internal class DepositFragmentPresenterGetMemberDepositLogRebateClosure1x2x1(
        private val presenter: DepositFragmentPresenter,
        private val resp: DataResp<List<GetMemberDepositLogRebateResp>>,
        private val position: Int
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getMemberDepositLogRebate(resp.data, position)
    }
}
