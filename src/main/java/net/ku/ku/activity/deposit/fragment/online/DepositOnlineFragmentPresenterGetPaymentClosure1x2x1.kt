/*
 * When invoked, passes the response's payment list to the fragment's updatePayment; nothing
 * happens if fragment() returns null.
 */
package net.ku.ku.activity.deposit.fragment.online

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetPaymentResItem

internal class DepositOnlineFragmentPresenterGetPaymentClosure1x2x1(
    private val presenter: DepositOnlineFragmentPresenter,
    private val resp: DataResp<List<GetPaymentResItem>>
): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updatePayment(resp.data)
    }
}
