/*
 * Adapts OkHttp's WebSocketListener to a KURsWsListenerImpl, forwarding open, binary-message and
 * failure events when an impl is present. Text messages and close events fall through to the base
 * class's empty handlers.
 */
package net.ku.ku.service.newrs;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class KURsWsListener extends WebSocketListener {

    public KURsWsListener(KURsWsListenerImpl impl) {
        this.impl = impl;
    }

    private KURsWsListenerImpl impl;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (impl != null) {
            impl.onOpen(webSocket, response);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (impl != null) {
            impl.onMessage(webSocket, bytes);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (impl != null) {
            impl.onFailure(webSocket, t, response);
        }
    }

}
