/*
 * Suspend block that hides the sport view's sort tip and ignores the coroutine scope it is given.
 */
package net.ku.sm.activity.view.sport

import kotlinx.coroutines.CoroutineScope

internal class SportViewHideSortTipClosure1x1(
    private val sportView: SportView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        sportView.tvSortTip.hide()
    }
}
