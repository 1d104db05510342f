/*
 * Read-only holder for a start-up version reply: action, val, link, no, four API string arrays and
 * rKey. It has the same field layout as NowVersionResp, plus rKey.
 */
package net.ku.ku.data.newrs.response;

public class StartVersionResp {
    private String action;
    private String val;
    private String link;
    private Long no;
    private Integer sendSN;
    private String[] backAPI;
    private String[] kuAPI;
    private String[] downAPI;
    private String[] memberAPI;
    private String rKey;

    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }

    public String getLink() {
        return link;
    }

    public Long getNo() {
        return no;
    }

    /**
     * Computed as action.hashCode() instead of returning a stored number, so it throws
     * NullPointerException when action is null.
     */
    public Integer getSendSN() {
        return action.hashCode();
    }

    public String[] getBackAPI() {
        return backAPI;
    }

    public String[] getKuAPI() {
        return kuAPI;
    }

    public String[] getDownAPI() {
        return downAPI;
    }

    public String[] getMemberAPI() {
        return memberAPI;
    }

    /**
     * The getter name keeps the lowercase r of the field rKey.
     */
    public String getrKey() {
        return rKey;
    }
}
