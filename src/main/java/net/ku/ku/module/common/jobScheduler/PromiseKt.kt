package net.ku.ku.module.common.jobScheduler

import org.jdeferred2.DonePipe
import org.jdeferred2.Promise

/*
 * The promise steps in the forms the Kotlin callers write them: jdeferred 2.0.0 names a piping
 * step pipe, and the steps here take the types of the step's result as type arguments.
 */

/** Runs [pipe] on the result and follows the promise it returns. */
@Suppress("UNCHECKED_CAST")
fun <D, D_OUT, F_OUT, P_OUT> Promise<*, *, *>.then(pipe: DonePipe<D, D_OUT, F_OUT, P_OUT>): Promise<D_OUT, F_OUT, P_OUT> =
    (this as Promise<D, F_OUT, P_OUT>).pipe(pipe)

/** Runs [step] on the result (of type D) and follows the promise it returns. */
@JvmName("thenStep")
fun <D, D_OUT> Promise<*, *, *>.then(step: (D) -> Promise<*, *, *>): Promise<D_OUT, Any?, Any?> =
    then(DonePipe<D, D_OUT, Any?, Any?> { step(it).cast() })

/** As then<D, D_OUT>, with the failure type F_OUT. */
@JvmName("thenStepF")
fun <D, D_OUT, F_OUT> Promise<*, *, *>.then(step: (D) -> Promise<*, *, *>): Promise<D_OUT, F_OUT, Any?> =
    then(DonePipe<D, D_OUT, F_OUT, Any?> { step(it).cast() })

/** Runs [callback] on the failure, taken as an F. */
@Suppress("UNCHECKED_CAST")
fun <F> Promise<*, *, *>.fail(callback: (F) -> Unit): Promise<Any?, F, Any?> =
    (this as Promise<Any?, F, Any?>).fail { callback(it) }

@Suppress("UNCHECKED_CAST")
private fun <D, F, P> Promise<*, *, *>.cast() = this as Promise<D, F, P>
