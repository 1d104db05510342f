/*
 * Part of the stand-in for the stream player library's missing core (not served; decoding needs a
 * device): a stream's codec configuration (AVC/HEVC parameter sets, AAC AudioSpecificConfig) and
 * the MPEG audio tables the connections read frame headers with.
 */
package com.dorsara.libsldp;

import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

class CodecData {

    static final byte[] NAL_SEPARATOR = {0, 0, 0, 1};

    /** ADTS / AudioSpecificConfig sampling frequency index to Hz. */
    static final Map<Integer, Integer> AAC_FREQUENCIES_MAP = new HashMap<>();

    static {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) AAC_FREQUENCIES_MAP.put(i, rates[i]);
    }

    /** [version][index]: version 0 = MPEG 2.5, 1 = reserved, 2 = MPEG 2, 3 = MPEG 1. */
    static final int[][] MPEG_SAMPLE_RATES = {
            {11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /** [bitrate index][V1 L1, V1 L2, V1 L3, V2 L1, V2 L2/L3] in kbit/s. */
    static final int[][] MPEG_BIT_RATES = {
            {0, 0, 0, 0, 0}, {32, 32, 32, 32, 8}, {64, 48, 40, 48, 16}, {96, 56, 48, 56, 24},
            {128, 64, 56, 64, 32}, {160, 80, 64, 80, 40}, {192, 96, 80, 96, 48}, {224, 112, 96, 112, 56},
            {256, 128, 112, 128, 64}, {288, 160, 128, 144, 80}, {320, 192, 160, 160, 96},
            {352, 224, 192, 176, 112}, {384, 256, 224, 192, 128}, {416, 320, 256, 224, 144},
            {448, 384, 320, 256, 160}, {0, 0, 0, 0, 0}};

    /** [version][layer]: samples per frame. */
    static final int[][] MPEG_SAMPLE_SIZES = {
            {0, 384, 1152, 576}, {0, 0, 0, 0}, {0, 384, 1152, 576}, {0, 384, 1152, 1152}};

    private final String mimeType;
    private final byte[] config;
    private byte[] vps;
    private byte[] sps;
    private byte[] pps;
    private int width;
    private int height;
    private int sampleRate;
    private int channelCount;

    private CodecData(String mimeType, byte[] config) {
        this.mimeType = mimeType;
        this.config = config;
    }

    /** Parses an avcC or hvcC record or an AudioSpecificConfig; null when it cannot be read. */
    static CodecData parseSeqHeader(String mimeType, byte[] data) {
        if (mimeType == null || data == null) return null;
        CodecData codecData = new CodecData(mimeType, data);
        try {
            switch (mimeType) {
                case MediaFormat.MIMETYPE_VIDEO_AVC: {
                    ByteBuffer b = ByteBuffer.wrap(data);
                    b.position(5);
                    int spsCount = b.get() & 0x1F;
                    for (int i = 0; i < spsCount; i++) codecData.sps = readNal(b);
                    int ppsCount = b.get() & 0xFF;
                    for (int i = 0; i < ppsCount; i++) codecData.pps = readNal(b);
                    if (codecData.sps == null || codecData.pps == null) return null;
                    break;
                }
                case MediaFormat.MIMETYPE_VIDEO_HEVC: {
                    ByteBuffer b = ByteBuffer.wrap(data);
                    b.position(22);
                    int arrays = b.get() & 0xFF;
                    for (int i = 0; i < arrays; i++) {
                        int nalType = b.get() & 0x3F;
                        int count = b.getShort() & 0xFFFF;
                        for (int n = 0; n < count; n++) {
                            byte[] nal = withSeparator(readNal(b));
                            if (nalType == 32) codecData.vps = nal;
                            else if (nalType == 33) codecData.sps = nal;
                            else if (nalType == 34) codecData.pps = nal;
                        }
                    }
                    codecData.readHevcSize();
                    break;
                }
                case MediaFormat.MIMETYPE_AUDIO_AAC: {
                    int freqIndex = ((data[0] & 0x07) << 1) | ((data[1] & 0xFF) >> 7);
                    Integer rate = AAC_FREQUENCIES_MAP.get(freqIndex);
                    codecData.sampleRate = rate == null ? 44100 : rate;
                    codecData.channelCount = (data[1] >> 3) & 0x0F;
                    break;
                }
                default:
                    break;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return codecData;
    }

    /** HEVC from its hvcC record plus the VPS and SPS given apart. */
    static CodecData newHevc(byte[] hvcc, byte[] vps, byte[] sps) {
        CodecData codecData = parseSeqHeader(MediaFormat.MIMETYPE_VIDEO_HEVC, hvcc);
        if (codecData == null) codecData = new CodecData(MediaFormat.MIMETYPE_VIDEO_HEVC, hvcc);
        if (vps != null) codecData.vps = vps;
        if (sps != null) codecData.sps = sps;
        codecData.readHevcSize();
        return codecData;
    }

    static int getMaxInputSize(String mimeType, int width, int height) {
        return Math.max(65536, width * height * 3 / 2);
    }

    private void readHevcSize() {
        if (sps == null) return;
        int offset = sps.length > 4 && sps[0] == 0 && sps[1] == 0 && sps[2] == 0 && sps[3] == 1 ? 4 : 0;
        H265SpsInfo info = H265SpsInfo.getSpsInfo(sps, sps.length, offset);
        if (info != null) {
            width = info.width;
            height = info.height;
        }
    }

    private static byte[] readNal(ByteBuffer b) {
        byte[] nal = new byte[b.getShort() & 0xFFFF];
        b.get(nal);
        return nal;
    }

    private static byte[] withSeparator(byte[] nal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(NAL_SEPARATOR, 0, NAL_SEPARATOR.length);
        out.write(nal, 0, nal.length);
        return out.toByteArray();
    }

    void fillMediaFormat(MediaFormat format) {
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType) && sps != null && pps != null) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(withSeparator(sps)));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(withSeparator(pps)));
        } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] nal : new byte[][]{vps, sps, pps}) if (nal != null) out.write(nal, 0, nal.length);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(out.toByteArray()));
        } else if (config != null) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config));
        }
    }

    String getMimeType() { return mimeType; }
    byte[] getVps() { return vps; }
    byte[] getSps() { return sps; }
    byte[] getPps() { return pps; }
    int getWidth() { return width; }
    int getHeight() { return height; }
    int getSampleRate() { return sampleRate; }
    int getChannelCount() { return channelCount; }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
