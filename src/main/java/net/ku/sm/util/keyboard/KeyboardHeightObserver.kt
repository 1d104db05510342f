/*
 * Callback that receives a keyboard height and the screen orientation it was measured in.
 */
package net.ku.sm.util.keyboard

interface KeyboardHeightObserver {
    fun onKeyboardHeightChanged(
        height: Int,
        orientation: Int,
        isRotationChange: Boolean = false,
        funcionAfterChange: () -> Unit = {},
    )
}
