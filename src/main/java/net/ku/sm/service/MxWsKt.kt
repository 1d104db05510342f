/*
 * Top-level constants: MaxReConnectCount is public, while MaxLeastConnection is file-private.
 */
@file:JvmName("MxWsKt")

package net.ku.sm.service

private val MaxLeastConnection : Int = 2

const val MaxReConnectCount = 3
