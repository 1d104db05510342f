/*
 * Plays a stream from an RTMP server over the inherited TCP connection: onConnect sends the C0+C1
 * handshake, and onRecv moves state_ through the handshake, connect, createStream and play steps,
 * then hands every later buffer to processChunks. Outgoing commands are AMF-encoded through
 * RtmpHelper and framed here with hand-built 12-byte type-0 chunk headers. Incoming bytes are
 * split by chunk stream id into lazily created RtmpChunkStream objects, whose bit-flag results
 * decide closing, replies and acknowledgements. Command replies are matched by
 * get_command_response and success_command_response, which set reply_received_ so onRecv can take
 * the next step. close runs its teardown once and reports status_ with a DISCONNECTED state
 * change.
 */
package com.dorsara.libsldp;

import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

class RtmpConnection extends TcpConnection {
    private static final String TAG = "RtmpConnection";

    /**
     * Kinds of command reply that get_command_response recognises; a reply counts only when its
     * transaction id matches the step the connection is waiting on.
     */
    enum RtmpCommandResponse {
        UNKNOWN,
        CONNECT,
        CREATE_STREAM,
        PLAY
    };
    /*
    +---+                     +---+
    | C |                     | S |
    | l |<------------------->| e |
    | i |     Handshaking     | r |
    | e |<------------------->| v |
    | n |                     | e |
    | t |<------------------->| r |
    +---+    Control Messages +---+
    +---+                     +---+
    | C |<------------------->| S |
    | l |                     | e |
    | i |<------------------->| r |
    | e |    Other Messages   | v |
    | n |<------------------->| e |
    | t |                     | r |
    +---+                     +---+
    */
    enum RTMP_CONNECTION_STATE {
        /**
         * States advance in declaration order as onConnect and onRecv drive the handshake and
         * commands, and close sets CLOSED; onRecv closes the connection when it receives data in
         * INITIAL, C2 or CLOSED.
         */
        INITIAL,
        C0C1,
        C2,
        CONNECT,
        CREATE_STREAM,
        PLAY,
        RECV_FRAMES,
        CLOSED
    };
    byte[] rtmp_header = new byte[16];
    /**
     * Stays -1 until the server's connect result is handled by success_command_response.
     */
    double  clientid_ = -1.0; // from server
    /**
     * Stays -1 until the createStream result arrives; sendPlay uses it both to find the registered
     * message stream and as the message stream id in the play header.
     */
    double  rtmp_streamid_ = -1.0;// from server
    /**
     * Cleared at the start of every processChunks call, so it only reports a reply found in the
     * current buffer.
     */
    boolean reply_received_ = false;
    RTMP_CONNECTION_STATE state_ = RTMP_CONNECTION_STATE.INITIAL;
    /**
     * Reported by close; it stays CONN_FAIL until onConnect changes it to UNKNOWN_FAIL, and
     * processChunks sets AUTH_FAIL for a rejected login.
     */
    SldpPlayer.Status status_ = SldpPlayer.Status.CONN_FAIL;

    /**
     * Size of the C1/S1/S2 handshake blocks in RTMP; C0 and S0 are a single version byte in front
     * of them.
     */
    final int RTMP_HANDSHAKE_PACKET_SIZE = 1536;
    final byte RTMP_CLIENT_VER1 = 10;
    final byte RTMP_CLIENT_VER2 = 0;
    final byte RTMP_CLIENT_VER3 = 0;
    final byte RTMP_CLIENT_VER4 = 1;
    final byte RTMP_PROTOCOL_VERSION = 3;
    final byte RTMP_SYSTEM_CHANNEL = 3;
    /**
     * Nine bytes at the start of C1: the version byte that serves as C0, a zero timestamp and four
     * version bytes, leaving 1528 bytes for sendHandshakeC0C1 to fill.
     */
    final byte[] RTMP_HANDSHARE_HEADER = {
            RTMP_PROTOCOL_VERSION, // RTMP version
            // timestamp (4 bytes)
            0x00,
            0x00,
            0x00,
            0x00,
            // client version (4bytes)
            RTMP_CLIENT_VER1,
            RTMP_CLIENT_VER2,
            RTMP_CLIENT_VER3,
            RTMP_CLIENT_VER4
    };
    final int CONNECT_COMMAND_MAX_SIZE = 3072;
    final byte RTMP_NETWORK_CHANNEL = 2;
    final byte RTMP_CHUNK_SIZE_TYPE = 1;
    /**
     * 1 MiB outgoing chunk size announced before connect, so no command this class builds is split
     * into more than one chunk.
     */
    final int  RTMP_PUBLISH_CHUNK_SIZE = 1024*1024;
    final byte RTMP_INVOKE_TYPE = 20;

