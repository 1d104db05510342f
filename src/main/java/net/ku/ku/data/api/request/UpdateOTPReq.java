/*
 * Packs a pay number, an entered OTP and a usage-context code into one Gson body.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * 更新OTP
 */
public class UpdateOTPReq {

    //金流參數代號 沒有時留白
    @SerializedName(value = "PayNumber")
    private String PayNumber;

    //存款輸入的 OTP
    @SerializedName(value = "OTP")
    private String OTP;

    //OTP 使用情境
    @SerializedName(value = "OTPVerrfyType")
    private Integer OTPVerrfyType;

    /**
     * OTPVerrfyType is a boxed Integer, so null can be passed here. Its JSON key keeps the
     * spelling OTPVerrfyType.
     */
    public UpdateOTPReq(String payNumber, String OTP, Integer OTPVerrfyType) {
        this.PayNumber = payNumber;
        this.OTP = OTP;
        this.OTPVerrfyType = OTPVerrfyType;
    }

}
