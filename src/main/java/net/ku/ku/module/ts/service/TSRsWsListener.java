/*
 * Adapts OkHttp's WebSocketListener by forwarding open, text, binary and failure events to a
 * TSRsWsListenerImpl. Events are dropped when impl is null. Closing and closed events are not
 * overridden, so they fall to the base class, whose defaults do nothing. Every forwarded call runs
 * on OkHttp's WebSocket thread.
 */
package net.ku.ku.module.ts.service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class TSRsWsListener extends WebSocketListener {

    private TSRsWsListenerImpl impl;

    public TSRsWsListener(TSRsWsListenerImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
        if (impl != null) {
            impl.onOpen(webSocket, response);
        }
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
        if (impl != null) {
            impl.onMessage(webSocket, text);
        }
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
        if (impl != null) {
            impl.onMessage(webSocket, bytes);
        }
    }

    @Override
    public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
        if (impl != null) {
            impl.onFailure(webSocket, t, response);
        }
    }
}
