/*
 * Singleton callback whose invoke takes no arguments and does nothing.
 */
package net.ku.sm.activity

internal object LiveActivityChangeViewByLiveIdClosure : () -> Unit {
    override fun invoke() {
    }
}
