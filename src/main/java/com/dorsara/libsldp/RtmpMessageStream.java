/*
 * Parses the bodies of RTMP data, video and audio messages for one message stream and feeds the
 * results into the RtmpConnection it was built with. An AMF0 onMetaData message is walked field by
 * field into a JSON object, and its codec ids or dimensions decide whether the connection's video
 * and audio StreamBuffers are created. Video and audio messages are read by their FLV-style tag
 * headers: they create those buffers when metadata did not, pass codec configuration as extradata
 * and pass frames as timestamped payloads. The first video and audio messages fix each codec, and
 * each codec's sequence header must precede its frames.
 */
package com.dorsara.libsldp;

import android.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RtmpMessageStream {
    private static final String TAG = "RtmpMessageStream";

    /**
     * Connection that owns the video and audio StreamBuffers; this class assigns them there and
     * writes into them.
     */
    RtmpConnection receiver_;
    private int msg_id_;

    /**
     * Video codec ids carried in the low nibble of the first video tag byte; only AVC and HEVC are
     * accepted by processVideoMessage and counted as supported in onMetaData.
     */
    static final byte SORENSON_H263 = 2;
    static final byte SCREEN_VIDEO = 3;
    static final byte ON2VP6 = 4;
    static final byte ON2VP6_WITH_ALPHA_CHANNEL = 5;
    static final byte SCREEN_VIDEO_VERSION_2 = 6;
    static final byte AVC = 7;
    static final byte HEVC = (byte) 12;

    /**
     * Frame types from the high nibble of the first video tag byte; KEY_FRAME marks frames for the
     * stream buffer, and VIDEO_INFO_COMMAND_FRAME messages are accepted and dropped.
     */
    static final byte KEY_FRAME = 1;
    static final byte INTER_FRAME = 2;
    static final byte DISPOSABLE_INTER_FRAME = 3;
    static final byte GENERATED_KEY_FRAME = 4;
    static final byte VIDEO_INFO_COMMAND_FRAME = 5;

    /**
     * Packet type byte that follows the video tag byte; end-of-sequence packets pass validation
     * but write nothing.
     */
    static final byte AVC_SEQUENCE_HEADER = 0;
    static final byte AVC_NALU = 1;
    static final byte AVC_END_OF_SEQUENCE = 2;

    /**
     * AAC packet type byte that follows the audio tag byte.
     */
    static final byte AAC_SEQUENCE_HEADER = 0;
    static final byte AAC_RAW = 1;

    /**
     * Sound format ids from the high nibble of the first audio tag byte; only MP3 and AAC are
     * handled.
     */
    static final byte MP3 = 2;
    static final byte AAC = 10;
    static final byte SPEEX = 11;

    static final byte PCMU = 8;
    static final byte PCMA = 7;

    /**
     * Codec of the first accepted video message, or -1 until then; a later message with another
     * codec is rejected.
     */
    private int video_format_;
    /**
     * Set by the first sequence header; until then NALU packets are dropped.
     */
    private boolean avc_descriptor_initied_;
    /**
     * Sound format of the first audio message, or -1 until then.
     */
    private int sound_format_;
    /**
     * Set by the first AAC sequence header; AAC frames before it make processAudioMessage fail.
     */
    private boolean aac_initialized_;

    RtmpMessageStream(RtmpConnection receiver, int msg_id) {
        receiver_ = receiver;
        msg_id_ = msg_id;

        video_format_ = -1;
        avc_descriptor_initied_ = false;

        sound_format_ = -1;
        aac_initialized_ = false;
    }

    /**
     * Returns false when parsing throws or onMetaData holds neither an ECMA array nor an object;
     * any other command name is ignored and returns true.
     */
    boolean processDataMessageAMF0( ByteBuffer body) {
        try {
            boolean video_stream_initialized = false;
            boolean audio_stream_initialized = false;
            int offset = 0;
            // Each string read steps over 3 + length bytes, so "onMetaData" (10 characters) moves
            // offset by 13.
            String s = RtmpHelper.rtmp_read_string(body, offset);
            offset += s.length() + 3; // 1 for the type marker, 2 for the length, then the string
            // An @setDataFrame prefix is stepped over so that the following name is tested
            // instead.
            if (s.equalsIgnoreCase("@setDataFrame")) {
                s = RtmpHelper.rtmp_read_string(body, offset);
                offset += s.length() + 3; // 1 for the type marker, 2 for the length, then the string
            }
            if (s.equalsIgnoreCase("onMetaData")) {
                Log.d("TAG", "onMetaData");
                JSONObject jObject = new JSONObject();
                int field_type;
                field_type = RtmpHelper.rtmp_read_object_type(body, offset);
                if (8 == field_type) { // AMF0 ECMA array: type marker and 4-byte length
                    offset += 5;
                }
                else if (3 == field_type) { // AMF0 object: type marker only
                    offset += 1;
                }
                else {
                    return false;
                }
                boolean videoAvcOrHevc = false;
                boolean audioAacOrMp3 = false;
                int width = -1;
                int height = -1;
                while (true) {
                    // A null field name ends the property list; the loop has no other exit, so any
                    // exception from the helpers ends parsing through the catch below.
                    String field_name = RtmpHelper.rtmp_get_field_name(body, offset);
                    if (field_name == null) {
                        break;
                    }
                    offset += field_name.length() + 2; // because of 2 extra bytes for the len field
                    Log.d(TAG, field_name);
                    // Copies the field's value into the JSON object without moving offset; the
                    // branches below then step over the same value.
                    putMeta(jObject, field_name, body, offset);
                    if (field_name.equalsIgnoreCase("width")) {
                        // width and height are read as AMF0 numbers, which take 9 bytes: the type
                        // marker plus an 8-byte double.
                        width = (int)RtmpHelper.rtmp_read_number(body, offset);
                        offset += 9;
                    }
                    else if (field_name.equalsIgnoreCase("height")) {
                        height = (int)RtmpHelper.rtmp_read_number(body, offset);
                        offset += 9;
                    }
                    else if (field_name.equalsIgnoreCase("videocodecid"))
                    {
                        field_type = RtmpHelper.rtmp_read_object_type(body, offset);
                        if (field_type == 0) { // AMF0 number
                            double fftyp = RtmpHelper.rtmp_read_number(body, offset);
                            offset += 9;
                            // A numeric id counts as supported only for 7 (AVC) or 12 (HEVC); for
                            // example 4 (ON2VP6) leaves videoAvcOrHevc false.
                            if (fftyp == AVC
                                    || fftyp == HEVC) {
                                videoAvcOrHevc = true;
                            }
                            else {
                                videoAvcOrHevc = false;
                            }
                        }
                        else {
                            if( field_type == 2 ) { // AMF0 string
                                s = RtmpHelper.rtmp_read_string(body, offset);
                                offset += s.length() + 3;
                            }
                            else {
                                offset += RtmpHelper.rtmp_skip_field(body, offset, 0, 0);
                            }
                            // A codec id given as a string or any other type is treated as
                            // supported without checking its value.
                            videoAvcOrHevc = true;
                        }
                    }
                    else if (field_name.equalsIgnoreCase("audiocodecid")) {
                        field_type = RtmpHelper.rtmp_read_object_type(body, offset);
                        if (field_type == 0) { // AMF0 number
                            double fftyp = RtmpHelper.rtmp_read_number(body, offset);
                            offset += 9;
                            if (fftyp == AAC
                                    || fftyp == MP3) {
                                audioAacOrMp3 = true;
                            }
                            else {
                                audioAacOrMp3 = false;
                            }
                        }
                        else {
                            if( field_type == 2) { // AMF0 string
                                s = RtmpHelper.rtmp_read_string(body, offset);
                                offset += s.length() + 3;
                            }
                            else {
                                offset += RtmpHelper.rtmp_skip_field(body, offset, 0, 0);
                            }
                            // As for video, a non-numeric audio codec id counts as supported.
                            audioAacOrMp3 = true;
                        }
                    }
                    else {
                        // Fields not needed for stream setup are stepped over by the byte count
                        // the helper returns.
                        offset += RtmpHelper.rtmp_skip_field(body, offset, 0, 0);
                    }
                }
                // A video stream is made when the codec is supported or both dimensions are
                // positive, and only if the connection has none yet; width and height stay -1 when
                // absent.
                if ((videoAvcOrHevc || (width > 0 && height > 0)) && receiver_.videoStream == null) {
                    initVideoStream(width, height);
                    video_stream_initialized = true;
                }
                // Without a supported codec id here, processAudioMessage creates the audio stream
                // on the first audio message instead.
                if (audioAacOrMp3 && receiver_.audioStream == null) {
                    initAudioStream();
                    audio_stream_initialized = true;
                }
                // The connection is told once per message, and only when a stream was created
                // here.
                if (video_stream_initialized || audio_stream_initialized) {
                    receiver_.onStreamInfoReceived();
                }
                // The parsed metadata is passed on even when no stream was created.
                receiver_.onRtmpMeta(jObject);
                return true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Expects body_buffer's position to mark the end of the message data and reads by absolute
     * index without moving it. Returns false on a malformed header, an unsupported codec or a
     * codec change, and true when the message is used or deliberately dropped.
     */
    boolean processVideoMessage( ByteBuffer body_buffer, int timestamp) {
        int offset = 0;
        if (body_buffer.position() < 1) {
            Log.e(TAG, String.format("[VM] wrong message size %d", body_buffer.position()));
            return false;
        }
        // Example: a first byte of 0x17 gives frame type 1 (key frame) and codec 7 (AVC).
        int frame_type = ((0xF0 & body_buffer.get(offset)) >> 4);
        int video_format = (0xF & body_buffer.get(offset));
        if (video_format != AVC &&
                video_format != HEVC) {
            Log.e(TAG, String.format("[VM] wrong codec %d", video_format));
            return false;
        }
        // The first message locks the codec, so the stream cannot later switch between AVC and
        // HEVC.
        if (video_format_ == -1) {
            video_format_ = video_format;
        }
        if (video_format_ != video_format) {
            Log.e(TAG, String.format("[VM] video codec changed %d->%d", video_format_, video_format));
            return false;
        }
        offset += 1;
        // Video info/command frames carry no packet type or payload, so they are accepted after
        // only the tag byte is checked.
        if (frame_type == VIDEO_INFO_COMMAND_FRAME) {
            return true;
        }
        if (body_buffer.position() < offset + 1) {
            Log.e(TAG, String.format("[VM] wrong message size %d", body_buffer.position()));
            return false;
        }
        if (video_format_ != AVC &&
                video_format_ != HEVC) {
            Log.e(TAG, String.format("unsupported video format %d", video_format_));
            return false;
        }
        int video_data_packet_type = body_buffer.get(offset);
        offset += 1;
        if (video_data_packet_type != AVC_SEQUENCE_HEADER &&
                video_data_packet_type != AVC_NALU && video_data_packet_type != AVC_END_OF_SEQUENCE){
            Log.e(TAG, String.format("[VM] avc packet type not supported %d", video_data_packet_type));
            return false;
        }
        // The 24-bit composition time needs three more bytes after the packet type.
        if (body_buffer.position() < offset + 1 + 2) {
            Log.e(TAG, String.format("[VM] wrong message size %d", body_buffer.position()));
            return false;
        }
        // Big-endian 24-bit composition time offset; bytes 0x00 0x00 0x21 give 33, which is later
        // written with the frame's timestamp.
        int offset_32 = (((int)body_buffer.get(offset + 0) & 0xFF) << 16)
                + (((int)body_buffer.get(offset + 1) & 0xFF) << 8)
                + ((int)body_buffer.get(offset + 2) & 0xFF);
        offset += 3;
        if (offset_32 >= 0x800000) {
            // Negative 24-bit composition time offsets are skipped
            Log.w(TAG, String.format("Exceed offset (%d)", offset_32));
            return true;
        }
        // Packets before the first sequence header are dropped but reported as handled, so the
        // connection keeps reading until configuration arrives.
        if (!avc_descriptor_initied_) {
            if (video_data_packet_type != AVC_SEQUENCE_HEADER) {
                Log.e(TAG, "[VM] we need to have AVC SEQUENCE HEADER first");
                return true;
            }
        }
        if (video_data_packet_type == AVC_SEQUENCE_HEADER) {
            avc_descriptor_initied_ = true;
            // Everything after the 5-byte header is the decoder configuration record, copied
            // whole.
            byte[] sps_pps_record = new byte[body_buffer.position() - offset];
            for (int i = 0, j = offset; j < body_buffer.position(); i++, j++) {
                sps_pps_record[i] = body_buffer.get(j);
            }
            String mimeType = (video_format_ == HEVC ? "video/hevc" : "video/avc");
            // When onMetaData created no video stream, width and height come from the parsed
            // sequence header; if parsing returns null, no stream is created and the record is not
            // stored.
            if (receiver_.videoStream == null) {
                // The player did not yet receive onMetaData, so create a stream using codec data
                CodecData codecData = CodecData.parseSeqHeader(mimeType, sps_pps_record);
                if (codecData != null) {
                    initVideoStream(codecData.getWidth(), codecData.getHeight());
                    Log.w(TAG, "Rtmp video message found, but onMetaData has no \"videocodecid\" field.");
                    receiver_.onStreamInfoReceived();
                }
            }
            // Each sequence header, not just the first, is passed to the stream with the codec's
            // MIME type.
            if (receiver_.videoStream != null) {
                receiver_.videoStream.setExtradata(mimeType, sps_pps_record);
            }
        }
        else if (video_data_packet_type == AVC_NALU) {
            // The payload starts after the 5-byte header; it is written with the composition
            // offset and flagged as a key frame only for frame type 1.
            byte[] payload = new byte[body_buffer.position() - offset];
            for (int i = 0, j = offset; j < body_buffer.position(); i++, j++) {
                payload[i] = body_buffer.get(j);
            }
            receiver_.videoStream.writeAvcFrame(timestamp, offset_32, payload,frame_type == KEY_FRAME);
        }
        return true;
    }

    /**
     * Reads by absolute index up to body_buffer's position, as processVideoMessage does. Returns
     * false on a short body, an unsupported or changed format, or AAC data before its sequence
     * header.
     */
    boolean processAudioMessage(ByteBuffer body_buffer, int timestamp) {
        int offset = 0;
        if (body_buffer.position() < 1) {
            Log.e(TAG, String.format("[AM] wrong message size %d", body_buffer.position()));
            return false;
        }
        // High nibble of the tag byte; for example 0xAF gives 10 (AAC) and 0x2F gives 2 (MP3).
        int sound_format = ((0xF0 & body_buffer.get(offset)) >> 4);
        if (sound_format != MP3 &&
                sound_format != AAC) {
            Log.e(TAG, String.format("[AM] format not supported %d", sound_format));
            return false;
        }
        // The first audio message fixes the format and, if metadata made no audio stream, creates
        // one now.
        if (sound_format_ == -1) {
            // First audio chunk but onMetaData didn't contain sound_format
            if (receiver_.audioStream == null) {
                initAudioStream();
                Log.w(TAG, "Rtmp audio message found, but onMetaData has no \"audiocodecid\" field.");
                receiver_.onStreamInfoReceived();
            }
            sound_format_ = sound_format;
        }
        if (sound_format != sound_format_) {
            Log.e(TAG, String.format("[AM] sound format changed %d->%d", sound_format_, sound_format));
            return false;
        }
        offset += 1;
        // AAC adds a packet type byte, so AAC payloads start at offset 2 while MP3 payloads start
        // at offset 1.
        if (sound_format_ == AAC) {
            if (body_buffer.position() < offset + 1) {
                Log.e(TAG, String.format("[AM] wrong message size %d", body_buffer.position()));
                return false;
            }
            int aac_packet_type = body_buffer.get(offset);
            if (!aac_initialized_) {
                if (aac_packet_type != AAC_SEQUENCE_HEADER) {
                    Log.e(TAG, "[AM] aac data MUST follow aac sequence header");
                    return false;
                }
            }
            offset += 1;
            if (aac_packet_type == AAC_SEQUENCE_HEADER) {
                aac_initialized_ = true;
                // An AudioSpecificConfig shorter than 2 bytes is rejected.
                if (body_buffer.position() < offset + 2) {
                    Log.e(TAG, String.format("[AM] wrong message size %d", body_buffer.position()));
                    return false;
                }
                byte[] asc_data = new byte[body_buffer.position() - offset];
                for (int i = 0, j = offset; j < body_buffer.position(); i++, j++) {
                    asc_data[i] = body_buffer.get(j);
                }
                // The whole remainder becomes the AAC stream's extradata, and this message writes
                // no frame.
                String mimeType = "audio/mp4a-latm";
                receiver_.audioStream.setExtradata(mimeType,asc_data);
                return true;
            }
        }
        byte[] payload = new byte[body_buffer.position() - offset];
        for (int i = 0, j = offset; j < body_buffer.position(); i++, j++) {
            payload[i] = body_buffer.get(j);
        }
        // Audio frames carry no composition offset, so 0 is passed.
        if (sound_format_ == MP3) {
            receiver_.audioStream.writeMp3Frame(timestamp, 0, payload);
        }
        else if (sound_format_ == AAC) {
            receiver_.audioStream.writeAacFrame(timestamp, 0, payload);
        }
        return true;
    }

    /**
     * Creates the connection's video buffer with a millisecond timescale, stream id 1, the given
     * size (-1 by -1 when metadata lacked dimensions) and the app/stream name, already in PLAY
     * state.
     */
    private void initVideoStream(int width, int height) {
        receiver_.videoStream = StreamBuffer.createVideoBuffer();
        receiver_.videoStream.setTimescale(1000);
        receiver_.videoStream.setConnectionId(receiver_.connectionId_);
        receiver_.videoStream.setStreamId(1);
        receiver_.videoStream.setSize(new SldpPlayer.Size(width, height));
        receiver_.videoStream.setState(StreamBuffer.STATE.PLAY);
        receiver_.videoStream.setStream(receiver_.app_ + "/" + receiver_.stream_);
    }

    /**
     * Same setup as the video buffer but with stream id 2 and no size.
     */
    private void initAudioStream() {
        receiver_.audioStream = StreamBuffer.createAudioBuffer();
        receiver_.audioStream.setTimescale(1000);
        receiver_.audioStream.setConnectionId(receiver_.connectionId_);
        receiver_.audioStream.setStreamId(2);
        receiver_.audioStream.setState(StreamBuffer.STATE.PLAY);
        receiver_.audioStream.setStream(receiver_.app_ + "/" + receiver_.stream_);
    }

    // Target is either JSONArray or JSONObject
    // Returns number of bytes consumed
    private static int putMeta(Object target, String field_name, ByteBuffer body, int offset) throws RtmpHelper.RtmpHelperException, JSONException {
        // Dispatches on the AMF0 type marker at offset; types not listed add nothing and return 0,
        // which a nested caller treats as failure.
        int meta_object_type = RtmpHelper.rtmp_read_object_type(body, offset);
        int ret = 0;
        switch (meta_object_type) {
            case 0: // AMF0 number
                if (target instanceof JSONObject) {
                    ((JSONObject) target).put(field_name, RtmpHelper.rtmp_read_number(body, offset));
                }
                else if (target instanceof JSONArray) {
                    ((JSONArray) target).put(RtmpHelper.rtmp_read_number(body, offset));
                }
                // Numbers take the marker plus an 8-byte double; booleans below take the marker
                // plus one byte.
                ret += 9;
                break;
            case 1: // AMF0 boolean
                if (target instanceof JSONObject) {
                    ((JSONObject) target).put(field_name, RtmpHelper.rtmp_read_bool(body, offset));
                }
                else if (target instanceof JSONArray) {
                    ((JSONArray) target).put(RtmpHelper.rtmp_read_bool(body, offset));
                }
                ret += 2;
                break;
            case 2: // AMF0 string
                String str = RtmpHelper.rtmp_read_string(body, offset);
                if (target instanceof JSONObject) {
                    ((JSONObject) target).put(field_name, str);
                }
                else if (target instanceof JSONArray) {
                    ((JSONArray) target).put(str);
                }
                // Strings take the marker, a 2-byte length and the characters, so "avc1" consumes
                // 7 bytes.
                ret += str.length() + 3;
                break;
            case 8: // AMF0 ECMA array
            case 3: // AMF0 object
                offset++;
                ret++;
                if (meta_object_type == 8) {
                    // Array size is only available in the ECMA array
                    if (RtmpHelper.rtmp_read_array_len(body, offset) <= 0) {
                        return -1;
                    }
                    offset += 4;
                    ret += 4;
                }
                String record_field_name;
                JSONObject jObject = new JSONObject();
                // Nested values recurse into a fresh JSONObject, and any nested result of 0 or -1
                // aborts the whole call with -1.
                while ((record_field_name = RtmpHelper.rtmp_get_field_name(body, offset)) != null) {
                    offset += record_field_name.length() + 2;
                    ret += record_field_name.length() + 2;
                    int res = putMeta(jObject, record_field_name, body, offset);
                    if (res <= 0) {
                        return -1;
                    }
                    offset += res;
                    ret += res;
                }
                ret += 3; // end of object
                if (target instanceof JSONObject) {
                    ((JSONObject) target).put(field_name, jObject);
                }
                else if (target instanceof JSONArray) {
                    ((JSONArray) target).put(jObject);
                }
                break;
            case 10: // AMF0 strict array
                offset++;
                ret++;
                // A strict array has a 4-byte count and unnamed elements; each element recurses
                // with a null name into a JSONArray, and a count of 0 returns -1.
                int array_len = RtmpHelper.rtmp_read_array_len(body, offset);
                if (array_len <= 0) {
                    return -1;
                }
                offset += 4;
                ret += 4;
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < array_len; i++) {
                    int res = putMeta(jArray, null, body, offset);
                    if (res <= 0) {
                        return -1;
                    }
                    offset += res;
                    ret += res;
                }
                if (target instanceof JSONObject) {
                    ((JSONObject) target).put(field_name, jArray);
                }
                else if (target instanceof JSONArray) {
                    ((JSONArray) target).put(jArray);
                }
                break;
        }
        return ret;
    }
}
