/*
 * A FrameLayout that hosts a SurfaceView and drives ijkplayer instances that draw onto it. The
 * first path given only adds the surface; loading waits for surfaceChanged, which either builds
 * one player for mPath or, in speed-test mode before any player is chosen, prepares one player per
 * prefix in rtmpList at once. Calling toStart with one of those players makes it current, releases
 * the rest and records its index in position, after which every reload uses a single player.
 * mPath, start, position and mediaPlayerList are shared between these steps.
 */
package net.ku.ku.util.VideoPlayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.value.Constant;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerIJK extends FrameLayout {

    /**
     * Created once, on the first path set; every player draws to its holder.
     */
    private SurfaceView surfaceView;
    private Context mContext;
    /**
     * Current player; after a speed test it is the one passed to toStart.
     */
    private IMediaPlayer mMediaPlayer = null;
    private VideoPlayerListener listener;
    /**
     * Empty means the surface has not been created yet. Holds a relative path before a speed test
     * and a full source after toStart.
     */
    private String mPath = "";
    /**
     * Index in rtmpList of the player chosen by toStart; -1 until then, and release does not reset
     * it.
     */
    private int position = -1;
    /**
     * Only counts and logs speed-test loads; reset by release.
     */
    private int count = 0;

    /**
     * Players preparing during a speed test; emptied once one is chosen or on release.
     */
    private List<IMediaPlayer> mediaPlayerList = new ArrayList<>();
    private List<String> rtmpList = new ArrayList<>();

    /**
     * When set, a surface change before any player is chosen starts the speed test instead of a
     * single load.
     */
    private boolean speedTestFlag = false;
    private boolean openMediacodec = false;

    // 是否准备好开始画面的标志
    private boolean start = false;

    public VideoPlayerIJK(Context context) {
        super(context);
        initVideoView(context);
    }

    public VideoPlayerIJK(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public VideoPlayerIJK(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        mContext = context;
        setFocusable(true);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not affect playback.
     */
    public void setRtmpList(List<String> rtmpList) {
        this.rtmpList.clear();
        this.rtmpList.addAll(rtmpList);
    }

    /**
     * The first call only stores the path and adds the surface, so loading waits for
     * surfaceChanged. Later calls rerun the speed test with url as the relative path.
     */
    public void setVideoPath(String url) {
        if (TextUtils.equals("", mPath)) {
            mPath = url;
            createSurfaceView();
        } else {
            mPath = url;
            loadNeedSpeedTest();
        }
    }

    /**
     * position must be a valid rtmpList index. For example, prefix "p0" and path "/s" give mPath
     * "p0/s"; later calls load that source directly with no speed test.
     */
    public void setVideoPath(int position, String path) {
        if (TextUtils.equals("", mPath)) {
            mPath = rtmpList.get(position) + path;
            createSurfaceView();
        } else {
            mPath = rtmpList.get(position) + path;
            load();
        }
    }

    /**
     * Uses url as is, with no prefix and no speed test.
     */
    public void setLocationPath(String url) {
        if (TextUtils.equals("", mPath)) {
            mPath = url;
            createSurfaceView();
        } else {
            mPath = url;
            load();
        }
    }

    /**
     * Loading is left to the callback because players need the surface holder for setDisplay.
     */
    private void createSurfaceView() {
        surfaceView = new SurfaceView(mContext);
        surfaceView.getHolder().addCallback(new LmnSurfaceCallback());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        surfaceView.setLayoutParams(params);
        this.addView(surfaceView);
    }

    private void loadNeedSpeedTest() {
        count++;
        Constant.LOGGER.info(count + " : " + mPath);
        // While a chosen player is playing, only mPath and the log change; the running stream is
        // kept.
        if (start) return;
        // Players from an earlier speed test are released before new ones start.
        for (IMediaPlayer iMediaPlayer : mediaPlayerList) {
            iMediaPlayer.release();
        }
        mediaPlayerList.clear();
        // One player per prefix, all preparing at once on the same holder; with prefixes "p0" and
        // "p1" and path "/s" it prepares "p0/s" and "p1/s".
        for (String url : rtmpList) {
            createPlayerList(url);
        }
    }

    /**
     * Replaces mMediaPlayer with a new player for mPath. An IOException from setDataSource is only
     * printed, and preparation still runs.
     */
    private void load() {
        createPlayer();
        try {
            mMediaPlayer.setDataSource(mPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setDisplay(surfaceView.getHolder());
        // Preparation finishes asynchronously and nothing here starts playback, so start must be
        // called afterwards.
        mMediaPlayer.prepareAsync();
    }

    /**
     * Builds a speed-test player like createPlayer, but also sets analyzeduration and keeps it out
     * of mMediaPlayer. Listeners are attached only if set before this call.
     */
    private void createPlayerList(String url) {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        ijkMediaPlayer.setOption(4, "mediacodec", openMediacodec ? 1 : 0);
        ijkMediaPlayer.setOption(1, "analyzeduration", 1L);
        ijkMediaPlayer.setOption(1, "probesize", 512L);
        ijkMediaPlayer.setOption(1, "flush_packets", 1L);
        ijkMediaPlayer.setOption(4, "packet-buffering", 0L);
        ijkMediaPlayer.setOption(4, "framedrop", 5L);
        if (null != listener) {
            ijkMediaPlayer.setOnPreparedListener(listener);
            ijkMediaPlayer.setOnInfoListener(listener);
            ijkMediaPlayer.setOnSeekCompleteListener(listener);
            ijkMediaPlayer.setOnBufferingUpdateListener(listener);
            ijkMediaPlayer.setOnErrorListener(listener);
        }
        try {
            ijkMediaPlayer.setDataSource(url + mPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ijkMediaPlayer.setDisplay(surfaceView.getHolder());
        ijkMediaPlayer.prepareAsync();
        mediaPlayerList.add(ijkMediaPlayer);
    }

    /**
     * Stops, detaches and releases the previous current player before building the new one, so it
     * no longer draws to the surface.
     */
    private void createPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
        }
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        ijkMediaPlayer.setOption(4, "mediacodec", openMediacodec ? 1 : 0);
        ijkMediaPlayer.setOption(1, "probesize", 512L);
        ijkMediaPlayer.setOption(1, "flush_packets", 1L);
        ijkMediaPlayer.setOption(4, "packet-buffering", 0L);
        ijkMediaPlayer.setOption(4, "framedrop", 5L);
        mMediaPlayer = ijkMediaPlayer;
        if (null != listener) {
            mMediaPlayer.setOnPreparedListener(listener);
            mMediaPlayer.setOnInfoListener(listener);
            mMediaPlayer.setOnSeekCompleteListener(listener);
            mMediaPlayer.setOnBufferingUpdateListener(listener);
            mMediaPlayer.setOnErrorListener(listener);
        }
    }

    private class LmnSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Constant.LOGGER.info("surfaceChanged");
            // Speed test only while the flag is set and nothing has been chosen; afterwards each
            // surface change reloads mPath with one player.
            if (speedTestFlag && position == -1) {
                loadNeedSpeedTest();
            } else {
                load();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Constant.LOGGER.info("surfaceDestroyed");
            // Clearing start lets a later path change run a new speed test.
            start = false;
        }
    }

    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            Constant.LOGGER.info("vol : {}", volume);
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Hides the surface as well as pausing; reStart reverses both, and only when the player is not
     * already playing.
     */
    public void stopped() {
        if (mMediaPlayer != null) {
            surfaceView.setVisibility(View.GONE);
            mMediaPlayer.pause();
        }
    }

    public void reStart() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            surfaceView.setVisibility(View.VISIBLE);
            mMediaPlayer.start();
        }
    }

    /**
     * Only the prepared listener reaches an existing player; the other callbacks go only to
     * players created after this call.
     */
    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        if (mMediaPlayer != null)
            mMediaPlayer.setOnPreparedListener(listener);
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * Makes the given speed-test player current and starts it. mPath becomes its full data source,
     * so later loads reuse it without a prefix.
     */
    public void toStart(IMediaPlayer iMediaPlayer) {
        Constant.LOGGER.info(iMediaPlayer.getDataSource() + ": start");
        start = true;
        mPath = iMediaPlayer.getDataSource();
        mMediaPlayer = iMediaPlayer;
        mMediaPlayer.start();
        // The other players are released; the chosen one's index goes into position, which also
        // stops later surface changes from running a speed test.
        for (int i = 0; i < mediaPlayerList.size(); i++) {
            if (iMediaPlayer != mediaPlayerList.get(i)) {
                Constant.LOGGER.info(mediaPlayerList.get(i).getDataSource() + ": release");
                mediaPlayerList.get(i).release();
            } else {
                position = i;
            }
        }
        mediaPlayerList.clear();
        Constant.LOGGER.info(iMediaPlayer.getDataSource() + ", inPlaying: " + mMediaPlayer.isPlaying());
    }

    /**
     * Frees every player but keeps mPath, position and the surface view, so the next path set
     * reloads on the same surface.
     */
    public void release() {
        start = false;
        count = 0;
        if (mediaPlayerList.size() > 0) {
            for (IMediaPlayer iMediaPlayer : mediaPlayerList) {
                iMediaPlayer.release();
            }
        }
        mediaPlayerList.clear();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    public long getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        // With no player, 0 is returned, as in getCurrentPosition.
        return 0;
    }

    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(long msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Read only in surfaceChanged, so it must be set before the surface appears to affect the
     * first load.
     */
    public void setSpeedTestFlag(boolean speedTestFlag) {
        this.speedTestFlag = speedTestFlag;
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(looping);
    }

    /**
     * Applies only to players created after this call.
     */
    public void setMediacodec(boolean flag){
        this.openMediacodec = flag;
    }
}
