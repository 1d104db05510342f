/*
 * Part of the plain stand-in for the stream player library's missing core (not served): the AMF0
 * writers and readers of the RTMP connection. No RTMP message is sent or received here: writers
 * add nothing, readers fail with the exception their callers handle.
 */
package com.dorsara.libsldp;

import java.nio.ByteBuffer;

class RtmpHelper {

    static class RtmpHelperException extends Exception {
        RtmpHelperException(String message) {
            super(message);
        }
    }

    private static final String NONE = "no AMF0 is read here";

    static void rtmp_write_number(ByteBuffer b, double value) {
    }

    static void rtmp_write_bool(ByteBuffer b, byte value) {
    }

    static void rtmp_write_string(ByteBuffer b, String value) {
    }

    static void rtmp_write_null(ByteBuffer b) {
    }

    static void rtmp_write_object_start(ByteBuffer b) {
    }

    static void rtmp_write_object_end(ByteBuffer b) {
    }

    static void rtmp_write_field_name(ByteBuffer b, String name) {
    }

    static int rtmp_read_object_type(ByteBuffer b, int offset) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }

    static double rtmp_read_number(ByteBuffer b, int offset) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }

    static boolean rtmp_read_bool(ByteBuffer b, int offset) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }

    static String rtmp_read_string(ByteBuffer b, int offset) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }

    static String rtmp_get_field_name(ByteBuffer b, int offset) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }

    static int rtmp_read_array_len(ByteBuffer b, int offset) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }

    static int rtmp_skip_field(ByteBuffer b, int offset, int depth, int unused) throws RtmpHelperException {
        throw new RtmpHelperException(NONE);
    }
}
