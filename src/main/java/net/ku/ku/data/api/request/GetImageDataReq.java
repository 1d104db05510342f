/*
 * Carries a MerchantTN and a PaywayID for an image-data request; the constructor sets both, and
 * the accessors can read or replace them before Gson serializes the object.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetImageDataReq {

    @SerializedName("MerchantTN")
    private String MerchantTN;
    @SerializedName("PaywayID")
    private String PaywayID;


    public String getMerchantTN() {
        return MerchantTN;
    }

    public void setMerchantTN(String merchantTN) {
        MerchantTN = merchantTN;
    }

    public String getPaywayID() {
        return PaywayID;
    }

    public void setPaywayID(String paywayID) {
        PaywayID = paywayID;
    }

    public GetImageDataReq(String MerchantTN, String PaywayID){
        this.MerchantTN = MerchantTN;
        this.PaywayID  = PaywayID;


    }


}
