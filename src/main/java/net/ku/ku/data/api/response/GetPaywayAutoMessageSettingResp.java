/*
 * Describes one automatic payway message setting, read by Gson and typed through DataListResp to
 * this class. No field has a starting value, so a missing key leaves a string null, an int 0 and
 * the flag false. Each getter or setter reads or writes one field with no checks.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetPaywayAutoMessageSettingResp extends DataListResp<GetPaywayAutoMessageSettingResp> {

    @SerializedName("MessageNumber")
    private int MessageNumber;

    @SerializedName("Message")
    private String Message;

    @SerializedName("PaywayMessageTo")
    private String PaywayMessageTo;

    @SerializedName("MessageType")
    private String MessageType;

    @SerializedName("SendType")
    private int SendType;

    /**
     * LimitMin and SendType are kept as plain ints, and no range is checked here.
     */
    @SerializedName("LimitMin")
    private int LimitMin;

    @SerializedName("IsAuto")
    private boolean IsAuto;

    public int getMessageNumber() {
        return MessageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        MessageNumber = messageNumber;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getPaywayMessageTo() {
        return PaywayMessageTo;
    }

    public void setPaywayMessageTo(String paywayMessageTo) {
        PaywayMessageTo = paywayMessageTo;
    }

    public String getMessageType() {
        return MessageType;
    }

    public void setMessageType(String messageType) {
        MessageType = messageType;
    }

    public int getSendType() {
        return SendType;
    }

    public void setSendType(int sendType) {
        SendType = sendType;
    }

    public int getLimitMin() {
        return LimitMin;
    }

    public void setLimitMin(int limitMin) {
        LimitMin = limitMin;
    }

    public boolean isAuto() {
        return IsAuto;
    }

    /**
     * Writes IsAuto, the field behind the IsAuto key, although the method name drops the Is
     * prefix.
     */
    public void setAuto(boolean auto) {
        IsAuto = auto;
    }
}
