/*
 * Plays SLDP audio and video streams by decoding video frames into a queue and releasing them to
 * the surface from a TimeAnimator tick. In audio-and-video mode the audio renderer's clock paces
 * each tick, and in video-only mode the animator's elapsed time does. playVideo and playAudio post
 * renderer setup to the handler. Renderer state callbacks then post start checks, which poll until
 * enough data is cached before starting the animator or audio track and reporting PLAYING.
 * Starvation is checked on every tick, or every 100 ms by a watch runnable in audio-only mode, by
 * comparing media progress against real elapsed time.
 */
package com.dorsara.libsldp;

import android.animation.TimeAnimator;
import android.os.Handler;
import android.util.Log;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

class PlayerV16 extends Player {

  private static final String TAG = "PlayerV16";

  PlayerV16(Handler handler) {
    super(handler);
  }

  /**
   * Last audio clock reading, compared against real elapsed time by verifyStarvation.
   */
  private long mAudioRenderPositionMs;

  /**
   * Decoded frames handed over by VideoRenderer through setVideoOut and drained in order by
   * pushVideoFrame; a concurrent queue so adds and removals can interleave.
   */
  private final Queue<RenderItem> mAvailableVideoBuffers = new ConcurrentLinkedQueue<>();

  private TimeAnimator mTimeAnimator = new TimeAnimator();

  @Override
  void release() {
    // The animator is ended first so that no further tick pushes frames into renderers that are
    // being released.
    release(() -> {
      if (mTimeAnimator != null) {
        mTimeAnimator.end();
        mTimeAnimator = null;
      }

      releaseVideoRenderer();
      releaseAudioRenderer();

      if (mAudioTrack != null) {
        mAudioTrack.release();
        mAudioTrack = null;
      }
    });
  }

  // Video

  @Override
  void playVideo(final StreamBuffer stream) {
    if (mMode == SldpPlayer.Mode.AUDIO_ONLY) {
      Log.e(TAG, String.format("Ignore %s %s %s", stream.getStream(), stream.getType(), mMode));
      stream.cancel();
      return;
    }
    Log.d(TAG, String.format("Play %s %s %s", stream.getStream(), stream.getType(), mMode));

    // A second video stream replaces the current one only on an adaptive renderer; otherwise it is
    // cancelled.
    if (mVideoStream != null) {
      if (mVideoRenderer != null && mVideoRenderer.isAdaptive()) {
        getHandler().post(() -> {
          // Checked again inside the post because release may have run before it executes.
          if (mVideoRenderer != null && mTimeAnimator != null) {
            mVideoRenderer.switchTo(stream);
            mVideoStream = stream;

            notifyOnStateChange(SldpPlayer.PlaybackState.UPDATING_VIDEO, SldpPlayer.Status.SUCCESS);
          }
        });
      } else {
        Log.e(TAG, String.format("Ignore switch to %s", stream.getStream()));
        stream.cancel();
      }
    } else {
      getHandler().post(() -> {
        mVideoStream = stream;
        // Base pts that all frame times are measured from; maybeStartAudioRenderer waits until
        // this is no longer -1.
        mRenderStartPtsMs = mVideoStream.startTs().ptsMs();

        startVideoRenderer();

        notifyOnStateChange(SldpPlayer.PlaybackState.UPDATING_VIDEO, SldpPlayer.Status.SUCCESS);
      });
    }
  }

