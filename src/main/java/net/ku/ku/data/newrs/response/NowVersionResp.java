/*
 * Read-only holder for a version reply: action, val, link, no and four string arrays named by API
 * group. getSendSN computes its value from action.
 */
package net.ku.ku.data.newrs.response;

public class NowVersionResp {
    private String action;
    private String val;
    private String link;
    private Long no;
    private Integer sendSN;
    private String[] backAPI;
    private String[] kuAPI;
    private String[] downAPI;
    private String[] memberAPI;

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
     * Returns action.hashCode(), so equal action strings give equal numbers; for example, "a"
     * gives 97. A null action throws NullPointerException.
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
}