    private int last_message_stream_id_ = 0;
    private HashMap<Integer, RtmpMessageStream> messageStreams_ = new HashMap<>();
    /**
     * RTMP's default chunk size of 128 until the server announces another one through
     * set_incomming_chunk_size.
     */
    int incomming_chunk_size_ = 128;
    /**
     * Zero until set_acknowledgement_size is called, and while it is zero processChunks sends no
     * acknowledgements.
     */
    int acknowledgement_size_;
    /**
     * False when the last processChunk call stopped inside a chunk, so the next buffer resumes on
     * chunk_stream without reading a new basic header.
     */
    boolean new_chunk = true;
    RtmpChunkStream chunk_stream;
    HashMap<Integer, RtmpChunkStream> chunk_streams = new HashMap<Integer, RtmpChunkStream>();
    int  pending_chunk_streams = 0;
    long total_received_size_ = 0;
    long last_acknoledged_size_ = 0;
    int offset_ = 0;
    String app_;
    String stream_;
    boolean wanted_to_reply_client;
    boolean shutdown_after_reply_;

    RtmpConnection(Config config) throws IOException {
        super(config);
        app_ = config.app;
        stream_ = config.stream;
    }

    /**
     * A transaction id that is not a whole number gives UNKNOWN: for 1.5 the cast gives 1, and
     * since 1 != 1.5 the method returns early.
     */
    RtmpCommandResponse get_command_response(double tid)
    {
        RtmpCommandResponse retval = RtmpCommandResponse.UNKNOWN;

        int command_id = (int)tid;
        if (command_id != tid)
            return retval;

        switch (command_id)
        {
            case 1:
                if (state_ == RTMP_CONNECTION_STATE.CONNECT)
                    retval = RtmpCommandResponse.CONNECT;
                break;
            case 2:
                if (state_ == RTMP_CONNECTION_STATE.CREATE_STREAM)
                    retval = RtmpCommandResponse.CREATE_STREAM;
                break;
            case -1:
                if (state_ == RTMP_CONNECTION_STATE.PLAY)
                    retval = RtmpCommandResponse.PLAY;
                break;
            default:
                break;
        }

        return retval;
    }

    /**
     * Stores the value carried by a successful reply: the client id for connect, the message
     * stream id for createStream, and for play it checks that the value equals rtmp_streamid_. A
     * reply that arrives in the wrong state closes the connection, and any other id is ignored.
     */
    void success_command_response(double tid, double value)
    {
        Log.d(TAG, "success_command_response");
        int command_id = (int)tid;

        switch (command_id)
        {
            case 1:
                if (state_ == RTMP_CONNECTION_STATE.CONNECT) {
                    clientid_ = value;
                    reply_received_ = true;
                } else {
                    close();
                }
                break;
            case 2:
                if (state_ == RTMP_CONNECTION_STATE.CREATE_STREAM) {
                    rtmp_streamid_ = value;
                    reply_received_ = true;
                } else {
                    close();
                }
                break;
            case -1:
                if ((state_ == RTMP_CONNECTION_STATE.PLAY) && (value == rtmp_streamid_) ){
                    reply_received_ = true;
                } else {
                    close();
                }
                break;
            default:
                break;
        }
    }

