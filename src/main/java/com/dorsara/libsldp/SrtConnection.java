/*
 * Receives a media stream over SRT for one player connection and exposes the elementary video and
 * audio tracks it finds as StreamBuffer objects. start() launches a worker thread that registers
 * with the shared SrtSender, connects, and polls receive() until the connection is closed or
 * fails. Detected streams are announced once through onStreamInfoReceived(), and frames then
 * arrive through the listener callbacks, which lazily fetch codec configuration before writing to
 * the buffers. close() is the single point that flips the volatile state to CLOSED, and both the
 * worker and release() go through it, so DISCONNECTED is reported once.
 */
package com.dorsara.libsldp;

import android.util.Log;

import com.dorsara.libsrtsender.SrtSender;

import java.util.ArrayList;
import java.util.Collection;

class SrtConnection extends Connection implements SrtSender.SrtListener {

    private final String TAG = "SrtConnection";
    /**
     * Taken from the singleton at construction and may be null, in which case start() reports
     * DISCONNECTED with UNKNOWN_FAIL and does nothing else.
     */
    private final SrtSender sender = ConnectionManager.INSTANCE.getSrtSender();
    private Thread mSenderThread;
    private final SrtConfig mConfig;
    private StreamBuffer videoStream;
    private StreamBuffer audioStream;
    private int videoPid;
    private int audioPid;
    private int videoType;
    private int audioType;
    /**
     * Static, so the value is shared by every SrtConnection: it begins at 1 and stays 50 for later
     * connections once any connection has detected a stream.
     */
    private static int numChunks = 1;

    private enum SRT_STATE {
        ACTIVE,
        CLOSED
    }

    /**
     * Volatile because the worker thread polls it while close() may set it from another thread.
     */
    private volatile SRT_STATE mState = SRT_STATE.ACTIVE;

    SrtConnection(int ConnectionId,
                  SrtConfig config) {
        connectionId_ = ConnectionId;
        mConfig = config;
    }

    /**
     * Requests SUCCESS, but if the worker already closed with an error status, close() ignores
     * this call.
     */
    void release() {
        close(SldpPlayer.Status.SUCCESS);
    }

    private static class SrtError extends Exception {
    }

    /**
     * Returns null for any id other than the ones the created buffers carry (1 for video, 2 for
     * audio), or before stream detection has run.
     */
    StreamBuffer getStreamByStreamId(int streamId) {
        Log.d("SrtConnection", String.format("getStreamByStreamId %d %d", connectionId_, streamId));
        if (videoStream != null && videoStream.getStreamId() == streamId) return videoStream;
        if (audioStream != null && audioStream.getStreamId() == streamId) return audioStream;
        return null;
    }

    /**
     * Buffer created at detection time with an unknown size of -1 by -1, replaced by setExtradata
     * once codec data is parsed.
     */
    private void initVideoStream() {
        videoStream = StreamBuffer.createVideoBuffer();
        videoStream.setTimescale(90000);
        videoStream.setConnectionId(connectionId_);
        videoStream.setStreamId(1);
        videoStream.setSize(new SldpPlayer.Size(-1, -1));
        videoStream.setState(StreamBuffer.STATE.PLAY);
        videoStream.setStream("VIDEO");
    }

    private void initAudioStream() {
        audioStream = StreamBuffer.createAudioBuffer();
        audioStream.setTimescale(90000);
        audioStream.setConnectionId(connectionId_);
        audioStream.setStreamId(2);
        audioStream.setState(StreamBuffer.STATE.PLAY);
        audioStream.setStream("AUDIO");
    }

    private void setExtradata(StreamBuffer stream, CodecData codecData) {
        if (codecData == null) return;
            stream.setCodecData(codecData);
            stream.setSize(new SldpPlayer.Size(codecData.getWidth(), codecData.getHeight()));
    }

    /**
     * Builds a fresh list each call, empty until stream detection has created a buffer.
     */
    Collection<StreamBuffer> getStreamInfo() {
        Collection<StreamBuffer> streams = new ArrayList<StreamBuffer>();
        if (videoStream != null) streams.add(videoStream);
        if (audioStream != null) streams.add(audioStream);
        return streams;
    }

