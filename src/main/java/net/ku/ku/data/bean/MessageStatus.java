/*
 * Holds the read and deleted flags for one message, keyed by MessageID; Gson fills the fields from
 * the JSON keys named in each SerializedName, and both flags stay false when their key is absent.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

public class MessageStatus {
    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    @SerializedName("MessageID")
    private String MessageID;

    @SerializedName("IsRead")
    private boolean IsRead;

    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    public boolean isDelete() {
        return IsDelete;
    }

    public void setDelete(boolean delete) {
        IsDelete = delete;
    }

    @SerializedName("IsDelete")
    private boolean IsDelete;



}
