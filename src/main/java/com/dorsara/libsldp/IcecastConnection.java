/*
 * Plays an Icecast-style HTTP audio stream. After the TCP connect it sends a GET with icy-metadata
 * and optional Basic auth, parses the HTTP response, then turns the body into timestamped audio
 * frames. onRecv dispatches on a state that moves INITIAL → GET_URL → PLAY, and to CLOSED once
 * close() runs. In PLAY, processIcecastStream strips the in-band ICY metadata blocks and hands
 * them to ConnectionManager, while audio bytes collect in a 1 MiB frame buffer. processAudio scans
 * that buffer for MP3 or ADTS AAC frames, confirms each by the sync word of the following frame,
 * and writes it into one StreamBuffer with stream id 0 and millisecond timestamps derived from the
 * frame count.
 */
package com.dorsara.libsldp;

import android.media.MediaFormat;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

class IcecastConnection extends TcpConnection {
    private static final String TAG = "IcecastConnection";

    private static final int TIMESCALE = 1000; // PTS is in milliseconds
    private static final int ADTS_HDR_SIZE = 7; // ADTS without CRC
    private static final int ADTS_CRC_SIZE = 2;
    private static final int MP3_HDR_SIZE = 4; // without CRC

    private String mStream, mUser, mPass;
    private HttpParser mHttpParser;

    /**
     * INITIAL and CLOSED discard input, GET_URL parses the HTTP response, and PLAY handles the
     * body.
     */
    private CONNECTION_STATE mState = CONNECTION_STATE.INITIAL;
    /**
     * Reported by close(); it stays CONN_FAIL unless a non-200 response sets HANDSHAKE_FAIL.
     */
    private SldpPlayer.Status mStatus = SldpPlayer.Status.CONN_FAIL;

    private enum CONNECTION_STATE {
        INITIAL,
        GET_URL,
        PLAY,
        CLOSED
    }

    private enum AUDIO_FORMAT {
        MP3,
        AAC,
        OGG,
        NONE
    }

    /**
     * Chosen from Content-Type; any type other than MP3 or AAC leaves NONE, and processAudio then
     * discards the body.
     */
    private AUDIO_FORMAT mAudioFormat;

    /**
     * Set by the first confirmed frame, so codec extradata and mSamplesPerFrame come from that
     * frame only.
     */
    private boolean mInitialized;
    private int mSamplesPerFrame;
    /**
     * Audio bytes left before the next ICY metadata length byte, counted from index 0 of the
     * current receive buffer.
     */
    private int mMetadataPosition;
    /**
     * Frames written so far; the only source of timestamps, so they start at 0 and advance by a
     * fixed step per frame.
     */
    private long mFrameCount;

    /**
     * Unparsed audio bytes, kept in write mode between calls; processAudio flips it for reading
     * and compacts it back.
     */
    private ByteBuffer mFrameBuffer;

    private StreamBuffer mAudioStream;

    IcecastConnection(TcpConnection.Config config) throws IOException {
        super(config);
        mHttpParser = new HttpParser();
        mFrameBuffer = ByteBuffer.allocate(1048576);
        mAudioFormat = AUDIO_FORMAT.NONE;
        mStream = config.stream;
        mUser = config.user;
        mPass = config.pass;
    }

    @Override
    void onConnect() {
        Log.v(TAG, "onConnect");
        notifyOnStateChange(SldpPlayer.ConnectionState.CONNECTED, SldpPlayer.Status.SUCCESS);
        sendPlayRequest();
        mState = CONNECTION_STATE.GET_URL;
    }

