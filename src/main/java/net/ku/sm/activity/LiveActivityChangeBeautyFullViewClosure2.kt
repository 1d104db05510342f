/*
 * Singleton callback whose invoke takes no arguments and does nothing.
 */
package net.ku.sm.activity

internal object LiveActivityChangeBeautyFullViewClosure2 : () -> Unit {
    override fun invoke() {
    }
}
