/*
 * End-conversation result: CommonResult status plus conversation, name, assessment and target
 * fields.
 */
package com.ob.cslive.model;

public class ClientEndConversationResult extends CommonResult {

    public String ConversationID;
    public String ClientName;
    public String ServiceName;
    public Boolean IsAssess;
    public String TargetToken;


}
