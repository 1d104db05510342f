/*
 * Opens the given game's page only while the shared ClickUtil.canGoActivity flag is set, clearing
 * it first; the first call returns true, and later calls return false until the flag is set again.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.ClickUtil
import net.ku.ku.value.Game

internal class MainActivityChangeFragmentClosure3x1(
    private val activity: MainActivityKt,
    private val game: Game
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return if (ClickUtil.canGoActivity) {
            ClickUtil.canGoActivity = false
            activity.goNextPage(game, null)
            true
        } else false
    }
}
