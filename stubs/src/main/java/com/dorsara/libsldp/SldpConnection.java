/*
 * Part of the stand-in for the stream player library's missing core (not served; decoding needs a
 * device): a live stream over WebSocket. It opens ws://host:port/<app>/<stream>, reports the
 * connection states, and speaks this exchange:
 *  - server text {"command":"status","info":[{"stream":"app/stream","stream_info":{"vcodec":"avc1..",
 *    "width":w,"height":h,"bandwidth":b,"acodec":"mp4a.."}}]}: each codec becomes a stream
 *    (numbered from 0 in order), and the player is told the stream info;
 *  - client text {"command":"Play","streams":[{"sn":n,"stream":..,"type":"video|audio",
 *    "offset":ms,"duration":ms}]} and {"command":"Cancel","streams":[n,..]};
 *  - server binary frames [sn:1][kind:1][timestamp ms:8][payload], kind 0 = codec config (avcC,
 *    hvcC or AudioSpecificConfig), 1 = key frame, 2 = frame.
 */
package com.dorsara.libsldp;

import android.media.MediaFormat;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

class SldpConnection extends TcpConnection {
    private static final String TAG = "SldpConnection";
    private static final int OP_CONTINUATION = 0, OP_TEXT = 1, OP_BINARY = 2, OP_CLOSE = 8, OP_PING = 9, OP_PONG = 10;

    private enum STATE { INITIAL, HANDSHAKE, CONNECTED, CLOSED }

    private final String path;
    private final HttpParser httpParser = new HttpParser();
    private final SecureRandom random = new SecureRandom();
    private final List<StreamBuffer> streams = new ArrayList<>();
    private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
    private int fragmentOpcode;
    private STATE state = STATE.INITIAL;
    private SldpPlayer.Status status = SldpPlayer.Status.CONN_FAIL;
    private boolean playReported;

    SldpConnection(TcpConnection.Config config) throws IOException {
        super(config);
        path = "/" + config.app + "/" + config.stream;
    }

