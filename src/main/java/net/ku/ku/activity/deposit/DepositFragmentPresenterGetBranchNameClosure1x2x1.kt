/*
 * Delivers the deposit log entry, the fetched branch-info list and its position to the fragment's
 * successGetWebTransInfo; the call is skipped when presenter.fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBranchInfoResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp

internal class DepositFragmentPresenterGetBranchNameClosure1x2x1(private val presenter: DepositFragmentPresenter, private val resp: GetMemberDepositLogAccountBookResp, private val dataResp: DataResp<List<GetBranchInfoResp>>, private val position: Int) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.successGetWebTransInfo(resp, dataResp.data, position)
    }
}
