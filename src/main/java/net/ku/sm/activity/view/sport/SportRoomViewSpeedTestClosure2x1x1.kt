/*
 * Prepares playback once a speed test has chosen a stream: it sets the channel title from the
 * pair's Int on the main dispatcher, applies the mute state, then attaches the render callback and
 * starts its schedule.
 */
package net.ku.sm.activity.view.sport

import android.net.Uri

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.Pair

internal class SportRoomViewSpeedTestClosure2x1x1(
    private val view: SportRoomView,
    private val pair: Pair<Int?, Uri>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            view.roomPlayerControl.setChannelTitle(pair.first)
        }
        // A forced mute overrides the volume toggle; otherwise a checked toggle means the sound is
        // on.
        if (view.isSetPlayerMute) {
            view.mxStreamLayout.mute()
        } else {
            if (view.roomPlayerControl.tbVolume.isChecked) {
                view.mxStreamLayout.unmute()
            } else {
                view.mxStreamLayout.mute()
            }
        }
        view.mxStreamLayout.ijkVideoView.addRenderCallback(view.ijkRenderCallback)
        view.ijkRenderCallback.startSchedule()
    }
}
