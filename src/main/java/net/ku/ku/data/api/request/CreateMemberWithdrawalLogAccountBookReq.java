/*
 * Withdrawal request body with a guid, bank location and code IDs, payee name and account, amount,
 * withdrawal type, and a withdrawal password with a flag saying whether it is used. The class and
 * the password field carry the MaskTag annotation. Every field is set by the constructor, and the
 * password can be replaced later.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.MaskTag;

@MaskTag
public class CreateMemberWithdrawalLogAccountBookReq {

    @MaskTag
    @SerializedName("WithdrawalPWD")
    private String WithdrawalPWD;
    @SerializedName("BranchName")
    private String BranchName;
    @SerializedName("PayeeAccountName")
    private String PayeeAccountName;
    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;
    /**
     * A long, so amounts beyond the int range fit.
     */
    @SerializedName("WithdrawalAmount")
    private long WithdrawalAmount;
    @SerializedName("BankCityID")
    private int BankCityID;
    @SerializedName("BankProID")
    private int BankProID;
    @SerializedName("BankCodeID")
    private String BankCodeID;
    @SerializedName("Guid")
    private String Guid;
    @SerializedName("WithdrawalType")
    private int WithdrawalType;
    @SerializedName("IsUseWithdrawalPWD")
    private boolean IsUseWithdrawalPWD;

    /**
     * The order is guid, city ID, bank code ID, province ID; the two int IDs are separated by a
     * String, so callers must match this order by hand.
     */
    public CreateMemberWithdrawalLogAccountBookReq(String guid, final int bankCityId, String bankCodeID, final int bankProID, String payeeAccountName, String payeeAccountNo, long withdrawalAmount, int withdrawalType, boolean isUseWithdrawalPWD, final String withdrawalPWD) {
        // The class extends nothing, so this runs Object's constructor.
        super();
        this.Guid = guid;
        this.BankCityID = bankCityId;
        this.BankCodeID = bankCodeID;
        this.BankProID = bankProID;
        this.PayeeAccountName = payeeAccountName;
        this.PayeeAccountNo = payeeAccountNo;
        this.WithdrawalAmount = withdrawalAmount;
        this.WithdrawalType = withdrawalType;
        this.IsUseWithdrawalPWD = isUseWithdrawalPWD;
        this.WithdrawalPWD = withdrawalPWD;
    }

    /**
     * Replaces the password on its own and leaves IsUseWithdrawalPWD as the constructor set it.
     */
    public void setWithdrawalPWD(final String withdrawalPWD) {
        this.WithdrawalPWD = withdrawalPWD;
    }
}
