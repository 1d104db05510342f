/*
 * Wraps a Deferred together with the CoroutineScope that launched it. All Deferred calls go to the
 * inner deferred, except cancel, which cancels the whole scope. The companion builds a scope from
 * a job, a numbered CoroutineName, backgroundPool and a logging exception handler, then runs the
 * block with async and wraps its outcome in a Result. Child instances reuse the parent's rootScope
 * and raise childIdx by one.
 */
package net.ku.ku.module.common.jobScheduler

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Result
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * PromiseD(Decorate)
 *
 * 加強 [Deferred] 結合 [CoroutineScope] 特性的物件
 *
 * Deferred 特性::
 *
 * 1. [CompletableJob] 來確保協程狀態可外部管理
 *
 */
class PromiseD<Y> private constructor(
    internal val deferred: Deferred<Y>,
    internal val rootScope: CoroutineScope,
) : Deferred<Y>
    by deferred {
    /** 用來做父單位訊號判斷的 */
    constructor(deferred: Deferred<Y>, parentPromiseD: PromiseD<*>) : this(
        deferred,
        parentPromiseD.rootScope
    ) {
        // A child shares its parent's rootScope, so cancelling any node cancels that scope for the
        // whole chain.
        this.parentPromiseD = parentPromiseD
        // Counts depth: the root is 0, its child 1, a grandchild 2.
        this.childIdx = parentPromiseD.childIdx + 1
    }

    /**
     * of() swaps this for the same AtomicBoolean the async block reads, so setting it true before
     * the block ends keeps the scope's Job from being completed.
     */
    internal var isParent: AtomicBoolean = AtomicBoolean(false)
    @JvmName("isParentFlag") internal fun isParent(): AtomicBoolean = isParent
    internal var parentPromiseD: PromiseD<*>? = null
    internal var childIdx = 0

    /**
     * 主動終止此 Rule 流程
     */
    override fun cancel(cause: CancellationException?) {
        // Cancelling the scope stops every coroutine launched in it, not only this deferred.
        rootScope.cancel(cause)
    }

    companion object {
        val logger: Logger =
            LoggerFactory.getLogger(this::class.java)

        /** new scope */
        private fun newScope(job: Job): CoroutineScope {
            //錯誤處理
            val handler = CoroutineExceptionHandler { _, exception ->
                logger.warn("promiseD occur error", exception)
            }
            return CoroutineScope(CoroutineName("coroutine${COROUTINE_ID.incrementAndGet()}").plus(
                backgroundPool
            ).plus(handler)
                .plus(job)
            )
        }

        /**
         * A SupervisorJob by default means one failed child does not cancel its siblings.
         */
        fun <T> of(
            job: Job = SupervisorJob(),
            block: suspend CoroutineScope.() -> T,
        ): PromiseD<Result<T>> {
            return of(newScope(job), block)
        }

        fun <T> of(
            scope: CoroutineScope,
            block: suspend CoroutineScope.() -> T,
        ): PromiseD<Result<T>> {
            // An inactive scope is only logged, and async is still called on it.
            if (!scope.isActive) {
                logger.warn("scope isActive:false")
            }
            val parentFlag = AtomicBoolean(false)
            val deferred =
                scope.async {
                    coroutineContext[CoroutineName]?.updateCoroutineName(0)
                    // runCatching turns a thrown exception into a failed Result, so await returns
                    // it instead of throwing.
                    val result = runCatching { block() }
                    // After this 150 ms pause, the scope's Job is completed unless the parent flag
                    // was set, and a Job that is not a CompletableJob is left alone.
                    delay(150)
                    //未被標記為父節點時，完成外部 scope 的 Job
                    if (!parentFlag.get()) (scope.coroutineContext[Job] as? CompletableJob)?.complete()
                    return@async result
                }
            return PromiseD(deferred, scope).apply {
                isParent = parentFlag
            }
        }
    }
}
