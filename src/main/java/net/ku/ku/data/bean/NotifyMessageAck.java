/*
 * Holds one message notification parsed by Gson: its ID, the message and sender type codes, a
 * title and a URL, each read from the JSON key named in its SerializedName. It extends DataResp
 * with itself as the type argument. The fields and accessors here only store and return values.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.data.api.response.DataResp;

public class NotifyMessageAck extends DataResp<NotifyMessageAck> {

    /// <summary>
/// 訊息ID
/// </summary>
    @SerializedName("MessageID")
    private String MessageID;

    /// <summary>
/// 訊息類別
/// </summary>
    @SerializedName("MessageType")
    private int MessageType;

    /// <summary>
/// 發送端類別
/// </summary>
    @SerializedName("SenderType")
    private int SenderType;

    /// <summary>
/// 訊息標題
/// </summary>
    @SerializedName("Title")
    private String Title;

    /// <summary>
/// 網址
/// </summary>
    @SerializedName("Url")
    private String Url;

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    /**
     * MessageType and SenderType are kept as the raw ints received, and they read 0 when the JSON
     * omits them.
     */
    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        MessageType = messageType;
    }

    public int getSenderType() {
        return SenderType;
    }

    public void setSenderType(int senderType) {
        SenderType = senderType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }


}
