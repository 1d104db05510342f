package com.ob.cslive.model;

public class RequestChat_NewResult extends CommonResult {

    //【RequestChatState】 ,判斷開始聊天訊號,請顯示ChatView =0,開始聊天。 -> 開始聊天 = 1,開始聊天(ㄧ開始聊天即發送訊息給對方)。
    public int RequestChatState;
    //此場 Conversation 的 CustomerServiceToken
    public String CustomerServiceToken;
    //進行中的 ConversationID
    public String ConversationID;

}
