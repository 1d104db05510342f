/*
 * Chains coroutine steps onto PromiseD values that carry a Result, running each step in the
 * promise's rootScope. Each step flags the promise it was built from as a parent, then awaits the
 * upstream Result. It also renames its coroutine with the next child index. After a 150 ms pause,
 * it completes the root job unless a later step has been chained onto its output. onCompletion
 * hooks the root job's end, so it sees the chain's final cause.
 */
package net.ku.ku.module.common.jobScheduler

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Created on first access, so JobManager.service is read only when something first uses this
 * dispatcher.
 */
val backgroundPool: CoroutineDispatcher by lazy {
    JobManager.service.asCoroutineDispatcher()
}

val COROUTINE_ID = AtomicLong(0)

fun <T, Y> PromiseD<Result<T>>.then(
    action: suspend CoroutineScope.(T) -> Y
): PromiseD<Result<Y>> {

    if (!rootScope.isActive || this.isCompleted) {
        PromiseD.logger.warn("scope isActive:false or job isCompleted:true")
    }
    // Flags the promise this one was built from; the step that produced this promise reads that
    // flag and then leaves the root job open.
    parentPromiseD?.isParent()?.set(true)

    val deferred = rootScope.async {

        // The upstream index plus one; for example, upstream 2 names this step 3.
        val childIdx = childIdx + 1
        coroutineContext[CoroutineName]?.updateCoroutineName(childIdx)

        // getOrThrow rethrows an upstream failure, so runCatching holds either that failure or the
        // action's exception, and the next step receives it as a Result.
        kotlin.runCatching {
            action(this, this@then.await().getOrThrow())
        }.also {
            // Gives the caller time to chain another step before the flag is read.
            delay(150)
            if (!isParent().get()) {
                (rootScope.coroutineContext[Job] as? CompletableJob)?.complete()
            }
        }
    }
    return PromiseD(deferred, this)
}

fun <T> PromiseD<Result<T>>.onSuccess(action: suspend (T) -> Unit): PromiseD<Result<T>> {

    if (!rootScope.isActive || this.isCompleted) {
        PromiseD.logger.warn("scope isActive:false or job isCompleted:true")
    }
    parentPromiseD?.isParent()?.set(true)

    val deferred = rootScope.async {

        val childIdx = childIdx + 1
        coroutineContext[CoroutineName]?.updateCoroutineName(childIdx)

        kotlin.runCatching {
            // Passes the upstream value through unchanged, so later steps still get T.
            this@onSuccess.await().getOrThrow().also {
                action(it)
            }
        }.also {
            delay(150)
            if (!isParent().get()) {
                (rootScope.coroutineContext[Job] as? CompletableJob)?.complete()
            }
        }
    }
    return PromiseD(deferred, this)
}

fun <T> PromiseD<Result<T>>.onFailure(action: suspend (Throwable) -> Unit): PromiseD<Result<T>> {

    if (!rootScope.isActive || this.isCompleted) {
        PromiseD.logger.warn("scope isActive:false or job isCompleted:true")
    }

    parentPromiseD?.isParent()?.set(true)

    rootScope.launch {
        coroutineContext[CoroutineName]?.updateCoroutineName(childIdx + 1)

        kotlin.runCatching {
            // A successful upstream yields null here, so action runs only on failure.
            this@onFailure.await().exceptionOrNull()?.let {
                action(it)
            }
        }
        delay(150)
        if (!isParent().get()) {
            (rootScope.coroutineContext[Job] as? CompletableJob)?.complete()
        }
    }

    return PromiseD(deferred, this)
}

fun <T> PromiseD<Result<T>>.onCompletion(handler: (Throwable?) -> Unit): PromiseD<Result<T>> {

    // Fires once the root job finishes, which follows the last step's complete() call.
    rootScope.coroutineContext[Job]?.invokeOnCompletion { cause ->
        try {
            cause?.let {
                PromiseD.logger.warn(it.message.toString())
            }
            handler(cause)
        } catch (ex: Throwable) {
            // Exceptions from the handler go to the scope's CoroutineExceptionHandler, if there is one.
            rootScope.coroutineContext[CoroutineExceptionHandler]?.handleException(rootScope.coroutineContext, ex)
        }
    }

    return this
}
