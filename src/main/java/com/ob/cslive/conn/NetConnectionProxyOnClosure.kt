/*
 * Adapts a one-argument hub event: run wraps the argument as p1 of a new ReturnObj and passes it
 * to AsyncCallNotify when method.isNotify is true, otherwise to AsyncCall.
 */
package com.ob.cslive.conn

import android.content.Context
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler1

/**
 * 將Hub事件的參數轉交給NetConnection處理
 */
class NetConnectionProxyOnClosure internal constructor(private val method: Method, private val connection: NetConnection, private val context: Context) : SubscriptionHandler1<Any?> {
    override fun run(arg1: Any?) {
        val returnObj = ReturnObj().apply {
            p1 = arg1
        }
        if (method.isNotify) {
            connection.AsyncCallNotify(context, method, returnObj)
        } else {
            connection.AsyncCall(context, method, returnObj)
        }
    }
}
