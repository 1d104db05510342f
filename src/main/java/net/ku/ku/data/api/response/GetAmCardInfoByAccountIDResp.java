/*
 * Holds card info mapped by Gson: the bank code, the card name, the number, and the expiry month
 * and year as strings. The number is read through getAcn, and the other fields through getters
 * named after them.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetAmCardInfoByAccountIDResp {

    @SerializedName("BankCodeID")
    private String BankCodeID;

    @SerializedName("ATMCardName")
    private String ATMCardName;

    @SerializedName("ATMCardNo")
    private String ATMCardNo;

    @SerializedName("ATMCardMonth")
    private String ATMCardMonth;

    @SerializedName("ATMCardYear")
    private String ATMCardYear;

    public String getBankCodeID() {
        return BankCodeID;
    }

    public String getATMCardName() {
        return ATMCardName;
    }

    public String getAcn() {
        return ATMCardNo;
    }

    public String getATMCardMonth() {
        return ATMCardMonth;
    }

    public String getATMCardYear() {
        return ATMCardYear;
    }
}
