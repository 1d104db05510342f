/*
 * A thread that feeds compressed video frames from a StreamBuffer into a MediaCodec decoder that
 * renders to a Surface, and leaves output draining and metrics to subclasses. Callers set the
 * listener, stream buffer, codec data, surface and optional maximum size, then call prepare() to
 * create and start the decoder, and only then start the thread. Each loop pass drains output,
 * fetches the next frame into mCurrentItem and queues it into a free input buffer. switchTo()
 * stages another StreamBuffer, which replaces the current one when a frame's pts equals its start
 * pts, with codec configuration written ahead of that keyframe.
 */
package com.dorsara.libsldp;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

abstract class VideoRendererBase extends Thread {

    private static final String TAG = "VideoRendererBase";

    /**
     * Created and started in prepare(); the run loop feeds it and subclasses drain it from
     * drainDecoder().
     */
    MediaCodec mDecoder;

    /**
     * Reused by subclasses for every dequeueOutputBuffer call, so its contents are only valid
     * until the next call.
     */
    final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Frame fetched but not yet queued; null means the next pass must fetch one, and it is cleared
     * only after a successful queue, so a frame waiting for an input buffer is kept.
     */
    BufferItem mCurrentItem;
    StreamBuffer mStreamBuffer;
    /**
     * Pending switch target recorded by switchTo(); cleared when the switch completes or is
     * cancelled.
     */
    private StreamBuffer mNextBuffer;
    private CodecData mCodecData;
    private Surface mSurface;
    private RendererListener mListener;
    private boolean mAdaptive;
    /**
     * Next message index to request; set one past the last fetched item's own index, so the item's
     * index rather than a plain count drives it, and it restarts at 0 after a switch.
     */
    private long mMessageIndex;

    /**
     * Maximum decoder dimensions; prepare() raises either one if the stream's own size is larger.
     */
    private int mMaxWidth = 3840;
    private int mMaxHeight = 2160;

    void setListener(RendererListener listener) {
        mListener = listener;
    }

    void setStreamBuffer(StreamBuffer streamBuffer) {
        mStreamBuffer = streamBuffer;
    }

    void setCodecData(CodecData codecData) {
        mCodecData = codecData;
    }

    void setSurface(Surface surface) {
        mSurface = surface;
    }

    void setMaxVideoSize(final int maxWidth, final int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    boolean isAdaptive() {
        return mAdaptive;
    }

    /**
     * Posts the callback to the listener's handler so it runs on that handler's thread; without a
     * listener or handler the state is only logged.
     */
    void notifyOnStateChange(final RENDER_STATE state) {
        Log.d(TAG, String.format("onVideoRenderStateChanged: state=%s", state));
        if (mListener == null) {
            return;
        }
        final Handler handler = mListener.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> mListener.onVideoRenderStateChanged(state));
    }

