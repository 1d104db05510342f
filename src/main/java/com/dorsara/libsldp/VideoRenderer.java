/*
 * Moves decoded video frames out of the MediaCodec decoder into a queue of buffer indexes and
 * presentation times, which must be supplied through setVideoOut before drainDecoder runs. Frames
 * leave that queue through releaseBuffer, which either renders or drops them and records their
 * time. calculateMetrics reports the gap between the current stream item and that last released
 * frame as the decoder buffer level.
 */
package com.dorsara.libsldp;

import android.media.MediaCodec;
import android.util.Log;

import java.util.Queue;

class VideoRenderer extends VideoRendererBase {
    private final static String TAG = "VideoRenderer";
    private Queue<RenderItem> mAvailableVideoBuffers;
    private Timestamp mLastRenderedFrameTs = new Timestamp();

    @Override
    void release() {
        super.release();
        if (null != mAvailableVideoBuffers) {
            mAvailableVideoBuffers.clear();
        }
    }

    @Override
    void drainDecoder() {
        int outIndex;
        while (true) {
            // A zero timeout makes this non-blocking, so the loop stops at the first negative
            // index other than a format change.
            outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outIndex) {
                Log.d(TAG, mDecoder.getOutputFormat().toString());
                continue;
            } else if (outIndex < 0) {
                break;
            } else if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                    == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                continue;
            }
            RenderItem item = new RenderItem();
            item.index = outIndex;
            // Converts microseconds to milliseconds by truncating, e.g. 33366 becomes 33.
            item.presentationTimeMs = mBufferInfo.presentationTimeUs / 1000;
            mAvailableVideoBuffers.add(item);
        }
    }

    @Override
    void calculateMetrics() {
        final Timestamp currentBufferTs = new Timestamp(mCurrentItem.ts().ptsMs());
        long diff = 0L;
        // Until a frame with a positive time has been released, the reported level stays 0.
        if (0 < mLastRenderedFrameTs.dtsMs()) {
            // For example, a current time of 500 and a last released time of 400 give 100.
            diff = currentBufferTs.dtsMs() - mLastRenderedFrameTs.dtsMs();
        }
        mStreamBuffer.metrics().setDecoderBufferLvl(diff);
        mStreamBuffer.onConsumed(mCurrentItem);
    }

    void setVideoOut(Queue<RenderItem> availableBuffers) {
        mAvailableVideoBuffers = availableBuffers;
    }

    void releaseBuffer(RenderItem item, boolean render) {
        mDecoder.releaseOutputBuffer(item.index, render);
        // The time is recorded whether or not the frame was rendered.
        mLastRenderedFrameTs = new Timestamp(item.presentationTimeMs);
    }
}
