/*
 * Carries a transfer of an amount from one game type to another as three JSON fields, and cuts the
 * amount to a whole number when the request is built.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PlatformTransferReq extends BaseReq {
    @SerializedName("FromGameType")
    private String FromGameType;
    @SerializedName("ToGameType")
    private String ToGameType;
    @SerializedName("TransferAmount")
    private BigDecimal TransferAmount;

    public PlatformTransferReq(String fromGameType, String toGameType, BigDecimal transferAmount) {
        FromGameType = fromGameType;
        ToGameType = toGameType;
        // setScale(0, DOWN) drops the fraction toward zero, so 123.99 becomes 123 and -5.7 becomes
        // -5. A null amount throws NullPointerException here.
        TransferAmount = transferAmount.setScale(0, RoundingMode.DOWN);
    }

    public String getFromGameType() {
        return FromGameType;
    }

    public void setFromGameType(String fromGameType) {
        FromGameType = fromGameType;
    }

    public String getToGameType() {
        return ToGameType;
    }

    public void setToGameType(String toGameType) {
        ToGameType = toGameType;
    }

    public BigDecimal getTransferAmount() {
        return TransferAmount;
    }

    /**
     * Stores the value as given, without the truncation the constructor applies.
     */
    public void setTransferAmount(BigDecimal transferAmount) {
        TransferAmount = transferAmount;
    }

}
