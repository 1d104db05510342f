/*
 * Hides the view listener's groupRefresh control when run as a coroutine block; nothing happens
 * when either is null.
 */
package net.ku.sm.activity.view.showActivity

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class ShowActivityViewOnPageSelectedClosure2x1(private val view: ShowActivityView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        view.viewListener?.groupRefresh?.visibility = View.GONE
    }
}
