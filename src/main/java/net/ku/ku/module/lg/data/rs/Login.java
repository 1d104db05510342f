/*
 * Request body for a login action with setters and no getters, so its fields are read out only by
 * reflection, such as JSON serialization. Any field never set stays null.
 */
package net.ku.ku.module.lg.data.rs;

public class Login {
    private String action;
    private String account;
    private String key;
    private String uId;
    private String loginTime;
    private String deviceID;
    private String device;

    public Login() {
        // Set here so every instance carries the same action, whichever setters run.
        action = "login";
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
