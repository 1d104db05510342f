/*
 * Suspend block that collapses the slider and, when a view listener exists, hides its refresh
 * group.
 */
package net.ku.sm.activity.view.sport

import androidx.core.view.isGone
import kotlinx.coroutines.CoroutineScope

internal class SportViewOnPageSelectedClosure2x1(
    private val sportView: SportView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        sportView.sliderHelper.collapse()
        sportView.viewListener?.groupRefresh?.isGone = true
    }
}
