/*
 * Receives the three socket events that KURsWsListener forwards, called on OkHttp's own threads.
 */
package net.ku.ku.service.newrs;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public interface KURsWsListenerImpl{

    void onOpen(WebSocket webSocket, Response response);

    void onMessage(WebSocket webSocket, ByteString bytes);

    void onFailure(WebSocket webSocket, Throwable t, Response response);
}
