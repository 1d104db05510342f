/*
 * Outgoing typing-text payload whose five fields are all set once by the constructor, each copied
 * as given.
 */
package com.ob.cslive.model;

public class SendTypeingText {

    public String ClientToken; //使用者 token
    public String ServiceToken; //對象 Token 或群組 Token
    public String ConversationID; //對話 ID，如果沒有建立對話則無此資訊。
    public String Text;//輸入框送出的對話內容 String。
    public String ResponseID;

    /**
     * No argument is validated, so null or empty values are stored as given.
     */
    public SendTypeingText(String clientToken, String serviceToken, String conversationID, String text, String responseID) {
        ClientToken = clientToken;
        ServiceToken = serviceToken;
        ConversationID = conversationID;
        Text = text;
        ResponseID = responseID;
    }
}
