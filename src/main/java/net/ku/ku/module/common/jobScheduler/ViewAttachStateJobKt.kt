/*
 * Extension builders whose coroutine job is a ViewAttachStateJob over a fresh SupervisorJob, so
 * detaching the view cancels the work.
 */
package net.ku.ku.module.common.jobScheduler

import android.view.View

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.plus

fun <T> View.stateOfPromiseD(
    block: suspend CoroutineScope.() -> T
) = PromiseD.of(ViewAttachStateJob(this, SupervisorJob()), block = block)

fun <T>  View.stateOfPromiseD(scope: CoroutineScope, context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> {
    // Only Dispatchers.Main is passed on to async; any other context is dropped and the scope's
    // dispatcher runs the block.
    return if (Dispatchers.Main == context) {
        (scope + ViewAttachStateJob(this, SupervisorJob())).async(context) {
            // Adding the view job replaces the scope's Job in the context, so cancellation of the
            // caller's scope is checked here by hand.
            val job = scope.coroutineContext[Job]
            if (job?.isCancelled == true)
                scope.ensureActive()
            return@async block()
        }
    } else {
        (scope + ViewAttachStateJob(this, SupervisorJob())).async {
            val job = scope.coroutineContext[Job]
            if (job?.isCancelled == true)
                scope.ensureActive()
            block()
        }
    }
}
