/*
 * Receives a Method and ReturnObj on callback or failure, plus endChat.
 */
package com.ob.cslive.conn;

public interface IProxyOnCallback {

    void proxyOnCallback(Method method, ReturnObj returnObj);

    void proxyOnFail(Method method, ReturnObj returnObj);

    void endChat();
}
