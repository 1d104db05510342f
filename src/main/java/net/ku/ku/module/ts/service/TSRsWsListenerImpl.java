/*
 * Receives the four WebSocket events TSRsWsListener forwards, with separate overloads for text and
 * binary messages and nothing for close events.
 */
package net.ku.ku.module.ts.service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public interface TSRsWsListenerImpl {
    void onOpen(@NotNull WebSocket webSocket, @NotNull Response response);

    void onMessage(@NotNull WebSocket webSocket, @NotNull String text);

    void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes);

    void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response);
}
