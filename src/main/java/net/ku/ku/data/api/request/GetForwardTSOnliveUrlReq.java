package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetForwardTSOnliveUrlReq extends BaseReq {

    /**
     * The only field is the domain, sent under "Domain" next to the BaseReq fields.
     */
    public GetForwardTSOnliveUrlReq(String Domain) {
        this.Domain = Domain;
    }

    @SerializedName("Domain")
    private String Domain;


}
