/*
 * Holds one entry of a list response: a service ID, service name and status string, mapped by
 * Gson. The class extends DataListResp with itself as the type argument.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class BlackListResp extends DataListResp<BlackListResp>{

    @SerializedName("ServiceID")
    private String ServiceID;

    @SerializedName("ServiceName")
    private String ServiceName;

    @SerializedName("BlackStatus")
    private String BlackStatus;

    {
        // Keys missing from the JSON read as empty strings rather than null.
        ServiceID = "";
        ServiceName = "";
        BlackStatus = "";
    }

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public String getBlackStatus() {
        return BlackStatus;
    }

    public void setBlackStatus(String blackStatus) {
        BlackStatus = blackStatus;
    }
}
