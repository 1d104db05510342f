/*
 * Drains decoded frames so each is rendered at its presentation time, and tracks how much media
 * time has been consumed since the first queued frame.
 */
package com.dorsara.libsldp;

import android.media.MediaCodec;
import android.util.Log;

class VideoRendererV23 extends VideoRendererBase {

    private static final String TAG = "VideoRendererV23";

    private Timestamp mFirstFrameTs;
    private long mConsumedMs;

    long getConsumedMs() {
        return mConsumedMs;
    }

    @Override
    void drainDecoder() {
        // A zero timeout never blocks; a format change is logged and draining continues, while any
        // other negative index ends this pass.
        while (true) {
            int outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outIndex) {
                Log.d(TAG, mDecoder.getOutputFormat().toString());
                continue;
            }
            if (outIndex < 0) {
                break;
            }
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                    == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                continue;
            }
            // The timestamp form of releaseOutputBuffer schedules rendering at that time, so
            // microseconds are scaled up.
            mDecoder.releaseOutputBuffer(
                    outIndex,
                    mBufferInfo.presentationTimeUs * 1000    // Need ns
            );
        }
    }

    @Override
    void calculateMetrics() {
        // Example: first frame at 5000 ms and current at 5400 ms gives mConsumedMs of 400.
        if (mFirstFrameTs == null) {
            mFirstFrameTs = new Timestamp(mCurrentItem.ts().ptsMs());
        }
        mConsumedMs = mCurrentItem.ts().ptsMs() - mFirstFrameTs.ptsMs();
        mStreamBuffer.onConsumed(mCurrentItem);
    }
}
