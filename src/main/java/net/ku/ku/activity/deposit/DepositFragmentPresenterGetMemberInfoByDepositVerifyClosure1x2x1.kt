/*
 * Stores the verify response through KuCache's setMemberInfoByDepositVerify and shows it in the
 * fragment only when that call returns true; otherwise a data error with no ErrorResp is reported.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberInfoByDepositVerifyResp

internal class DepositFragmentPresenterGetMemberInfoByDepositVerifyClosure1x2x1(
        private val resp: DataResp<GetMemberInfoByDepositVerifyResp>,
        private val presenter: DepositFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        val isBankDataFit = KuCache.getInstance().setMemberInfoByDepositVerify(resp.data)
        if (isBankDataFit) {
            presenter.fragment()?.getMemberInfoByDepositVerify(resp.data)
        } else {
            presenter.fragment()?.getDataError(null)
        }
    }
}
