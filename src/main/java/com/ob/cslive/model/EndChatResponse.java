/*
 * Plain holder of assessment flag, conversation ID, names and target token.
 */
package com.ob.cslive.model;

/**
 * 結束對話回傳的物件
 */
public class EndChatResponse {

    public Boolean IsAssess;
    public String ConversationID;
    public String ClientName;
    public String TargetToken;
    public String ServiceName;

}
