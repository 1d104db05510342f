/*
 * Parses an H.265 sequence parameter set NAL unit to find the picture's displayed width and
 * height, and logs a codec string built from its profile, tier and level. getSpsInfo checks the
 * two-byte NAL header and, when needed, hands a copied payload to the H264SpsInfo helpers for RBSP
 * conversion. h265_seq_parameter_set_rbsp then reads profile_tier_level and the picture size
 * fields and crops by the conformance window. Any BitStreamReaderException ends the parse with a
 * null result.
 */
package com.dorsara.libsldp;

import android.util.Log;

import java.nio.ByteBuffer;

class H265SpsInfo {
    private static final String TAG = "H265SpsInfo";

    int width = 0;
    int height = 0;

    /**
     * Returns true or throws; the bits it reads must all be consumed so the reader lands on
     * sps_seq_parameter_set_id.
     */
    private static boolean profile_tier_level(BitStreamReader reader,
                                              int max_sub_layers)
            throws BitStreamReader.BitStreamReaderException {

        // Profile, tier and level syntax, ITU-T H.265
        int general_profile_byte = reader.read_u8(); // general_profile_space (2 bits),
        // general_tier_flag (1 bit),
        // general_profile_idc (5 bits)
        int general_profile_space = general_profile_byte >> 6;
        int general_tier_flag = (general_profile_byte >> 5) & 1;

        int general_profile_compatibility_flag = reader.read_u32be();

        // progressive:1, interlaced:1, non_packed:1, frame_only:1, followed by 44 more constraint bits
        int general_source_flags = reader.read_u8();
        int general_progressive_source_flag = general_source_flags >> 7;
        int general_interlaced_source_flag = (general_source_flags >> 6) & 1;
        int general_non_packed_constraint_flag = (general_source_flags >> 5) & 1;
        int general_frame_only_constraint_flag = (general_source_flags >> 4) & 1;

        // remaining 44 constraint bits
        long general_constraint_flags = reader.read_u8();
        // Assembles the 44 constraint bits: bits 43..40 come from the low nibble of the source
        // byte, 39..32 from the next byte, 31..0 from the 32-bit word.
        general_constraint_flags = ((long) (general_source_flags & 0xF) << 40)
                | (general_constraint_flags << 32)
                | reader.read_u32be();

        int general_level_idc1 = reader.read_u8();

        // tier, level, profile_compatibility_flags, constraint_flags
        String sf = (0 != general_profile_space) ? "hvc1." + (char) ('A' + (char)(general_profile_space - 1)) : "hvc1.";
        sf += (general_profile_byte & 0x1f) + ".";
        // The compatibility flags are printed bit-reversed in hex without leading zeros; a raw
        // value of 0x40000000 prints "2.".
        sf += String.format("%X.", flip_uint32_t(general_profile_compatibility_flag));

        sf += (general_tier_flag != 0) ? "H" : "L";
        sf += general_level_idc1 + ".";

        sf += String.format("%02X", (int) ((general_progressive_source_flag << 7) |
                            (general_interlaced_source_flag << 6) |
                            (general_non_packed_constraint_flag << 5) |
                            (general_frame_only_constraint_flag << 4) |
                            (general_constraint_flags >> 40)));

        // append the remaining constraint bytes, dropping the trailing zero bytes
        for (int shift = 32;
             shift >= 0 && (((1L << (shift + 8)) - 1L) & general_constraint_flags) != 0L;
             shift -= 8) {
            sf += String.format(".%02X", (byte) (general_constraint_flags >> shift & 0xFF));
        }

        Log.i(TAG, "Video codec:" + sf);

        // With no sub-layers there are no sub-layer flags or padding to skip.
        if (0 == max_sub_layers) {
            return true;
        }

        int sub_layer_profile_present[] = new int[8];
        int sub_layer_level_present[] = new int[8];
        for (int i = 0; i < max_sub_layers; i++) {
            sub_layer_profile_present[i] = reader.read_1_bit();
            sub_layer_level_present[i] = reader.read_1_bit();
        }

        // The flag pairs are padded to eight entries with two reserved bits each, so one sub-layer
        // skips 14 bits.
        if (max_sub_layers > 0) {
            reader.skip((8 - max_sub_layers) * 2);
        }
        for (int i = 0; i < max_sub_layers; i++) {
            if (sub_layer_profile_present[i] != 0) {
                // A sub-layer profile block is 88 bits: space, tier, idc, 32 compatibility flags,
                // four source flags and 44 constraint bits.
                reader.skip(2 + 1 + 5 + 32 + 1 + 1 + 1 + 1 + 44);
            }
            if (sub_layer_level_present[i] != 0) {
                reader.skip(8);
            }
        }
        return true;
    }

