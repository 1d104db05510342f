/*
 * Part of the plain stand-in for the stream player library's missing core (not served; playing
 * needs a device): the base of the SLDP, RTMP and Icecast connections. There is no transport here:
 * connect() reports the connection initialized and then lost (CONN_FAIL) through
 * ConnectionManager to the player's listener, and nothing is sent or received.
 */
package com.dorsara.libsldp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.Collection;
import java.util.Collections;

abstract class TcpConnection extends Connection {

    static class Config {
        int connectionId;
        String host;
        int port;
        boolean ssl;
        String app;
        String stream;
        int steadyDelayMs;
        String user;
        String pass;
    }

    final String host_;
    final int port_;

    TcpConnection(Config config) throws IOException {
        connectionId_ = config.connectionId;
        host_ = config.host;
        port_ = config.port;
    }

    abstract void onConnect();

    abstract void onRecv(ByteBuffer buffer);

    void onSend() {
    }

    /** Runs on ConnectionManager's thread. */
    void connect() {
        notifyOnStateChange(SldpPlayer.ConnectionState.INITIALIZED, SldpPlayer.Status.SUCCESS);
        notifyOnStateChange(SldpPlayer.ConnectionState.DISCONNECTED, SldpPlayer.Status.CONN_FAIL);
    }

    void processEvent(SelectionKey key) {
    }

    void Append(byte[] data) throws IOException {
        throw new IOException("not connected");
    }

    void Append(String text) throws IOException {
        throw new IOException("not connected");
    }

    void Send(byte[] data, int offset, int length) throws IOException {
        throw new IOException("not connected");
    }

    void Send(byte[] data) throws IOException {
        throw new IOException("not connected");
    }

    void Send(String text) throws IOException {
        throw new IOException("not connected");
    }

    int getSendBufferRemaining() {
        return 0;
    }

    void verifyInactivity() {
    }

    void close() {
    }

    @Override
    void release() {
        close();
    }

    @Override
    StreamBuffer getStreamByStreamId(int streamId) {
        return null;
    }

    @Override
    Collection<StreamBuffer> getStreamInfo() {
        return Collections.emptyList();
    }
}
