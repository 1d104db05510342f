/*
 * Part of the stand-in for the stream player library's missing core (not served): a non-blocking
 * TCP connection driven by ConnectionManager's selector thread. Subclasses get onConnect, onRecv
 * with the unread bytes (from index 0; what they leave unread is kept for the next call) and
 * onSend when all queued bytes are out. TLS is not supported here.
 */
package com.dorsara.libsldp;

import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;

abstract class TcpConnection extends Connection {
    private static final String TAG = "TcpConnection";
    private static final long INACTIVITY_TIMEOUT_MS = 15000;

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
    final boolean ssl_;

    private SocketChannel channel;
    private SelectionKey key;
    private ByteBuffer recvBuffer = ByteBuffer.allocate(256 * 1024);
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ByteBuffer sending;
    private long bytesSent;
    private long bytesRecv;
    private long lastActivity;
    private boolean closed;

    TcpConnection(Config config) throws IOException {
        connectionId_ = config.connectionId;
        host_ = config.host;
        port_ = config.port;
        ssl_ = config.ssl;
    }

    abstract void onConnect();

    abstract void onRecv(ByteBuffer buffer);

    /** Called when the send queue is empty. */
    void onSend() {
    }

    /** Opens the socket; runs on the connection thread. */
    void connect() {
        lastActivity = SystemClock.uptimeMillis();
        notifyOnStateChange(SldpPlayer.ConnectionState.INITIALIZED, SldpPlayer.Status.SUCCESS);
        if (ssl_) {
            Log.e(TAG, "secure connections are not supported");
            close();
            return;
        }
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            key = channel.register(ConnectionManager.INSTANCE.getSelector(), SelectionKey.OP_CONNECT, this);
            if (channel.connect(new InetSocketAddress(host_, port_))) connected();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "connect failed: " + e);
            close();
        }
    }

    private void connected() throws IOException {
        key.interestOps(SelectionKey.OP_READ);
        lastActivity = SystemClock.uptimeMillis();
        onConnect();
    }

    void processEvent(SelectionKey selectionKey) {
        try {
            if (selectionKey.isConnectable() && channel.finishConnect()) connected();
            if (selectionKey.isValid() && selectionKey.isReadable()) read();
            if (selectionKey.isValid() && selectionKey.isWritable()) flush();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "connection failed: " + e);
            close();
        }
    }

    private void read() throws IOException {
        if (!recvBuffer.hasRemaining()) {
            ByteBuffer bigger = ByteBuffer.allocate(recvBuffer.capacity() * 2);
            recvBuffer.flip();
            bigger.put(recvBuffer);
            recvBuffer = bigger;
        }
        int n = channel.read(recvBuffer);
        if (n < 0) {
            close();
            return;
        }
        if (n == 0) return;
        bytesRecv += n;
        lastActivity = SystemClock.uptimeMillis();
        recvBuffer.flip();
        onRecv(recvBuffer);
        if (!closed) recvBuffer.compact();
    }

    synchronized void Append(byte[] data) throws IOException {
        pending.write(data, 0, data.length);
    }

    void Append(String text) throws IOException {
        Append(text.getBytes(StandardCharsets.UTF_8));
    }

    void Send(byte[] data, int offset, int length) throws IOException {
        synchronized (this) {
            pending.write(data, offset, length);
        }
        flush();
    }

    void Send(byte[] data) throws IOException {
        Send(data, 0, data.length);
    }

    void Send(String text) throws IOException {
        Send(text.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void flush() throws IOException {
        if (channel == null || closed) throw new IOException("not connected");
        if ((sending == null || !sending.hasRemaining()) && pending.size() > 0) {
            sending = ByteBuffer.wrap(pending.toByteArray());
            pending.reset();
        }
        if (sending != null && sending.hasRemaining()) bytesSent += channel.write(sending);
        boolean more = (sending != null && sending.hasRemaining()) || pending.size() > 0;
        if (key.isValid()) {
            key.interestOps(more ? SelectionKey.OP_READ | SelectionKey.OP_WRITE : SelectionKey.OP_READ);
            if (more) key.selector().wakeup();
        }
    }

    synchronized int getSendBufferRemaining() {
        return (sending == null ? 0 : sending.remaining()) + pending.size();
    }

    /** Closes a connection that has received nothing for INACTIVITY_TIMEOUT_MS. */
    void verifyInactivity() {
        if (!closed && SystemClock.uptimeMillis() - lastActivity > INACTIVITY_TIMEOUT_MS) {
            Log.w(TAG, "no data, closing connection " + connectionId_);
            onInactive();
            close();
        }
    }

    /** Called before an inactive connection is closed. */
    void onInactive() {
    }

    synchronized void close() {
        closed = true;
        if (key != null) key.cancel();
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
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

    @Override
    long getBytesSent() {
        return bytesSent;
    }

    @Override
    long getBytesRecv() {
        return bytesRecv;
    }
}
