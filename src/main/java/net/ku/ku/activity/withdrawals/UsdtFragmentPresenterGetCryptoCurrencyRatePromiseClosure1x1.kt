/*
 * Closure that reports the error half of a rate fetch's result pair to the fragment's
 * getDataError.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp

internal class UsdtFragmentPresenterGetCryptoCurrencyRatePromiseClosure1x1(
    private val presenter: UsdtFragmentPresenter,
    private val pair: Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>
) : () -> Unit {
    override fun invoke() {
        // Only pair.first, the ErrorResp, is used, and the DataResp is ignored.
        presenter.fragment()?.getDataError(pair.first)
    }
}