  private void startVideoRenderer() {
    if (mVideoStream.getCodecData() == null)
      throw new RuntimeException();

    mVideoRenderer = new VideoRenderer();
    mVideoRenderer.setListener(this);
    mVideoRenderer.setStreamBuffer(mVideoStream);
    mVideoRenderer.setMaxVideoSize(mMaxWidth, mMaxHeight);
    mVideoRenderer.setCodecData(mVideoStream.getCodecData());
    mVideoRenderer.setSurface(mSurface);
    ((VideoRenderer) mVideoRenderer).setVideoOut(mAvailableVideoBuffers);
    // Prepare or start failures are reported as FAILED with CODEC_ERROR rather than thrown to the
    // caller.
    try {
      mVideoRenderer.prepare();
      mVideoRenderer.start();
    } catch (Exception e) {
      Log.e(TAG, Log.getStackTraceString(e));
      notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR, e.getMessage());
    }
  }

  @Override
  public void onVideoRenderStateChanged(RENDER_STATE state) {
    mVideoRenderState = state;
    switch (state) {
      case STARTED:
        // Only video-only mode starts from here; in audio-and-video mode the audio renderer's
        // STARTED event posts mMaybeStartVideo instead.
        switch (mMode)  {
          case VIDEO_ONLY:
            getHandler().post(mMaybeStartVideo);

            break;
          default:
        }
        break;
      case FAILED:
        notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR);
        break;
      default:
        break;
    }
  }

  /**
   * Pts of the last released frame relative to mRenderStartPtsMs, used by verifyStarvation.
   */
  private long mVideoRenderPtsMs;

  private final Runnable mMaybeStartVideo = new Runnable() {
    @Override
    public void run() {
      if (mState != SldpPlayer.PlaybackState.UPDATING_VIDEO)
        return;
      if (mVideoStream == null)
        return;
      if (mVideoRenderer == null)
        return;
      if (mTimeAnimator == null)
        return;
      long delayMs = 100L;
      boolean allowStart;
      // Steady mode retries after deviation seconds, so a deviation of 0.4 that is not below the
      // minimum retries in 400 ms. Otherwise dts 1000 to 2500 gives 1500 ms of cache, which must
      // reach mBufferingMs, or the check retries in 100 ms.
      if (isSteadyMode()) {
        double deviation = mVideoStream.getDeviationForPlayTime(mVideoStream.startTs().dtsUs());
        Log.v(TAG, "MaybeStartVideo steady:" + deviation);
        allowStart = deviation < C.STEADY_MIN_DEVIATION;
        if (!allowStart)
          delayMs = (long) (deviation * 1000);
      } else {
        long cacheMs = mVideoStream.endTs().dtsMs() - mVideoStream.startTs().dtsMs();
        Log.d(TAG, String.format("Video cache %dms", cacheMs));
        allowStart = cacheMs >= mBufferingMs;
      }
      if (allowStart) {
        mTimeAnimator.setTimeListener(mVideoRenderRoutine);
        mTimeAnimator.start();
        // The audio track is started together with the animator so that both clocks begin at once.
        if (mAudioTrack != null)
          mAudioTrack.play();

        notifyOnStateChange(SldpPlayer.PlaybackState.PLAYING, SldpPlayer.Status.SUCCESS);
      } else {
        getHandler().postDelayed(mMaybeStartVideo, delayMs);
      }
    }
  };

  private final TimeAnimator.TimeListener mVideoRenderRoutine = new TimeAnimator.TimeListener() {
    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTimeMs, long deltaTimeMs) {
      try {
        long playTimeMs;
        if (mMode == SldpPlayer.Mode.AUDIO_VIDEO) {
          if (mAudioRenderer == null)
            return;
          playTimeMs = ((AudioRenderer)mAudioRenderer).getAudioTimeMs();
          // -1 means the audio clock is not available yet, so the tick is skipped.
          if (playTimeMs == -1)
            return;
          pushVideo(playTimeMs);
          mAudioRenderPositionMs = playTimeMs;
        } else {
          // Video-only mode uses the time since the animator started as its play clock.
          pushVideo(totalTimeMs);
        }

        updateRenderRealTime();
        verifyStarvation();
      } catch (Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
        notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR, e.getMessage());
      }
    }
  };

  // keeps dropping late frames until one is kept or rendered
  private void pushVideo(long playTimeMs) {
    // pushVideoFrame returns false only after dropping a late frame, so the loop ends once the
    // queue is empty, the head frame is not yet due, or one frame has been rendered; at most one
    // frame is shown per tick.
    while (!pushVideoFrame(playTimeMs)) {
      // empty
    }
  }

  private boolean pushVideoFrame(long playTimeMs) {
    RenderItem buffer = mAvailableVideoBuffers.peek();
    if (buffer != null) {
      // Example: pts 5000, start 1000, play time 4500 gives drift -500, so the frame is dropped;
      // at play time 4100 the drift is -100 and, since 4000 < 4100, the frame is rendered.
      long drift = buffer.presentationTimeMs - mRenderStartPtsMs - playTimeMs;
      if (isSteadyMode()) {
        // In steady mode the deviation is computed only for logging.
        double deviation = mVideoStream.getDeviationForPlayTime(buffer.presentationTimeMs*1000);
        Log.v(TAG, "Steady difference:" + deviation);
      }
      // drop frames lagging too far behind the audio clock
      if (drift < -300 && mMode == SldpPlayer.Mode.AUDIO_VIDEO) {
        Log.d(TAG, "Drift=" + drift + "ms presentationTimeMs=" + buffer.presentationTimeMs);
        releaseOutputBuffer(buffer, false);
        return false;
      }
      // render the frame once its presentation time has been reached
      if (buffer.presentationTimeMs - mRenderStartPtsMs < playTimeMs) {
        releaseOutputBuffer(buffer, true);
      }
    }
    return true;
  }

  private void releaseOutputBuffer(RenderItem buffer, boolean doRender) {
    // Callers pass the peeked head, so removing the head removes this same buffer.
    mAvailableVideoBuffers.remove();
    ((VideoRenderer) mVideoRenderer).releaseBuffer(buffer, doRender);
    mVideoRenderPtsMs = buffer.presentationTimeMs - mRenderStartPtsMs;
  }

  // Audio

  @Override
  void playAudio(final StreamBuffer stream) {
    if (mMode == SldpPlayer.Mode.VIDEO_ONLY) {
      Log.e(TAG, String.format("Ignore %s %s %s", stream.getStream(), stream.getType(), mMode));
      stream.cancel();
      return;
    }
    Log.d(TAG, String.format("Play %s %s %s", stream.getStream(), stream.getType(), mMode));

    if (mAudioStream != null) {
      // A new audio stream replaces the old one: the watch stops, the renderer is released, and
      // the state returns to BUFFERING with the real-time start reset.
      getHandler().removeCallbacks(mAudioStarvationWatch);
      getHandler().post(() -> {
        releaseAudioRenderer();
        mState = SldpPlayer.PlaybackState.BUFFERING;
        mRenderStartRealTimeNs = -1L;
      });
    }

    // Posted after the release post, so the handler runs the release first.
    getHandler().post(() -> {
      mAudioStream = stream;
      switch (mMode)  {
        case AUDIO_ONLY:
          startAudioRenderer();
          break;
        case AUDIO_VIDEO:
          maybeStartAudioRenderer();
          break;
        default:
          break;
      }
    });
  }

  @Override
  void playLowestVideo(final StreamBuffer stream) {

  }

  private void maybeStartAudioRenderer() {
    // In audio-and-video mode audio waits, polling every 100 ms, until video has set the base pts.
    if (mRenderStartPtsMs != -1) {
      startAudioRenderer();
    } else {
      getHandler().postDelayed(() -> maybeStartAudioRenderer(), 100);
    }
  }

  @Override
  void startAudioRenderer() {
    mAudioRenderer = new AudioRenderer();
    initAndRunAudioRenderer();

    // Steady mode sets 250 on the audio renderer's buffering.
    if (isSteadyMode())
      mAudioRenderer.setBuffering(250);
  }

  @Override
  public void onAudioRenderStateChanged(RENDER_STATE state) {
    mAudioRenderState = state;
    switch (state) {
      case STARTED:
        switch (mMode)  {
          case AUDIO_ONLY:
            getHandler().post(mMaybeStartAudio);
            break;
          case AUDIO_VIDEO:
            getHandler().post(mMaybeStartVideo);
            break;
          default:
            break;
        }
        break;
      // The track and the stored gain are picked up here, before mMaybeStartAudio requires a
      // non-null track.
      case INITIALIZED:
        if (mAudioRenderer != null) {
          mAudioTrack = mAudioRenderer.getAudioTrack();
          setVolume(mGain);
        }
        break;
      case FAILED:
        notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR, mAudioRenderer != null ? mAudioRenderer.getErrorMessage() : "");
        break;
      default:
        break;
    }
  }

  private final Runnable mMaybeStartAudio = new Runnable() {
    @Override
    public void run() {
      // Audio starts only from BUFFERING, which playAudio sets again when a stream is replaced.
      if (mState != SldpPlayer.PlaybackState.BUFFERING)
        return;
      if (mAudioStream == null)
        return;
      if (mAudioRenderer == null)
        return;
      if (mAudioTrack == null)
        return;
      long delayMs = 100L;
      boolean allowStart;
      if (isSteadyMode()) {
        double deviation = mAudioStream.getDeviationForPlayTime(mAudioStream.startTs().dtsUs());
        Log.v(TAG, "MaybeStartAudio steady:" + deviation);
        allowStart = deviation < C.STEADY_MIN_DEVIATION;
        if (!allowStart)
          delayMs = (long) (deviation * 1000);
      } else {
        long cacheMs = mAudioStream.endTs().dtsMs() - mAudioStream.startTs().dtsMs();
        Log.d(TAG, String.format("Audio cache %dms", cacheMs));
        allowStart = cacheMs >= mBufferingMs;
      }
      if (allowStart) {
        mAudioTrack.play();
        notifyOnStateChange(SldpPlayer.PlaybackState.PLAYING, SldpPlayer.Status.SUCCESS);
        // The starvation watch is begun only once playback has started.
        getHandler().postDelayed(mAudioStarvationWatch, 100L);
      } else {
        getHandler().postDelayed(mMaybeStartAudio, delayMs);
      }
    }
  };

  private final Runnable mAudioStarvationWatch = new Runnable() {
    @Override
    public void run() {
      if (mAudioRenderer == null)
        return;
      mAudioRenderPositionMs = ((AudioRenderer)mAudioRenderer).getAudioTimeMs();
      updateRenderRealTime();
      verifyStarvation();
      // The watch reposts itself until the renderer is gone; playAudio removes it when the stream
      // is replaced.
      getHandler().postDelayed(mAudioStarvationWatch, 100);
    }
  };

  @Override
  void verifyStarvation() {
    // Real time elapsed since rendering began. Example: 3000 ms elapsed, audio at 2500 and
    // threshold 400 gives 3000 > 2900, which reports starvation.
    long playTimeMs = TimeUnit.NANOSECONDS.toMillis(mRenderRealTimeNs - mRenderStartRealTimeNs);
    if (mAudioStream != null) {
      long deviationMs = mAudioRenderPositionMs - playTimeMs;
      if (playTimeMs > mAudioRenderPositionMs + mThresholdMs) {
        Log.e(TAG, String.format(Locale.ENGLISH, "No audio data %dms", deviationMs));
        notifyStarvation();
      }
    }
    if (mVideoStream != null) {
      long deviationMs = mVideoRenderPtsMs - playTimeMs;
      if (playTimeMs > mVideoRenderPtsMs + mThresholdMs) {
        Log.e(TAG, String.format(Locale.ENGLISH, "No video data %dms", deviationMs));
        notifyStarvation();
      }
    }
  }

  private void notifyStarvation() {
    // Prevents a repeated FAILED notification when starvation is detected again on later ticks.
    if (mState != SldpPlayer.PlaybackState.FAILED)
      notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.NO_DATA);
  }
}
