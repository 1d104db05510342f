/*
 * Static catalogue of shared Method instances, in two groups. The first group has handler type 1
 * and notify off, and pairs each method name with that name plus a Result suffix. The second group
 * is flagged as notifications and reuses the method name as its ark name. Each field is one shared
 * object, so changing a field on it changes it for every caller.
 */
package com.ob.cslive.conn;

/**
 * 所有可用的方法
 */
public class MethodList {

    /**
     * Requests use the three-argument constructor, so isNotify is false and the ark name is the
     * method name plus Result; for example, KickoutLastAccount gives KickoutLastAccountResult.
     */
    public static Method KickoutLastAccount = new Method("KickoutLastAccount", "KickoutLastAccountResult", 1);
    public static Method RequestChat_New = new Method("RequestChat_New", "RequestChat_NewResult", 1);
    public static Method GetClientQueueSequence = new Method("GetClientQueueSequence", "GetClientQueueSequenceResult", 1);
    public static Method SendTypeingText = new Method("SendTypeingText", "SendTypeingTextResult", 1);
    public static Method AddCustomerConversationMessage = new Method("AddCustomerConversationMessage", "AddCustomerConversationMessageResult", 1);
    public static Method ConfirmServiceEcho = new Method("ConfirmServiceEcho", "ConfirmServiceEchoResult", 1);
    public static Method UpdateCustomerEcho = new Method("UpdateCustomerEcho", "UpdateCustomerEchoResult", 1);
    public static Method GetLogInfoReturn = new Method("GetLogInfoReturn", "GetLogInfoReturnResult", 1);
    public static Method ClientEndConversation = new Method("ClientEndConversation", "ClientEndConversationResult", 1);



    /**
     * ConnectedResult is the only notification with handler type 1; every other notification below
     * uses 2.
     */
    public static Method ConnectedResult = new Method("ConnectedResult", "ConnectedResult", 1, true);
    public static Method GetQueueSequence_New = new Method("GetQueueSequence_New", "GetQueueSequence_New", 2, true);
    public static Method ChatStart = new Method("ChatStart", "ChatStart", 2, true);
    public static Method UpdateTypeingState = new Method("UpdateTypeingState", "UpdateTypeingState", 2, true);
    public static Method ChatMessage = new Method("ChatMessage", "ChatMessage", 2, true);
    public static Method RevokeMessage = new Method("RevokeMessage", "RevokeMessage", 2, true);
    public static Method UndoRevokeMessage = new Method("UndoRevokeMessage", "UndoRevokeMessage", 2, true);
    public static Method RunUpdateCustomerServiceStatus = new Method("RunUpdateCustomerServiceStatus", "RunUpdateCustomerServiceStatus", 2, true);
    public static Method EndChat = new Method("EndChat", "EndChat", 2, true);
    public static Method AccountDisconnect = new Method("AccountDisconnect", "AccountDisconnect", 2, true);
    public static Method ForcedToLogout = new Method("ForcedToLogout", "ForcedToLogout", 2, true);

    /**
     * Acknowledgement notifications follow the same pattern: the ark name equals the method name,
     * with handler type 2.
     */
    public static Method GetLogInfoAck = new Method("GetLogInfoAck", "GetLogInfoAck", 2, true);
    public static Method UpdateConversationMessageListAck = new Method("UpdateConversationMessageListAck", "UpdateConversationMessageListAck", 2, true);
}
