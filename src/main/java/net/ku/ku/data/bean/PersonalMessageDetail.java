/*
 * Holds one personal message parsed by Gson: creation data, body text in two forms, a linked reply
 * with its own ID and flags, read and delete flags, sender and send type codes, a title, a URL and
 * complaint content. Most fields have only getters. Only IsRead and ResponseMessageIsRead have
 * setters, so code holding the object can mark the message or its reply as read on this copy.
 * isCheck and isExpand carry no SerializedName, start false and change through their own setters.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

public class PersonalMessageDetail {

    /// <summary>
    /// 創建時間
    /// </summary>
    @SerializedName("CreateTime")
    private String CreateTime;

    /// <summary>
    /// 創建
    /// </summary>
    @SerializedName("Creator")
    private String Creator;

    /// <summary>
    /// 刪除
    /// </summary>
    @SerializedName("IsDelete")
    private boolean IsDelete;

    /// <summary>
    /// 閱讀
    /// </summary>
    @SerializedName("IsRead")
    private boolean IsRead;

    /// <summary>
    /// 訊息內容
    /// </summary>
    @SerializedName("Message")
    private String Message;

    /// <summary>
    /// 特殊訊息內容
    /// </summary>
    @SerializedName("MobileMessage")
    private String MobileMessage;

    /// <summary>
    /// 訊息ID
    /// </summary>
    @SerializedName("MessageID")
    private String MessageID;

    /// <summary>
    /// 回覆訊息
    /// </summary>
    @SerializedName("ResponseMessage")
    private String ResponseMessage;

    ///
    /// 回覆訊息ID
    ///
    @SerializedName("ResponseMessageID")
    private String ResponseMessageID;

    ///
    /// 回覆訊息刪除
    ///
    @SerializedName("ResponseMessageIsDelete")
    private boolean ResponseMessageIsDelete;

    ///
    /// 回覆訊息閱讀
    ///
    @SerializedName("ResponseMessageIsRead")
    private boolean ResponseMessageIsRead;

    /// <summary>
    /// 發送端類別
    /// </summary>
    @SerializedName("SenderType")
    private int SenderType;

    /// <summary>
    /// 發送類別
    /// </summary>
    @SerializedName("SendType")
    private int SendType;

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

    /// <summary>
    /// 抱怨內容選單
    /// </summary>
    @SerializedName("ComplaintContent")
    private String ComplaintContent;

    /**
     * Filled from the ReceiveAccountID key; like every String field here, it stays null when the
     * JSON omits that key.
     */
    @SerializedName("ReceiveAccountID")
    private String ReceiveAccountID;

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCreator() {
        return Creator;
    }

    public boolean isDelete() {
        return IsDelete;
    }

    public boolean isRead() {
        return IsRead;
    }

    /**
     * Message and MobileMessage are stored side by side; nothing in this class picks one over the
     * other.
     */
    public String getMessage() {
        return Message;
    }

    public String getMobileMessage() {
        return MobileMessage;
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public String getResponseMessageID() {
        return ResponseMessageID;
    }

    /**
     * The getter names keep the field's Is prefix, which gives isResponseMessageIsDelete and
     * isResponseMessageIsRead.
     */
    public boolean isResponseMessageIsDelete() {
        return ResponseMessageIsDelete;
    }

    public boolean isResponseMessageIsRead() {
        return ResponseMessageIsRead;
    }

    public int getSenderType() {
        return SenderType;
    }

    public int getSendType() {
        return SendType;
    }

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return Url;
    }

    public String getComplaintContent() {
        return ComplaintContent;
    }

    /**
     * Changes only this message's own read flag; the reply's flag is a separate field with its own
     * setter.
     */
    public void setRead(boolean read) {
        IsRead = read;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setResponseMessageIsRead(boolean responseMessageIsRead) {
        ResponseMessageIsRead = responseMessageIsRead;
    }

    /**
     * Both flags hold per-item selection and expansion state; they start false and change only
     * through setCheck and setExpand.
     */
    private boolean isCheck; // 勾選
    private boolean isExpand; // 已展開

    public String getReceiveAccountID() {
        return ReceiveAccountID;
    }
}
