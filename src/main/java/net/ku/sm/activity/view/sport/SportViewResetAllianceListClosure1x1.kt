/*
 * Suspend block that shows the alliance list again when it is hidden and re-enables the alliance
 * icon.
 */
package net.ku.sm.activity.view.sport

import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope

internal class SportViewResetAllianceListClosure1x1(
    private val sportView: SportView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A list that is already visible maps to null, so its progress is left alone; a hidden one
        // is reset to progress 0 and shown.
        sportView.viewListener?.allianceListView?.let { mListView ->
            if (mListView.isVisible) {
                null
            } else {
                mListView
            }
        }?.apply {
            progress = 0f
            isVisible = true
        }
        sportView.ivAlliance.isEnabled = true
    }
}
