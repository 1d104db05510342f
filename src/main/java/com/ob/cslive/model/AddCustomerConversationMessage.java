/*
 * Request payload built in one call from nine constructor arguments, each copied straight into the
 * matching public field with no checks, so null or empty values pass through unchanged.
 */
package com.ob.cslive.model;

//可呼叫此實體 call com.ob.cslive.model.AddCustomerConversationMessage() 給 BE 返回 AddCustomerConversationMessageResult.
public class AddCustomerConversationMessage {


    public String TargetToken;
    public String Message;
    //MessageType 此訊息類別，0:訊息，1:圖片，2:檔案
    public int MessageType;
    public String ConversationID;
    public String FileName;
    public String Extension;
    public String Size;
    public String Position;
    public boolean IsAdditionalVideo;

    /**
     * Size and Position are taken as strings, not numbers, and IsAdditionalVideo is a primitive
     * boolean, so it always holds true or false.
     */
    public AddCustomerConversationMessage(String targetToken, String message, int messageType, String conversationID, String fileName, String extension, String size, String position, boolean isAdditionalVideo) {
        TargetToken = targetToken;
        Message = message;
        MessageType = messageType;
        ConversationID = conversationID;
        FileName = fileName;
        Extension = extension;
        Size = size;
        Position = position;
        IsAdditionalVideo = isAdditionalVideo;
    }

}
