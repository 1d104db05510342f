/*
 * Plain stand-in for the native SRT library binding (a JNI library no registry serves): it starts,
 * and every connect fails with a connection error, as there is no SRT transport here.
 */
package com.dorsara.libsrtsender;

import com.dorsara.libsldp.SrtConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SrtSender {

    public interface SrtListener {
        void processVideoMessage(byte[] message, long pts, long dts, boolean keyframe);

        void processAudioMessage(byte[] message, long pts);
    }

    private static final int ERROR_CONNECTION = 3;
    private final Map<Integer, SrtListener> listeners = new ConcurrentHashMap<>();

    public int srtStartup() {
        return 0;
    }

    public void srtCleanup() {
        listeners.clear();
    }

    public void addListener(int connectionId, SrtListener listener) {
        listeners.put(connectionId, listener);
    }

    public void removeListener(int connectionId) {
        listeners.remove(connectionId);
    }

    public void register(int connectionId, int mode, boolean encrypted, String passphrase, int pbkeylen,
                         int latency, long maxbw, String streamid) {
    }

    public void unregister(int connectionId) {
    }

    /** Returns -1 with errorCode[0] set to the connection error. */
    public int srtConnect(int connectionId, SrtConfig.ConnectMode mode, String host, int port, int[] errorCode) {
        errorCode[0] = ERROR_CONNECTION;
        return -1;
    }

    public int receive(int connectionId, int chunks, int[] errorCode) {
        errorCode[0] = ERROR_CONNECTION;
        return -1;
    }

    public void getActualIds(int connectionId, int[] pids, int[] types) {
    }

    public byte[] getConfigRecord(int connectionId, int kind) {
        return null;
    }

    public void srtClose(int connectionId) {
    }
}
