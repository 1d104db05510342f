/*
 * Drives playback of one media connection by pairing a shared ConnectionManager, which opens the
 * connection and reports stream buffers back through the StreamListener callbacks, with a Player
 * that renders them. The flow is as follows. createStream registers the connection, and
 * onStreamInfoReceived sorts the reported renditions, settles the audio/video mode, builds the
 * Player and, for SLDP URIs only, requests the initial streams and schedules adaptive probing.
 * onBufferReady hands ready buffers to the Player according to mState, while a Timer task and
 * onBufferRelease step mProbeStep through trial plays of higher video renditions to decide when to
 * switch. Listener, callback and surface must be set before createStream, and a null mHandler
 * after release() makes most public methods throw.
 */
package com.dorsara.libsldp;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorsara.libsldp.Connection.PlayRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The constructor starts a dedicated HandlerThread whose Handler is shared with every Player built
 * here and runs delayed probe and switch steps; release() clears it, which is why the public
 * methods check mHandler.
 */
@SuppressWarnings("unused")
public class SldpPlayer implements StreamListener {
    private static final String TAG = "SldpPlayer";
    /**
     * Longest probe length, in ms, before the probe moves to the next higher rendition. Starting
     * from START_PROBE_DURATION and doubling while still below this limit, the lengths tried are
     * 1000, 2000, 4000 and 8000 ms.
     */
    private static final int MAX_PROBE_DURATION = 5000;
    private static final int START_PROBE_DURATION = 1000;
    /**
     * Period in ms of the probe TimerTask; each tick checks at most one probe step.
     */
    private static final int QUERY_PERIOD = 1000;
    /**
     * Used twice: once as the handler delay before maybeStartProbe and again as the Timer's first
     * delay, so the first probe tick comes about 10 s after stream info arrives.
     */
    private static final int INITIAL_DELAY = 5000;

    /**
     * Result of findScheme; only SLDP gets initial play requests and probing, and ICECAST skips
     * the surface check and the media-sync player.
     */
    enum SCHEME {RTMP, SLDP, ICECAST, SRT, UNKNOWN}

    public enum StreamType {UNKNOWN, VIDEO, AUDIO}

    public enum DrmType {NONE, WIDEVINE, CLEARKEY, PLAYREADY}

    public enum Mode {AUDIO_VIDEO, VIDEO_ONLY, AUDIO_ONLY}

    public enum Status {SUCCESS, CONN_FAIL, AUTH_FAIL, HANDSHAKE_FAIL, CODEC_ERROR, NO_VIDEO_TRACK, NO_AUDIO_TRACK, NO_DATA, UNKNOWN_FAIL, STEADY_UNSUPPORTED}

    public enum PlaybackState {BUFFERING, PLAYING, UPDATING_VIDEO, FAILED}

    public enum ConnectionState {INITIALIZED, CONNECTED, SETUP, PLAY, DISCONNECTED, STEADY_SUPPORT_CHECK}

    public enum AbrMode {AUTOMATIC, MANUAL}

    /**
     * Probe phases. INITIAL is ready to pick a higher rendition, IN_PROGRESS is waiting for both
     * metrics, DO_NEXT means a re-request on buffer release, DONE means finished until resumed,
     * and SUSPENDED pauses ticks until resumeProbe.
     */
    private enum STEP {INITIAL, IN_PROGRESS, DO_NEXT, DONE, SUSPENDED}

    /**
     * Snapshot returned by getStreams; size is filled only for VIDEO entries and stays null for
     * audio.
     */
    public static class StreamInfo {
        public int id;
        @Nullable
        public StreamType type;
        @Nullable
        public SldpPlayer.Size size;
        public int bandwidth;
        @Nullable
        public String mimeType;
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Double division, so a zero height yields Infinity, or NaN when both are zero; 1920x1080
         * gives about 1.778.
         */
        public double getRatio() {
            return (double) width / (double) height;
        }

        @Override
        @NonNull
        public String toString() {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, e.g. "1280x720".
            return String.format(Locale.ENGLISH, "%1$dx%2$d", width, height);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }
    }

    /**
     * Passed to ConnectionManager.createConnection at createStream time, so it must be set
     * beforehand to take effect for that connection.
     */
    public interface StreamCallback {
        void onVideoFormat(int connectionId, @NonNull String fcc, int streamId, @NonNull byte[] csd0, @Nullable byte[] csd1, @Nullable byte[] csd2, @Nullable byte[] csd3);

        void onVideoFrame(int connectionId, long timestamp, int streamId, @NonNull byte[] data, boolean keyframe);

        void onAudioFormat(int connectionId, @NonNull String fcc, int streamId, @NonNull byte[] csd);

        void onAudioFrame(int connectionId, long timestamp, @NonNull byte[] data);

        @Nullable
        Handler getHandler();
    }

    /**
     * The listener is handed both to ConnectionManager when the connection is created and to every
     * Player that createPlayer builds.
     */
    public interface PlayerListener {
        void onConnectionStateChanged(
                int status,
                @NonNull SldpPlayer.ConnectionState connectionState,
                @NonNull SldpPlayer.Status errorCode,
                @NonNull JSONObject response);

