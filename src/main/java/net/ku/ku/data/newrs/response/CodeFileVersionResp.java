/*
 * Read-only holder for a reply's action, cv and no values, exposed through getters with no setters
 * or constructor.
 */
package net.ku.ku.data.newrs.response;

public class CodeFileVersionResp {
    private String action;
    private String cv;
    private Long no;

    public String getAction() {
        return action;
    }

    public String getCv() {
        return cv;
    }

    public Long getNo() {
        return no;
    }

}
