/*
 * On invoke, releases the activity's action lock through setActionLock(false, true).
 */
package net.ku.sm.activity

internal class LiveActivityChangeViewByLiveIdClosure4x1x2x2(private val activity: LiveActivity) : () -> Unit {
    override fun invoke() {
        activity.setActionLock(false, true)
    }
}
