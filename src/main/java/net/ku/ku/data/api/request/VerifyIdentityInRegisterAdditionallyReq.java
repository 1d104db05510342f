/*
 * Carries an account name and an identity card value for a Gson request. It also sends a
 * VerifyUsage code that defaults to the value of VerifyUsage.Id and can be replaced through the
 * setter.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.VerifyUsage;

public class VerifyIdentityInRegisterAdditionallyReq {

    @SerializedName("VerifyUsage")
    private int verifyUsage = VerifyUsage.Id.getValue();

    @SerializedName("AccountName")
    private String AccountName;

    /**
     * The JSON key is Identitycard with a lowercase c, while the field is IdentityCard. Code that
     * matches on the key must use that spelling.
     */
    @SerializedName("Identitycard")
    private String IdentityCard;

    public VerifyIdentityInRegisterAdditionallyReq(String accountName, String identityCard) {
        AccountName = accountName;
        IdentityCard = identityCard;
    }

    public int getVerifyUsage() {
        return verifyUsage;
    }

    public void setVerifyUsage(int verifyUsage) {
        this.verifyUsage = verifyUsage;
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getIdentityCard() {
        return IdentityCard;
    }
}
