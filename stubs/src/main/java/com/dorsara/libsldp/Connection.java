/*
 * Part of the stand-in for the stream player library's missing core (not served): the base of
 * every stream connection; it reports its state and stream info through ConnectionManager.
 */
package com.dorsara.libsldp;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Vector;

abstract class Connection {

    /** Ask for one stream: from offsetMs behind live, for durationMs (0 = until cancelled). */
    static class PlayRequest {
        final int streamId;
        final int offsetMs;
        final int durationMs;

        PlayRequest(int streamId, int offsetMs, int durationMs) {
            this.streamId = streamId;
            this.offsetMs = offsetMs;
            this.durationMs = durationMs;
        }
    }

    int connectionId_;
    /** Details the state callbacks carry, e.g. an HTTP status. */
    final JSONObject mInfo = new JSONObject();

    void notifyOnStateChange(SldpPlayer.ConnectionState state, SldpPlayer.Status status) {
        ConnectionManager.INSTANCE.notifyOnStateChange(connectionId_, state, status, mInfo);
    }

    void onStreamInfoReceived() {
        StreamListener listener = ConnectionManager.INSTANCE.getStreamListener(connectionId_);
        if (listener != null) listener.onStreamInfoReceived(connectionId_);
    }

    /** Connections whose streams all play from the start ignore play requests. */
    void playStreams(Vector<PlayRequest> requests) {
    }

    void cancelStreams(Vector<Integer> streamIds) {
    }

    abstract void release();

    abstract StreamBuffer getStreamByStreamId(int streamId);

    abstract Collection<StreamBuffer> getStreamInfo();

    long getBytesSent() {
        return 0;
    }

    long getBytesRecv() {
        return 0;
    }
}
