/*
 * Suspend callback run on page selection that collapses the ShowView slider and hides the refresh
 * group when a listener exists.
 */
package net.ku.sm.activity.view.show

import android.view.View

import kotlinx.coroutines.CoroutineScope

internal class ShowViewOnPageSelectedClosure2x1(
    private val showView: ShowView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showView.sliderHelper.collapse()
        showView.viewListener?.groupRefresh?.visibility = View.GONE
    }
}
