/*
 * Part of the plain stand-in for the stream player library's missing core (not served; decoding
 * needs a device): a stream's codec configuration. No stream data arrives here, so none is read:
 * the parsers give null and the tables are empty.
 */
package com.dorsara.libsldp;

import android.media.MediaFormat;

import java.util.Collections;
import java.util.Map;

class CodecData {

    static final byte[] NAL_SEPARATOR = {0, 0, 0, 1};
    static final Map<Integer, Integer> AAC_FREQUENCIES_MAP = Collections.emptyMap();
    static final int[][] MPEG_SAMPLE_RATES = {};
    static final int[][] MPEG_BIT_RATES = {};
    static final int[][] MPEG_SAMPLE_SIZES = {};

    static CodecData parseSeqHeader(String mimeType, byte[] data) {
        return null;
    }

    static CodecData newHevc(byte[] hvcc, byte[] vps, byte[] sps) {
        return null;
    }

    static int getMaxInputSize(String mimeType, int width, int height) {
        return 0;
    }

    void fillMediaFormat(MediaFormat format) {
    }

    String getMimeType() { return null; }
    byte[] getVps() { return null; }
    byte[] getSps() { return null; }
    byte[] getPps() { return null; }
    int getWidth() { return 0; }
    int getHeight() { return 0; }
}
