/*
 * Read-only holder for a reply carrying action, code, reason, clientIP, sendSN and no, with the
 * fields declared grouped by type.
 */
package net.ku.ku.data.newrs.response;

public class YourCaptchaResp {
    private String action, clientIP, reason;
    private Integer code, sendSN;
    private Long no;

    public String getAction() {
        return action;
    }

    public Integer getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Returns the client IP text as received; no format check is done here.
     */
    public String getClientIP() {
        return clientIP;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public Long getNo() {
        return no;
    }

}
