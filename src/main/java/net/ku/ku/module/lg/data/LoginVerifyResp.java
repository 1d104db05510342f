/*
 * Carries a login-verification reply through getters only. It has no annotations, so a name-based
 * deserializer fills it only where field names match the reply keys.
 */
package net.ku.ku.module.lg.data;

public class LoginVerifyResp {
    private String uId;
    private String nickname;
    private String key;
    private String loginTime;

    private Integer errCode;

    public String getuId() {
        return uId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getKey() {
        return key;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public Integer getErrCode() {
        return errCode;
    }
}
