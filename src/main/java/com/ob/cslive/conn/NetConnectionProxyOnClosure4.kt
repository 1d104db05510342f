/*
 * Adapts a four-argument hub event: run copies the arguments in order into p1 to p4 of a new
 * ReturnObj, then routes it to AsyncCallNotify if method.isNotify is true, otherwise to AsyncCall.
 */
package com.ob.cslive.conn

import android.content.Context
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler4

/**
 * 將Hub事件的參數轉交給NetConnection處理
 */
class NetConnectionProxyOnClosure4 internal constructor(private val method: Method, private val connection: NetConnection, private val context: Context) : SubscriptionHandler4<Any?, Any?, Any?, Any?> {
    override fun run(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?) {
        val returnObj = ReturnObj().apply {
            p1 = arg1
            p2 = arg2
            p3 = arg3
            p4 = arg4
        }
        if (method.isNotify) {
            connection.AsyncCallNotify(context, method, returnObj)
        } else {
            connection.AsyncCall(context, method, returnObj)
        }
    }
}
