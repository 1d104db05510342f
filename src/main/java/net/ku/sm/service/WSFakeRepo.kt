/*
 * Overrides WSRepo so that send2Server answers without any connection. actionResp picks a fixed
 * JSON string for the action, the string is parsed into the callback's class, and the result is
 * delivered according to the callback kind. Because the start and stop hooks are empty, no
 * connection lifecycle runs.
 */
package net.ku.sm.service

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.sm.data.testLiveData
import net.ku.sm.service.req.FirstM
import net.ku.sm.service.req.SMWsAction
import net.ku.sm.util.json.fromJson

class WSFakeRepo : WSRepo() {
    override fun <K> send2Server(mxWs: MxWs, action: SMWsAction, callback: Callback<*, K>?) {
        // The work runs inside PromiseD.of, and any failure in it, such as a bad parse or cast, is
        // passed to onFailure below and logged.
        PromiseD.of {
            // With no callback, or no target class, nothing is parsed and resp stays null.
            val resp = (if (callback?.clz == null) {
                null
            } else {
                actionResp(action).fromJson(callback.clz)
            }) as K

            val wkObj = callback?.restrictLifecycleWK?.get()

            val fn1 = callback?.fn1

            if (callback != null) {
                when {
                    // When restrictLifecycleWK is null or its get() returns null, the result goes
                    // only to fn1, with no lifecycle check.
                    callback.restrictLifecycleWK?.get() == null -> {
                        fn1?.invoke(resp)
                    }

                    // For an activity callback, fn2 gets the activity and the result only while
                    // isRestrictObjCanUse is true. The observer is then removed on the main
                    // thread, which androidx lifecycle requires, and runBlocking makes this thread
                    // wait until the removal finishes.
                    callback is Callback.ActivityCb -> {
                        val activity = callback.restrictLifecycleWK?.get()
                        val fn2 = callback.fn2 as ((Any?, K) -> Unit)?

                        if (activity is ComponentActivity) {
                            if (callback.isRestrictObjCanUse) {
                                fn2?.invoke(activity, resp)
                            }

                            runBlocking(Dispatchers.Main) {
                                try {
                                    activity.lifecycle.removeObserver(callback as LifecycleObserver)
                                } catch (e: Throwable) {
                                    logger.warn("activity removeObserver error", e)
                                }
                            }

                            Unit
                        }
                    }

                    // For a view callback, the result is delivered only when the held object is a
                    // View and isRestrictObjCanUse is true; otherwise it is dropped.
                    callback is Callback.ViewCb -> {
                        val fn2 = callback.fn2 as ((Any?, K) -> Unit)?

                        if (wkObj is View && callback.isRestrictObjCanUse) {
                            fn2?.invoke(wkObj, resp)
                        }
                    }

                    else -> fn1?.invoke(resp)
                }
            }
        }.onFailure { e ->
            logger.error("error", e)
        }
    }

    /**
     * Chooses the JSON text that send2Server parses: FirstM gets testLiveData, and every other
     * action gets an empty string.
     */
    fun actionResp(action: SMWsAction): String {
        return when (action) {
            is FirstM -> testLiveData
            else -> ""
        }
    }

    /**
     * The connection start and stop hooks are empty overrides, so there are no sockets to open or
     * close.
     */
    override fun startCRs() {}

    override fun stopCRs() {}

    override fun startRs() {}

    override fun stopRs() {}
}
