/*
 * Models the logged-in member data that Gson fills from the server's JSON, with each property
 * bound to its key by @SerializedName. Every constructor parameter has a default, so Kotlin emits
 * a no-argument constructor, and keys missing from the response keep these defaults, such as a
 * zero balance, TestType 1 and AdditionalStatus 1. The nested LoginMenuSwitch groups per-feature
 * entry flags with their tip texts, and getMainAccountBalanceStr turns the decimal balance into
 * display text.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Extends DataResp typed with itself. Its var properties can be changed after parsing, and
 * memberPlatformBlackList starts as an empty list rather than null when its key is absent.
 */
class GetLoggedInInfoResp (
        @SerializedName("AccountID")
        var accountID: String ="",
        //賬號
        @SerializedName("AccountName")
        var accountName: String ="",
        //userId
        @SerializedName("AID")
        var AID: String ="",
        //姓名
        @SerializedName("NickName")
        var nickName: String ="",
        //賬戶餘額
        @SerializedName("MainAccountBalance")
        var mainAccountBalance: BigDecimal =BigDecimal.ZERO,
        //用戶類型
        @SerializedName("LevelType")
        var levelType: Int = 0,
        //未知type
        @SerializedName("TestType")
        var testType: Int = 1,
        //會員類型描述
        @SerializedName("LevelTypeName")
        var LevelTypeName: String ="",
        @SerializedName("CellPhone")
        var cellPhone: String ="",
        //功能入口開關
        @SerializedName("LoginMenuSwitch")
        var loginMenuSwitch: LoginMenuSwitch = LoginMenuSwitch(),
        //是否補充註冊
        @SerializedName("IsRegisteredAdditionally")
        var isRegisteredAdditionally: Boolean =false,
        //是否驗證手機
        @SerializedName("IsCellPhoneValid")
        var isCellPhoneValid: Boolean =false,
        //是否需要核對
        @SerializedName("IsBalanceCheck")
        var IsBalanceCheck: Boolean =false,
        //用戶註冊狀態類型
        @SerializedName("MemberStatus")
        var MemberStatus: Int = 0,
        @SerializedName("DirectorID")
        var DirectorID: String ="",
        //是否完成首存
        @SerializedName("IsDepositSuccessed")
        var isDepositSuccessed: Boolean =false,
        @SerializedName("IsAccountWithdrawalFiveMLimit")
        var IsAccountWithdrawalFiveMLimit: Boolean =false,
        @SerializedName("MemberPlatformBlackList")
        var memberPlatformBlackList: List<BlackListResp> = arrayListOf(),
        @SerializedName("IsAlertGiftCashFlow")
        var IsAlertGiftCashFlow: Boolean =false,
        @SerializedName("IsBankAccountIdentityVerify")
        var isBankAccountIdentityVerify: Boolean =false,
        @SerializedName("IsBankAccountAttribution")
        var isBankAccountAttribution: Boolean =false,
        @SerializedName("IsIdentityVerifyOverMax")
        var isIdentityVerifyOverMax: Boolean =false,
        @SerializedName("AdditionalStatus")
        var AdditionalStatus: Int = 1,
        @SerializedName("IsSpecialAccount")
        var IsSpecialAccount: Boolean =false,
        @SerializedName("IsFSuspension")
        var isFSuspension: Boolean =false,
        @SerializedName("IsNewMember")
        var IsNewMember: Boolean =false,
        @SerializedName("IsSetWithdrawal")
        var IsSetWithdrawal: Boolean =false,
        @SerializedName("NeedMemberCheckProtectCodeVerify")
        var NeedMemberCheckProtectCodeVerify: Boolean =false

): DataResp<GetLoggedInInfoResp>() {

    // Returns BigDecimal.toString, which keeps the scale parsed from JSON: a balance sent as 12.50
    // gives "12.50", not "12.5", and the default ZERO gives "0".
    fun getMainAccountBalanceStr(): String {
        return mainAccountBalance.toString()
    }

    // Gson fills this from the LoginMenuSwitch object. If that object is missing, the parent's
    // default instance leaves every Can flag false and every tip string empty. Only
    // CanPlatfromTransfer is a var, so it alone can be changed after parsing. Being a data class,
    // two switches holding the same values compare equal.
    data class LoginMenuSwitch (
        @SerializedName("CanPlatfromTransfer")
        var CanPlatfromTransfer: Boolean = false,
        //存款
        @SerializedName("CanDeposit") val CanDeposit: Boolean = false,
        @SerializedName("CanDepositP") val CanDepositP: Boolean = false,
        //申請提款
        @SerializedName("CanWithdrawal") val CanWithdrawal: Boolean = false,
        @SerializedName("CanWithdrawalP") val CanWithdrawalP: Boolean = false,
        @SerializedName("CanMemberCenter") val CanMemberCenter: Boolean = false,
        //申請提款描述
        @SerializedName("WithdrawalTipString") val WithdrawalTipString: String = "",
        //存款描述
        @SerializedName("DepositTipString") val DepositTipString: String = "",
        @SerializedName("PlatfromTransferString") val PlatfromTransferString: String = "",
        @SerializedName("MemberCenterString") val MemberCenterString: String = ""
    )
}
