/*
 * Gson response model that holds one service's ID and name, read from the JSON keys ServiceID and
 * ServiceName; each value can be read and replaced through a getter and setter pair.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class TransferGamesListResp {

    @SerializedName("ServiceID")
    private String ServiceID;
    @SerializedName("ServiceName")
    private String ServiceName;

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
}