    void sendHandshakeC0C1() {
        Log.d(TAG, "sendHandshakeC0C1");
        try {

            // C0 plus C1: 1 + 1536 = 1537 bytes in a single backing array, so one Send writes
            // both.
            ByteBuffer random = ByteBuffer.allocate(1 + RTMP_HANDSHAKE_PACKET_SIZE);

            random.put(RTMP_HANDSHARE_HEADER);

            // fill the rest of C1 with a pattern derived from the current time
            long secs = System.currentTimeMillis()/1000L;
            byte[] pattern = {
                    (byte) secs,
                    (byte) (secs>>8),
                    (byte) (secs>>16),
                    (byte) (secs>>24)
            };

            // After the 9 header bytes, 1528 bytes remain, which is 382 puts of the 4-byte
            // pattern, so the loop fills the buffer exactly. If the header length changes so that
            // the remainder is no longer a multiple of 4, the last put throws
            // BufferOverflowException, which the IOException handler does not catch.
            for(int cntr = 0; random.position() < random.limit(); ++cntr)
            {
                // Each round replaces one pattern byte with the sum of two others, truncated to a
                // byte, so the filler changes from one 4-byte group to the next.
                switch (cntr%4)
                {
                    case 0:
                        pattern[0] = (byte)(pattern[1] + pattern[2]);
                        break;
                    case 1:
                        pattern[1] = (byte)(pattern[2] + pattern[3]);
                        break;
                    case 2:
                        pattern[2] = (byte)(pattern[0] + pattern[1]);
                        break;
                    case 3:
                        pattern[3] = (byte)(pattern[0] + pattern[2]);
                        break;
                }

                random.put(pattern);
            }

            Send(random.array());
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }



    /**
     * random holds S0 at index 0, so starting at offset 1 for 1536 bytes echoes exactly the S1
     * block back as C2.
     */
    void sendHandshakeC2(ByteBuffer random)
    {
        try {
            // Echo the server's S1 back as C2
            Send(random.array(),1,RTMP_HANDSHAKE_PACKET_SIZE);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }

    void sendSetChunkSize(int chunkSize){
        Log.d(TAG, "sendSetChunkSize");
        try {
            final int chunk_header_size = 12;
            final int message_size = 4; //message specific
            //chunk header
            /*
             *  0                   1                   2                   3
             *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
             * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
             *
             */
            byte protocol_control_chunk[] = new byte[chunk_header_size];

            final byte RTMP_PROTOCOL_CHUNK_HEADER_SIZE_CLASS0 = 0;
            // XOR with a class of 0 leaves 2, the whole first byte: the top two bits (header type
            // 0) are clear and the low six bits select chunk stream 2, the protocol control
            // channel.
            protocol_control_chunk[0] = RTMP_PROTOCOL_CHUNK_HEADER_SIZE_CLASS0 ^ RTMP_NETWORK_CHANNEL;
            // timestamp: 3 uchars, zero
            //message size: 3 uchars
            if (message_size<0xFFFFFF+1){
                // The payload is always 4 bytes, so bytes 4 to 6 become 00 00 04.
                protocol_control_chunk[4]=(byte)((message_size>>16)&0xFF);
                protocol_control_chunk[5]=(byte)((message_size>>8)&0xFF);
                protocol_control_chunk[6]=(byte)(message_size&0xFF);
            }
            //message type
            protocol_control_chunk[7] = RTMP_CHUNK_SIZE_TYPE;

            //msg stream id: 4 uchars, zero

            //chunk size payload (big endian)
            byte[] buf = new byte[message_size];

            // For RTMP_PUBLISH_CHUNK_SIZE, 1048576 = 0x00100000, this writes 00 10 00 00.
            buf[0]= (byte)((chunkSize>>24)&0xFF);
            buf[1]= (byte)((chunkSize>>16)&0xFF);
            buf[2]= (byte)((chunkSize>> 8)&0xFF);
            buf[3]= (byte)(chunkSize      &0xFF);

            // The header is appended first and the 4-byte payload sent after it, so the two go out
            // as one message.
            Append(protocol_control_chunk);
            Send(buf);

        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }

    void sendConnect() {
        Log.d(TAG, "sendConnect");
        try {

            ByteBuffer message_body = ByteBuffer.allocate(CONNECT_COMMAND_MAX_SIZE);

            // AMF command body: the name "connect", transaction id 1 (which get_command_response
            // maps to CONNECT), then the object of connection properties.
            RtmpHelper.rtmp_write_string(message_body, "connect");
            RtmpHelper.rtmp_write_number(message_body, 1);

            RtmpHelper.rtmp_write_object_start(message_body);

            RtmpHelper.rtmp_write_field_name(message_body, "app");
            RtmpHelper.rtmp_write_string(message_body, app_);

            RtmpHelper.rtmp_write_field_name(message_body, "tcUrl");
            RtmpHelper.rtmp_write_string(message_body, "rtmp://"+host_+":"+port_+"/"+app_);

            RtmpHelper.rtmp_write_field_name(message_body, "flashVer");
            RtmpHelper.rtmp_write_string(message_body, "LNX 9,0,124,2");

            RtmpHelper.rtmp_write_field_name(message_body, "fpad");
            RtmpHelper.rtmp_write_bool(message_body, (byte) 0x0);

            RtmpHelper.rtmp_write_field_name(message_body, "capabilities");
            RtmpHelper.rtmp_write_number(message_body, 15);

            RtmpHelper.rtmp_write_field_name(message_body, "audioCodecs");
            RtmpHelper.rtmp_write_number(message_body, 1028.0);

            RtmpHelper.rtmp_write_field_name(message_body, "videoCodecs");
            RtmpHelper.rtmp_write_number(message_body, 128.0);

            RtmpHelper.rtmp_write_field_name(message_body, "videoFunction");
            RtmpHelper.rtmp_write_number(message_body, 1);

            RtmpHelper.rtmp_write_object_end(message_body);

            //chunk header
            /*
             *  0                   1                   2                   3
             *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
             * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
             *  0--1--2--3--4--5--6--7--8--9--0--1--2--3--4--5--6--7--8--9--0--1
             */
            byte message_header[] = new byte[12];

            final byte RTMP_PROTOCOL_CHUNK_HEADER_SIZE_CLASS0 = 0;
            // The first byte becomes 3, meaning header type 0 on chunk stream 3.
            message_header[0] = RTMP_PROTOCOL_CHUNK_HEADER_SIZE_CLASS0 ^ RTMP_SYSTEM_CHANNEL;
            //timestamp: 3 uchars, zero

            // write body size (big endian)
            message_header[5] = (byte)((message_body.position() >> 8) & 0xff);
            message_header[6] = (byte)(message_body.position() & 0xff);
            message_header[7] = RTMP_INVOKE_TYPE;
            //msg stream id: 4 uchars, zero


            Send(message_header);
            Send(message_body.array(), 0, message_body.position());
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }
    void sendCreateStream(){
        Log.d(TAG, "sendCreateStream");
        try {

            // Body is "createStream", transaction id 2 (matched as CREATE_STREAM) and an AMF null.
            ByteBuffer message_body = ByteBuffer.allocate(128);

            RtmpHelper.rtmp_write_string(message_body, "createStream");
            RtmpHelper.rtmp_write_number(message_body, 2);
            RtmpHelper.rtmp_write_null(message_body);

            //chunk header
            /*
             *  0                   1                   2                   3
             *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
             * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
             *  0--1--2--3--4--5--6--7--8--9--0--1--2--3--4--5--6--7--8--9--0--1
             */
            byte message_header[] = new byte[12];

            final byte RTMP_PROTOCOL_CHUNK_HEADER_SIZE_CLASS0 = 0;
            message_header[0] = RTMP_PROTOCOL_CHUNK_HEADER_SIZE_CLASS0 ^ RTMP_SYSTEM_CHANNEL;
            //timestamp: 3 uchars, zero

            // write body size (big endian)
            message_header[5] = 0;
            message_header[6] = (byte)(message_body.position() & 0xff);
            message_header[7] = RTMP_INVOKE_TYPE;
            //msg stream id: 4 uchars, zero

            Append(message_header);
            Send(message_body.array(), 0, message_body.position());
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }
    /**
     * Stream id 0 allocates the next free id; a nonzero id is registered as given, or null is
     * returned if it is already taken. Registering an id above the counter raises it, so with last
     * id 1, registering 5 makes the next automatic id 6.
     */
    RtmpMessageStream get_next_message_stream(int stream_id) {
        if (stream_id == 0) {
            int new_stream_id = ++last_message_stream_id_;
            RtmpMessageStream new_rms = new RtmpMessageStream(this, new_stream_id);
            messageStreams_.put(new_stream_id, new_rms);
            return new_rms;
        }
        // reuse given stream_id
        if (messageStreams_.get(stream_id) != null) {
            return null; // already allocated!
        }
        else {
            if (last_message_stream_id_ < stream_id)
                last_message_stream_id_ = stream_id;
            RtmpMessageStream new_rms = new RtmpMessageStream(this, stream_id);
            messageStreams_.put(stream_id, new_rms);
            return new_rms;
        }
    }
    RtmpMessageStream get_message_stream(int identifier){
        return messageStreams_.get(identifier);
    }
    private void sendPlay() {
        Log.d(TAG, "sendPlay: " + stream_);
        try {
            final int message_stream_id = 0;

            ByteBuffer message_body = ByteBuffer.allocate(CONNECT_COMMAND_MAX_SIZE);

            RtmpHelper.rtmp_write_string(message_body, "play");
            // The transaction id written here is 0 + 3 = 3.
            RtmpHelper.rtmp_write_number(message_body, message_stream_id + 3);
            RtmpHelper.rtmp_write_null(message_body);
            RtmpHelper.rtmp_write_string(message_body, stream_);

            // Check for available stream (one just received from server)
            RtmpMessageStream rmm = get_message_stream((int)rtmp_streamid_);
            if (rmm == null)
            {
                Log.e(TAG, "can't find stream_id=" + rtmp_streamid_ );
                close();
                return;
            }

            //chunk header
            /*
             *  0                   1                   2                   3
             *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
             * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
             *  0--1--2--3--4--5--6--7--8--9--0--1--2--3--4--5--6--7--8--9--0--1
             */
            byte message_header[] = new byte[12];

            // A first byte of 8 means header type 0 on chunk stream 8.
            message_header[0] = 8; // chunk stream id 8
            //timestamp: 3 uchars, zero
            // write body size (big endian)
            message_header[5]  = (byte)((message_body.position() >> 8) & 0xff);
            message_header[6]  = (byte)(message_body.position() & 0xff);
            message_header[7]  = RTMP_INVOKE_TYPE;
            //msg stream id: 4 uchars, little endian
            message_header[8]  = (byte)((int)rtmp_streamid_ & 0xff);
            message_header[9]  = (byte)((int)rtmp_streamid_>>8 & 0xff);
            message_header[10]  = (byte)((int)rtmp_streamid_>>16 & 0xff);
            message_header[11]  = (byte)((int)rtmp_streamid_>>24 & 0xff);

            Append(message_header);
            Send(message_body.array(), 0, message_body.position());
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }

    @Override
    void onConnect() {
        Log.d(TAG, "onConnect");
        // From here on, a close with no more specific cause reports UNKNOWN_FAIL; before this
        // point it reports CONN_FAIL.
        status_ = SldpPlayer.Status.UNKNOWN_FAIL;
        notifyOnStateChange(SldpPlayer.ConnectionState.CONNECTED, SldpPlayer.Status.SUCCESS);
        sendHandshakeC0C1();
        // state_ is set after the send, so a send failure that closes inside sendHandshakeC0C1 is
        // overwritten here by C0C1 rather than left as CLOSED.
        state_ = RTMP_CONNECTION_STATE.C0C1;
    }

    @Override
    synchronized void close() {
        if(state_ != RTMP_CONNECTION_STATE.CLOSED){
            state_ = RTMP_CONNECTION_STATE.CLOSED;
            super.close();
            notifyOnStateChange(SldpPlayer.ConnectionState.DISCONNECTED, status_);
        }
    }

    static final int PLAY_COMMAND_MAX_SIZE = 3072;
    StreamBuffer audioStream;
    StreamBuffer videoStream;


    @Override
    void onRecv(ByteBuffer data){
        switch (state_) {
            case C0C1: {
                // wait for S0 + S1 + S2
                if (data.limit() < 1 + 2 * RTMP_HANDSHAKE_PACKET_SIZE) {
                    return;
                }

                if (data.get(0) != RTMP_PROTOCOL_VERSION) {
                    Log.e(TAG, "Invalid protocol version: " + data.get(0));
                    close();
                    return;
                }
                sendHandshakeC2(data);
                // Marks the whole buffer as consumed, so S2 and any extra bytes after it are
                // discarded rather than parsed as chunks.
                data.position(data.limit());
                state_ = RTMP_CONNECTION_STATE.C2;
                // The chunk size must be announced before connect, because the connect header
                // describes the full body as one chunk and is only valid once the outgoing chunk
                // size exceeds the body length.
                sendSetChunkSize(RTMP_PUBLISH_CHUNK_SIZE);
                sendConnect();
                state_ = RTMP_CONNECTION_STATE.CONNECT;

            }
            break;

            case CONNECT: {
                processChunks(data);
                // reply_received_ is set while processChunks runs; without a reply, the state
                // stays put and the next buffer is parsed in the same state.
                if (reply_received_) {
                    sendCreateStream();
                    state_ = RTMP_CONNECTION_STATE.CREATE_STREAM;
                } else
                    return;
            }
            break;
            case CREATE_STREAM: {
                processChunks(data);
                if (reply_received_) {
                    notifyOnStateChange(SldpPlayer.ConnectionState.SETUP, SldpPlayer.Status.SUCCESS);
                    // Play needs rtmp_streamid_, which the createStream reply has just stored.
                    sendPlay();
                    state_ = RTMP_CONNECTION_STATE.PLAY;
                } else
                    return;
            }
            break;

            case PLAY:{
                processChunks(data);
                if (reply_received_) {
                    state_ = RTMP_CONNECTION_STATE.RECV_FRAMES;
                    notifyOnStateChange(SldpPlayer.ConnectionState.PLAY, SldpPlayer.Status.SUCCESS);
                }
                else
                    return;
            }
            break;

            case RECV_FRAMES:{
                processChunks(data);

            }
            break;

            default:
                close();
                break;
        }
    }

    @Override
    void onSend(){
        switch (state_) {
            // Does the same as the C2 step in onRecv, which moves to CONNECT within that same
            // call.
            case C2: {
                sendSetChunkSize(RTMP_PUBLISH_CHUNK_SIZE);
                sendConnect();
                state_ = RTMP_CONNECTION_STATE.CONNECT;
            }
            break;
            default: break;
        }
    }
    void set_incomming_chunk_size(int chunk_size) {
        incomming_chunk_size_ = chunk_size;
    }
    int get_incomming_chunk_size() {
        return incomming_chunk_size_;
    }
    void set_acknowledgement_size(int window_size){
        acknowledgement_size_ = window_size;
    }
    /**
     * Parses as many chunks as the buffer holds, then decides whether an acknowledgement is due.
     * Returns early when a header or chunk is incomplete, when a chunk stream asks to close, or
     * when an error occurs; any exception closes the connection.
     */
    void processChunks(ByteBuffer data){
        offset_ = 0;
        reply_received_ = false;

        try {
            while (data.remaining()>0) {

                if (new_chunk) {
                    // The low six bits of the basic header's first byte are the chunk stream id;
                    // the values 0 and 1 mean the id is in the following one or two bytes, offset
                    // by 64.
                    int chunk_id = data.get(data.position() + 0) & 0x3F;
                    if (chunk_id == 0) {
                        if (data.remaining() < 2) {
                            return;
                        }
                        chunk_id = data.get(data.position() + 1) + 64;
                    }
                    else if (chunk_id == 1){
                        if (data.remaining() < 3) {
                            return;
                        }
                        chunk_id = (data.get(data.position() + 1) << 8) + data.get(data.position() + 1) + 64;
                    }
                    // Ids 0 and 1 are reserved for the longer header forms, so an id still below 2
                    // here closes the connection.
                    if (chunk_id < 2) {
                        close();
                        return;
                    }
                    // Each chunk stream id keeps its own RtmpChunkStream across calls, created the
                    // first time the id is seen.
                    chunk_stream = chunk_streams.get(chunk_id);

                    if (chunk_stream==null){
                        chunk_stream = new RtmpChunkStream(this,chunk_id);
                        chunk_streams.put(chunk_id,chunk_stream);
                    }

                }

                // The result is a set of bit flags: 0x01 more bytes needed, 0x02 close, 0x20 login
                // rejected, 0x04 reply wanted, 0x10 reply then close, 0x08 the next chunk starts.
                int retval = chunk_stream.processChunk(data);

                // close connection
                if ((retval & 0x02) !=0){
                    // invalid login
                    if ((retval & 0x20)!=0){
                        status_=SldpPlayer.Status.AUTH_FAIL;
                    }
                    close();
                    return;
                }

                // reply acknowledgement
                if ((retval & 0x04)!=0){
                    wanted_to_reply_client = true;

                }

                // reply, then close connection
                if ((retval & 0x10)!=0) {
                        shutdown_after_reply_ = true;// mark for shutdown
                        wanted_to_reply_client = true;
                }

                // read next chunk
                if ((retval & 0x08)!=0){
                    new_chunk = true;
                }
                else
                    new_chunk = false;

                // need more bytes
                if ((retval & 0x01)!=0){
                    return;
                }
                // if any message waiting -> stop for chunks
                pending_chunk_streams += chunk_stream.get_message_complete_index();

            }

            data.position(data.limit());

            // >0 stop for chunks on pending complete messages
            if (pending_chunk_streams>0)
                return;

            // <0 this should NOT happen
            if (pending_chunk_streams<0) {
                close();return;
            }
            //================= SEND ACKNOWLEDGEMENT ================
            // only build acknowledgement when the whole buffer is processed
            if (acknowledgement_size_>0) {
                if (total_received_size_ >= -268435456L) {
                    total_received_size_ -= last_acknoledged_size_;
                    last_acknoledged_size_ =0;
                }

                // Sends once the counted bytes reach the window; a failed send closes the
                // connection, and a successful one records the acknowledged count.
                if ((total_received_size_-last_acknoledged_size_)>=acknowledgement_size_) {
                    if (!sendAcknowledgement((int)total_received_size_)) {
                        close(); return; }
                    last_acknoledged_size_ = total_received_size_;
                    wanted_to_reply_client = true;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            close();
        }
    }

    /**
     * Builds a type-0 header on chunk stream 2 with a 4-byte length and message type 3, then sends
     * the count big-endian. Returns false instead of closing on failure, leaving the close to the
     * caller.
     */
    boolean sendAcknowledgement(int bytes_received) {
        Log.d(TAG, "sendAcknowledgement");
        byte[] acknowledgement = new byte[12];
        acknowledgement[0] = RTMP_NETWORK_CHANNEL;
        acknowledgement[6] = 0x04;//message payload uint 4
        acknowledgement[7] = 0x03;//acknowledgement message type
        byte[] payload = new byte[4];
        payload[0] = (byte)(bytes_received>>24);
        payload[1] = (byte)(bytes_received>>16);
        payload[2] = (byte)(bytes_received>>8);
        payload[3] = (byte)bytes_received;
        try {
            Append(acknowledgement);
            Send(payload);
            return true;
        }
        catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    StreamBuffer getStreamByStreamId(int stream_id) {
        Log.d(TAG,String.format("getStreamByStreamId %d %d",connectionId_,stream_id));
        if (videoStream != null && videoStream.getStreamId() == stream_id) {
            return videoStream;
        }
        if (audioStream != null && audioStream.getStreamId() == stream_id) {
            return audioStream;
        }
        return null;

    }

    @Override
    Collection<StreamBuffer> getStreamInfo() {
        Collection<StreamBuffer> ret = new ArrayList<>();
        if (videoStream != null) {
            ret.add(videoStream);
        }
        if (audioStream != null) {
            ret.add(audioStream);
        }
        return ret;
    }

    void onRtmpMeta(JSONObject obj) {
        // Passes the metadata on with this connection's id, so the manager can tell which
        // connection it belongs to.
        ConnectionManager.INSTANCE.onRtmpMeta(connectionId_,obj);
    }
}
