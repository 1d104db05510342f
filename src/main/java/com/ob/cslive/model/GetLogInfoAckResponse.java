package com.ob.cslive.model;

public class GetLogInfoAckResponse {

    public String ClientToken; //顧客 Token
    public String ConversationID; //指定該筆對話內容
    public String CustomerServiceToken; //客服 Token
    /**
     * Boolean wrapper, so null is possible.
     */
    public Boolean Status;
}
