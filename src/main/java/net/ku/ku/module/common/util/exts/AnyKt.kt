/*
 * Small null-aware helpers: a safe cast, a block run only when non-null, and a label of class name
 * plus identity hash.
 */
package net.ku.ku.module.common.util.exts

inline fun <reified T> Any?.asIf(): T? {
    return if (this == null) {
        null
    } else
        this as? T
}

inline fun <T : Any> T?.notNull(f: (it: T) -> Unit) {
    if (this != null) {
        f(this)
    }
}

fun Any.identityHashCode(): String {
    return this::class.java.simpleName + '@' + Integer.toHexString(System.identityHashCode(this))
}