    @Override
    void onConnect() {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        try {
            Append("GET " + path + " HTTP/1.1\r\n");
            Append("Host: " + host_ + ":" + port_ + "\r\n");
            Append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
            Append("Sec-WebSocket-Key: " + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\r\n");
            Append("Sec-WebSocket-Version: 13\r\n");
            Append("User-Agent: " + ConnectionManager.INSTANCE.getUserAgent() + "\r\n");
            Send("\r\n");
            state = STATE.HANDSHAKE;
            status = SldpPlayer.Status.HANDSHAKE_FAIL;
        } catch (IOException e) {
            Log.e(TAG, "handshake not sent: " + e);
            close();
        }
    }

    @Override
    void onRecv(ByteBuffer buffer) {
        if (state == STATE.HANDSHAKE) {
            int rc = httpParser.parse(buffer.array(), buffer.limit());
            if (rc < 0 || (httpParser.getComplete() && httpParser.getStatusCode() != 101)) {
                try {
                    mInfo.put("statusCode", httpParser.getStatusCode());
                    mInfo.put("statusText", httpParser.getStatusText());
                } catch (JSONException ignored) {
                }
                close();
                return;
            }
            if (!httpParser.getComplete()) return;
            buffer.position(rc);
            state = STATE.CONNECTED;
            status = SldpPlayer.Status.SUCCESS;
            notifyOnStateChange(SldpPlayer.ConnectionState.CONNECTED, SldpPlayer.Status.SUCCESS);
        }
        while (state == STATE.CONNECTED && readFrame(buffer)) {
            // one frame handled
        }
        if (state != STATE.CONNECTED) buffer.position(buffer.limit());
    }

    /** Handles one whole frame at the buffer's position; false when it has not fully arrived. */
    private boolean readFrame(ByteBuffer b) {
        int start = b.position();
        if (b.remaining() < 2) return false;
        int b0 = b.get(start) & 0xFF;
        int b1 = b.get(start + 1) & 0xFF;
        int header = 2;
        long length = b1 & 0x7F;
        if (length == 126) {
            if (b.remaining() < 4) return false;
            length = b.getShort(start + 2) & 0xFFFF;
            header = 4;
        } else if (length == 127) {
            if (b.remaining() < 10) return false;
            length = b.getLong(start + 2);
            header = 10;
        }
        boolean masked = (b1 & 0x80) != 0;
        int maskOffset = start + header;
        if (masked) header += 4;
        if (b.remaining() < header + length) return false;
        byte[] payload = new byte[(int) length];
        for (int i = 0; i < payload.length; i++) {
            byte v = b.get(start + header + i);
            payload[i] = masked ? (byte) (v ^ b.get(maskOffset + (i & 3))) : v;
        }
        b.position(start + header + (int) length);
        boolean fin = (b0 & 0x80) != 0;
        int opcode = b0 & 0x0F;
        if (opcode == OP_CONTINUATION || !fin) {
            if (opcode != OP_CONTINUATION) fragmentOpcode = opcode;
            fragments.write(payload, 0, payload.length);
            if (!fin) return true;
            opcode = fragmentOpcode;
            payload = fragments.toByteArray();
            fragments.reset();
        }
        onMessage(opcode, payload);
        return true;
    }

    private void onMessage(int opcode, byte[] payload) {
        switch (opcode) {
            case OP_TEXT:
                onCommand(new String(payload, StandardCharsets.UTF_8));
                break;
            case OP_BINARY:
                onMedia(payload);
                break;
            case OP_PING:
                sendFrame(OP_PONG, payload);
                break;
            case OP_CLOSE:
                close();
                break;
            default:
                break;
        }
    }

    private void onCommand(String text) {
        try {
            JSONObject message = new JSONObject(text);
            if (!"status".equalsIgnoreCase(message.optString("command"))) return;
            JSONArray info = message.optJSONArray("info");
            if (info == null) return;
            synchronized (streams) {
                streams.clear();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject entry = info.getJSONObject(i);
                    JSONObject streamInfo = entry.optJSONObject("stream_info");
                    if (streamInfo == null) continue;
                    String name = entry.optString("stream");
                    String vcodec = streamInfo.optString("vcodec", "");
                    String acodec = streamInfo.optString("acodec", "");
                    int bandwidth = streamInfo.optInt("bandwidth");
                    if (!vcodec.isEmpty()) {
                        StreamBuffer video = newStream(StreamBuffer.createVideoBuffer(), name, videoMime(vcodec), bandwidth);
                        video.setSize(new SldpPlayer.Size(streamInfo.optInt("width"), streamInfo.optInt("height")));
                    }
                    if (!acodec.isEmpty()) newStream(StreamBuffer.createAudioBuffer(), name, audioMime(acodec), bandwidth);
                }
            }
            notifyOnStateChange(SldpPlayer.ConnectionState.SETUP, SldpPlayer.Status.SUCCESS);
            onStreamInfoReceived();
        } catch (JSONException e) {
            Log.e(TAG, "unreadable command: " + text);
        }
    }

    private StreamBuffer newStream(StreamBuffer buffer, String name, String mime, int bandwidth) {
        buffer.setConnectionId(connectionId_);
        buffer.setStreamId(streams.size());
        buffer.setStream(name);
        buffer.setMimeType(mime);
        buffer.setBandwidth(bandwidth);
        streams.add(buffer);
        return buffer;
    }

