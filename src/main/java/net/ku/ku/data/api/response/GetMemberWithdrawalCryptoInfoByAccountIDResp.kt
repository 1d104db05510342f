/*
 * Holds one crypto withdrawal wallet as parsed by Gson, plus client-side fields filled in later.
 * getWalletProtocolStates picks a path by currency type and returns the same object with
 * displayProtocol, displayWallet and states set. For any type other than "R", the wallet's
 * protocol is looked up in the cached wallet settings to decide NORMAL or DISABLED. Both paths
 * build the wallet text from the full address with the same string resource.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.value.Constant

/**
 * 加密貨幣錢包設定
 */
data class GetMemberWithdrawalCryptoInfoByAccountIDResp(
    // 錢包項目編號
    @SerializedName("Guid")
    val guid: String,

    // 幣別
    @SerializedName("CryptoCurrencyType")
    val cryptoCurrencyType: String,

    // 錢包名稱
    @SerializedName("CryptoCurrencyWallet")
    val CryptoCurrencyWallet: String,

    // 協議
    @SerializedName("CryptoCurrencyProtocol")
    val cryptoCurrencyProtocol: String,

    // 地址 (顯示用)
    @SerializedName("CryptoCurrencyAddress")
    val cryptoCurrencyAddress: String,

    // 地址 (完整)
    @SerializedName("FullCryptoCurrencyAddress")
    val fullCryptoCurrencyAddress: String,


    // 以下為自訂參數
    // 錢包狀態
    var states: Int = NORMAL,

    // 選擇
    var selected: Boolean = false,

    // 顯示用 協議字串
    var displayProtocol: String = "",

    // 顯示用 錢包字串
    @Deprecated("請改為使用FullCryptoCurrencyAddress")
    var displayWallet: String = "",
) {
    companion object {
        //狀態
        const val NORMAL = 1 //正常
        const val DISABLED = 2 //停用
        const val EMPTY = 3 //空錢包資訊

        /**
         * 取得錢包協議狀態
         */
        fun getWalletProtocolStates(data: GetMemberWithdrawalCryptoInfoByAccountIDResp): GetMemberWithdrawalCryptoInfoByAccountIDResp {
            // Only the exact value "R" takes the fixed-state path; any other value, including an
            // empty string, goes through the settings lookup.
            return if (data.cryptoCurrencyType == "R") {
                getRCoinWalletProtocolStates(data)
            } else {
                getUSDTWalletProtocolStates(data)
            }
        }

        private fun getUSDTWalletProtocolStates(data: GetMemberWithdrawalCryptoInfoByAccountIDResp): GetMemberWithdrawalCryptoInfoByAccountIDResp {
            var displayProtocol: String
            // normal starts false, so an unmatched protocol or an empty settings list ends as
            // DISABLED.
            var normal = false

            val cryptoCurrencyWalletSettings: List<GetCryptoCurrencyWalletSettingResp> =
                KuCache.getInstance().getCryptoCurrencyWalletSetting()

            //確認能否使用
            for (resp in cryptoCurrencyWalletSettings) {
                // The loop has no break, so with duplicate paramName entries the last one decides.
                // Example: paramValue 1 and then 0 gives DISABLED.
                if (resp.paramName == data.cryptoCurrencyProtocol) {
                    normal = (resp.paramValue == 1)
                    displayProtocol = resp.paramCName
                    // With no match, displayProtocol keeps its prior value, which defaults to "".
                    data.displayProtocol = displayProtocol.toString()
                }
            }

            //顯示錢包地址
            val format = AppApplication.applicationContext
                .getString(R.string.withdrawals_usdt_wallet)
            // Formats the full address, not the shorter display address.
            val displayWallet = String.format(
                format,
                data.fullCryptoCurrencyAddress
            )

            data.displayWallet = displayWallet.toString()

            //是否異常
            data.states = if (normal) NORMAL else DISABLED
            Constant.LOGGER.debug(
                "displayWallet:{}, displayProtocol:{}, states:{}",
                data.displayWallet,
                data.displayProtocol,
                data.states
            )
            // Returns the instance it changed, so callers holding the original see the new values.
            return data
        }

        private fun getRCoinWalletProtocolStates(data: GetMemberWithdrawalCryptoInfoByAccountIDResp): GetMemberWithdrawalCryptoInfoByAccountIDResp {

            // The label comes from resources; cryptoCurrencyProtocol and the cached settings are
            // not read here.
            data.displayProtocol =
                AppApplication.applicationContext.getString(R.string.deposit_rcoin)

            //顯示錢包地址
            val format = AppApplication.applicationContext
                .getString(R.string.withdrawals_usdt_wallet)
            val displayWallet = String.format(
                format,
                data.fullCryptoCurrencyAddress
            )
            data.displayWallet = displayWallet.toString()

            // rcoin 固定為正常
            data.states = NORMAL
            // This path sets NORMAL whatever the protocol or settings are.
            return data
        }
    }
}