    void start() {
        if (mSenderThread != null) return;
        mSenderThread = new Thread() {
            @Override
            public void run() {
                notifyOnStateChange(SldpPlayer.ConnectionState.INITIALIZED, SldpPlayer.Status.SUCCESS);
                // INITIALIZED is sent before this check, so a missing sender yields INITIALIZED
                // then DISCONNECTED.
                if (sender == null) {
                    notifyOnStateChange(SldpPlayer.ConnectionState.DISCONNECTED, SldpPlayer.Status.UNKNOWN_FAIL);
                    return;
                }
                sender.addListener(connectionId_, SrtConnection.this);

                // Encryption is requested only when the passphrase is 10 to 64 characters and the
                // key length is 16, 24 or 32; otherwise the connection is registered unencrypted.
                boolean encrypted = mConfig.passphrase != null &&
                        mConfig.passphrase.length() >= 10 && mConfig.passphrase.length() <= 64 &&
                        (mConfig.pbkeylen == 16 || mConfig.pbkeylen == 24 || mConfig.pbkeylen == 32);
                // An empty or longer-than-512-character stream id is dropped and passed as null.
                String streamid = (mConfig.streamid != null && mConfig.streamid.length() > 0 && mConfig.streamid.length() <= 512) ? mConfig.streamid : null;
                // One-element array so the native calls can write an error code back; it stays 0
                // unless a call sets it.
                int errorCode[] = new int[]{0};
                try {
                    sender.register(connectionId_, 2, encrypted, mConfig.passphrase, mConfig.pbkeylen,
                            mConfig.latency, mConfig.maxbw, streamid);
                    if (sender.srtConnect(connectionId_, mConfig.connectMode, mConfig.host, mConfig.port, errorCode) == -1) {
                        throw new SrtError();
                    }
                    // Catches a close() that happened while srtConnect was blocking, so CONNECTED
                    // is not reported after DISCONNECTED.
                    if (mState == SRT_STATE.CLOSED) {
                        throw new SrtError();
                    }
                    notifyOnStateChange(SldpPlayer.ConnectionState.CONNECTED, SldpPlayer.Status.SUCCESS);

                    int count;

                    while (!isInterrupted()) {
                        if (mState == SRT_STATE.CLOSED) break;
                        count = sender.receive(connectionId_, numChunks, errorCode);
                        if (count == -1) {
                            throw new SrtError();
                        } else if (count == 0) {
                            // Nothing received, so back off 100 ms rather than spinning; an
                            // interrupt here ends the loop through the InterruptedException
                            // handler.
                            sleep(100);
                        } else {
                            // Detection runs only while both pids are still 0; once either is set
                            // it is skipped for the rest of the connection.
                            if (videoPid == 0 && audioPid == 0) {
                                int[] pids = new int[2];
                                int[] types = new int[2];
                                sender.getActualIds(connectionId_, pids, types);

                                if (pids[0] > 0) {
                                    videoPid = pids[0];
                                    videoType = types[0];
                                    initVideoStream();
                                    Log.d(TAG, String.format("Has video stream pid=%d type=%d", videoPid, videoType));
                                }
                                if (pids[1] > 0) {
                                    audioPid = pids[1];
                                    audioType = types[1];
                                    initAudioStream();
                                    Log.d(TAG, String.format("Has audio stream pid=%d type=%d", audioPid, audioType));
                                }

                                // If neither pid is positive yet, nothing is announced and
                                // detection retries on the next successful receive.
                                if (videoPid > 0 || audioPid > 0) {
                                    onStreamInfoReceived();
                                    numChunks = 50;
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep() cleared.
                    Thread.currentThread().interrupt();
                } catch (SrtError e) {
                    // the resulting status is derived from the error code below
                } finally {
                    SldpPlayer.Status status;
                    // Maps the code left by the native calls, for example errorCode 2 gives
                    // HANDSHAKE_FAIL; 0 after an interrupt or a CLOSED state gives UNKNOWN_FAIL,
                    // which has no effect if release() already closed with SUCCESS.
                    switch (errorCode[0]) {
                        case 1:
                            status = SldpPlayer.Status.AUTH_FAIL;
                            break;
                        case 2:
                            status = SldpPlayer.Status.HANDSHAKE_FAIL;
                            break;
                        case 3:
                            status = SldpPlayer.Status.CONN_FAIL;
                            break;
                        default:
                            status = SldpPlayer.Status.UNKNOWN_FAIL;
                    }
                    // Closing before unregistering and removing the listener happens on every exit
                    // path, including normal loop termination.
                    close(status);
                    sender.unregister(connectionId_);
                    sender.removeListener(connectionId_);
                }
            }
        };
        mSenderThread.start();
    }

    /**
     * Synchronized and guarded by the state check, so repeated calls from release() and the worker
     * issue srtClose and the DISCONNECTED notification at most once.
     */
    private synchronized void close(SldpPlayer.Status status) {
        if (mState != SRT_STATE.CLOSED) {
            mState = SRT_STATE.CLOSED;
            SrtSender sender = ConnectionManager.INSTANCE.getSrtSender();
            if (sender != null) {
                sender.srtClose(connectionId_);
            }
            notifyOnStateChange(SldpPlayer.ConnectionState.DISCONNECTED, status);
        }
    }

    /**
     * Type 0x1b uses config record 0 parsed as video/avc; type 0x24 needs record 1 present and
     * combines it with records 2 and 3; other types leave the codec data unset.
     */
    private void getVideoConfigRecord(SrtSender sender) {
        switch (videoType) {
            case 0x1b: {
                final byte[] spsPps = sender.getConfigRecord(connectionId_, 0);
                if (spsPps != null) {
                    final String mimeType = "video/avc";
                    final CodecData codecData = CodecData.parseSeqHeader(mimeType, spsPps);
                    setExtradata(videoStream, codecData);
                }
                break;
            }
            case 0x24: {
                final byte[] hvcc = sender.getConfigRecord(connectionId_, 1);
                if (hvcc != null) {
                    final byte[] vps = sender.getConfigRecord(connectionId_, 2);
                    final byte[] sps = sender.getConfigRecord(connectionId_, 3);
                    final CodecData codecData = CodecData.newHevc(hvcc, vps, sps);
                    setExtradata(videoStream, codecData);
                }
                break;
            }
        }
    }

    /**
     * Record 4 is parsed as audio/mp4a-latm; a null record leaves codec data unset so the next
     * frame retries.
     */
    private void getAudioHeader(SrtSender sender) {
        final byte[] audioHeader = sender.getConfigRecord(connectionId_, 4); // AAC
        if (audioHeader == null) {
            return;
        }
        final String mimeType = "audio/mp4a-latm";
        final CodecData codecData = CodecData.parseSeqHeader(mimeType, audioHeader);
        setExtradata(audioStream, codecData);
    }

    @Override
    public void processVideoMessage(byte[] message, long pts, long dts, boolean keyframe) {
        // Frames arriving before detection created the buffer are dropped.
        if (videoStream == null) return;
        // Codec data is fetched on demand until it succeeds, and frames are discarded until then,
        // so decoding starts with a known configuration.
        if (videoStream.getCodecData() == null) {
            getVideoConfigRecord(sender);
        }
        if (videoStream.getCodecData() != null) {
            videoStream.writeAvcFrame(pts, (int) dts, message, keyframe);
        }
    }

    @Override
    public void processAudioMessage(byte[] message, long pts) {
        if (audioStream == null) return;
        // Only type 0x0f waits for codec data; 0xad and 0x03/0x04 are written immediately with
        // composition time 0, and any other type is ignored.
        switch (audioType) {
            case 0x0f: {
                if (audioStream.getCodecData() == null) {
                    getAudioHeader(sender);
                }
                if (audioStream.getCodecData() != null) {
                    audioStream.writeAacFrame(pts, 0, message);
                }
                break;
            }
            case 0xad: {
                final int compositionTime = 0;
                audioStream.writeOpusFrame(pts, compositionTime, message);
                break;
            }
            case 0x03:
            case 0x04: {
                final int compositionTime = 0;
                audioStream.writeMp3Frame(pts, compositionTime, message);
                break;
            }
        }
    }

    @Override
    long getBytesSent() {
        return 0;
    }

    @Override
    long getBytesRecv() {
        return 0;
    }
}
