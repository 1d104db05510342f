/*
 * A one-argument function type that accepts Kotlin lambdas through fun interface conversion.
 */
package net.ku.ku.module.common.util.common

fun interface Function1<T, R> {
    fun call(t: T): R
}
