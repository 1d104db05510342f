/*
 * Holds action, no, val, code, sendSN, reason and fail. Of these, only sendSN and fail also have
 * setters, so callers can overwrite those two after creation.
 */
package net.ku.ku.data.newrs.response;

public class YourCompetenceResp {
    private String action;
    private Long no;
    /**
     * val, code and sendSN are boxed Integers that share one declaration, so each may be null.
     */
    private Integer val,code,sendSN;
    private String reason;
    private Integer fail;

    public String getAction() {
        return action;
    }

    public Long getNo() {
        return no;
    }

    public Integer getVal() {
        return val;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public String getReason() {
        return reason;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public Integer getFail() {
        return fail;
    }

    public void setFail(Integer fail) {
        this.fail = fail;
    }
}
