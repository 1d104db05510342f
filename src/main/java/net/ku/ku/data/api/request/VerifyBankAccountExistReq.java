/*
 * Carries a payee account number and a language code as a Gson body. A payee name and a bank code
 * can be filled in later through setters.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class VerifyBankAccountExistReq {

    @SerializedName("AccountID")
    private String AccountID;

    @SerializedName("PayeeAccountName")
    private String PayeeAccountName;

    @SerializedName("BankCodeID")
    private String BankCodeID;

    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;

    @SerializedName("LanguageCode")
    private String LanguageCode;

    /**
     * The other three fields start as empty strings rather than null, so Gson writes them even
     * when they are never set. AccountID has no setter and always stays empty.
     */
    public VerifyBankAccountExistReq(String payeeAccountNo, String languageCode) {
        AccountID = "";
        PayeeAccountName = "";
        BankCodeID = "";
        PayeeAccountNo = payeeAccountNo;
        LanguageCode = languageCode;
    }

    public void setPayeeAccountName(String payeeAccountName) {
        this.PayeeAccountName = payeeAccountName;
    }

    public void setBankCodeID(String bankCodeID) {
        BankCodeID = bankCodeID;
    }
}
