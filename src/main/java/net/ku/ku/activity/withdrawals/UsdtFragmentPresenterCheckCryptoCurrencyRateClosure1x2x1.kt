/*
 * Closure that, when run, passes a successful rate check's data and the captured withdrawal amount
 * to the presenter's fragment through checkRate.
 */
package net.ku.ku.activity.withdrawals

import java.math.BigDecimal

import net.ku.ku.data.api.response.CheckCryptoCurrencyRateResp
import net.ku.ku.data.api.response.DataResp

internal class UsdtFragmentPresenterCheckCryptoCurrencyRateClosure1x2x1(
    private val presenter: UsdtFragmentPresenter,
    private val resp: DataResp<CheckCryptoCurrencyRateResp>,
    private val withdrawalAmount: BigDecimal
) : () -> Unit {
    override fun invoke() {
        // If fragment() returns null, the result is dropped.
        presenter.fragment()?.checkRate(resp.data, withdrawalAmount)
    }
}
