/*
 * Builds a label from the simple class name, "@" and the identity hash in hex.
 */
@file:JvmName("KuDialogHelperKt")

package net.ku.ku.util

fun identityHashCode(any: Any): String =
    "${any.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(any))}"
