/*
 * Creates a single instance lazily with double-checked locking: a volatile read first, then a
 * second check under the holder's lock.
 */
package net.ku.ku.module.common.util

class SingletonHolder<T>(
    creator: () -> T,
    val autoCleanCreator: Boolean = false
) {
    @Volatile
    private var instance: T? = null

    private var creator: (() -> T)? = creator

    fun getInstance(): T {
        val i = instance

        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance

            if (i2 != null) {
                i2
            } else {
                val created = creator!!()
                instance = created

                if (autoCleanCreator) {
                    creator = null
                }
                created
            }
        }
    }

    /**
     * This clears the instance under the same lock, so the next getInstance runs the creator again
     * unless autoCleanCreator has already dropped it.
     */
    fun release() {
        synchronized(this) {
            instance = null
        }
    }
}
