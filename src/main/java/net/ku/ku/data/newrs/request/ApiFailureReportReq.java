/*
 * Builds a report of a failed API call: the action, time value t, API name, exception text and
 * user IP. It has setters only, and serialization writes its fields under the "rp_"-prefixed keys.
 */
package net.ku.ku.data.newrs.request;

import com.google.gson.annotations.SerializedName;

public class ApiFailureReportReq {

    @SerializedName("rp_action")
    private String action;
    @SerializedName("rp_t")
    private String t;
    @SerializedName("rp_api")
    private String api;
    @SerializedName("rp_exception")
    private String exception;
    /**
     * The Java name userIP differs from its key: callers use setUserIP, while the JSON carries
     * rp_ip.
     */
    @SerializedName("rp_ip")
    private String userIP;

    public void setAction(String action) {
        this.action = action;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setUserIP(String userIP) {
        this.userIP = userIP;
    }
}
