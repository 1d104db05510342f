/*
 * Adapts a three-argument hub event: run copies the arguments in order into p1 to p3 of a new
 * ReturnObj, then routes it to AsyncCallNotify or AsyncCall depending on method.isNotify.
 */
package com.ob.cslive.conn

import android.content.Context
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler3

/**
 * 將Hub事件的參數轉交給NetConnection處理
 */
class NetConnectionProxyOnClosure3 internal constructor(private val method: Method, private val connection: NetConnection, private val context: Context) : SubscriptionHandler3<Any?, Any?, Any?> {
    override fun run(arg1: Any?, arg2: Any?, arg3: Any?) {
        val returnObj = ReturnObj().apply {
            p1 = arg1
            p2 = arg2
            p3 = arg3
        }
        if (method.isNotify) {
            connection.AsyncCallNotify(context, method, returnObj)
        } else {
            connection.AsyncCall(context, method, returnObj)
        }
    }
}