    /**
     * Requires codec data to be set. Example: with the default 3840x2160 and a 4096x2160 stream,
     * the format asks for 4096x2160, giving room for later frames up to that size.
     */
    void prepare() throws IOException {
        if (mCodecData.getWidth() > mMaxWidth) {
            mMaxWidth = mCodecData.getWidth();
        }
        if (mCodecData.getHeight() > mMaxHeight) {
            mMaxHeight = mCodecData.getHeight();
        }
        final MediaFormat format = MediaFormat.createVideoFormat(
                mCodecData.getMimeType(),
                mMaxWidth, mMaxHeight
        );
        mCodecData.fillMediaFormat(format);
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, mMaxWidth);
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, mMaxHeight);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, CodecData.getMaxInputSize(
                mCodecData.getMimeType(), mMaxWidth, mMaxHeight));

        Log.d(TAG, "Expect max video: " + new SldpPlayer.Size(mMaxWidth, mMaxHeight).toString());
        Log.d(TAG, format.toString());

        // Before Lollipop the decoder is chosen by MIME type alone; later, a decoder matching the
        // whole format is searched for, falling back to MIME type if none is found.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            mDecoder = MediaCodec.createDecoderByType(mCodecData.getMimeType());
        } else {
            final MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            final String name = codecList.findDecoderForFormat(format);
            if (name == null) {
                Log.w(TAG, "Can't findDecoderForFormat " + format.toString());
                mDecoder = MediaCodec.createDecoderByType(mCodecData.getMimeType());
            } else {
                mDecoder = MediaCodec.createByCodecName(name);
            }
        }

        // If this query fails or the platform is older than KitKat, mAdaptive stays false and any
        // later stream switch throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaCodecInfo.CodecCapabilities capabilities = mDecoder.getCodecInfo()
                        .getCapabilitiesForType(mCodecData.getMimeType());
                mAdaptive = capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                Log.d(TAG, "FEATURE_AdaptivePlayback:" + mAdaptive);
                Log.d(TAG, "FEATURE_TunneledPlayback:"
                        + capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to query capabilities for codec");
        }
        mDecoder.configure(format, mSurface, null, 0);
        mDecoder.start();
    }

    @Override
    public void run() {
        ByteBuffer buffer;
        int bufferIndex;
        notifyOnStateChange(RENDER_STATE.STARTED);
        try {
            while (!isInterrupted()) {
                drainDecoder();
                getCompressedFrame();
                if (mCurrentItem == null) {
                    // Nothing to decode yet; a 1 ms sleep keeps the loop from spinning.
                    TimeUnit.MILLISECONDS.sleep(1);
                    continue;
                }
                // Waits up to 100 microseconds; if no input buffer is free, the held frame is
                // retried on the next pass.
                bufferIndex = mDecoder.dequeueInputBuffer(100);
                if (bufferIndex < 0) {
                    continue;
                }

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    buffer = mDecoder.getInputBuffers()[bufferIndex];
                    // The shared pre-Lollipop buffer array keeps old positions, so the buffer is
                    // cleared before writing.
                    buffer.clear();
                } else {
                    buffer = mDecoder.getInputBuffer(bufferIndex);
                }

                // The current frame is already past the switch point, so the pending switch can no
                // longer land on its keyframe and is dropped.
                if (mNextBuffer != null && mCurrentItem.ts().pts() > mNextBuffer.startTs().pts()) {
                    Log.d(TAG, "Too late to switch");
                    cancelSwitch();
                }

                if (mNextBuffer != null && mCurrentItem.ts().pts() == mNextBuffer.startTs().pts()) {
                    if (!mAdaptive) {
                        throw new UnsupportedOperationException();
                    }
                    Log.d(TAG, "Ready to switch; pts=" + mCurrentItem.ts().ptsMs()
                            + "; next pts=" + mNextBuffer.startTs().ptsMs());
                    // The next buffer's first item must carry exactly its start timestamp;
                    // otherwise the switch is abandoned and the current frame is queued from the
                    // old stream.
                    BufferItem init = mNextBuffer.getItem(0);
                    if (init == null || !init.ts().equals(mNextBuffer.startTs())) {
                        Log.d(TAG, "Can't switch to initial frame");
                        cancelSwitch();
                    } else {
                        // The held frame from the old stream is discarded; index 0 of the new
                        // stream is fetched, and its parameter sets go into the same input buffer
                        // ahead of the frame data.
                        mStreamBuffer.cancel();
                        mCodecData = mNextBuffer.getCodecData();
                        mStreamBuffer = mNextBuffer;
                        mNextBuffer = null;
                        mCurrentItem = null;
                        mMessageIndex = 0;
                        getCompressedFrame();
                        Log.d(TAG, "Send switch keyframe; pts=" + mCurrentItem.ts().ptsMs());
                        writeCodecData(buffer);
                    }
                }

                // Reached on every path with an input buffer, including after a cancelled switch.
                queueInputBuffer(buffer, bufferIndex);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            notifyOnStateChange(RENDER_STATE.FAILED);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        release();
    }

    abstract void drainDecoder();

    abstract void calculateMetrics();

    /**
     * Fetches only when no frame is pending; a null result means the next message is not available
     * yet.
     */
    private void getCompressedFrame() {
        if (mCurrentItem == null) {
            mCurrentItem = mStreamBuffer.getItem(mMessageIndex);
            if (mCurrentItem != null) {
                mMessageIndex = mCurrentItem.getMessageIndex() + 1;
            }
        }
    }

    /**
     * For AVC each parameter set is prefixed with the separator; for HEVC the sets are written as
     * returned; other MIME types get nothing.
     */
    private void writeCodecData(ByteBuffer buffer) {
        if ("video/avc".equals(mStreamBuffer.getMimeType())) {
            buffer.put(CodecData.NAL_SEPARATOR);
            buffer.put(mCodecData.getSps());
            buffer.put(CodecData.NAL_SEPARATOR);
            buffer.put(mCodecData.getPps());
        } else if ("video/hevc".equals(mStreamBuffer.getMimeType())) {
            buffer.put(mCodecData.getVps());
            buffer.put(mCodecData.getSps());
            buffer.put(mCodecData.getPps());
        }
    }

    /**
     * The frame is appended after any codec data already written, and flip() sets the limit to the
     * total, so the queued size covers both.
     */
    private void queueInputBuffer(ByteBuffer buffer, final int idx) {
        buffer.put(mCurrentItem.getData());
        buffer.flip();

        mDecoder.queueInputBuffer(idx, 0, buffer.remaining(),
                mCurrentItem.ts().ptsUs(), 0);

        // Runs before mCurrentItem is cleared because subclasses read the frame just queued.
        calculateMetrics();
        mCurrentItem = null;
    }

    private void cancelSwitch() {
        if (mNextBuffer != null) {
            mNextBuffer.cancel();
            mNextBuffer = null;
        }
    }

    /**
     * Only records the target; the switch happens inside run() at the matching pts.
     */
    void switchTo(final StreamBuffer next) {
        mNextBuffer = next;
    }

    /**
     * Called at the end of run(); cancels the pending and current stream buffers and releases the
     * decoder.
     */
    void release() {
        cancelSwitch();
        if (mDecoder != null) {
            mDecoder.release();
        }
        if (mStreamBuffer != null) {
            mStreamBuffer.cancel();
        }
    }
}
