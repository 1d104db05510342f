@file:JvmName("KuDialogHelperKt")

package net.ku.ku.util

/**
 * Gives a stable label such as LoadingDialog@1a2b3c, independent of any overridden toString or
 * hashCode.
 */
fun Any.identityHashCode(): String =
    "${this.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(this))}"
