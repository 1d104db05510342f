/*
 * Closure that caches the wallet-setting list from a fetch's result pair in KuCache's tag store,
 * keyed by a string resource id.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCryptoCurrencyWalletSettingResp

internal class UsdtFragmentPresenterGetCryptoCurrencyWalletSettingPromiseClosure1x2(private val pair: Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>) :
    () -> Unit {
    /**
     * If pair.second is null, put receives null.
     */
    override fun invoke() {
        // 將錢包設定存入快取
        KuCache.getInstance().tag().put(
            R.string.ApiGetCryptoCurrencyWalletSetting,
            pair.second?.data
        )
    }
}
