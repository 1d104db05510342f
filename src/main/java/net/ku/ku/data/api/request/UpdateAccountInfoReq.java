/*
 * Bundles a pay number, a login account ID, a login code and a selected OTP choice into one Gson
 * body. Unlike most requests here, it does not extend BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class UpdateAccountInfoReq {

    @SerializedName("PayNumber")
    private String PayNumber;
    @SerializedName("LoginAccountID")
    private String LoginAccountID;
    @SerializedName("LoginSecretCode")
    private String LoginSecretCode;

    @SerializedName("SelectedOTP")
    private int SelectedOTP;


    /**
     * Every field is set only here, because the class has no setters or getters.
     */
    public UpdateAccountInfoReq(String payNumber, String loginAccountID, String loginSecretCode, int selectedOTP) {
        PayNumber = payNumber;
        LoginAccountID = loginAccountID;
        LoginSecretCode = loginSecretCode;
        SelectedOTP = selectedOTP;
    }
}
