/*
 * Keeps one process-wide registry of streaming connections, keyed by integer ids, and runs the
 * network work for the TCP-based schemes on a single background thread built around one NIO
 * selector. createConnection parses the URI, builds an SLDP, RTMP or Icecast connection and queues
 * it for that thread, or starts an SRT connection directly. The thread handles selector events and
 * then runs four timed steps: connect queued connections, poke idle senders, apply queued play and
 * cancel requests, and check for inactivity. Events coming back from connections are posted to the
 * Handler of the listener or callback registered for that id.
 */
package com.dorsara.libsldp;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.dorsara.libsrtsender.SrtSender;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * The constructor is private, so every caller shares INSTANCE and with it the one selector and one
 * connection thread.
 */
class ConnectionManager {

    /**
     * Periods in milliseconds of SystemClock.uptimeMillis; each timed step returns early until its
     * period has passed since its last run.
     */
    private static final long WAIT_PERIOD_CONNECT = 500;
    private static final long WAIT_PERIOD_COMMAND = 1000;
    private static final long WAIT_PERIOD_INACTIVITY = 2000;
    private static final long WAIT_PERIOD_SENDER = 200;
    private static final String TAG = "ConnectionManager";
    /**
     * Set together by resetTimers just before the thread starts, then each is advanced only by its
     * own timed step.
     */
    private long lastWaitingConnectsCheckTime;
    private long lastWaitingCommandsCheckTime;
    private long lastInactivityCheckTime;
    private long lastWaitingSendersCheckTime;

    /**
     * Shared through getSelector; the loop casts the attachment of each registered key to
     * TcpConnection.
     */
    private Selector selector;
    /**
     * Non-null while a loop thread exists; startConnectionThread does nothing while it is set.
     */
    private Thread connectionThread;

    // init-on-demand, remains inited
    private SrtSender mSrtSender;

    /**
     * Holds every live connection, TCP or SRT; releaseConnection stops the thread once this
     * becomes empty.
     */
    private final Map<Integer, Connection> connectionMap = new ConcurrentHashMap<>();
    /**
     * Connections created but not yet connected, drained on the connection thread so connect()
     * runs there and not on the caller's thread.
     */
    private final Queue<TcpConnection> connectionQueue = new ConcurrentLinkedQueue<>();
    private final Map<Integer, StreamListener> clientMap = new ConcurrentHashMap<>();
    private final Map<Integer, SldpPlayer.PlayerListener> listenerMap = new ConcurrentHashMap<>();
    private final Map<Integer, SldpPlayer.StreamCallback> callbackMap = new ConcurrentHashMap<>();
    /**
     * Plain HashMaps: playStream, cancelStream and processWaitingCommands are synchronized on this
     * instance to share them.
     */
    private final Map<Integer, Vector<Connection.PlayRequest>> playMap = new HashMap<>();
    private final Map<Integer, Vector<Integer>> cancelMap = new HashMap<>();

    /**
     * Pre-incremented before use, so the first id handed out is 1000001.
     */
    private int connectionIdCounter = 1000000;

    private String userAgent = "SLDPLib/null";

    static final ConnectionManager INSTANCE = new ConnectionManager();

