/*
 * Part of the plain stand-in for the stream player library's missing core (not served; decoding
 * needs a device): one compressed frame of a StreamBuffer, as the renderers read it. StreamBuffer
 * keeps none here.
 */
package com.dorsara.libsldp;

final class BufferItem {
    long getMessageIndex() { return 0; }
    Timestamp ts() { return new Timestamp(); }
    byte[] getData() { return new byte[0]; }
}
