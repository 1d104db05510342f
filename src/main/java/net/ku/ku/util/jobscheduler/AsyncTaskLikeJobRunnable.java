/*
 * Runs a job on whatever thread calls run and delivers its result or error to a weakly held
 * callback on the Android main thread, much like AsyncTask. runJob calls doJob, and then
 * onJobResult or onJobError wraps the outcome together with this job in a message. That message
 * goes to one shared main-looper handler, which reads the weak reference again and calls onResult
 * or onError. By default the job is its own callback, set by init during construction.
 */
package net.ku.ku.util.jobscheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.ku.ku.util.LogUtil;
import net.ku.ku.util.common.Callback;
import net.ku.ku.value.Constant;

public abstract class AsyncTaskLikeJobRunnable<R> extends WeakReferenceCallbackJob<R> implements Runnable, Callback<R, Throwable> {

    @Override
    public void init() {
        setCallback(this);
    }

    @Override
    public final void run() {
        runJob();
    }

    /**
     * The reference is checked here only to skip posting. The handler checks it again because the
     * callback can be collected before the message is handled.
     */
    @Override
    protected void onJobResult(R result) {
        if (wrCallback.get() != null) {
            getHandler().obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskLikeJobResult<R, R>(this, result)).sendToTarget();
        }
    }

    @Override
    protected void onJobError(Throwable throwable) {
        if (wrCallback.get() != null) {
            getHandler().obtainMessage(MESSAGE_POST_ERROR, new AsyncTaskLikeJobResult<R, Throwable>(this, throwable)).sendToTarget();
        }
    }

    /**
     * Creates the shared handler on first use. The class lock keeps concurrent worker threads from
     * making two, and binding it to the main looper lets any thread create it.
     */
    private static Handler getHandler() {
        synchronized (AsyncTaskLikeJobRunnable.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    private static InternalHandler sHandler;
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_ERROR = 0x2;

    private static class InternalHandler extends Handler {

        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType", "ThrowablePrintedToSystemOut"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskLikeJobResult result = (AsyncTaskLikeJobResult) msg.obj;
            // Handler.Callback shadows the simple name here, so the job callback is fully qualified
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    net.ku.ku.util.common.Callback callback = (net.ku.ku.util.common.Callback) result.mTask.wrCallback.get();
                    if (callback != null) {
                        try {
                            callback.onResult(result.mData[0]);
                        }
                        catch (Throwable throwable) {
                            Constant.LOGGER.debug("Callback onResult occurred error. Message:\n" + LogUtil.getStackTrace(throwable));
                            callback.onError(throwable);
                        }
                    }
                    break;
                case MESSAGE_POST_ERROR:
                    callback = (net.ku.ku.util.common.Callback) result.mTask.wrCallback.get();
                    if (callback != null) {
                        callback.onError((Throwable) result.mData[0]);
                    }
                    break;
            }

        }
    }

    private static class AsyncTaskLikeJobResult<R, Data> {
        final AsyncTaskLikeJobRunnable<R> mTask;
        final Data[] mData;

        /**
         * The varargs wrap the single value, so mData[0] holds it; for example (task, result)
         * gives mData = {result}.
         */
        AsyncTaskLikeJobResult(AsyncTaskLikeJobRunnable<R> task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
