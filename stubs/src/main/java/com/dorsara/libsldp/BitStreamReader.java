/*
 * Part of the plain stand-in for the stream player library's missing core (not served; decoding
 * needs a device): the bit reader of the codec headers. Nothing is decoded here, so every read
 * fails with the exception its callers handle.
 */
package com.dorsara.libsldp;

class BitStreamReader {

    static class BitStreamReaderException extends Exception {
        BitStreamReaderException(String message) {
            super(message);
        }
    }

    private static final String NONE = "no codec headers are read here";

    BitStreamReader(byte[] data, int size) {
    }

    static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    int read_1_bit() throws BitStreamReaderException {
        throw new BitStreamReaderException(NONE);
    }

    int read_uv(int bits) throws BitStreamReaderException {
        throw new BitStreamReaderException(NONE);
    }

    int read_u8() throws BitStreamReaderException {
        throw new BitStreamReaderException(NONE);
    }

    int read_u32be() throws BitStreamReaderException {
        throw new BitStreamReaderException(NONE);
    }

    int read_ue() throws BitStreamReaderException {
        throw new BitStreamReaderException(NONE);
    }

    void skip(int bits) throws BitStreamReaderException {
        throw new BitStreamReaderException(NONE);
    }
}
