/*
 * Plain stand-in for the ijkplayer library (tv.danmaku.ijk.media.player; no registry serves it, and
 * its decoder is native code). Written from the callers in this tree (net.ku.sm, net.ku.ku.util.
 * VideoPlayer, com.ob.cslive): it decodes nothing; it opens the data source, reports prepared or
 * an error, and keeps the playing state, so the code around it runs.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** How long prepareAsync waits for the first bytes of the source, in ms. */
    private static final int OPEN_TIMEOUT = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String path;
    private IMediaDataSource dataSource;
    private Surface surface;
    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private long startedAt;
    private long playedBefore;
    private float volume = 1f;

    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** The native libraries: nothing to load in this stand-in. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Options are only stored under a "category:name" key and never read again, unlike ijkplayer,
     * which hands them to its native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surface = holder == null ? null : holder.getSurface();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
        this.dataSource = null;
    }

    @Override
    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getDataSource() {
        return path;
    }

    /** Opens the source on a worker thread: its first bytes make it prepared, a failure an error. */
    @Override
    public void prepareAsync() {
        final String path = this.path;
        final IMediaDataSource source = this.dataSource;
        Thread opener = new Thread(() -> {
            boolean ok;
            try {
                ok = source != null ? readsFrom(source) : readsFrom(path);
            } catch (Exception e) {
                ok = false;
            }
            final boolean success = ok;
            mainHandler.post(() -> {
                if (released) {
                    return;
                }
                if (success) {
                    prepared = true;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(this);
                    }
                } else if (onErrorListener != null) {
                    onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            });
        }, "IjkMediaPlayer-open");
        opener.setDaemon(true);
        opener.start();
    }

    private static boolean readsFrom(IMediaDataSource source) throws IOException {
        byte[] buffer = new byte[1024];
        long until = SystemClock.uptimeMillis() + OPEN_TIMEOUT;
        while (SystemClock.uptimeMillis() < until) {
            int read = source.readAt(0, buffer, 0, buffer.length);
            if (read > 0) {
                return true;
            }
            if (read < 0) {
                return false;
            }
            SystemClock.sleep(50);
        }
        return false;
    }

    private static boolean readsFrom(String path) throws IOException {
        // Only http and https paths can prepare here; any other path, a local file included, ends
        // in the error callback, while ijkplayer opens local files too.
        if (path == null || !(path.startsWith("http://") || path.startsWith("https://"))) {
            return false;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(OPEN_TIMEOUT);
        connection.setReadTimeout(OPEN_TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            return connection.getResponseCode() / 100 == 2 && in.read() >= 0;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        // Rendering-start and 100% buffering are reported at once, with no frame decoded, where
        // ijkplayer reports them as decoding proceeds.
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void pause() {
        if (playing) {
            playedBefore = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        // The seek completes at once on the calling thread, with no check that the player is
        // prepared.
        playedBefore = msec;
        startedAt = SystemClock.elapsedRealtime();
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public long getCurrentPosition() {
        // The position is wall-clock time since start or seek, plus playedBefore, not a decoded
        // position: 5000 ms played, then 2000 ms since start, gives 7000.
        return playing ? playedBefore + SystemClock.elapsedRealtime() - startedAt : playedBefore;
    }

    /** A live stream: no duration. */
    @Override
    public long getDuration() {
        return 0;
    }

    // Nothing is decoded, so no frame size is known.
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void release() {
        released = true;
        reset();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        playing = false;
        prepared = false;
        playedBefore = 0;
        path = null;
        dataSource = null;
        surface = null;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        volume = Math.max(leftVolume, rightVolume);
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
