/*
 * Carries the inputs for creating a deposit order, set once through the constructor and turned
 * into JSON by Gson under the key given in each SerializedName.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 產生訂單
 *
 */

public class CreateOrderReq {

    //銀行
    @SerializedName("BankCodeID")
    private String BankCodeID;
    //金額
    @SerializedName("DepositAmount")
    private BigDecimal DepositAmount;
    //會員帳號
    @SerializedName("LoginAccountID")
    private String LoginAccountID;
    //會員密碼
    @SerializedName("LoginSecretCode")
    private String LoginSecretCode;

    /**
     * SelectedOTP and LimitedTime are plain ints sent exactly as passed in; nothing in the class
     * checks their range.
     */
    @SerializedName("SelectedOTP")
    private int SelectedOTP;
    @SerializedName("LimitedTime")
    private int LimitedTime;

    /**
     * Arguments map in order onto the six fields, and the class has no setters, so the values stay
     * as constructed.
     */
    public CreateOrderReq(String bankCodeId, BigDecimal depositAmount, String loginAccountId, String loginSecretCode, int selectedOtp,int limitedTime) {
        this.BankCodeID = bankCodeId;
        this.DepositAmount = depositAmount;
        this.LoginAccountID = loginAccountId;
        this.LoginSecretCode = loginSecretCode;
        this.SelectedOTP = selectedOtp;
        this.LimitedTime = limitedTime;
    }
}
