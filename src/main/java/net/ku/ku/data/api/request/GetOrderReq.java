/*
 * Looks up an order by its PayNumber string, set once in the constructor.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetOrderReq {


    public GetOrderReq(String payNumber){
        this.PayNumber = payNumber;

    }

    @SerializedName("PayNumber")
    private String PayNumber;

}
