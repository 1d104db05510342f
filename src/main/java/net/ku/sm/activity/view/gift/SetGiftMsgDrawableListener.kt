package net.ku.sm.activity.view.gift

/**
 * Callbacks for the start and end of an animation, where the end callback passes an optional
 * delay.
 */
interface SetGiftMsgDrawableListener {
    fun onAnimationStart()

    fun onAnimationEnd(delayTime: Long?)
}
