/*
 * On invoke, clears the activity's actionLock flag by assigning it directly.
 */
package net.ku.sm.activity

internal class LiveActivityChangeViewByLiveIdClosure4x1x3x1(private val activity: LiveActivity) : () -> Unit {
    override fun invoke() {
        activity.actionLock = false
    }
}
