/*
 * Part of the stand-in for the stream player library's missing core (not served): NAL unit to
 * RBSP, which drops the emulation prevention bytes (00 00 03 becomes 00 00).
 */
package com.dorsara.libsldp;

import java.nio.ByteBuffer;

class H264SpsInfo {

    /** True when data[off..off+size) holds no emulation prevention byte, so it is its own RBSP. */
    static boolean h264_nal_equal_rbsp(byte[] data, int off, int size) {
        for (int i = off + 2; i < off + size; i++) {
            if (data[i] == 3 && data[i - 1] == 0 && data[i - 2] == 0) return false;
        }
        return true;
    }

    /** Removes the emulation prevention bytes of buffer[0..position) in place; position moves back. */
    static void h264_nal_2_rbsp(ByteBuffer buffer) {
        int end = buffer.position();
        int out = 0;
        int zeros = 0;
        for (int i = 0; i < end; i++) {
            byte b = buffer.get(i);
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            buffer.put(out++, b);
        }
        buffer.position(out);
    }
}
