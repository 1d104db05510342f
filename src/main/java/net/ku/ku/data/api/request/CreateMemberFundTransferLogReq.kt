/*
 * Gson request body for creating a member fund transfer log. Each property is written under the
 * capitalized key named in its @SerializedName. Every field is nullable with a default, so callers
 * can fill only what a given call needs.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

import net.ku.ku.value.MaskTag

/**
 * MaskTag is applied to the class and, among the properties, only to WithdrawalPW.
 */
@MaskTag
data class CreateMemberFundTransferLogReq(
        @SerializedName("TransactionNumber")
        var transactionNumber: String? = null,
        @SerializedName("FundTransferOutAccountID")
        val FundTransferOutAccountID: String? = null,
        @SerializedName("FundTransferInAccountID")
        var FundTransferInAccountID: String? = null,
        @SerializedName("FundTransferAmount")
        var FundTransferAmount: BigDecimal? = null,
        @SerializedName("NickName")
        var NickName: String? = null,
        @SerializedName("Creator")
        val Creator: String? = null,
        @SerializedName("CreateProg")
        val CreateProg: String? = null,
        @SerializedName("WithdrawalPW")
        @MaskTag
        var WithdrawalPW: String? = null,
        @SerializedName("IsComList")
        var IsComList: String? = null,
        @SerializedName("Captcha")
        var Captcha: String? = null,
        @SerializedName("IsRunGeneralSMSStatus")
        var IsRunGeneralSMSStatus: Boolean? = true
) {
    /**
     * Passes its arguments by position to the primary constructor, so transactionNumber,
     * FundTransferOutAccountID, Creator and CreateProg stay null. IsRunGeneralSMSStatus replaces
     * the default true. Adjacent String arguments swapped here would still compile.
     */
    constructor(FundTransferAmount: BigDecimal,
                FundTransferInAccountID: String,
                IsComList: String,
                NickName: String,
                WithdrawalPW: String?,
                Captcha: String?,
                IsRunGeneralSMSStatus: Boolean)
            : this(null, null, FundTransferInAccountID, FundTransferAmount, NickName, null, null, WithdrawalPW, IsComList, Captcha, IsRunGeneralSMSStatus)
}
