/*
 * The two-argument form of Function1, also a fun interface that accepts lambdas.
 */
package net.ku.ku.module.common.util.common

fun interface Function2<T1, T2, R> {
    fun call(t1: T1, t2: T2): R
}
