/*
 * Plain holder of step, token, user name and AccountConversationID.
 */
package com.ob.cslive.model;

public class AccountDisconnectResponse {

    public int step;
    public String token;
    public String userName;
    public String AccountConversationID;

}
