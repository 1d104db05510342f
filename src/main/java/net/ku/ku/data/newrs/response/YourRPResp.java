/*
 * Holds type, item, val and link, set once through the constructor, plus action and sendSN, which
 * nothing here assigns.
 */
package net.ku.ku.data.newrs.response;

public class YourRPResp {
    private String action, link;
    private Integer type, item, val,sendSN;

    /**
     * This is the only constructor, so building one needs all four values; action and sendSN stay
     * null on objects made this way.
     */
    public YourRPResp(Integer type, Integer item, Integer val, String link) {
        this.type = type;
        this.item = item;
        this.val = val;
        this.link = link;
    }

    public String getAction() {
        return action;
    }

    public Integer getType() {
        return type;
    }

    public Integer getItem() {
        return item;
    }

    public Integer getVal() {
        return val;
    }

    public String getLink() {
        return link;
    }

    public Integer getSendSN() {
        return sendSN;
    }
}
