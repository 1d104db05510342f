/*
 * A render callback tagged "ijk" that responds to a low frame rate by retrying the room's speed
 * test.
 */
package net.ku.sm.activity.view.sport

import net.ku.sm.util.ijkplayer.media.IRenderView

class SportRoomViewIjkRenderCallbackClosure (private val sportRoomView: SportRoomView) : IRenderView.TextureRenderCallback("ijk") {
    override fun onFPSLow() {
        sportRoomView.retrySpeedTest()
    }
}
