/*
 * Read-only holder for a reply with action, val, code, reason, sendSN and no.
 */
package net.ku.ku.data.newrs.response;

public class YourCommonResp {
    private String action;
    private String val;
    /**
     * Primitive int, so getCode returns 0 when nothing was set, while sendSN and no stay null.
     */
    private int code;
    private String reason;
    private Integer sendSN;
    private Long no;

    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public Long getNo() {
        return no;
    }
}
