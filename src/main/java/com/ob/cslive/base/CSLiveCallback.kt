/*
 * Declares one callback taking a name, two tokens, a conversation ID and a status flag.
 */
package com.ob.cslive.base

interface CSLiveCallback {

    fun getLogInfoAck(
        realName: String,
        clientToken: String,
        customerServiceToken: String,
        conversationID: String,
        status: Boolean,
    )
}
