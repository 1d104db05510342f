/*
 * Plays SLDP audio and video streams through one MediaSync, which shows decoded video from its
 * input surface and runs audio through an audio renderer that is given the same MediaSync. The
 * public play calls check the mode and then post the real work to the handler, so stream fields
 * and renderers change on the handler thread. Playback begins when the renderers report STARTED:
 * with audio and video, audio starts first and video then waits for enough buffer or for the audio
 * offset. After that, a progress watch repeats every second to track buffer levels and starvation,
 * and in steady mode a second loop tunes the speed to hold the deviation from the stream's play
 * time small.
 */
package com.dorsara.libsldp;

import android.media.MediaSync;
import android.media.MediaTimestamp;
import android.media.PlaybackParams;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

class PlayerV23 extends Player {
    private static final String TAG = "PlayerV23";

    /**
     * Set to null on release; the play methods then throw IllegalStateException and both
     * monitoring loops stop on their next run.
     */
    private android.media.MediaSync mSync = new android.media.MediaSync();

    private Surface mInputSurface;
    /**
     * MediaSync anchor media time of the first timestamp, or -1 until one arrives; render position
     * is measured from it.
     */
    private long mStartMediaTimeUs = -1;
    private float mSpeed = 1;
    /**
     * Speed in force before the last correction, 0 until the first one; compared with mSpeed to
     * hold back quick small changes.
     */
    private float mPrevSpeed = 0;
    /**
     * Highest anchor media time seen by the steady check; nextCheckTimePtsUs is the media time
     * before which that check only polls, 0 when unset.
     */
    private long lastFramePtsUs = 0;
    private long nextCheckTimePtsUs = 0;
    /**
     * Checks in a row at speed 1 within tolerance; past 10 the check interval grows to a second.
     */
    private long mStableCount = 0;
    /**
     * Media time in ms played since mStartMediaTimeUs, set by the progress watch.
     */
    private long mRenderPositionMs;
    /**
     * Counted backward jumps of MediaSync time, raised at most once per 500 ms and lowered after a
     * minute without one; -1 ends the steady check.
     */
    private int mPlayerJumpBackDetected = 0;
    private long mPlayerReverseNanoTime = 0;

    PlayerV23(final Handler handler) {
        super(handler);
        // Resets each audio buffer's position and limit once MediaSync has consumed it.
        mSync.setCallback(new MediaSync.Callback() {
            @Override
            public void onAudioBufferConsumed(MediaSync media, ByteBuffer buffer, int id) {
                buffer.clear();
            }
        }, null);

        // Errors are only logged; playback state is left unchanged.
        mSync.setOnErrorListener(new MediaSync.OnErrorListener() {
            @Override
            public void onError(MediaSync mediaSync, int i, int i1) {
                Log.e(TAG, "MediaSync.OnError: " + i);
            }
        }, getHandler());
    }

    @Override
    void release() {
        // Renderers go first, then the input surface, then MediaSync, paused at speed 0 and
        // detached from its surface before release.
        release(() -> {
            releaseVideoRenderer();
            releaseAudioRenderer();
            if (mInputSurface != null) {
                mInputSurface.release();
            }

            if (mSync != null) {
                mSync.setPlaybackParams(new PlaybackParams().setSpeed(0.f));
                mSync.setSurface(null);
                mSync.release();
                mSync = null;
            }

            if (mAudioTrack != null) {
                mAudioTrack.release();
                mAudioTrack = null;
            }

            mVideoStream = null;
            mAudioStream = null;
            Log.d(TAG, "release completed");
        });
    }

    @Override
    void playLowestVideo(final StreamBuffer streamBuffer) {
        // In other modes this does nothing at all.
        if (mMode == SldpPlayer.Mode.AUDIO_ONLY) {
            Log.v(TAG, "Ignore video stream");
            return;
        }

    }

    @Override
    void playVideo(final StreamBuffer streamBuffer) {
        if (mSync == null) {
            throw new IllegalStateException();
        }

        if (mMode == SldpPlayer.Mode.AUDIO_ONLY) {
            Log.v(TAG, "Ignore video stream");
            return;
        }

        Log.d(TAG, "playVideo: " + streamBuffer.getStream());
        notifyOnStateChange(SldpPlayer.PlaybackState.UPDATING_VIDEO, SldpPlayer.Status.SUCCESS);

        // With video already playing, an adaptive renderer switches to the new stream in place;
        // with a non-adaptive one the new stream is dropped.
        if (mVideoStream != null) {
            getHandler().post(() -> {
                if ((mVideoRenderer != null) && mVideoRenderer.isAdaptive()) {
                    mVideoRenderer.switchTo(streamBuffer);
                    mVideoStream = streamBuffer;
                }
            });
        } else {
            getHandler().post(() -> playVideoInternal(streamBuffer));
        }
    }

