package net.ku.ku.activity.deposit.fragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp

/**
 * Invoked as a plain function, it passes resp's account book list and the depositType it was built
 * with to the fragment; the list may be null, and a missing fragment skips the call.
 */
internal class DepositDetailIdFragmentPresenterGetMemberDepositLogAccountBookByAccountIDForVNClosure1x2x1 (private val presenter: DepositDetailIdFragmentPresenter, private val resp: DataResp<List<GetMemberDepositLogAccountBookResp?>?>, private val depositType: Int) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getMemberDepositLogAccountBookByAccountID(resp.data, depositType)
    }
}
