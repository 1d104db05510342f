/*
 * Read-only holder for a reply with action, val, code, reason, sendSN and no. code is a boxed
 * Integer, so callers must handle null before unboxing it.
 */
package net.ku.ku.data.newrs.response;

public class YourAccResp {
    private String action;
    private String val;
    private Integer code;
    private String reason;
    private Integer sendSN;
    private Long no;

    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }

    public Integer getCode() {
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