    private void playVideoInternal(final StreamBuffer streamBuffer) {
        Log.d(TAG, "playVideoInternal:" + streamBuffer.getStream());

        // Render start comes from the first video stream only, so a later switch keeps it.
        if (mVideoStream == null) {
            mRenderStartPtsMs = streamBuffer.startTs().ptsMs();
        }
        mVideoStream = streamBuffer;
        prepareVideoRenderer();
        // Video-only waits in mMaybeStartVideo; with audio and video, audio starts once both
        // streams exist and video follows its STARTED event.
        switch (mMode) {
            case VIDEO_ONLY:
                getHandler().post(mMaybeStartVideo);
                break;
            case AUDIO_VIDEO:
                if (mAudioStream != null) {
                    startAudioRenderer();
                }
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void prepareVideoRenderer() {
        if (mVideoStream.getCodecData() == null) {
            throw new IllegalArgumentException();
        }

        // createInputSurface needs the output surface set first; the decoder draws into the input
        // surface so MediaSync decides when each frame appears.
        mSync.setSurface(mSurface);
        mInputSurface = mSync.createInputSurface();
        mVideoRenderer = new VideoRendererV23();

        mVideoRenderer.setListener(this);
        mVideoRenderer.setStreamBuffer(mVideoStream);
        mVideoRenderer.setMaxVideoSize(mMaxWidth, mMaxHeight);
        mVideoRenderer.setCodecData(mVideoStream.getCodecData());
        mVideoRenderer.setSurface(mInputSurface);
        try {
            mVideoRenderer.prepare();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR, e.getMessage());
        }
    }

    @Override
    void startAudioRenderer() {
        // Each call builds a new audio renderer on the shared MediaSync.
        mAudioRenderer = new AudioRendererV23();
        ((AudioRendererV23) mAudioRenderer).setMediaSync(mSync);
        initAndRunAudioRenderer();
    }

    @Override
    void playAudio(final StreamBuffer streamBuffer) {
        if (mSync == null) {
            throw new IllegalStateException();
        }

        if (mMode == SldpPlayer.Mode.VIDEO_ONLY) {
            Log.v(TAG, "Ignore audio stream");
            return;
        }

        // Posted like video setup, so both run in order on the handler.
        getHandler().post(() -> playAudioInternal(streamBuffer));
    }

    private void playAudioInternal(final StreamBuffer streamBuffer) {
        mAudioStream = streamBuffer;
        // With both streams, whichever of playAudioInternal and playVideoInternal runs second
        // starts audio, so it starts after both streams are set.
        switch (mMode) {
            case AUDIO_VIDEO:
                if (mVideoStream != null) {
                    startAudioRenderer();
                }
                break;

            case AUDIO_ONLY:
                startAudioRenderer();
                break;

            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Correct playback speed considering deviation from player expected position
     *
     * @param deviation      time deviation stream_play_time - player_play_time
     * @param previousResult interval used for small deviations
     * @return ms for the next speed correction
     */
    private int adjustPlaybackRate(double deviation, int previousResult) {
        if (mStableCount < 10) {
            Log.v(TAG, "Time deviation " + deviation + "  speed[-2]=" + mPrevSpeed + ",[-1]=" + mSpeed);
        }
        // In tolerance at speed 1, checks 1 to 10 come 100 ms apart and each later one 1000 ms
        // apart.
        if ((Math.abs(deviation) < C.STEADY_MIN_DEVIATION) && (Math.abs(mSpeed - 1) < 0.01)) {
            // Normal playback speed, check less often once stable
            if (++mStableCount > 10) {
                mPrevSpeed = 1;
                return 1000;
            }
            mPrevSpeed = 1;
            return 100;
        }

        // Buffer requires either slowdown or speed up
        float correctedSpeed;
        long screenUpdateRatePeriodMs;

        // Example: deviation 0.3 gives speed 0.5 and round(2*1000*0.3) = 600 ms; -0.3 gives 1.5
        // and 450 ms; -0.8 gives 2 and 800 ms; small ones between the tolerance and 0.1 keep
        // previousResult.
        if (deviation > C.STEADY_MIN_DEVIATION) {
            // Server ahead, player behind
            correctedSpeed = 0.5f;
            screenUpdateRatePeriodMs = previousResult;
            if (deviation > 0.1) {
                // Server ahead far, player behind
                screenUpdateRatePeriodMs = Math.round(2 * 1000 * deviation);
            }
        } else if (deviation < -0.5) {
            // Server far behind, player far ahead
            correctedSpeed = 2f;
            screenUpdateRatePeriodMs = Math.round(-1 * 1000 * deviation);
        } else if (deviation < -0.1) {
            // Server behind, player ahead
            correctedSpeed = 1.5f;
            screenUpdateRatePeriodMs = Math.round(-1.5 * 1000 * deviation);
        } else if (deviation < -C.STEADY_MIN_DEVIATION) {
            // Server a bit behind, player a bit ahead
            correctedSpeed = 1.25f;
            screenUpdateRatePeriodMs = previousResult;
        } else {
            // Deviation within tolerance, return to normal speed
            correctedSpeed = 1f;
            screenUpdateRatePeriodMs = 100;
        }

        /* Skip player slow down only to 1 frame for 100 sec */
        if ((mPrevSpeed != mSpeed) && (Math.abs(deviation) < 0.1) && (correctedSpeed != 1)) {
            correctedSpeed = mSpeed;
        }

        mPrevSpeed = mSpeed;
        changePlaybackRate(correctedSpeed);
        // Any correction resets the stable count, so stability must be earned again at 100 ms
        // checks.
        mStableCount = 0;
        // Example: deviation 0.8 gives 1600 ms, capped to 1000.
        if (screenUpdateRatePeriodMs > 1000) {
            screenUpdateRatePeriodMs = 1000;
        }

        if (screenUpdateRatePeriodMs != 100) {
            Log.v(TAG, "Next check in " + screenUpdateRatePeriodMs + " ms");
        }

        return (int) screenUpdateRatePeriodMs;
    }

    private void changePlaybackRate(float speed) {
        // Steps under 0.01 leave MediaSync untouched.
        if (Math.abs(speed - mSpeed) < 0.01) {
            return;
        }

        Log.i(TAG, "changePlaybackRate " + mSpeed + "-> " + speed);
        mSpeed = speed;
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(mSpeed);
        // Pitch follows speed; at speed 0 pitch keeps its default.
        if (mSpeed != 0.f) {
            params.setPitch(mSpeed);
        }
        mSync.setPlaybackParams(params);
    }

    private void startPlayback() {
        // Speed 1 starts MediaSync's clock; the progress watch always starts here, the steady
        // check only in steady mode.
        mSync.setPlaybackParams(new PlaybackParams().setSpeed(1.f));
        notifyOnStateChange(SldpPlayer.PlaybackState.PLAYING, SldpPlayer.Status.SUCCESS);
        getHandler().post(mProgressWatch);

        if (isSteadyMode()) {
            getHandler().post(mSteadyCheck);
        }
    }

    @Override
    public void onVideoRenderStateChanged(RENDER_STATE state) {
        mVideoRenderState = state;
        // READY and INITIALIZED are only stored.
        if ((state == RENDER_STATE.FAILED) || (state == RENDER_STATE.STARTED)) {
            if (state == RENDER_STATE.STARTED) {
                startPlayback();
            } else {
                notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR);
            }
        }
    }

    @Override
    public void onAudioRenderStateChanged(RENDER_STATE state) {
        mAudioRenderState = state;
        if ((state == RENDER_STATE.FAILED) || (state == RENDER_STATE.STARTED) || (state == RENDER_STATE.INITIALIZED)) {
            if (state == RENDER_STATE.STARTED) {
                // With audio and video, audio start hands off to mMaybeStartVideo, and playback
                // starts when video reports STARTED.
                switch (mMode) {
                    case AUDIO_VIDEO:
                        getHandler().post(mMaybeStartVideo);
                        return;
                    case AUDIO_ONLY:
                        startPlayback();
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } else if (state == RENDER_STATE.INITIALIZED) {
                if (mAudioRenderer != null) {
                    // The AudioTrack exists from INITIALIZED on, so the stored gain is applied
                    // then.
                    mAudioTrack = mAudioRenderer.getAudioTrack();
                    setVolume(mGain);
                }
            } else {
                notifyOnStateChange(SldpPlayer.PlaybackState.FAILED, SldpPlayer.Status.CODEC_ERROR,
                        mAudioRenderer != null ? mAudioRenderer.getErrorMessage() : "");
            }
        }
    }

    @Override
    void verifyStarvation() {
        // Compares media time played with wall time since render start; e.g. 4000 ms against 6500
        // ms is 2500 apart, and over mThresholdMs means buffering.
        long expected_play_ms = mRenderPositionMs;
        long real_time_ms = TimeUnit.NANOSECONDS.toMillis(mRenderRealTimeNs - mRenderStartRealTimeNs);
        long delta = Math.abs(expected_play_ms - real_time_ms);
        if (delta > mThresholdMs) {
            // Skipped at other speeds, where media time runs at a different rate from wall time.
            if (mSpeed == 1) {
                Log.w(TAG, "verifyStarvation delta = " + delta);
                Log.w(TAG, "renderPosition: " + expected_play_ms + " renderRealTime: " + (mRenderRealTimeNs - mRenderStartRealTimeNs) / 1000000);
                // The audio stream is signalled when present, else video.
                if (mAudioStream != null) {
                    mAudioStream.signalStarvation();
                } else if (mVideoStream != null) {
                    mVideoStream.signalStarvation();
                }
                notifyOnStateChange(SldpPlayer.PlaybackState.BUFFERING, SldpPlayer.Status.SUCCESS);
            }
        }
    }

    private final Runnable mProgressWatch = new Runnable() {
        @Override
        public void run() {
            if (mSync == null) {
                return;
            }

            MediaTimestamp ts = mSync.getTimestamp();
            if (ts != null) {
                // The first timestamp fixes the zero point of render position.
                if (mStartMediaTimeUs == -1) {
                    mStartMediaTimeUs = ts.getAnchorMediaTimeUs();
                }
                mRenderPositionMs = TimeUnit.MICROSECONDS.toMillis(ts.getAnchorMediaTimeUs() - mStartMediaTimeUs);
                if (mVideoRenderer != null) {
                    if (mVideoStream != null) {
                        // Buffer level is media time consumed minus media time played; e.g. 5200
                        // ms consumed at position 4000 ms gives 1200 ms.
                        long buffer_pts_ms = ((VideoRendererV23) mVideoRenderer).getConsumedMs();
                        long buffer_lvl_ms = buffer_pts_ms - mRenderPositionMs;
                        mVideoStream.metrics().setDecoderBufferLvl(buffer_lvl_ms);
                    }
                }
                if (mAudioRenderer != null) {
                    if (mAudioStream != null) {
                        long buffer_pts_ms = mAudioRenderer.getConsumedMs();
                        long buffer_lvl_ms = buffer_pts_ms - mRenderPositionMs;
                        mAudioStream.metrics().setDecoderBufferLvl(buffer_lvl_ms);
                    }
                }
                updateRenderRealTime();
                verifyStarvation();
            }
            // Polls every 100 ms until MediaSync has a timestamp, then every second.
            getHandler().postDelayed(mProgressWatch, ts == null ? 100 : 1000);
        }
    };

    private final Runnable mSteadyCheck = new Runnable() {
        @Override
        public void run() {
            // Also stops once jump-back detection has turned steady mode off.
            if ((mSync == null) || (mPlayerJumpBackDetected == -1)) {
                return;
            }

            int schedule_check_period_ms = 1;
            MediaTimestamp ts = mSync.getTimestamp();
            if (ts != null) {
                long framePtsUs = ts.getAnchorMediaTimeUs();
                Log.v(TAG, "frame time " + framePtsUs + " (" + (framePtsUs - lastFramePtsUs) + ") speed: " + mSpeed);

                /* Maintenance if no check required */
                if ((framePtsUs < nextCheckTimePtsUs) || (framePtsUs < lastFramePtsUs)) {
                    // A backward step of 50 ms or more is a jump; one seen with the count already
                    // at 5 reports STEADY_UNSUPPORTED, restores speed 1 and ends the loop.
                    if (framePtsUs - lastFramePtsUs <= -50000) {
                        Log.w(TAG, "Player jump back detected");
                        if (mPlayerJumpBackDetected >= 5) {
                            notifyOnStateChange(SldpPlayer.PlaybackState.BUFFERING, SldpPlayer.Status.STEADY_UNSUPPORTED);
                            changePlaybackRate(1);
                            mPlayerJumpBackDetected = -1;
                            return;
                        } else if (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mPlayerReverseNanoTime) >= 500) {
                            ++mPlayerJumpBackDetected;
                            mPlayerReverseNanoTime = System.nanoTime();
                        }
                        // After a jump polling slows from 1 ms to 100 ms.
                        schedule_check_period_ms = 100;
                    }

                    /* Ignore incorrect MediaSync Values */
                    lastFramePtsUs = Math.max(framePtsUs, lastFramePtsUs);

                    /* Just to check later without frame change */
                    getHandler().postDelayed(mSteadyCheck, schedule_check_period_ms);
                    return;
                }

                // After 60 s without a counted jump the count drops by one.
                if ((mPlayerJumpBackDetected > 0) &&
                        (TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - mPlayerReverseNanoTime) >= 60)) {
                    --mPlayerJumpBackDetected;
                    mPlayerReverseNanoTime = System.nanoTime();
                }

                /* Request for buffer correction by Play time deviation on next frame */
                double deviation;
                double buffer_remaining_sec;
                int fallback_period_ms;
                // Video is preferred; the fallback period, 5 ms for video and 10 for audio, is the
                // interval adjustPlaybackRate keeps for small deviations.
                if ((mVideoRenderer != null) && (mVideoStream != null)) {
                    deviation = mVideoStream.getDeviationForPlayTime(framePtsUs);
                    long endTsUs = mVideoStream.endTs().ptsUs();
                    long remaining_tms = endTsUs - framePtsUs;
                    buffer_remaining_sec = remaining_tms / 1000000.0;
                    fallback_period_ms = 5;
                } else if ((mAudioRenderer != null) && (mAudioStream != null)) {
                    deviation = mAudioStream.getDeviationForPlayTime(framePtsUs);
                    long endTsUs = mAudioStream.endTs().ptsUs();
                    long remaining_tms = endTsUs - framePtsUs;
                    buffer_remaining_sec = remaining_tms / 1000000.0;
                    fallback_period_ms = 10;
                } else {
                    deviation = 0;
                    buffer_remaining_sec = 0;
                    fallback_period_ms = 10;
                }

                // The reference moves only on a real check, never backward.
                lastFramePtsUs = framePtsUs;
                Log.i(TAG, "Buffer level " + buffer_remaining_sec + ", offset" + deviation);

                int next_check_ms = adjustPlaybackRate(deviation, fallback_period_ms);
                // Short periods become a target media time reached by 1 ms polling; e.g. 5 ms at
                // speed 0.5 gives lastFramePtsUs + 10000 us. Longer ones clear the target and
                // delay the next run directly.
                if (next_check_ms < 100) {
                    // Poll frequently until playback reaches the next check time
                    nextCheckTimePtsUs = lastFramePtsUs + Math.round((next_check_ms * 1000 / mSpeed));
                } else {
                    nextCheckTimePtsUs = 0;
                    schedule_check_period_ms = next_check_ms;
                }
            } else {
                // No timestamp yet, so retry in 100 ms.
                schedule_check_period_ms = 100;
            }

            getHandler().postDelayed(mSteadyCheck, schedule_check_period_ms);
        }
    };

    private final Runnable mMaybeStartVideo = new Runnable() {
        @Override
        public void run() {
            // The renderer is created on the handler by playVideoInternal, so this waits for it.
            if (mVideoRenderer == null) {
                getHandler().postDelayed(mMaybeStartVideo, 100);
                return;
            }

            // Steady mode waits out the deviation at the first frame; e.g. 0.4 s reposts after 400
            // ms, starting once it is at most 0.1 s.
            if (isSteadyMode()) {
                /* Take into account initial Audio stream latency */
                double av_correction = mVideoStream.getDeviationForPlayTime(
                        mVideoStream.startTs().ptsUs());
                Log.v(TAG, "MaybeStartVideo steady:" + av_correction);
                if (av_correction > 0.1) {
                    getHandler().postDelayed(mMaybeStartVideo, (long) (av_correction * 1000));
                } else {
                    mVideoRenderer.start();
                }
            } else {
                // Otherwise video starts once the buffered DTS span reaches mBufferingMs; e.g.
                // 1500 ms against 2000 waits another 100 ms.
                long hasDurationMs = mVideoStream.endTs().dtsMs() - mVideoStream.startTs().dtsMs();
                Log.d(TAG, "hasDuration(ms.)=" + hasDurationMs + " buffering(ms.)=" + mBufferingMs);
                if (hasDurationMs >= mBufferingMs) {
                    mVideoRenderer.start();
                } else {
                    getHandler().postDelayed(mMaybeStartVideo, 100);
                }
            }
        }
    };
}