    private void sendPlayRequest() {
        Log.v(TAG, "sendPlayRequest " + mStream);
        try {
            Append(String.format("GET /%s HTTP/1.1\r\n", mStream));
            Append(String.format("Host: %s:%s\r\n", host_, Integer.toString(port_)));
            Append("icy-metadata: 1\r\n");
            // Basic auth is added only when user and password are both non-empty; the pair is
            // encoded as US-ASCII and then Base64 without line wraps.
            if (mUser != null && mPass != null && mUser.length() > 0 && mPass.length() > 0)
                Append(String.format("Authorization: Basic %s\r\n", Base64.encodeToString(String.format("%s:%s", mUser, mPass).getBytes("US-ASCII"), Base64.NO_WRAP)));
            Append(String.format("User-Agent: %s\r\n", ConnectionManager.INSTANCE.getUserAgent()));
            // The blank line ends the HTTP header block.
            Send("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    @Override
    void onRecv(ByteBuffer buffer) {
        switch (mState) {
            case INITIAL:
                buffer.position(buffer.limit());
                break;
            case GET_URL: {
                // The parser reads from array index 0 up to limit; a negative result is a parse
                // error, otherwise rc is used as the offset where the body starts.
                int rc = mHttpParser.parse(buffer.array(), buffer.limit());
                if (rc < 0) {
                    Log.e(TAG, "failed to parse play response");
                    close();
                    return;
                } else if (!mHttpParser.getComplete())
                    return;

                // Any status other than 200 records the code and text in mInfo and closes with
                // HANDSHAKE_FAIL.
                if (mHttpParser.getStatusCode() != 200) {
                    mStatus = SldpPlayer.Status.HANDSHAKE_FAIL;
                    try {
                        mInfo.put("statusCode", mHttpParser.getStatusCode());
                        mInfo.put("statusText", mHttpParser.getStatusText());
                    } catch (JSONException e) {}
                    close();
                    return;
                }

                // The first metadata length byte follows exactly one interval of audio after the
                // body start.
                mMetadataPosition = mHttpParser.getMetadataInterval();

                buffer.position(rc);
                if (mHttpParser.getContentType().equalsIgnoreCase("audio/mpeg"))
                    mAudioFormat = AUDIO_FORMAT.MP3;
                else if (mHttpParser.getContentType().equalsIgnoreCase("audio/aac") || mHttpParser.getContentType().equalsIgnoreCase("audio/aacp"))
                    mAudioFormat = AUDIO_FORMAT.AAC;

                // Create stream buffer
                if (mAudioStream == null) {
                    // Created only if absent; stream id 0 is the only id getStreamByStreamId
                    // answers.
                    mAudioStream = StreamBuffer.createAudioBuffer();
                    mAudioStream.setConnectionId(connectionId_);
                    mAudioStream.setStreamId(0);
                    mAudioStream.setTimescale(TIMESCALE);
                    mAudioStream.setState(StreamBuffer.STATE.PLAY);
                    mAudioStream.setStream(mStream);
                }

                onStreamInfoReceived();

                mState = CONNECTION_STATE.PLAY;
            } break;
            case PLAY: {

                // processIcecastStream shifts position
                if (mHttpParser.getMetadataInterval() <= 0) {
                    // Without an ICY interval the whole buffer is audio.
                    appendFrameData(buffer.array(), buffer.limit());
                    buffer.position(buffer.limit());
                } else {
                    processIcecastStream(buffer);
                }

                // Runs after every PLAY chunk, even when processIcecastStream stopped at
                // incomplete metadata.
                processAudio();
            } break;
            case CLOSED:
                buffer.position(buffer.limit());
                break;
        }
    }

    /**
     * Splits a buffer that starts at array index 0 into audio and metadata blocks, each a length
     * byte L followed by L*16 bytes. Example with interval 8000, mMetadataPosition 8000 and limit
     * 10000: byte 8000 holds 2, so 8000 audio bytes are appended, bytes 8001..8032 go to
     * onIcyMeta, and compacting leaves 1967 bytes; the next pass sees 1967 <= 8000, appends them
     * and leaves a countdown of 6033.
     */
    private void processIcecastStream(ByteBuffer buffer) {
        while (true) {
            // Everything here is audio before the next block; the countdown carries over to the
            // next receive.
            if (buffer.limit() <= mMetadataPosition) {
                mMetadataPosition -= buffer.limit();
                appendFrameData(buffer.array(), buffer.limit());
                buffer.position(buffer.limit());
                break;
            } else {
                int icyMetaLen = BitStreamReader.toUnsigned(buffer.get(mMetadataPosition))*16;
                // A block not yet fully received stops the loop without moving the position.
                if (buffer.limit() < mMetadataPosition + 1 + icyMetaLen) {
                    Log.d(TAG, "incomplete metadata");
                    break;
                }

                // read buffer up to metadata
                appendFrameData(buffer.array(), mMetadataPosition);
                buffer.position(mMetadataPosition+1); // skip metadata length byte

                // A length byte of 0 means the block carries no metadata text.
                if (icyMetaLen > 0) {
                    byte[] data = new byte[icyMetaLen];
                    buffer.get(data);
                    onIcyMeta(data);
                    buffer.position(mMetadataPosition + 1 + icyMetaLen);
                }

                // Restart the countdown for a full interval.
                mMetadataPosition = mHttpParser.getMetadataInterval();
                // compact then flip moves the unread bytes to index 0 and sets limit to their
                // count, so the absolute indices above stay valid on the next pass.
                buffer.compact();
                buffer.flip();
            }
        }
    }

    /**
     * Copies data[0..length) onto the end of the frame buffer. If it does not fit, all unparsed
     * bytes already held are dropped first; if length exceeds the whole 1 MiB capacity, only the
     * last capacity bytes are kept, e.g. length 1.5 MiB gives offset 0.5 MiB.
     */
    private void appendFrameData(byte[] data, int length) {
        if (length > mFrameBuffer.remaining()) {
            Log.w(TAG, "frame buffer full, dropping unparsed data");
            mFrameBuffer.clear();
        }
        int offset = Math.max(0, length - mFrameBuffer.remaining());
        mFrameBuffer.put(data, offset, length - offset);
    }

    /**
     * Each parser leaves position after the last frame it wrote, and compact keeps the rest for
     * the next call.
     */
    private void processAudio() {
        mFrameBuffer.flip();

        if (mAudioFormat == AUDIO_FORMAT.MP3)
            processMpeg();
        else
        if (mAudioFormat == AUDIO_FORMAT.AAC)
            processAac();
        else
            mFrameBuffer.position(mFrameBuffer.limit());

        mFrameBuffer.compact();
    }

    /**
     * Scans for ADTS frames from index 0. A candidate is accepted only when its sampling index is
     * known, its payload is non-empty and another sync word sits exactly frameLength bytes later;
     * if that next header is not yet buffered the method returns to wait for more data. The header
     * is stripped and only the payload is written.
     */
    private void processAac() {
        int pos = 0;

        while (pos + ADTS_HDR_SIZE + ADTS_CRC_SIZE < mFrameBuffer.limit()) {
            // 12-bit sync word from byte 0 and the high nibble of byte 1.
            int sync = (buffer(pos,0) << 4) | (buffer(pos,1) >> 4);
            if (sync == 0xFFF) {
                // ADTS protection_absent bit: 1 means no CRC, so the header is 7 bytes instead of
                // 9.
                int protection = buffer(pos,1)&1;
                // 13-bit frame length, header included, from bytes 3 to 5.
                int frameLength = ((buffer(pos,3)&3) << 11) |
                                   (buffer(pos,4) << 3) |
                                   (buffer(pos,5)>>5);
                int srate = (buffer(pos,2)>>2)&0xF;

                if (CodecData.AAC_FREQUENCIES_MAP.get(srate) != null) {
                    int hdrSize = (protection==1) ? ADTS_HDR_SIZE : (ADTS_HDR_SIZE+ADTS_CRC_SIZE);
                    int size = frameLength - hdrSize;
                    // A length no larger than the header is a false sync; move on by one byte.
                    if (size <= 0) {
                        ++pos;
                        continue;
                    }
                    int nextPos = pos + frameLength;
                    if (nextPos + hdrSize >= mFrameBuffer.limit())
                        return;

                    sync = (buffer(nextPos,0) << 4) | (buffer(nextPos,1) >> 4); // sync of next frame
                    if (sync == 0xFFF) {
                        if (!mInitialized) {
                            int profile = (buffer(pos,2)>>6)&0x3;
                            int channel = ((buffer(pos,2)&0x1)<<2) | (buffer(pos,3)>>6);
                            // ADTS stores the object type minus one, so profile 1 becomes object
                            // type 2.
                            profile = profile + 1;

                            // Codec private (AudioSpecificConfig):
                            //                      Sync
                            // AAAAABBB BBBBCCCC CDD
                            //                      GAS Specific Config
                            // EEFFFGHH HHHH
                            ByteBuffer pvt = ByteBuffer.allocate(2);
                            // Example: object type 2, index 4, channels 2 give 0x12 (2<<3 | 4>>1)
                            // and 0x10 ((4&1)<<7 | 2<<3).
                            pvt.put(0,(byte)((profile <<3)|(srate>>1)));
                            pvt.put(1,(byte)(((srate&0x1)<<7)|(channel<<3)));
                            mAudioStream.setExtradata(MediaFormat.MIMETYPE_AUDIO_AAC, pvt.array());
                            Log.v(TAG, String.format("aac header; offset=%d, protectionAbsent=%d, profile=%d, srate=%d, channel=%d, frameLength=%d", pos, protection, profile, srate, channel, frameLength));

                            // Every ADTS frame handled here is taken as 1024 samples.
                            mSamplesPerFrame = 1024;
                            mInitialized = true;
                        }

                        // Bytes before pos are passed over, so junk ahead of a confirmed frame is
                        // dropped by the later compact.
                        mFrameBuffer.position(pos+hdrSize);

                        byte[] data = new byte[size];
                        mFrameBuffer.get(data);

                        // The count excludes this frame, so the first frame gets timestamp 0.
                        long timestamp = timestamp(CodecData.AAC_FREQUENCIES_MAP.get(srate));

                        mAudioStream.writeAacFrame(timestamp, 0, data);

                        ++mFrameCount;
                        pos = nextPos;
                        mFrameBuffer.position(pos);
                        continue;
                    }
                }
            }

            // No valid frame at pos: advance one byte and keep searching for sync.
            ++pos;
        }
    }

    /**
     * Scans for MPEG audio frames the same way: a header passing the validity checks is accepted
     * only if a sync follows exactly frameSize bytes later. Unlike the AAC path, the written frame
     * keeps its header.
     */
    private void processMpeg() {
        int pos = 0;

        while (pos + MP3_HDR_SIZE < mFrameBuffer.limit()) {
            // 11-bit sync: byte 0 all ones and the top three bits of byte 1.
            if ((buffer(pos,0) & 0xFF) == 0xFF &&
                (buffer(pos,1) & 0xE0) == 0xE0) { //sync
                int version = (buffer(pos,1) & 0x18) >> 3; // 0 - mpeg 2.5, 1 - reserve, 2 - mpeg 2, 3 - mpeg 1
                // The layer bits 3, 2, 1 map to layers 1, 2, 3 through abs(bits - 4).
                int layer = Math.abs(((buffer(pos,1) & 0x6) >> 1) - 4); // 1 - layer1 ... 3 - layer3
                int sampleRateIndex = (buffer(pos,2) & 0xC) >> 2; // 3 - reserved
                int bitRateIndex = (buffer(pos,2) & 0xF0) >> 4; // 0 - free, 15 - invalid
                int padding = (buffer(pos,2) & 0x2) >> 1;

                // Rejects reserved version 1, reserved sample rate index 3, and bitrate indices 0
                // and 15.
                if (version != 1 &&
                    layer > 0 &&
                    sampleRateIndex < 3 &&
                    bitRateIndex != 0xF &&
                    bitRateIndex != 0 ) {

                    int sampleRate = CodecData.MPEG_SAMPLE_RATES[version][sampleRateIndex];
                    int bitRate;
                    // After the check above only version 3 is odd, so it uses columns 0 to 2 by
                    // layer; versions 0 and 2 use column 3 for layer 1 and column 4 for layers 2
                    // and 3.
                    if ((version & 1) == 1)
                        bitRate = CodecData.MPEG_BIT_RATES[bitRateIndex][layer - 1];
                    else
                        bitRate = CodecData.MPEG_BIT_RATES[bitRateIndex][3 + ((layer & 2) >> 1)];

                    // Products are formed before dividing, so truncation happens at the division;
                    // e.g. the 144 branch with bitrate 128, sample rate 44100 and no padding gives
                    // 18432000/44100 = 417.
                    int frameSize;
                    if (layer == 1) // integer division truncates
                        frameSize = 12 * bitRate*1000/sampleRate + 4 * (12 * bitRate*1000/sampleRate + padding);
                    else if (layer == 3 && (version == 0 || version == 2))
                        frameSize = 72 * bitRate*1000/sampleRate + padding ;
                    else
                        frameSize = 144 * bitRate*1000/sampleRate + padding;

                    int nextPos = pos + frameSize;
                    // Wait for more data unless the next header fits in the buffer.
                    if (nextPos + MP3_HDR_SIZE >= mFrameBuffer.limit())
                        return;

                    if ((buffer(nextPos,0) & 0xFF) == 0xFF &&
                        (buffer(nextPos,1) & 0xE0) == 0xE0) { //sync
                        if (!mInitialized) {
                            Log.v(TAG, String.format("version=%d, layer=%d, sampleRate=%d, bitRate=%d, padding=%d, frameLength=%d", version, layer, sampleRate, bitRate, padding, frameSize));
                            // Samples per frame come from the first confirmed frame's version and
                            // layer and are used for all later timestamps.
                            mSamplesPerFrame = CodecData.MPEG_SAMPLE_SIZES[version][layer];
                            mInitialized = true;
                        }

                        mFrameBuffer.position(pos);
                        byte[] data = new byte[frameSize];
                        mFrameBuffer.get(data);

                        long timestamp = timestamp(sampleRate);
                        mAudioStream.writeMp3Frame(timestamp, 0, data);

                        ++mFrameCount;
                        pos = nextPos;
                        mFrameBuffer.position(pos);
                        continue;
                    }
                }
            }

            ++pos;
        }
    }

    /**
     * Reads the byte at pos+offset by absolute index through BitStreamReader.toUnsigned, neither
     * using nor moving the buffer position.
     */
    private int buffer(int pos, int offset) {
        return BitStreamReader.toUnsigned(mFrameBuffer.get(pos + offset));
    }

    /**
     * Milliseconds of audio before the current frame; e.g. frame 10 at 1024 samples and 48000 Hz
     * gives 10240000/48000 = 213. The long frame count makes the whole product long arithmetic.
     */
    private long timestamp(int sampleRate) {
        return mFrameCount * mSamplesPerFrame * 1000/*ms*/ / sampleRate;
    }

    @Override
    StreamBuffer getStreamByStreamId(int stream_id) {
        Log.d(TAG, String.format("getStreamByStreamId %d %d", connectionId_, stream_id));
        if (mAudioStream != null && mAudioStream.getStreamId() == stream_id)
            return mAudioStream;
        return null;
    }

    @Override
    Collection<StreamBuffer> getStreamInfo() {
        // Returns null, not an empty collection, before the handshake has created the stream.
        if (mAudioStream != null) {
            Collection<StreamBuffer> streams = new ArrayList<>();
            streams.add(mAudioStream);
            return streams;
        }
        return null;
    }

    private void onIcyMeta(byte[] data) {
        ConnectionManager.INSTANCE.onIcyMeta(connectionId_, data);
    }

    @Override
    synchronized void close() {
        // Runs once: later calls see CLOSED and neither close the socket again nor notify again.
        if (mState != CONNECTION_STATE.CLOSED) {
            mState = CONNECTION_STATE.CLOSED;
            super.close();
            notifyOnStateChange(SldpPlayer.ConnectionState.DISCONNECTED, mStatus);
        }
    }
}
