package com.ob.cslive.model;

/**
 * Request body for GetLogInfoReturn; Status picks reload versus list refetch.
 */
public class GetLogInfoReturn {

    public String CustomerServiceToken; //客服 Token
    public String ConversationID; //指定該筆對話內容
    public Boolean Status; // true重新取得對話。false:再次取得對話訊息列表。

}
