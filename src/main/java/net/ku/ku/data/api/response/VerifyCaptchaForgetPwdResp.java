/*
 * Gson model for the captcha step of password recovery, carrying a settable Message that toString
 * prints between quotes, as in VerifyCaptchaForgetPwdResp{Message='text'}.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class VerifyCaptchaForgetPwdResp extends DataResp<VerifyCaptchaForgetPwdResp> {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString() {
        return "VerifyCaptchaForgetPwdResp{" +
            "Message='" + Message + '\'' +
            '}';
    }
}
