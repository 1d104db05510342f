package com.ob.cslive.model;

public class UpdateTypeingStateResponse {
    /**
     * 此為 OnUpdateTypeingState 回傳值 , Ark = UpdateTypeingState
     * ConversationID:對話 ID。
     * IsTypeing:是否正在輸入對話。
     */

    public String ConversationID;
    /**
     * Boolean wrapper, so null is possible.
     */
    public Boolean IsTypeing;
}
