/*
 * Closure that sends the ErrorResp from a wallet-setting fetch's result pair to the fragment's
 * getDataError, and the DataResp half is not read here.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCryptoCurrencyWalletSettingResp

internal class UsdtFragmentPresenterGetCryptoCurrencyWalletSettingPromiseClosure1x1(
    private val presenter: UsdtFragmentPresenter,
    private val pair: Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
