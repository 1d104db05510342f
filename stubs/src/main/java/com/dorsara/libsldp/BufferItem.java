/*
 * Part of the stand-in for the stream player library's missing core (not served; decoding needs a
 * device): one compressed frame in a StreamBuffer.
 */
package com.dorsara.libsldp;

final class BufferItem {
    private final long messageIndex;
    private final Timestamp ts;
    private final byte[] data;
    private final boolean keyFrame;

    BufferItem(long messageIndex, Timestamp ts, byte[] data, boolean keyFrame) {
        this.messageIndex = messageIndex;
        this.ts = ts;
        this.data = data;
        this.keyFrame = keyFrame;
    }

    long getMessageIndex() { return messageIndex; }
    Timestamp ts() { return ts; }
    byte[] getData() { return data; }
    boolean isKeyFrame() { return keyFrame; }
}
