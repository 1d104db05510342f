/*
 * Carries a PayNumber and a boxed OTPVerrfyType under fixed JSON keys; Gson's default settings
 * omit a null type.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * 動態密碼
 */
public class ResetOTPReq {

    @SerializedName("PayNumber")
    private String PayNumber;

    @SerializedName("OTPVerrfyType")
    private Integer OTPVerrfyType;

    public ResetOTPReq(String payNumber, Integer otpVerrfyType) {
        PayNumber = payNumber;
        OTPVerrfyType = otpVerrfyType;
    }

    public String getPayNumber() {
        return PayNumber;
    }

}
