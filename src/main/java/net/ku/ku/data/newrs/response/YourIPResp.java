/*
 * Read-only holder for two strings, action and val, taken from a reply.
 */
package net.ku.ku.data.newrs.response;

public class YourIPResp {
    private String action, val;

    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }
}
