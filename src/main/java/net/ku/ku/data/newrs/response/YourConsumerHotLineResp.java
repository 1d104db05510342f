/*
 * Read-only holder for contact details: action, val, telegramNumber, viberNumber, zaloNumber and
 * email strings, plus sendSN. The numbers are kept as strings, which preserves any leading plus
 * signs or zeros.
 */
package net.ku.ku.data.newrs.response;

public class YourConsumerHotLineResp {

    private String action, val ,telegramNumber,viberNumber,zaloNumber,email;
    private Integer sendSN;

    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public String getTelegramNumber() {
        return telegramNumber;
    }

    public String getViberNumber() {
        return viberNumber;
    }

    public String getZaloNumber() {
        return zaloNumber;
    }

    public String getEmail() {
        return email;
    }
}
