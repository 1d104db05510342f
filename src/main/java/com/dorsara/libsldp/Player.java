/*
 * Base for the players: holds the audio and video renderer threads, the stream buffers they read,
 * buffering settings, volume and the listener that receives playback state. Subclasses implement
 * the play and starvation methods. initAndRunAudioRenderer wires mAudioStream into mAudioRenderer
 * and starts it, while the release helpers stop renderer threads and release(Runnable) runs
 * teardown on the player's handler thread.
 */
package com.dorsara.libsldp;

import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

abstract class Player implements RendererListener {
    private static final String TAG = "Player";

    // renderer
    AudioRendererBase mAudioRenderer;
    VideoRendererBase mVideoRenderer;
    AudioTrack mAudioTrack;

    StreamBuffer mAudioStream;
    StreamBuffer mVideoStream;

    SldpPlayer.Mode mMode = SldpPlayer.Mode.AUDIO_VIDEO;
    private Handler mHandler;
    RENDER_STATE mAudioRenderState = RENDER_STATE.FAILED;
    RENDER_STATE mVideoRenderState = RENDER_STATE.FAILED;
    private SldpPlayer.PlayerListener mListener;

    SldpPlayer.PlaybackState mState = SldpPlayer.PlaybackState.BUFFERING;

    // { BUFFERING_PARAMETERS
    int mBufferingMs = 1000;
    int mThresholdMs = 1000;
    // }

    int mMaxWidth = 3840;
    int mMaxHeight = 2160;

    /**
     * -1 until the first updateRenderRealTime call records the start of rendering.
     */
    long mRenderStartRealTimeNs = -1;
    /**
     * Passed to the audio renderer as its start PTS; -1 initially.
     */
    long mRenderStartPtsMs = -1;
    long mRenderRealTimeNs;

    static final float GAIN_MAX = 1.0f;

    float mGain = GAIN_MAX;

    Surface mSurface;

    private boolean mSteadyMode = false;

    /**
     * Callbacks go through this handler, so a null one is rejected at construction.
     */
    Player(Handler handler) {
        if (handler == null)
            throw new IllegalArgumentException();

        mHandler = handler;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Drops all pending messages, posts the runnable and blocks until it has run. Called on the
     * handler's own thread it would block forever, since the task can only run after this returns.
     * Interruption or a failure in the runnable ends the wait silently.
     */
    void release(Runnable runnable) {
        Log.v(TAG, "release");
        getHandler().removeCallbacksAndMessages(null);
        Log.v(TAG, "post release Runnable");
        FutureTask<Void> futureTask = new FutureTask<>(runnable, null);
        getHandler().post(futureTask);

        // Waiting for runnable to complete
        try {
            futureTask.get();
            Log.v(TAG, "release Runnable completed");
        } catch (InterruptedException | ExecutionException ie) { }
    }

    abstract void release();

    /**
     * Renderers are threads: interrupt, then join so the thread has ended before the reference is
     * cleared; an interrupted wait restores the interrupt flag and the field is still cleared.
     */
    void releaseVideoRenderer() {
        if (mVideoRenderer != null) {
            Log.v(TAG, "stop videoRenderer");
            try {
                mVideoRenderer.interrupt();
                mVideoRenderer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            finally {
                mVideoRenderer = null;
            }
            Log.v(TAG, "videoRenderer stopped");
        }
    }

    void releaseAudioRenderer() {
        if (mAudioRenderer != null) {
            Log.v(TAG, "stop audioRenderer");
            try {
                mAudioRenderer.interrupt();
                mAudioRenderer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            finally {
                mAudioRenderer = null;
            }
            Log.v(TAG, "audioRenderer stopped");
        }
    }

    void setListener(SldpPlayer.PlayerListener listener) {
        mListener = listener;
    }

    void notifyOnStateChange(SldpPlayer.PlaybackState state, SldpPlayer.Status status) {
        notifyOnStateChange(state, status, "");
    }

    /**
     * The listener is called on its own handler, not the caller's thread; without a listener or
     * handler nothing is delivered.
     */
    void notifyOnStateChange(SldpPlayer.PlaybackState state,
                             SldpPlayer.Status status,
                             String message) {
        Log.d(TAG, String.format("onPlaybackStateChanged: state=%s status=%s", state, status));
        if (mListener == null)
            return;
        Handler handler = mListener.getHandler();
        if (handler == null)
            return;

        handler.post(() -> mListener.onPlaybackStateChanged(state, status, message));
        mState = state;
    }

    /**
     * The first call fixes the start time; every call refreshes the latest render time.
     */
    void updateRenderRealTime() {
        if (mRenderStartRealTimeNs == -1)
            mRenderStartRealTimeNs = System.nanoTime();

        mRenderRealTimeNs = System.nanoTime();
    }

    void setMode(SldpPlayer.Mode mode) {
        mMode = mode;
    }

    void setBuffering(int ms) {
        mBufferingMs = ms;
    }

    void setThreshold(int ms) {
        // Adds a 100 ms margin: setThreshold(1000) stores 1100.
        mThresholdMs = ms + 100;
    }

    void setMaxVideoSize(SldpPlayer.Size size) {
        mMaxWidth = size.width;
        mMaxHeight = size.height;
    }

    void setVolume(float gain) {
        if (mAudioTrack != null) {
            // Before Lollipop only setStereoVolume exists, so the gain goes to both channels; the
            // gain is kept only if the track reports SUCCESS, and stored unchecked when no track
            // exists.
            int status = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                    mAudioTrack.setStereoVolume(gain, gain) :
                    mAudioTrack.setVolume(gain);

            if (status == AudioTrack.SUCCESS)
                mGain = gain;
        } else
            mGain = gain;

    }

    float getVolume() {
        return mGain;
    }

    /**
     * Requires mAudioRenderer to be set. Missing codec data fails playback with CODEC_ERROR before
     * the renderer is touched; the renderer is fully configured before prepare and start, and any
     * exception from them reports FAILED with its message.
     */
    void initAndRunAudioRenderer() {
        if (mAudioStream.getCodecData() == null) {
            notifyOnStateChange(SldpPlayer.PlaybackState.FAILED,
                    SldpPlayer.Status.CODEC_ERROR, Messages.err_parse_audio_header);
            return;
        }

        mAudioRenderer.setListener(this);

        mAudioRenderer.setStreamBuffer(mAudioStream);
        mAudioRenderer.setCodecData(mAudioStream.getCodecData());
        mAudioRenderer.setStartPts(mRenderStartPtsMs);
        mAudioRenderer.setBuffering(mBufferingMs);

        try {
            mAudioRenderer.prepare();
            mAudioRenderer.start();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            notifyOnStateChange(SldpPlayer.PlaybackState.FAILED,
                                SldpPlayer.Status.CODEC_ERROR,
                                e.getMessage());
        }
    }

    abstract void playAudio(StreamBuffer sb);
    abstract void playVideo(StreamBuffer sb);
    abstract void playLowestVideo(StreamBuffer sb);
    abstract void startAudioRenderer();
    abstract void verifyStarvation();

    boolean isAdaptive() {
        // False when there is no video renderer.
        return mVideoRenderer != null && mVideoRenderer.isAdaptive();
    }

    boolean isSteadyMode() {
        return mSteadyMode;
    }

    void setSteadyMode(boolean value) {
        mSteadyMode = value;
    }
}
