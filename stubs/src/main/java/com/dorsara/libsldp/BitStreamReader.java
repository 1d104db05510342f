/*
 * Part of the stand-in for the stream player library's missing core (not served): reads a byte
 * array bit by bit, most significant bit first, with Exp-Golomb codes.
 */
package com.dorsara.libsldp;

class BitStreamReader {

    static class BitStreamReaderException extends Exception {
        BitStreamReaderException(String message) {
            super(message);
        }
    }

    private final byte[] data;
    private final int sizeBits;
    private int bitPos;

    BitStreamReader(byte[] data, int size) {
        this.data = data;
        this.sizeBits = size * 8;
    }

    static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    int read_1_bit() throws BitStreamReaderException {
        if (bitPos >= sizeBits) throw new BitStreamReaderException("end of data");
        int bit = (data[bitPos >> 3] >> (7 - (bitPos & 7))) & 1;
        bitPos++;
        return bit;
    }

    int read_uv(int bits) throws BitStreamReaderException {
        int value = 0;
        for (int i = 0; i < bits; i++) value = (value << 1) | read_1_bit();
        return value;
    }

    int read_u8() throws BitStreamReaderException {
        return read_uv(8);
    }

    int read_u32be() throws BitStreamReaderException {
        return read_uv(32);
    }

    /** Unsigned Exp-Golomb code. */
    int read_ue() throws BitStreamReaderException {
        int zeros = 0;
        while (read_1_bit() == 0) {
            if (++zeros > 31) throw new BitStreamReaderException("bad Exp-Golomb code");
        }
        return (1 << zeros) - 1 + read_uv(zeros);
    }

    void skip(int bits) throws BitStreamReaderException {
        if (bitPos + bits > sizeBits) throw new BitStreamReaderException("end of data");
        bitPos += bits;
    }
}
