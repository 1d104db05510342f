/*
 * Parses the start of a VP9 key frame's uncompressed header at startPos to get frame and render
 * sizes. Returns null for a bad frame marker, a repeated or non-key frame, a wrong sync code, or
 * when the reader throws.
 */
package com.dorsara.libsldp;

class Vp9Info {
    int render_width = 0;
    int render_height = 0;

    int frame_width = 0;
    int frame_height = 0;

    static private final int[] sync_code = new int[]{'I', 131, 'B'};

    static Vp9Info getVp9Info(byte[] AU, int startPos)
    {
        Vp9Info info = null;
        try {
            BitStreamReader reader = new BitStreamReader(AU, startPos);
            // The first two bits are the frame marker, which must equal 2.
            int frame_marker = (int) reader.read_uv(2);
            if(frame_marker != 2) {
                return null;
            }
            int profile_low_bit = reader.read_1_bit();
            int profile_high_bit = reader.read_1_bit();
            // The low profile bit comes first; profile 3 carries one extra reserved bit.
            int profile = profile_high_bit << 1 | profile_low_bit;

            if(profile == 3)
                reader.skip(1);

            int show_existing_frame = reader.read_1_bit();
            if(show_existing_frame != 0) {
                return null;
            }

            int frame_type = reader.read_1_bit();
            reader.skip(2);   //skip show_frame and error_resilient_mode

            if(frame_type != 0) {
                return null;
            }

            // Key frames carry a fixed three-byte sync code, checked byte by byte.
            for(int i = 0; i < 3; ++i) {
                int read_val = reader.read_u8();
                if(sync_code[i] != read_val) {
                    return null;
                }
            }

            if(profile >= 2)
            {
                reader.skip(1);   //skip ten_or_twelve_bit
            }

            //read color space
            int colors = (int) reader.read_uv(3);
            // Values other than 7 carry a range bit, plus subsampling and reserved bits in
            // profiles 1 and 3; value 7 has only a reserved bit in those profiles.
            if(colors != 7) {
                reader.skip(1);
                if(profile == 1 || profile == 3) {
                    reader.skip(3);   //skip subsampling x, y and reserved
                }
            } else {
                if(profile == 1 || profile == 3) {
                    reader.skip(1);   //skip reserved
                }
            }

            info = new Vp9Info();
            //frame and render size
            info.frame_width = info.render_width = ((reader.read_u8() << 8) | (reader.read_u8())) + 1;
            info.frame_height = info.render_height = ((reader.read_u8() << 8) | (reader.read_u8())) + 1;

            //render and frame size different flag
            int size_flag = reader.read_1_bit();
            // When set, a separate render size follows; otherwise it equals the frame size.
            if(size_flag != 0) {
                info.render_width = ((reader.read_u8() << 8) | (reader.read_u8())) + 1;
                info.render_height = ((reader.read_u8() << 8) | (reader.read_u8())) + 1;
            }
        } catch (BitStreamReader.BitStreamReaderException e) {
            info = null;
        }

        return info;
    }
}