    /**
     * Reverses the bit order of all 32 bits, so 1 becomes 0x80000000.
     */
    static int flip_uint32_t(int i) {
        // xchg bit order
        int tmp = 0;
        for (int i_f = 0; i_f < 32; i_f++) {
            tmp <<= 1;
            tmp |= (i & 1);
            i >>= 1;
        }
        return tmp;
    }

    private static H265SpsInfo h265_seq_parameter_set_rbsp(
            BitStreamReader reader)
            throws BitStreamReader.BitStreamReaderException {
        // This byte holds a 4-bit parameter set id, then 3 bits of max_sub_layers_minus1, then a
        // 1-bit nesting flag.
        int sps_max_sub_layers_minus1 = ((reader.read_u8() >> 1) & 0x7);

        if (!profile_tier_level(reader, sps_max_sub_layers_minus1)) {
            return null;
        }

        reader.read_ue(); // sps_seq_parameter_set_id

        int chroma_format_idc = reader.read_ue();   //reads ue(v)

        if (3 == chroma_format_idc) {
            reader.skip(1); // separate_colour_plane_flag u(1)
        }

        // chroma_format_idc 1 (4:2:0) halves both directions, 2 (4:2:2) halves only width, any
        // other value uses 1.
        int SubWidthC = (1 == chroma_format_idc || 2 == chroma_format_idc) ? 2 : 1;
        int SubHeightC = (1 == chroma_format_idc) ? 2 : 1;

        int pic_width_in_luma_samples = reader.read_ue();  //reads ue(v)
        int pic_height_in_luma_samples = reader.read_ue(); //reads ue(v)
        int conformance_window_flag = reader.read_1_bit();

        int conf_win_left_offset = 0;
        int conf_win_right_offset = 0;
        int conf_win_top_offset = 0;
        int conf_win_Bottom_offset = 0;

        if (0 != conformance_window_flag) {
            conf_win_left_offset = reader.read_ue();   //reads ue(v)
            conf_win_right_offset = reader.read_ue();  //reads ue(v)
            conf_win_top_offset = reader.read_ue();    //reads ue(v)
            conf_win_Bottom_offset = reader.read_ue(); //reads ue(v)
        }

        H265SpsInfo info = new H265SpsInfo();
        // The offsets are in chroma units, so 4:2:0 with height 1088 and bottom offset 4 gives
        // 1088 - 2*4 = 1080.
        info.width = pic_width_in_luma_samples -
                (SubWidthC * (conf_win_left_offset + conf_win_right_offset));

        info.height = pic_height_in_luma_samples -
                (SubHeightC * (conf_win_top_offset + conf_win_Bottom_offset));
        return info;
    }

    static H265SpsInfo getSpsInfo(byte[] data, int size) {
        return getSpsInfo(data, size, 0);
    }

    /**
     * offset is the byte index of the NAL header inside data, and size counts from the start of
     * data.
     */
    static H265SpsInfo getSpsInfo(byte[] data, int size, int offset) {
        try {
            BitStreamReader reader = new BitStreamReader(data, size);
            if (offset > 0) {
                reader.skip(offset * 8);
            }
            int first_byte = reader.read_u8();
            int second_byte = reader.read_u8();
            if ((second_byte & 7) == 0) {
                return null; // zero nuh_temporal_id_plus1
            }
            // Masking with 127 drops the forbidden bit; the next six bits are nal_unit_type, where
            // 33 marks an SPS.
            if (((first_byte & 127) >> 1) != 33) {
                return null; // not SPS
            }
            // The payload follows the two header bytes; if no conversion is needed, the first
            // reader has already consumed the header and continues from nal_off.
            int nal_off = 2 + offset;
            int rbsp_size = size - offset - 2;
            if (!H264SpsInfo.h264_nal_equal_rbsp(data, nal_off, rbsp_size)) {
                // convert the NAL payload to RBSP in a separate buffer
                ByteBuffer rbspBuffer = ByteBuffer.allocate(rbsp_size);
                rbspBuffer.put(data, nal_off, rbsp_size);
                H264SpsInfo.h264_nal_2_rbsp(rbspBuffer);
                // The new reader is bounded by the buffer position as left by h264_nal_2_rbsp.
                reader = new BitStreamReader(rbspBuffer.array(), rbspBuffer.position());
            }
            return h265_seq_parameter_set_rbsp(reader);
        } catch (BitStreamReader.BitStreamReaderException e) {
            return null; // failed to parse
        }
    }
}