    private static String videoMime(String codec) {
        if (codec.startsWith("hvc") || codec.startsWith("hev")) return MediaFormat.MIMETYPE_VIDEO_HEVC;
        if (codec.startsWith("vp8")) return MediaFormat.MIMETYPE_VIDEO_VP8;
        if (codec.startsWith("vp9") || codec.startsWith("vp09")) return MediaFormat.MIMETYPE_VIDEO_VP9;
        return MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    private static String audioMime(String codec) {
        if (codec.startsWith("opus")) return MediaFormat.MIMETYPE_AUDIO_OPUS;
        if (codec.startsWith("mp3") || codec.equals("mp4a.40.34")) return MediaFormat.MIMETYPE_AUDIO_MPEG;
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    private void onMedia(byte[] payload) {
        if (payload.length < 10) return;
        StreamBuffer stream = getStreamByStreamId(payload[0] & 0xFF);
        if (stream == null) return;
        int kind = payload[1] & 0xFF;
        long timestamp = ByteBuffer.wrap(payload, 2, 8).getLong();
        byte[] data = new byte[payload.length - 10];
        System.arraycopy(payload, 10, data, 0, data.length);
        if (kind == 0) {
            stream.setExtradata(stream.getMimeType(), data);
        } else if (stream.getType() == SldpPlayer.StreamType.VIDEO) {
            stream.writeAvcFrame(timestamp, 0, data, kind == 1);
        } else {
            stream.writeAacFrame(timestamp, 0, data);
        }
    }

    @Override
    void playStreams(Vector<PlayRequest> requests) {
        JSONArray list = new JSONArray();
        try {
            for (PlayRequest request : requests) {
                StreamBuffer stream = getStreamByStreamId(request.streamId);
                if (stream == null) continue;
                stream.restart();
                list.put(new JSONObject()
                        .put("sn", request.streamId)
                        .put("stream", stream.getStream())
                        .put("type", stream.getType() == SldpPlayer.StreamType.VIDEO ? "video" : "audio")
                        .put("offset", String.valueOf(request.offsetMs))
                        .put("duration", String.valueOf(request.durationMs)));
            }
            if (list.length() == 0) return;
            sendFrame(OP_TEXT, new JSONObject().put("command", "Play").put("streams", list).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return;
        }
        if (!playReported) {
            playReported = true;
            notifyOnStateChange(SldpPlayer.ConnectionState.PLAY, SldpPlayer.Status.SUCCESS);
        }
    }

    @Override
    void cancelStreams(Vector<Integer> streamIds) {
        JSONArray list = new JSONArray();
        for (Integer id : streamIds) {
            StreamBuffer stream = getStreamByStreamId(id);
            if (stream != null) stream.cancel();
            list.put(id);
        }
        try {
            sendFrame(OP_TEXT, new JSONObject().put("command", "Cancel").put("streams", list).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException ignored) {
        }
    }

    /** Client frames are masked, as WebSocket requires. */
    private void sendFrame(int opcode, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(payload.length + 14);
        frame.put((byte) (0x80 | opcode));
        if (payload.length < 126) {
            frame.put((byte) (0x80 | payload.length));
        } else if (payload.length < 65536) {
            frame.put((byte) (0x80 | 126)).putShort((short) payload.length);
        } else {
            frame.put((byte) (0x80 | 127)).putLong(payload.length);
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.put(mask);
        for (int i = 0; i < payload.length; i++) frame.put((byte) (payload[i] ^ mask[i & 3]));
        try {
            Send(frame.array(), 0, frame.position());
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
            close();
        }
    }

    @Override
    void onInactive() {
        if (state == STATE.CONNECTED) status = SldpPlayer.Status.NO_DATA;
    }

    @Override
    StreamBuffer getStreamByStreamId(int streamId) {
        synchronized (streams) {
            return streamId >= 0 && streamId < streams.size() ? streams.get(streamId) : null;
        }
    }

    @Override
    Collection<StreamBuffer> getStreamInfo() {
        synchronized (streams) {
            return new ArrayList<>(streams);
        }
    }

    @Override
    synchronized void close() {
        if (state != STATE.CLOSED) {
            state = STATE.CLOSED;
            super.close();
            notifyOnStateChange(SldpPlayer.ConnectionState.DISCONNECTED, status);
        }
    }
}
