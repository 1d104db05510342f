/*
 * Read-only holder for action, val, bt and no; here bt is a String, while
 * PlatformEntranceStatusResp stores bt as an Integer.
 */
package net.ku.ku.data.newrs.response;

public class VersionResp {
    private String action;
    private String val;
    private String bt;
    private Long no;


    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }

    public String getBt() {
        return bt;
    }


    public Long getNo() {
        return no;
    }

}
