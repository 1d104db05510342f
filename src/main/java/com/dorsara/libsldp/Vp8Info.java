/*
 * Reads width, height and scale codes from a VP8 key frame header, returning null for short input,
 * non-key frames or a mismatched start code.
 */
package com.dorsara.libsldp;

class Vp8Info {
    int width = 0;
    int height = 0;
    int hscale = 0;
    int vscale = 0;

    static Vp8Info getVp8Info(byte[] AU, int length){
        if(length < 3) {
            return null;
        }
        // The low bit of the first byte is 0 for key frames, so any other frame yields null.
        int frame_tag = BitStreamReader.toUnsigned(AU[0]);
        long key_frame = frame_tag & 1;
        if(key_frame != 0) {
            return null;
        }
        if (length < 10){
            return null;
        }
        // Bytes 3 to 5 must equal the fixed key frame start code.
        if(BitStreamReader.toUnsigned(AU[3]) != 0x9D || BitStreamReader.toUnsigned(AU[4]) != 0x01
                || BitStreamReader.toUnsigned(AU[5]) != 0x2a) {
            return null;
        }

        // Little-endian 16-bit fields: top 2 bits are scale, low 14 bits size. Example: bytes
        // 0x80, 0x47 give 0x4780, scale 1, width 1920.
        int w_h = BitStreamReader.toUnsigned(AU[6]) | (BitStreamReader.toUnsigned(AU[7]) << 8);
        int h_scale = BitStreamReader.toUnsigned(AU[8]) | (BitStreamReader.toUnsigned(AU[9]) << 8);

        Vp8Info info = new Vp8Info();
        info.hscale = w_h >> 14;
        info.width = w_h & 0x3fff;
        info.vscale = h_scale >> 14;
        info.height = h_scale & 0x3fff;

        return info;
    }
}