        void onPlaybackStateChanged(
                @NonNull PlaybackState playbackState,
                @NonNull Status errorCode,
                @NonNull String errorDescription);

        void onIcyMeta(int id, @NonNull byte[] metaData);

        void onRtmpMeta(int status, @NonNull JSONObject metaData);

        @Nullable
        Handler getHandler();
    }

    private final static float DEFAULT_GAIN = 1.0f;

    /**
     * Rendition currently fed to the Player. It is compared by identity with findHigest in the
     * probe task, so it must be an element of the connection's mVideos set.
     */
    private StreamBuffer mVideoStream;
    private StreamBuffer mAudioStream;
    /**
     * Higher rendition being probed alongside mVideoStream; null when no probe is running.
     */
    private StreamBuffer mNextVideoStream;

    private STEP mProbeStep = STEP.INITIAL;
    private float mGain = DEFAULT_GAIN;
    /**
     * Holds at most one entry because createStream refuses a second connection; the StreamConfig
     * in it is mutated in place (mode) by onStreamInfoReceived.
     */
    private Map<Integer, StreamConfig> mConnections = new ConcurrentHashMap<>();
    /**
     * Video renditions per connection, ordered by ResolutionComparator; the first element is
     * treated as the lowest and floor/higher/lower drive rendition selection.
     */
    private Map<Integer, NavigableSet<StreamBuffer>> mVideos = new ConcurrentHashMap<>();
    /**
     * Audio renditions per connection, ordered by BandwidthComparator; sendPlay takes its first
     * element or a floor match.
     */
    private Map<Integer, NavigableSet<StreamBuffer>> mAudios = new ConcurrentHashMap<>();
    private Timer mTimer;
    /**
     * Current probe length in ms, doubled between probe rounds and reset to START_PROBE_DURATION
     * whenever a probe ends or moves up a rendition.
     */
    private int mProbeDuration = START_PROBE_DURATION;
    /**
     * Switching state read by onBufferReady to decide what a newly ready video buffer means.
     */
    private STATE mState = STATE.INITIAL;

    @Nullable
    private PlayerListener mListener;
    @Nullable
    private StreamCallback mCallback;
    @Nullable
    private Surface mSurface;
    private Player mPlayer;

    @Nullable
    private HandlerThread mHandlerThread;
    /**
     * Non-null from construction until release(); its nullness is the "released" check used
     * throughout.
     */
    private Handler mHandler;