    private ConnectionManager() {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startConnectionThread() {
        if (connectionThread != null) {
            return;
        }
        // Resetting first means the first connect step runs only after a full WAIT_PERIOD_CONNECT
        // has passed since the start.
        resetTimers();
        connectionThread = new Thread() {
            public void run() {
                Log.v(TAG, "connectionThread started");
                try {
                    for (; ; ) {
                        if (isInterrupted()) {
                            return;
                        }
                        // The 250 ms bound lets the timed steps run even with no network traffic;
                        // selector.wakeup() in createTcpConnection and an interrupt from
                        // stopConnectionThread both end the wait early.
                        selector.select(250);

                        Set<SelectionKey> selectedKeys = selector.selectedKeys();
                        Iterator<SelectionKey> keyIterator = selectedKeys.iterator();
                        while (keyIterator.hasNext()) {
                            SelectionKey key = keyIterator.next();
                            if (!key.isValid()) {
                                continue;
                            }
                            key.readyOps();
                            TcpConnection connection = (TcpConnection) key.attachment();
                            if (connection == null) {
                                Log.e(TAG, "connection is null");
                                break;
                            }
                            connection.processEvent(key);
                        }
                        // The selector never removes keys from its selected set by itself; without
                        // the clear, the same keys would be handled again on the next pass.
                        selectedKeys.clear();

                        // One timestamp per pass serves all four steps, in this fixed order:
                        // connect, send, commands, timeouts.
                        long now = SystemClock.uptimeMillis();
                        processWaitingConnects(now);
                        processWaitingSenders(now);
                        processWaitingCommands(now);
                        processTimeout(now);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "connectionThread failed");
                }
            }
        };
        connectionThread.start();
    }

    private void resetTimers() {
        final long now = SystemClock.uptimeMillis();
        lastWaitingConnectsCheckTime = now;
        lastWaitingSendersCheckTime = now;
        lastWaitingCommandsCheckTime = now;
        lastInactivityCheckTime = now;
    }

    /**
     * Drains the whole queue at once; for example, with the last check at 1000 ms, a connection
     * queued at 1200 ms is connected on the first pass at or after 1500 ms.
     */
    private void processWaitingConnects(long time) throws IOException {
        if (time - lastWaitingConnectsCheckTime < WAIT_PERIOD_CONNECT) {
            return;
        }
        lastWaitingConnectsCheckTime = time;
        for (; ; ) {
            TcpConnection connection = connectionQueue.poll();
            if (connection == null) {
                return;
            }
            connection.connect();
        }
    }

    /**
     * Every 200 ms, calls onSend on each valid registered connection whose
     * getSendBufferRemaining() is zero, so connections with nothing buffered still get a turn to
     * send.
     */
    private void processWaitingSenders(long time) {
        if (time - lastWaitingSendersCheckTime < WAIT_PERIOD_SENDER) {
            return;
        }
        lastWaitingSendersCheckTime = time;
        final Set<SelectionKey> keys = selector.keys();
        for (SelectionKey key : keys) {
            if (!key.isValid()) {
                continue;
            }
            TcpConnection connection = (TcpConnection) key.attachment();
            if (connection == null) {
                Log.e(TAG, "null connection");
                continue;
            }
            if (connection.getSendBufferRemaining() != 0) {
                continue;
            }
            connection.onSend();
        }
    }

    /**
     * Shares the instance lock with playStream and cancelStream, so requests cannot be added while
     * the maps are read and cleared. Plays are applied before cancels within one pass. Requests
     * for ids no longer in connectionMap are dropped by the clear.
     */
    private synchronized void processWaitingCommands(long time) {
        if (time - lastWaitingCommandsCheckTime < WAIT_PERIOD_COMMAND) {
            return;
        }
        lastWaitingCommandsCheckTime = time;
        for (int connectionId : playMap.keySet()) {
            Connection connection = connectionMap.get(connectionId);
            if (connection != null) {
                Vector<Connection.PlayRequest> streams = playMap.get(connectionId);
                connection.playStreams(streams);
            }
        }
        playMap.clear(); // items are handled
        for (int connectionId : cancelMap.keySet()) {
            Connection connection = connectionMap.get(connectionId);
            if (connection != null) {
                Vector<Integer> streams = cancelMap.get(connectionId);
                connection.cancelStreams(streams);
            }
        }
        cancelMap.clear(); // items are handled
    }

    /**
     * Uses a strict greater-than and updates the timestamp only after the checks, so the checks
     * run only once more than 2000 ms have passed.
     */
    private void processTimeout(long time) {
        if (time - lastInactivityCheckTime > WAIT_PERIOD_INACTIVITY) {
            final Set<SelectionKey> keys = selector.keys();
            for (SelectionKey key : keys) {
                TcpConnection connection = (TcpConnection) key.attachment();
                if (connection == null) {
                    Log.e(TAG, "null connection");
                    continue;
                }
                connection.verifyInactivity();
            }
            lastInactivityCheckTime = time;
        }
    }

    /**
     * interrupt() makes a blocked select return and the loop exits at its isInterrupted check;
     * join() then waits for it to finish.
     */
    private void stopConnectionThread() {
        if (connectionThread != null) {
            Log.v(TAG, "stop connectionThread");
            try {
                connectionThread.interrupt();
                connectionThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, which catching InterruptedException had
                // cleared.
                Thread.currentThread().interrupt();
            } finally {
                // Cleared in every case, so a later connection starts a fresh thread.
                connectionThread = null;
            }
            Log.v(TAG, "connectionThread stopped");
        }
    }

    Selector getSelector() {
        return selector;
    }

    /**
     * Returns the new connection id, or -1 if the URI is malformed, has no scheme or cannot be set
     * up. Every non-SRT scheme goes down the TCP path, which rejects the ones it does not handle.
     */
    int createConnection(StreamConfig config,
                         StreamListener listener,
                         SldpPlayer.PlayerListener playerListener,
                         SldpPlayer.StreamCallback frameCallback) {
        Log.v(TAG, config.toString());
        try {
            URI uri = new URI(config.uri);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return -1;
            }

            if (SldpPlayer.findScheme(config.uri) != SldpPlayer.SCHEME.SRT) {
                return createTcpConnection(config, listener, playerListener, frameCallback);
            } else {
                return createSrtConnection(config, listener, playerListener, frameCallback);
            }

        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        return -1;
    }

    private int createTcpConnection(
            StreamConfig config,
            StreamListener listener,
            SldpPlayer.PlayerListener playerListener,
            SldpPlayer.StreamCallback frameCallback) {
        final String uriString = config.uri;
        try {
            URI uri = new URI(uriString);
            String scheme = uri.getScheme();
            if (scheme == null) {
                Log.e(TAG, "failed to parse scheme, uri=" + uri);
                return -1;
            }
            String host = uri.getHost();
            if (host == null) {
                Log.e(TAG, "failed to parse host, uri=" + uri);
                return -1;
            }

            int port = uri.getPort();

            // config related
            TcpConnection.Config tcpConfig = new TcpConnection.Config();
            // The id is taken before the scheme-specific checks, so a failed attempt still uses up
            // a number.
            tcpConfig.connectionId = ++connectionIdCounter;
            tcpConfig.host = host;
            tcpConfig.port = port == -1 ? findDefaultPort(scheme) : port;
            tcpConfig.ssl = isSecure(scheme);

            TcpConnection connection;
            switch (SldpPlayer.findScheme(uriString)) {
                case SLDP:
                case RTMP:
                    String[] path = uriString.split("/");
                    if (path.length < 5) {
                        Log.e(TAG, "failed to get app & stream, uri=" + uri);
                        return -1;
                    }

                    // app is everything between host and the last path segment
                    tcpConfig.app = path[3];
                    for (int i = 4; i < path.length - 1; ++i) {
                        tcpConfig.app += "/" + path[i];
                    }
                    tcpConfig.stream = path[path.length - 1];

                    if (SldpPlayer.findScheme(uriString) == SldpPlayer.SCHEME.RTMP) {
                        connection = new RtmpConnection(tcpConfig);
                    } else {
                        // Only SLDP uses a steady delay, equal to bufferingMs when steady mode is
                        // on and zero otherwise.
                        tcpConfig.steadyDelayMs = config.steady ? config.bufferingMs : 0;
                        connection = new SldpConnection(tcpConfig);
                    }
                    break;
                case ICECAST:
                    // User info such as "user:pass" is used only when it splits into exactly two
                    // parts; otherwise no credentials are set.
                    String authority = uri.getUserInfo();
                    if (authority != null) {
                        String[] parts = authority.split(":");
                        if (parts.length == 2) {
                            tcpConfig.user = parts[0];
                            tcpConfig.pass = parts[1];
                        }
                    }

                    // Drops the leading slash, so "/radio" becomes "radio". An empty path makes
                    // substring throw, which the catch below turns into -1.
                    tcpConfig.stream = uri.getPath().substring(1);

                    connection = new IcecastConnection(tcpConfig);

                    break;
                default:
                    Log.e(TAG, "unsupported scheme=" + scheme);
                    return -1;
            }

            // Registered before the connection is queued, so lookups by id already work when the
            // thread connects it.
            connectionMap.put(connectionIdCounter, connection);
            clientMap.put(connectionIdCounter, listener);
            listenerMap.put(connectionIdCounter, playerListener);
            if (frameCallback != null) callbackMap.put(connectionIdCounter, frameCallback);

            // The thread must exist before the connection is queued; wakeup() cuts short the
            // current select, though connect still waits for the 500 ms connect step.
            startConnectionThread();
            connectionQueue.add(connection);
            selector.wakeup();

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return connectionIdCounter;
    }

    private int createSrtConnection(StreamConfig config,
                                    StreamListener listener,
                                    SldpPlayer.PlayerListener playerListener,
                                    SldpPlayer.StreamCallback frameCallback) {
        try {

            // The SRT runtime is started on first use and kept afterwards. If startup returns -1
            // it is cleaned up and discarded, and the thrown exception makes this method return
            // -1.
            if (mSrtSender == null) {
                mSrtSender = new SrtSender();

                int res = mSrtSender.srtStartup();
                if (res == -1) {
                    mSrtSender.srtCleanup();
                    mSrtSender = null;
                    throw new Exception();
                }
            }

            // SRT connections are not queued or registered with the selector here; start() is
            // called directly on the caller's thread.
            SrtConnection connection = new SrtConnection(++connectionIdCounter, config.srtConfig);
            connectionMap.put(connectionIdCounter, connection);
            clientMap.put(connectionIdCounter, listener);
            listenerMap.put(connectionIdCounter, playerListener);
            if (frameCallback != null) callbackMap.put(connectionIdCounter, frameCallback);

            connection.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return connectionIdCounter;
    }

    /**
     * Drops pending play and cancel requests, releases the connection and forgets its listeners.
     * Removing the last connection stops and joins the thread, so that case must not be reached
     * from the connection thread itself, where join would never return.
     */
    void releaseConnection(int connectionId) {
        playMap.remove(connectionId);
        cancelMap.remove(connectionId);

        Connection connection = connectionMap.remove(connectionId);
        if (connection != null) {
            connection.release();
        }
        clientMap.remove(connectionId);
        listenerMap.remove(connectionId);
        callbackMap.remove(connectionId);

        if (connectionMap.isEmpty()) {
            stopConnectionThread();
        }
    }

    /**
     * Queued rather than applied at once: the request reaches the connection on the next command
     * step, up to about one second later. Unknown ids are ignored.
     */
    synchronized void playStream(int connectionId, Connection.PlayRequest playRequest) {
        if (!connectionMap.containsKey(connectionId)) {
            return;
        }
        if (!playMap.containsKey(connectionId)) {
            playMap.put(connectionId, new Vector<>());
        }
        playMap.get(connectionId).add(playRequest);
    }

    /**
     * Queued the same way as playStream and applied after that pass's play requests.
     */
    synchronized void cancelStream(int connectionId, int streamId) {
        if (!connectionMap.containsKey(connectionId)) {
            return;
        }
        if (!cancelMap.containsKey(connectionId)) {
            cancelMap.put(connectionId, new Vector<>());
        }
        cancelMap.get(connectionId).add(streamId);
    }

    /**
     * Unlike playStream, calls the connection directly on the caller's thread without queueing.
     */
    synchronized void playStreams(int connectionId, Vector<Connection.PlayRequest> requests) {
        if (!connectionMap.containsKey(connectionId)) {
            return;
        }
        Connection connection = connectionMap.get(connectionId);
        if (connection != null) {
            connection.playStreams(requests);
        }
    }

    SldpPlayer.StreamType getStreamType(int connectionId, int streamId) {
        Connection connection = connectionMap.get(connectionId);
        if (connection != null) {
            StreamBuffer stream = connection.getStreamByStreamId(streamId);
            if (stream != null) {
                return stream.getType();
            }
        }
        return SldpPlayer.StreamType.UNKNOWN;
    }

    /**
     * Always returns a new list: empty when the id is unknown or the connection reports null.
     */
    List<StreamBuffer> getStreamInfo(int connectionId) {
        Collection<StreamBuffer> result = null;
        Connection connection = connectionMap.get(connectionId);
        if (connection != null) {
            result = connection.getStreamInfo();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return new ArrayList<>(result);
    }

    /**
     * Returns 0 for an unknown or already released id, the same as a connection that has sent
     * nothing.
     */
    long getBytesSent(int connectionId) {

        Connection connection = connectionMap.get(connectionId);
        if (connection == null) {
            return 0;
        }
        return connection.getBytesSent();
    }

    long getBytesRecv(int connectionId) {
        Connection connection = connectionMap.get(connectionId);
        if (connection == null) {
            return 0;
        }
        return connection.getBytesRecv();
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    String getUserAgent() {
        return userAgent;
    }

    StreamListener getStreamListener(int connectionId) {
        return clientMap.get(connectionId);
    }

    SldpPlayer.StreamCallback getStreamCallback(int connectionId) {
        return callbackMap.get(connectionId);
    }

    /**
     * Logs every change, but delivers it only if a listener with a non-null Handler is registered;
     * the callback then runs later on that Handler's thread.
     */
    void notifyOnStateChange(int connectionId, SldpPlayer.ConnectionState newState, SldpPlayer.Status status, JSONObject data) {
        Log.d(TAG, String.format("onConnectionStateChanged: id=%d state=%s status=%s",
                connectionId, newState, status));
        final SldpPlayer.PlayerListener listener = listenerMap.get(connectionId);
        if (listener == null) {
            return;
        }
        final Handler handler = listener.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> listener.onConnectionStateChanged(connectionId, newState, status, data));
    }

    /**
     * Same delivery rules as notifyOnStateChange: dropped silently when there is no listener or
     * Handler.
     */
    void onIcyMeta(int connectionId, byte[] msg) {
        final SldpPlayer.PlayerListener listener = listenerMap.get(connectionId);
        if (listener == null) {
            return;
        }
        final Handler handler = listener.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> listener.onIcyMeta(connectionId, msg));
    }

    void onRtmpMeta(int connectionId, JSONObject meta) {
        final SldpPlayer.PlayerListener listener = listenerMap.get(connectionId);
        if (listener == null) {
            return;
        }
        final Handler handler = listener.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> listener.onRtmpMeta(connectionId, meta));
    }


    /**
     * Decides TLS from the scheme alone, comparing case-insensitively.
     */
    private static boolean isSecure(String scheme) {
        return scheme.equalsIgnoreCase("https") ||
                scheme.equalsIgnoreCase("sldps") ||
                scheme.equalsIgnoreCase("wss") ||
                scheme.equalsIgnoreCase("rtmps");
    }

    /**
     * Returns -1 for schemes it does not know; for example, "http" maps to 8000 and "ws" maps to
     * 80.
     */
    private static int findDefaultPort(String scheme) {
        if (scheme.equalsIgnoreCase("http")) return 8000;
        if (scheme.equalsIgnoreCase("https") ||
                scheme.equalsIgnoreCase("sldps") ||
                scheme.equalsIgnoreCase("wss") ||
                scheme.equalsIgnoreCase("rtmps")) return 443;
        if (scheme.equalsIgnoreCase("sldp") ||
                scheme.equalsIgnoreCase("ws")) return 80;
        if (scheme.equalsIgnoreCase("rtmp")) return 1935;
        return -1;
    }

    /**
     * Null until the first SRT connection starts the runtime successfully.
     */
    SrtSender getSrtSender() {
        return mSrtSender;
    }

    /**
     * Frame and format events reach only connections created with a non-null frameCallback, and
     * are posted to that callback's Handler.
     */
    void onAudioFormat(int connectionId, String codec, int channelCount, byte[] config) {
        final SldpPlayer.StreamCallback callback = callbackMap.get(connectionId);
        if (callback == null) {
            return;
        }
        Handler handler = callback.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> callback.onAudioFormat(connectionId, codec, channelCount, config));
    }

    void onAudioFrame(int connectionId, long timestamp, byte[] data) {
        final SldpPlayer.StreamCallback callback = callbackMap.get(connectionId);
        if (callback == null) {
            return;
        }
        Handler handler = callback.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> callback.onAudioFrame(connectionId, timestamp, data));
    }

    void onVideoFormat(int connectionId, String codec, int flags, byte[] spsPpsAvccOrCsd0, byte[] pps, byte[] csd1, byte[] idr) {
        final SldpPlayer.StreamCallback callback = callbackMap.get(connectionId);
        if (callback == null) {
            return;
        }
        Handler handler = callback.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> callback.onVideoFormat(connectionId, codec, flags, spsPpsAvccOrCsd0, pps, csd1, idr));
    }

    /**
     * Passes data by reference to a task that runs later, so the caller should not reuse the array
     * after this call.
     */
    void onVideoFrame(int connectionId, long timestamp, int type, byte[] data, boolean type0Present) {
        final SldpPlayer.StreamCallback callback = callbackMap.get(connectionId);
        if (callback == null) {
            return;
        }
        Handler handler = callback.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> callback.onVideoFrame(connectionId, timestamp, type, data, type0Present));
    }

}
