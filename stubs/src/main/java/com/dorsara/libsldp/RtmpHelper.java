/*
 * Part of the stand-in for the stream player library's missing core (not served): AMF0 values as
 * RTMP commands carry them. Writers append at the buffer's position; readers take an absolute
 * offset that points at the value's type marker.
 */
package com.dorsara.libsldp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class RtmpHelper {

    static class RtmpHelperException extends Exception {
        RtmpHelperException(String message) {
            super(message);
        }
    }

    private static final int NUMBER = 0, BOOLEAN = 1, STRING = 2, OBJECT = 3, NULL = 5, UNDEFINED = 6,
            ECMA_ARRAY = 8, OBJECT_END = 9, STRICT_ARRAY = 10, DATE = 11, LONG_STRING = 12;

    static void rtmp_write_number(ByteBuffer b, double value) {
        b.put((byte) NUMBER).putDouble(value);
    }

    static void rtmp_write_number(ByteBuffer b, int value) {
        rtmp_write_number(b, (double) value);
    }

    static void rtmp_write_bool(ByteBuffer b, byte value) {
        b.put((byte) BOOLEAN).put(value);
    }

    static void rtmp_write_string(ByteBuffer b, String value) {
        b.put((byte) STRING);
        rtmp_write_field_name(b, value);
    }

    static void rtmp_write_null(ByteBuffer b) {
        b.put((byte) NULL);
    }

    static void rtmp_write_object_start(ByteBuffer b) {
        b.put((byte) OBJECT);
    }

    static void rtmp_write_object_end(ByteBuffer b) {
        b.put((byte) 0).put((byte) 0).put((byte) OBJECT_END);
    }

    /** A UTF-8 string with its 16-bit length and no type marker. */
    static void rtmp_write_field_name(ByteBuffer b, String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) bytes.length).put(bytes);
    }

    static int rtmp_read_object_type(ByteBuffer b, int offset) throws RtmpHelperException {
        check(b, offset, 1);
        return b.get(offset) & 0xFF;
    }

    static double rtmp_read_number(ByteBuffer b, int offset) throws RtmpHelperException {
        expect(b, offset, NUMBER);
        check(b, offset, 9);
        return b.getDouble(offset + 1);
    }

    static boolean rtmp_read_bool(ByteBuffer b, int offset) throws RtmpHelperException {
        expect(b, offset, BOOLEAN);
        check(b, offset, 2);
        return b.get(offset + 1) != 0;
    }

    static String rtmp_read_string(ByteBuffer b, int offset) throws RtmpHelperException {
        expect(b, offset, STRING);
        return readUtf(b, offset + 1);
    }

    /** The field name at offset; null at the object end (an empty name). */
    static String rtmp_get_field_name(ByteBuffer b, int offset) throws RtmpHelperException {
        String name = readUtf(b, offset);
        return name.isEmpty() ? null : name;
    }

    /** The 32-bit count of an ECMA array, read just after its type marker. */
    static int rtmp_read_array_len(ByteBuffer b, int offset) throws RtmpHelperException {
        check(b, offset, 4);
        return b.getInt(offset);
    }

    /** Bytes taken by the value at offset, type marker included. */
    static int rtmp_skip_field(ByteBuffer b, int offset, int depth, int unused) throws RtmpHelperException {
        int type = rtmp_read_object_type(b, offset);
        switch (type) {
            case NUMBER: return 9;
            case BOOLEAN: return 2;
            case STRING: return 3 + (readLength(b, offset + 1));
            case LONG_STRING: check(b, offset + 1, 4); return 5 + b.getInt(offset + 1);
            case NULL:
            case UNDEFINED: return 1;
            case DATE: return 11;
            case OBJECT:
            case ECMA_ARRAY: {
                int pos = offset + 1 + (type == ECMA_ARRAY ? 4 : 0);
                while (true) {
                    int nameLength = readLength(b, pos);
                    if (nameLength == 0) {
                        check(b, pos, 3);
                        return pos + 3 - offset;
                    }
                    pos += 2 + nameLength;
                    pos += rtmp_skip_field(b, pos, depth + 1, unused);
                }
            }
            case STRICT_ARRAY: {
                check(b, offset + 1, 4);
                int count = b.getInt(offset + 1);
                int pos = offset + 5;
                for (int i = 0; i < count; i++) pos += rtmp_skip_field(b, pos, depth + 1, unused);
                return pos - offset;
            }
            default:
                throw new RtmpHelperException("unsupported AMF0 type " + type);
        }
    }

    private static String readUtf(ByteBuffer b, int offset) throws RtmpHelperException {
        int length = readLength(b, offset);
        check(b, offset + 2, length);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = b.get(offset + 2 + i);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readLength(ByteBuffer b, int offset) throws RtmpHelperException {
        check(b, offset, 2);
        return b.getShort(offset) & 0xFFFF;
    }

    private static void expect(ByteBuffer b, int offset, int type) throws RtmpHelperException {
        if (rtmp_read_object_type(b, offset) != type) throw new RtmpHelperException("AMF0 type " + type + " expected");
    }

    private static void check(ByteBuffer b, int offset, int length) throws RtmpHelperException {
        if (offset < 0 || offset + length > b.limit()) throw new RtmpHelperException("AMF0 value past the end");
    }
}