    /**
     * Only stored; it reaches a connection through createStream and a Player through createPlayer,
     * so changing it later does not affect an existing connection.
     */
    public void setListener(@NonNull PlayerListener listener) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        mListener = listener;
    }

    public void setCallback(@Nullable StreamCallback callback) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        mCallback = callback;
    }

    /**
     * Checked by createStream, which rejects video playback without a surface, and passed to every
     * Player created afterwards.
     */
    public void setSurface(@Nullable Surface surface) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        mSurface = surface;
    }

    /**
     * Null until the first video buffer has been handed to the Player in onBufferReady.
     */
    @Nullable
    public Size getSize() {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        if (mVideoStream != null) {
            return mVideoStream.getSize();
        }
        return null;
    }

    /**
     * Returns an empty string rather than null until a video stream is playing; unlike most
     * getters it does not check for release.
     */
    @NonNull
    public String getVideoCodecMime() {
        if (mVideoStream != null) {
            return mVideoStream.getCodecData().getMimeType();
        }
        return "";
    }

    @NonNull
    public String getAudioCodecMime() {
        if (mAudioStream != null) {
            return mAudioStream.getCodecData().getMimeType();
        }
        return "";
    }

    /**
     * Queries ConnectionManager live, so the list reflects whatever it currently knows for the id,
     * filtered to the requested type; an unknown id or type yields whatever entries match,
     * possibly none.
     */
    @NonNull
    public List<StreamInfo> getStreams(int id, @NonNull StreamType type) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        StreamInfo info;
        List<StreamInfo> list = new ArrayList<>();
        List<StreamBuffer> streams = ConnectionManager.INSTANCE.getStreamInfo(id);
        for (StreamBuffer buffer : streams) {
            if (buffer.getType() == type) {
                info = new StreamInfo();
                info.id = buffer.getStreamId();
                info.type = buffer.getType();
                if (type == StreamType.VIDEO) {
                    info.size = buffer.getSize();
                }
                info.bandwidth = buffer.getBandwidth();
                info.mimeType = buffer.getMimeType();
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Public entry for manual rendition switching: unknown connections are ignored, and AUTOMATIC
     * connections leave switching to the probe logic.
     */
    public void playStream(int connectionId, int streamId) {
        StreamConfig config = mConnections.get(connectionId);
        if (config == null) {
            return;
        }

        if (config.abrMode == AbrMode.AUTOMATIC) {
            Log.v(TAG, "Ignore play request; abr=" + config.abrMode);
            return;
        }

        playStreamInternal(connectionId, streamId);
    }

    /**
     * Matches by stream id in ConnectionManager's list and acts on the first match only. A stream
     * already in PLAY is left alone, video goes through playVideoStream, and audio is requested
     * directly with zero offset and duration.
     */
    private void playStreamInternal(int connectionId, int streamId) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        if (mPlayer == null) {
            return;
        }
        List<StreamBuffer> streams = ConnectionManager.INSTANCE.getStreamInfo(connectionId);
        for (StreamBuffer buffer : streams) {
            if (buffer.getStreamId() == streamId) {
                if (buffer.getState() == StreamBuffer.STATE.PLAY) {
                    Log.d(TAG, String.format("ignore %d %s %s %s", buffer.getStreamId(), buffer.getStream(), buffer.getType(), buffer.getState()));
                } else {
                    if (buffer.getType() == StreamType.VIDEO) {
                        playVideoStream(connectionId, streamId);
                    } else if (buffer.getType() == StreamType.AUDIO) {
                        PlayRequest request = new PlayRequest(streamId, 0, 0);
                        ConnectionManager.INSTANCE.playStream(connectionId, request);
                    }
                }
                break;
            }
        }
    }

    /**
     * While a previous switch is pending, further video requests are dropped. Any running probe is
     * stopped first, and the request is sent only for an adaptive Player, with WILL_SWITCH telling
     * onBufferReady to hand the new buffer over as the active stream.
     */
    private void playVideoStream(int connectionId, int streamId) {
        if (mState == STATE.WILL_SWITCH || mState == STATE.STARVATION) {
            // ignore until the pending play is processed
            return;
        }
        suspendProbe();
        if (mPlayer.isAdaptive()) {
            mState = STATE.WILL_SWITCH;
            PlayRequest request = new PlayRequest(streamId, 0, 0);
            ConnectionManager.INSTANCE.playStream(connectionId, request);
        }
    }

    @Deprecated
    public void setAutoQuality() {
        throw new UnsupportedOperationException();
    }

    public SldpPlayer() {
        mHandlerThread = new HandlerThread("com.dorsara.sldp_player");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Order matters: connections are released first, then the Player, then queued handler work is
     * dropped so delayed probe starts or switches cannot run after release; finally the thread is
     * stopped.
     */
    public void release() {
        Log.v(TAG, "release SldpPlayer");
        for (Integer connectionId : mConnections.keySet()) {
            ConnectionManager.INSTANCE.releaseConnection(connectionId);
        }
        mConnections.clear();
        mVideos.clear();
        mAudios.clear();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        stopHandlerThread();
        Log.v(TAG, "SldpPlayer released");
    }

    /**
     * quit() stops the looper without draining queued messages; join waits at most 500 ms. An
     * interrupt is re-asserted on the current thread so callers can still see it.
     */
    private void stopHandlerThread() {
        if (mHandlerThread != null) {
            Log.v(TAG, "quit handlerThread");
            boolean stopThread = mHandlerThread.quit();
            Log.v(TAG, "stop handlerThread " + stopThread);
            try {
                mHandlerThread.join(500);
                Log.v(TAG, "join handlerThread " + mHandlerThread.isAlive());
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared.
                Thread.currentThread().interrupt();
            } finally {
                mHandlerThread = null;
            }
            Log.v(TAG, "handlerThread stopped");
        }
    }

    public int createStream(@NonNull PlayerConfig playerConfig, @NonNull String streamConfig) {
        return createStream(new StreamConfig(playerConfig, streamConfig));
    }

    public int createStream(@NonNull PlayerConfig playerConfig, @NonNull SldpConfig streamConfig) {
        return createStream(new StreamConfig(playerConfig, streamConfig));
    }

    public int createStream(@NonNull PlayerConfig playerConfig, @NonNull SrtConfig streamConfig) {
        return createStream(new StreamConfig(playerConfig, streamConfig));
    }

    /**
     * Returns the connection id from ConnectionManager, or -1 when that fails or a connection
     * already exists. State and probe step are reset so a second connection after
     * releaseConnection starts clean.
     */
    int createStream(@NonNull StreamConfig config) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        Log.v(TAG, String.format("Running on %s %s %d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT));

        if (!mConnections.isEmpty()) {
            // multiple streams not supported
            return -1;
        }
        mState = STATE.INITIAL;
        mProbeStep = STEP.INITIAL;
        SCHEME scheme = findScheme(config.uri);
        // Video needs a surface unless the URI is http(s) (ICECAST) or only audio was requested;
        // e.g. an sldp URI with AUDIO_VIDEO and no surface throws.
        if (mSurface == null && scheme != SCHEME.ICECAST) {
            if (config.mode != Mode.AUDIO_ONLY) {
                throw new IllegalArgumentException("Passed null surface, but requested video playback");
            }
        }
        int id = ConnectionManager.INSTANCE.createConnection(config, this, mListener, mCallback);
        if (id != -1) {
            mConnections.put(id, config);
            // The sorted sets start empty and are filled in onStreamInfoReceived; they are created
            // only for a successful id.
            mVideos.put(id, new TreeSet<>(new ResolutionComparator()));
            mAudios.put(id, new TreeSet<>(new BandwidthComparator()));
        }
        return id;
    }

    /**
     * Besides the connection, this drops the Player and cancels the probe Timer, so a later
     * createStream builds both anew.
     */
    public void releaseConnection(int connectionId) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        ConnectionManager.INSTANCE.releaseConnection(connectionId);
        mConnections.remove(connectionId);
        mVideos.remove(connectionId);
        mAudios.remove(connectionId);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs only while no Player exists, so later stream info on the same connection is ignored. It
     * decides the actual mode from the tracks present and reconciles it with the requested one.
     * For example, AUDIO_VIDEO requested with only audio present becomes AUDIO_ONLY, while
     * VIDEO_ONLY requested with only audio present fails with NO_VIDEO_TRACK.
     */
    @Override
    public void onStreamInfoReceived(int connectionId) {
        if (mPlayer != null) {
            Log.w(TAG, "Ignore stream info");
            return;
        }

        StreamConfig config = mConnections.get(connectionId);
        NavigableSet<StreamBuffer> videos = mVideos.get(connectionId);
        NavigableSet<StreamBuffer> audios = mAudios.get(connectionId);
        if (config == null || videos == null || audios == null) {
            return;
        }
        List<StreamBuffer> list = ConnectionManager.INSTANCE.getStreamInfo(connectionId);
        for (StreamBuffer buffer : list) {
            Log.d(TAG, String.format("%d %s %s %s", buffer.getStreamId(), buffer.getStream(), buffer.getType(), buffer.getState()));

            if (buffer.getType() == StreamType.VIDEO) {
                videos.add(buffer);
            } else if (buffer.getType() == StreamType.AUDIO) {
                audios.add(buffer);
            }
        }
        Mode mode;
        // With no audio or video track at all the connection is reported as DISCONNECTED with
        // UNKNOWN_FAIL and no Player is built.
        if (videos.size() > 0 && audios.size() > 0) {
            mode = Mode.AUDIO_VIDEO;
        } else if (videos.size() > 0) {
            mode = Mode.VIDEO_ONLY;
        } else if (audios.size() > 0) {
            mode = Mode.AUDIO_ONLY;
        } else {
            notifyOnStateChange(connectionId, ConnectionState.DISCONNECTED, Status.UNKNOWN_FAIL);
            return;
        }
        switch (config.mode) {
            case AUDIO_VIDEO:
                config.mode = mode;
                break;
            case VIDEO_ONLY:
                if (mode == Mode.AUDIO_ONLY) {
                    notifyOnStateChange(connectionId, ConnectionState.DISCONNECTED, Status.NO_VIDEO_TRACK);
                    return;
                }
                config.mode = Mode.VIDEO_ONLY;
                break;
            case AUDIO_ONLY:
                if (mode == Mode.VIDEO_ONLY) {
                    notifyOnStateChange(connectionId, ConnectionState.DISCONNECTED, Status.NO_AUDIO_TRACK);
                    return;
                }
                config.mode = Mode.AUDIO_ONLY;
                break;
            default:
                throw new IllegalArgumentException();
        }
        // The Player must exist before play requests go out, because onBufferReady ignores buffers
        // while mPlayer is null.
        mPlayer = createPlayer(connectionId, mSurface, config);

        // Only SLDP connections get play requests and the delayed probe start here; other schemes
        // send nothing from this method.
        if (findScheme(config.uri) == SCHEME.SLDP) {
            sendPlay(connectionId, config);

            mHandler.postDelayed(() -> {
                maybeStartProbe(connectionId);
            }, INITIAL_DELAY);
        }
    }

    private void notifyOnStateChange(int connectionId, ConnectionState connectionState, Status status) {
        ConnectionManager.INSTANCE.notifyOnStateChange(connectionId, connectionState, status, new JSONObject());
    }

    /**
     * Builds one batch of play requests for the initial renditions and sends them together with
     * the configured start offset. Video uses the floor of initialResolution in the comparator
     * order, or the first (lowest) rendition when no limit is set or nothing lies at or below it.
     */
    private void sendPlay(int connectionId, @NonNull StreamConfig config) {
        NavigableSet<StreamBuffer> videos = mVideos.get(connectionId);
        NavigableSet<StreamBuffer> audios = mAudios.get(connectionId);
        if (videos == null || audios == null) {
            return;
        }
        Vector<PlayRequest> requests = new Vector<>();
        if (config.mode != Mode.AUDIO_ONLY) {
            StreamBuffer item = (config.initialResolution != null) ? videos.floor(StreamBuffer.createFakeBuffer(config.initialResolution.width, config.initialResolution.height, 0)) : null;
            if (item != null) {
                PlayRequest request = new PlayRequest(item.getStreamId(), config.offsetMs, 0);
                requests.add(request);
            } else {
                // select lowest resolution
                for (StreamBuffer buffer : videos) {
                    PlayRequest request = new PlayRequest(buffer.getStreamId(), config.offsetMs, 0);
                    requests.add(request);
                    break;
                }
            }
        }
        // In AUDIO_VIDEO mode the first audio rendition in the set is requested, without any
        // bitrate preference.
        if (config.mode == Mode.AUDIO_VIDEO) {
            for (StreamBuffer buffer : audios) {
                PlayRequest request = new PlayRequest(buffer.getStreamId(), config.offsetMs, 0);
                requests.add(request);
                break;
            }
        }
        if (config.mode == Mode.AUDIO_ONLY) {
            // If the set is ordered by bandwidth with renditions of 64, 128 and 256, a
            // preferredBitrate of 200 floors to 128; a preference below all of them falls back to
            // the first rendition.
            StreamBuffer item = (config.preferredBitrate > 0) ? audios.floor(StreamBuffer.createFakeBuffer(0, 0, config.preferredBitrate)) : null;
            if (item != null) {
                PlayRequest request = new PlayRequest(item.getStreamId(), config.offsetMs, 0);
                requests.add(request);
            } else {
                // select lowest bandwidth
                for (StreamBuffer buffer : audios) {
                    PlayRequest request = new PlayRequest(buffer.getStreamId(), config.offsetMs, 0);
                    requests.add(request);
                    break;
                }
            }
        }
        ConnectionManager.INSTANCE.playStreams(connectionId, requests);
    }

    /**
     * Probing runs only for automatic ABR with video and at least two renditions. Each call
     * creates a new Timer ticking every QUERY_PERIOD after INITIAL_DELAY, and the task reads and
     * writes the shared probe fields from the Timer's own thread.
     */
    private void maybeStartProbe(int connectionId) {
        StreamConfig config = mConnections.get(connectionId);
        NavigableSet<StreamBuffer> videos = mVideos.get(connectionId);
        if (config == null || videos == null) {
            return;
        }
        if (config.mode == Mode.AUDIO_ONLY || config.abrMode == AbrMode.MANUAL || videos.size() < 2) {
            Log.v(TAG, "Probe not started; mode=" + config.mode + "; abr=" + config.abrMode + "; videos count=" + videos.size());
            return;
        }
        mTimer = new Timer();
        mProbeStep = STEP.INITIAL;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mVideoStream == null) {
                    // wait for buffer ready
                    return;
                }
                if (mProbeStep == STEP.SUSPENDED) {
                    return;
                }
                if (mProbeStep == STEP.DONE) {
                    return;
                }
                // On the top rendition there is nothing to probe; the step is reset so probing
                // starts again if playback later moves down.
                if (mVideoStream == findHigest(connectionId)) {
                    // no probe required
                    mProbeStep = STEP.INITIAL;
                    return;
                }

                if (mProbeStep == STEP.INITIAL) {
                    if (mVideoStream == null) {
                        // wait for player buffer ready
                        return;
                    }
                    StreamBuffer stream = findHigher(mVideoStream);
                    // A probe is started only when the next higher rendition is stopped. The third
                    // PlayRequest argument carries the probe length, so that rendition is played
                    // for mProbeDuration alongside the current one.
                    if (stream.getState() == StreamBuffer.STATE.STOP) {
                        Log.d(TAG, "Want probe from " + mVideoStream.getStream() + " to " + stream.getStream() + " for " + mProbeDuration);
                        mState = STATE.PROBE;
                        mProbeStep = STEP.IN_PROGRESS;

                        PlayRequest request = new PlayRequest(stream.getStreamId(), 0, mProbeDuration);
                        ConnectionManager.INSTANCE.playStream(connectionId, request);
                    }
                } else {
                    if (mVideoStream == null || mNextVideoStream == null) {
                        return;
                    }
                    // Despite the names, probeMetrics belong to the currently playing stream and
                    // nextMetrics to the probed one.
                    Metrics probeMetrics = mVideoStream.metrics();
                    Metrics nextMetrics = mNextVideoStream.metrics();

                    if (nextMetrics.isProbeDone() && probeMetrics.isProbeDone()) {
                        probeMetrics.onGetProbeResults();
                        nextMetrics.onGetProbeResults();

                        // bytes/128 equals kilobits (bytes*8/1024). Bandwidth divides by the
                        // measured wall time, while rate divides by the probe length. For example,
                        // 256000 bytes gives 2000 for 1000 ms real time and 1000 for a 2000 ms
                        // probe.
                        double probeBandwidth = probeMetrics.bytesProbe / 128.0 / (probeMetrics.getProbeRealTimeMs() / 1000.);
                        double probeRate = probeMetrics.bytesProbe / 128.0 / (probeMetrics.probeDurationMs / 1000.0);
                        double probeBandwidth2 = nextMetrics.bytesProbe / 128.0 / (nextMetrics.getProbeRealTimeMs() / 1000.);
                        double probeRate2 = nextMetrics.bytesProbe / 128.0 / (nextMetrics.probeDurationMs / 1000.0);
                        Log.d(TAG, mVideoStream.getStream() + " Bandwidth_probe: " + (int) probeBandwidth);
                        Log.d(TAG, mVideoStream.getStream() + " Rate_probe: " + (int) probeRate);
                        Log.d(TAG, mNextVideoStream.getStream() + " Bandwidth2_probe: " + (int) probeBandwidth2);
                        Log.d(TAG, mNextVideoStream.getStream() + " Rate2_probe: " + (int) probeRate2);

                        double bandwidth = probeBandwidth + probeBandwidth2;
                        Log.d(TAG, "bw: " + (int) bandwidth + " Rate: " + (int) probeRate);
                        // If both streams together arrived slower than the current stream's own
                        // media rate, the link cannot carry more, and finalizeProbe settles on the
                        // rendition below the probe.
                        if (bandwidth < probeRate) {
                            finalizeProbe(connectionId);
                            return;
                        }
                        // Still below the limit: the probe length is doubled and the probe stream
                        // cancelled; onBufferRelease then re-requests it with the new length
                        // because the step is DO_NEXT while mState stays PROBE.
                        if (mProbeDuration < MAX_PROBE_DURATION) {
                            mProbeStep = STEP.DO_NEXT;

                            mProbeDuration *= 2;
                            mNextVideoStream.cancel();
                        } else {
                            // probe the next higher quality
                            StreamBuffer nextBuffer = findHigher(mNextVideoStream);
                            // With no higher rendition, or one taller than resolutionLimit, the
                            // probe ends. WILL_SWITCH with DONE makes onBufferRelease request the
                            // cancelled probe stream as the new playing stream.
                            if (nextBuffer == null || (config.resolutionLimit != null && config.resolutionLimit.height < nextBuffer.getSize().height)) {
                                // No stream for probe
                                mProbeDuration = START_PROBE_DURATION;
                                mState = STATE.WILL_SWITCH;
                                mProbeStep = STEP.DONE;

                                mNextVideoStream.cancel();
                                return;
                            }
                            // Otherwise the probe moves up one rendition and restarts at the
                            // shortest length with a fresh request.
                            mProbeDuration = START_PROBE_DURATION;
                            mProbeStep = STEP.DO_NEXT;

                            mNextVideoStream.cancel();
                            mNextVideoStream = nextBuffer;
                            PlayRequest request = new PlayRequest(mNextVideoStream.getStreamId(), 0, mProbeDuration);
                            ConnectionManager.INSTANCE.playStream(connectionId, request);
                        }
                    }
                }
            }
        }, INITIAL_DELAY, QUERY_PERIOD);
    }

    /**
     * Picks the rendition just below the probe stream. When that differs from the current one, a
     * higher level proved sustainable, so the switch is posted for 4 s later and probing resumes
     * after 100 s. When it is the current stream, the probe is suspended and retried after 25 s.
     */
    private void finalizeProbe(int connectionId) {
        Log.d(TAG, "finalizeProbe");
        StreamBuffer stream = findLower(mNextVideoStream);
        // After a first-round probe of findHigher(mVideoStream), lower() returns mVideoStream
        // itself, so this branch fires only once the probe has climbed at least one extra
        // rendition.
        if (stream != null && !mVideoStream.equals(stream)) {
            mProbeDuration = START_PROBE_DURATION;
            mProbeStep = STEP.DONE;
            mNextVideoStream.cancel();
            mNextVideoStream = null;

            resumeProbe(100000);
            mHandler.postDelayed(() -> {
                playStreamInternal(connectionId, stream.getStreamId());
            }, 4000);
        } else {
            suspendProbe();
            resumeProbe(25000);
        }
    }

    @Override
    public void onLowBuffer(StreamBuffer stream, long duration) {
    }

    /**
     * A critical buffer level while a probe stream exists ends the probe early through
     * finalizeProbe, before it can starve the current playback.
     */
    @Override
    public void onCriticalBuffer(StreamBuffer stream, long duration) {
        // cancel probe stream
        if (mNextVideoStream != null) {
            Log.d(TAG, String.format("Buffer level %d ms", duration));
            finalizeProbe(stream.getConnectionId());
        }
    }

    /**
     * Ignored while no Player exists. Video buffers are routed by mState: INITIAL and WILL_SWITCH
     * make the buffer the active stream, PROBE starts metrics on both streams, and other states
     * leave the buffer unused. Audio buffers are always handed to the Player.
     */
    @Override
    public void onBufferReady(@NonNull StreamBuffer stream) {
        if (mPlayer == null) {
            Log.v(TAG, "Ignore buffer ready");
            return;
        }
        StreamType type = ConnectionManager.INSTANCE.getStreamType(stream.getConnectionId(), stream.getStreamId());
        switch (type) {
            case VIDEO:
                switch (mState) {
                    case INITIAL:
                    case WILL_SWITCH:
                        mVideoStream = stream;
                        mState = STATE.PLAY_ONE;
                        mPlayer.playVideo(stream);

                        Log.d(TAG, "play" + mVideoStream.getStream() + "; state=" + mState);
                        break;
                    case PROBE:
                        // Streams are compared by getStream(), so the current stream's own ready
                        // event during PROBE is skipped.
                        if (!stream.getStream().equals(mVideoStream.getStream())) {
                            // handle probe
                            mNextVideoStream = stream;
                            // canStartProbe guards each stream so that repeated ready events do
                            // not restart a probe already running on it.
                            if (mNextVideoStream.metrics().canStartProbe()) {
                                mNextVideoStream.metrics().startProbe(mProbeDuration);
                            }
                            if (mVideoStream.metrics().canStartProbe()) {
                                mVideoStream.metrics().startProbe(mProbeDuration);
                            }
                        }
                        break;
                    case WILL_GO_DOWN:
                        mVideoStream = stream;
                        mState = STATE.PLAY_ONE;
                        mPlayer.playLowestVideo(stream);
                        break;
                }
                break;
            case AUDIO:
                mAudioStream = stream;
                mPlayer.playAudio(stream);
                break;
        }
    }

    @Override
    public void onStarvation(StreamBuffer stream) {
    }

    /**
     * Handles two cases. In STARVATION it waits until every active stream has stopped and then
     * rebuilds the Player; otherwise it reacts to the release of the probe stream according to the
     * probe step.
     */
    @Override
    public void onBufferRelease(StreamBuffer stream) {
        Log.d(TAG, "onBufferRelease: connection_id=" + stream.getConnectionId() + "; stream=" + stream.getStream());
        if (mState == STATE.STARVATION) {
            boolean done = false;
            if (mVideoStream != null && mAudioStream != null) {
                done = mVideoStream.getState() == StreamBuffer.STATE.STOP && mAudioStream.getState() == StreamBuffer.STATE.STOP;
            } else if (mVideoStream != null) {
                done = mVideoStream.getState() == StreamBuffer.STATE.STOP;
            } else if (mAudioStream != null) {
                done = mAudioStream.getState() == StreamBuffer.STATE.STOP;
            }
            if (!done) {
                return;
            }
            // This branch requires that the Player was already dropped before starvation recovery;
            // a live Player here throws.
            if (mPlayer != null) {
                throw new RuntimeException();
            }
            StreamConfig config = mConnections.get(stream.getConnectionId());
            if (config == null) {
                return;
            }
            mPlayer = createPlayer(stream.getConnectionId(), mSurface, config);
            mState = STATE.INITIAL;

            // Recovery restarts video from the lowest rendition. If that rendition is still
            // running, it is cancelled and this method returns, to run again when its own release
            // arrives.
            if (mVideoStream != null) {
                mVideoStream = findLowest(stream.getConnectionId());
                if (mVideoStream.getState() != StreamBuffer.STATE.STOP) {
                    mVideoStream.cancel();
                    // wait mVideoStream.onBufferRelease
                    return;
                }
            }
            // Restart offset is threshold plus buffering, e.g. 500 + 1000 = 1500 ms.
            final int offsetMs = config.thresholdMs + config.bufferingMs;
            if (mAudioStream != null) {
                PlayRequest request = new PlayRequest(mAudioStream.getStreamId(), offsetMs, 0);
                ConnectionManager.INSTANCE.playStream(stream.getConnectionId(), request);
            }
            if (mVideoStream != null) {
                PlayRequest request = new PlayRequest(mVideoStream.getStreamId(), offsetMs, 0);
                ConnectionManager.INSTANCE.playStream(stream.getConnectionId(), request);
            }
        } else {
            // Only the probe stream's release matters here. After a finished probe it is played as
            // the new main stream with no duration; during a DO_NEXT round it is re-requested for
            // the doubled mProbeDuration.
            if (stream == mNextVideoStream) {
                if (mState == STATE.WILL_SWITCH && mProbeStep == STEP.DONE) {
                    mNextVideoStream = null;
                    PlayRequest request = new PlayRequest(stream.getStreamId(), 0, 0);
                    ConnectionManager.INSTANCE.playStream(stream.getConnectionId(), request);
                } else if (mState == STATE.PROBE && mProbeStep == STEP.DO_NEXT) {
                    PlayRequest request = new PlayRequest(stream.getStreamId(), 0, mProbeDuration);
                    ConnectionManager.INSTANCE.playStream(stream.getConnectionId(), request);
                }
            }
        }
    }

    private void cancelActiveBuffer() {
        if (mVideoStream != null) {
            Log.d(TAG, "Cancelled " + mVideoStream.getStream());
            mVideoStream.cancel();
            mVideoStream = null;
        }
    }

    /**
     * Does nothing when no probe stream exists, leaving mProbeStep unchanged; otherwise the step
     * becomes SUSPENDED until resumeProbe resets it.
     */
    private void suspendProbe() {
        if (mNextVideoStream != null) {
            Log.d(TAG, "Probe cancelled " + mNextVideoStream.getStream());
            mNextVideoStream.cancel();
            mNextVideoStream = null;
            mProbeStep = STEP.SUSPENDED;
            mProbeDuration = START_PROBE_DURATION;
        }
    }

    /**
     * Runs on the handler thread; release() removes pending callbacks, so a resume queued before
     * release never fires.
     */
    private void resumeProbe(int delayMs) {
        mHandler.postDelayed(() -> {
            mProbeStep = STEP.INITIAL;
        }, delayMs);
    }

    /**
     * Returns null for an unknown connection, but iterator().next() throws NoSuchElementException
     * if the set is empty.
     */
    @Nullable
    private StreamBuffer findLowest(int connectionId) {
        NavigableSet<StreamBuffer> buffers = mVideos.get(connectionId);
        if (buffers == null) {
            return null;
        }
        Iterator<StreamBuffer> iterator = buffers.iterator();
        return iterator.next();
    }

    /**
     * lower/higher return the neighbouring rendition in comparator order, or null at either end.
     */
    @Nullable
    private StreamBuffer findLower(@NonNull StreamBuffer buffer) {
        NavigableSet<StreamBuffer> buffers = mVideos.get(buffer.getConnectionId());
        if (buffers == null) {
            return null;
        }
        return buffers.lower(buffer);
    }

    /**
     * Unlike findLowest, an empty set yields null here rather than an exception.
     */
    @Nullable
    private StreamBuffer findHigest(int connectionId) {
        NavigableSet<StreamBuffer> buffers = mVideos.get(connectionId);
        if (buffers == null) {
            return null;
        }
        Iterator<StreamBuffer> iterator = buffers.descendingIterator();
        return (iterator.hasNext()) ? iterator.next() : null;
    }

    @Nullable
    private StreamBuffer findHigher(@NonNull StreamBuffer buffer) {
        NavigableSet<StreamBuffer> buffers = mVideos.get(buffer.getConnectionId());
        if (buffers == null) {
            return null;
        }
        return buffers.higher(buffer);
    }

    /**
     * Only VIDEO_ONLY playback can be banned. It is allowed only on devices whose manufacturer is
     * "samsung" (any case) with SDK above M, so a Samsung on SDK 23 still counts as banned.
     */
    private boolean isMediaSyncBanned(@NonNull Mode mode) {
        if (mode == Mode.VIDEO_ONLY) {
            return !Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
        }
        return false;
    }

    /**
     * PlayerV23 is used only on SDK M or newer, for non-ICECAST schemes, without
     * disableMediaSyncApi and when isMediaSyncBanned allows it; every other case gets PlayerV16.
     * All settings, including the stored volume, are applied before returning.
     */
    @NonNull
    private Player createPlayer(int connectionId, @Nullable Surface surface, @NonNull StreamConfig config) {
        Player player;
        SCHEME scheme = findScheme(config.uri);
        Log.d(TAG, "scheme=" + scheme);
        Log.d(TAG, "audio/video mode=" + config.mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && scheme != SCHEME.ICECAST && !config.disableMediaSyncApi) {

            if (isMediaSyncBanned(config.mode)) {
                player = createPlayerV16(config);
            } else {
                player = createPlayerV23(config);
            }
        } else {
            player = createPlayerV16(config);
        }
        player.setListener(mListener);
        player.setBuffering(config.bufferingMs);
        player.setThreshold(config.thresholdMs);
        player.setSurface(surface);
        player.setMode(config.mode);
        player.setVolume(mGain);
        player.setSteadyMode(config.steady);
        // The last rendition in comparator order caps the video size; this is skipped when the set
        // is empty or missing.
        StreamBuffer buffer = findHigest(connectionId);
        if (buffer != null) {
            player.setMaxVideoSize(buffer.getSize());
        }
        return player;
    }

    @NonNull
    private PlayerV16 createPlayerV16(@NonNull StreamConfig config) {
        return new PlayerV16(mHandler);
    }

    @NonNull
    private PlayerV23 createPlayerV23(@NonNull StreamConfig config) {
        return new PlayerV23(mHandler);
    }

    /**
     * The gain is also stored so that a Player created later starts at the same volume.
     */
    public void setVolume(float gain) {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        if (mPlayer != null) {
            mPlayer.setVolume(gain);
        }
        mGain = gain;
    }

    /**
     * Prefers the live Player's value and falls back to the stored gain when no Player exists.
     */
    public float getVolume() {
        if (mHandler == null) {
            throw new IllegalStateException("After release(), player is no longer available");
        }
        if (mPlayer != null) {
            return mPlayer.getVolume();
        }
        return mGain;
    }

    static SCHEME findScheme(@NonNull String uri) {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if (scheme == null) {
            return SCHEME.UNKNOWN;
        }
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return SCHEME.ICECAST;
        }
        if (scheme.equalsIgnoreCase("sldp") || scheme.equalsIgnoreCase("sldps") ||
                scheme.equalsIgnoreCase("ws") || scheme.equalsIgnoreCase("wss")) {
            return SCHEME.SLDP;
        }
        if (scheme.equalsIgnoreCase("rtmp") || scheme.equalsIgnoreCase("rtmps")) {
            return SCHEME.RTMP;
        }
        if (scheme.equalsIgnoreCase("srt")) {
            return SCHEME.SRT;
        }
        return SCHEME.UNKNOWN;
    }

    /**
     * Switching states read by onBufferReady and onBufferRelease. PLAY_ONE marks a single active
     * video stream, and PROBE marks a trial play of a higher rendition.
     */
    private enum STATE {INITIAL, PLAY_ONE, WILL_SWITCH, WILL_GO_DOWN, STARVATION, PROBE}
}
