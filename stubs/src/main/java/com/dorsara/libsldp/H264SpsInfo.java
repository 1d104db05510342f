/*
 * Part of the plain stand-in for the stream player library's missing core (not served; decoding
 * needs a device): NAL units are taken as they are.
 */
package com.dorsara.libsldp;

import java.nio.ByteBuffer;

class H264SpsInfo {

    static boolean h264_nal_equal_rbsp(byte[] data, int off, int size) {
        return true;
    }

    static void h264_nal_2_rbsp(ByteBuffer buffer) {
    }
}
