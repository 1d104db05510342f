/*
 * Captcha check body whose Guid and code can only be set through setters, plus the language code
 * inherited from BaseReq.
 */
package net.ku.ku.data.api.request;

public class CheckCaptchaReq extends BaseReq {
    private String Guid;
    private String CaptchaCode;

    public void setGuid(String guid) {
        Guid = guid;
    }

    public void setCaptchaCode(String captchaCode) {
        CaptchaCode = captchaCode;
    }
}
