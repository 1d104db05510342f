/*
 * Runs after a deposit-point query. On SAC0 it stores afterPoints in SmCache for the given coin
 * type, then asks the activity, if there is one, to refresh that coin; any other code shows the
 * default error message.
 */
package net.ku.sm.activity

import net.ku.sm.api.req.CoinType
import net.ku.sm.api.resp.GetDepositPointResp
import net.ku.sm.data.SmCache
import net.ku.sm.value.SMApiCode

class LiveActivityPresenterGetDepositPointOnSuccessClosure1x1(private val resp: GetDepositPointResp, private val coinType: CoinType, private val presenter: LiveActivityPresenter) : () -> Unit {


    override fun invoke() {
        val code = SMApiCode.getEnum(resp.error)
        if (code == SMApiCode.SAC0) {
            SmCache.updateDepositPoint(coinType, resp.afterPoints)

            presenter.activity()?.updateDepositPoint(coinType)
        } else {
            presenter.defaultErrorMsg(code)
        }

    }


}
