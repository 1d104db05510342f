package net.ku.ku.module.lg.data;

/**
 * Body of LoginVerify.aspx, sent as its Gson JSON in the data field.
 */
public class LoginVerifyReq {
    private String account;
    private String token;
    private String session;
    private String ip;
    private Integer level;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
