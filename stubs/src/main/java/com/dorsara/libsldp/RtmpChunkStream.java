/*
 * Part of the stand-in for the stream player library's missing core (not served): RTMP chunk
 * reassembly is not rebuilt (nothing in the app plays rtmp:// streams), so a chunk stream takes
 * the bytes it is given and asks its connection to close.
 */
package com.dorsara.libsldp;

import java.nio.ByteBuffer;

class RtmpChunkStream {
    /** processChunk result bit: close the connection. */
    private static final int CLOSE = 0x02;

    private final RtmpConnection connection;
    private final int chunkId;

    RtmpChunkStream(RtmpConnection connection, int chunkId) {
        this.connection = connection;
        this.chunkId = chunkId;
    }

    int processChunk(ByteBuffer data) {
        data.position(data.limit());
        return CLOSE;
    }

    /** Messages this chunk stream completed and still holds: none. */
    int get_message_complete_index() {
        return 0;
    }
}
