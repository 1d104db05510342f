/*
 * Gives a service's maintenance and transfer status by ID and name.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetPlatformTransferGamesStatusResp {

    @SerializedName("ServiceID")
    private String ServiceID = "";
    @SerializedName("ServiceName")
    private String ServiceName = "";
    /**
     * Both flags start true, so a reply without them reads as under maintenance with transfer
     * enabled; EnbaleTransfer must keep its JSON key spelling to map.
     */
    @SerializedName("IsMaintain")
    private boolean IsMaintain = true;
    @SerializedName("EnbaleTransfer")
    private boolean EnbaleTransfer = true;

    public String getServiceID() {
        return ServiceID;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public boolean isMaintain() {
        return IsMaintain;
    }

    public boolean isEnbaleTransfer() {
        return EnbaleTransfer;
    }
}
