/*
 * Request body that registers a withdrawal bank card: payee account and card numbers, bank code ID
 * and abbreviation, province and city IDs, branch name, language code and captcha, all set once by
 * the constructor. It declares its own LanguageCode field instead of extending BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateMemberWithdrawalBankInfoReq {

    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;
    @SerializedName("BankCodeID")
    private String BankCodeID;
    @SerializedName("BankProID")
    private int BankProID;
    @SerializedName("BankCityID")
    private int BankCityID;
    @SerializedName("BranchName")
    private String BranchName;
    @SerializedName("LanguageCode")
    private String LanguageCode;
    @SerializedName("CaptchaCode")
    private String CaptchaCode;
    @SerializedName("PayeeCardNo")
    private String PayeeCardNo;
    @SerializedName("BankAbbreviation")
    private String BankAbbreviation;
    /**
     * A boxed Integer that nothing in this class assigns, so it stays null.
     */
    @SerializedName("IsDeposit")
    private Integer IsDeposit;

    /**
     * code is stored as BankCodeID, branchname as BranchName and captcha as CaptchaCode; the
     * province ID comes before the city ID, and both are int, so a swapped pair still compiles.
     */
    public CreateMemberWithdrawalBankInfoReq(String payeeAccountNo, String code, final int bankProID, final int bankCityID, String branchname, String languageCode, String captcha, String payeeCardNo, String bankAbbreviation) {
        this.PayeeAccountNo = payeeAccountNo;
        this.BankCodeID = code;
        this.BankProID = bankProID;
        this.BankCityID = bankCityID;
        this.BranchName = branchname;
        this.LanguageCode = languageCode;
        this.CaptchaCode = captcha;
        this.PayeeCardNo = payeeCardNo;
        this.BankAbbreviation = bankAbbreviation;
    }


}
