/*
 * Passes the first account-book record of the response, or null when the list is empty, to
 * checkWebBankDeposit with the captured position.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp

internal class DepositFragmentPresenterGetMemberDepositLogAccountBookByAccountIDClosure1x2x1(
        private val resp: DataResp<List<GetMemberDepositLogAccountBookResp>>,
        private val presenter: DepositFragmentPresenter,
        private val position: Int) : () -> Unit {
    override fun invoke() {
        var detailResp: GetMemberDepositLogAccountBookResp? = null
        // Only index 0 is read; any further entries are ignored.
        if (resp.data.isNotEmpty()) {
            detailResp = resp.data[0]
        }

        presenter.fragment()?.checkWebBankDeposit(detailResp, position)
    }
}
