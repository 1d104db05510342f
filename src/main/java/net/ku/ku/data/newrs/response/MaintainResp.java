/*
 * Holds the action and time strings from a reply; time is kept as raw text and is not parsed here.
 */
package net.ku.ku.data.newrs.response;

public class MaintainResp {
    private String action;
    private String time;

    public String getAction() {
        return action;
    }

    public String getTime() {
        return time;
    }
}
