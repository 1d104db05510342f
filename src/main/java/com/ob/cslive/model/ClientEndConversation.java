package com.ob.cslive.model;

//此物件用於呼叫 ClientEndConversation
public class ClientEndConversation {

    //進行中的 ConversationID
    public String ConversationID;
    //此場 Conversation 的 CustomerServiceToken
    public String CustomerServiceToken;
    //此 client 的 token
    public String ClientToken;

}
